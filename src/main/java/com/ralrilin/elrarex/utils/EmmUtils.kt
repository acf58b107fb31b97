/*
 * Manages the accounts that the Android AccountManager knows for a given Activity.
 * clearExistingAccounts asks the manager to remove every account it lists. isAfwAccountAdded
 * checks the account name saved under AFW_ACCOUNT_ADDED_IN_DEVICE in the authPrefs preferences
 * against the names present now. Both return early when the Activity is null.
 */
package com.ralrilin.elrarex.utils

import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.logging2.Logger
import io.selvarex.commons.PrefsHelper

object EmmUtils {
    private const val LOG_TAG = "EmmUtils"

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    fun clearExistingAccounts(activityContext: Activity?) {
        if (activityContext == null) {
            Logger.debug(LOG_TAG, "clearExistingAccounts: activityContext is null")
            return
        }
        val manager = AccountManager.get(activityContext)

        val accounts = manager.accounts
        Logger.debug(
                LOG_TAG,
                "clearExistingAccounts: accounts count = ${accounts.size}")
        for (account in accounts) {
            Logger.debug(LOG_TAG, "clearExistingAccounts: ${account.name}")
            try {
                // Removal is asynchronous and the callback logs once the future completes, so the
                // "cleared" log below only means the request was made.
                // Handler(Looper.myLooper()!!) needs a Looper on the calling thread. Without one
                // the !! throws, and the catch logs that before moving on to the next account.
                manager.removeAccount(account, activityContext, AccountRemovalCallback,
                        Handler(Looper.myLooper()!!)
                )
                Logger.debug(
                        LOG_TAG,
                        "clearExistingAccounts: ${account.name}: cleared")
            } catch (e: RuntimeException) {
                Logger.debugWithThrowable(
                        LOG_TAG,
                        "clearExistingAccounts: ${account.name}",
                        e)
            }
        }
    }

    /**
     * Every removal request shares this callback, and it only logs whether the future is done.
     */
    private val AccountRemovalCallback = AccountManagerCallback<Bundle> { future -> Logger.debug(LOG_TAG, "clearExistingAccounts: ${future.isDone}") }
    @JvmStatic
    fun isAfwAccountAdded(activityContext: Activity?): Boolean {
        if (activityContext == null) {
            Logger.debug(LOG_TAG, "isAfwAccountAlreadyAdded: activityContext is null")
            return false
        }
        val currentAccount = PrefsHelper.getPreferences(
                activityContext, "authPrefs", 0).getStringOrDefault(
                "AFW_ACCOUNT_ADDED_IN_DEVICE",
                null)
        // A null or empty stored name means no account was recorded, so the result is false
        // without querying the AccountManager.
        if (TextUtils.isEmpty(currentAccount)) {
            Logger.debug(LOG_TAG, "isAfwAccountAlreadyAdded: not aware of any account added")
            return false
        }
        val manager = AccountManager.get(activityContext)
        val accounts = manager.accounts
        val accountNames: MutableList<String?> = ArrayList(accounts.size)
        for (account in accounts) {
            accountNames.add(account.name)
        }
        Logger.debug(
                LOG_TAG,
                "isAfwAccountAlreadyAdded: account names = $accountNames")
        return accountNames.contains(currentAccount)
    }
}
