/*
 * Single-method callback for pull-to-refresh.
 */
package com.mivorio.dev86290.app255458;

public interface OnRefreshListener {
    /**
     * Called when a pull-to-refresh view is released fully pulled down.
     */
    public void onRefresh();
}
