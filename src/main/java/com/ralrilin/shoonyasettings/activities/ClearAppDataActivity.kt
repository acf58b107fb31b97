/*
 * Lists installed apps whose data can be cleared and hands them to a list adapter, together with a
 * listener through which the adapter reports clear progress. On create, the activity shows a
 * spinner and starts a background load. The load fetches installed packages, drops whitelisted
 * ones, keeps those that pass the clearability check, and builds a label-and-icon item for each.
 * Results return through a private callback, which switches to the main coroutine to attach the
 * RecyclerView adapter or show a toast. While a clear runs, the listener blocks touches and shows
 * the spinner until success or failure re-enables them.
 */
package com.ralrilin.shoonyasettings.activities

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.core.systemAccessFailure
import app.logging2.Logger
import app.sync.logFailureThrowable
import com.ralrilin.accessibility.ClearAppDataListAdapter
import com.ralrilin.lazy.AdminChecker
import com.ralrilin.settings.items.SettingItemInfo
import com.ralrilin.elrarex.ViewIds
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.DpcBaseUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import io.selvarex.elrarex.R

class ClearAppDataActivity : BaseSettingsActivity() {
    /**
     * Assigned in onCreate before fillAppList starts, because the background callback builds the
     * adapter and layout manager with it.
     */
    private lateinit var context : Context
    private var adapter : ClearAppDataListAdapter? = null
    private val logTag = "ClearAppDataActivity"
    override fun getLogTag() = logTag

    /**
     * The implementation in fillAppList posts each call to the main coroutine, so it may be
     * invoked from any thread.
     */
    interface AppClearListener {
        fun onSuccess(appName : String)
        fun onFailure(appName: String, reason: String?)
        fun onStart()
    }

    /**
     * Both methods are called on the background thread used by loadAppList, never on the main
     * thread.
     */
    private interface AppListCallback {
        fun onSuccess(appList: List<SettingItemInfo>)
        fun onFailure(reason: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity_clear_app_data)
        setTitle(R.string.clear_app_data)
        context = this
        showProgressBar()
        fillAppList()
    }

    private fun showClearFailedMessage(appName: String, reason: String?) {
        hideProgressBar()
        DpcBaseUtils.showToast(getString(R.string.clear_app_data_fail_msg, appName, reason), this)
        enableTouches()
    }

    /**
     * Pairs with the success and failure messages, which hide the spinner and restore touches.
     */
    private fun showLoading() {
        showProgressBar()
        disableTouches()
    }
    private fun showClearSuccessMessage(appName: String) {
        hideProgressBar()
        DpcBaseUtils.showToast(getString(R.string.clear_app_data_success_msg, appName), this)
        enableTouches()
    }

    private fun disableTouches() {
        // Blocks all touch input to the window, so no second clear can start mid-run. If neither
        // success nor failure arrives, the screen stays untouchable.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun enableTouches() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Two distinct early exits: no installed packages gives the app-list error, while packages
     * that all get filtered out give the no-apps-found message.
     */
    private fun loadAppList(callback: AppListCallback) {
        ExecutorUtils.runHighPriority {
            val packages = AdminChecker.getInstalledPackageInfoList(this)
            if(packages.isNullOrEmpty()) {
                callback.onFailure(getString(R.string.clear_app_data_error_app_list_msg))
                return@runHighPriority
            }
            val packageNames = filterClearablePackages(packages)
            if(packageNames.isNullOrEmpty()) {
                callback.onFailure(getString(R.string.clear_app_data_no_apps_found))
                return@runHighPriority
            }
            val appInfos = buildAppInfos(packageNames)
            callback.onSuccess(appInfos)
        }
    }

    private fun fillAppList() {
        loadAppList(object : AppListCallback {
            override fun onSuccess(appList: List<SettingItemInfo>) {
                Logger.debug(logTag, "fillAppList: onSuccess appList = ${appList.size} ")
                // The adapter is built on the background thread. Only attaching it to the
                // RecyclerView is moved to the main coroutine below.
                adapter = ClearAppDataListAdapter(context, appList, object : AppClearListener {
                    override fun onSuccess(appName: String) {
                        ExecutorUtils.runOnMainCoroutine{
                            showClearSuccessMessage(appName)
                        }
                    }

                    override fun onFailure(appName: String, reason: String?) {
                        ExecutorUtils.runOnMainCoroutine{
                            showClearFailedMessage(appName, reason)
                        }
                    }

                    override fun onStart() {
                        ExecutorUtils.runOnMainCoroutine{
                            showLoading()
                        }
                    }
                })
                // View lookups and changes happen here because this callback runs off the main
                // thread.
                ExecutorUtils.runOnMainCoroutine {
                    hideProgressBar()
                    findViewById<RecyclerView>(ViewIds.listClearDataApp).layoutManager = LinearLayoutManager(context)
                    findViewById<RecyclerView>(ViewIds.listClearDataApp).adapter = adapter
                }
            }

            override fun onFailure(reason: String) {
                Logger.debug(logTag, "fillAppList: onFailure reason = ${reason}")
                ExecutorUtils.runOnMainCoroutine {
                    hideProgressBar()
                    showErrorMessage(reason)
                }
            }
        })
    }
    /**
     * The whitelist is checked first, so a whitelisted package is skipped even when its data is
     * clearable. Input order is kept in the result.
     */
    private fun filterClearablePackages(packages : List<PackageInfo>): List<String> {
        val filteredPackages = mutableListOf<String>()
        val whiteListPackages = DpcUtils.getWhitelistedPackages(this)
        for (pkg in packages) {
            val packageName = pkg.packageName
            if (whiteListPackages.contains(packageName)){
                continue
            }
            if (AppUtils.isAppDataClearable(this, packageName)) {
                filteredPackages.add(packageName)
            }
        }
        return filteredPackages
    }

    /**
     * A RuntimeException from any of these lookups is logged and turned into null, so that one app
     * is left out instead of failing the whole list.
     */
    private fun buildAppInfo(packageName : String): SettingItemInfo? {
        return try {
            val pm = context.packageManager
            val icon = pm.getApplicationIcon(packageName)
            val appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val label = pm.getApplicationLabel(appInfo)
            // The label may be styled text rather than a String, so it is converted to plain text.
            SettingItemInfo(packageName, label.toString(), icon)
        } catch (ex: RuntimeException) {
            logFailureThrowable("getRequiredAppInfo error fetching app info", ex,
                systemAccessFailure(logTag, "Device Settings", "Clear App Data")
            )
            null
        }
    }

    /**
     * Null results are dropped, so the output can be shorter than the input. For example, 5 names
     * with one failed lookup yield 4 items. An empty result is still passed to onSuccess.
     */
    private fun buildAppInfos(packageNames: List<String>): List<SettingItemInfo> {
        val appInfos = mutableListOf<SettingItemInfo>()
        for (packageName in packageNames) {
            val appInfo = buildAppInfo(packageName)
            if (appInfo != null) {
                appInfos.add(appInfo)
            }
        }
        return appInfos
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(ViewIds.pb_cyclic).visibility = View.GONE
    }

    private fun showProgressBar() {
        findViewById<ProgressBar>(ViewIds.pb_cyclic).visibility = View.VISIBLE
    }

    /**
     * Only a toast is shown; no adapter is attached, so the list stays empty.
     */
    private fun showErrorMessage(message: String) {
        DpcBaseUtils.showToast(message, this)
    }
}
