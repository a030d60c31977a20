/*
 * Caches a row's child views and entry id; FeedCursorAdapter stores one as each row view's tag.
 */
package com.mivorio.dev86290.app255458;

import android.widget.ImageView;
import android.widget.TextView;

public final class FeedViewHolder {
    TextView titleView = null;
    TextView descriptionView = null;
    TextView dateView = null;
    ImageView thumbView = null;
    int entryId = 0;
    
    protected FeedViewHolder() {
    }
}
