package com.mivorio.dev86290.app255458;

/** Common type of the player's listener interfaces. */
interface BaseListener {
}
