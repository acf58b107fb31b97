/*
 * Handles the result of adding a managed work account. Both callbacks pass their work to
 * ExecutorUtils.runDefault instead of running it on the calling thread. On success, it turns off
 * account management for the account's type, records the account name and publishes
 * AFW_ACCOUNT_ADDED as successful. On failure, it retries through the same support object while
 * the shared attempts counter allows, then publishes a failed AFW_ACCOUNT_ADDED with the error
 * attached.
 */
package com.ralrilin.devicesettings

import android.accounts.Account
import android.content.Context
import com.alviza.installer.InstallStateHolder
import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport
import com.google.android.apps.work.dpcsupport.WorkAccountAddedCallback
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.provisioning.ProvisioningState
import app.logging2.Logger
import kotlin.jvm.internal.Ref

/**
 * attempts is a Ref.IntRef owned by the caller, so the count is shared with whoever created this
 * callback and survives across retries.
 */
class AccountAddCallback(
    private val processor: ApplicationProcessor,
    val attempts: Ref.IntRef,
    val accountSupport: AndroidForWorkAccountSupport,
    val authToken: String
) : WorkAccountAddedCallback() {
    override fun onAccountReady(account: Account, token: String) {
        ExecutorUtils.runDefault {
            InstallStateHolder.active = false

            // Account management is disabled for the account's type under the admin component
            // before the name is recorded or success is published.
            BlueprintManager.getDevicePolicyManager(this.processor.context)
                .setAccountManagementDisabled(
                    DpcUtils.getAdminComponent((this.processor.context)),
                    account.type,
                    true
                )

            val accountName = account.name

            Logger.debug(
                "ApplicationProcessor",
                "addAFWAccount: account name $accountName"
            )

            val prefs =
                PrefsHelper.getPreferences(
                    this.processor.context,
                    "authPrefs",
                    Context.MODE_PRIVATE
                )
            prefs.edit().putString("AFW_ACCOUNT_ADDED_IN_DEVICE", accountName)

            Logger.debug(
                "ApplicationProcessor",
                "addAFWAccount: Publishing AFW_ACCOUNT_ADD_SUCCESS event..."
            )

            // Passes isSuccess true and leaves the remaining flags and extras to the processor's
            // defaults.
            this.processor.publishState(
                ProvisioningState.AFW_ACCOUNT_ADDED.name,
                true
            )
        }
    }

    override fun onFailure(error: WorkAccountAddedCallback.Error) {
        ExecutorUtils.runDefault {
            Logger.error(
                "ApplicationProcessor",
                "AndroidForWorkAccount addition Failed, error: $error"
            )

            // Retry adding the account until three attempts have been made
            if (this.attempts.element < 3) {
                // Passing this means the retried request reports back to this same callback and
                // counter. Because the counter is raised only after the call, a counter starting
                // at 0 allows retries at 0, 1 and 2, and the failure after that publishes.
                accountSupport.addAndroidForWorkAccount(authToken, this)
                this.attempts.element++
            } else {
                Logger.debug(
                    "ApplicationProcessor",
                    "addAFWAccount: Publishing failure of AFW_ACCOUNT_ADD_SUCCESS event..."
                )
                // Unlike the success path, this sends isSuccess and transmitEvent as false and
                // puts the error object in the extras under StatusCodeError.
                processor.publishState(
                    ProvisioningState.AFW_ACCOUNT_ADDED.name,
                    false,
                    false,
                    mapOf(Pair("StatusCodeError", error))
                )
            }
        }
    }
}
