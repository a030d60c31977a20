package com.mivorio.dev86290.app255458;

import android.graphics.Bitmap;

/**
 * Drains the pending queue oldest first, then returns, which ends the thread.
 */
final class QueueRunner
implements Runnable {
    final ImageLoader owner;

    QueueRunner(ImageLoader imageLoader) {
        this.owner = imageLoader;
    }

    @Override
    public final void run() {
        synchronized (this) {
            while (this.owner.pending.size() > 0) {
                LoadRequest2 loadRequest2 = this.owner.pending.remove(0);
                // Cached bitmaps are handed over on the handler thread without fetching again.
                if (this.owner.cache.contains(loadRequest2.key) && this.owner.cache.get2(loadRequest2.key) != null) {
                    this.owner.handler.post(new DeliverCachedRunner(this, loadRequest2));
                    continue;
                }
                Bitmap bitmap = BitmapFetcher.fetch(loadRequest2.key);
                // A failed fetch is dropped, and its callback is never called.
                if (bitmap == null) continue;
                this.owner.cache.put(loadRequest2.key, bitmap);
                this.owner.handler.post(new DeliverBitmapRunner(this, loadRequest2, bitmap));
            }
        }
    }
}
