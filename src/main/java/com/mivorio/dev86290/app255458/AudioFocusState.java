/*
 * Audio focus status of AudioService, including whether ducking is allowed.
 */
package com.mivorio.dev86290.app255458;

/** Whether AudioService holds the audio focus, and if not, whether it may keep playing quietly. */
enum AudioFocusState {
	Focused,
	NoFocusNoDuck,
	NoFocusCanDuck
}
