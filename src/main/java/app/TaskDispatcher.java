package app;

import java.util.concurrent.Executor;

/** Runs tasks on some thread (a thread pool, a new thread, the caller's thread). */
public interface TaskDispatcher extends Executor {
}
