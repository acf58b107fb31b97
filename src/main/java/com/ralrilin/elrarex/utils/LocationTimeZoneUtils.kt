/*
 * Decides whether to set the device time zone and where the zone comes from, and reports the
 * location-mode and automatic-time-zone settings. updateTimeZone runs only when the remote flag is
 * on. It goes through fetchTimeZone, which checks, in order, a command-set flag in the
 * location_data preferences, then the template zone and the offline conditions, and only after
 * those asks getCurrentLocation for one fix on a new HandlerThread. That fix passes through
 * OnlineLocationCallback and updateRealTimeZone to the web API. TimeZoneApiCallback then reports
 * the zone and records the SSID and coordinates that later same-network and distance checks
 * compare against.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.HandlerThread
import android.os.Looper
import android.os.RemoteException
import android.provider.Settings
import android.text.TextUtils
import com.ralrilin.command.executor.AbstractExecuter
import com.ralrilin.elrarex.api.GoogleTimeZoneApi
import com.ralrilin.elrarex.branding.DeviceSettingProcessor
import com.ralrilin.wifi.DeviceWiFiApi
import io.selvarex.commons.CommonConstants
import io.selvarex.commons.NetworkUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.elrarex.R
import app.analytics.core.systemAccessFailure
import app.logging2.Logger
import app.sync.logFailureThrowable
import remoteconfig.RemoteManager
import java.util.TimeZone

object LocationTimeZoneUtils {

    const val TAG = "LocationAndTimeZoneUtils"

    /**
     * Gets the one fix, or null, that a getCurrentLocation listener delivers before it unregisters
     * itself.
     */
    interface LocationCallback {
        fun onLocationReceived(location: Location?)
    }

    /**
     * Gets a zone ID, or null when fetchTimeZone declines or the lookup fails; some online paths
     * end without calling it at all.
     */
    interface TimeZoneCallback {
        fun onTimeZoneReceived(timeZoneId: String?)
    }

    @JvmStatic
    fun getCurrentGpsState(context: Context): String? {
        val contentResolver = context.contentResolver
        if (contentResolver != null) {
            return try {
                val settingMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
                val hasLocationMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                // Example: on P or later a stored HIGH_ACCURACY (3) is above SENSORS_ONLY (1), so
                // mode becomes 1 and the result is LOCATION_MODE_ON; before P a stored 1 still
                // yields LOCATION_MODE_SENSORS_ONLY.
                var mode = settingMode
                // From Android P on, every mode other than off is reported as on
                if (hasLocationMode && settingMode > Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                    mode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY
                }
                when(mode) {
                    Settings.Secure.LOCATION_MODE_HIGH_ACCURACY ->
                        return CommonConstants.LocationMode.LOCATION_MODE_HIGH_ACCURACY.name

                    Settings.Secure.LOCATION_MODE_BATTERY_SAVING ->
                        return CommonConstants.LocationMode.LOCATION_MODE_BATTERY_SAVING.name

                    Settings.Secure.LOCATION_MODE_SENSORS_ONLY ->
                        return if(hasLocationMode) {
                            CommonConstants.LocationMode.LOCATION_MODE_ON.name
                        } else {
                            CommonConstants.LocationMode.LOCATION_MODE_SENSORS_ONLY.name
                        }

                    Settings.Secure.LOCATION_MODE_OFF ->
                        return CommonConstants.LocationMode.LOCATION_MODE_OFF.name
                }
                null
            } catch (e: Settings.SettingNotFoundException) {
                logFailureThrowable("getCurrentGpsState: Cannot access system gps state - ${e.message}", e,
                    systemAccessFailure(TAG, "Device Status", "GPS")
                )
                null
            }
        }
        // Reached only when contentResolver is null, because every path inside the try block
        // returns.
        Logger.debug(TAG, "getCurrentGpsState: contentResolver is null")
        return null
    }

    @JvmStatic
    fun isLocationEnabled(context: Context?): Boolean {
        if (context == null) {
            Logger.debug(TAG, "isLocationEnabled: context cannot be null")
            return false
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var locationEnabled: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationEnabled = locationManager.isLocationEnabled
        } else {
            locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
        return locationEnabled
    }

    /**
     * While this flag is true, fetchTimeZone reports null and does no lookup.
     */
    private fun isTimeZoneSetViaCommand(context: Context): Boolean {
        return PrefsHelper.getPreferences(context, "location_data", Context.MODE_PRIVATE).getBooleanOrDefault(
            "timezone_updated_via_command",
            false
        )
    }

    /**
     * Returns true when any check below clears the flag, and fetchTimeZone then hands back the
     * template zone instead of calling the API. The checks run in order, each only while the flag
     * is still true: a non-empty template zone, the remote feature being off, a supported mobile
     * network with automatic time zone on, and the current SSID matching the saved one. Example:
     * with no template zone and the feature off, the second check clears the flag, so the result
     * is true and the empty template value is passed on.
     */
    private fun canObtainTimeZoneOffline(context: Context, timeZone: String?): Boolean {
        var canObtainOffline = true
        if (!TextUtils.isEmpty(timeZone)) {
            Logger.debug(TAG, "canObtainTimeZoneOffline: returning timeZone from template = $timeZone")
            canObtainOffline = false
        }
        if(canObtainOffline && !isTimeZoneSetterEnabled(context)) {
            Logger.debug(TAG, "canObtainTimeZoneOffline" +
                    ": feature is disabled. Thus aborting API call.")
            canObtainOffline = false
        }
        if (canObtainOffline && NetworkUtils.isMobileNetworkSupported(context) && isAutomaticTimeZoneEnabled(context)) {
            Logger.debug(TAG, "canObtainTimeZoneOffline" +
                    ": timeZone will be set using Network")
            canObtainOffline = false
        }
        if (canObtainOffline && isSameNetworkAsSaved(context)) {
            Logger.debug(TAG, "canObtainTimeZoneOffline" +
                    ": Device connected to same network with which TimeZone was already set")
            canObtainOffline = false
        }

        return !canObtainOffline
    }

    private fun isSameNetworkAsSaved(context: Context): Boolean {
        // Compares the SSID DeviceWiFiApi reports now with the one saveLastLocation recorded.
        return DeviceWiFiApi(context).getCurrentSsid() == getLastSavedWifi(context)
    }

    private fun getLastSavedWifi(context: Context): String? {
        return PrefsHelper.getPreferences(context, "location_data", Context.MODE_PRIVATE)
            .getStringOrDefault("TimeZone Last Saved Wifi", null)
    }

    /**
     * A missing key reads as 0.0f rather than null, so with nothing saved the distance is measured
     * from latitude 0, longitude 0.
     */
    private fun getSavedCoordinate(context: Context, key: String): Double? {
        return PrefsHelper.getPreferences(context, "location_data", Context.MODE_PRIVATE)
            .getFloat(key, 0.0f).toDouble()
    }

    private fun getDistanceThresholdInKms(context: Context): Int {
        return RemoteManager.getInstance(context).getInt(
            "esper.dpc.application.timeZoneSetter.distanceThresholdInKms", 10)
    }

    /**
     * True only for a non-null location closer than the threshold to the saved coordinates.
     * Example: with the default of 10 the limit is 10000 m, so a fix 9500 m away counts as within,
     * and one 12000 m away does not, which lets OnlineLocationCallback call the API.
     */
    internal fun isLocationWithinThreshold(context: Context, location: Location?): Boolean {
        val lastLatitude = getSavedCoordinate(context, "TimeZone Last Saved Latitude")
        val lastLongitude = getSavedCoordinate(context, "TimeZone Last Saved Longitude")
        var isWithinThreshold = false
        if (location != null && lastLatitude != null && lastLongitude != null) {
            val lastLocation = Location("")
            lastLocation.latitude = lastLatitude
            lastLocation.longitude = lastLongitude
            val distanceTo = location.distanceTo(lastLocation)
            Logger.debug(TAG, "isLocationUnderThreshold : distance moved since last checked = $distanceTo")
            // distanceTo is in meters, the threshold in kilometers
            if (distanceTo < getDistanceThresholdInKms(context) * 1000) {
                isWithinThreshold = true
            }
        }
        return isWithinThreshold
    }

    /**
     * Writes the current SSID and the fix, as floats, under the keys that getLastSavedWifi and
     * getSavedCoordinate read.
     */
    internal fun saveLastLocation(context: Context, location: Location) {
        val currentSsid = DeviceWiFiApi(context).getCurrentSsid()
        val editor = PrefsHelper.getPreferences(context, "location_data", Context.MODE_PRIVATE).edit()
        editor.putString("TimeZone Last Saved Wifi", currentSsid)
        editor.putFloat("TimeZone Last Saved Latitude", location.latitude.toFloat())
        editor.putFloat("TimeZone Last Saved Longitude", location.longitude.toFloat())
    }

    @JvmStatic
    fun isAutomaticTimeZoneEnabled(context: Context): Boolean {
        var isAutoTimeZoneEnabled = false
        try {
            isAutoTimeZoneEnabled = ("1" == Settings.Global.getString(
                context.contentResolver, Settings.Global.AUTO_TIME_ZONE))
        } catch (e: Settings.SettingNotFoundException) {
            Logger.errorWithThrowable(TAG, "isAutomaticTimeZoneEnabled: error getting setting", e)
        }

        return isAutoTimeZoneEnabled
    }

    private fun isTimeZoneSetterEnabled(context: Context): Boolean {
        // Disabled by default
        return RemoteManager.getInstance(context).getBoolean("esper.dpc.application.timeZoneSetter",
                false)
    }

    /**
     * Runs the location listener on a fresh HandlerThread's looper. When registration throws
     * RemoteException or IllegalArgumentException, the thread is quit and timeZoneCallback is not
     * called.
     */
    private fun fetchTimeZoneOnline(context: Context,
                                    timeZoneCallback: TimeZoneCallback) {
        val handlerThread = HandlerThread(TAG)

        if (!handlerThread.isAlive) {
            handlerThread.start()
        }
        try {
            getCurrentLocation(context, OnlineLocationCallback("fetchTimeZoneOnline", context, timeZoneCallback), handlerThread.looper)
        } catch (e: RemoteException) {
            Logger.debugWithThrowable(TAG, "fetchTimeZoneOnline" +
                                              ": error fetching location", e)
            handlerThread.quitSafely()
        } catch (iae: IllegalArgumentException) {
            Logger.debugWithThrowable(TAG, "fetchTimeZoneOnline" +
                                              ": error fetching location", iae)
            handlerThread.quitSafely()
        }
    }

    /**
     * Sends the fix as "lat,lng" with the current epoch seconds and the API key from resources,
     * and TimeZoneApiCallback handles the reply. If getInstance() returns null, no request is made
     * and timeZoneCallback is never called.
     */
    internal fun updateRealTimeZone(context: Context,
                                    location: Location,
                                    timeZoneCallback: TimeZoneCallback) {
        val locationStringBuilder = StringBuilder()
        locationStringBuilder.append(location.latitude).append(",").append(location.longitude)
        val locationString = locationStringBuilder.toString()
        if (TextUtils.isEmpty(locationString)) {
            Logger.debug(TAG, "updateRealTimeZone" +
                    ": aborting timezone update as location is null")
            timeZoneCallback.onTimeZoneReceived(null)
            return
        }
        val timestamp = DpcUtils.getCurrentEpochSeconds()
        val apiKey = context.getString(R.string.google_api_key)
        GoogleTimeZoneApi.getInstance()?.getTimeZone(locationString, timestamp, apiKey)
            ?.enqueue(TimeZoneApiCallback("updateRealTimeZone", timeZoneCallback, context, location))
    }

    @JvmStatic
    fun getCurrentLocation(context: Context, locationCallback: LocationCallback, looper: Looper) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500L, 500.0f, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                Logger.debug(TAG, "getCurrentLocation" +
                        ":locationListener: onLocationChanged =  " + location)
                onLocationResult(location)
            }

            override fun onProviderDisabled(provider: String) {
                Logger.debug(TAG, "getCurrentLocation" +
                        ":locationListener: onProviderDisabled = " + provider)
                // Fall back to GPS when the network provider is turned off
                if (LocationManager.NETWORK_PROVIDER == provider) {
                    try {
                        // Re-registers this same listener, so the removeUpdates call in
                        // onLocationResult later detaches it from GPS as well.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 500.0f, this, looper)
                    } catch (e: IllegalArgumentException) {
                        Logger.errorWithThrowable(TAG, "getCurrentLocation" +
                                ":locationListener: GPS provider not available", e)
                        onLocationResult(null)
                    }
                } else {
                    // Any provider other than network being disabled, GPS after the fallback
                    // included, ends the request with null.
                    onLocationResult(null)
                }
            }

            // Reports first, then unregisters this listener from every provider, so no later fix
            // reaches locationCallback.
            private fun onLocationResult(location: Location?) {
                locationCallback.onLocationReceived(location)
                locationManager.removeUpdates(this)
            }

            override fun onProviderEnabled(provider: String) {
                Logger.debug(TAG, "getCurrentLocation" +
                        ":locationListener: onProviderEnabled = " + provider)
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                Logger.debug(TAG, "getCurrentLocation" +
                        ":locationListener: onStatusChanged = " + status)
            }
        }, looper)
    }

    @JvmStatic
    fun getDefaultTimeZoneId(): String {
        return TimeZone.getDefault().id
    }

    @JvmStatic
    fun updateTimeZone(context: Context) {
        if (!isTimeZoneSetterEnabled(context)) {
            return
        }
        fetchTimeZone(context, object : TimeZoneCallback {
            override fun onTimeZoneReceived(timeZoneId: String?) {
                if (!TextUtils.isEmpty(timeZoneId) && timeZoneId != getDefaultTimeZoneId()) {
                    DeviceSettingProcessor(context).setTimeZone(timeZoneId, AbstractExecuter.CallbackAdapter())
                }
            }
        })
    }

    @JvmStatic
    fun fetchTimeZone(context: Context, timeZoneCallback: TimeZoneCallback) {
        if (isTimeZoneSetViaCommand(context)) {
            Logger.debug(TAG, "fetchTimeZone: timezone was set via command already")
            timeZoneCallback.onTimeZoneReceived(null)
            return
        }

        val templateTimeZone = TemplateUtils.getTemplateTimezone(context)
        if (canObtainTimeZoneOffline(context, templateTimeZone)) {
            timeZoneCallback.onTimeZoneReceived(templateTimeZone)
            return
        }

        Logger.debug(TAG, "fetchTimeZone: offline conditions failed. Fetching timezone using API.")
        fetchTimeZoneOnline(context, timeZoneCallback)
    }

}
