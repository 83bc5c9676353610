// Stand-in for the platform class kd.bos.context.RequestContext: the current user of this thread.
package kd.bos.context;

/**
 * The request context of the current thread (inherited by threads it starts). A host sets the
 * current user with {@code RequestContext.get().setCurrUserId(id)}.
 */
public class RequestContext {

    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<RequestContext>() {
        @Override
        protected RequestContext initialValue() {
            return new RequestContext();
        }
    };

    private long currUserId;

    /**
     * The context of the current thread, never null.
     */
    public static RequestContext get() {
        return CURRENT.get();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
