/*
 * Declares two setters for a list's empty view, one of them the superclass's.
 */
package com.mivorio.dev86290.app255458;

import android.view.View;

/** A list whose empty view is set through its pull-to-refresh owner. */
interface EmptyViewAccessor {
	void superSetEmptyView(View view);

	void setEmptyView(View view);
}
