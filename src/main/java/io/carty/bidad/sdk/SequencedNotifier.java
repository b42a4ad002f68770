/*
 * Holds public counters for a batch of expected results and reports once completedCount reaches
 * expectedCount.
 */
package io.carty.bidad.sdk;

import java.lang.ref.WeakReference;

public final class SequencedNotifier {
    public int successCount;
    public int completedCount;
    public final int expectedCount;
    public final WeakReference callbackRef;
    public final ViewabilityListener listener;

    public SequencedNotifier(int expectedCount, AdCallback callback, ViewabilityListener listener) {
        this.expectedCount = expectedCount;
        this.callbackRef = new WeakReference<>(callback);
        this.listener = listener;
    }

    /**
     * Reports whether every completed item succeeded, and only while the callback is still
     * referenced; for example expected 3, completed 3, success 2 reports false.
     */
    public final synchronized void notifyIfComplete() {
        if (this.expectedCount == this.completedCount && this.callbackRef != null && this.callbackRef.get() != null) {
            this.listener.onViewabilityChanged(this.successCount == this.completedCount, (AdCallback) this.callbackRef.get());
        }
    }
}
