/*
 * Runs playlist loading, expanding and saving in the background as an IntentService, driven by
 * LOAD, EXPAND, SAVE and CANCEL action intents. onHandleIntent handles the first three one at a
 * time on the worker thread and reports each outcome by broadcast. Results go into the static
 * loadedPlaylist, which EXPAND and SAVE then use, so they need an earlier LOAD or a
 * setLoadedPlaylist call. Every status change is also written to SharedPreferences, where
 * readStatus and the is... helpers read it from other components. CANCEL takes effect in
 * onStartCommand on the main thread, so it can interrupt work already under way.
 */
package com.mivorio.dev86290.app255458;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4720_PlaylistManager extends IntentService {

	private volatile PlaylistStatus status;
	/**
	 * Static, so the playlist outlives any one service instance for as long as the process lives;
	 * onHandleIntent replaces it on a successful load or expand.
	 */
	private static Playlist loadedPlaylist;
	private volatile PlaylistCache cache;
	private volatile PlaylistBuilder expander;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile;
	 * nothing clears it, so it stays true for the rest of this instance.
	 */
	private volatile boolean cancelled;
	
	public Podcast4720_PlaylistManager() {
		super("Podcast4720_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * Returns a playlist only when the file loads and is young enough (FRESH); otherwise it
	 * returns null and the status records why. With the default one-day limit of 86400000 ms, a
	 * file stamped two hours ago gives a duration of 7200000 and passes. A timestamp in the future
	 * gives a negative duration and yields STALE. A maxAgeMillis of 0 or less turns the age check
	 * off.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		boolean validDuration;
		// Stored in the field before load runs so that onStartCommand and onDestroy can mark this
		// cache cancelled while it is still reading.
		cache = new PlaylistCache();
		if (cache != null) {
			try {
				long now = System.currentTimeMillis();
				cache.load(this, filename);
				// On cancel the status is left unchanged, so it stays LOADING unless the caller sets
				// another. A file that could not be read as a playlist gives ERROR_LOADING.
				if (cache.isCancelled()) playlist = null;
				else if (cache.state == LoadState.ERROR) setStatus(PlaylistStatus.ERROR_LOADING);
				else {
					// now is taken before load, so time spent reading the file is not counted in
					// the age.
					long duration = now - cache.timestamp;
					validDuration = (maxAgeMillis <= 0L || (duration >= 0 && duration <= maxAgeMillis));
					if (validDuration) {
						playlist = new Playlist(cache, this);
						setStatus(PlaylistStatus.FRESH);
					}
					else setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the name that setStatus stored and returns UNKNOWN if none was ever written; valueOf
	 * throws IllegalArgumentException if the stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) 
			ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return ret;
	}
	
	static void setLoadedPlaylist(Playlist loadingPlaylist) {
		loadedPlaylist = loadingPlaylist;
	}

	/**
	 * A null or empty filename, or a null playlist, skips straight to ERROR_SAVING and an error
	 * broadcast. A write IOException marks the cache ERROR, is rethrown, is caught by the outer
	 * catch and falls through to the same error path. Only success reaches the early return after
	 * the PLAYLIST_SAVED broadcast.
	 */
	private void savePlaylist(Playlist playlist, String targetFilename) {
		if (playlist != null && targetFilename != null && !"".equals(targetFilename)) {
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistCache(playlist);
			try {
				if (cache != null) {
					DataOutputStream out = null;
					// The cache state is what onDestroy and onStartCommand check and change when
					// the service stops.
					cache.state = LoadState.RUNNING;
					try {
						out = new DataOutputStream(new BufferedOutputStream(openFileOutput(targetFilename, Context.MODE_PRIVATE)));
						cache.write(out);
						cache.state = LoadState.DONE;
					} catch (IOException e) {
						cache.state = LoadState.ERROR;
						throw e;
					} finally {
						if (out != null) {
							try {
								// The flush sits in a try whose finally closes the stream, so
								// close still runs if the flush throws.
								out.flush();
							} finally {
								out.close();
							}
						}
					}
					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILENAME", targetFilename);
					sendBroadcast(i);
				}
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(targetFilename, null);
	}

	/**
	 * commit writes synchronously, so once this returns, readStatus in another component sees the
	 * new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String targetFilename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status field, so callers must call setStatus before broadcastError.
		i.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.STATUS", status.name());
		if (targetFilename != null) i.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILENAME", targetFilename);
		if (playlistId != null) i.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(i);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus s = readStatus(contextWrapper);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus s = readStatus(contextWrapper);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}
	
	@Override 
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save that is in progress is left to finish. A pending or running load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && cache != null && (cache.state == LoadState.PENDING || cache.state == LoadState.RUNNING)) cache.state = LoadState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String targetFilename = intent.getStringExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILENAME");
				// With no extra, the age limit defaults to one day.
				long maxAge = intent.getLongExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (targetFilename == null || "".equals(targetFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(targetFilename, null);
				} else {
					Playlist playlist = loadPlaylist(targetFilename, maxAge);
					// Checks all three cancel sources after the load, because a CANCEL may have
					// arrived while loadPlaylist was running.
					if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(targetFilename, null);					
					} else if (playlist != null) {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = playlist;
							i.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILENAME", targetFilename);
							sendBroadcast(i);
						}
					} else {
						// Here playlist is null, so the status holds NOT_FOUND, STALE or
						// ERROR_LOADING, and the STATUS extra tells receivers which.
						Intent i = new Intent();
						i.setAction("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILENAME", targetFilename);
						sendBroadcast(i);
					}
				}
			}
			else if ("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = loadedPlaylist;
				if (playlist != null) {
					String playlistId = playlist.getId();
					// If an extra is missing it stays 0, and getStringArray rejects 0 with
					// Resources.NotFoundException.
					int filesResId = intent.getIntExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descsResId = intent.getIntExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String targetFilename = intent.getStringExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILENAME");
					// A null filename still passes the empty check, since "".equals(null) is
					// false. If the flag is true, savePlaylist then rejects the null name and
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(targetFilename)) && intent.getBooleanExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist newPlaylist = null;
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());					
					} else if (playlist != null) {
						Resources res = getResources(); 
						if (res != null) { 
							expander = new PlaylistBuilder(playlist.getId(), playlist.getName()); 
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descs = res.getStringArray(descsResId);
								String[] types = res.getStringArray(typesResId);
								
								// The new playlist starts from the current tracks, shuffle mode,
								// repeat mode and track index, then appends one track per entry of
								// the four resource arrays.
								newPlaylist = expander.setTracks(playlist.getTracks())
										.setShuffleMode(playlist.getShuffleMode())
										.setRepeatMode(playlist.getRepeatMode())
										.setCurrentTrackIndex(playlist.getCurrentTrackIndex())
										.addTracks(files, titles, descs, types)
										.build();
							}
						}
					} 
					// Checked after build, because a CANCEL handled in onStartCommand can cancel
					// the builder while it is running.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = newPlaylist;
							i.putExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							sendBroadcast(i);
						}
						// The save runs after the EXPANDED broadcast, so receivers may then see
						// the status move on to SAVING and SAVED, or ERROR_SAVING.
						if (saveAfterExpanding) savePlaylist(newPlaylist, targetFilename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// This local copy hides the static field of the same name for the rest of the
				// block.
				Playlist loadedPlaylist = Podcast4720_PlaylistManager.loadedPlaylist;
				String targetFilename = intent.getStringExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.FILENAME");
				savePlaylist(loadedPlaylist, targetFilename);
			}
			else if ("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (cache != null) cache.state = LoadState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
