/*
 * Marks a PlayerController PLAYBACK_COMPLETED when its MediaPlayer finishes, then passes the event
 * on to the controller's completionListener if one is set.
 */
package com.mivorio.dev86290.app255458;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {

	final PlayerController player;

    CompletionForwarder(PlayerController player){
        this.player = player;
    }

	@Override
	public final void onCompletion(MediaPlayer mp) {
		this.player.setState(MediaPlayerState.PLAYBACK_COMPLETED);
		if (this.player.completionListener != null) {
			this.player.completionListener.onCompletion(mp);
		}
	}
}
