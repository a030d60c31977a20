/*
 * Marker interface with no methods; PlayerController stores one but invokes nothing.
 */
package com.mivorio.dev86290.app255458;

public interface PlaybackListener {
}
