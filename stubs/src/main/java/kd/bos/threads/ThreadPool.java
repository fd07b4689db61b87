// Stand-in for the host platform API: a named pool of daemon threads.
package kd.bos.threads;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    /** Work submitted to any pool and not yet finished. */
    private static final Set<Future<?>> PENDING = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private final ExecutorService executor;

    public ThreadPool(String name, int size) {
        AtomicInteger count = new AtomicInteger();
        this.executor = Executors.newFixedThreadPool(Math.max(1, size), r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    public <T> Future<T> submit(Callable<T> task) {
        FutureTask<T> future = new FutureTask<T>(task) {
            @Override
            protected void done() {
                PENDING.remove(this);
            }
        };
        PENDING.add(future);
        executor.execute(future);
        return future;
    }

    /** Waits until no submitted work is left (or the timeout passes); true when idle. */
    public static boolean awaitIdle(long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!PENDING.isEmpty()) {
            if (System.nanoTime() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }
}
