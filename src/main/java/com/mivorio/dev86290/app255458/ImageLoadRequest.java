/*
 * Pairs an image key with the callback for its drawable, tied to the ImageLoader that created it.
 */
package com.mivorio.dev86290.app255458;

/**
 * One queued image load: the URL key and the callback for its result.
 */
final class ImageLoadRequest {
    public DrawableCallback callback;
    public String key;
    final ImageLoader owner;

    ImageLoadRequest(ImageLoader imageLoader) {
        this.owner = imageLoader;
    }
}
