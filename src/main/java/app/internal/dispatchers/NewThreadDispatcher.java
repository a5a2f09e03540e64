package app.internal.dispatchers;

import app.TaskDispatcher;

/** Runs each task on a thread of its own. */
public final class NewThreadDispatcher implements TaskDispatcher {
    @Override
    public void execute(Runnable task) {
        new Thread(task, "NewThreadDispatcher").start();
    }
}
