package app.concurrent.scope.factory;

import java.util.concurrent.Executor;

import app.concurrent.scope.api.TaskScope;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class TaskScopeFactory {

    /** interruptible: disposing a task interrupts its thread; fair: tasks of one worker run in turn. */
    public static TaskScope create(Executor executor, boolean interruptible, boolean fair) {
        return new TaskScope(Schedulers.from(executor, interruptible, fair));
    }
}
