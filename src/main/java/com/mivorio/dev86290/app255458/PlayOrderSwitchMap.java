package com.mivorio.dev86290.app255458;

final class PlayOrderSwitchMap {

	/**
	 * Indexed by ShuffleMode ordinal. Each case number is fixed, and slots that are not set stay 0.
	 */
	static final int[] $SwitchMap$com$mivorio$dev86290$app255458$ShuffleMode = new int[ShuffleMode.values().length];
	
	static {
		// Each entry is caught on its own, so a ShuffleMode constant missing at run time leaves its
		// slot 0 instead of failing class initialization.
		try {
			$SwitchMap$com$mivorio$dev86290$app255458$ShuffleMode[ShuffleMode.RANDOM.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev86290$app255458$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev86290$app255458$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
