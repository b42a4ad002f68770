/*
 * Fires a tracking URL as a retryable GET request, either directly or on the shared executor,
 * reporting the outcome through the given HttpCallback.
 */
package io.carty.bidad.sdk;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;

public final class TrackingRequester {

    public final void requestAsync(final String url, final HttpCallback trackingCallback) {
        // A null or empty URL fails at once on the caller's thread with code 0 and no request is
        // made.
        if (TextUtils.isEmpty(url)) {
            trackingCallback.onError(0, "url is null");
            return;
        }
        ThreadManager.getInstance().executor.execute(() -> sendRequest(url, trackingCallback));
    }

    public final void sendRequest(String url, HttpCallback trackingCallback) {
        String safe = url;
        // A URL that fails URL or URI parsing is percent-encoded, keeping : / ? & = unescaped so
        // its scheme, path and query separators survive.
        try {
            new URL(url).toURI();
        } catch (Throwable e) {
            safe = Uri.encode(url, ":/?&=");
        }
        CartyLogger.verbose("CTTrackingHttpRequest url:" + url + " safeUrl:" + safe);
        StringRequestTask task = new StringRequestTask(safe, new DelegatingTrackingCallback(trackingCallback));
        task.method = "GET";
        task.retryable = true;
        task.execute();
    }
}
