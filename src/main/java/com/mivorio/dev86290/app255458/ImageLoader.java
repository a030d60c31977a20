package com.mivorio.dev86290.app255458;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Loads bitmaps on one background thread and delivers the results through a Handler bound to the
 * creating thread.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getName();
    final BitmapCache cache;
    final Handler handler = new Handler();
    private Thread loaderThread;
    final ArrayList<ImageLoadRequest> pending;
    private final QueueRunner queueRunner = new QueueRunner(this);

    private ImageLoader(BitmapCache bitmapCache) {
        this.loaderThread = new Thread(this.queueRunner);
        this.cache = bitmapCache;
        this.pending = new ArrayList<>();
    }

    public static ImageLoader create() {
        return new ImageLoader(new MemoryBitmapCache());
    }

    /**
     * A cache hit returns a drawable at once. Otherwise the request is queued, null is returned,
     * and the callback gets the image later.
     */
    public final synchronized Drawable load(String url, DrawableCallback drawableCallback) {
        if (this.cache.contains(url)) {
            Bitmap bitmap = this.cache.get(url);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }
        ImageLoadRequest request = new ImageLoadRequest(this);
        request.key = url;
        request.callback = drawableCallback;
        this.pending.add(request);
        // A Thread can start only once; next() leaves a new, unstarted thread for a finished worker.
        if (this.loaderThread.getState() == Thread.State.NEW) {
            this.loaderThread.start();
            return null;
        }
        return null;
    }

    /**
     * The oldest pending request. With none left the worker ends, and a new thread is put in its
     * place at once, so a request queued after this starts it.
     */
    final synchronized ImageLoadRequest next() {
        if (this.pending.isEmpty()) {
            this.loaderThread = new Thread(this.queueRunner);
            return null;
        }
        return this.pending.remove(0);
    }
}
