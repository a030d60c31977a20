/*
 * Holds a fixed reference to one PlayerController, set at construction.
 */
package com.mivorio.dev86290.app255458;

public final class PlayerHolder {
	final PlayerController player;
	
	public PlayerHolder(PlayerController player){
		this.player = player;
	}
}
