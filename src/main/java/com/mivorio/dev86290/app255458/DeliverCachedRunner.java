/*
 * Posted for requests whose bitmap was already cached; it looks the bitmap up again when it runs
 * and calls back only if it is still there, since its soft reference may be cleared after
 * QueueRunner's check.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DeliverCachedRunner
implements Runnable {
    final ImageLoadRequest request;
    final QueueRunner worker;

    DeliverCachedRunner(QueueRunner queueRunner, ImageLoadRequest request) {
        this.worker = queueRunner;
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            Bitmap bitmap = this.worker.owner.cache.get(this.request.key);
            if (bitmap != null) {
                this.request.callback.onLoaded(new BitmapDrawable(bitmap));
            }
        }
    }
}
