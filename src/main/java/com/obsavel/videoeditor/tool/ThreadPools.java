/*
 * Caches ExecutorService instances in a static map keyed by pool type and category, so asking
 * again for the same pair returns the same executor instead of making a new one. Types 1 to 5
 * select cached, fixed, scheduled, single-thread and single-thread scheduled executors.
 * isMainThread checks whether the caller runs on the main Looper's thread.
 */
package com.obsavel.videoeditor.tool;

import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    static HashMap<String, ExecutorService> pools = new HashMap<>();

    //线程池创建后会存着，不用每次都new
    public static ExecutorService getPool(int threadPoolType) {
        // Uses the category "default", so getPool(2) and getPoolForCategory(2, "default") share
        // one pool.
        return getPoolForCategory(threadPoolType, "default");
    }

    public static ExecutorService getPoolForCategory(int threadPoolType, String category) {
        // The key joins type and category, so type 2 in category "default" becomes "2_default";
        // the same type in different categories gets separate pools.
        String key = threadPoolType + "_" + category;
        ExecutorService threadPool = null;
        Logger.info("ThreadUtil", "getThreadPool key:" + key + " poolType:" + threadPoolType + " category:" + category);
        // A cached pool is returned even if it has been shut down.
        if (pools.containsKey(key)){
            threadPool = pools.get(key);
        }else{
            switch (threadPoolType) {
                case 1: // newCachedThreadPool
                    /*创建一个可缓存线程池，如果线程池长度超过处理需要，可灵活回收空闲线程，若无可回收，则新建线程。*/
                    threadPool = Executors.newCachedThreadPool();
                    break;
                case 2: // newFixedThreadPool
                    /*创建一个定长线程池，可控制线程最大并发数，超出的线程会在队列中等待。*/
                    int cpuNums = Runtime.getRuntime().availableProcessors();
                    // The pool size equals the number of available processors, so 8 cores give 8
                    // threads.
                    threadPool = Executors.newFixedThreadPool(cpuNums * 1);
                    break;
                case 3: // newScheduledThreadPool
                    /*创建一个定长线程池，支持定时及周期性任务执行。*/
                    threadPool = Executors.newScheduledThreadPool(Runtime
                            .getRuntime().availableProcessors() * 1);
                    break;
                case 4: // newSingleThreadExecutor
                    /*创建一个单线程化的线程池，它只会用唯一的工作线程来执行任务。*/
                    threadPool = Executors.newSingleThreadExecutor();
                    break;
                case 5: // newSingleThreadScheduledExecutor
                    /*创建一个单线程化的线程池，支持定时及周期性任务执行。*/
                    threadPool = Executors.newSingleThreadScheduledExecutor();
                    break;
                // Any type outside 1 to 5 returns null, and nothing is cached for it.
                default:
                    break;
            }
            // Only a newly created pool is stored, so later calls with this key reuse it.
            if(threadPool != null){
                pools.put(key,threadPool);
                Logger.info("ThreadUtil", "getThreadPool threadPool:" + threadPool.toString());
            }
        }
        return threadPool;
    }

    /**
     * 判断当前线程是否在UI线程
     */
    public static boolean isMainThread() {
        // Compares the calling thread with the main Looper's thread, which is the UI thread.
        Thread thread = Looper.getMainLooper().getThread();
        return thread == Thread.currentThread();
    }
}
