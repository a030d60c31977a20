/*
 * Shows the settings screen built from podcast_preferences and reads the chosen play mode back as
 * a StreamMode.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/** The podcast's settings: the play mode, STREAM or DOWNLOAD_AND_PLAY, kept in the default preferences. */
public class PodcastPreferences extends SherlockPreferenceActivity {
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		addPreferencesFromResource(R.xml.podcast_preferences);
	}

	static StreamMode getPlayMode(Context context) {
		// With no stored value the mode is STREAM; a stored string that is not a StreamMode name
		// makes valueOf throw IllegalArgumentException.
		return StreamMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("play_mode", StreamMode.STREAM.name()));
	}

	/**
	 * Returns the same value as getPlayMode under a second name.
	 */
	static StreamMode getStreamMode(Context context) {
		return getPlayMode(context);
	}
}
