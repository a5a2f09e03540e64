package app.internal.dispatchers;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.TaskDispatcher;

/** Runs tasks on a fixed pool, one thread per processor. */
public final class PooledDispatcher implements TaskDispatcher {
    private final Executor executor = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()));

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
