// Stand-in for the platform class kd.bos.db.tx.TX: starts transactions over the store.
package kd.bos.db.tx;

/**
 * Transactions per thread; required() joins the running one.
 */
public class TX {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle handle = new TXHandle(CURRENT.get());
        CURRENT.set(handle);
        return handle;
    }

    static void end(TXHandle handle, TXHandle outer) {
        if (CURRENT.get() == handle) {
            CURRENT.set(outer);
        }
    }
}
