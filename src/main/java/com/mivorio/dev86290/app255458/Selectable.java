/*
 * Declares an interface with no members, usable only as a type marker.
 */
package com.mivorio.dev86290.app255458;

public interface Selectable {
}
