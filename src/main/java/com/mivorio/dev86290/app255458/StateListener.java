/*
 * Marker interface with no methods; setState holds one but calls nothing.
 */
package com.mivorio.dev86290.app255458;

public interface StateListener {
}
