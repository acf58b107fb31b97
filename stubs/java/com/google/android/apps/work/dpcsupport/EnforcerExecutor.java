/*
 * Stand-in for a class of Google's dpcsupport library (not served): the executor
 * AccountManagementWhitelistEnforcer$ContinuousEnforcer runs its enforcement on, one thread a task.
 */
package com.google.android.apps.work.dpcsupport;

import java.util.concurrent.Executor;

final class EnforcerExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        new Thread(command, "dpcsupport-enforcer").start();
    }
}
