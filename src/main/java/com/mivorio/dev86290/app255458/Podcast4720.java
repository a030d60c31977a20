/*
 * Shows a podcast's playlist as a list and controls playback through a bound audio service and
 * downloads through a bound cache service. onCreate either asks the Podcast4720_PlaylistManager
 * service to load a saved playlist (expandable case) or builds one from resources, and
 * populateList hands the result to the list adapter; receivers registered in onStart listen for
 * the manager's loaded, expanded and saved broadcasts and for audio, cache and ringtone events.
 * onStart binds and registers, and onStop unbinds, unregisters and saves the playlist, so each
 * bind is paired within one visible period. Transport buttons, the long-press context menu and the
 * options menu become service intents or changes to the shared playlist field. Track info is
 * fetched by background tasks started from onPrepareDialog, and its fields survive recreation
 * through the saved-state bundle.
 */
package com.mivorio.dev86290.app255458;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener so transport and indicator views can send their clicks to
 * onClick, which picks the action by view id.
 */
public class Podcast4720 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Gates the download entries (groups 11 and 12) that onCreateContextMenu offers for remote
     * items not yet in the cache.
     */
    private static boolean allowDownloads = true;

    /**
     * Consulted once in onCreate to decide whether the action bar shows home-as-up for the "list"
     * screen.
     */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    /**
     * List scroll state captured in onSaveInstanceState, stored by onRestoreInstanceState and
     * applied and cleared in onResume, so it is restored once per recreation.
     */
    private Parcelable savedListState;    
    /**
     * True when showRefreshProgress ran before the refresh menu item existed; onCreateOptionsMenu
     * replays the spinner, and the flag is saved across recreation.
     */
    private boolean refreshProgressPending;
    /**
     * Keeps the refresh item in the options menu; it is set only when the playlist is expandable,
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private View trackInfoView;
    private boolean retainingConfig;

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId and the same
     * index themes the action bar and share fallback title.
     */
    int accentColorIndex = -1;

    /**
     * Created on the thread that builds the activity; error runnables are posted to it from
     * onPrepareDialog so they run after dialog preparation returns.
     */
    private final Handler handler = new Handler();

    /**
     * Managed-dialog ids; DIALOG_LOAD_PROGRESS (0) is declared further down, and all three must
     * stay distinct for onCreateDialog and onPrepareDialog to tell them apart.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Read by onPrepareDialog to decide whether to fill the track-info view; saved and restored
     * with the instance state so a rotated activity can reshow the dialog.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState while the dialog
     * shows and reset to 0 by fillTrackInfo.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched; it must be set before
     * showDialog(DIALOG_GETTING_TRACK_INFO) because onPrepareDialog reads it, and if it is saved
     * the recreated activity loads the playlist with a max age of 0.
     */
    AudioItem pendingItem;
    /**
     * The running track-info task; onDestroy cancels it and resetTrackInfoState clears it once the
     * load ends.
     */
    BackgroundTask currentLoadTask;
    /**
     * Cache refresh task started by onCacheReady; onStop and onCacheLost cancel and drop it.
     */
    CacheRefreshTask trackInfoTask;
    CacheManager cacheTracker;

	private PodcastPlaylistManagerReceiver playlistReceiver;
	/**
	 * When true, the next populateList with a playlist and a bound audio service may start track
	 * 0, then clears the flag so the sync happens once; onCreate sets it false.
	 */
	boolean needsServiceSync;
	/**
	 * Chooses between a manager-loaded playlist and one built from resources; it also decides
	 * whether onStop saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;

	private ListenerWrapper listenerWrapper = new ListenerWrapper(new PodcastListener(this));
	Runnable progressUpdater = new ProgressUpdateRunnable(this);

    private String describeTrack(final AudioItem item)
    {
        String desc = "";

        if (item != null)
        {
            String title = item.getTitle();
            if (title != null && title.length() > 0)
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                // A tag counts only when it is non-null and non-empty, so blank tags never produce
                // stray commas or empty parentheses.
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                desc = title;
                // The parentheses are added only when at least one of album, artist and year is
                // present; album leads, then artist, then year, with ", " between each present
                // pair.
                if (hasAlbum || hasArtist || hasYear)
                {
                	desc += " (";
                	if (hasAlbum)
                	{
                	    desc += album;
                	    if (hasArtist)
                	    {
                	        desc += ", " + artist;
                	    }
                	    
                	    if (hasYear)
                	    {
                	    	// The year string goes through DateParser and is shown as an
                	    	// abbreviated, locale-formatted date rather than as stored.
                	    	desc += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                	    }
                    }
                	else if (hasArtist)
                	{
        	            desc += artist;
                	    if (hasYear)
                	    {
                	    	desc += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                	    }
                	}
                	else if (hasYear)
                	{
                	    desc += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                	}

                	desc += ")";
                }

                // desc holds at least the non-empty title here, so a single space always separates
                // it from the file name.
                if (desc.length() > 0)
                {
                	desc += " ";
                }

                desc += item.getFileName();
            }
            else
            {
                // Without a title only the file name is used; if that is empty too, desc stays ""
                // and the listening_to string is formatted with an empty argument.
                String path = item.getFileName();
                if (path != null && path.length() > 0)
                {
                    desc = item.getFileName();
                }
            }
        }

        // The result is always wrapped in the listening_to string, even for a null item.
        return getString(R.string.listening_to, desc);
    }

	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);

	private PodcastSetRingtoneReceiver ringtoneReceiver;

	/**
	 * Chooses the share text in order: the active service's now-playing text plus its current
	 * file, else this playlist's current item through describeTrack, else the themed action-bar
	 * title. Callers either start the intent or hand it to a ShareActionProvider.
	 */
	private Intent buildShareIntent()
	{
        String desc = "";

        if (audioService != null && audioService.isActive())
        {
            String nowPlaying = audioService.getNowPlayingText();
            // The no_track placeholder is treated like empty text so the share never reads as
            // listening to the placeholder.
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
            {
            	desc = getString(R.string.listening_to, nowPlaying);
            }

            // The current file name is appended even when the now-playing text was rejected, so
            // desc may hold only the file name.
            AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null)
            {
                if (desc.length() > 0)
                {
                    desc += " ";
                }
            	desc += currentTrack.getFileName();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
        	AudioItem currentTrack = playlist.getCurrentItem();
        	desc = describeTrack(currentTrack);
        }
        
        // Fallback so the shared text is never empty: the action-bar title, themed by
        // accentColorIndex.
        if (desc.length() == 0)
        {
        	desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, accentColorIndex));
        }
        
        // Plain-text ACTION_SEND with the description as EXTRA_TEXT; no chooser is wrapped around
        // it here.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);

        return shareIntent;
	}
    
    /**
     * onContextItemSelected checks these flags before acting on groups 1 to 4; allowShare also
     * decides whether onCreateContextMenu adds Share, and allowShareProvider picks the
     * action-provider share item in onCreateOptionsMenu.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    private boolean allowShare = true;
    private boolean allowShareProvider = false;
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid
     * and the item is not a live stream, then that a ringtone request comes from a phone; only
     * then starts SetRingtoneService with the item, playlist folder and type. Each failed check
     * shows its own toast, and the outcome arrives later as a broadcast to ringtoneReceiver.
     */
    private void setRingtone(int position, int ringtoneType)
    {
        boolean isSdPresent = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!isSdPresent)
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
        else if (playlist != null)
    	{
        	// isValidIndex guards the lookup so an out-of-range position ends in the "could not
        	// get item" toast instead of an exception.
        	AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
    		if (item != null)
    		{
    		    if (item.getTrackType().isLiveStream())
    		    {
    	            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    		    }
    		    else
    		    {
		            // You can not set the ringtone over Wi-Fi, but you can set a notification or alarm sound. 
		    		boolean isMobile;
		    		
		    		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		    		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a
		    		// device without telephony.
		    		isMobile = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		            
		    		// Notification and alarm sounds pass on any device; only TYPE_RINGTONE needs
		    		// telephony.
		    		if (isMobile || ringtoneType != RingtoneManager.TYPE_RINGTONE)
		    		{
			    	    Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
			    	    ringtoneIntent.putExtra("com.mivorio.dev86290.app255458.SetRingtoneService.AUDIO_ITEM", item);
			    	    ringtoneIntent.putExtra("com.mivorio.dev86290.app255458.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    	    ringtoneIntent.putExtra("com.mivorio.dev86290.app255458.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			    	    startService(ringtoneIntent);
		    		}
		    		else
		    		{
    		    	    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    		}
    		    }
    		}
    		else
    		{
    		    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    		}
    	}
    	else
    	{
    	    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();    	    
    	}
    }
    
    /**
     * Maps a RingtoneManager type to its label for the toasts; any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_ALARM : return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION : return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE : return getString(R.string.ringtone);
        }
        
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    /**
     * Starts the manager's LOAD action for the playlist's JSON file with maxAgeMillis as the
     * max-age extra; onCreate passes 0 while restoring track-info state and one day otherwise, and
     * onRestart one day. The result arrives later as a broadcast to playlistReceiver.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
    	Intent loadIntent = new Intent("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.action.LOAD", null, this, Podcast4720_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILENAME", "Podcast4720_playlist.json");
		loadIntent.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
    }
    
    /**
     * Added to list positions to map them to playlist indices in onListItemClick and the context
     * menu handlers.
     */
    private int positionOffset;
    
    /**
     * The shared model read by the adapter, the transport controls, the menus and the save and
     * expand paths; it may be null until a load completes.
     */
    Playlist playlist;

	/**
	 * The first call creates the adapter; later calls swap the current playlist and cache service
	 * into the existing one. It then restores the scroll position that savePlaybackPosition stored
	 * and, once, syncs the audio service.
	 */
	void populateList(final ListView listView)
	{
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                	adapter.setPlaylist(playlist);
                    // If the cache service is not connected yet, the adapter keeps whatever
                    // tracker it had; onStop sets it to null.
                    if (audioCacheService != null)
                    {
                        adapter.setCacheTracker(audioCacheService);
                    }
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null)
            {
                // Defaults of 0 and 0 put a first-time list at its top; the values come from
                // savePlaybackPosition, which runs on every pause and before refresh.
                int index = settings.getInt("listIndex", 0);                
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (needsServiceSync && playlist != null && audioService != null)
            {
            	boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
            	// Starts track 0 only when the service is idle, or paused on some other playlist;
            	// a service already playing, or paused on this playlist, is left alone.
            	if (audioService.isIdle() ||
            		(audioService.isPaused() && !isPlayingPlaylist))
            	{
            		playTrack(0);
            	}
            	
            	needsServiceSync = false;
            }
        }			                    
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected when it is still in the list.
	void updateServicePlaylist(final Playlist newPlaylist)
	{
        if (audioService != null && newPlaylist != null)
    	{
        	Playlist currentPlaylist = audioService.getPlaylist();
        	if (currentPlaylist != null)
        	{
        		Playlist.isLoggingEnabled();
	        	// If the service holds a playlist other than this.playlist, the new one is handed
	        	// over only when matches() accepts it; otherwise the method returns early and the
	        	// service keeps what it has.
	        	if (!currentPlaylist.isSameAs(playlist))
        		{
	        		if (!currentPlaylist.matches(newPlaylist))
	        		{
	        			return;
	        		}
	        		
	        		// The old index is trusted only when its item equals the service's current
	        		// item; otherwise the item is searched in the new list, first as an item, then
	        		// by file name, and -1 is used when nothing is playing.
	        		int index = currentPlaylist.getCurrentIndex();
	        		if (index == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(index), audioService.getCurrentItem()))
	        		{
	        			AudioItem currentItem = audioService.getCurrentItem();
	        			if (currentItem != null)
	        			{
			        		index = newPlaylist.indexOfItem(currentItem);
			        		if (index == -1)
			        		{
				        		index = newPlaylist.indexOfFile(currentItem.getFileName());
			        		}
	        			}
	        			else
	        			{
	        				index = -1;
	        			}
	        		}
	        		
	        		// An index not found in the new list leaves the new playlist's own current
	        		// index unchanged.
	        		if (newPlaylist.isValidIndex(index))
	        		{
	        			newPlaylist.setCurrentIndex(index);
	        		}
        		}
        		// Carries the service's repeat mode into the new playlist so replacing the list
        		// does not reset repeat.
        		newPlaylist.setRepeatMode(audioService.getRepeatMode());
        	}
    		
    		// The playlist is set before refresh so the service refreshes against the new list.
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
	}

    /**
     * The SAVE intent carries only the file name; the playlist itself goes over through the static
     * setLoadedPlaylist, which must be called before startService.
     */
    final void savePlaylist()
	{
		Intent saverIntent = new Intent("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.action.SAVE", null, this, Podcast4720_PlaylistManager.class);
		saverIntent.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILENAME", "Podcast4720_playlist.json");
		Podcast4720_PlaylistManager.setLoadedPlaylist(playlist);
		startService(saverIntent);
	}

    /**
     * Bound and binding flags together stop onStart from binding twice; onStop clears both after
     * unbinding.
     */
    private ServiceConnection cacheServiceConnection = new PodcastCacheConnection(this);
    private PodcastAudioCacheServiceReceiver cacheReceiver;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;

    /**
     * True when the service holds a playlist that matches this one; prev and next use it to choose
     * between service commands and moving the local cursor.
     */
    final boolean isCurrentPlaylistPlaying()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Checks that the file at the cache service's path for this name exists on disk; false when no
     * cache service is bound or the name is null or empty.
     */
    boolean isFileCached(final String fileName)
    {
        return audioCacheService != null && fileName != null && fileName.length() > 0 && new File(audioCacheService.getCachedFilePath(fileName)).exists();
    }

	/**
	 * Applies the mode to the service and the playlist when each exists, persists it in shared
	 * preferences, then shows the message in one reused toast so quick repeated taps replace the
	 * text instead of stacking toasts.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message)
	{
        if (audioService != null)
        {
	    	audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences activityPrefs = getSharedPreferences("com.mivorio.dev86290.app255458.SoundBoardActivity", MODE_PRIVATE);
        if (activityPrefs != null)
        {
        	SharedPreferences.Editor editor = activityPrefs.edit();
        	if (editor != null)
        	{
        		// Stored by enum name, so renaming a RepeatMode constant makes older stored values
        		// unreadable by name.
        		editor.putString("REPEAT_MODE", repeatMode.name());
        		editor.commit();
        	}
        }
        
        if (message != null && message.length() > 0)
        {
            if (message != null && message.length() > 0)
            {
                // The toast is created once and only its text changes on later calls.
                if (toast == null)
                {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null)
                {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
	}
	
    /**
     * Sets the current index, pushes the playlist to the service and sends a play intent with the
     * index, player type 2 and any stored resume position. getListAdapter() must already be set,
     * so populateList has to run first.
     */
    final void playTrack(int index)
    {
    	if (playlist != null)
    	{
    	    playlist.setCurrentIndex(index);
    	}
    	
    	AudioItem item = (AudioItem) getListAdapter().getItem(index);
    	if (item != null && audioService != null)
    	{
    		audioService.setPlaylist(playlist);
    		audioService.refresh();
    		audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev86290.app255458.extra.TRACK_INDEX", index);
            intent.putExtra("com.mivorio.dev86290.app255458.extra.PLAYER_TYPE", 2);
            if (audioCacheService != null)
            {
            	// Resume positions are stored per file name in the cache service; only values of 0
            	// or more are sent. A rewind writes 0, so the next play sends SEEK_TO 0.
            	int seekPosition = audioCacheService.getInt(item.getFileName());
            	if (seekPosition >= 0)
            	{
            		intent.putExtra("com.mivorio.dev86290.app255458.extra.SEEK_TO", seekPosition);
            	}
            }
            startService(intent);

            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;

            // When not yet bound, binds with the same play intent; serviceBinding is set first so
            // startPlayerService will not bind again meanwhile.
            if (!serviceBound)
            {
                serviceBinding = true;
            	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
    	}
    }
	
	private ImageView backgroundImage;
	private String statusText;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	
	boolean blinkVisible = false;
	
    private static final int DIALOG_LOAD_PROGRESS = 0;
	
	private StreamMode playMode = StreamMode.STREAM;

	AudioService audioService;
	private PodcastAudioServiceReceiver audioServiceReceiver;
	
    private Toast toast = null;
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    
	/**
	 * The text is kept in statusText even when the view is missing, so onSaveInstanceState can
	 * keep it and onCreate can reapply it.
	 */
	void setTrackTitle(final String title)
	{
		statusText = title;
	    if (trackTitleView == null)
	    {
	    	trackTitleView = (TextView) findViewById(R.id.track_title);
	    }

	    if (trackTitleView != null)
	    {
	    	trackTitleView.setText(title);
	    }
	}

    /**
     * Binds only when neither bound nor mid-bind; serviceBinding is set before bindService so a
     * second call during the connection is ignored. BIND_AUTO_CREATE creates the service if
     * needed, and onStop resets both flags after unbinding.
     */
    final void startPlayerService()
    {
    	if (!serviceBound && !serviceBinding)
    	{
			serviceBinding = true;

    		Intent serviceIntent = new Intent("com.mivorio.dev86290.app255458.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev86290.app255458.extra.PLAYER_TYPE", 2);
    		bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    	}
    }

    /**
     * The refresh item exists only after onCreateOptionsMenu; before then the request is kept in
     * refreshProgressPending and replayed there.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        }
        else
        {
            refreshProgressPending = true;
        }
    }
	
	/**
	 * Builds a fresh playlist with the current shuffle mode and repeat OFF, registers it with the
	 * manager, then sends EXPAND with the resource arrays of files, titles, descriptions and track
	 * types, asking the manager to save once done. The spinner stays until hideRefreshProgress; if
	 * the build returns null, the existing list is shown again with a toast.
	 */
	final void expandPlaylist()
	{
		Intent playlistIntent = new Intent("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4720_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this).setName("Podcast4720/podcast_playlist_255458_86290_4720")
                			 .setSortOrder(SortOrder.MANUAL)
                			 .setShuffleMode(getShuffleMode())
                			 .setRepeatMode(RepeatMode.OFF)
                			 .setTrackActivity("com.mivorio.dev86290.app255458.Podcast4720_Episode")
                			 .build();
		if (newPlaylist != null)
		{
			// Registered before the intent starts so the manager has the empty playlist to fill.
			Podcast4720_PlaylistManager.setLoadedPlaylist(newPlaylist);
	        
			playlistIntent.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4720_track_files);
	        playlistIntent.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4720_track_titles);
	        playlistIntent.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4720_track_descriptions);
	        playlistIntent.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4720_track_types);

	    	playlistIntent.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILENAME", "Podcast4720_playlist.json");

	    	playlistIntent.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	
			startService(playlistIntent);

			showRefreshProgress();
		}
		else
		{
		    Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		    populateList(getListView());
		}
	}

    /**
     * Takes the playlist's mode first, then the audio service's, then SEQUENTIAL when neither
     * exists.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.getShuffleMode();
            }
            else
            {
            	if (audioService != null)
            	{
                    shuffleMode = audioService.getShuffleMode();
            	}
            	else
            	{
                    shuffleMode = ShuffleMode.SEQUENTIAL;
            	}
            }
        }
        
        return shuffleMode;
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }
	
	@Override
	public void onBackPressed()
	{
		// The hook runs before super, which may finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

    /**
     * Dispatches by view id: play, pause and stop become service intents; prev and next go to the
     * service only when it plays this playlist, otherwise they move the local cursor; the
     * indicators toggle shuffle and cycle repeat.
     */
    @Override
    public void onClick(final View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                	// The playlist is pushed to the service before the play intent so the service
                	// plays this list at the given index.
                	audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev86290.app255458.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev86290.app255458.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    Analytics.trackEvent("Podcast", "Play", "Podcast4720");
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // When the service is playing another list, only this playlist's cursor moves and
                // the list is redrawn; nothing is sent to the service.
                if (isCurrentPlaylistPlaying())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isCurrentPlaylistPlaying())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(TrackAdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                String message;  
                ShuffleMode shuffleMode;
                // The toggle treats any mode other than SEQUENTIAL as on, and writes only to the
                // playlist, not to the audio service.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
                {
                    shuffleMode = ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                }
                else
                {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
                if (playlist != null)
                {
                    playlist.setShuffleMode(shuffleMode);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; without a playlist the mode counts as
                // OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                String message = "";  
                switch (repeatMode)
                {
    	            case ONE_TRACK :
    	                repeatMode = RepeatMode.ALL_TRACKS;
    	                message = getString(R.string.repeating_all_songs);
    	                break;
    	            case ALL_TRACKS :
    	                repeatMode = RepeatMode.OFF;
    	                message = getString(R.string.repeat_is_off);
    	                break;
    	            case OFF :
    	            default :
    	                repeatMode = RepeatMode.ONE_TRACK;
    	                message = getString(R.string.repeating_current_song);
    	                break;
                }

                setRepeatMode(repeatMode, message);
            }
        }
    }

    /**
     * onCreateContextMenu stores the list position as the item id and the action as the group id;
     * the index is the position plus positionOffset. Example: long-press row 3 and choose Download
     * → group 12, id 3, index 3 + positionOffset.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem)
    {
        boolean handled = true;
        int itemId = menuItem.getItemId();
        // Items with id -1 are not from the row menu and go to super.
        if (itemId != -1)
        {
            int index = itemId + positionOffset;

            Intent shareIntent = null;

            switch (menuItem.getGroupId())
            {
            	case 1 :
                    if (allowRingtone)
                    {
	            		setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
            		break;

            	case 2 :
                    if (allowNotificationSound)
                    {
	            		setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
            		break;

            	case 3 :
                    if (allowAlarmSound)
                    {
	            		setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
            		break;

            	case 4 :
                    if (allowShare)
                    {
                        if (playlist != null)
                        {
				        	AudioItem item = playlist.getItem(index);
				        	if (item != null)
				        	{
				                String desc = describeTrack(item);

				                if (desc.length() == 0)
				                {
				                	desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, accentColorIndex));
				                }
				                
				                shareIntent = new Intent(Intent.ACTION_SEND);
				                shareIntent.setType("text/plain");
				                shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
				        	}
				    	    else
				    	    {
				    	        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				    	    }
				    	}
				    	else
				    	{
				    	    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();    	    
				    	}

				    	if (shareIntent != null)
				    	{
                            startActivity(shareIntent);
				    	}
                    }
            		break;

            	case 6 :
            		if (playlist != null)
            		{
		            	AudioItem item = playlist.getItem(index);
		            	if (item != null)
		            	{
		            	    item.getTrackType().isLiveStream();
		            	    
		            	    // pendingItem must be set before showDialog because onPrepareDialog
		            	    // reads it to start the load.
		            	    pendingItem = item;
		            	    showDialog(DIALOG_GETTING_TRACK_INFO);
		            	}
            		}
            		break;

            	case 11 :
            		if (playlist != null)
            		{
		    	    	AudioItem item = playlist.getItem(index);
		    	    	if (item != null && item.isRemote() && !item.getTrackType().isLiveStream())
		    	    	{
		    	    		// With a bound cache service the download is requested directly;
		    	    		// otherwise an intent starts the service with the same file. In this
		    	    		// group the final argument and the AUTOPLAY extra are true; group 12
		    	    		// passes false.
		    	    		if (audioCacheService != null)
		    	    		{
		    	    			audioCacheService.download(item.getFileName(), false, true);
		    	    		}
		    	    		else
		    	    		{
			    	    		Intent cacheIntent = new Intent("com.mivorio.dev86290.app255458.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			                    cacheIntent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", item.getFileName());
			                    cacheIntent.putExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", true);
			                    startService(cacheIntent);
		    	    		}
		    	            
		    	            Analytics.trackEvent("Podcast", "Play", "Podcast4720");
		    	    	}
            		}
            		break;

            	case 12 :
            		if (playlist != null)
            		{
		    	    	AudioItem item = playlist.getItem(index);
		    	    	if (item != null && item.isRemote() && !item.getTrackType().isLiveStream())
		    	    	{
		    	    		if (audioCacheService != null)
		    	    		{
		    	    			audioCacheService.download(item.getFileName(), false, false);
		    	    		}
		    	    		else
		    	    		{
			    	    		Intent cacheIntent = new Intent("com.mivorio.dev86290.app255458.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			                    cacheIntent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", item.getFileName());
			                    cacheIntent.putExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", false);
			                    startService(cacheIntent);
		    	    		}
		    	    	}
            		}
            		break;
            	case 13 :
            		{
		    	    	// Cancel needs a bound cache service; unlike download and delete, there is
		    	    	// no intent fallback.
		    	    	if (playlist != null && audioCacheService != null)
		    	    	{
		    	    		AudioItem item = playlist.getItem(index);
		    	    		if (item != null)
		    	    		{
		    	    			audioCacheService.cancelDownload(item.getFileName());
		    	    		}
		    	    	}
            		}
            		break;

            	case 14 : 
                {
		        	// Stream (14) and Play (15) take the same path through playTrack.
		        	playTrack(index);
		
		            Analytics.trackEvent("Podcast", "Play", "Podcast4720");
                }
            		break;

            	case 15 : 
                {
		        	playTrack(index);
		
		            Analytics.trackEvent("Podcast", "Play", "Podcast4720");
                }
            		break;

            	case 16 :
        			{
	            		// Pause is sent only when this row is the current track of the playlist
	            		// the service holds; refresh and setAutoPlay come before the pause intent.
	            		boolean isPlaying = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	            		if (isPlaying)
	            		{
				            audioService.refresh();
				        	audioService.setAutoPlay(true);
				        	
				        	Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			        		startService(intent);
	            		}
        			}
            		break;

            	case 17 :
        			{
	            		boolean isPlaying = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	            		if (isPlaying)
	            		{
				            audioService.refresh();
				        	audioService.setAutoPlay(true);

				        	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				        	startService(intent);
	            		}
        			}
            		break;

            	// For the playing row the service seeks to 0 and the stored position is reset; for
            	// any other row only the stored position is reset, so the next playTrack sends
            	// SEEK_TO 0. The list is redrawn only when something changed.
            	case 18 :
            		if (audioService != null && playlist != null)
            		{
	            		boolean isPlaying = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	            		boolean dataChanged = false;
	            		
	            		if (isPlaying)
	            		{
				            audioService.refresh();
				        	audioService.setAutoPlay(true);
				        	audioService.seekTo(0);
				        	dataChanged = true;
				        	if (audioCacheService != null)
				        	{
					        	String fileName = playlist.getFileName(index);
					        	audioCacheService.putInt(fileName, 0);
				        	}
	            		}
	            		else if (audioCacheService != null)
			        	{
				        	String fileName = playlist.getFileName(index);
				        	audioCacheService.putInt(fileName, 0);
				        	dataChanged = true;
	            		}
	            		
						if (dataChanged)
						{
					        BaseAdapter adapter = (BaseAdapter) getListAdapter();
		                    if (adapter != null)
		                    {
		                    	adapter.notifyDataSetChanged();
		                    }
						}
        			}
            		break;

            	case 19 :
        			{
        		    	if (playlist != null)
        		    	{
        		    		AudioItem item = playlist.getItem(index);
        		    		if (item != null)
        		    		{
        		    			// Delete goes straight to a bound cache service, else through a
        		    			// DELETE intent that starts it.
        		    			if (audioCacheService != null)
        		    			{
        		    				audioCacheService.deleteItem(item.getFileName());
        		    			}
        		    			else
        		    			{
			        		    	Intent cacheIntent = new Intent("com.mivorio.dev86290.app255458.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			        		    	cacheIntent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", item.getFileName());
			        		    	startService(cacheIntent);
        		    			}
        		    		}
        		    	}
        			}
            		break;

        		default :
        			handled = super.onContextItemSelected(menuItem);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(menuItem);
        }
        
        return handled;
    }

    /**
     * Sets the layout, theme and context menu, restores saved dialog and spinner state, then picks
     * the playlist source: leave a running manager job alone, ask the manager to load, or build
     * from resources and show at once.
     */
    @Override
    public void onCreate(final Bundle savedState)
    {
        super.onCreate(savedState);

        setContentView(R.layout.audio_list);
        
        Analytics.init(this);

        // -1 is the unresolved marker, so the theme is looked up only once per instance.
        if (accentColorIndex == -1)
        {
            accentColorIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setDisplayOptions(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));

            ActionBarHelper.applyTheme(this, actionBar, accentColorIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            // An ARGB colour whose alpha 0x7F makes the frosting about half transparent over the
            // background.
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean needPlaylistRestore = false;

        if (savedState != null)
        {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            // A saved pending item means info was being fetched when the activity went away;
            // needPlaylistRestore then makes the load ask for a max age of 0.
            pendingItem = savedState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                needPlaylistRestore = true;
            }

            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);

	        statusText = savedState.getString("StatusText");
	        if (statusText != null)
	        {
	        	setTrackTitle(statusText);
	        }

            refreshProgressPending = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
        
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        
		// Sync starts off for every new instance; only later code enables it.
		needsServiceSync = false;

        // If the manager is already loading or expanding, for example after rotation, no new
        // request is sent; on a fresh start expandability is recomputed, and the spinner is shown
        // only for an expand.
        if (Podcast4720_PlaylistManager.isLoadingOrExpanding(this))
        { 
        	if (savedState == null)
        	{
        		playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
        	}
        	
        	if (Podcast4720_PlaylistManager.isExpanding(this))
        	{
                showRefreshProgress();
        	}
	    }
        else
        {
        	playlistExpandable = Playlist.isExpandable(this);
    		if (playlistExpandable)
    		{
                needRefreshAction = true;
    			// A max age of 0 when restoring track-info state, else one day.
    			loadPlaylist((showingTrackInfo || needPlaylistRestore) ? 0L : DateUtils.DAY_IN_MILLIS);
    		}
    		else
    		{
		        // Non-expandable playlists are built from resources on the main thread and shown
		        // at once, without the manager.
		        playlist = new PlaylistBuilder(this).setName("Podcast4720/podcast_playlist_255458_86290_4720")
		        							 .setContext(this)
		        							 .setSortOrder(SortOrder.MANUAL)
		        							 .setShuffleMode(getShuffleMode())
		        							 .setRepeatMode(RepeatMode.OFF)
		        							 .setTrackActivity("com.mivorio.dev86290.app255458.Podcast4720_Episode")
		        							 .build();
    		    
		        populateList(listView);
    		}
	    }

        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));

    	ActivityInitializer.init(this);
    	
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	if (display != null)
    	{
    		// The display's rotation at creation; it stays -1 when no display is returned.
    		displayRotation = display.getRotation();
    	}
    }
    
    private int displayRotation = -1;

    /**
     * Builds a row's menu only for a valid playlist index. Playback entries appear only with a
     * bound cache service: local, stream-only or cached items get Play, Pause, Stop, Rewind and
     * Delete from the playlist's player state; remote uncached items get Download, Cancel, Stream,
     * Pause, Stop and Rewind from the cache state. Share comes last when allowShare is set.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(index))
        {
        	AudioItem item = playlist.getItem(index);
        	if (item != null)
        	{
        		menu.setHeaderTitle(item.getTitle());
        	}
        	else
        	{
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}

	        if (audioCacheService != null)
	        {
	        	if (item == null ||
	        		!item.isRemote() ||
	        		item.isStreamOnly() ||
	        		audioCacheService.isCached(item.getFileName()))
	        	{
	        		boolean isPlaying = audioService != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	        		PlayerState playerState = playlist.getPlayerState();
	        		
	        		// Play is offered unless this row is the current track and the player state is
	        		// Playing.
	        		if (!isPlaying || playerState != PlayerState.Playing)
	        		{
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
	        		}
	        		
	        		if (isPlaying)
	        		{
	        			// Pause while Playing or Preparing; Stop in any state but Stopped.
	        			if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing)
	        			{
	                		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);	        				
	        			}
	        			
	        			if (playerState != PlayerState.Stopped)
	        			{
	                		menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
	        			}
	        			
	        			// Rewind is offered when the service is past position 0 for the playing
	        			// row, or when another row has a stored resume position above 0.
	        			if (audioService != null && audioService.getCurrentPosition() > 0)
	        			{
	                		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	        			}
	        		}
	        		else if (audioCacheService.getInt(item.getFileName()) > 0)
	        		{
                		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	        		}
	        		
	        		if (item != null && audioCacheService.isCached(item.getFileName()))
	        		{
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
	        		}
	        	}
	        	else
	        	{
	        		if (allowDownloads)
	        		{
		            	String fileName = item.getFileName();
		            	CacheState cacheState;
		            	
		            	// Download is offered only when the file is not queued, downloading,
		            	// downloaded or playing; "download and play" is also hidden while the file
		            	// is streaming.
		            	if (audioCacheService != null &&
		            		 (cacheState = audioCacheService.getItemValue(fileName)) != CacheState.QUEUED &&
		            		 cacheState != CacheState.DOWNLOADING &&
		            		 cacheState != CacheState.DOWNLOADED &&
		            		 cacheState != CacheState.PLAYING)
		            	{
		            		if (audioCacheService.getItemValue(item.getFileName()) != CacheState.STREAMING)
		            		{
		                        menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
		            		}
		                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
		            	}
	        		}
	
	            	// Cancel appears only while the cache reports DOWNLOADING for this file.
	            	boolean isDownloading = audioCacheService != null && audioCacheService.getItemValue(item.getFileName()) == CacheState.DOWNLOADING;
	            	
	            	if (isDownloading)
	            	{
	                    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
	            	}

	        		String fileName = item.getFileName();
	        		CacheState cacheState;
	            	
	            	// Stream is offered unless the file is already streaming, downloading,
	            	// downloaded or playing.
	            	if (audioCacheService != null &&
	            		 (cacheState = audioCacheService.getItemValue(fileName)) != CacheState.STREAMING &&
	            		 cacheState != CacheState.DOWNLOADING &&
	            		 cacheState != CacheState.DOWNLOADED &&
	            		 cacheState != CacheState.PLAYING)
	            	{
	                    menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
	            	}

	            	boolean isPlaying = audioService != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    // In this branch Pause and Stop depend on the service's own playing and paused
                    // flags, not on the playlist's player state.
                    if (isPlaying &&
                        audioService.isPlaying())
                    {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    
                    if (isPlaying &&
                        (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                    
                        if (audioService != null && audioService.getCurrentPosition() > 0)
                        {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else
                    {
                    	if (audioCacheService.getInt(item.getFileName()) > 0)
                    	{
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    	}
                    }
	        	}
	        }

        	if (allowShare)
        	{
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        	}
        }
    }

    
    /**
     * Each managed dialog is created once per activity instance; its contents are refreshed in
     * onPrepareDialog. TRACK_INFO keeps its inflated view in trackInfoView for onPrepareDialog and
     * onSaveInstanceState, and GETTING_TRACK_INFO is an indeterminate progress dialog that cancels
     * the load when dismissed by back.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog;

        switch (id)
        {
	        case DIALOG_TRACK_INFO :
		        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
		        dialog = new AlertDialog.Builder(this)
		                        .setTitle(R.string.track_info_dialog_title)
		                        .setView(trackInfoView)
		                        .setPositiveButton(android.R.string.ok, new DismissFlagListener(this))
		                        .setOnCancelListener(new CancelFlagListener(this))
		                        .create();
	            break;

	        case DIALOG_LOAD_PROGRESS :
	        	dialog = DialogFactory.createDialog(this);
	        	break;

	        case DIALOG_GETTING_TRACK_INFO :
	        	ProgressDialog progressDialog = new ProgressDialog(this);
	    		progressDialog.setMessage(getString(R.string.getting_track_info));
	    		progressDialog.setIndeterminate(true);
	    		progressDialog.setOnCancelListener(new CancelTaskListener(this));
	        	dialog = progressDialog;
	        	break;

	        default :
	        	dialog = super.onCreateDialog(id);
	        	break;
        }

        return dialog;
    }

    /**
     * Inflates the menu, then either wires the share action provider or removes the share item,
     * adds the helper's items and keeps refresh only when needRefreshAction is set. Returns
     * super's result.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        boolean handled = false;
        
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        handled = true;
        
        if (allowShareProvider)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null)
                {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The provider's intent is built now, so it reflects the track at menu
                    // creation time.
                    provider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction)
        {
            // Kept so showRefreshProgress and hideRefreshProgress can swap its action view; a
            // pending spinner request is replayed now that the item exists.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        handled = super.onCreateOptionsMenu(menu);
        return handled;
    }

    @Override
    protected void onDestroy()
    {
		ActivityHooks.onDestroy(this);

    	super.onDestroy();

    	AudioService service = audioService;
		
        // cancel(true) may interrupt the running load; the field is cleared so nothing later
        // cancels it again.
        if (currentLoadTask != null)
        {
        	currentLoadTask.cancel(true);
        	currentLoadTask = null;
        }

        pendingItem = null;
        audioService = null;

        // Drops both drawables from the view before releasing the reference.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
	/**
	 * Opens the episode screen for the tapped track; CLEAR_TOP reuses an existing instance, and
	 * the playlist is handed over through setLoadedPlaylist before launch because the intent
	 * carries only the index.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
		int index = position + positionOffset;
		// Negative indices are ignored, but super is still called.
		if (index >= 0)
		{
			Intent trackIntent = new Intent(Podcast4720.this, Podcast4720_Episode.class);
			trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			trackIntent.putExtra("TRACK_INDEX", index);

			Podcast4720_PlaylistManager.setLoadedPlaylist(playlist);
			
			ActivityHooks.launch(this, new ContextRunnable(this, trackIntent));
		}
	
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem)
    {
        boolean handled = false;

        switch (menuItem.getItemId())
        {
            case R.id.stop :
            	if (audioService != null)
            	{
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            	}
                handled = true;
                break;

            case R.id.preferences :
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.refresh :
                // The scroll position is saved first so the list can return to the same row after
                // the expanded playlist is shown.
                savePlaybackPosition();
                expandPlaylist();

                // Two events are logged: one labelled for this podcast and one with no label.
                Analytics.trackEvent("Podcast", "Refresh", "Podcast4720");
                Analytics.trackEvent("Podcast", "Refresh", null);

                handled = true;
                break;

            case R.id.share :
                {
			        Intent shareIntent = buildShareIntent();
			        startActivity(shareIntent);
			        handled = true;
		        }
                break;

            case R.id.shuffle_mode_on :
                {
	                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
	                // Shuffle items count as handled only with a playlist; otherwise they fall
	                // through to ActionBarHelper and super.
	                if (playlist != null)
	                {
	                    playlist.setShuffleMode(shuffleMode);
	                    handled = true;
	                }
                }
                break;

            case R.id.shuffle_mode_off :
                {
	                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	                if (playlist != null)
	                {
	                    playlist.setShuffleMode(shuffleMode);
	                    handled = true;
	                }
                }
                break;

            case R.id.repeat_mode_off :
            	{
	            	if (playlist != null)
	            	{
		        		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		                handled = true;
	            	}
            	}
                break;

            case R.id.repeat_mode_single :
            	{
	            	if (playlist != null)
	            	{
		        		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		                handled = true;
	            	}
            	}
                break;

            case R.id.repeat_mode_all :
            	{
	            	if (playlist != null)
	            	{
		        		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		                handled = true;
	            	}
            	}
                break;

            case R.id.goto_current_track :
        	    // Jumps only when the service holds this playlist and it has a current track;
        	    // unlike a row tap, it starts the activity directly.
        	    if (playlist != null && audioService != null)
        	    {
		        	boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
		        	
		        	int index = playlist.getCurrentIndex();
	        	    if (!isPlayingPlaylist || index == -1)
	        	    {
	        	        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	    }
	        	    else
	        	    {
						Intent trackIntent = new Intent(Podcast4720.this, Podcast4720_Episode.class);
						trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						trackIntent.putExtra("TRACK_INDEX", index);
						Podcast4720_PlaylistManager.setLoadedPlaylist(playlist);
						startActivity(trackIntent);
	        	    }
        	    }
        	    else
        	    {
        	        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	    }

                handled = true;
                break;
        }

        // Items not handled above go to ActionBarHelper, then to super; the result is true
        // whenever this switch or the helper took the item.
        if (!handled && !ActionBarHelper.handleMenuItem(this, menuItem))
        {
            handled = super.onOptionsItemSelected(menuItem);
        }
        else
        {
            handled = true;
        }

        return handled;
    }

	@Override
    protected void onPause()
    {
		ActivityHooks.onPause(this);

		super.onPause();
        // Saving on every pause lets populateList restore the row and offset after recreation or a
        // reload.
        savePlaybackPosition();

        retainingConfig = false;
    }

    /**
     * For TRACK_INFO each field fills its text or hides its heading, line and text together when
     * empty, while the title falls back to a placeholder. For GETTING_TRACK_INFO it starts the
     * background load that fits the item: live stream, bundled asset or other file.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO)
        {
	    	if (showingTrackInfo)
	    	{
		    	if (trackInfoView != null)
		    	{
		            TextView trackInfoTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
		            if (trackInfoTitleView != null)
		            {
		                if (trackInfoTitle != null && trackInfoTitle.length() > 0)
		                {
		                    trackInfoTitleView.setText(trackInfoTitle);
		                }
		                else
		                {
		                    trackInfoTitleView.setText(getString(R.string.track_has_no_title));
		                }
		            }

		            View trackInfoArtistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
		            View trackInfoArtistLineView = trackInfoView.findViewById(R.id.artist_line);
		            TextView trackInfoArtistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
		            if (trackInfoArtist != null && trackInfoArtist.length() > 0)
		            {
		                if (trackInfoArtistHeadingView != null)
		                {
		                    trackInfoArtistHeadingView.setVisibility(View.VISIBLE);
		                }
		                if (trackInfoArtistLineView != null)
		                {
		                    trackInfoArtistLineView.setVisibility(View.VISIBLE);
		                }
		                if (trackInfoArtistView != null)
		                {
		                    trackInfoArtistView.setText(trackInfoArtist);
		                    trackInfoArtistView.setVisibility(View.VISIBLE);
		                }
		            }
		            else
		            {
		                if (trackInfoArtistHeadingView != null)
		                {
		                    trackInfoArtistHeadingView.setVisibility(View.GONE);
		                }
		                if (trackInfoArtistLineView != null)
		                {
		                    trackInfoArtistLineView.setVisibility(View.GONE);
		                }
		                if (trackInfoArtistView != null)
		                {
		                    trackInfoArtistView.setVisibility(View.GONE);
		                }
		            }

		            View trackInfoAlbumHeadingView = trackInfoView.findViewById(R.id.album_heading);
		            View trackInfoAlbumLineView = trackInfoView.findViewById(R.id.album_line);
		            TextView trackInfoAlbumView = (TextView) trackInfoView.findViewById(R.id.album_text);
		            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
		            {
		                if (trackInfoAlbumHeadingView != null)
		                {
		                    trackInfoAlbumHeadingView.setVisibility(View.VISIBLE);
		                }
		                if (trackInfoAlbumLineView != null)
		                {
		                    trackInfoAlbumLineView.setVisibility(View.VISIBLE);
		                }
		                if (trackInfoAlbumView != null)
		                {
		                    trackInfoAlbumView.setText(trackInfoAlbum);
		                    trackInfoAlbumView.setVisibility(View.VISIBLE);
		                }
		            }
		            else
		            {
		                if (trackInfoAlbumHeadingView != null)
		                {
		                    trackInfoAlbumHeadingView.setVisibility(View.GONE);
		                }
		                if (trackInfoAlbumLineView != null)
		                {
		                    trackInfoAlbumLineView.setVisibility(View.GONE);
		                }
		                if (trackInfoAlbumView != null)
		                {
		                    trackInfoAlbumView.setVisibility(View.GONE);
		                }
		            }

		            View trackInfoYearHeadingView = trackInfoView.findViewById(R.id.year_heading);
		            View trackInfoYearLineView = trackInfoView.findViewById(R.id.year_line);
		            TextView trackInfoYearView = (TextView) trackInfoView.findViewById(R.id.year_text);
		            if (trackInfoYear != null && trackInfoYear.length() > 0)
		            {
		                if (trackInfoYearHeadingView != null)
		                {
		                    trackInfoYearHeadingView.setVisibility(View.VISIBLE);
		                }
		                if (trackInfoYearLineView != null)
		                {
		                    trackInfoYearLineView.setVisibility(View.VISIBLE);
		                }
		                if (trackInfoYearView != null)
		                {
		                    trackInfoYearView.setText(trackInfoYear);
		                    trackInfoYearView.setVisibility(View.VISIBLE);
		                }
		            }
		            else
		            {
		                if (trackInfoYearHeadingView != null)
		                {
		                    trackInfoYearHeadingView.setVisibility(View.GONE);
		                }
		                if (trackInfoYearLineView != null)
		                {
		                    trackInfoYearLineView.setVisibility(View.GONE);
		                }
		                if (trackInfoYearView != null)
		                {
		                    trackInfoYearView.setVisibility(View.GONE);
		                }
		            }

		            View trackInfoShoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
		            View trackInfoShoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
		            TextView trackInfoShoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
		            {
		                if (trackInfoShoutcastHeadingView != null)
		                {
		                    trackInfoShoutcastHeadingView.setVisibility(View.VISIBLE);
		                }
		                if (trackInfoShoutcastLineView != null)
		                {
		                    trackInfoShoutcastLineView.setVisibility(View.VISIBLE);
		                }
		                if (trackInfoShoutcastView != null)
		                {
		                    trackInfoShoutcastView.setText(trackInfoShoutcast);
		                    trackInfoShoutcastView.setVisibility(View.VISIBLE);
		                }
		            }
		            else
		            {
		                if (trackInfoShoutcastHeadingView != null)
		                {
		                    trackInfoShoutcastHeadingView.setVisibility(View.GONE);
		                }
		                if (trackInfoShoutcastLineView != null)
		                {
		                    trackInfoShoutcastLineView.setVisibility(View.GONE);
		                }
		                if (trackInfoShoutcastView != null)
		                {
		                    trackInfoShoutcastView.setVisibility(View.GONE);
		                }
		            }

		            View trackInfoDescriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
		            View trackInfoDescriptionLineView = trackInfoView.findViewById(R.id.description_line);
		            TextView trackInfoDescriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
		            if (trackInfoDescription != null && trackInfoDescription.length() > 0)
		            {
		                if (trackInfoDescriptionHeadingView != null)
		                {
		                    trackInfoDescriptionHeadingView.setVisibility(View.VISIBLE);
		                }
		                if (trackInfoDescriptionLineView != null)
		                {
		                    trackInfoDescriptionLineView.setVisibility(View.VISIBLE);
		                }
		                if (trackInfoDescriptionView != null)
		                {
		                    trackInfoDescriptionView.setText(trackInfoDescription);
		                    trackInfoDescriptionView.setVisibility(View.VISIBLE);

		                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		                    if (scrollView != null)
		                    {
		                    	// Posted rather than run here so the saved scroll is applied after
		                    	// the current dialog setup finishes.
		                    	scrollView.post(new ScrollToPositionRunnable(this, scrollView));
		                    }
		                }
		            }
		            else
		            {
		                if (trackInfoDescriptionHeadingView != null)
		                {
		                    trackInfoDescriptionHeadingView.setVisibility(View.GONE);
		                }
		                if (trackInfoDescriptionLineView != null)
		                {
		                    trackInfoDescriptionLineView.setVisibility(View.GONE);
		                }
		                if (trackInfoDescriptionView != null)
		                {
		                    trackInfoDescriptionView.setVisibility(View.GONE);
		                }
		            }
		        }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            AudioItem item = pendingItem;
            if (item != null)
            {
	            // Live streams are probed with StreamLoadTask and report through LoadCallback;
	            // other items use TrackInfoCallback.
	            if (item.getTrackType().isLiveStream())
	            {
	            	pendingItem = item;
	
                    LoadCallback callback = new LoadCallback(this, item);
                    StreamLoadTask task = new StreamLoadTask(callback, 10000L);
                    currentLoadTask = task;
                    task.execute(new String[] { item.getFileName() });
	        	}
	        	else
		        {
	            	pendingItem = item;
	            	
            		TrackInfoCallback callback = new TrackInfoCallback(this, item);
	            	if (item.isAsset())
	            	{
	                    AudioMetadataTask task = new AudioMetadataTask(callback);
                        currentLoadTask = task;
                        try
                        {
                        	String fileName = item.getFileName();
                        	String rootFolder = playlist != null ? playlist.getFolder() : null;
                        	// Asset path example: folder "audio" and file "ep1.mp3" give
                        	// "audio/ep1.mp3"; a null or empty folder leaves just "ep1.mp3".
                        	String pathName = (rootFolder != null && !"".equals(rootFolder)) ? rootFolder + "/" + fileName : fileName;
    	                    task.execute(new AssetFileDescriptor[] { getAssets().openFd(pathName) });
                        }
                        catch (IOException ex)
                        {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and the error is posted, so it runs after onPrepareDialog
                            // returns.
                            ex.printStackTrace();
                            currentLoadTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                            	handler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }
	            	}
	                else
	                {
	                    InfoStreamTask task = new InfoStreamTask(callback);
                        currentLoadTask = task;
                        task.execute(new String[] { item.getFileName() });
	                }
	            }
	        }
            else
            {
            	// A missing pending item, as after clearTrackInfo or a failed restore, posts the
            	// "unable to get info" runnable and logs an event instead of starting a task.
            	if (handler != null)
            	{
            		handler.post(new UnableToGetInfoRunnable(this));	
            	}
	            
	            Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == DIALOG_LOAD_PROGRESS)
        {
        	// The load-progress dialog is prepared by the same DialogFactory that created it.
        	DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Runs each time the menu is shown: "go to current track" is visible only when the service
     * holds this playlist and it has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        boolean handled = false;
        
        boolean isPlaying = false;
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null)
        {
            if (playlist != null && audioService != null)
            {
		        isPlaying = playlist.matches(audioService.getPlaylist());

		        int index = playlist.getCurrentIndex();
		        menuItem.setVisible(isPlaying && index != -1);
            }
            else
            {
            	menuItem.setVisible(false);
            }
        }
        
        handled = super.onPrepareOptionsMenu(menu);
        return handled;
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists reload: EXPANDED status triggers a new expand, SAVED a load
		// with one-day max age, and any other status does nothing.
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast4720_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
    /**
     * Stores the list's first visible row and the top offset of its first child, 0 when no child
     * is laid out, plus the player state name and current track. Example: row 5 scrolled 20 px
     * above the top gives index 5, top -20, which setSelectionFromTop(5, -20) in populateList
     * reproduces.
     */
    private void savePlaybackPosition()
    {
	    int top = -1;

	    int index = getListView().getFirstVisiblePosition();
	    View view = getListView().getChildAt(0);
	    if (view == null)
	    {
	        top = 0;
	    }
		else
		{
	        top = view.getTop();
		}
	    
	    SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    if (settings != null)
	    {
	        SharedPreferences.Editor editor = settings.edit();
	        if (editor != null)
	        {
	            editor.putInt("listIndex", index);
	            editor.putInt("listTop", top);

	            if (playlist != null)
	            {
		            editor.putString("playerState", playlist.getPlayerState().name());
		            editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }

	            editor.commit();
	        }
	    }
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		if (savedListState != null)
        {
            // Applied here and then cleared so a later resume does not jump back to an old scroll
            // position.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

		ActivityHooks.onResume(this);
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
        // Only stored; onResume applies it once the list has been set up.
        savedListState = savedState.getParcelable("listState");
    }
    
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The list state is kept in the field as well as the bundle.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog shows and its view exists; otherwise the
        // previous value is saved.
        if (showingTrackInfo && trackInfoView != null)
        {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollView != null)
    		{
                trackInfoScrollY = scrollView.getScrollY();
	    		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}

        // The keys must match those read in onCreate; null values are stored and come back as
        // null.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }
	
    /**
     * Also clears the pending flag so a later onCreateOptionsMenu does not restart the spinner.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        
        refreshProgressPending = false;
    }

	/**
	 * Reads the stream mode, binds the audio and cache services and registers four receivers, each
	 * only if not already present. The receivers accept only broadcasts from senders holding the
	 * app's permission, and onStop reverses each step.
	 */
	@Override
    protected void onStart()
    {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), accentColorIndex);

        playMode = PodcastPreferences.getStreamMode(this);

        startPlayerService();

        // The binding flag is set before bindService so a second onStart before the connection
        // arrives does not bind again.
        if (!cacheServiceBound && !cacheServiceBinding)
        {
            cacheServiceBinding = true;
        	bindService(new Intent("com.mivorio.dev86290.app255458.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (cacheReceiver == null)
        {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app255458.AudioCache.broadcast.DOWNLOADED");
        	filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.STATUS_CHANGE");
        	filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.ALREADY_IN_CACHE");
        	filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.DELETED");
        	filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.LOADED");
        	filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.CANCELLED");
        	filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	cacheReceiver = new PodcastAudioCacheServiceReceiver(this);
        	if (cacheReceiver != null)
        	{
                registerReceiver(cacheReceiver, filter, "com.mivorio.dev86290.app255458.permission.BROADCAST", null);
        	}
        }
        
        if (audioServiceReceiver == null)
    	{
        	IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app255458.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev86290.app255458.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.mivorio.dev86290.app255458.broadcast.POSITION_CHANGED");
        	filter.addAction("com.mivorio.dev86290.app255458.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev86290.app255458.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	audioServiceReceiver = new PodcastAudioServiceReceiver(this);
        	if (audioServiceReceiver != null)
        	{
                registerReceiver(audioServiceReceiver, filter, "com.mivorio.dev86290.app255458.permission.BROADCAST", null);
        	}
    	}
        
        if (ringtoneReceiver == null)
    	{
        	IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app255458.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.mivorio.dev86290.app255458.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	ringtoneReceiver = new PodcastSetRingtoneReceiver(this);
        	if (ringtoneReceiver != null)
        	{
                registerReceiver(ringtoneReceiver, filter, "com.mivorio.dev86290.app255458.permission.BROADCAST", null);
        	}
    	}
    	
    	if (playlistReceiver == null)
    	{
    	    IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_LOADED");
    	    filter.addAction("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    	    filter.addAction("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_SAVED");
    	    filter.addAction("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    	    filter.addAction("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
    	    
    	    playlistReceiver = new PodcastPlaylistManagerReceiver(this);
    	    if (playlistReceiver != null)
    	    {
                registerReceiver(playlistReceiver, filter, "com.mivorio.dev86290.app255458.permission.BROADCAST", null);
    	    }
    	}
    	
        Analytics.startSession(this, "Podcast");
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();

        // Skipped while the manager is already saving or expanding; an expand started here asks
        // the manager to save once it finishes.
        if (playlistExpandable && !Podcast4720_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

    	if (trackInfoTask != null)
    	{
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}

        // Both flags are reset after unbinding so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null)
        {
            // The adapter drops its cache tracker before the cache service is unbound.
            adapter.setCacheTracker(null);
        }

        if (cacheServiceBound)
        {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }
        
        if (cacheReceiver != null)
        {
        	unregisterReceiver(cacheReceiver);
        	cacheReceiver = null;
        }

        if (audioServiceReceiver != null)
    	{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
    	}

    	if (ringtoneReceiver != null)
    	{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
    	}
    	
    	if (playlistReceiver != null)
    	{
    	    unregisterReceiver(playlistReceiver);
    	    playlistReceiver = null;
    	}

        // Cached views are dropped; setTrackTitle and setTimeText look theirs up again when
        // needed.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        
		ActivityHooks.onStop(this);
		
        Analytics.endSession(this);
    }

    /** Shows the refresh item's spinner while the playlist manager expands the playlist, and the plain item otherwise. */
    final void updateRefreshItem()
    {
        if (Podcast4720_PlaylistManager.isExpanding(this))
        {
            showRefreshProgress();
        }
        else
        {
            hideRefreshProgress();
        }
    }

    static void onCacheReady(final Podcast4720 podcast)
    {
        // Starts a new cache refresh task each time the cache becomes ready; onStop and
        // onCacheLost cancel it.
        podcast.trackInfoTask = new CacheRefreshTask(podcast);
        podcast.trackInfoTask.execute(new Void[0]);
    }

    static void onCacheLost(final Podcast4720 podcast)
    {
        // Cancels any refresh task and drops the service reference, so cache checks report false
        // until it reconnects.
        if (podcast.trackInfoTask != null)
        {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
        }
        podcast.audioCacheService = null;
    }

    static boolean isFileInUse(final Podcast4720 podcast, final String fileName)
    {
        // Delegates to isFileCached, which looks for the cached file on disk.
        return podcast.isFileCached(fileName);
    }

    static String formatTime(final int millis)
    {
        return TimeFormatter.formatTime(millis);
    }

    static void setTimeText(final Podcast4720 podcast, final String text)
    {
        // The time view is looked up lazily and cached; if the layout has no such view, the text
        // is dropped.
        if (podcast.timeCurrentView == null)
        {
            podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
        }
        if (podcast.timeCurrentView != null)
        {
            podcast.timeCurrentView.setText(text);
        }
    }

    static void hideSeekBar(final Podcast4720 podcast)
    {
        // Hides the seek bar when one is held and always clears the time text.
        if (podcast.seekBar != null)
        {
            podcast.seekBar.setVisibility(View.GONE);
        }
        setTimeText(podcast, "");
    }

    static void clearTrackInfo(final Podcast4720 podcast)
    {
        // With every field null, onPrepareDialog hides each row and shows the no-title
        // placeholder.
        podcast.trackInfoTitle = null;
        podcast.trackInfoAlbum = null;
        podcast.trackInfoArtist = null;
        podcast.trackInfoYear = null;
        podcast.trackInfoShoutcast = null;
        podcast.trackInfoDescription = null;
    }

    /** New track info opens at its top. */
    static void fillTrackInfo(final Podcast4720 podcast)
    {
        podcast.trackInfoScrollY = 0;
    }

    static void resetTrackInfoState(final Podcast4720 podcast)
    {
        // Clears the finished task and pending item so onDestroy has nothing to cancel and
        // onSaveInstanceState stores no pending item.
        podcast.currentLoadTask = null;
        podcast.pendingItem = null;
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
