/*
 * Bound and started service that owns one PlayerController and the playlist handed to it. Start
 * commands become play, pause, stop, next and previous. Preparing a track picks its source, and
 * the prepared, completion and error callbacks move playback on to the next track or back to
 * stopped. Every state change goes through setPlayerState, which mirrors it into the playlist and
 * the track's cache entry and broadcasts it. A playlist must be set through the binder before PLAY
 * does anything.
 */
package com.mivorio.dev86290.app255458;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of the playlist the podcast screens hand over, through a PlayerController, and broadcasts its
 * state, position, track and errors to them. It binds AudioCacheService to find the downloaded copy of a track.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, ServiceConnection {
	private static final String PREFIX = "com.mivorio.dev86290.app255458.";

	/**
	 * Wraps the MediaPlayer; its state is read after each command and turned into a PlayerState.
	 */
	PlayerController player;
	/**
	 * Assigned only in setPlayerState, which also broadcasts every change.
	 */
	PlayerState playerState = PlayerState.Stopped;
	/**
	 * Starts unfocused so the first startPlayback asks for focus.
	 */
	AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
	AudioFocusHelper audioFocusHelper;
	/**
	 * Set when the binding made in onCreate connects and null before then or after a disconnect,
	 * so every use checks for null.
	 */
	private AudioCacheService audioCache;
	private Playlist playlist;
	/**
	 * Never null: starts as the empty item and is replaced by prepare.
	 */
	private AudioItem currentItem = AudioItem.empty();
	/**
	 * -1 means no playlist track, as after PlayURL; nextIndex then steps from -1.
	 */
	private int trackIndex = -1;
	/**
	 * Milliseconds to seek to once the player is prepared, -1 for none.
	 */
	private int pendingSeek = -1;
	/**
	 * The PLAYER_TYPE of the last PLAY intent, echoed in STATE_CHANGED.
	 */
	private int playerType;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private boolean autoPlay = true;
	private boolean enabled = true;
	/**
	 * True only after a focus loss paused playback, so regaining focus never resumes a pause the
	 * user made.
	 */
	private boolean pausedByFocusLoss;

	@Override
	public void onCreate() {
		super.onCreate();
		player = new PlayerController();
		// The service itself receives the prepared, completion and error callbacks.
		player.preparedListener = this;
		player.completionListener = this;
		player.errorListener = this;
		audioFocusHelper = new AudioFocusHelper(this);
		playerType = getServiceType();
		// BIND_AUTO_CREATE creates the cache service if needed; audioCache stays null until
		// onServiceConnected runs.
		bindService(new Intent(PREFIX + "AudioCache.action.START", null, this, AudioCacheService.class), this, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		// Releases the cache binding from onCreate and leaves the foreground before the player is
		// released.
		unbindService(this);
		audioFocusHelper.abandonFocus();
		stopForeground(true);
		player.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<AudioService>(this);
	}

	/**
	 * START only binds. PLAY, PAUSE, STOP, NEXT and PREVIOUS drive the player; other actions are ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				play(intent);
			} else if (getPauseAction().equals(action)) {
				// true marks the pause as the user's, so a later focus gain does not resume it.
				PauseIntent(true);
			} else if (getStopAction().equals(action)) {
				StopIntent();
			} else if (getNextAction().equals(action)) {
				SkipFlashBack();
			} else if (getPreviousAction().equals(action)) {
				RewindFlashBack();
			}
		}
		// After killing the service, the system does not recreate it unless start requests are
		// pending.
		return START_NOT_STICKY;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder from AudioCacheService must be a ServiceBinder, the same kind this service
		// returns from onBind.
		audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
	}

	public void onServiceDisconnected(ComponentName name) {
		audioCache = null;
	}

	public String getPlayAction() {
		return PREFIX + "audio.action.PLAY";
	}

	public String getPauseAction() {
		return PREFIX + "audio.action.PAUSE";
	}

	public String getStopAction() {
		return PREFIX + "audio.action.STOP";
	}

	public String getNextAction() {
		return PREFIX + "audio.action.NEXT";
	}

	public String getPreviousAction() {
		return PREFIX + "audio.action.PREVIOUS";
	}

	public String getSkipAction() {
		return getNextAction();
	}

	public String getRewindAction() {
		return getPreviousAction();
	}

	/**
	 * 2 is the podcast player; the PLAY intents of the podcast screens carry it as PLAYER_TYPE.
	 */
	int getServiceType() {
		return 2;
	}

	int getForegroundId() {
		return 1;
	}

	int getPlayerType() {
		return playerType;
	}

	/**
	 * Plays TRACK_INDEX of the playlist (the first track for -1), from SEEK_TO milliseconds when given. The track
	 * already loaded goes on from where it is.
	 */
	void play(Intent intent) {
		// Without a playlist, or after setEnabled(false), PLAY is dropped silently.
		if (!enabled || playlist == null) return;
		// A missing PLAYER_TYPE resets it to 0.
		playerType = intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", 0);
		// Without TRACK_INDEX the current index is used, and -1 (nothing played yet) becomes the
		// first track.
		int index = intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", trackIndex);
		int seekTo = intent.getIntExtra(PREFIX + "extra.SEEK_TO", -1);
		if (index == -1) index = 0;
		if (!playlist.isValidIndex(index)) return;
		// The same file, already playing or paused, is resumed without being prepared again, so
		// its position is kept. For example, track 2 paused at 30 s and a PLAY for index 2 with no
		// SEEK_TO goes on from 30 s.
		if ((isPlaying() || isPaused()) && AudioItem.isSameItem(playlist.getItem(index), currentItem)) {
			if (seekTo >= 0) seekTo(seekTo);
			startPlayback();
		} else {
			playTrack(index, seekTo);
		}
	}

	private void playTrack(int index, int seekTo) {
		trackIndex = index;
		// Keeps the playlist's own index in step so its markers match the service.
		playlist.setCurrentIndex(index);
		prepare(playlist.getItem(index), null, seekTo);
		// TRACK_CHANGED goes out at once, before the new track has finished preparing.
		broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED").putExtra(PREFIX + "extra.TRACK_INDEX", index));
	}

	/**
	 * The URL wins when given. Otherwise the downloaded copy plays, then the bundled asset, then the item's URL
	 * as a stream.
	 */
	private void prepare(AudioItem item, String url, int seekTo) {
		currentItem = item;
		// Applied by startPlayback once prepared; it seeks only for values above 0, so -1 and 0
		// both start at the beginning.
		pendingSeek = seekTo;
		// Reset first so the player can take a new data source whatever state it was in.
		player.resetPlayer();
		onTitleChanged(getTrackTitle());
		broadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED"));
		try {
			String uri = item.getUri();
			if (url != null) {
				player.setDataSource(url);
			} else if (audioCache != null && audioCache.isCached(uri)) {
				player.setDataSource(Uri.fromFile(new File(audioCache.getCachedFilePath(uri))).toString());
			} else if (item.isAsset()) {
				String folder = playlist.getFolder();
				// Assets are opened under the playlist's folder when it is non-empty; for example,
				// folder "podcasts" and file "a.mp3" open "podcasts/a.mp3".
				AssetFileDescriptor asset = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + item.getFileName() : item.getFileName());
				player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				asset.close();
			} else {
				player.setDataSource(item.getUrl());
			}
			// prepareAsync returns at once; playback starts later in onPrepared.
			player.prepareAsync();
			setPlayerState(PlayerState.of(player.state));
		} catch (IOException ex) {
			// Source failures go through onError with a null player, so the screens get the same
			// ERROR broadcast as for playback errors.
			onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		} catch (IllegalArgumentException ex) {
			onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
		}
	}

	public void onPrepared(MediaPlayer mediaPlayer) {
		// updateNotification puts the service in the foreground before playback starts.
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayback();
	}

	/**
	 * Goes on with the track the repeat mode says, or stops after the last one.
	 */
	public void onCompletion(MediaPlayer mediaPlayer) {
		onPlaybackComplete();
		// Position 0 is sent for the finished track, so the position kept for it goes back to the
		// start.
		broadcastPosition(0);
		int next = nextIndex(1, false);
		// When autoPlay is off, or the list ended with no repeat, StopIntent also leaves the
		// foreground and gives up focus.
		if (autoPlay && next != -1) {
			playTrack(next, 0);
		} else {
			StopIntent();
		}
	}

	/**
	 * Returns true, so MediaPlayer does not report a completion after the error.
	 */
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Resetting lets the same player be prepared again, and the new state is broadcast before
		// ERROR.
		player.resetPlayer();
		setPlayerState(PlayerState.of(player.state));
		onPlaybackError();
		broadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE", getString(R.string.error_playing_track, getTrackTitle())));
		return true;
	}

	/**
	 * The index step tracks away from the current one, or -1 past the end. Completion repeats one track or wraps
	 * only as the repeat mode says; the previous/next buttons always wrap.
	 */
	int nextIndex(int step, boolean manual) {
		if (playlist == null || playlist.size() == 0) return -1;
		// ONE_TRACK on completion returns the same index, so playTrack prepares it again from 0.
		if (!manual && repeatMode == RepeatMode.ONE_TRACK) return trackIndex;
		int next = trackIndex + step;
		if (next >= 0 && next < playlist.size()) return next;
		// Adding the size first keeps the modulo non-negative. With 5 tracks, index 4 and step 1
		// give (5+5)%5 = 0, and index 0 and step -1 give (-1+5)%5 = 4.
		return (manual || repeatMode == RepeatMode.ALL_TRACKS) ? (next + playlist.size()) % playlist.size() : -1;
	}

	void startPlayback() {
		// Only a positive seek is applied, because position 0 is already the start.
		if (pendingSeek > 0) {
			player.seekTo(pendingSeek);
		}
		// Cleared so a later resume does not jump back to the same point.
		pendingSeek = -1;
		// Focus is asked for on every start, but playback starts even if the request is refused.
		requestAudioFocus();
		pausedByFocusLoss = false;
		player.start();
		setPlayerState(PlayerState.of(player.state));
	}

	void requestAudioFocus() {
		// No request is made while already focused, and a refused request leaves audioFocus
		// unchanged.
		if (audioFocus != AudioFocusState.Focused && audioFocusHelper != null) {
			if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
				audioFocus = AudioFocusState.Focused;
			}
		}
	}

	/**
	 * A lost focus pauses, and its return resumes what that loss paused.
	 */
	void setAudioFocus(AudioFocusState focus) {
		audioFocus = focus;
		// NoFocusCanDuck is only recorded; playback goes on unchanged.
		if (focus == AudioFocusState.NoFocusNoDuck) {
			// false marks this as a focus-loss pause that a later Focused change may resume.
			PauseIntent(false);
		} else if (focus == AudioFocusState.Focused && pausedByFocusLoss && isPaused()) {
			startPlayback();
		}
	}

	/**
	 * Pauses only while playing, and sends the position so the screens keep it for the track.
	 */
	void PauseIntent(boolean byUser) {
		if (!isPlaying()) return;
		player.pause();
		pausedByFocusLoss = !byUser;
		setPlayerState(PlayerState.of(player.state));
		broadcastPosition(player.getCurrentPosition());
	}

	void PauseIfPlaying() {
		if (isPlaying()) PauseIntent(true);
	}

	void PlayIfPaused(Intent intent) {
		if (isPaused()) play(intent);
	}

	void StopIntent() {
		// Clears any pending seek and publishes the stopped state through setPlayerState.
		resetPlayer();
		stopForeground(true);
		audioFocusHelper.abandonFocus();
		// Marked unfocused so the next startPlayback requests focus again.
		audioFocus = AudioFocusState.NoFocusNoDuck;
	}

	void SkipFlashBack() {
		// Manual steps always wrap, whatever the repeat mode, and the new track starts from 0.
		int next = nextIndex(1, true);
		if (next != -1) playTrack(next, 0);
	}

	void RewindFlashBack() {
		int previous = nextIndex(-1, true);
		if (previous != -1) playTrack(previous, 0);
	}

	/**
	 * Plays the intent's data URL, outside the playlist.
	 */
	void PlayURL(Intent intent) {
		if (!enabled || intent.getDataString() == null) return;
		// Detaches from the playlist, so a later next starts from the playlist's first track (-1 +
		// 1 = 0).
		trackIndex = -1;
		prepare(AudioItem.empty(), intent.getDataString(), -1);
	}

	/**
	 * The playlist keeps the state too, so the list markers show it, and the cache keeps it for the track, so its
	 * status shows it.
	 */
	void setPlayerState(PlayerState state) {
		// A repeated state is dropped, so each change is mirrored and broadcast only once.
		if (state == playerState) return;
		playerState = state;
		if (playlist != null) playlist.setPlayerState(state);
		// Preparing is never written to the cache. Playing becomes STREAMING or PLAYING depending
		// on the source, Paused becomes PAUSED, and every other state becomes STOPPED.
		if (audioCache != null && state != PlayerState.Preparing && currentItem.getUri().length() > 0) {
			audioCache.putItem(currentItem.getUri(), state == PlayerState.Playing ? (isStreaming() ? CacheState.STREAMING : CacheState.PLAYING)
					: state == PlayerState.Paused ? CacheState.PAUSED : CacheState.STOPPED);
		}
		// The current item is parcelled into the broadcast so receivers know which track the state
		// belongs to.
		broadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED")
				.putExtra(PREFIX + "extra.STATE", state.name())
				.putExtra(PREFIX + "extra.PLAYER_TYPE", playerType)
				.putExtra(PREFIX + "extra.CURRENT_ITEM", currentItem));
	}

	void updateNotification(String text) {
		// Calling startForeground again with the same id replaces the notification, so each
		// prepared track updates its text.
		startForeground(getForegroundId(), new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.getNotification());
	}

	private void broadcastPosition(int position) {
		onProgressChanged(TimeFormatter.formatMillis(position), position);
		// FILE carries the track URI so receivers keep the position under that track.
		broadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED")
				.putExtra(PREFIX + "extra.SEEK_POSITION", position)
				.putExtra(PREFIX + "extra.FILE", currentItem.getUri()));
	}

	private void broadcast(Intent intent) {
		// Every broadcast carries CATEGORY_DEFAULT, so a receiver's intent filter must list that
		// category to match.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	String getTrackTitle() {
		String title = currentItem.getTitle();
		return title != null ? title : "";
	}

	public String getNowPlayingText() {
		// A stopped player shows the no_track text instead of a title.
		return isActive() ? getTrackTitle() : getString(R.string.no_track);
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public Playlist getPlaylistKey() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Takes the playlist's repeat mode and gives it the player state.
	 */
	public void refresh() {
		if (playlist != null) {
			// The playlist's repeat mode replaces any value set earlier through setRepeatMode.
			repeatMode = playlist.getRepeatMode();
			playlist.setPlayerState(playerState);
		}
	}

	public void loadPlaylist() {
		refresh();
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Told by the list when its AudioCacheService is bound; the service reads the cache through its own binding.
	 */
	public void setCacheConnected(boolean cacheConnected) {
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public void resetPlayer() {
		pendingSeek = -1;
		player.resetPlayer();
		setPlayerState(PlayerState.of(player.state));
		onPlaybackReset();
	}

	/**
	 * Before preparing, the seek is kept for when the player is prepared.
	 */
	public void seekTo(int position) {
		// Before the player is prepared the position is only stored, and startPlayback applies it
		// if it is above 0.
		if (isPrepared()) {
			player.seekTo(position);
			broadcastPosition(position);
		} else {
			pendingSeek = position;
		}
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public int getCurrentIndex() {
		return trackIndex;
	}

	public int getTrackIndex() {
		return trackIndex;
	}

	/**
	 * In milliseconds, -1 while no track is prepared.
	 */
	public int getPosition() {
		// Also -1 while the player is in any state that does not allow a seek.
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	public int getCurrentPosition() {
		return getPosition();
	}

	public int getDuration() {
		return player.getDuration();
	}

	public PlayerState getState() {
		return playerState;
	}

	public boolean isPlaying() {
		return playerState == PlayerState.Playing;
	}

	public boolean isPaused() {
		return playerState == PlayerState.Paused;
	}

	public boolean isIdle() {
		return playerState == PlayerState.Stopped;
	}

	public boolean isActive() {
		return playerState != PlayerState.Stopped;
	}

	/**
	 * The states that allow a seek are the ones with a known duration and position.
	 */
	public boolean isPrepared() {
		return player.isCommandAllowed(PlayerCommand.SEEK_TO);
	}

	public boolean isStreaming() {
		return player.isStreamingSource();
	}

	public boolean isPlayingLocal() {
		return player.isFileSource();
	}

	protected void onPlaybackReset() {
	}

	protected void onPlaybackError() {
	}

	protected void onTitleChanged(String title) {
	}

	protected void onProgressChanged(String progress, long playTime) {
	}

	protected void onBufferingUpdate() {
	}

	protected void onPlaybackComplete() {
	}
}
