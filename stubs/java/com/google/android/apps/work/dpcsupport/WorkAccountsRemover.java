/*
 * Stand-in for the part of Google's dpcsupport library (not served by any registry) that removes
 * the managed Google accounts from the device before re-provisioning. It asks AccountManager to
 * remove every account of the Google type, off the main thread, and reports the outcome.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WorkAccountsRemover {
    static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public interface Callback {
        enum Error {
            FAILED_TO_REMOVE_ACCOUNT,
            EXCEPTION
        }

        void onSuccess();

        void onFailure(Error error);
    }

    private final Context context;

    public WorkAccountsRemover(Context context, ComponentName adminComponent) {
        this.context = context.getApplicationContext();
    }

    /** Removes each Google account; the callback runs on the main thread. */
    public void removeAllWorkAccounts(Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Callback.Error error = null;
            try {
                AccountManager accountManager = AccountManager.get(context);
                for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
                    if (!accountManager.removeAccount(account, null, null, null).getResult()
                            .getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                        error = Callback.Error.FAILED_TO_REMOVE_ACCOUNT;
                    }
                }
            } catch (Exception e) {
                error = Callback.Error.EXCEPTION;
            }
            Callback.Error result = error;
            main.post(() -> {
                if (result == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(result);
                }
            });
        }, "WorkAccountsRemover").start();
    }
}
