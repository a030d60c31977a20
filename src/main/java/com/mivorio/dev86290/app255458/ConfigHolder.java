/*
 * Empty holder type whose package-private constructor limits creation to this package.
 */
package com.mivorio.dev86290.app255458;

public final class ConfigHolder {
    ConfigHolder() { }
}
