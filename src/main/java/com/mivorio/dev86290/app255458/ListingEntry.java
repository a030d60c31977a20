/*
 * Record for one ListingCatalog entry; the text fields start empty and tags starts as an empty
 * list, so none of them is null after construction.
 */
package com.mivorio.dev86290.app255458;

import java.util.ArrayList;
import java.util.List;

final class ListingEntry {
	final ListingCatalog owner;
	String name;
	String iconName;
	List<String> tags;
	String subtitle;
	String description;
	ListingEntry(ListingCatalog owner) {
		this.owner = owner;
		name = "";
		iconName = "";
		subtitle = "";
		description = "";
		tags = new ArrayList<String>();
	}
}
