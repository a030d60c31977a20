/*
 * Source kinds PlayerController records; NONE until a setDataSource overload succeeds.
 */
package com.mivorio.dev86290.app255458;

public enum DataSourceType {
		NONE,
		FILE_DESCRIPTOR,
		PATH_OR_URL,
		CONTENT_URI
}
