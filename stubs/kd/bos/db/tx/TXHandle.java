// Stand-in for the platform's transaction handle: the work runs inline; a rollback mark is kept.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    TXHandle() {
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        // nothing to commit: the work already ran inline
    }
}
