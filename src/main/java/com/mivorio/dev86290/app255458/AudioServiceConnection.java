/*
 * Binds Podcast4720 to AudioService. On connect it takes the service from the binder, marks the
 * activity as bound and pushes the current playlist. It then redraws the list and rebuilds the
 * options menu. On disconnect it clears both fields.
 */
package com.mivorio.dev86290.app255458;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/** Podcast4720's connection to AudioService: hands the list's playlist to the service and redraws the list. */
final class AudioServiceConnection implements ServiceConnection {
	final Podcast4720 podcast;

	AudioServiceConnection(Podcast4720 podcast) {
		this.podcast = podcast;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.serviceBound = true;
		podcast.updateServicePlaylist(podcast.playlist);
		// The list may have no adapter yet, in which case only the options menu is rebuilt.
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		podcast.invalidateOptionsMenu();
	}

	public final void onServiceDisconnected(ComponentName name) {
		podcast.serviceBound = false;
		podcast.audioService = null;
	}
}
