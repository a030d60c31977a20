/*
 * Reads tag metadata from an asset file descriptor on a background thread and hands the result to
 * a listener on the main thread. Extraction fills a MetadataBuilder from a MediaMetadataRetriever
 * and falls back to AudioMetadata.empty() when the descriptor is null or reading fails. Cancelling
 * drops the listener, and onPostExecute also checks isCancelled, so a cancelled task delivers
 * nothing.
 */
package com.mivorio.dev86290.app255458;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class AudioMetadataTask extends AsyncTask<AssetFileDescriptor, Void, AudioMetadata> implements BackgroundTask {
	private AudioMetadataListener listener;
	public AudioMetadataTask(AudioMetadataListener listener) {
		this.listener = listener;
    }
	/**
	 * Only the first descriptor is read and any further ones are ignored; a null first element
	 * yields the empty metadata.
	 */
	private static AudioMetadata extractAudioMetadata(AssetFileDescriptor... params) {
		if (params[0] != null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				AssetFileDescriptor afd = params[0];
				// The start offset and length limit reading to the asset's range within the file
				// the descriptor opens.
				retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				final MetadataBuilder builder = 
					new MetadataBuilder().
					title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).
					artist((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)!=null)?retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST):retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).
					album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).
					year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).
					duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).
					genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
				return builder.build();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}  finally {
				// The retriever is released on success and on failure alike, including after the
				// return above.
				try { retriever.release(); } catch (java.io.IOException e) { }
			}
		}
		return AudioMetadata.empty();
	}
	@Override
	protected final AudioMetadata doInBackground(AssetFileDescriptor... params) {
		return extractAudioMetadata(params);
	}
	@Override
	protected final void onCancelled() {
		this.listener = null;			// Null the listener...
	}
	@Override
    protected final void onPostExecute(AudioMetadata result) {
		if (!isCancelled() && (this.listener != null)) {
			
            this.listener.onMetadataLoaded(result);
            
        }
		
    }
}
