package abs.pa.activity.adapters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import abs.pa.R;
import abs.pa.activity.PackingBaseActivity;

/**
 * Turns a swipe on a packing note line into the shorting dialog (swipe left) or the increasing
 * dialog (swipe right); the line stays in the list. While a line is swiped, the uncovered area is
 * painted red (short) or green (increase).
 */
public class PackingNoteListSwipeController extends ItemTouchHelper.Callback {

	private final PackingBaseActivity activity;
	private final RecyclerView recyclerView;
	private final Paint paint = new Paint();
	private RectF swipeArea;

	public PackingNoteListSwipeController(PackingBaseActivity activity, RecyclerView recyclerView) {
		this.activity = activity;
		this.recyclerView = recyclerView;
	}

	@Override
	public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
		// Swipes only, both ways. No drag, so rows never move.
		return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
	}

	@Override
	public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
		// Rows are never reordered.
		return false;
	}

	@Override
	public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
		// Selects the swiped line first: the dialogs work on the adapter's selected line.
		viewHolder.itemView.performClick();
		// ItemTouchHelper leaves a swiped row off screen. Rebinding it puts the line back in
		// place.
		recyclerView.getAdapter().notifyItemChanged(viewHolder.getAdapterPosition());
		// Clears the painted area so onDraw stops painting once the swipe ends.
		swipeArea = null;
		if (direction == ItemTouchHelper.LEFT) {
			activity.showShortingDialog();
		} else {
			activity.showIncreasingDialog();
		}
	}

	@Override
	public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
							float dX, float dY, int actionState, boolean isCurrentlyActive) {
		View itemView = viewHolder.itemView;
		if (dX < 0) {
			// A left swipe uncovers the right end. For example, right 1080 and dX -200 give the
			// area 880 to 1080.
			swipeArea = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
			paint.setColor(ContextCompat.getColor(activity, R.color.colorRed));
		} else if (dX > 0) {
			// A right swipe uncovers the left end, as wide as dX.
			swipeArea = new RectF(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + dX, itemView.getBottom());
			paint.setColor(ContextCompat.getColor(activity, R.color.colorGreen));
		} else {
			swipeArea = null;
		}
		// super moves the row by dX. This method only records the area to paint.
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}

	/**
	 * ItemTouchHelper never calls this. Whoever draws the list must call it for the red or green
	 * area to show.
	 */
	public void onDraw(Canvas c) {
		if (swipeArea != null) {
			c.drawRect(swipeArea, paint);
		}
	}
}
