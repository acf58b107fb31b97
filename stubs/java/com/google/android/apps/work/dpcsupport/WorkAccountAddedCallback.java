/*
 * Stand-in for Google's dpcsupport library (not served by any registry): the callback of
 * AndroidForWorkAccountSupport.addAndroidForWorkAccount.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;

public abstract class WorkAccountAddedCallback {
    public enum Error {
        AUTHENTICATION_FAILED,
        EXCEPTION
    }

    public abstract void onAccountReady(Account account, String token);

    public abstract void onFailure(Error error);
}
