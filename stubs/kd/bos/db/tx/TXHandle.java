// Stand-in for the platform's transaction handle: the work runs inline; closed with a rollback mark, it puts the store back as it was when the handle was made.
package kd.bos.db.tx;

import kd.bos.orm.store.MemoryStore;

public class TXHandle implements AutoCloseable {
    private final MemoryStore.Snapshot begun = MemoryStore.snapshot();
    private boolean rollback;

    TXHandle() {
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        // nothing to commit: the work already ran inline
        if (rollback) {
            MemoryStore.restore(begun);
        }
    }
}
