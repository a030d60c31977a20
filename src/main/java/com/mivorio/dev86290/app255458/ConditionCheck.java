/*
 * Declares one check that reports whether something is ready.
 */
package com.mivorio.dev86290.app255458;

public interface ConditionCheck {
	public boolean isReady();
}
