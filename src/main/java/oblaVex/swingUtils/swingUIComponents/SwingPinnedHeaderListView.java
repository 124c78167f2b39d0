package oblaVex.swingUtils.swingUIComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that maintains a header pinned at the top of the list. The
 * pinned header can be pushed up and dissolved as needed. To use this class,
 * the adapter needs to implement the {@link oblaVex.swingUtils.swingUIComponents.SwingPinnedHeaderListView.PinnedHeaderAdapter} interface.
 *
 */
public class SwingPinnedHeaderListView extends ListView {

	/**
	 * Adapter interface.  The list adapter must implement this interface.
	 */
	public interface PinnedHeaderAdapter {

		/**
		 * Pinned header state: don't show the header.
		 */
		int PINNED_HEADER_GONE = 0;

		/**
		 * Pinned header state: show the header at the top of the list.
		 */
		int PINNED_HEADER_VISIBLE = 1;

		/**
		 * Pinned header state: show the header.  If the header extends beyond
		 * the bottom of the first shown element, push it up and clip.
		 */
		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * Computes the desired state of the pinned header for the given
		 * position of the first visible list item.  Allowed return values are
		 * {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE} or
		 * {@link #PINNED_HEADER_PUSHED_UP}.
		 */
		int getPinnedHeaderState(int position);

		/**
		 * Marks the given item as the selected one.
		 *
		 * @param position
		 *            item position selected
		 */
		public void setSelectedItem(int position);
	}

	/**
	 * The header is not a child view. It is measured, laid out and drawn by hand over the list.
	 */
	private View headerView;
	private boolean headerViewVisible;

	private int headerViewWidth;

	private int headerViewHeight;

	private PinnedHeaderAdapter adapter;

	public SwingPinnedHeaderListView(Context context) {
		super(context);
	}

	public void setSelection(int position, boolean selectItem) {
		// Move the list to the desired position
		if (position < getFirstVisiblePosition()
				|| position > getLastVisiblePosition()) {
			// Offsetting by the header height makes the item land just below the pinned header.
			// This path needs a header view to be set.
			super.setSelectionFromTop(position, headerView.getHeight());
		}
		if (selectItem) {
			if (adapter != null) {
				adapter.setSelectedItem(position);
			}
		}
	}

	/**
	 * Sets the pinned header view for this view.
	 *
	 * @param headerView
	 *            header view
	 */
	public void setPinnedHeaderView(View headerView) {
		this.headerView = headerView;

		// Disable vertical fading when the pinned header is present
		// to prevent it from changing transparency.

		if (this.headerView != null) {
			setFadingEdgeLength(0);
		}

		// Post the layout request to force the call of onLayout after view creation
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The Handler uses the calling thread's looper, so this setter must be called on a
				// thread that has one, normally the UI thread.
				requestLayout();
			}
		}.sendMessage(new Message());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must implement PinnedHeaderAdapter, otherwise this cast throws.
		// configureHeaderView relies on it being non-null once a header is set.
		this.adapter = (PinnedHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Uses the list's own measure specs, so the header can be as wide as the list.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerViewWidth = headerView.getMeasuredWidth();
			headerViewHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (headerView != null) {
			headerView.layout(0, 0, headerViewWidth, headerViewHeight);
			// Sets the header position and visibility again after every layout pass.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Positions and shows or hides the pinned header for the given first visible item.
	 *
	 * @param position
	 *            first item
	 */
	public void configureHeaderView(int position) {
		if (headerView == null) {
			return;
		}

		int state = adapter.getPinnedHeaderState(position);

		// Any other state value leaves the previous visibility unchanged.
		switch (state) {
			case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
				headerViewVisible = false;
				break;
			}

			case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
				// The header is laid out again only when it has moved, so repeated calls stay
				// cheap.
				if (headerView.getTop() != 0) {
					headerView.layout(0, 0, headerViewWidth, headerViewHeight);
				}
				headerViewVisible = true;
				break;
			}

			case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
				View firstView = getChildAt(0);
				// With no visible child, such as an empty list, the previous visibility is kept.
				if (firstView != null) {
					int bottom = firstView.getBottom();
					int headerHeight = headerView.getHeight();
					int y;
					if (bottom < headerHeight) {
						// For example, if the first item's bottom is at 30 and the header is 50
						// high, y = -20. The header shifts up 20 px so its bottom meets the item's
						// bottom.
						y = (bottom - headerHeight);
					} else {
						y = 0;
					}
					if (headerView.getTop() != y) {
						headerView.layout(0, y, headerViewWidth, y + headerViewHeight);
					}
					headerViewVisible = true;
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerViewVisible) {
			// The header is drawn after the children, so it sits on top of the list items.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	public View getHeaderView() { return headerView; }
}
