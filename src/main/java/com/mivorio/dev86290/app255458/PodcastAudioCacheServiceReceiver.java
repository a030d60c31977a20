/*
 * Handles the audio cache service's broadcasts for the Podcast4720 screen it was built with.
 * Status changes and the loading of this screen's cache file redraw the list, and the cache load
 * also starts a new CacheRefreshTask. A downloaded or already-cached file that is one of the
 * playlist's tracks starts playback of that track, but only when the intent asks for autoplay.
 * Deleted files and error messages are reported in toasts. The receiver reads and writes the
 * screen's fields directly instead of going through methods.
 */
package com.mivorio.dev86290.app255458;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class PodcastAudioCacheServiceReceiver extends BroadcastReceiver
{
	final Podcast4720 podcast;
	
	public PodcastAudioCacheServiceReceiver(Podcast4720 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
            // The adapter can be null, in which case the redraw is skipped.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null)
            {
            	adapter.notifyDataSetChanged();
            }
		}
		else if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				 "com.mivorio.dev86290.app255458.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0)
			{
				// -1 means either there is no playlist or the file is not one of its tracks; in
				// both cases nothing plays.
				int index = podcast.playlist != null ? podcast.playlist.indexOfFile(fileName) : -1;
				// Both DOWNLOADED and ALREADY_IN_CACHE take this path; without the AUTOPLAY extra,
				// which defaults to false, the broadcast is ignored.
				if (index != -1 && intent.getBooleanExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", false))
				{
					// A bound player gets this playlist and autoplay first; the PLAY intent below
					// is sent whether or not it is bound.
					if (podcast.audioService != null)
					{
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refresh();
						podcast.audioService.setAutoPlay(true);
					}

					// Targets AudioService by class and carries the index found above; for
					// example, the file of the third track gives index 2.
					Intent intent1 = new Intent("com.mivorio.dev86290.app255458.audio.action.PLAY", null, podcast, AudioService.class);
					intent1.putExtra("com.mivorio.dev86290.app255458.extra.TRACK_INDEX", index);
					intent1.putExtra("com.mivorio.dev86290.app255458.extra.PLAYER_TYPE", 2);
					podcast.startService(intent1);
					podcast.startPlayerService();
				}
			}
		}
		else if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.DELETED".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0)
			{
                if (podcast.playlist != null && podcast.playlist.indexOfFile(fileName) != -1)
                {
                    // The toast appears only for files that belong to this playlist.
                    Toast.makeText(podcast,  R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
			}
		}
		else if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.LOADED".equals(action))
		{
			String cacheFile = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");
			// Only this screen's cache file triggers the refresh; loads of other cache files are
			// ignored.
			if (cacheFile != null && cacheFile.equals("Podcast4720_cache.dat"))
			{
		        // Each LOADED broadcast stores a new task in place of the previous one and starts
		        // it at once.
		        podcast.trackInfoTask = new CacheRefreshTask(podcast);
		        if (podcast.trackInfoTask != null)
		        {
		            podcast.trackInfoTask.execute(new Void[0]);
		        }
		        
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null)
                {
                	adapter.notifyDataSetChanged();
                }
			}
		}
		else if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.CANCELLED".equals(action))
		{
		}
		else if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.ERROR".equals(action))
		{
			String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.ERROR_MESSAGE");
			// A missing or empty message shows nothing.
			if (errorMessage != null && errorMessage.length() > 0)
			{
				Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
