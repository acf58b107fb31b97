/*
 * Reacts to package install and removal events by updating package identity records and app state
 * on an IO coroutine, and decides when to start the unauthorized-app sync task. Each event handler
 * returns at once; its work runs in a new coroutine scope that nothing owns or cancels. Only
 * installs go on to run the unauthorized-app check after processing.
 */
package com.ralrilin.elrarex.manager

import android.content.Context
import app.logging2.Logger
import com.ralrilin.elrarex.constants.PolicyConstants
import com.ralrilin.elrarex.tasks.AppSyncManager
import com.ralrilin.elrarex.utils.AppUtils
import io.selvarex.commons.CommonConstants
import io.selvarex.commons.PrefsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import remoteconfig.RemoteManager

class ApplicationManager {
    companion object {

        @JvmStatic
        fun applicationInstalled(context: Context, packageName: String, timeStamp: Long, toReinstallIfNeeded: Boolean) {
            CoroutineScope(Dispatchers.IO).launch {
                Logger.debug("ApplicationManager","package added : $packageName")
                PackageIdentityManager.onPackageAdded(packageName, timeStamp)
                AppUtils.processPackageInstall(context, packageName, toReinstallIfNeeded)
                checkUnauthorisedApps(context)
            }
        }

        @JvmStatic
        fun applicationUninstalled(context: Context, packageName: String) {
            CoroutineScope(Dispatchers.IO).launch {
                Logger.debug("ApplicationManager","package removed : $packageName")
                PackageIdentityManager.onPackageRemoved(packageName)
                AppUtils.processPackageUninstall(context, packageName)
            }
        }

        fun getLastSyncTime(context: Context): Long {
            return PrefsHelper.getPreferences(context, "UnauthorizedApplicationPref", Context.MODE_PRIVATE)
                .getLong("UnauthorizedApplicationKeyLastSyncTime")
        }

        /**
         * Synchronized on the companion, so concurrent install coroutines run this check one at a
         * time.
         */
        @JvmStatic
        @Synchronized
        fun checkUnauthorisedApps(context: Context, time: Long = RemoteManager.getInstance(context).getLong("esper.dpc.application.unauthorisedAppCheck.threshold", PolicyConstants.checkIntervalMillis)) {
            // Nothing happens unless the remote flag is on, and it defaults to off. A threshold
            // other than one day always starts the task. A one-day threshold starts it only once
            // more than a day has passed since the stored sync time: a last sync 25 hours ago
            // passes, while one 10 hours ago does not.
            if (RemoteManager.getInstance(context).getBoolean("esper.dpc.application.unauthorisedAppCheck", false)){
                val isOneDayReached =
                    System.currentTimeMillis() - this.getLastSyncTime(context) > time
                if (time != CommonConstants.ONE_DAY_MILLIS || isOneDayReached) {
                    AppSyncManager.initUnauthorizedAppSyncTask(context, isOneDayReached)
                }
            }
        }
    }
}
