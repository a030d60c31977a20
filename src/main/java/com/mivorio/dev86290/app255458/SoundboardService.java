/*
 * Soundboard variant of the audio service: it supplies the base class with its own action strings
 * and fixed values, and leaves the playback callbacks empty. onStartCommand maps each incoming
 * action to a base-class operation. A play request while already playing rewinds to 0 first, so
 * each press starts the clip over. onPrepared marks the state Playing, updates the notification
 * title and then starts playback.
 */
package com.mivorio.dev86290.app255458;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{

  @Override
  final void requestAudioFocus()
  {
    // Request audio focus for playback
    if (audioFocus != AudioFocusState.Focused && audioFocusHelper != null)
    {
      // Focus is marked only when the helper grants it; on a refusal the state stays unchanged, so
      // a later call asks again.
      if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
      {
        audioFocus = AudioFocusState.Focused;
      }
    }
  }


  @Override
  final int getServiceType()
  {
    return 1;
  }


  @Override
  final int getForegroundId()
  {
    return 2;
  }


  @Override
  final void play(Intent intent)
  {
    // When the player is already playing and allows seeking, it is moved back to 0 before the base
    // class handles the request, so a repeated play begins at the start of the track.
    if (playerState == PlayerState.Playing)
    {
      // Already playing. Reset to start
      if (player != null && player.isCommandAllowed(PlayerCommand.SEEK_TO))
      {
        // We can seek. Reset to the start
        player.seekTo(0);
      }
    }
    super.play(intent);
  }


  /**
   * Each action getter returns a string that onStartCommand compares against incoming intents, so
   * these values and any intents sent to the service must match.
   */
  @Override
  public final String getPlayAction()
  {
    return "com.mivorio.dev86290.app255458.soundboard.action.PLAY";
  }


  @Override
  public final String getPauseAction()
  {
    return "com.mivorio.dev86290.app255458.soundboard.action.PAUSE";
  }


  @Override
  public final String getStopAction()
  {
    return "com.mivorio.dev86290.app255458.soundboard.action.STOP";
  }


  @Override
  public final String getSkipAction()
  {
    return "com.mivorio.dev86290.app255458.soundboard.action.SKIP";
  }


  @Override
  public final String getRewindAction()
  {
    return "com.mivorio.dev86290.app255458.soundboard.action.REWIND";
  }


  /**
   * The playback hooks below are empty, so reset, error, title, progress, buffering and completion
   * events trigger nothing in this service.
   */
  @Override
  protected final void onPlaybackReset()
  {
  }


  @Override
  protected final void onPlaybackError()
  {
  }


  @Override
  protected final void onTitleChanged(String sNewTitle)
  {
  }


  @Override
  protected final void onProgressChanged(String sProgress, long playTime)
  {
  }


  @Override
  protected final void onBufferingUpdate()
  {
  }


  @Override
  protected final void onPlaybackComplete()
  {
  }


  @Override
  public void onPrepared(MediaPlayer mediaPlayer)
  {
    // The state is set to Playing before the notification is built, and playback starts only after
    // the title has been updated.
    setPlayerState(PlayerState.Playing);

    String sTitle = getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")";

    updateNotification(sTitle);

    startPlayback();
  }


  @Override
  public IBinder onBind(Intent intent)
  {
    // Each bind returns a new binder that wraps this service instance.
    return new ServiceBinder<SoundboardService>(this);
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // A null intent is ignored, and calling equals on the constant strings means a null action
    // simply matches nothing.
    if (intent != null)
    {
      final String sAction = intent.getAction();

      if (getPlayAction().equals(sAction))
      {
        // User clicked the remote play button, or the app opened from the intent
        play(intent);
      }
      else if (getPauseAction().equals(sAction))
      {
        // User clicked the remote pause button
        PauseIntent(true);
      }
      else if (getSkipAction().equals(sAction))
      {
        SkipFlashBack();
      }
      else if (getStopAction().equals(sAction))
      {
        StopIntent();
      }
      else if (getRewindAction().equals(sAction))
      {
        RewindFlashBack();
      }
      else if ("com.mivorio.dev86290.app255458.soundboard.action.URL".equals(sAction))
      {
        PlayURL(intent);
      }
      else if ("com.mivorio.dev86290.app255458.soundboard.action.PAUSE_IF_PLAYING".equals(sAction))
      {
        // Pause if playing
        PauseIfPlaying();
      }
      else if ("com.mivorio.dev86290.app255458.soundboard.action.PLAY_IF_PAUSED".equals(sAction))
      {
        // Play if paused
        PlayIfPaused(intent);
      }
    }

    // Unmatched actions fall through to here; START_NOT_STICKY tells the system not to recreate
    // the service after it is killed unless new intents are waiting.
    return START_NOT_STICKY;
  }
}
