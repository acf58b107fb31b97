/*
 * Collects installable details for a list of apps and can then start installing them. Each app
 * takes exactly one path. Google Play apps, and apps whose data is already sufficient, go straight
 * into the result list. Every other app gets a child coroutine that runs one of three fetch
 * helpers, each given the same shared list. The function resumes only after every child finishes,
 * and only then does it publish the list on App Installation Init and pass it to
 * beginAppInstallation.
 */
package com.ralrilin.devicesettings

import com.ralrilin.observer.EventBus
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import io.selvarex.commons.NetworkUtils
import io.selvarex.commons.UpdateCallback
import app.logging2.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

internal suspend fun ApplicationProcessor.fetchAppDataAndBeginInstallation(
    appList: List<ApplicationInfo>,
    updateCallback: UpdateCallback,
    beginInstallation: Boolean
) = coroutineScope {
    // The same list goes to every fetch helper launched below, so all results end up in one place.
    val appInfoList = arrayListOf<ApplicationInfo>()
    val fetchOperations = mutableListOf<Job>()

    appList.forEach { app ->
        when {
            (app.isGPlay == true) -> {
                Logger.debug(
                    "ApplicationProcessor",
                    "fetchAppDataAndBeginInstallation: GPlay app :: No api call required for ${app.packageName}"
                )
                appInfoList.add(app)
            }

            // The URL branch is taken only when the URL is non-empty and NetworkUtils reports it
            // active. Otherwise the app falls through to the final branch.
            !app.url.isNullOrEmpty() && NetworkUtils.isUrlActive(app.url!!) -> {
                Logger.debug(
                    "ApplicationProcessor",
                    "fetchAppDataAndBeginInstallation: fetchAppDataWithUrl called for ${app.packageName}"
                )

                if (isAppDataAvailable(app)) {
                    Logger.debug(
                        "ApplicationProcessor",
                        "fetchAppDataAndBeginInstallation: AppInfo is sufficient for ${app.packageName}"
                    )
                    appInfoList.add(app)
                } else if (app.appVersionUrl.isNullOrEmpty()) {
                    // appVersionUrl is already known to be null or empty here, so the choice rests
                    // on applicationId and appVersionId. For example, an applicationId with an
                    // empty appVersionId goes to fetchNecessaryAppData.
                    if (app.appVersionUrl.isNullOrEmpty() && !app.applicationId.isNullOrEmpty() && !app.appVersionId.isNullOrEmpty()) {
                        Logger.debug(
                            "ApplicationProcessor",
                            "fetchAppDataAndBeginInstallation: fetchAppDataWithInfo called for ${app.packageName}"
                        )

                        fetchOperations.add(
                            launch {
                                // Inside launch, this is the child coroutine's scope, not the
                                // processor.
                                fetchAppDataWithInfo(
                                    app,
                                    appInfoList,
                                    this,
                                    updateCallback
                                )
                            }
                        )
                    } else {
                        fetchOperations.add(
                            launch {
                                fetchNecessaryAppData(
                                    app,
                                    appInfoList,
                                    this,
                                    updateCallback
                                )
                            }
                        )
                    }
                } else {
                    // A non-empty appVersionUrl selects the URL-based fetch.
                    Logger.debug(
                        "ApplicationProcessor",
                        "fetchAppDataAndBeginInstallation: fetchAppDataWithUrl called for ${app.packageName}"
                    )
                    fetchOperations.add(
                        launch {
                            fetchAppDataWithUrl(
                                app,
                                appInfoList,
                                this,
                                updateCallback
                            )
                        }
                    )
                }
            }

            else -> {
                // Reached for non-Google Play apps whose URL is null, empty or reported inactive.
                Logger.debug(
                    "ApplicationProcessor",
                    "fetchAppDataAndBeginInstallation: Url invalid :: fetchNecessaryAppData called for ${app.packageName}"
                )
                fetchOperations.add(
                    launch {
                        fetchNecessaryAppData(
                            app,
                            appInfoList,
                            this,
                            updateCallback
                        )
                    }
                )
            }
        }
    }
    // Waits for every launched fetch, so the log and the installation below see the full list.
    fetchOperations.joinAll()

    // Apps with a null package name are left out of this log list only.
    val fetchedApps = appInfoList.mapNotNull { it.packageName }
    Logger.debug(
        "ApplicationProcessor",
        "fetchAppDataAndBeginInstallation: finished retrieving app list $fetchedApps"
    )

    // When beginInstallation is false, the gathered list is only logged.
    if (beginInstallation) {
        EventBus.publish("App Installation Init", appInfoList)
        beginAppInstallation(appInfoList, updateCallback)
    }
}
