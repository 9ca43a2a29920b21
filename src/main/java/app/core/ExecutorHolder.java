package app.core;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A shared background pool, plus helpers to run tasks on a given executor and wait for them.
 */
public class ExecutorHolder {

    private static final int processorCount = Runtime.getRuntime().availableProcessors();

    public static final ExecutorService executor = newExecutor();

    private ExecutorHolder() {
    }

    private static ExecutorService newExecutor() {
        ThreadPoolExecutor service = new ThreadPoolExecutor(processorCount + 1, processorCount * 2 + 1,
                1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        service.allowCoreThreadTimeOut(true);
        return service;
    }

    public static <T> Future<T> submit(Callable<T> task, Executor executor) {
        FutureTask<T> future = new FutureTask<T>(task);
        executor.execute(future);
        return future;
    }

    public static Completion submitAll(List<? extends Future<?>> futures) {
        return new Completion(futures);
    }

    public static class Completion {

        private final List<? extends Future<?>> futures;

        Completion(List<? extends Future<?>> futures) {
            this.futures = futures;
        }

        /**
         * Waits for every task; a task that failed is logged and the wait goes on.
         */
        public void waitForCompletion() throws InterruptedException {
            for (Future<?> future : futures) {
                try {
                    future.get();
                } catch (ExecutionException e) {
                    Logger.errorTrace(e.getCause());
                }
            }
        }
    }
}
