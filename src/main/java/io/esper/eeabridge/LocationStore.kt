/*
 * Fetches a location fix off the main thread and reads saved fix fields back from a private
 * preference store named by TAG. scheduleStoreLocation hands the task to an executor. There,
 * storeLocationNow blocks in LocationResolver.resolve and then puts the timestamp and the fix into
 * a preference editor. Each getter opens the store, reads one key and returns a sentinel when that
 * key is absent.
 */
package io.esper.eeabridge

import android.content.Context
import app.logging2.Logger
import com.ralrilin.SelvarexApplication
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.SharedDataWrapper

object LocationStore {

    private object StoreLocationTask : Runnable {
        override fun run() {
            storeLocationNow()
        }
    }

    /**
     * Also serves as the name of the preference store, so changing it makes values saved under the
     * old name unreachable.
     */
    private const val TAG: String = "ProvisioningInfo"

    private const val KEY_LOCATION_TIMESTAMP: String = "timestamp"

    private const val KEY_LATITUDE: String = "latitude"

    private const val KEY_LONGITUDE: String = "longitude"

    private const val KEY_LOCATION_ACCURACY: String = "locationAccuracy"

    private const val KEY_LOCATION_PROVIDER: String = "locationProvider"



    private fun storeLocationNow() {
        // Taken before resolve, which can block for up to 60 seconds, so the timestamp marks when
        // the request started, not when the fix arrived.
        val timestamp = System.currentTimeMillis()
        Logger.debug(TAG, "registerProvisioning: $timestamp, resolving location")
        val resolved = LocationResolver.resolve()
        Logger.debug(TAG, "registerProvisioning: resolved location $resolved")
        val editor = preferences().edit()
        // When resolved is null, the timestamp is the only key put.
        editor.putLong(KEY_LOCATION_TIMESTAMP, timestamp)
        if (resolved != null) {
            // Doubles go in as their toString form, which parseDouble in the getters reads back to
            // the same value.
            editor.putString(KEY_LATITUDE, resolved.latitude.toString())
            editor.putString(KEY_LONGITUDE, resolved.longitude.toString())
            editor.putFloat(KEY_LOCATION_ACCURACY, resolved.accuracy)
            editor.putString(KEY_LOCATION_PROVIDER, resolved.provider.name)
        }
        return
    }

    fun scheduleStoreLocation() {
        // Runs on an executor because resolve blocks the calling thread and gets no fix on the
        // main thread.
        ExecutorUtils.runDefault(StoreLocationTask)
    }

    private fun preferences(): SharedDataWrapper {
        return PrefsHelper.getPreferences(SelvarexApplication.context, TAG, Context.MODE_PRIVATE)
    }

    val monitoringEndpoint: String
        get() {
            return DeviceUtils.getEnvironmentUrlFromContext(SelvarexApplication.context)
        }

    val longitude: Double
        get() {
            val raw: String?
            raw = preferences().getStringOrDefault(KEY_LONGITUDE, null)
            // A missing key gives -1.0, and a malformed string makes parseDouble throw
            // NumberFormatException.
            return if (raw != null) {
                java.lang.Double.parseDouble(raw)
            } else {
                -1.0
            }
        }

    val latitude: Double
        get() {
            val raw: String?
            raw = preferences().getStringOrDefault(KEY_LATITUDE, null)
            return if (raw != null) {
                java.lang.Double.parseDouble(raw)
            } else {
                -1.0
            }
        }

    val timestamp: Long
        get() {
            return preferences().getLongOrDefault(KEY_LOCATION_TIMESTAMP, -1L)
        }

    val locationAccuracy: Float
        get() {
            return preferences().getFloat(KEY_LOCATION_ACCURACY, -1.0f)
        }

    val locationProvider: LocationData.LocationProvider
        get() {
            val raw: String?
            raw = preferences().getStringOrDefault(KEY_LOCATION_PROVIDER, null)
            return LocationData.LocationProvider.parseProviderName(raw)
        }
}
