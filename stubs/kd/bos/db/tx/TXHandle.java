// Stand-in for the platform class kd.bos.db.tx.TXHandle: a transaction over the store that can be rolled back.
package kd.bos.db.tx;

import kd.bos.dataentity.entity.DataStore;

/**
 * A transaction: the outermost handle of a thread takes a snapshot of the store and, when it is
 * closed after markRollback (on it or on a joined inner handle), restores it.
 */
public class TXHandle implements AutoCloseable {

    private final TXHandle outer;
    private final Object snapshot;
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle outer) {
        this.outer = outer;
        this.snapshot = outer == null ? DataStore.snapshot() : null;
    }

    public void markRollback() {
        rollback = true;
        if (outer != null) {
            outer.markRollback();
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.end(this, outer);
        if (outer == null && rollback) {
            DataStore.restore(snapshot);
        }
    }
}
