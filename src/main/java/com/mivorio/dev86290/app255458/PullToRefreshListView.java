/*
 * Specialises the pull-to-refresh layout to a ListView created as a RefreshListView, and allows a
 * pull only when the list is scrolled to its top.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** Pull-to-refresh around a RefreshListView. */
final class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Called from the superclass constructor before this class's constructor body runs, so it
		// must not rely on any state set later.
		return new RefreshListView(this, context, attrs);
	}

	/** The list's own empty view, set without the redirect of RefreshListView.setEmptyView. */
	void setEmptyView(View emptyView) {
		((EmptyViewAccessor) getRefreshableView()).superSetEmptyView(emptyView);
	}

	/** Ready when the first row, or no row, is at the top of the list. */
	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		View first = list.getChildAt(0);
		// An empty list has no child, so it counts as ready; a first row partly scrolled off the
		// top has a negative top, so it does not.
		return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}
}
