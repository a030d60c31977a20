/*
 * Is a ListView whose setEmptyView forwards to the owning pull-to-refresh list. superSetEmptyView
 * still reaches ListView's own implementation, and getContextMenuInfo is exposed as public.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

/**
 * List view that hands its empty view over to the owning pull-to-refresh view.
 */
final class RefreshListView extends ListView implements EmptyViewAccessor {

    public RefreshListView(PullToRefreshListView pullToRefreshListView, Context context, AttributeSet attrs) {
        super(context, attrs);
        pullToRefresh = pullToRefreshListView;
    }

    @Override
    public void superSetEmptyView(View view) {

        super.setEmptyView(view);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {

        return super.getContextMenuInfo();
    }

    @Override
    public void setEmptyView(View view) {

        // Forwarding here means any caller setting the empty view on this list goes through the
        // owner rather than ListView.
        pullToRefresh.setEmptyView(view);
    }

    final PullToRefreshListView pullToRefresh;

} // End of class RefreshListView
