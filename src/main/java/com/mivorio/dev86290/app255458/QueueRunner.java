/*
 * Worker body that drains ImageLoader's pending queue on a background thread: cached bitmaps go
 * out through DeliverCachedRunner, others are fetched, cached and sent through
 * DeliverBitmapRunner, each posted to the loader's handler.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.Bitmap;

final class QueueRunner
implements Runnable {
    final ImageLoader owner;

    QueueRunner(ImageLoader imageLoader) {
        this.owner = imageLoader;
    }

    @Override
    public final void run() {
        synchronized (this) {
            ImageLoadRequest request;
            while ((request = this.owner.next()) != null) {
                if (this.owner.cache.contains(request.key) && this.owner.cache.get(request.key) != null) {
                    this.owner.handler.post(new DeliverCachedRunner(this, request));
                    continue;
                }
                Bitmap bitmap = BitmapFetcher.fetch(request.key);
                // A failed fetch drops the request without calling its callback.
                if (bitmap == null) continue;
                this.owner.cache.put(request.key, bitmap);
                this.owner.handler.post(new DeliverBitmapRunner(this, request, bitmap));
            }
        }
    }
}
