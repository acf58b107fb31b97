package app.telemetry.congregator.appdatausage

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import com.ralrilin.elrarex.utils.currentTimeMillis
import com.ralrilin.elrarex.utils.getUtcCalendar
import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.APP_DATA_USAGE
import io.esper.telemetry.models.RawDeviceData
import io.selvarex.commons.CommonsUtils
import java.util.Calendar

class AppDataUsageCongregator : DataCongregator() {

    private val TAG = "AppDataUsageCongregator"

    companion object {
        /**
         * getTimeSinceLastUpdate overwrites this from the stored update time, so the value set in
         * flush lasts only until the next check.
         */
        private var lastRunTimestamp: Long = 0L
        private val lock = Any()
    }

    override fun getLock() = lock
    override fun getDeviceDataType() = APP_DATA_USAGE

    override fun computeDataHash(data: Map<String, RawDeviceData>?): String? {
        return data?.values?.toString()
    }

    /**
     * Measures from the stored last update with its UTC hour set to 0. Minutes and seconds are
     * kept, so 15:42:10 UTC becomes 00:42:10 of the same UTC day.
     */
    override fun getTimeSinceLastUpdate(context: Context): Long {
        resetLastTimestamp(context)
        val lastUpdatedTimeStampInterval = currentTimeMillis() - lastRunTimestamp
        Logger.debug(TAG, "getLastRunTimestampInterval: lastRunTimestamp = $lastRunTimestamp | lastUpdatedTimeStampInterval = $lastUpdatedTimeStampInterval")
        return lastUpdatedTimeStampInterval
    }

    override fun flush(context: Context) {
        startCollection(context)
        lastRunTimestamp = System.currentTimeMillis()
    }

    override fun isSupported(context: Context, config: TelemetryConfig): Boolean {
        val configuredUpdateInterval = config.getUpdateInterval(getDeviceDataType().name)
        Logger.debug(TAG, "congregatorSpecificDataCollectionChecks: configuredUpdateInterval = $configuredUpdateInterval")
        val configuredCollectionHourOfDay = config.hourOfDay
        Logger.debug(TAG, "congregatorSpecificDataCollectionChecks: configuredCollectionHourOfDay = $configuredCollectionHourOfDay")
        val lastUpdatedTimeStampInterval = getTimeSinceLastUpdate(context)
        val currentHourOfDay= getUtcCalendar()[Calendar.HOUR_OF_DAY]
        Logger.debug(TAG, "congregatorSpecificDataCollectionChecks: currentHourOfDay = $currentHourOfDay")
        // All three must hold: API 23 or later, the interval elapsed, and the current UTC hour at
        // or past the configured hour. With hour 3, collection can start only between 03:00 and
        // 23:59 UTC.
        return CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.M && lastUpdatedTimeStampInterval >= configuredUpdateInterval && currentHourOfDay >= configuredCollectionHourOfDay
    }

    override fun isValid(context: Context, config: TelemetryConfig, data: Map<String, RawDeviceData>?): Boolean {
        return true
    }

    private fun getInstalledPackages(context: Context): List<PackageInfo> {
        return try {
            // On OutOfMemoryError or any other exception the list is empty, so nothing is reported
            // for this run.
            context.packageManager.getInstalledPackages(0) ?: listOf()
        } catch (ex: OutOfMemoryError) {
            Logger.errorWithThrowable(TAG, "OutOfMemoryError occurred on getInstalledPackages", ex)
            listOf()
        } catch (ex: Exception) {
            Logger.errorWithThrowable(TAG, "DeadSystemException occurred on getInstalledPackages", ex)
            listOf()
        }
    }

    private fun getAppUid(context: Context, packageName: String): Int {
        return try {
            val info: ApplicationInfo =
                context.packageManager.getApplicationInfo(packageName, 0)
            info.uid
        } catch (err: PackageManager.NameNotFoundException) {
            -1
        }
    }

    @SuppressLint("NewApi")
    private fun populateAppDataUsage(subscriberId: String?, context: Context) {
        // This uses the default time zone, so the range covers the previous local day from
        // 00:00:00.000 to 23:59:59.999. The hour gate in isSupported uses UTC instead.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val yesterdayStartMillis = calendar.timeInMillis
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        val yesterdayEndMillis = calendar.timeInMillis
        getInstalledPackages(context).forEach {  packageInfo ->
            val packageName = packageInfo.packageName
            val userId = getAppUid(context, packageName)
            // Skips packages whose uid lookup threw NameNotFoundException.
            if (userId != -1) {
                var data: Map<String, RawDeviceData> = mapOf()
                try {
                    data = TelemetryManager.getDataProvider()?.getAppDataUsageData(context, subscriberId, yesterdayStartMillis, yesterdayEndMillis, userId, packageInfo) ?: mapOf()
                } catch (ex: Exception) {
                    Logger.errorWithThrowable(TAG, "populateAppDataUsageTask: Exception while getting app data usage: ", ex)
                }

                // only report packages with more than four entries
                if (data.size > 4) {
                    Logger.debug(TAG, "populateAppDataUsageTask: startTime : $yesterdayStartMillis : endTime : $yesterdayEndMillis ${data.entries}")
                    // Called once per package, so each package becomes its own record.
                    onDataReceived(context, data)
                }
            }
        }
    }

    private fun resetLastTimestamp(context: Context) {
        val lastUpdatedTimeStamp = getLastUpdatedTimeStamp(context, false)
        Logger.debug(TAG, "resetLastTimestamp: lastUpdatedTimeStamp (from DB) = $lastUpdatedTimeStamp")
        // A zero or negative stored value sets the timestamp to 0, so the interval check passes.
        if (lastUpdatedTimeStamp > 0L) {
            val calendar = getUtcCalendar()
            calendar.timeInMillis = lastUpdatedTimeStamp
            calendar[Calendar.HOUR_OF_DAY] = 0
            lastRunTimestamp = calendar.timeInMillis
        } else {
            lastRunTimestamp = 0L
        }
    }


    private fun startCollection(context: Context) {
        var subscriberId: String? = null
        try {
            subscriberId = TelemetryManager.getDataProvider()?.getSubscriberId(context)
            Logger.debug(TAG, "startAppDataUsageCollection: subscriberId: $subscriberId")
        } catch (ex: SecurityException) {
            Logger.errorWithThrowable(TAG, "startAppDataUsageCollection: telephony manager throwing SecurityException", ex)
        }

        // subscriberId stays null after a SecurityException, and collection still runs with null.
        populateAppDataUsage(subscriberId, context)
    }
}
