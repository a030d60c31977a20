/*
 * Moves a PlayerController to PREPARED when its MediaPlayer finishes preparing, then calls the
 * controller's preparedListener if one is set.
 */
package com.mivorio.dev86290.app255458;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {

	final PlayerController player;
	
	PreparedForwarder(PlayerController player){
		this.player = player;
	}
	
	@Override
	public final void onPrepared(MediaPlayer mp) {
		this.player.setState(MediaPlayerState.PREPARED);
		if (this.player.preparedListener != null) {
			this.player.preparedListener.onPrepared(mp);
		}
	}
}
