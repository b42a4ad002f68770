/*
 * Reports a failed interactive ad open, first as an analytics event and then to the listener.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.interactive.CTInteractiveAdListener;

/** 互动广告打开失败：上报事件并回调 onAdOpenFailed。 */
public final class InteractiveAdNotifier {
    public CTInteractiveAdListener listener;
    public AdEventTracker tracker;

    public final void notifyOpenFailed(int errorCode, String message) {
        // The listener is read once into a local, so the callback goes to the listener present
        // when reporting began.
        final CTInteractiveAdListener l = listener;
        if (tracker != null) {
            EventReport event = tracker.createEvent(910);
            event.setEc(errorCode);
            if (!TextUtils.isEmpty(message)) event.setEmsg(message);
            // Elapsed time since the tracker's network start is cast to int milliseconds.
            event.setRt((int) (System.currentTimeMillis() - tracker.networkStartTime));
            AdEventTracker.saveEvent(event, tracker.adType);
        }
        // The listener receives the same errorCode that was reported, with the given message.
        if (l != null) l.onAdOpenFailed(new CTAdError(errorCode, message));
    }
}
