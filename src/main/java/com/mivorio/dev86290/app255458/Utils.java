/*
 * Declares a final class with no members, constructors or behaviour.
 */
package com.mivorio.dev86290.app255458;

public final class Utils {
}
