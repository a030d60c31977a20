/*
 * Posted to the loader's handler to hand a freshly fetched bitmap to the request's callback as a
 * new BitmapDrawable; a request without a callback is skipped, though QueueRunner has already
 * cached the bitmap.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DeliverBitmapRunner
implements Runnable {
    final Bitmap bitmap;
    final ImageLoadRequest request;
    final QueueRunner worker;

    DeliverBitmapRunner(QueueRunner queueRunner, ImageLoadRequest request, Bitmap bitmap) {
        this.worker = queueRunner;
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onLoaded(new BitmapDrawable(this.bitmap));
        }
    }
}
