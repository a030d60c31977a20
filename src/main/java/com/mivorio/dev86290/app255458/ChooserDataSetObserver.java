package com.mivorio.dev86290.app255458;

import android.database.DataSetObserver;

/**
 * Updates the chooser's appearance on data change. Invalidation is not overridden and triggers no
 * update.
 */
final class ChooserDataSetObserver extends DataSetObserver {
	final ActivityChooserView chooser;
	
	ChooserDataSetObserver(ActivityChooserView av) {
		chooser = av;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
        chooser.updateAppearance();
	}
}
