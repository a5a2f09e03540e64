package app.internal.dispatchers;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.TaskDispatcher;

/** Runs tasks in order on one background thread. */
public final class SingleThreadDispatcher implements TaskDispatcher {
    private final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
