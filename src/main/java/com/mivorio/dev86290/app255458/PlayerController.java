/*
 * Wraps one Android MediaPlayer in a tracked state machine. Each command method records itself as
 * lastCommand and checks PlayerCommand.isAllowedIn against the current MediaPlayerState. When
 * refused, it throws IllegalStateException or returns a neutral value for queries; otherwise it
 * calls the player and updates the state. MediaPlayer callbacks reach the controller through the
 * Prepared, Completion and Error forwarders, which set the state before calling the user's
 * listeners. For http, https and rtsp sources it keeps a wall-clock position estimate while the
 * player reports position 0. setDataSource needs IDLE, which the constructor, resetPlayer and
 * reinitialize provide.
 */
package com.mivorio.dev86290.app255458;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class PlayerController {
	
	/**
	 * True only for http, https or rtsp path sources, as set by setDataSource(String);
	 * getCurrentPosition clears it once the player reports a nonzero position.
	 */
	boolean isStreaming;
	/**
	 * Stream position in ms at the last seek or pause, used as the base of the estimate in
	 * getCurrentPosition.
	 */
	long seekOffsetMs;
	/**
	 * Wall-clock ms when the current playing stretch began; 0 means the clock is stopped (paused,
	 * not started, or reset).
	 */
	long pauseStartMillis;

	PlayerHolder holder;
	
	/**
	 * volatile, so a state written on one thread, such as by a forwarder callback, is seen by
	 * others.
	 */
	volatile MediaPlayerState state;
	volatile PlayerCommand lastCommand;
	DataSourceType sourceType = DataSourceType.NONE;
	String dataSource = "";
	
	/**
	 * Null after release(); resetPlayer and reinitialize create a new one.
	 */
	MediaPlayer player;
    MediaPlayer.OnInfoListener infoListener;
    /**
     * The completion, error and prepared listeners are reached only through the forwarders, which
     * read these fields at callback time, so replacing them needs no re-registration.
     */
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    MediaPlayer.OnPreparedListener preparedListener;
    private StateListener stateListener;
    private PlaybackListener playbackListener;

    /**
     * Field initializers, including the three forwarder fields declared last, run before this
     * body, so the listeners registered here are never null.
     */
    PlayerController(){
		this.player = new MediaPlayer();
		this.player.setOnPreparedListener(this.internalPreparedListener);
		this.player.setOnCompletionListener(this.internalCompletionListener);
		this.player.setOnErrorListener(this.internalErrorListener);
		
		this.state = MediaPlayerState.IDLE;
		this.lastCommand = PlayerCommand.NONE;
	}

    private boolean isPreparing() {
        return this.state == MediaPlayerState.PREPARING;
    }

	public final void reinitialize() {
		if (isPreparing()){
			// A player still preparing is released on its own thread by PlayerReleaser, so this
			// call does not wait for it before the reference is replaced.
			new Thread(new PlayerReleaser(player)).start();
		}else if (player!=null){
			player.release();
		}
		player = new MediaPlayer();
		setState(MediaPlayerState.IDLE);
		this.lastCommand = PlayerCommand.NONE;
		if (this.playbackListener != null){
			// PlaybackListener declares no callbacks.
			PlaybackListener listener = this.playbackListener;
			PlayerCommand command = PlayerCommand.NONE;
		}
		this.sourceType = DataSourceType.NONE;
		this.dataSource = "";
		// The stream position estimate belongs to the old source.
		this.seekOffsetMs = 0;
		this.pauseStartMillis = 0;
		// A new MediaPlayer carries no listeners, so the forwarders and any stored extra listeners
		// are registered again.
		this.player.setOnPreparedListener(this.internalPreparedListener);
		this.player.setOnCompletionListener(this.internalCompletionListener);
		this.player.setOnErrorListener(this.internalErrorListener);
		if (this.bufferingListener!=null){
			player.setOnBufferingUpdateListener(this.bufferingListener);
		}
		if (this.infoListener!=null){
			player.setOnInfoListener(this.infoListener);
		}
		if (this.seekCompleteListener!=null){
			player.setOnSeekCompleteListener(this.seekCompleteListener);
		}
		if (this.videoSizeListener!=null){
			player.setOnVideoSizeChangedListener(this.videoSizeListener);
		}
	}

	public final void setVolume(float leftVolume, float rightVolume) {
		// Recorded before the check, so a refused call still leaves its command in lastCommand (if
		// tracked) before the exception.
		setLastCommand(PlayerCommand.SET_VOLUME);
		if (!this.isCommandAllowed(PlayerCommand.SET_VOLUME)){
			throw new IllegalStateException();
		}
		player.setVolume(leftVolume, rightVolume);
	}

	public final void seekTo(int msec) {
		setLastCommand(PlayerCommand.SEEK_TO);
		if (!this.isCommandAllowed(PlayerCommand.SEEK_TO)){
			throw new IllegalStateException();
		}
		this.player.seekTo(msec);
		if (isStreaming) {
			// The seek target becomes the estimate base. The clock restarts now only if playing;
			// otherwise it stays stopped at 0. For example, seekTo(30000) while STARTED, followed
			// by 5000 ms with the player reporting 0, makes getCurrentPosition return 35000.
			this.seekOffsetMs = msec;
			this.pauseStartMillis = this.state == MediaPlayerState.STARTED ? System.currentTimeMillis() : 0;
		}
	}

	final void setLastCommand(PlayerCommand cmd) {
		// Only commands whose isTracked() is true replace lastCommand; others leave the previous
		// one in place.
		if (cmd.isTracked()) {
			this.lastCommand = cmd;
		}
		if (this.playbackListener!=null){
			// PlaybackListener declares no callbacks.
			PlaybackListener listener = this.playbackListener;
		}
	}

	final void setState(MediaPlayerState newState) {
		// Setting the current state again does nothing.
		if (newState!=state){
            if (stateListener!=null){
                // StateListener declares no callbacks.
                StateListener listener = stateListener;
            }
			this.state = newState;
		}
	}

	public final void setDataSource(String path) throws IOException {
		this.setLastCommand(PlayerCommand.SET_DATA_SOURCE);
		if (state != MediaPlayerState.IDLE) {
			throw new IllegalStateException();
		}else{
			try{
				player.setDataSource(path);
				this.sourceType = DataSourceType.PATH_OR_URL;
				this.dataSource = path;
				// The state and source must be recorded before isStreamingSource runs, because it
				// only inspects PATH_OR_URL sources in a playable state such as INITIALIZED.
				this.setState(MediaPlayerState.INITIALIZED);
                this.isStreaming = isStreamingSource();
			}catch(IllegalArgumentException ex){
				// Any of these failures leaves the controller in ERROR and rethrows; resetPlayer
				// or reinitialize return it to IDLE.
				this.setState(MediaPlayerState.ERROR);
				throw ex;
			}catch(IllegalStateException ex){
				this.setState(MediaPlayerState.ERROR);
				throw ex;
			}catch(IOException ex){
				this.setState(MediaPlayerState.ERROR);
				throw ex;
			}
		}
	}

	/**
	 * Same rules as setDataSource(String), for a part of an open file such as a bundled asset. Such a source is
	 * neither a stream nor a "file:" path.
	 */
	public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		this.setLastCommand(PlayerCommand.SET_DATA_SOURCE);
		if (state != MediaPlayerState.IDLE) {
			throw new IllegalStateException();
		}
		try {
			player.setDataSource(fd, offset, length);
		} catch (IOException ex) {
			this.setState(MediaPlayerState.ERROR);
			throw ex;
		}
		this.sourceType = DataSourceType.FILE_DESCRIPTOR;
		this.dataSource = "";
		this.isStreaming = false;
		this.setState(MediaPlayerState.INITIALIZED);
	}

	/**
	 * The state is PREPARING until PreparedForwarder moves it to PREPARED.
	 */
	public final void prepareAsync() {
		setLastCommand(PlayerCommand.PREPARE);
		if (!isCommandAllowed(PlayerCommand.PREPARE)){
			throw new IllegalStateException();
		}
		// PREPARING is also the state that release and reinitialize check to hand the player to a
		// background releaser.
		setState(MediaPlayerState.PREPARING);
		player.prepareAsync();
	}

	/**
	 * For streams the position estimate starts timing here, as after a seek.
	 */
	public final void start() {
		setLastCommand(PlayerCommand.START);
		if (!isCommandAllowed(PlayerCommand.START)){
			throw new IllegalStateException();
		}
		player.start();
		if (isStreaming) {
			this.pauseStartMillis = System.currentTimeMillis();
		}
		setState(MediaPlayerState.STARTED);
	}

	/**
	 * In milliseconds. Returns 0 when the state does not allow the query.
	 */
	public final int getDuration() {
		setLastCommand(PlayerCommand.GET_DURATION);
		return isCommandAllowed(PlayerCommand.GET_DURATION) ? player.getDuration() : 0;
	}

	public final void setLooping(boolean looping) {
		setLastCommand(PlayerCommand.SET_LOOPING);
		if (!isCommandAllowed(PlayerCommand.SET_LOOPING)){
			throw new IllegalStateException();
		}
		player.setLooping(looping);
	}

	public final boolean isInPlayableState() {
		// Calls isPlaying, which records IS_PLAYING through setLastCommand, so this query can
		// change lastCommand.
		return this.isPlaying() || this.isPaused() || this.state == MediaPlayerState.INITIALIZED || this.state == MediaPlayerState.PREPARING || this.state == MediaPlayerState.PREPARED || this.state ==  MediaPlayerState.PLAYBACK_COMPLETED;
	}

	public final boolean isCommandAllowed(PlayerCommand cmd) {
		// The table of allowed states lives in PlayerCommand; this only supplies the current
		// state.
		return cmd.isAllowedIn(this.state);
	}
	
	public final boolean isStreamingSource(){
		boolean rv = false;

		// Only path or URL sources in a playable state qualify; file-descriptor sources and calls
		// after release or an error give false.
		if (this.isInPlayableState() && this.sourceType == DataSourceType.PATH_OR_URL) {
			String path = this.dataSource;
			boolean isStreamUrl = false;
			if (path != null) {
				// "https:" fails the "http:" test because its fifth character is 's', so it
				// reaches the next branch; letter case is ignored throughout.
				if (path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5))) {
					isStreamUrl = true;
				}else if(path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6))){
					isStreamUrl = true;
				}else if(path!=null && path.length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5))){
					isStreamUrl = true;
				}
			}
			rv = isStreamUrl;
		}

		return rv;
	}
	
	public final boolean isFileSource(){
		boolean rv = false;
		if (this.isInPlayableState() && this.sourceType == DataSourceType.PATH_OR_URL) {
			String path = this.dataSource;
			// Needs a "file:" prefix in any case; a plain path without a scheme gives false.
			if (path != null && path.length() > 4 && "file:".equalsIgnoreCase(path.substring(0, 5))) {
				rv = true;
			}
		}
		return rv;
	}

	public final boolean isPlaying() {
		setLastCommand(PlayerCommand.IS_PLAYING);
		// Returns false instead of throwing when the state forbids the query.
		if (isCommandAllowed(PlayerCommand.IS_PLAYING)){
			return player.isPlaying();
		}else{
			return false;
		}
	}
	
	public final boolean isPaused() {
		return this.state == MediaPlayerState.PAUSED;
	}

	public final void pause() {
		setLastCommand(PlayerCommand.PAUSE);
		if (!isCommandAllowed(PlayerCommand.PAUSE)){
			throw new IllegalStateException();
		}
		player.pause();
		if (isStreaming) {
			// Adds the time played since the clock started to the base and stops the clock.
			// Starting at T with offset 0 and pausing at T+4000 gives seekOffsetMs 4000.
			if (this.pauseStartMillis > 0) {
				long current = System.currentTimeMillis();
				long diff = current - this.pauseStartMillis;
				this.seekOffsetMs += diff;
				this.pauseStartMillis = 0;
			}
		}
		setState(MediaPlayerState.PAUSED);
	}

	public final void resetPlayer() {
		setLastCommand(PlayerCommand.RESET);
		// After release() the player is null, so a new one is built instead of reset.
		if (player == null) {
			reinitialize();
		} else {
			player.reset();
		}
		// The estimate is cleared only while streaming; isStreaming itself keeps its value.
		if (isStreaming) {
			this.pauseStartMillis = 0;
			this.seekOffsetMs = 0;
		}
		setState(MediaPlayerState.IDLE);
	}

	public final synchronized void release()
	{
		// Read before setState(RELEASING) overwrites the state that shows preparation was in
		// progress.
		boolean prep = isPreparing();
		setLastCommand(PlayerCommand.RELEASE);
		setState(MediaPlayerState.RELEASING);
		if (prep){
			new Thread(new PlayerReleaser(player)).start();
		}else if (player!=null){
			player.release();
		}
		// With player null, reinitialize or resetPlayer brings up a new player.
		setState(MediaPlayerState.RELEASED);
		player = null;
	}

	public final int getCurrentPosition() {
            int rv = 0;
            setLastCommand(PlayerCommand.GET_CURRENT_POSITION);
            if (this.isCommandAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
                    // While the player reports 0, the result is seekOffsetMs plus, if the clock
                    // runs, the time since pauseStartMillis. A base of 4000 with the clock started
                    // 2000 ms ago gives 6000; a base of 0 with the clock stopped gives 0.
                    if (isStreaming) {
                            rv = player.getCurrentPosition();
                            if (rv == 0) {
                                    if (this.seekOffsetMs > 0 || this.pauseStartMillis > 0) {
                                            rv = (int)this.seekOffsetMs;
                                            if (this.pauseStartMillis > 0) {
                                                    rv += System.currentTimeMillis() - this.pauseStartMillis;
                                            }
                                    }
                            } else {
                                    // The first nonzero report means the player tracks position
                                    // itself, so the estimate is dropped and later calls read the
                                    // player directly.
                                    this.seekOffsetMs = 0;
                                    this.pauseStartMillis = 0;
                                    isStreaming = false;
                            }
                    } else {
                            rv = player.getCurrentPosition();
                    }
            } else {
                    rv = 0;
            }
            return rv;
	}

	/**
	 * Each forwarder holds this controller and updates its state before calling the user's
	 * listener.
	 */
	private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);
	
	private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionForwarder(this);
	
	private MediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);
	
}
