/*
 * Releases one MediaPlayer when run, as PlayerController does on a new Thread, then drops the
 * reference so a second run does nothing.
 */
package com.mivorio.dev86290.app255458;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {
    private MediaPlayer player;

    PlayerReleaser(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }
}
