/*
 * Requests and abandons music audio focus for AudioService and turns each focus change into an
 * AudioFocusState passed to its setAudioFocus.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.media.AudioManager;

/** Asks the system for the audio focus for AudioService and passes the focus changes on to it. */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioService service;
	private final AudioManager audioManager;

	AudioFocusHelper(AudioService service) {
		this.service = service;
		this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	boolean requestFocus(int streamType) {
		// Only a granted request returns true; otherwise the caller keeps its old focus state.
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	void abandonFocus() {
		audioManager.abandonAudioFocus(this);
	}

	public final void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			service.setAudioFocus(AudioFocusState.Focused);
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			service.setAudioFocus(AudioFocusState.NoFocusCanDuck);
		} else {
			service.setAudioFocus(AudioFocusState.NoFocusNoDuck);
		}
	}
}
