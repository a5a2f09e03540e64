package app.internal.dispatchers;

import app.TaskDispatcher;

/** Runs each task at once on the caller's thread. */
public final class CurrentThreadDispatcher implements TaskDispatcher {
    private static final CurrentThreadDispatcher instance = new CurrentThreadDispatcher();

    public static CurrentThreadDispatcher getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
