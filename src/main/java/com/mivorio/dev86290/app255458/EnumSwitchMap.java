/*
 * Lookup tables that map PlaylistStatus and RepeatMode ordinals to case numbers 1 to 3, so
 * switches on these enums can branch on fixed integers.
 */
package com.mivorio.dev86290.app255458;

final class EnumSwitchMap {
  static final int[] $SwitchMap$com$mivorio$dev86290$app255458$PlaylistStatus = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev86290$app255458$RepeatMode;
  /**
   * Each entry is set in its own try, so a constant missing at runtime, which throws
   * NoSuchFieldError, only leaves its slot at 0, as does any constant not listed.
   */
  static
  {
    try {
      $SwitchMap$com$mivorio$dev86290$app255458$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch(NoSuchFieldError nosuchfielderror) { }
    try {
      $SwitchMap$com$mivorio$dev86290$app255458$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch(NoSuchFieldError nosuchfielderror1) { }
    try {
      $SwitchMap$com$mivorio$dev86290$app255458$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch(NoSuchFieldError nosuchfielderror2) { }
    $SwitchMap$com$mivorio$dev86290$app255458$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$mivorio$dev86290$app255458$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch(NoSuchFieldError nosuchfielderror3) { }
    try {
      $SwitchMap$com$mivorio$dev86290$app255458$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch(NoSuchFieldError nosuchfielderror4) { }
    try {
      $SwitchMap$com$mivorio$dev86290$app255458$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch(NoSuchFieldError nosuchfielderror5) { }
  }
}
