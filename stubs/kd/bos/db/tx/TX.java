// Stand-in for the platform class kd.bos.db.tx.TX: starts transactions over the store.
package kd.bos.db.tx;

/**
 * Transactions per thread; required() joins the running one, requiresNew() starts its own.
 */
public class TX {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();
    private static int rollbackCount;

    public static TXHandle required() {
        TXHandle handle = new TXHandle(CURRENT.get(), CURRENT.get());
        CURRENT.set(handle);
        return handle;
    }

    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(null, CURRENT.get());
        CURRENT.set(handle);
        return handle;
    }

    /**
     * How many transactions were rolled back so far.
     */
    public static synchronized int getRollbackCount() {
        return rollbackCount;
    }

    static synchronized void recordRollback() {
        rollbackCount++;
    }

    static void end(TXHandle handle, TXHandle outer) {
        if (CURRENT.get() == handle) {
            CURRENT.set(outer);
        }
    }
}
