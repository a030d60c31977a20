package com.mivorio.dev86290.app255458;

/** Ad network stand-in: shows nothing. */
final class AdNetworkFour extends AdNetwork {
}
