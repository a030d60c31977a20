/*
 * Swaps the loading dialog for the track-info dialog once a stream's ICY metadata arrives. It
 * fills the Podcast4720 screen's track-info fields from the stream and from the playlist item.
 */
package com.mivorio.dev86290.app255458;

/** Shows the track-info dialog of a live stream once its ICY station name and title are read. */
final class LoadCallback implements MetadataListener {
	final Podcast4720 podcast;
	final AudioItem item;

	LoadCallback(Podcast4720 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	public final void onMetadata(String title, String streamName) {
		podcast.removeDialog(Podcast4720.DIALOG_GETTING_TRACK_INFO);
		Podcast4720.clearTrackInfo(podcast);
		// A null or empty stream title falls back to the item's own title. The description always
		// comes from the item.
		podcast.trackInfoTitle = title != null && title.length() > 0 ? title : item.getTitle();
		podcast.trackInfoShoutcast = streamName;
		podcast.trackInfoDescription = item.getDescription();
		Podcast4720.fillTrackInfo(podcast);
		podcast.showingTrackInfo = true;
		Podcast4720.resetTrackInfoState(podcast);
		podcast.showDialog(Podcast4720.DIALOG_TRACK_INFO);
	}
}
