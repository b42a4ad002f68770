/*
 * Calls a BatchResultCallback once finishedCount equals expectedCount, passing true only when
 * successCount also matches. For example, with expectedCount 3, finishedCount 3 and successCount 2
 * it reports false. The tracker is held weakly, so a collected tracker suppresses the callback.
 * Both counters start at 0 and are not changed here.
 */
package io.carty.bidad.sdk;

import java.lang.ref.WeakReference;

public final class BatchResultCounter {
    public final int expectedCount;
    public final WeakReference ownerRef;
    public final BatchResultCallback callback;
    public int successCount;
    public int finishedCount;

    public BatchResultCounter(int expectedCount, AdEventTracker owner, BatchResultCallback callback) {
        this.expectedCount = expectedCount;
        this.ownerRef = new WeakReference(owner);
        this.callback = callback;
    }

    public final synchronized void checkCompleted() {
        if (this.expectedCount != this.finishedCount || this.ownerRef == null || this.ownerRef.get() == null) {
            return;
        }
        this.callback.onResult(this.successCount == this.finishedCount, (AdEventTracker) this.ownerRef.get());
    }
}
