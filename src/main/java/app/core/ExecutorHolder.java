package app.core;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A shared background pool, plus helpers to run tasks on a given executor and wait for them.
 */
public class ExecutorHolder {

    /**
     * Sized as TrackerConnection sizes the pool of each session.
     */
    public static final ExecutorService executor = TrackerConnection.newExecutor();

    private ExecutorHolder() {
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
