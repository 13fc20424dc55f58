// Stand-in for the platform's transaction handle: the work runs inline; a rollback mark is kept.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private final String name;
    private boolean rollback;
    private boolean closed;

    TXHandle(String name) {
        this.name = name;
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "TX(" + name + (rollback ? ", rollback" : "") + (closed ? ", closed" : "") + ")";
    }
}
