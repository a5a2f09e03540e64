package app.hooks;

import java.util.concurrent.Callable;

import app.TaskDispatcher;

/** Builds the shared dispatchers from their providers. */
public final class DispatcherHooks {

    private static TaskDispatcher create(Callable<TaskDispatcher> provider) {
        try {
            TaskDispatcher dispatcher = provider.call();
            if (dispatcher == null) {
                throw new NullPointerException("dispatcher provider returned null");
            }
            return dispatcher;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static TaskDispatcher initSingleThreadDispatcher(Callable<TaskDispatcher> provider) {
        return create(provider);
    }

    public static TaskDispatcher initPooledDispatcher(Callable<TaskDispatcher> provider) {
        return create(provider);
    }

    public static TaskDispatcher initCachedDispatcher(Callable<TaskDispatcher> provider) {
        return create(provider);
    }

    public static TaskDispatcher initNewThreadDispatcher(Callable<TaskDispatcher> provider) {
        return create(provider);
    }

    public static TaskDispatcher onCachedDispatcher(TaskDispatcher dispatcher) {
        return dispatcher;
    }
}
