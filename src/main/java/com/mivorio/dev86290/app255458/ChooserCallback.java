package com.mivorio.dev86290.app255458;

public interface ChooserCallback {
    /**
     * Takes no arguments, so the chosen value must be read elsewhere.
     */
    public void onChosen();
}
