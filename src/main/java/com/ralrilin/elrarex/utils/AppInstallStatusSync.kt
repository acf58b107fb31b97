/*
 * Keeps the subset of the DAO's default package names that are installed on the device and passes
 * it to countPackages, logging the returned value. Exceptions from the DAO or the package manager
 * are caught and logged rather than thrown to the caller.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import app.logging2.Logger
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper

class AppInstallStatusSync(private val applicationInfoDao: ApplicationInfoDaoWrapper, private val context: Context) {
    fun syncInstallStatus() {
        try {
            Logger.debug("CheckAndSyncAppInstallStatus", "startSync: starting sync")
            val defaultPackages = this.applicationInfoDao.getDefaultPackages()
            if (defaultPackages.isNotEmpty()) {
                // Flags 0 request no extra package details, since only packageName is used.
                val installedApps = context.packageManager.getInstalledPackages(0)
                // A set makes each default-package membership test constant time.
                val installedSet : Set<String> = installedApps.map { it.packageName }.toSet()

                val installedList = mutableListOf<String>()
                // Keeps the order and any duplicates of defaultPackages. For example, defaults [a,
                // b, c] with {a, c} installed give [a, c].
                defaultPackages.forEach {
                    if (installedSet.contains(it)) {
                        installedList.add(it)
                    }
                }

                Logger.debug(
                    "CheckAndSyncAppInstallStatus",
                    "startSync: packages updated after sync= ${applicationInfoDao.countPackages(installedList)}"
                )
            }
        } catch (exception: Exception) {
            Logger.errorWithThrowable("CheckAndSyncAppInstallStatus", "startSync: Exception: ", exception)
        }
    }
}
