// Stand-in for the platform class kd.bos.threads.ThreadPool: runs each task at once in the caller's thread.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * A pool whose tasks run synchronously in the submitting thread, so their effects (and the
 * current user) are those of the caller and are visible when the call returns.
 */
public class ThreadPool {

    private static final Log LOG = LogFactory.getLog(ThreadPool.class);

    private final String name;

    public ThreadPool(String name) {
        this.name = name;
    }

    /**
     * Runs the task now; a failure is logged, not thrown, as it would be on a pool thread.
     */
    public void execute(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOG.error("task of pool " + name + " failed", e);
        }
    }

    /**
     * Runs the task now and returns its completed future (holding the result or the failure).
     */
    public <T> Future<T> submit(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        future.run();
        return future;
    }
}
