/*
 * Stacks a header text view above a child view and pushes the layout up by the header's height
 * with negative top padding, so at rest only the child shows. When the subclass reports the child
 * at its top, a downward move past the touch slop is intercepted and scrolls the layout by half
 * the finger distance. On release the view either starts a refresh or animates back. setRefreshing
 * and onRefreshComplete set the header label and post a HeaderScrollAnimator on the handler,
 * replacing any animation already running.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that is pulled down past its header to refresh: a header above the refreshable view,
 * hidden until the pull scrolls it in. Releasing it fully shown calls the refresh listener.
 */
abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Divides finger travel, so a 120 px drag scrolls the header 60 px.
	 */
	private static final float FRICTION = 2.0f;
	private final Handler handler = new Handler();
	private final TextView header;
	private final int headerHeight;
	private final int touchSlop;
	private final T refreshableView;
	private OnRefreshListener refreshListener;
	private HeaderScrollAnimator scrollAnimator;
	private float initialY;
	private boolean beingDragged;
	private boolean refreshing;

	PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels; for example, 120 px at density 2.0.
		headerHeight = Math.round(60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.pull_to_refresh_pull_label);
		addView(header, LayoutParams.MATCH_PARENT, headerHeight);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		// The negative padding hides the header above the top edge; scrolling to a negative y
		// brings it into view.
		setPadding(0, -headerHeight, 0, 0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether a downward pull starts a refresh pull rather than scrolling the view. */
	protected abstract boolean isReadyForPull();

	final T getRefreshableView() {
		return refreshableView;
	}

	final void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Shows the header with its refreshing label until onRefreshComplete. */
	final void setRefreshing() {
		refreshing = true;
		header.setText(R.string.pull_to_refresh_refreshing_label);
		// Scrolling to -headerHeight shows the whole header while the refresh runs.
		smoothScrollTo(-headerHeight);
	}

	final void onRefreshComplete() {
		refreshing = false;
		header.setText(R.string.pull_to_refresh_pull_label);
		smoothScrollTo(0);
	}

	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	private void smoothScrollTo(int y) {
		// Cancelling first keeps two animations from moving the scroll at the same time.
		if (scrollAnimator != null)
			scrollAnimator.cancel();
		// Starts from the current scroll, so the animation continues from wherever a drag left the
		// header.
		scrollAnimator = new HeaderScrollAnimator(this, handler, getScrollY(), y);
		handler.post(scrollAnimator);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Every new touch resets the start point and the drag flag.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			initialY = event.getY();
			beingDragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && isReadyForPull()
				&& event.getY() - initialY > touchSlop) {
			// Only a downward move of more than touchSlop, while not refreshing and at the top,
			// takes the gesture from the child; upward moves never do.
			beingDragged = true;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the child.
		return beingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. over an empty list.
			initialY = event.getY();
			return !refreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (refreshing)
				return false;
			beingDragged = true;
			// Upward moves are clamped to 0, then divided by FRICTION; for example, with a start
			// at 100 and the finger at 260, min(-160, 0) / 2 gives -80, so 80 px of header scroll
			// into view.
			int y = Math.round(Math.min(initialY - event.getY(), 0) / FRICTION);
			setHeaderScroll(y);
			// With a 60 px header, y = -80 shows the release label and y = -40 keeps the pull
			// label.
			header.setText(-y >= headerHeight ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap, or a gesture the child kept, ends without any change.
			if (!beingDragged)
				return false;
			beingDragged = false;
			// The refresh starts only when the header is fully shown and a listener is set;
			// without a listener the header always slides back.
			if (-getScrollY() >= headerHeight && refreshListener != null) {
				setRefreshing();
				refreshListener.onRefresh();
			} else {
				smoothScrollTo(0);
			}
			return true;
		default:
			return false;
		}
	}
}
