package app.telemetry.congregator.appstats

import android.annotation.SuppressLint
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.APP_USAGE_STAT
import io.esper.telemetry.models.RawDeviceData

class AppStatsCongregator : DataCongregator() {

    private val TAG = "AppStatsCongregator"

    companion object {
        private const val APPOPS_GET_USAGE_STATS = "android:get_usage_stats"
        /**
         * Numeric op passed to setAppOpGranted. Only the string name is checked afterwards.
         */
        private const val OP_GET_USAGE_STATS = 43
        private var lastRunTimestamp: Long = 0L
        private val lock = Any()
    }

    override fun getLock() = lock
    override fun getDeviceDataType() = APP_USAGE_STAT
    override fun computeDataHash(data: Map<String, RawDeviceData>?): String? {
        // Joins the values with "--" rather than using the collection's default toString.
        return data?.values?.joinToString(separator = "--")
    }


    private fun getAppLabel(context: Context, packageName: String): String? {
        try {
            val pm: PackageManager? = context.getPackageManager()
            if (pm != null) {
                val ai: ApplicationInfo = pm.getApplicationInfo(packageName, 0)
                if (ai != null) {
                    return pm.getApplicationLabel(ai).toString()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        // Null when the package is not found, and the "appname" key is then left out.
        return null
    }

    @SuppressLint("InlinedApi")
    override fun flush(context: Context) {
        // When usage access can't be obtained, nothing is collected and lastRunTimestamp is not
        // updated. The next check can then try again.
        if (ensureUsageAccess(context)) {
            startCollection(context)
        }
    }

    override fun isValid(context: Context, config: TelemetryConfig, data: Map<String, RawDeviceData>?): Boolean {
        return true
    }

    override fun isSupported(context: Context, config: TelemetryConfig): Boolean {
        // All three must hold: API 21 or later, the in-memory run interval elapsed, and the
        // stored-update interval elapsed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getTimeSinceLastRun() >= config.getUpdateInterval(getDeviceDataType().name) && this.getTimeSinceLastUpdate(context) >= config.appStatsInterval
    }


    private fun getTimeSinceLastRun(): Long {
        return System.currentTimeMillis() - lastRunTimestamp
    }

    private fun ensureUsageAccess(context: Context): Boolean {
        // Only an explicit false triggers a grant. With a null provider this returns true, and the
        // later query yields null, so nothing is reported.
        if (TelemetryManager.getDataProvider()?.isAppOpsPermissionGranted(context, APPOPS_GET_USAGE_STATS) == false) {
            return try {
                TelemetryManager.getDataProvider()?.setAppOpGranted(context, OP_GET_USAGE_STATS, true)
                // Re-checks after granting. A null result counts as not granted.
                TelemetryManager.getDataProvider()?.isAppOpsPermissionGranted(context, APPOPS_GET_USAGE_STATS) ?: false
            } catch (ex: Throwable) {
                Logger.debugWithThrowable(TAG, "App usage grant permission failed", ex)
                false
            }
        } else {
            return true
        }
    }

    private fun populateUsageStats(lastUpdatedTimeStamp: Long, context: Context) {
        val stats = TelemetryManager.getDataProvider()?.queryUsageStats(context, UsageStatsManager.INTERVAL_DAILY, lastUpdatedTimeStamp, System.currentTimeMillis())
        if (stats != null) {
            var totalTimeVisibleLong: Long
            var usageStat: UsageStats
            var dataMap = mutableMapOf<String, RawDeviceData>()
            val statSize = stats.size
            for (i in 0 until statSize) {
                usageStat = stats[i]
                // Keeps stats used since the last update that show positive visible time (API 29
                // and later) or positive foreground time. Short-circuiting keeps totalTimeVisible
                // from being read below API 29.
                if (usageStat.lastTimeUsed >= lastUpdatedTimeStamp && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && usageStat.totalTimeVisible > 0) || usageStat.totalTimeInForeground > 0)) {
                    totalTimeVisibleLong = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) usageStat.totalTimeVisible else usageStat.totalTimeInForeground
                    // A fresh map for each stat, so each package is sent as a separate record.
                    dataMap = mutableMapOf<String, RawDeviceData>()
                    dataMap["package_name"] = RawDeviceData(usageStat.packageName)
                    getAppLabel(context, usageStat.packageName)?.let {
                        dataMap["appname"] = RawDeviceData(it)
                    }
                    dataMap["total_time_visible"] = RawDeviceData(totalTimeVisibleLong)
                    Logger.debug(
                        TAG, "first used time : " + usageStat.firstTimeStamp
                            .toString() + "   last time used timestamp : " +
                                usageStat.lastTimeUsed + "   last time timestamp : " +
                                usageStat.lastTimeStamp + " lastUpdatedTime: " + lastUpdatedTimeStamp + " package : " +
                                usageStat.packageName + " getTotalTimeVisible : " + totalTimeVisibleLong
                    )
                    onDataReceived(context, dataMap)
                }
            }
        }
    }

    private fun startCollection(context: Context) {
        // Set before querying, so a run counts even if no stats come back.
        lastRunTimestamp = System.currentTimeMillis()
        populateUsageStats(getLastUpdatedTimeStamp(context), context)
    }
}
