/*
 * Fallback when metadata cannot be read: closes the loading dialog and opens the track-info dialog
 * with only the item's title and description, the other fields blank. Unlike the metadata path,
 * resetTrackInfoState runs before the fields are filled, and analytics logs the event as an error.
 */
package com.mivorio.dev86290.app255458;

final class TrackInfoErrorRunnable implements Runnable {
  final Podcast4720 podcast;
  final AudioItem item;

  TrackInfoErrorRunnable(Podcast4720 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }
  public final void run() {
    podcast.removeDialog(Podcast4720.DIALOG_GETTING_TRACK_INFO);
    Podcast4720.clearTrackInfo(podcast);
    Podcast4720.resetTrackInfoState(podcast);
    podcast.trackInfoTitle = item.getTitle();
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    Podcast4720.fillTrackInfo(podcast);
    podcast.showingTrackInfo = true;
    podcast.showDialog(Podcast4720.DIALOG_TRACK_INFO);
    Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
  }

}
