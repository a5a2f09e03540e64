/*
 * Registers providers for four dispatcher kinds with DispatcherHooks when the class is first
 * initialized. It keeps what the cached-dispatcher registration returns as the shared service.
 * Each provider is a Callable that returns its holder's static instance. By JVM
 * class-initialization rules, each dispatcher is constructed no earlier than the first call of its
 * Callable. getService returns whatever onCachedDispatcher gives for the stored dispatcher on each
 * call.
 */
package app.services;

import app.TaskDispatcher;
import app.hooks.DispatcherHooks;
import app.internal.dispatchers.CachedDispatcher;
import app.internal.dispatchers.CurrentThreadDispatcher;
import app.internal.dispatchers.NewThreadDispatcher;
import app.internal.dispatchers.PooledDispatcher;
import app.internal.dispatchers.SingleThreadDispatcher;

import java.util.concurrent.Callable;

public final class ServiceRegistry {

    /**
     * Assigned once in the static block, from initCachedDispatcher's return value.
     */
    static final TaskDispatcher service;
    // 依次向钩子注册各调度器的提供者，只保留缓存调度器的返回值
    static {
        DispatcherHooks.initSingleThreadDispatcher(new SingleThreadTask());

        DispatcherHooks.initPooledDispatcher(new PooledTask());

        service = DispatcherHooks.initCachedDispatcher(new CachedTask());

        // The returned instance is not kept.
        CurrentThreadDispatcher.getInstance();

        DispatcherHooks.initNewThreadDispatcher(new NewThreadTask());
    }

    public static TaskDispatcher getService(){
        return DispatcherHooks.onCachedDispatcher(service);
    }

    static final class SingleThreadTask implements Callable<TaskDispatcher> {
        @Override
        public TaskDispatcher call() throws Exception {
            return SingleThreadHolder.instance;
        }
    }

    /**
     * The JVM initializes this holder, and so builds the dispatcher, only on the first access to
     * instance.
     */
    static final class SingleThreadHolder {
        static final TaskDispatcher instance = new SingleThreadDispatcher();
    }

    static final class PooledTask implements Callable<TaskDispatcher> {
        @Override
        public TaskDispatcher call() throws Exception {
            return PooledHolder.instance;
        }
    }

    static final class PooledHolder {
        static final TaskDispatcher instance = new PooledDispatcher();
    }

    static final class NewThreadTask implements Callable<TaskDispatcher> {
        @Override
        public TaskDispatcher call() throws Exception {
            return NewThreadHolder.instance;
        }
    }

    static final class NewThreadHolder {
        static final TaskDispatcher instance = new NewThreadDispatcher();
    }

    static final class CachedTask implements Callable<TaskDispatcher> {
        @Override
        public TaskDispatcher call() throws Exception {
            return CachedHolder.instance;
        }
    }

    static final class CachedHolder {
        static final TaskDispatcher instance = new CachedDispatcher();
    }
}
