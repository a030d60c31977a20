package com.mivorio.dev86290.app255458;

/**
 * Turns a chooser selection into refresh(true) on the app instance given.
 */
final class ChooserCallbackAdapter implements ChooserCallback {
	final Youtube58155 youtube;
	
	ChooserCallbackAdapter(Youtube58155 app) {
		youtube = app;
	}

	@Override
	public final void onChosen() {
		youtube.refresh(true);
	}
}
