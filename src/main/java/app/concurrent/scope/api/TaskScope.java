package app.concurrent.scope.api;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * A scheduler over one of the app's thread pools: RxJava streams subscribe and observe on it, and
 * plain code schedules delayed work on it.
 */
public class TaskScope extends Scheduler {
    private final Scheduler scheduler;

    public TaskScope(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Worker createWorker() {
        return scheduler.createWorker();
    }

    public Disposable schedule(Runnable runnable, long delay, TimeUnit unit) {
        return scheduler.scheduleDirect(runnable, delay, unit);
    }
}
