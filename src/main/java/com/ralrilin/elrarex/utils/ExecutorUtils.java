/*
 * Central place for running work in the background, on the main thread or after a delay. Every
 * method except getExecutor chooses its back end on each call from the remote flag
 * esper.dpc.enable_new_global_executor_framework. When the flag is on, work goes to the
 * ExecutorHub scheduler and the coroutine scopes built when the class loads; when it is off, work
 * goes to TaskExecutor. The flag reads false until setConfig supplies a ConfigProvider, so early
 * callers use TaskExecutor, and because it is read on every call, a change applies from the next
 * call on.
 */
package com.ralrilin.elrarex.utils;

import android.os.Looper;

import app.concurrent.scope.api.TaskScope;
import app.concurrent.scope.factory.TaskScopeFactory;
import app.analytics.core.ConfigProvider;
import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorUtils {

    private static final ExecutorHub threadPools = new ExecutorHub();
    /**
     * All pools and scopes are created from one ExecutorHub when the class loads, whatever the
     * flag says.
     */
    private static final ScheduledThreadPoolExecutor scheduler = threadPools.getScheduledExecutor();
    private static final SelvarexCoroutineScope highPriorityExecutor = new SelvarexCoroutineScope(threadPools.getExecutorScope(), "HighPriorityCoroutine",null);
    private static final SelvarexCoroutineScope ioExecutor = new SelvarexCoroutineScope(threadPools.getIoScope(), "IOCoroutine",null);
    private static final SelvarexCoroutineScope defaultExecutor = new SelvarexCoroutineScope(threadPools.getDefaultScope(), "DefaultLowPriorityCoroutine",null);
    private static final SelvarexCoroutineScope mainExecutor = new SelvarexCoroutineScope(threadPools.getJob(), "MainThreadCoroutine",null);
    private static ConfigProvider featureFlags;

    public static void setConfig(ConfigProvider config) {
        featureFlags = config;
    }

    /**
     * A SecurityException while reading the flag is logged and treated as if the flag were on.
     */
    private static boolean isNewFrameworkEnabled(){
        try{
            if(featureFlags != null)
                return featureFlags.getBoolean(null, "esper.dpc.enable_new_global_executor_framework", false);
            else return false;
        }catch (SecurityException e){
            LoggerKt.logFailureThrowable("enableNewFramework: " + e.getMessage(), e, FailureEvents.handledRuntimeExceptionFailure("GlobalExecutor", "Thread Management", "GlobalExecutor"));
            return true;
        }
    }

    public static void shutdownExecutors(){
        // The new path shuts down the scheduler and the high-priority, default and IO scopes;
        // mainExecutor is not shut down here.
        if (isNewFrameworkEnabled()) {
            scheduler.shutdownNow();
            highPriorityExecutor.shutDown();
            defaultExecutor.shutDown();
            ioExecutor.shutDown();
        } else {
            TaskExecutor.shutdownAll();
        }
    }


    /**
     * Always returns the hub's background executor, without checking the flag.
     */
    public static Executor getExecutor() {
        return threadPools.getBackgroundExecutor();
    }

    /**
     * Returns the launched Job on the new path and null on the old one, so callers must allow for
     * null.
     */
    public static kotlinx.coroutines.Job runDefault(Runnable runnable) {
        if(isNewFrameworkEnabled()) {
            return defaultExecutor.launch(runnable);
        } else {
            TaskExecutor.execute(runnable);
            return null;
        }
    }

    public static kotlinx.coroutines.Job runHighPriority(Runnable runnable) {
        if(isNewFrameworkEnabled()) {
            return highPriorityExecutor.launch(runnable);
        } else {
            // The old path uses TaskExecutor's priority 1 instead of a separate high-priority
            // pool.
            TaskExecutor.executeWithPriority(runnable, 1);
            return null;
        }
    }

    public static kotlinx.coroutines.Job runIo(Runnable runnable){
        if(isNewFrameworkEnabled()) {
            return ioExecutor.launch(runnable);
        } else {
            // On the old path, IO work goes through the same TaskExecutor.execute as runDefault.
            TaskExecutor.execute(runnable);
            return null;
        }
    }

    // Runs the work inline on the main thread; from any other thread it is posted to the main thread
    public static void runOnMainThread(Runnable runnable){
        if(Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        }else{
            runOnMainCoroutine(runnable);
        }
    }

    public static void runOnMainCoroutine(Runnable runnable){
        if(isNewFrameworkEnabled()){
            mainExecutor.launch(runnable);
        } else {
            // On the old path, work runs serially on the main looper.
            TaskExecutor.executeSerially(runnable);
        }
    }

    public static void scheduleDelayed(Runnable runnable, long delayMillis) {
        if(isNewFrameworkEnabled()) {
            // delayMillis is in milliseconds on both paths; for example, 45000 runs the task once,
            // about 45 seconds later.
            scheduler.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
        } else {
            TaskExecutor.scheduleDelayed(runnable, delayMillis);
        }
    }

    public static TaskScope getScope(){
        if (isNewFrameworkEnabled()){
            // On the new path a new scope is built on each call, over the hub's executor.
            return TaskScopeFactory.create(threadPools.getExecutor(), true, true);
        }else {
            return TaskExecutor.listeningExecutor();
        }
    }

}
