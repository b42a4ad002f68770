/*
 * Delivers finished image loads, on the given Looper, to every callback waiting for the same URL.
 * Each message carries the URL under image_key and an image_already_cached flag. Its what value
 * selects the outcome: 1 reads the bitmap back from the loader's cache, 3 hands over raw bytes in
 * obj, and 2 reports an error code in arg1 with text under image_message.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.List;

public final class ImageLoadHandler extends Handler {
    public final ImageCacheManager imageLoader;

    public ImageLoadHandler(ImageCacheManager loader, Looper looper) {
        super(looper);
        imageLoader = loader;
    }

    public final void handleMessage(Message message) {
        boolean alreadyCached = false;
        // Messages without a data Bundle are ignored.
        if (message != null && message.getData() != null) {
            String imageUrl = message.getData().getString("image_key");
            if (message.getData().getBoolean("image_already_cached", false)) {
                alreadyCached = true;
            }
            List callbacks;
            // The list is removed rather than just read, so these callbacks are notified for this
            // message only.
            synchronized (imageLoader.pendingCallbacks) {
                callbacks = (List) imageLoader.pendingCallbacks.remove(imageUrl);
            }
            if (callbacks != null && !callbacks.isEmpty()) {
                Iterator callbackIterator;
                ImageLoadCallback callback;
                if (message.what == 1) {
                    // A cache miss at this point turns the success into onLoadError with code 2
                    // for every non-null callback.
                    Bitmap bitmap = imageLoader.getCachedBitmap(imageUrl);
                    callbackIterator = callbacks.iterator();
                    while (callbackIterator.hasNext()) {
                        callback = (ImageLoadCallback) callbackIterator.next();
                        if (callback == null) {
                            continue;
                        } else if (bitmap != null) {
                            callback.onBitmapLoaded(imageUrl, bitmap, alreadyCached);
                        } else {
                            callback.onLoadError(imageUrl, 2, "Bitmap load fail");
                        }
                    }
                } else if (message.what == 3) {
                    if (message.obj instanceof byte[]) {
                        byte[] imageBytes = (byte[]) message.obj;
                        callbackIterator = callbacks.iterator();
                        while (callbackIterator.hasNext()) {
                            callback = (ImageLoadCallback) callbackIterator.next();
                            if (callback != null) {
                                callback.onBytesLoaded(imageUrl, imageBytes, alreadyCached);
                            }
                        }
                    }
                } else if (message.what == 2) {
                    String errMessage = message.getData().getString("image_message");
                    callbackIterator = callbacks.iterator();
                    while (callbackIterator.hasNext()) {
                        callback = (ImageLoadCallback) callbackIterator.next();
                        if (callback != null) {
                            // arg1 is forwarded unchanged as the error code.
                            callback.onLoadError(imageUrl, message.arg1, errMessage);
                        }
                    }
                }
            }
        }
    }
}
