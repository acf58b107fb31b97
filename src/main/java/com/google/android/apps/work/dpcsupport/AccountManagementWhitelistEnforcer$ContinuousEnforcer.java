/*
 * Broadcast receiver that re-applies the account management whitelist whenever a package is added
 * or changed. It keeps the broadcast alive with goAsync and runs the task from
 * AccountManagementWhitelistEnforcer on its executor. It finishes the pending result when that
 * task ends, whether it returned normally or threw.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public final class AccountManagementWhitelistEnforcer$ContinuousEnforcer extends BroadcastReceiver {

    private final Executor executor;
    private final AccountTypeSource accountSource;

    public AccountManagementWhitelistEnforcer$ContinuousEnforcer() {
        this(new EnforcerExecutor(), new AccountTypeSource());
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Nothing runs below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        String action = intent.getAction();
        boolean matchingAction = ("android.intent.action.PACKAGE_ADDED".equals(action)
                || "android.intent.action.PACKAGE_CHANGED".equals(action));
        // Only package-scheme intents with those two actions lead to work; any other intent
        // returns without calling goAsync.
        if ((matchingAction)
                && ("package".equals(intent.getScheme()))) {
            final BroadcastReceiver.PendingResult pendingResult = goAsync();
            AccountManagementWhitelistEnforcer accountManagementWhitelistEnforcer = new AccountManagementWhitelistEnforcer(context);
            Runnable enforcementTask = accountManagementWhitelistEnforcer.createEnforcementTask(accountSource);
            // FutureTask calls done after normal completion, an exception or cancellation, so the
            // broadcast is released in each of those cases.
            FutureTask<Void> futureTask = new FutureTask<Void>(enforcementTask, null) {
                @Override
                protected void done() {
                    pendingResult.finish();
                }
            };
            this.executor.execute(futureTask);
        }
    }

    /**
     * The no-argument constructor the system uses delegates here with new default executor and
     * account source instances.
     */
    AccountManagementWhitelistEnforcer$ContinuousEnforcer(Executor executor, AccountTypeSource accountSource) {
        this.executor = executor;
        this.accountSource = accountSource;
    }
}
