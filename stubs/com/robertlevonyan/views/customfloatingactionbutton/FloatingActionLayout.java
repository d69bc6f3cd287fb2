// Stand-in for Robert Levonyan's CustomFloatingActionButton library (no registry serves it),
// written from the app's callers.
package com.robertlevonyan.views.customfloatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A clickable FrameLayout whose setFabColor paints a round, solid background.
 */
public class FloatingActionLayout extends FrameLayout {
	public FloatingActionLayout(Context context) {
		this(context, null);
	}

	public FloatingActionLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatingActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setClickable(true);
	}

	public void setFabColor(int color) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		setBackground(circle);
	}
}
