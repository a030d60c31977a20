/*
 * Holds references to a row's four text views and its marker image; it has no logic of its own.
 */
package com.mivorio.dev86290.app255458;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one row of the podcast's episode list. */
final class PlaylistRowHolder {
	TextView title;
	TextView description;
	TextView status;
	TextView date;
	ImageView playMarker;
}
