// Stand-in for the platform class kd.bos.threads.ThreadPools: makes (synchronous) thread pools.
package kd.bos.threads;

/**
 * Factory of thread pools; sizes are accepted and ignored since tasks run in the caller's thread.
 */
public class ThreadPools {

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(name);
    }
}
