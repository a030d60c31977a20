/*
 * Mirrors the audio service's broadcasts onto the Podcast4720 screen, but only while that screen's
 * playlist is the one playing; all other broadcasts are dropped before the action is even
 * compared. State changes redraw the list. Position changes move the seek bar and update the
 * current-time label. An error message replaces the track title.
 */
package com.mivorio.dev86290.app255458;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class PodcastAudioServiceReceiver extends BroadcastReceiver
{
	final Podcast4720 podcast;
	
	public PodcastAudioServiceReceiver(Podcast4720 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Checked first, so playback of another playlist never touches this screen.
		boolean isPlayingPlaylist = podcast.isCurrentPlaylistPlaying();
		if (!isPlayingPlaylist)
		{
			return;
		}

		if ("com.mivorio.dev86290.app255458.broadcast.STATE_CHANGED".equals(action))
		{
			String state = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev86290.app255458.extra.PLAYER_TYPE", 0);

	        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null)
            {
            	adapter.notifyDataSetChanged();
            }
		}
		else if ("com.mivorio.dev86290.app255458.broadcast.POSITION_CHANGED".equals(action))
		{
		    // Without a seek bar, position updates are ignored, and so is the time label.
		    if (podcast.seekBar != null)
		    {
		    	int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app255458.extra.SEEK_POSITION", 0);
		    	podcast.seekBar.setProgress(seekPosition);

		    	String timeText = TimeFormatter.formatTime(seekPosition);
		        // Looked up once and kept on the screen for later updates.
		        if (podcast.timeCurrentView == null)
		        {
		        	podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
		        }
	            if (podcast.timeCurrentView != null)
	            {
	            	podcast.timeCurrentView.setText(timeText);
	            }
		    }
		}
		else if ("com.mivorio.dev86290.app255458.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
		}
		else if ("com.mivorio.dev86290.app255458.broadcast.TRACK_CHANGED".equals(action))
		{
		}
		else if ("com.mivorio.dev86290.app255458.broadcast.ERROR".equals(action))
		{
			String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.ERROR_MESSAGE");
			// An empty message still replaces the title; only a missing extra is skipped.
			if (errorMessage != null)
			{
				podcast.setTrackTitle(errorMessage);
			}
		}
	}
}
