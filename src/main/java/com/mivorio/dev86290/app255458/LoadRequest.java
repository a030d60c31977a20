/*
 * One queued icon load: the array index to read and the target to notify.
 */
package com.mivorio.dev86290.app255458;

final class LoadRequest {
	final DrawableLoader owner;
	public DrawableTarget target;
	public int iconIndex;
	LoadRequest(DrawableLoader owner) { this.owner = owner; }
}
