/*
 * Applies the playlist manager's broadcasts to the Podcast4720 screen. A loaded or expanded
 * playlist replaces the screen's playlist, gets repeat OFF and the screen's current shuffle mode,
 * refills the list, and is pushed to the player if the player followed the old playlist. A load
 * that found nothing starts an expand, and an expand error hides the refresh progress. Loaded
 * playlists are saved again; expanded ones are not.
 */
package com.mivorio.dev86290.app255458;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PodcastPlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast4720 podcast;
	
	public PodcastPlaylistManagerReceiver(Podcast4720 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the playlist is replaced, because matches compares the player's
			// playlist with the old one; a player with no playlist also counts as playing this
			// one.
			boolean isPlayingPlaylist = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().matches(podcast.playlist));
			
			// Repeat is always reset to OFF, while shuffle keeps the screen's current mode.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			
			// A null result leaves the screen unchanged.
			Playlist playlist = Podcast4720_PlaylistManager.getLoadedPlaylist();
			if (playlist != null)
			{
				podcast.playlist = playlist;
		        podcast.playlist.setRepeatMode(repeatMode);
		        podcast.playlist.setShuffleMode(shuffleMode);

		        podcast.updateServicePlaylist(podcast.playlist);
		        
		        podcast.populateList(podcast.getListView());
	            podcast.savePlaylist();

		        if (isPlayingPlaylist)
		        {
	        		// Runs only when the player followed the old playlist, so a different playlist
	        		// playing in the player is left alone.
	        		podcast.audioService.setPlaylist(podcast.playlist);
	        		podcast.audioService.refresh();
		        }
	            
	            podcast.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
		    // The only reaction to NOT_LOADED; nothing else on the screen changes.
		    podcast.expandPlaylist();
		}
		else if ("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean isPlayingPlaylist = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().matches(podcast.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			
			Playlist playlist = Podcast4720_PlaylistManager.getLoadedPlaylist();
			if (playlist != null)
			{
				podcast.playlist = playlist;
		        podcast.playlist.setRepeatMode(repeatMode);
		        podcast.playlist.setShuffleMode(shuffleMode);

		        podcast.updateServicePlaylist(podcast.playlist);
		        
		        podcast.populateList(podcast.getListView());

		        if (isPlayingPlaylist)
		        {
	        		podcast.audioService.setPlaylist(podcast.playlist);
	        		podcast.audioService.refresh();
		        }
	            
	            podcast.invalidateOptionsMenu();
			}

			// Runs whether or not a playlist came back, so the progress indicator does not stay on
			// after an expand broadcast.
			podcast.hideRefreshProgress();
		}
		else if ("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.ERROR".equals(action))
		{
    		String statusName = intent.getStringExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.STATUS");
    		if (statusName != null)
    		{
    			// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
    			// constant.
    			PlaylistStatus state = PlaylistStatus.valueOf(statusName);
    			switch (state)
    			{
    				// Only an expand error hides the progress; other error statuses leave the
    				// screen unchanged.
    				case ERROR_EXPANDING:
    			        podcast.hideRefreshProgress();
    			        break;
    				default:
    					break;
    			}
    		}
		}
	}
}
