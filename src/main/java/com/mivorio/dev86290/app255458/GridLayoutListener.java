/*
 * Sizes a GridView's square cells once its width is known: the first global layout computes the
 * cell size and column count into the activity, passes the size to the adapter, sets the column
 * count, then attaches the adapter and marks layoutDone.
 */
package com.mivorio.dev86290.app255458;

import android.content.res.Configuration;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;

final class GridLayoutListener
implements ViewTreeObserver.OnGlobalLayoutListener {
    final Flickr3280 activity;

    GridLayoutListener(Flickr3280 flickr3280) {
        this.activity = flickr3280;
    }

    @Override
    public final void onGlobalLayout() {
        GridView gridView = (GridView)this.activity.findViewById(R.id.gridview);
        if (gridView != null) {
            // Converts 4dp to pixels, rounded, then doubles it for padding on both sides; at
            // density 2 this gives 8 and then 16.
            int padding = (int)(0.5f + 4.0f * this.activity.getResources().getDisplayMetrics().density);
            padding = 2 * padding;
            int available = gridView.getWidth() - padding;
            // In landscape the cell is also capped so that four rows fit the screen height.
            if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Display display = ((WindowManager) this.activity.getSystemService("window")).getDefaultDisplay();
                int height = display.getHeight();
                int byHeight = (height - padding) / 4;
                int byWidth = available / 4;
                this.activity.cellSize = Math.min(byWidth, byHeight);
            } else {
                this.activity.cellSize = Math.min(available / 4, available / 4);
            }
            this.activity.columnCount = available / this.activity.cellSize;
            // Rounds the column count up when the fraction passes a half; e.g. portrait width 736
            // at density 2 gives available 720, cell 180, 4 columns, and a final cell of 736 / 4 =
            // 184.
            if (this.activity.columnCount + 0.5 < (double) available / this.activity.cellSize) {
                ++this.activity.columnCount;
            }
            this.activity.cellSize = gridView.getWidth() / this.activity.columnCount;
            if (this.activity.adapter != null) {
                this.activity.adapter.setItemSize(this.activity.cellSize, this.activity.cellSize);
            }
            // Removed after the first run so later layout passes do not resize the grid again.
            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            gridView.setNumColumns(this.activity.columnCount);
            this.activity.layoutDone = true;
            String message = "onGlobalLayout adapter: " + this.activity.adapter;
            if (this.activity.adapter != null) {
                gridView.setAdapter(this.activity.adapter);
            }
        }
    }
}
