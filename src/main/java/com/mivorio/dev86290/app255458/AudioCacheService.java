/*
 * Keeps a cache of audio files downloaded from URIs and holds the per-URI status and local path in
 * a CacheManager map that it also exposes by forwarding its own CacheManager methods to it.
 * Downloads go to the FileDownloader service, and saving or loading the whole map goes to the
 * AudioCacheSaver and AudioCacheLoader services. Each of these reports back by broadcast to one of
 * three inner receivers, registered in onCreate, which update the map and re-announce the result
 * under AudioCache actions. The saving, loading and pending file-name fields are shared with those
 * receivers so that a cache switch saves the current map first and loads the next one only when
 * the save has finished.
 */
package com.mivorio.dev86290.app255458;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheManager {

	/**
	 * Backing store for every forwarding method. The loader receiver replaces it with the
	 * parcelled map, and it is null after onDestroy, which is why each forwarder checks it.
	 */
	CacheManager cacheMap;
	/**
	 * File the current map was loaded from. Only the loader receiver sets it; while it is empty,
	 * switchCache loads directly instead of saving first, and onDestroy's save is skipped.
	 */
	String cacheFileName = "";
	CacheListener listener;
	/**
	 * Raised with savingFileName when a save starts and lowered when the saver reports back;
	 * savingFileName is what blocks a second save of the same file while one is in flight.
	 */
	boolean saving;
	String savingFileName;
	/**
	 * Same pairing as saving, for the loader; loadingFileName lets the loader receiver ignore
	 * results for any other file.
	 */
	boolean loading;
	String loadingFileName;
	/**
	 * Cache file to load once the current save resolves; set by switchCache and consumed by the
	 * saver receiver or by loadCache.
	 */
	String pendingFileName = "";
	/**
	 * A map is built here so the forwarders work even before onCreate runs.
	 */
	public AudioCacheService() {
		cacheMap = new AudioCacheMap();
	}

	/**
	 * Stored only on this service; the map gets its own AudioCacheListener in onCreate and after
	 * each load.
	 */
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}
	/**
	 * Every forwarder drops writes when cacheMap is null and reads fall back to fixed defaults: an
	 * empty string, -1 for getInt, false, CacheState.NONE or CacheItem.empty().
	 */
	@Override
	public final void putItem(String key, CacheState value) {
		if (cacheMap != null) {
			cacheMap.putItem(key, value);
		}
	}
	
	@Override
	public final void putItemWithFlag(String key, int flag, CacheState value) {
		if (cacheMap != null) {
			cacheMap.putItemWithFlag(key, flag, value);
		}
	}
	@Override
	public final void putInt(String key, int value) {
		if (cacheMap != null) {
			cacheMap.putInt(key, value);
		}
	}
	@Override
	public final void putString(String key, String value) {
		if (cacheMap != null) {
			cacheMap.putString(key, value);
		}
	}
	@Override
	public final void putBoolean(String key, boolean value) {
		if (cacheMap != null) {
			cacheMap.putBoolean(key, value);
		}
	}
	@Override
	public final String getName() {
		return (cacheMap != null ? cacheMap.getName() : "");
	}
	
	@Override
	public final CacheItem getItem(String key) {
		return (cacheMap != null ? cacheMap.getItem(key) : CacheItem.empty());
	}
	@Override
	public final int getInt(String key) {
		return (cacheMap != null ? cacheMap.getInt(key) : -1);
	}
	
	@Override
	public final String getString(String key) {
		return (cacheMap != null ? cacheMap.getString(key) : "");
	}

	@Override
	public final boolean hasItem(String key) {
		return (cacheMap != null ? cacheMap.hasItem(key) : false);
	}
	
	@Override
	public final CacheState getItemValue(String key) {
		return (cacheMap != null ? cacheMap.getItemValue(key) : CacheState.NONE);
	}
	
	@Override
	public final String getStringValue(String key) {
		return (cacheMap != null ? cacheMap.getStringValue(key) : "");
	}
	
	@Override
	public final String getPath(String key) {
		return (cacheMap != null ? cacheMap.getPath(key) : "");
	}
	
	@Override
	public final boolean isCached(String key) {
		return (cacheMap != null ? cacheMap.isCached(key) : false);
	}
	
	/**
	 * Returns the local path that download stores under the URI key with putString.
	 */
	public final String getCachedFilePath(String key) {
		return getString(key);
	}

	/**
	 * Returns false with no map, an empty URI or unmounted storage; returns true when the file is
	 * already present or when the downloader has been started. For example, download(uri, false,
	 * true) on a cached URI whose file exists broadcasts ALREADY_IN_CACHE with autoplay true and
	 * never checks storage.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
		if (cacheMap == null || fromUri == null || fromUri.length() <=0) {
			return false;
		}
		//check if the item is already in the cache
		if (!overwrite && cacheMap.isCached(fromUri)) {
			// check if its in the file system
			String path = cacheMap.getString(fromUri);
			File file = new File(path);
			if (file.exists()) {
				// mark the item as ready
				cacheMap.putItem(fromUri, CacheState.READY);
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", fromUri);
				intent.putExtra("com.mivorio.dev86290.app255458.extra.TO_PATH", path);
				intent.putExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);
				return true;
			}
		}
		// Checked only after the cache lookup, so a cached file that exists is served even without
		// this check.
		if (!FileUtils.isExternalStorageMounted()) {
			return false;
		} else {
			// mark the file as queued
			cacheMap.putItem(fromUri, CacheState.QUEUED);
			// and set its local file path attribute
			File dir = new File(cacheMap.getName());
			dir.mkdirs();
			String filePath = cacheMap.getPath(fromUri);
			// Storing the path under the URI key is what later lets getString, getCachedFilePath
			// and deleteItem find the file.
			cacheMap.putString(fromUri, filePath);
			// now start the file downloader service
			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", fromUri);
			intent.putExtra("com.mivorio.dev86290.app255458.extra.TO_PATH", cacheMap.getString(fromUri));
			// Asks for audio content; text/html is listed as unacceptable so that an HTML page
			// returned in place of audio is refused by the downloader.
			intent.putExtra("com.mivorio.dev86290.app255458.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", autoplay);
			intent.putExtra("com.mivorio.dev86290.app255458.extra.OVERWRITE", overwrite);
			// add unacceptable mime types
			ArrayList<String> unacceptable = new ArrayList<String>();
			unacceptable.add("text/html");
			intent.putStringArrayListExtra("com.mivorio.dev86290.app255458.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
			startService(intent);
		}
		return true;
	}
	
	/**
	 * Bound clients receive a ServiceBinder holding this instance and call its public methods
	 * directly.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// return a service binder
		return new ServiceBinder<AudioCacheService>(this);
	}

	/**
	 * Runs before any onStartCommand. It replaces a null or EMPTY map, sets the static cache
	 * folder to the app's external files subfolder, and registers each receiver once, guarded by
	 * its null field.
	 */
	@Override
	public void onCreate() {
		if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
			cacheMap = new AudioCacheMap();
		}
		cacheMap.setListener(new AudioCacheListener(this));
		// getExternalFilesDir can return null when external storage is unavailable, so the folder
		// may be null here.
		AudioCacheMap.folder = getExternalFilesDir("AudioCache");
		if (downloaderReceiver == null) {
			IntentFilter f = new IntentFilter("com.mivorio.dev86290.app255458.FileDownloader.broadcast.DOWNLOADED");
			f.addAction("com.mivorio.dev86290.app255458.FileDownloader.broadcast.DOWNLOADING");
			f.addAction("com.mivorio.dev86290.app255458.FileDownloader.broadcast.CANCELLED");
			f.addAction("com.mivorio.dev86290.app255458.FileDownloader.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				// Registered with the app's broadcast permission, so only senders holding it reach
				// these receivers.
				registerReceiver(downloaderReceiver, f, "com.mivorio.dev86290.app255458.permission.BROADCAST", null);
			}
		}
		if (saverReceiver == null) {
			IntentFilter f = new IntentFilter("com.mivorio.dev86290.app255458.AudioCacheSaver.broadcast.SAVED");
			f.addAction("com.mivorio.dev86290.app255458.AudioCacheSaver.broadcast.CANCELLED");
			f.addAction("com.mivorio.dev86290.app255458.AudioCacheSaver.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerReceiver(saverReceiver, f, "com.mivorio.dev86290.app255458.permission.BROADCAST", null);
				// The save and load trackers start clear alongside their receivers, so a name left
				// from earlier cannot block the first save or load.
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter f = new IntentFilter("com.mivorio.dev86290.app255458.AudioCacheLoader.broadcast.LOADED");
			f.addAction("com.mivorio.dev86290.app255458.AudioCacheLoader.broadcast.CANCELLED");
			f.addAction("com.mivorio.dev86290.app255458.AudioCacheLoader.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerReceiver(loaderReceiver, f, "com.mivorio.dev86290.app255458.permission.BROADCAST", null);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	/**
	 * Receivers are unregistered first, so the result of the save started below is never handled
	 * by this instance.
	 */
	@Override
	public void onDestroy() {
		// get rid of the filedownloader receiver
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		// get rid of the audiocache saver receiver
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		// get rid of the audiocache loader receiver
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		//save cache data to file
		saveCache(cacheFileName);
		
		// destroy the audio cache map
		if (cacheMap != null) {
			cacheMap.setListener(null);
		}
		// From here on, every forwarder returns its default and download, deleteItem, loadCache
		// and saveCache return early.
		cacheMap = null;
	}

	/**
	 * Dispatches on the action; START and SET_ITEM do nothing. START_NOT_STICKY means the system
	 * does not restart the service with this intent if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("com.mivorio.dev86290.app255458.AudioCache.action.START")) {
			
		} else if (action.equals("com.mivorio.dev86290.app255458.AudioCache.action.SAVE_CACHE")) {
			String f = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");
			// A missing or empty FILENAME extra falls back to the app's default cache file, for
			// both save and load.
			f = (f == null || f.length() ==0 ? "com.mivorio.dev86290.app255458_cache.dat":f);
			saveCache(f);
		} else if (action.equals("com.mivorio.dev86290.app255458.AudioCache.action.LOAD_CACHE")) {
			String f = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");
			f = (f == null || f.length() ==0 ? "com.mivorio.dev86290.app255458_cache.dat":f);
			loadCache(f);
		} else if (action.equals("com.mivorio.dev86290.app255458.AudioCache.action.SET_ITEM")) {
			
		} else if (action.equals("com.mivorio.dev86290.app255458.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");
			boolean ov = intent.getBooleanExtra("com.mivorio.dev86290.app255458.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", false);
			// The boolean result of download is not used here; callers learn the outcome only
			// through the broadcasts.
			download(fromUri, ov, autoplay);
		} else if (action.equals("com.mivorio.dev86290.app255458.AudioCache.action.DELETE")) {
			deleteItem(intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI"));
		}
		return START_NOT_STICKY;
	}
	
	/**
	 * Only an item in DOWNLOADING sends CANCEL to FileDownloader; QUEUED and every other state
	 * return without effect. The status becomes CANCELLED only when the downloader broadcasts
	 * back.
	 */
	public final void cancelDownload(String item) {
		if (cacheMap == null || item == null || item.length() <= 0) {
			return;
		}
		CacheState value = cacheMap.getItemValue(item);
		if (value != CacheState.QUEUED) {
			if (value == CacheState.DOWNLOADING) {
				Intent intent = new Intent("com.mivorio.dev86290.app255458.FileDownloader.action.CANCEL",null,getApplicationContext(),FileDownloader.class);
				intent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", item);
				startService(intent);
			} else {
				return;
			}
		}
	}
	
	/**
	 * Requires a mounted store and an item the map reports as cached. An existing file is deleted
	 * off the calling thread by FileDeleteTask, with DeleteCallback receiving the URI and path; a
	 * missing file just has its flag cleared and its status set to READY.
	 */
	public final boolean deleteItem(String fromUri) {
		if (cacheMap == null || fromUri == null || fromUri.length() <= 0) {
			return false;
		}
		if (!FileUtils.isExternalStorageMounted()) {
			return false;
		}
		if (!cacheMap.isCached(fromUri)) {
			return false;
		}
		String filePath = cacheMap.getString(fromUri);
		if (filePath != null && filePath.length() > 0) {
			File file = new File(filePath);
			if (file.exists()) {
				FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, fromUri, filePath));
				task.execute(filePath);
			} else {
				cacheMap.putBoolean(fromUri, false);
				cacheMap.putItem(fromUri, CacheState.READY);
			}
		}
		// True is returned even when no path was stored and nothing was deleted.
		return true;
	}
	
	
	/**
	 * With no current cache the new file loads at once. Otherwise the current map is saved first,
	 * e.g. cacheFileName "a.dat", switchCache("b.dat") sets pending to "b.dat" and saves a.dat,
	 * and the saver receiver then calls loadCache("b.dat").
	 */
	public final void switchCache(String filename) {
		if (filename == null || filename.length() <= 0) {
			return;
		}
		if (cacheFileName == null || cacheFileName.length() == 0) {
			// load the new cache
			loadCache(filename);
		} else {
			// switch if the filename are not the same
			if (!filename.equals(cacheFileName)) {
				pendingFileName = filename;
				// If a save of this same file is already in flight, saveCache starts nothing, and
				// the pending load still runs when that earlier save resolves.
				saveCache(cacheFileName);
			} else {
				pendingFileName = "";
			}
		}
	}
	
	/**
	 * Skips a file that is already loading. It does not wait for a running save; only switchCache
	 * routes loads through the saver receiver.
	 */
	final void loadCache(String filename) {
		if (filename == null || filename.length() <=0 || cacheMap == null) {
			return;
		}
		if (!filename.equals(loadingFileName)) {
			// start the cache loader
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.mivorio.dev86290.app255458.extra.FILENAME", filename);
			loading = true;
			loadingFileName = filename;
			startService(intent);
			// A direct load of the pending file satisfies the switch, so the saver receiver will
			// not load it a second time.
			if (filename.equals(pendingFileName)) {
				pendingFileName = "";
			}
		}
	}
	
	/**
	 * The whole map is parcelled into the intent, so the saver writes its state as of this call.
	 * The cast requires cacheMap to be an AudioCacheMap.
	 */
	final void saveCache(String filename) {
		if (filename == null || filename.length() <= 0 || cacheMap == null) {
			return;
		}
		if (!filename.equals(savingFileName)) {
			// start the cache saver
			Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra("com.mivorio.dev86290.app255458.extra.AUDIO_CACHE", (AudioCacheMap)cacheMap);
			intent.putExtra("com.mivorio.dev86290.app255458.extra.FILENAME", filename);
			saving = true;
			savingFileName = filename;
			startService(intent);
		}
	}
	
	/**
	 * Returning true makes the system call onRebind when clients bind again after all have
	 * unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	/**
	 * Each broadcast helper re-announces an event under an AudioCache action with the default
	 * category and no receiver permission, so any receiver registered for that action gets it.
	 */
	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.TO_PATH", toPath);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}
	
	/**
	 * Used for both load and save cancellations; the FILENAME extra says which file was affected.
	 */
	final void broadcastCancelled(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.FILENAME", file);
		sendBroadcast(intent);
	}
	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	
	final void broadcastSaved(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.FILENAME", file);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.FILENAME", file);
		sendBroadcast(intent);
	}
	
	/**
	 * Sends an empty FILE extra, so listeners cannot tell which file failed.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String file,String error) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.ERROR_MESSAGE", error);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	/**
	 * The status travels as the enum's name string, which listeners can turn back with
	 * CacheState.valueOf.
	 */
	final void broadcastStatusChange(String file,CacheState status) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app255458.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev86290.app255458.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	/**
	 * Acts only on results for loadingFileName, so results for a superseded load are ignored and
	 * that load stays unfinished.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev86290.app255458.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String f = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");
				if (f != null && f.equals(service.loadingFileName)) {
					service.cacheFileName = f;
					// The loaded map replaces the old one outright, and any entries added since it
					// was saved are lost; the listener is then attached to the new map.
					service.cacheMap = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app255458.extra.AUDIO_CACHE");
					// clear the pendingFileName if it is the one just loaded
					if (f.equals(service.pendingFileName)) {
						service.pendingFileName = "";
					}
					service.cacheMap.setListener(new AudioCacheListener(service));
					service.broadcastLoaded(f);
					service.loading = false;
					service.loadingFileName = "";
				}
			} else if ("com.mivorio.dev86290.app255458.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String f = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");
				if (f != null && f.equals(service.loadingFileName)) {
					service.broadcastCancelled(f);
					service.loading = false;
					service.loadingFileName = "";
				}
			} else if ("com.mivorio.dev86290.app255458.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String f = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");
				if (f!= null && f.equals(service.loadingFileName)) {
					service.broadcastError();
					service.loading = false;
					service.loadingFileName = "";
				}
			}
		}

	}

	/**
	 * On any terminal result for the current save (saved, cancelled or error), it clears the save
	 * tracker and starts the pending load, finishing the second half of switchCache.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev86290.app255458.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String f = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");
				if (f != null && f.equals(service.savingFileName)) {
					service.broadcastSaved(f);
					service.saving = false;
					service.savingFileName = "";
					// if there is a pending load, start it now
					if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
						service.loadCache(service.pendingFileName);
						service.pendingFileName = "";
					}
				}
			} else if ("com.mivorio.dev86290.app255458.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String f = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");
				if (f != null && f.equals(service.savingFileName)) {
					service.broadcastCancelled(f);
					service.saving = false;
					service.savingFileName = "";
					// if there is a pending load, start it now
					if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
						service.loadCache(service.pendingFileName);
						service.pendingFileName = "";
					}
				}
			} else if ("com.mivorio.dev86290.app255458.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String f = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");
				if (f!= null && f.equals(service.savingFileName)) {
					service.broadcastError();
					service.saving = false;
					service.savingFileName = "";
					// if there is a pending load, start it now
					if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
						service.loadCache(service.pendingFileName);
						service.pendingFileName = "";
					}
				}
			}
		}

	}

	/**
	 * Handles only URIs the current map knows through hasItem, so downloader results for a URI
	 * absent after a cache switch are dropped.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev86290.app255458.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.cacheMap.hasItem(fromUri)) {
					String toPath = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.TO_PATH");
					// mark the file as downloading
					service.cacheMap.putItem(fromUri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUri, toPath);
				}
			}
			if ("com.mivorio.dev86290.app255458.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.cacheMap.hasItem(fromUri)) {
					String toPath = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.TO_PATH");
					// mark the file as downloaded AND as available
					service.cacheMap.putBoolean(fromUri, true);
					service.cacheMap.putItem(fromUri, CacheState.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			} else if ("com.mivorio.dev86290.app255458.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.cacheMap.hasItem(fromUri)) {
					// mark the file as Cancelled
					service.cacheMap.putItem(fromUri, CacheState.CANCELLED);
				}
			} else if ("com.mivorio.dev86290.app255458.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.cacheMap.hasItem(fromUri)) {
					// mark the file as broken
					service.cacheMap.putItem(fromUri, CacheState.ERROR);
					// The detailed error broadcast is used only when the downloader supplied a
					// non-empty message; otherwise a generic error with an empty FILE extra is
					// sent.
					String err = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.ERROR_MESSAGE");
					if (err != null && err.length() > 0) {
						service.broadcastErrorMessage(fromUri, err);
					} else {
						service.broadcastError();
					}
				}
			}
		}
		
		
	}
	
	/**
	 * Each receiver field is non-null exactly while that receiver is registered, which the null
	 * checks in onCreate and onDestroy rely on.
	 */
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
	private final Handler handler = new Handler();
	
}
