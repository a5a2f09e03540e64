package app.internal.dispatchers;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.TaskDispatcher;

/** Runs tasks on a pool that reuses idle threads and adds more as needed. */
public final class CachedDispatcher implements TaskDispatcher {
    private final Executor executor = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
