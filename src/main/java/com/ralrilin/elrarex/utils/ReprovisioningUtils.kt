/*
 * Helpers for a re-provision flow: wiping local app data, finding the acknowledged ReProvision
 * command in the command table, re-enabling account management, removing work accounts and
 * reporting success. prepareForReProvisioning drives the account cleanup from an Activity. It
 * calls enableAccountManagement before removeAllAfwAccounts, and the WorkAccountsRemover outcome
 * is passed on to a ResultCallback. reportSuccess and dispatchReProvisionCommand both look up the
 * command through findReProvisionCommand. The auth details used for status updates are read from
 * the same private preferences file that isReProvisionDone checks.
 */
package com.ralrilin.elrarex.utils

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import app.logging2.Logger
import com.google.android.apps.work.dpcsupport.WorkAccountsRemover
import com.ralrilin.SelvarexApplication
import com.ralrilin.command.Command
import com.ralrilin.command.CommandProcessor
import com.ralrilin.command.StatusUpdaterCompat
import com.ralrilin.command.executor.ReProvision
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper
import io.esper.telemetry.init.TelemetryManager
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import java.util.Arrays

object ReprovisioningUtils {
    private const val TAG = "ReprovisioningUtils"
    private const val RE_PROVISION_PREF_NAME = "RE_PROVISION_PREFS"
    private const val RE_PROVISION_COMPLETED = "IS_RE_PROVISION_DONE"

    fun clearAppData(context: Context, commandId: String?, timestamp: Long) {
        // Telemetry is stopped before any rows are deleted; when getInstance returns null, this
        // step is skipped.
        TelemetryManager.getInstance()?.stopAndCleanUp(context)

        // ------
        // Clear other data related to application downloads.
        // ------
        SelvarexApplication.downloader.release(context)

        // deleteAllExcept keeps the given command's rows (the timestamp goes in as the row id to
        // spare) and deletes the other commands; every pending row is deleted regardless of command.
        SelvarexApplication.database.commandDao().deleteAllExcept(commandId, timestamp)
        SelvarexApplication.database.pendingDao().deleteAll()

        ApplicationInfoDaoWrapper.getInstance(context).clearAllApps()
    }

    /**
     * Scans every stored command and returns the first one whose name matches the ReProvision
     * class's simple name, ignoring case, and whose state is Acknowledged; returns null if none
     * matches.
     */
    fun findReProvisionCommand(): Command? {
        for (command in SelvarexApplication.database.commandDao().all) {
            if (command.name.equals(ReProvision::class.java.simpleName, ignoreCase = true) &&
                command.state == Command.State.Acknowledged
            ) return command
        }
        return null
    }

    @JvmStatic
    fun isReProvisionDone(context: Context): Boolean {
        val preferences = PrefsHelper.getPreferences(
            context,
            RE_PROVISION_PREF_NAME,
            Context.MODE_PRIVATE
        )
        return preferences.getBoolean(RE_PROVISION_COMPLETED)
    }

    fun enableAccountManagement(context: Context) {
        val dpm = DpcUtils.getDevicePolicyManager(context)
        if (dpm == null) {
            Logger.debug(
                TAG,
                "enableAccountManagement: failed to access device policy service"
            )
            return
        }
        // The list holds account types that have management disabled. Each type is re-enabled for
        // this app's admin component, and a null or empty list means there is nothing to undo.
        val first = dpm.accountTypesWithManagementDisabled
        if (first == null || first.isEmpty()) {
            Logger.debug(
                TAG,
                "enableAccountManagement: all enabled already"
            )
            return
        }
        val admin = DpcUtils.getAdminComponent(context)
        for (account in first) {
            dpm.setAccountManagementDisabled(admin, account, false)
        }
    }

    fun prepareForReProvisioning(context: Activity, callback: ResultCallback) {
        Logger.debug(
            TAG,
            "prepareForReProvisioning: checking accounts"
        )

        // list accounts in account manager
        val accountManager =
            context.getSystemService(Context.ACCOUNT_SERVICE) as AccountManager?
        if (accountManager == null) {
            Logger.debug(
                TAG,
                "prepareForReProvisioning: account manager service is dead"
            )
            callback.onFailure(Exception("can not access AccountManager"))
            return
        }

        // debug
        val accountsBefore = Arrays.toString(accountManager.accounts)
        Logger.debug(
            TAG,
            "prepareForReProvisioning: accounts on device: $accountsBefore"
        )

        // remove all google accounts from device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Runs before removeAllAfwAccounts, so account types that were blocked from management
            // are unblocked by the time removal starts.
            enableAccountManagement(context)
            removeAllAfwAccounts(context, callback)
        } else {
            callback.onSuccess()
        }
    }

    /**
     * Wraps removeAllAfwAccounts so that onCompletion runs once removal finishes, whether it
     * succeeded or failed; the failure cause is discarded.
     */
    fun removeAfwAccountsThen(context: Context, onCompletion: Runnable) {
        removeAllAfwAccounts(context, object : ResultCallback {
            override fun onSuccess() {
                onCompletion.run()
            }

            override fun onFailure(throwable: Throwable?) {
                onCompletion.run()
            }
        })
    }

    @JvmStatic
    fun reportSuccess(context: Context) {
        // Only an Acknowledged ReProvision command is reported, and nothing is sent if none is
        // found. The endpoint URL and the authorization header both come from the bundle built
        // from the re-provision preferences.
        val reProvisionCommand = findReProvisionCommand()
        if (reProvisionCommand != null) {
            Logger.debug(TAG, "onSuccess: $reProvisionCommand")
            val authBundle = getAuthDetails(context)
            StatusUpdaterCompat.updateEndpoint(
                reProvisionCommand,
                Command.State.Success,
                CommonsUtils.getEnvironmentBaseUrl(authBundle),
                CommonsUtils.buildAuthorizationHeader(authBundle)
            )
        }
    }

    fun getAuthDetails(context: Context): Bundle {
        val reProvisionPreferences = PrefsHelper.getPreferences(
            context,
            RE_PROVISION_PREF_NAME,
            Context.MODE_PRIVATE
        )
        return DpcUtils.buildAuthBundle(reProvisionPreferences)
    }

    fun removeAllAfwAccounts(context: Context, callback: ResultCallback) {
        Logger.debug(TAG, "removeAllAfwAccounts")

        // No result is returned here. The outcome arrives through the callback object below, which
        // turns a failure's error name into the message of the Exception given to the
        // ResultCallback.
        val profileOwner = WorkAccountsRemover(
            context,
            DpcUtils.getAdminComponent(context)
        )
        val log = object : WorkAccountsRemover.Callback {

            override fun onSuccess() {
                Logger.debug(
                    TAG,
                    "removeAllAfwAccounts: onSuccess"
                )
                callback.onSuccess()
            }

            override fun onFailure(error: WorkAccountsRemover.Callback.Error) {
                Logger.debug(
                    TAG,
                    "removeAllAfwAccounts: onFailure: " + error.name
                )
                callback.onFailure(Exception(error.name))
            }
        }
        profileOwner.removeAllWorkAccounts(log)
    }

    @JvmStatic
    fun dispatchReProvisionCommand(context: Context) {
        // The command is null when no Acknowledged ReProvision row exists, and it is passed to
        // restartReprovisioning as it is.
        val command = findReProvisionCommand()
        CommandProcessor.getInstance(context).restartReprovisioning(command)
    }
}
