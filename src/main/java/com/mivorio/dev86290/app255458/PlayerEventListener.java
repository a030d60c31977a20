/*
 * Adds nothing to BaseListener; its methods are inherited unchanged.
 */
package com.mivorio.dev86290.app255458;

public interface PlayerEventListener extends BaseListener {

}
