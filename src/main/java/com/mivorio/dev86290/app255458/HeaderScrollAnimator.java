/*
 * Animates the target's header scroll from one offset to another over about 190 ms with
 * acceleration and deceleration. It runs on a Handler and reposts itself every 16 ms until the end
 * offset is reached or cancel is called. The first run only records the start time, and later runs
 * set the eased position.
 */
package com.mivorio.dev86290.app255458;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Scrolls a pull-to-refresh view smoothly from one header position to another.
 */
final class HeaderScrollAnimator implements Runnable {

    private final PullToRefreshBase target;
    private final Handler           handler;
    private final Interpolator      interpolator;
    private final int               to;
    private final int               from;
    private boolean                 running;

    private long                    startTime;
    private int                     currentScroll;

    public HeaderScrollAnimator(PullToRefreshBase target, Handler handler, int from, int to) {
        this.target = target;

        running = true;
        // -1 marks "not started", so the first run only records the clock.
        startTime = -1;
        currentScroll = -1;

        this.handler = handler;
        this.from = from;
        this.to = to;

        interpolator = new AccelerateDecelerateInterpolator();
    }

    public void cancel() {

        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {

        if (startTime == -1) {

            startTime = System.currentTimeMillis();

        } else {

            final long ANIMATION_DURATION_MS = 190L;
            final long MAX_TIME = 1000;
            // Elapsed time is scaled to 0..1000; for example, with 95 ms elapsed the value is
            // 1000*95/190 = 500, interpolation of 0.5 gives 0.5, and moving from 0 to -100 yields
            // deltaY 50 and scroll -50.
            long normalizedTime = (MAX_TIME * (System.currentTimeMillis() - startTime)) / ANIMATION_DURATION_MS;
            // Clamping at 1000 makes the interpolation reach 1 after 190 ms, so currentScroll
            // lands exactly on to and the reposting stops.
            normalizedTime = Math.max(Math.min(normalizedTime, MAX_TIME), 0);

            final int deltaY = Math.round((from - to)
                    * interpolator.getInterpolation(normalizedTime / (float) MAX_TIME));
            currentScroll = from - deltaY;

            target.setHeaderScroll(currentScroll);
        }

        if (running && (to != currentScroll)) {

            handler.postDelayed(this, 16);
        }
    }

}
