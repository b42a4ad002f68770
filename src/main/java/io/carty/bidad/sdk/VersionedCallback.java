/*
 * Calls a ResultCallback2 once finishedCount equals generation, passing true only when
 * successCount also matches. For example, with generation 3, finishedCount 3 and successCount 2
 * it reports false. The tracker is held weakly, so a collected tracker suppresses the callback.
 * Both counters start at 0 and are not changed here.
 */
package io.carty.bidad.sdk;

import java.lang.ref.WeakReference;

public final class VersionedCallback {
    public final int generation;
    public final WeakReference ownerRef;
    public final ResultCallback2 callback;
    public int successCount;
    public int finishedCount;

    public VersionedCallback(int generation, AdEventTracker owner, ResultCallback2 callback) {
        this.generation = generation;
        this.ownerRef = new WeakReference(owner);
        this.callback = callback;
    }

    public final synchronized void checkCompleted() {
        if (this.generation != this.finishedCount || this.ownerRef == null || this.ownerRef.get() == null) {
            return;
        }
        this.callback.onResult(this.successCount == this.finishedCount, (AdEventTracker) this.ownerRef.get());
    }
}
