/*
 * Provides the shared ConfigHolder, created when this class is first loaded.
 */
package com.mivorio.dev86290.app255458;

final class ConfigHolderProvider {
	public static final ConfigHolder instance = new ConfigHolder();
}
