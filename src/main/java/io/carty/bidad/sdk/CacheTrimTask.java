/*
 * A Callable that trims a DiskLruCache and compacts its journal while holding the cache's lock. It
 * does nothing once the journal writer is closed, since a null writer means there is no open
 * journal.
 */
package io.carty.bidad.sdk;

import java.util.Map;
import java.util.concurrent.Callable;

public final class CacheTrimTask implements Callable {

    public final DiskLruCache state;

    public CacheTrimTask(DiskLruCache state) {
        this.state = state;
    }

    @Override
    public final Object call() {
        synchronized (this.state) {
            if (this.state.journalWriter != null) {
                // Remove the oldest entries while the cache size exceeds the limit.
                while (this.state.size > this.state.maxSize) {
                    this.state.remove((String) ((Map.Entry) this.state.lruEntries.entrySet().iterator().next()).getKey());
                }

                // A rebuild happens only when redundantOpCount is at least 2000 and also at least
                // the entry count. For example, 2500 redundant ops with 3000 entries returns
                // without rebuilding.
                if (this.state.redundantOpCount < 2000 || this.state.redundantOpCount < this.state.lruEntries.size()) {
                    return null;
                }

                this.state.rebuildJournal();
                // After rebuildJournal the counter is reset, so the next compaction needs another
                // round of redundant operations.
                this.state.redundantOpCount = 0;
            }
        }
        return null;
    }
}
