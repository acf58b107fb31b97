/*
 * Builds a network usage report for one app over a time window, as a string-keyed map of
 * RawDeviceData values. getProperty checks a five-item parameter list and records the window, the
 * package name and the app label. It then has the two collectors add Wi-Fi byte totals, and mobile
 * byte totals when a subscriber id is given, to the same mutable map. Each collector queries
 * NetworkStatsManager for one uid, sums received and sent bytes over all buckets, and writes only
 * non-zero totals.
 */
package com.ralrilin.tesseractAidlExecutor

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Build
import app.logging2.Logger
import io.esper.telemetry.models.RawDeviceData

class GetAppDataUsageData(private val context: Context) :
    AbstractAidlExecutor(context) {
    /**
     * Sums mobile-network bytes for the uid over the window and adds them to usageMap. An
     * exception from the service lookup, the query or the bucket loop is swallowed, and no mobile
     * keys are added.
     */
    private fun collectMobileDataUsage(
        context: Context,
        subscriberId: String,
        startTime: Long,
        endTime: Long,
        uid: Int,
        usageMap: MutableMap<String, RawDeviceData>
    ) {
        try {
            val networkStatsManager =
                context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
            val networkStats = networkStatsManager.queryDetailsForUid(
                ConnectivityManager.TYPE_MOBILE,
                subscriberId,
                startTime,
                endTime,
                uid
            )

            var totalRxBytes = 0L
            var totalTxBytes = 0L

            while (networkStats.hasNextBucket()) {
                // getNextBucket fills the passed Bucket in place with the counters of the next
                // time slice.
                val bucket = NetworkStats.Bucket()
                networkStats.getNextBucket(bucket)
                // Two buckets with rx 1000 and 500 give a totalRxBytes of 1500.
                totalRxBytes += bucket.rxBytes
                totalTxBytes += bucket.txBytes
            }
            // Releases the query result once all buckets have been summed.
            networkStats.close()

            // Add mobile data usage to the result map
            if (totalRxBytes > 0) {
                usageMap["mobile_data_rx_bytes"] = RawDeviceData(totalRxBytes)
            }
            if (totalTxBytes > 0) {
                usageMap["mobile_data_tx_bytes"] = RawDeviceData(totalTxBytes)
            }
        } catch (e: Exception) {
            // Mobile data usage is left out on failure
        }
    }

    /**
     * Same summing and error handling as collectMobileDataUsage, but over Wi-Fi, and it writes the
     * wifi_ keys.
     */
    private fun collectWifiDataUsage(
        context: Context,
        startTime: Long,
        endTime: Long,
        uid: Int,
        usageMap: MutableMap<String, RawDeviceData>
    ) {
        try {
            val networkStatsManager =
                context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
            // Passes null for the subscriber id, because unlike the mobile query this one needs no
            // subscriber.
            val networkStats = networkStatsManager.queryDetailsForUid(
                ConnectivityManager.TYPE_WIFI,
                null,
                startTime,
                endTime,
                uid
            )

            var totalRxBytes = 0L
            var totalTxBytes = 0L

            while (networkStats.hasNextBucket()) {
                val bucket = NetworkStats.Bucket()
                networkStats.getNextBucket(bucket)
                totalRxBytes += bucket.rxBytes
                totalTxBytes += bucket.txBytes
            }
            networkStats.close()

            // Add Wi-Fi data usage to the result map
            if (totalRxBytes > 0) {
                usageMap["wifi_data_rx_bytes"] = RawDeviceData(totalRxBytes)
            }
            if (totalTxBytes > 0) {
                usageMap["wifi_data_tx_bytes"] = RawDeviceData(totalTxBytes)
            }
        } catch (e: Exception) {
            // Wi-Fi data usage is left out on failure
        }
    }

    /**
     * Returns the filled map, or null in three cases: the SDK is below M (API 23, where
     * NetworkStatsManager appeared), params is not a five-item list, or a required item has the
     * wrong type.
     */
    fun getProperty(params: Any?): Any? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.error(
                TAG,
                "getProperty: App Data usage not supported for android version less than M"
            )
            return null
        }
        // Expected order is subscriberId (String or null), start time (Long), end time (Long), uid
        // (Int), PackageInfo. A list of any other size returns null.
        if (params is List<*> && params.size == 5) {
            // A subscriberId that is not a String becomes null, which skips mobile collection
            // instead of failing the call.
            val subscriberId = params[0] as? String
            // Timestamps must be boxed Longs; an Int such as 0 fails this check and makes the
            // method return null.
            val startTime = if (params[1] is Long) params[1] as Long else null
            val endTime = if (params[2] is Long) params[2] as Long else null
            val uid = if (params[3] is Int) params[3] as Int else null
            val packageInfo = if (params[4] is PackageInfo) params[4] as PackageInfo else null

            if (startTime == null || endTime == null || uid == null || packageInfo == null) {
                return null
            }

            val usageMap = mutableMapOf<String, RawDeviceData>()
            usageMap["data_collection_start_time"] = RawDeviceData(startTime)
            usageMap["data_collection_end_time"] = RawDeviceData(endTime)
            usageMap["package_name"] = RawDeviceData(packageInfo.packageName)
            // The label is read through the package's applicationInfo, which must be non-null at
            // this point.
            usageMap["application_name"] =
                RawDeviceData(context.packageManager.getApplicationLabel(packageInfo.applicationInfo!!))

            // Collect Wi-Fi data usage
            collectWifiDataUsage(context, startTime, endTime, uid, usageMap)
            // Collect Mobile data usage if a subscriberId is given
            if (subscriberId != null) {
                // Runs after Wi-Fi collection and writes distinct keys into the same map, so the
                // order of the two calls does not change the result.
                collectMobileDataUsage(
                    context,
                    subscriberId,
                    startTime,
                    endTime,
                    uid,
                    usageMap
                )
            }

            return usageMap
        }
        return null
    }
    /**
     * TAG labels the log line written for unsupported Android versions.
     */
    companion object {
        private const val TAG = "GetAppDataUsageData"
    }
}
