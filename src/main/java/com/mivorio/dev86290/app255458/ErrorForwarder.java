/*
 * Moves a PlayerController to ERROR on a MediaPlayer error and hands the error to its
 * errorListener. With no listener it returns false, which Android treats as unhandled, so the
 * completion callback follows.
 */
package com.mivorio.dev86290.app255458;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {

	final PlayerController player;

    ErrorForwarder(PlayerController player){
        this.player = player;
    }

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		this.player.setState(MediaPlayerState.ERROR);
		if (this.player.errorListener != null) {
			return this.player.errorListener.onError(mp, what, extra);
		} else {
			return false;
		}
	}
	
}
