package com.ralrilin.elrarex.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.concurrent.scope.api.TaskScope;
import app.concurrent.scope.factory.TaskScopeFactory;

/**
 * The thread pools ExecutorUtils uses while the new executor framework is off. Tasks wait in a
 * priority queue, lower values first, so executeWithPriority(r, 1) runs before plain execute.
 */
public class TaskExecutor {
    private static final int DEFAULT_PRIORITY = 10;

    private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 5000,
            TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>()) {
        @Override
        public void execute(Runnable command) {
            super.execute(command instanceof PriorityFuture ? command
                    : new PriorityFuture<>(new FutureTask<Void>(command, null), DEFAULT_PRIORITY));
        }
    };
    /** Serial work touches views and toasts, so it runs in order on the main looper. */
    private static final Executor serial = command -> new Handler(Looper.getMainLooper()).post(command);
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    public static void execute(Runnable runnable) {
        executeWithPriority(runnable, DEFAULT_PRIORITY);
    }

    public static void executeWithPriority(Runnable runnable, int priority) {
        pool.execute(new PriorityFuture<>(new FutureTask<Void>(runnable, null), priority));
    }

    public static void executeSerially(Runnable runnable) {
        serial.execute(runnable);
    }

    public static void scheduleDelayed(Runnable runnable, long delayMillis) {
        scheduler.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static TaskScope listeningExecutor() {
        return TaskScopeFactory.create(pool, false, false);
    }

    public static void shutdownAll() {
        pool.shutdownNow();
        scheduler.shutdownNow();
    }
}
