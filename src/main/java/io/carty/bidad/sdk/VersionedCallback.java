/*
 * Calls a ResultCallback2 once completedCount equals generation, passing true only when
 * pendingCount also matches. For example, with generation 3, completedCount 3 and pendingCount 2
 * it reports false. The tracker is held weakly, so a collected tracker suppresses the callback.
 * Both counters start at 0 and are not changed here.
 */
package io.carty.bidad.sdk;

import java.lang.ref.WeakReference;

public final class VersionedCallback {
    public final int generation;
    public final WeakReference ownerRef;
    public final ResultCallback2 callback;
    public int pendingCount;
    public int completedCount;

    public VersionedCallback(int generation, AdEventTracker owner, ResultCallback2 callback) {
        this.generation = generation;
        this.ownerRef = new WeakReference(owner);
        this.callback = callback;
    }

    public final synchronized void dispatch() {
        if (this.generation != this.completedCount || this.ownerRef == null || this.ownerRef.get() == null) {
            return;
        }
        this.callback.onResult(this.pendingCount == this.completedCount, (AdEventTracker) this.ownerRef.get());
    }
}
