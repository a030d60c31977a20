/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, read when the runnable runs,
 * with the horizontal offset at 0.
 */
package com.mivorio.dev86290.app255458;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
  final Podcast4720 podcast;
  final ScrollView scrollView;

  ScrollToPositionRunnable(Podcast4720 podcast, ScrollView scrollView) {
    this.podcast = podcast;
    this.scrollView = scrollView;
  }

  public final void run() {
    this.scrollView.scrollTo(0, podcast.trackInfoScrollY);
  }
}
