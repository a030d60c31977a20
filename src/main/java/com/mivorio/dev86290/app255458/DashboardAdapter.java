/*
 * Feeds the dashboard list: each row shows a title from a string array and gets its icon
 * asynchronously. getView reuses row views through an ItemViewHolder tag and clears the old icon.
 * It then queues a LoadRequest whose ImageViewDrawableTarget carries the row position, and starts
 * the loader's thread. The activity must call onActivityResumed and onActivityDestroyed so the
 * loader reloads or recycles its icons.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The dashboard's rows: one per entry of activity_000_titles, each with its icon from
 * activity_000_icons, decoded on the DrawableLoader's thread.
 */
final class DashboardAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final String[] titles;
	final DrawableLoader loader;
	DashboardAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
		titles = activity.getResources().getStringArray(R.array.activity_000_titles);
		// Icons are decoded into an LRU cache built for this activity.
		loader = new DrawableLoader(new LruDrawableCache(activity), activity);
	}
	@Override
	public final int getCount() {
		return titles.length;
	}
	@Override
	public final Object getItem(int position) {
		return titles[position];
	}
	@Override
	public final long getItemId(int position) {
		// Positions double as ids.
		return position;
	}
	@Override
	public final View getView(int position, View row, ViewGroup parent) {
		final ItemViewHolder holder;
		if (row == null) {
			row = inflater.inflate(R.layout.dashboard_000_row, parent, false);
			holder = new ItemViewHolder();
			holder.nameView = (TextView) row.findViewById(R.id.name);
			holder.iconView = (ImageView) row.findViewById(R.id.icon);
			row.setTag(holder);
		} else {
			holder = (ItemViewHolder) row.getTag();
		}
		holder.nameView.setText(titles[position]);
		// Cleared first, so a reused view never shows the previous row's icon while the new one
		// loads.
		holder.iconView.setImageDrawable(null);
		// The tag marks which row the view shows now, so a late icon for a reused view is dropped.
		holder.iconView.setTag(Integer.valueOf(position));
		final LoadRequest request = new LoadRequest(loader);
		request.iconIndex = position;
		request.target = new ImageViewDrawableTarget(holder.iconView, position);
		// The loader drains its queue while holding its runnable's lock and then ends its thread,
		// so each request is queued under that lock and followed by a thread of its own.
		synchronized (loader.loaderRunnable) {
			loader.queue.add(request);
		}
		// Thread.start throws IllegalThreadStateException on a thread that was already started, so
		// any thread past NEW is replaced before starting.
		if (loader.thread.getState() != Thread.State.NEW) loader.thread = new Thread(loader.loaderRunnable);
		loader.thread.start();
		return row;
	}
	final void onActivityResumed(Activity activity) {
		loader.reloadIcons(activity.getResources());
	}
	final void onActivityDestroyed() {
		loader.recycleIcons();
	}
}
