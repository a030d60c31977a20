package com.mivorio.dev86290.app255458;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for the views of a single list row.
 */
final class ItemViewHolder {
    /**
     * Fields start null until the row's views are assigned.
     */
    TextView  nameView;
    TextView  subtitleView;
    TextView  descriptionView;
    TextView  tagsView;
    ImageView iconView;
}
