/*
 * Binds feed item rows to photo grid cells. It applies FeedAdapter's cell size once the size is
 * known. The picture goes through the shared Volley ImageLoader set by setImageLoader, and the
 * title is filled only where the layout has a title view.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/** Grid cells of a photo feed: the item's thumbnail (else its image) loaded by Volley, and its title where the layout has one. */
final class PhotoFeedAdapter extends FeedAdapter {
	/**
	 * Static, so every instance shares the loader passed last to setImageLoader.
	 */
	private static ImageLoader imageLoader;

	PhotoFeedAdapter(Context context, Cursor cursor, int layout) {
		super(context, cursor, layout);
	}

	static void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Until the grid is measured, the cell keeps its layout's own size.
		if (itemWidth > 0) {
			view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		}
		String url = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
		// A null thumbnail falls back to image. When both are null, the view is given a null URL.
		if (url == null) {
			url = cursor.getString(cursor.getColumnIndexOrThrow("image"));
		}
		((NetworkImageView) view.findViewById(R.id.photo)).setImageUrl(url, imageLoader);
		TextView title = (TextView) view.findViewById(R.id.entry_title);
		if (title != null) {
			title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		}
	}
}
