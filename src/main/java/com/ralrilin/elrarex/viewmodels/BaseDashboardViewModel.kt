/*
 * Keeps the dashboard's launchable app list and the device alias name as read-only state flows for
 * the UI. On construction it starts two coroutines in viewModelScope on the IO dispatcher. One
 * collects stored application records and turns each emission into launch items; the other
 * collects the alias name. Sending NoneState through onEvent cancels and restarts the app-list
 * collection, and every other event is ignored.
 */
package com.ralrilin.elrarex.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.logging2.Logger
import com.ralrilin.elrarex.adapters.LaunchItem
import com.ralrilin.elrarex.dashboard.DashboardViewModelUtils
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper
import com.ralrilin.elrarex.dpcparams.DpcParam
import com.ralrilin.elrarex.dpcparams.DpcParams
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.utils.NoneState
import com.ralrilin.elrarex.utils.UtilityBase
import io.selvarex.commons.DispatcherProvider
import io.selvarex.commons.SharedDataStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class BaseDashboardViewModel(
    private val applicationInfoDaoWrapper: ApplicationInfoDaoWrapper,
    private val application: Application,
    private val esperSharedDataDBWrapper: SharedDataStore,
    private val coroutineDispatcherProvider: DispatcherProvider
) : ViewModel() {
    private val TAG = "BaseDashboardViewModel"

    private val _appList = MutableStateFlow<List<LaunchItem>>(listOf())
    val appList: StateFlow<List<LaunchItem>> = _appList.asStateFlow()

    private val _aliasName = MutableStateFlow("")
    val aliasName: StateFlow<String> = _aliasName.asStateFlow()

    /**
     * Holds the current app-list collector so that a reload can cancel it before starting another.
     */
    private var refreshJob: Job? = null

    init {
        Logger.debug(TAG,"init of $TAG called")
        loadAppList()
        loadAliasName()
    }

    private fun loadAliasName() {
        viewModelScope.launch(coroutineDispatcherProvider.getIoDispatcher()){
            // Equal consecutive emissions are dropped. An exception is logged and ends the
            // collection, so the last published alias stays in place.
            esperSharedDataDBWrapper.getDeviceAliasNameFlow()
                .distinctUntilChanged { old, new -> old == new }
                .catch { e -> Logger.errorWithThrowable(TAG, "getAliasName: exception occurred in flow", e)}
                .collect {result ->
                    Logger.debug(TAG, "getAliasName: $result")
                    // A null alias becomes an empty string, so the state flow never holds null.
                    _aliasName.value = result.orEmpty()
                }
        }
    }

    private fun loadAppList() {
        Logger.debug(TAG,"getAppList: called")
        // Without this cancel, each reload would add another collector writing to _appList at the
        // same time.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch(coroutineDispatcherProvider.getIoDispatcher()) {
            // Collects the records observed with the literal "SHOW" argument. Each distinct list
            // replaces _appList wholesale, and an exception stops updates until the next reload.
            applicationInfoDaoWrapper.observeAppList("SHOW")
                .distinctUntilChanged { old, new -> old == new }
                .catch { e -> Logger.errorWithThrowable(TAG, "getAppList: exception occurred in flow", e) }
                .collect { result ->
                    _appList.value = toAppListItems(result)
                }
        }
    }

    /**
     * Builds launch items in record order and drops records without a package name.
     * Internal-source records resolve through their application name and add at most one item;
     * other records may add several items for their package.
     */
    private fun toAppListItems(applicationInfoList: List<ApplicationInfo>): MutableList<LaunchItem> {
        val appList: MutableList<LaunchItem> = ArrayList()
        // Read once per conversion, with false as the default, and applied to every non-internal
        // record.
        val supportMultiLauncher = DpcParams.getBooleanParam(
            application.applicationContext,
            DpcParam.MULTIPLE_LAUNCHER_ACTIVITIES, false)
        // The loop variable shadows the application field, so the context is taken through
        // this.application.
        for (application in applicationInfoList) {
            val packageName = application.packageName ?: continue
            if (application.defaultAppSource == ApplicationInfo.DefaultAppSource.internal.name) {
                // An internal record with no application name is skipped, even when its package
                // name is present.
                val logTag: String = application.applicationName ?: continue
                DashboardViewModelUtils.getLaunchItemForPackagedApp(logTag, this.application.applicationContext)?.let {
                    appList.add(it)
                }
            } else appList.addAll(DashboardViewModelUtils.getLaunchItemsForPackage(
                packageName,
                this.application.applicationContext,
                supportMultiLauncher
            ))
        }
        return appList
    }

    fun onEvent(event: UtilityBase){
        Logger.debug(TAG, "onEvent: called with event: $event")
        when (event) {
            // NoneState reloads by restarting the app-list collector.
            NoneState -> {
                loadAppList()
            }
            else -> {
                return
            }
        }
    }
}
