package com.mivorio.dev86290.app255458;

import android.database.DataSetObserver;

/**
 * Relays change and invalidation events to chooser.adapter so its list follows the source data.
 */
final class ChooserAdapterObserver extends DataSetObserver {
	final ActivityChooserView chooser;
	
	ChooserAdapterObserver(ActivityChooserView av) {
		chooser = av;
	}
	
	@Override
	public final void onChanged() {
		super.onChanged();
		chooser.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
		chooser.adapter.notifyDataSetInvalidated();
	}
}
