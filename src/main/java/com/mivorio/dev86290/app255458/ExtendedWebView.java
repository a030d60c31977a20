/*
 * A WebView that can also tell whether its content can still scroll left or right from the current
 * horizontal offset.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
	    super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	/**
	 * With scroll range minus extent equal to 200, offset 0 scrolls right only, and offset 199
	 * already counts as the right edge.
	 */
	public final boolean canScrollHorizontalDirection(int direction) {
	    int offset = computeHorizontalScrollOffset();
	    int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
	    if (range == 0) {
	        return false;
	    }
	    if (direction < 0) {
	    	return offset > 0;
	    } else {
	        return offset < range - 1;
	    }
	}

}
