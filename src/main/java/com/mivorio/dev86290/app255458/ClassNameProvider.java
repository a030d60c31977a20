/*
 * Gives the package-relative class names of the screens a list opens from its entries.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;

/** Supplies the class names of the screens a list launches, package-relative. */
interface ClassNameProvider {
	String[] getClassNamesArray(Context context);
}
