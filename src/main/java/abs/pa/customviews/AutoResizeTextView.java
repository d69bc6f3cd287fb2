package abs.pa.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A TextView whose text size shrinks to fit its box.
 */
public class AutoResizeTextView extends AppCompatTextView {

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the XML constructor exists, so the view is meant for layouts. Auto-size then uses
		// default minimum, maximum and step sizes.
		TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
	}
}
