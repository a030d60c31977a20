package com.mivorio.dev86290.app255458;

import android.view.ViewTreeObserver;

/**
 * After each layout pass, a showing popup is dismissed if the chooser is no longer shown.
 * Otherwise it is shown again and the provider is told its sub-UI is visible.
 */
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ActivityChooserView chooser; 
	
	ChooserLayoutListener(ActivityChooserView activityChooserView) {
		chooser = activityChooserView;
	}
	
	@Override
	public final void onGlobalLayout() {
		if (chooser.isShowingPopup()) {
            if (!chooser.isShown()) {
                chooser.getPopup().dismiss();
            } else {
            	chooser.getPopup().show();
                if (chooser.provider != null) {
                    chooser.provider.subUiVisibilityChanged(true);
                }
            }
        }
	}
}
