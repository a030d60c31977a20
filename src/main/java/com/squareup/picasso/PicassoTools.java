/*
 * Sits in Picasso's package so it can reach an instance's cache field and empty it.
 */
package com.squareup.picasso;

/**
 * Reaches into Picasso's package to empty an instance's memory cache.
 */
public final class PicassoTools {
	public static void clearCache(Picasso picasso) {
		picasso.cache.clear();
	}
}
