package com.ralrilin.elrarex.utils.disabledapps

import android.content.Context
import android.text.TextUtils
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DisabledApps {

    /**
     * get the list of package names that are disabled
     */
    fun getDisabledAppPackages(context: Context): HashSet<String> {
        val dao = ApplicationInfoDaoWrapper.getInstance(context)
        val disabledPackageList = dao.getDisabledPackageList()
        return disabledPackageList.toHashSet()
    }

    fun isAppDisabled(context: Context, packageName: String): Boolean {
        val appInfoMap = ApplicationInfoDaoWrapper.getInstance(context)
        return appInfoMap.isDisabled(packageName)
    }

    /** set disabled apps from blueprint
     * Logic:
     *  Disable all apps coming in the list; apps not yet in the database
     *  are saved with the default app state as DISABLE
     */
    fun setDisabledBlueprintApps(context: Context, disabledApps: List<ApplicationInfo>) {
        // The work runs in a new IO-dispatcher scope, so this returns before any row is written
        // and the caller gets no result.
        CoroutineScope(Dispatchers.IO).launch {
            val dao = ApplicationInfoDaoWrapper.getInstance(context)

            val list = ArrayList<ApplicationInfo>()

            for (app in disabledApps) {
                val packageName = app.packageName

                // Entries with a null or empty package name are skipped, which is what keeps the
                // !! below from throwing.
                if (TextUtils.isEmpty(packageName)) {
                    continue
                }

                val appInfoCount = dao.countPackage(packageName!!)

                // Known packages are disabled in place; only unknown ones are collected and saved
                // in one batch after the loop.
                if (appInfoCount > 0) {
                    // we have already seen this APP in database, directly disable
                    dao.disablePackage(packageName)
                } else {
                    app.defaultAppState = "DISABLE"
                    // New rows get DISABLE only as their default state, with no app state set.
                    app.appState = null
                    list.add(app)
                }
            }
            // Runs on every call, with an empty list when every package was already in the
            // database.
            dao.saveAppList(list)
        }
    }

    /**
     *
     * set the preload app blacklist
     * Logic:
     *  For every app which is in the disabled blacklist and not yet in the database,
     *  insert it into the applicationInfo table with default
     *  app state as DISABLE
     */
    fun setDisabledPreloadedApps(context: Context, disabledApps: HashSet<String>) {
        // Same fire-and-forget IO launch as for blueprint apps.
        CoroutineScope(Dispatchers.IO).launch {
            val dao = ApplicationInfoDaoWrapper.getInstance(context)


            val list = ArrayList<ApplicationInfo>()

            for (packageName in disabledApps) {
                val appInfoCount = dao.countPackage(packageName)

                if (appInfoCount > 0) {
                    // we have already seen this APP in database, directly disable
                    dao.disablePackage(packageName)
                } else {
                    val appListElement = AppUtils.buildApplicationInfo(context, packageName, false)

                    val info = ApplicationInfo.constructAppInfoFromAppListElement(appListElement)
                    info.defaultAppState = "DISABLE"
                    info.appState = null
                    list.add(info)
                }
            }
            dao.saveAppList(list)
        }
    }

}
