/*
 * Declares an empty final class with no constants or other members.
 */
package com.mivorio.dev86290.app255458;

public final class AppConstants {
}
