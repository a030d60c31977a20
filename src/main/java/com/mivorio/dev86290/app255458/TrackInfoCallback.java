/*
 * Receives loaded audio metadata for one item and shows it in the track-info dialog in place of
 * the loading dialog. Artist, album and year come from the metadata, or are blank when it is null;
 * title and description come from the item. The fields are set between clearTrackInfo and
 * fillTrackInfo, then the showing flag is set and the dialog opened.
 */
package com.mivorio.dev86290.app255458;

final class TrackInfoCallback implements AudioMetadataListener {
  final Podcast4720 podcast;
  final AudioItem item;

  TrackInfoCallback(Podcast4720 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }
  public final void onMetadataLoaded(AudioMetadata info) {
    podcast.removeDialog(Podcast4720.DIALOG_GETTING_TRACK_INFO);
    Podcast4720.clearTrackInfo(podcast);
    podcast.trackInfoTitle = item.getTitle();
    if (info != null) {
      podcast.trackInfoArtist = info.getArtist();
      podcast.trackInfoAlbum = info.getAlbum();
      podcast.trackInfoYear = info.getYear();
    } else {
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
    }
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    Podcast4720.fillTrackInfo(podcast);
    podcast.showingTrackInfo = true;
    Podcast4720.resetTrackInfoState(podcast);
    podcast.showDialog(Podcast4720.DIALOG_TRACK_INFO);
    Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
  }
}
