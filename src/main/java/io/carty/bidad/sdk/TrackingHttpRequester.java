/*
 * Fires GET tracking requests on ThreadManager's executor, wrapping the caller's callback in
 * TrackingCallback. A null or empty URL sends nothing and calls onSuccess(0, "url is null") on the
 * calling thread.
 */
package io.carty.bidad.sdk;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;

public final class TrackingHttpRequester {

    public final void requestAsync(final String url, final ResultCallback2 callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onSuccess(0, "url is null");
        } else {
            ThreadManager.getInstance().executor.execute(
                    () -> TrackingHttpRequester.this.sendRequest(url, callback)
            );
        }
    }

    public final void sendRequest(final String url, ResultCallback2 callback) {
        String enUrl;
        try {
            (new URL(url)).toURI();
            enUrl = url;
        } catch (Throwable throwable) {
            enUrl = Uri.encode(url, ":/?&=");
        }

        final StringBuilder sb = new StringBuilder("CTTrackingHttpRequest url:");
        sb.append(url);
        sb.append(" safeUrl:");
        sb.append(enUrl);
        CartyLogger.verbose(sb.toString());
        // The request runs synchronously here, already on the executor thread.
        StringRequestTask task = new StringRequestTask(enUrl, new TrackingCallback(callback));
        task.method = "GET";
        task.enabled = true;
        task.execute();
    }
}
