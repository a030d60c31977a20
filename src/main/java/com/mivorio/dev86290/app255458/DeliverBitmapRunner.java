package com.mivorio.dev86290.app255458;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Posted to the handler so that a freshly fetched bitmap reaches the callback on the handler's
 * thread.
 */
final class DeliverBitmapRunner
implements Runnable {
    final Bitmap bitmap;
    final LoadRequest2 request;
    final QueueRunner worker;

    DeliverBitmapRunner(QueueRunner queueRunner, LoadRequest2 loadRequest2, Bitmap bitmap) {
        this.worker = queueRunner;
        this.request = loadRequest2;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onLoaded(new BitmapDrawable(this.bitmap));
        }
    }
}
