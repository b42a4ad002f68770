/*
 * Wraps an ImageLoadCallback so that each load outcome is first reported to the AdEventTracker
 * with the slot and start time, then passed to the wrapped callback on the main thread. Reporting
 * runs on whatever thread delivered the result, and only the delegate call is posted. A null
 * reporter skips reporting and a null delegate skips forwarding.
 */
package io.carty.bidad.sdk;

import android.graphics.Bitmap;

public final class ReportingCallback implements ImageLoadCallback {
    public final ImageLoadCallback delegate;
    public final AdEventTracker reporter;
    public final int adSlot;
    /**
     * Start timestamp, passed unchanged to every reportDownloadImageEnd call.
     */
    public final long loadStartMillis;

    public ReportingCallback(AdEventTracker reporter, int adSlot, long loadStartMillis, ImageLoadCallback delegate) {
        this.reporter = reporter;
        this.adSlot = adSlot;
        this.loadStartMillis = loadStartMillis;
        this.delegate = delegate;
    }

    @Override
    public void onBitmapLoaded(String imgUrl, Bitmap bitmap, boolean download) {
        if (reporter != null) {
            // A successful load reports result code 2001 when download is true and 1 otherwise,
            // with no reason text.
            reporter.reportDownloadImageEnd(download ? 2001 : 1, null, adSlot, loadStartMillis);
        }
        ThreadManager.getInstance().runOnMainThread(() -> {
            if (delegate != null) {
                delegate.onBitmapLoaded(imgUrl, bitmap, download);
            }
        });
    }

    @Override
    public void onBytesLoaded(String imgUrl, byte[] bytes, boolean download) {
        if (reporter != null) {
            reporter.reportDownloadImageEnd(download ? 2001 : 1, null, adSlot, loadStartMillis);
        }
        ThreadManager.getInstance().runOnMainThread(() -> {
            if (delegate != null) {
                delegate.onBytesLoaded(imgUrl, bytes, download);
            }
        });
    }

    @Override
    public void onLoadError(final String imgUrl, final int errorCode, final String reason) {
        if (reporter != null) {
            // A failed load reports the loader's own errorCode and reason as the result.
            reporter.reportDownloadImageEnd(errorCode, reason, adSlot, loadStartMillis);
        }

        ThreadManager.getInstance().runOnMainThread(() -> {
            if (delegate != null) {
                delegate.onLoadError(imgUrl, errorCode, reason);
            }
        });
    }
}
