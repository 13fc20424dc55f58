// Stand-in for the platform's thread pools: real executors on daemon threads that carry the caller's
// request context. With system property kd.threads.inline=true, one-off tasks run in the caller's thread.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class ThreadPools {

    private static final Log LOG = LogFactory.getLog(ThreadPools.class);
    private static final ExecutorService ONCE = Executors.newCachedThreadPool(factory("once"));

    private ThreadPools() {
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name, Executors.newFixedThreadPool(Math.max(1, size), factory(name)));
    }

    public static void executeOnce(String name, Runnable task) {
        run(task);
    }

    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        run(task);
    }

    private static void run(Runnable task) {
        Runnable r = withContext(task);
        if (Boolean.getBoolean("kd.threads.inline")) {
            r.run();
        } else {
            ONCE.execute(r);
        }
    }

    /** Wraps task so that it runs with a copy of the submitting thread's request context. */
    static Runnable withContext(Runnable task) {
        RequestContext ctx = RequestContext.get().copy();
        return () -> {
            RequestContext.set(ctx);
            try {
                task.run();
            } catch (RuntimeException e) {
                LOG.error("thread pool task failed", e);
                if (Boolean.getBoolean("kd.threads.inline")) {
                    throw e;
                }
            }
        };
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
