// Stand-in for the platform's transaction handle: the work runs inline; a rollback mark is kept.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    TXHandle() {
    }

    public void markRollback() {
        rollback = true;
    }

    /** Whether the work was marked for rollback (the in-memory store itself has no rollback). */
    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        // nothing to commit: the work already ran inline
    }
}
