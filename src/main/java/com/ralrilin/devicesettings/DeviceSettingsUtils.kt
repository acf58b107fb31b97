/*
 * Applies device settings such as screen rotation, brightness, locale, location mode, screen
 * timeout, time zone, volume and ADB preferences. Several setters try a privileged route first:
 * the EventInjector delivered by SupervisorManager, Knox, or DevicePolicyManager calls made as the
 * AdminReceiver admin. setRotation and setScreenTimeout fall back to direct Settings.System writes
 * when that route is missing or fails, then read the setting back and report success only if the
 * stored value matches. Locale and time zone changes report through an AbstractExecuter.Callback,
 * and on the supervisor route that callback runs from onSupervisorBound once SupervisorManager
 * delivers the injector.
 */
@file:JvmName("DeviceSettingsUtils")

package com.ralrilin.devicesettings

import com.ralrilin.elrarex.receivers.AdminReceiver

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.os.RemoteException
import android.provider.Settings
import android.view.Surface
import app.logging2.Logger
import com.elrarex.knox.KnoxUtils
import com.ralrilin.command.executor.AbstractExecuter
import com.ralrilin.eventinjector.EventInjector
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.utils.AdbUtils
import com.ralrilin.elrarex.utils.DisplayUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.LazyFlagHolder
import com.ralrilin.elrarex.utils.PersistDeviceSettings
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.CommonConstants.AudioStreamType
import io.selvarex.commons.CommonConstants.LocationMode
import java.util.Locale
import java.util.TimeZone

/**
 * Log tag shared by every Logger call in this file.
 */
private const val TAG = "DeviceSettingsUtils"

/**
 * Writes the rotation settings straight through the ContentResolver, so the app needs the
 * WRITE_SETTINGS grant; setRotation checks canWrite before calling this on M and above.
 * accelerometer_rotation is 1 for auto and 0 for fixed, and user_rotation is written only for a
 * fixed request, so turning auto on leaves the last fixed orientation stored.
 */
fun setAutoRotation(contentResolver: ContentResolver, isAuto: Boolean, orientation: Int) {
    Settings.System.putInt(contentResolver, "accelerometer_rotation", if (isAuto) 1 else 0)
    if (!isAuto) {
        Settings.System.putInt(contentResolver, "user_rotation", orientation)
    }
}

/**
 * Sends the same two writes as setAutoRotation through the supervisor's EventInjector instead of
 * the ContentResolver. A RemoteException is logged rather than thrown, so setRotation always gets
 * a Boolean back.
 */
fun setRotationViaSupervisor(
    eventInjector: EventInjector?,
    isAuto: Boolean,
    orientation: Int
): Boolean {
    var result = false
    try {
        // The elvis operator turns a null injector into false without calling anything.
        result = eventInjector?.putSystemInt("accelerometer_rotation", if (isAuto) 1 else 0) ?: false
        if (!isAuto)  {
            // Evaluates to true only when putSystemInt returns true; a null injector or a false
            // reply counts as failure. If the first write already failed, user_rotation is never
            // sent because of the && short-circuit.
            result = result && !(eventInjector?.putSystemInt(
                "user_rotation",
                orientation
            )?.not() ?: true)
        }
    } catch (re: RemoteException) {
        Logger.errorWithThrowable(TAG, "updateSettings: Failed to talk to supervisor plugin", re)
    }
    return result
}

/**
 * Method to get the current app's WRITE_SETTINGS permissions status.
 * @return true if the app has the WRITE_SETTINGS permission, false otherwise
 */
fun canWriteSettings(context: Context): Boolean {
    // Settings.System.canWrite exists only from API 23, so setScreenTimeoutStandard calls this
    // only when the SDK is M or above.
    return Settings.System.canWrite(context)
}

/**
 * Get device's default locale
 * @param context
 * @return Locale
 */
@SuppressLint("NewApi")
fun getLocale(context: Context): Locale {
    // From N the configuration holds a LocaleList whose index 0 is the primary locale. Older
    // releases only expose the single deprecated locale field.
    val locale = if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.N) {
        context.resources.configuration.locales[0]
    } else {
        context.resources.configuration.locale
    }
    return locale
}

/**
 * Checks a location_mode value read back from Settings.Secure against the requested mode. A
 * request for LOCATION_MODE_ON accepts ON, HIGH_ACCURACY or SENSORS_ONLY, because
 * setLocationModeForQAndBelow stores one of the finer modes for an ON request. Any other request
 * accepts only its own value, so a request for OFF passes only if appliedMode equals OFF's
 * value().
 */
fun isLocationModeValid(appliedMode: Int, mode: LocationMode): Boolean {
    Logger.debug(TAG, "isAppliedModeValid: appliedMode = $appliedMode | mode = $mode")
    val validValues = when (mode) {
        LocationMode.LOCATION_MODE_ON -> {
            Logger.debug(TAG, "isAppliedModeValid: valid modes: high accuracy, sensors only, on")
            listOf(
                LocationMode.LOCATION_MODE_ON,
                LocationMode.LOCATION_MODE_HIGH_ACCURACY,
                LocationMode.LOCATION_MODE_SENSORS_ONLY
            )
        }

        else -> {
            listOf(mode)
        }
    }.map { it.value() }
    return validValues.contains(appliedMode)
}

/**
 * Exact, case-sensitive match against the IDs known to java.util.TimeZone, so "Europe/Paris"
 * passes while a lowercase or misspelled ID fails. Only the DPM and AlarmManager routes check
 * this; the supervisor route gets the string unchecked.
 */
private fun isValidTimeZone(timeZone: String): Boolean {
    val timeZones = TimeZone.getAvailableIDs()
    return timeZones.contains(timeZone)
}

/**
 * Maps a rotation-state name to the Surface constant stored in user_rotation, for example
 * LANDSCAPE_ONLY gives ROTATION_90. PORTRAIT_ONLY, AUTO and any unknown string keep ROTATION_0.
 * For AUTO the value goes unused, since neither rotation writer sends user_rotation when auto is
 * on.
 */
private fun resolveOrientation(orientationState: String): Int {
    var orientation = Surface.ROTATION_0
    Logger.debug(TAG, "resolveOrientation: orientationState = $orientationState")
    when (orientationState) {
        "INVERTED_PORTRAIT_ONLY" -> {
            orientation = Surface.ROTATION_180
        }

        "LANDSCAPE_ONLY" -> {
            orientation = Surface.ROTATION_90
        }

        "INVERTED_LANDSCAPE_ONLY" -> {
            orientation = Surface.ROTATION_270
        }

        else -> {}
    }
    return orientation
}

/**
 * Each argument is applied only when it is non-null, so a caller can change the timeout window and
 * the daemon state independently. Omitting adbTimeoutWindow passes the default -1 on to AdbUtils;
 * only an explicit null skips that call. The window is set before the daemon is toggled.
 */
fun applyPreferences(
    context: Context,
    isAdbEnabled: Boolean?,
    adbTimeoutWindow: Long? = -1
) {
    if (adbTimeoutWindow != null) AdbUtils.setAdbTimeoutWindow(context, adbTimeoutWindow)
    if (isAdbEnabled != null) AdbUtils.toggleAdbDaemon(context, isAdbEnabled)
}

/**
 * brightnessScale is a percentage that DisplayUtils converts to the device's brightness level
 * before writing it. The injector is passed along, and the returned Boolean is whatever
 * setScreenBrightness reports.
 */
fun setBrightnessScale(
    eventInjector: EventInjector?,
    context: Context,
    brightnessScale: Int
): Boolean {
    Logger.debug(TAG, "setBrightnessScale: brightnessScale = $brightnessScale")
    val brightnessLevel = DisplayUtils.percentToBrightness(context, brightnessScale)
    return DisplayUtils.setScreenBrightness(context, eventInjector, brightnessLevel)
}

/**
 * Fire-and-forget form with no callback. The Knox branch still puts the locale into the prefs
 * editor when Knox is not yet activated, because skipPrefsStore keeps its default of false.
 */
fun setLocale(context: Context, locale: String) {
    setLocaleWithCallback(context, locale, null)
}

/**
 * Picks exactly one route. Knox is used whenever it is supported, even if the supervisor could
 * also do it. Otherwise the supervisor is used when it supports locale changes and the SDK is
 * above N. Otherwise onFailure reports the feature as unsupported. skipPrefsStore only matters on
 * the Knox route, and any exception thrown while choosing or starting a route becomes an onFailure
 * call.
 */
fun setLocaleWithCallback(
    context: Context, locale: String, callback: AbstractExecuter.Callback? = null, skipPrefsStore: Boolean = false
) {
    try {
        Logger.debug(TAG, "setLocale: locale: $locale")
        if (KnoxUtils.isKnoxSupported()) {
            setLocaleViaKnox(context, locale, callback, skipPrefsStore)
        } else if (SupervisorManager.isLocaleSupported(context) && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            setLocaleViaSupervisor(context, locale, callback)
        } else {
            callback?.onFailure("Failed to apply locale " + locale + ". Feature unsupported on this device.")
            Logger.debug(TAG, "setLocale: Unable to set the language")
        }
    } catch (ex: Exception) {
        callback?.onFailure("Failed to apply locale " + locale + ". Something went wrong.")
        Logger.errorWithThrowable(TAG, "setLocale: Exception", ex)
    }
}

/**
 * If Knox is activated, the locale is applied at once and the result drives the callback. If it is
 * not activated and skipPrefsStore is false, the locale is put into the dpcParamPrefs editor under
 * setSystemLocale. In both non-activated cases isLocaleChanged stays false, so the callback gets
 * onFailure.
 */
private fun setLocaleViaKnox(
    context: Context, newLocale: String, callback: AbstractExecuter.Callback?, skipPrefsStore: Boolean
) {
    var isLocaleChanged = false

    if (KnoxUtils.isKnoxActivated(context)) {
        Logger.debug(TAG, "setLocaleViaKnox: isKnoxActivated: true")
        isLocaleChanged = KnoxUtils.setSystemLocale2(context, newLocale)
    } else if (!skipPrefsStore) {
        Logger.debug(
            TAG,
            "setLocaleViaKnox: isKnoxActivated: false, storing in prefs to execute later after knox activation"
        )
        val dpcPrefs = PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE)
        val editor = dpcPrefs.edit()
        editor.putString("setSystemLocale", newLocale)
    }

    Logger.debug(TAG, "setLocaleViaKnox: isLocaleChanged = $isLocaleChanged")

    callback?.apply {
        if (isLocaleChanged) {
            onSuccess()
        } else {
            onFailure("Failed to apply locale " + newLocale + ". Knox is not activated.")
        }
    }
}

/**
 * The result arrives later through onSupervisorBound rather than as a return value. A null
 * injector and a false reply both send the same failureMessage to onFailure.
 */
private fun setLocaleViaSupervisor(
    context: Context, newLocale: String, callback: AbstractExecuter.Callback?
) {
    val failureMessage = "Failed to apply locale $newLocale. Something went wrong."
    SupervisorManager.getInstance(context).requestRemoteService(object : SupervisorManager.SupervisorCallback {

        override fun onSupervisorBound(eventInjector: EventInjector?) {
            if (eventInjector ==null) {
                Logger.debug(TAG, "setLocaleViaSupervisor: eventInjector is null")
                callback?.onFailure(failureMessage)
                return
            }
            // Locale strings arrive with underscores, for example en_US, and are converted to the
            // language-tag form en-US before they reach the injector.
            val isLocaleChanged = eventInjector.setLocale(newLocale.replace("_", "-"))
            Logger.debug(TAG, "setLocaleViaSupervisor: isLocaleChanged = $isLocaleChanged")

            callback?.apply {
                if (isLocaleChanged) {
                    onSuccess()
                } else {
                    onFailure(failureMessage)
                }
            }
            return
        }
    })
}

/**
 * Checks the string against the LocationMode names before calling valueOf, because valueOf throws
 * IllegalArgumentException for an unknown name. Invalid or unsupported input is only logged. The
 * Boolean from applyLocationMode is dropped, so callers get no success signal.
 */
fun setLocationMode(context: Context, modeStr: String) {
    if (!CommonsUtils.isLocationSupported(context)) return
    if (!LocationMode.exists(modeStr)) {
        Logger.debug(TAG, "setLocationMode: invalid location mode: $modeStr")
        return;
    }
    applyLocationMode(context, LocationMode.valueOf(modeStr))
}

/**
 * Applies the mode as device admin, then reads location_mode back to confirm it. Returns false
 * when location is unsupported or the setting cannot be read.
 */
private fun applyLocationMode(context: Context, locationMode: LocationMode): Boolean {
    var mode = locationMode
    Logger.debug(TAG, "setLocationMode: " + mode)

    if (!CommonsUtils.isLocationSupported(context)) {
        Logger.debug(TAG, "setLocationMode: feature unsupported")
        return false
    }

    // On P and above the finer modes are all applied as LOCATION_MODE_ON
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (mode == LocationMode.LOCATION_MODE_BATTERY_SAVING
                || mode == LocationMode.LOCATION_MODE_HIGH_ACCURACY
                || mode == LocationMode.LOCATION_MODE_SENSORS_ONLY)
    ) {
        // For example, a SENSORS_ONLY request on P becomes ON, and the check that follows then
        // accepts ON, HIGH_ACCURACY or SENSORS_ONLY.
        mode = LocationMode.LOCATION_MODE_ON
        Logger.debug(TAG, "setLocationMode: api >= P, masking mode to $mode")
    }
    val dpm = DpcUtils.getDevicePolicyManager(context)
    val adminComponent = AdminReceiver.getComponentName(context)
    // From R the admin can only switch location on or off through setLocationEnabled. After the
    // masking above, ON enables it and OFF disables it. Below R the exact mode is written as a
    // secure setting.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        dpm.setLocationEnabled(adminComponent, mode == LocationMode.LOCATION_MODE_ON);
    } else {
        setLocationModeForQAndBelow(mode, dpm, adminComponent)
    }
    try {
        // location_mode is read back because setLocationEnabled and setSecureSetting both return
        // nothing, so neither write reports success.
        val locationModePostApplied =
            Settings.Secure.getInt(context.contentResolver, "location_mode")
        Logger.debug(TAG, "setLocationMode: applied mode: $locationModePostApplied")
        return isLocationModeValid(locationModePostApplied, mode)
    } catch (e: Settings.SettingNotFoundException) {
        Logger.errorWithThrowable(TAG, "setLocationMode", e)
        return false
    }
}

/**
 * Translates the app's LocationMode into the platform's Settings.Secure constant and writes it
 * through the admin. modeToSet starts at HIGH_ACCURACY and keeps that value for any mode not
 * matched below. An ON request becomes SENSORS_ONLY when LazyFlagHolder.isEnabled is true and
 * HIGH_ACCURACY otherwise, and isLocationModeValid accepts both for ON.
 */
fun setLocationModeForQAndBelow(
    mode: LocationMode, devicePolicyManager: DevicePolicyManager, adminComponent: ComponentName
)  {
    Logger.debug(TAG, "setLocationModeForQAndBelow: mode = $mode")
    var modeToSet =
        Settings.Secure.LOCATION_MODE_HIGH_ACCURACY

    when (mode) {

        LocationMode.LOCATION_MODE_BATTERY_SAVING -> modeToSet =
            Settings.Secure.LOCATION_MODE_BATTERY_SAVING

        LocationMode.LOCATION_MODE_HIGH_ACCURACY -> modeToSet =
            Settings.Secure.LOCATION_MODE_HIGH_ACCURACY

        LocationMode.LOCATION_MODE_OFF -> modeToSet = Settings.Secure.LOCATION_MODE_OFF
        LocationMode.LOCATION_MODE_SENSORS_ONLY -> modeToSet =
            Settings.Secure.LOCATION_MODE_SENSORS_ONLY

        LocationMode.LOCATION_MODE_ON -> {
            modeToSet = if (LazyFlagHolder.isEnabled) {
                Logger.debug(TAG, "setLocationModeForQAndBelow: gms device, setting sensors only")
                Settings.Secure.LOCATION_MODE_SENSORS_ONLY
            } else {
                Logger.debug(
                    TAG,
                    "setLocationModeForQAndBelow: non gms device, setting high accuracy"
                )
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
            }
        }
    }
    // setSecureSetting takes string values, so the int constant is passed as its decimal text.
    devicePolicyManager.setSecureSetting(adminComponent, Settings.Secure.LOCATION_MODE, modeToSet.toString())
}

/**
 * Writes, then verifies. The supervisor route is tried when DpcUtils reports that the injector can
 * be used. The direct Settings write runs only if that route did not succeed and the app may write
 * settings. Success is judged by reading both settings back: auto needs accelerometer_rotation 1,
 * and fixed needs 0 plus user_rotation equal to orientation. For example, LANDSCAPE_ONLY needs
 * user_rotation 1. On a match, PersistDeviceSettings stores the state before true is returned.
 */
fun setRotation(
    context: Context,
    eventInjector: EventInjector?,
    isAuto: Boolean,
    orientation: Int
): Boolean {
    Logger.debug(
        TAG,
        "setRotation: orientation = $orientation | isAuto = $isAuto"
    )

    // First attempt: via supervisor plugin
    val supervisorCapability = DpcUtils.isSupervisorCapable(
        context,
        eventInjector
    )

    val supervisorResult =
        if (supervisorCapability) setRotationViaSupervisor(
            eventInjector,
            isAuto,
            orientation
        ) else false

    // Second attempt: via native Android API if the supervisor did not succeed
    // permission check is only required from M onwards
    val contentResolver = context.contentResolver
    // Below M there is no runtime WRITE_SETTINGS grant to check, so the write is attempted
    // directly.
    if (!supervisorResult && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context))) {
        setAutoRotation(contentResolver, isAuto, orientation)
    }

    // Verification : whether auto rotation or user rotation is maintained as expected
    try {
        val accelerometerRotation =
            Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION)
        val userRotation = Settings.System.getInt(contentResolver, Settings.System.USER_ROTATION)
        if (accelerometerRotation == 1 && isAuto
            || !isAuto && accelerometerRotation == 0 && userRotation == orientation
        ) {
            PersistDeviceSettings.persistRotationSettings(context)
            return true
        }
    } catch (ne: Settings.SettingNotFoundException) {
        Logger.errorWithThrowable(TAG, "setRotation: Failed to find rotation setting", ne)
        // When either setting cannot be read, the supervisor's own report is returned in place of
        // a verified result.
        return supervisorResult
    }

        return false
}

/**
 * Accepts exactly five state names. Any other non-null string returns false without touching
 * settings, and null is logged and also returns false. AUTO requests auto rotation; the other four
 * request a fixed orientation through resolveOrientation.
 */
fun setRotationState(
    context: Context,
    eventInjector: EventInjector?,
    rotationState: String?
): Boolean {
    Logger.debug(TAG, "setRotationStat: rotationState = $rotationState")
    if (rotationState != null) {
        if (rotationState == "AUTO" || rotationState == "PORTRAIT_ONLY" || rotationState == "LANDSCAPE_ONLY" || rotationState == "INVERTED_PORTRAIT_ONLY" || rotationState == "INVERTED_LANDSCAPE_ONLY") {
            return setRotation(
                context,
                eventInjector,
                rotationState == "AUTO",
                resolveOrientation(rotationState)
            )
        }
    } else Logger.error(TAG, "setRotationState: Unable to write system settings. Permission denied.")


    return false
}

/**
 * Method to set scree timeout
 *
 * @param timeout (milliseconds)
 * @return true for success, false otherwise
 */
fun setScreenTimeout(
    context: Context,
    eventInjector: EventInjector?,
    timeout: Int
): Boolean {
    Logger.debug(
        TAG,
        "setScreenTimeoutStandard: timeout = $timeout"
    )
    val dpm = DpcUtils.getDevicePolicyManager(context)
    val adminComponentName = AdminReceiver.getComponentName(context)
    // -1 requests no timeout. On M and above, that case sets stay_on_while_plugged_in to
    // AC|USB|WIRELESS, which is 1|2|4 = 7, so the screen stays on while charging from any source;
    // every other value sets it to 0. This runs before the range check, so an out-of-range value
    // such as 1000 still clears it.
    if (timeout == -1) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dpm.setGlobalSetting(
                adminComponentName, "stay_on_while_plugged_in", (BatteryManager.BATTERY_PLUGGED_AC
                        or BatteryManager.BATTERY_PLUGGED_USB
                        or BatteryManager.BATTERY_PLUGGED_WIRELESS).toString()
            )
        }
    } else  {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dpm.setGlobalSetting(adminComponentName, "stay_on_while_plugged_in", "0")
        }
    }
    // Valid timeouts run from 5000 ms (5 s) to 7200000 ms (2 h) inclusive, plus -1. Anything else,
    // such as 0 or 4999, skips every write below and returns false.
    if (5000 <= timeout && 7200000 >= timeout
        || timeout == -1
    ) {
        val supervisorCapable = DpcUtils.isSupervisorCapable(
            context,
            eventInjector
        )
        if (supervisorCapable) {
            try {
                // -1 is stored as Integer.MAX_VALUE - 1. A false or null reply or a
                // RemoteException falls back to setScreenTimeoutStandard, and the function returns
                // early with false only if that fallback also fails.
                val isSuccessful =
                    timeout == -1 && eventInjector?.putSystemInt("screen_off_timeout", Integer.MAX_VALUE - 1) == true ||
                            timeout != -1 && eventInjector?.putSystemInt("screen_off_timeout", timeout) == true
                if (!isSuccessful) {
                    // Failed with supervisor plugin
                    Logger.error(
                        TAG,
                        "setScreenTimeout: Failed to set screen timeout, supervisor failed"
                    )
                    if (!setScreenTimeoutStandard(context, timeout)) return false
                }
            } catch (re: RemoteException) {
                Logger.errorWithThrowable(
                    TAG,
                    "setScreenTimeout: Failed to talk to supervisor plugin",
                    re
                )
                if (!setScreenTimeoutStandard(context, timeout)) return false
            }
        } else {
            if (!setScreenTimeoutStandard(context, timeout)) return false
        }
        // verification
        var timeoutInSettings = -1
        // The stored value is read back to confirm the write. If the setting cannot be read, true
        // is returned, because the write step above already reported success.
        try {
            timeoutInSettings =
                Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT)
        } catch (e: Settings.SettingNotFoundException) {
            Logger.errorWithThrowable(
                TAG,
                "setScreenTimeout: Exception in fetching timeout value from settings",
                e
            )
            return true
        }
        // Success means the stored value equals the requested timeout, or the sentinel 2147483646
        // for an infinite request.
        return timeoutInSettings == timeout || timeout == -1 && timeoutInSettings == Integer.MAX_VALUE - 1
    }
    Logger.error(
        TAG,
        "setScreenTimeout: Invalid screen timeout provided. Ignoring. Val = $timeout"
    )
    return false
}

/**
 * Method to set scren timeout using Android APIs
 *
 * @param timeout to be set (milliseconds)
 * @return true for success, false otherwise
 */
@SuppressLint("NewApi")
fun setScreenTimeoutStandard(context: Context, timeout: Int): Boolean {
    Logger.debug(TAG, "setScreenTimeoutStandard: timeout = $timeout")
    var isSuccessful = true
    // On M and above the WRITE_SETTINGS grant is checked first, and without it nothing is written.
    // A -1 request is stored as Integer.MAX_VALUE - 1, the same value the supervisor route uses,
    // so setScreenTimeout's check accepts either route.
    if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.M && !canWriteSettings(context)) {
        isSuccessful = false
    } else {
        isSuccessful = if (timeout == -1) {
            Settings.System.putInt(
                context.contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT,
                Integer.MAX_VALUE - 1
            )
        } else {
            Settings.System.putInt(
                context.contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT,
                timeout
            )
        }
    }
    // On failure, the screen_off_timeout field in BlueprintRepository, if that field exists, gets
    // an error message and is saved back, so the failure is recorded on that field as well as in
    // the log.
    if (!isSuccessful) {
        val blueprintRepository = BlueprintRepository.getInstance(
            context
        )
        val blueprintField =
            blueprintRepository.getField("screen_off_timeout")
        if (blueprintField != null) {
            blueprintField.field_error_message = "Failed to set screen timeout. Permission denied"
            blueprintRepository.addOrUpdateField(blueprintField)
        }
        Logger.error(
            TAG,
            "setScreenTimeoutStandard: Failed to set screen timeout. Permission denied"
        )
    }
    return isSuccessful
}

/**
 * Method to set the device timezone from the string parameter
 *
 * @param timeZone
 */
fun setTimeZone(context: Context, timeZone: String) {
    // The outcome goes to a new CallbackAdapter instance, so nothing about success or failure
    // reaches this function's caller.
    setTimeZoneWithCallback(context, timeZone, AbstractExecuter.CallbackAdapter())
}
/**
 * AUTO turns the auto time zone global setting on and reports success without checking it.
 * Otherwise, when SupervisorManager.lacksRequiredPermissions returns true, the ID is validated and
 * then applied through DevicePolicyManager on P and above, or through AlarmManager below P. When
 * it returns false, the string goes to the supervisor without validation.
 */
private fun setTimeZoneWithCallback(context: Context, timeZone: String, callback: AbstractExecuter.Callback) {
    Logger.debug(TAG, "setTimeZone: timeZone = " + timeZone)

    if (timeZone == "AUTO") {
        Logger.debug(TAG, "setTimeZone: timeZone is AUTO")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val adminComponentName = AdminReceiver.getComponentName(context)
        Logger.debug(TAG, "setTimeZone: setting auto timezone")
        dpm.setGlobalSetting(
            adminComponentName, Settings.Global.AUTO_TIME_ZONE, "1")
        callback.onSuccess()
    } else if (SupervisorManager.lacksRequiredPermissions(context)) {
        if (isValidTimeZone(timeZone)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setTimeZoneUsingDPM(context, timeZone, callback, "Unable to change device timezone")
            } else {
                setTimeZoneUsingAlarmManager(context, timeZone, callback, "Unable to change device timezone")
            }
        } else {
            Logger.error(TAG, "setTimeZone: invalid timezone string set")
            callback.onFailure("Unable to change device timezone")
        }
    } else {
        setTimeZoneUsingSupervisor(context, timeZone, callback, "Unable to change device timezone")
    }
}

/**
 * Any exception from AlarmManager.setTimeZone becomes onFailure with the given message; for
 * example, an unknown ID throws IllegalArgumentException. A null system service is reported the
 * same way.
 */
private fun setTimeZoneUsingAlarmManager(context: Context, timeZone: String, callback: AbstractExecuter.Callback, failureMessage: String) {
    Logger.debug(TAG, "setTimeZoneUsingAlarmManager: timeZone = " + timeZone)
    try {
        val alarmService = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (alarmService != null) {
            alarmService.setTimeZone(timeZone)
            callback.onSuccess()
        } else {
            Logger.error(TAG, "setTimeZoneUsingAlarmManager: cannot set timezone, AlarmManager dead")
            callback.onFailure(failureMessage)
        }
    } catch (argEx: Exception) {
        Logger.debug(TAG, "setTimeZoneUsingAlarmManager: Unable to set timezone $argEx")
        callback.onFailure(failureMessage)
    }
}

/**
 * Auto time zone is switched off first because DevicePolicyManager.setTimeZone returns false while
 * it is on. Reversing the two calls would make every change on this route fail on a device with
 * auto time zone enabled.
 */
private fun setTimeZoneUsingDPM(context: Context, timeZone: String, callback: AbstractExecuter.Callback, failureMessage: String) {
    Logger.debug(TAG, "setTimeZoneUsingDPM: timeZone = " + timeZone)

    val dpm = DpcUtils.getDevicePolicyManager(context)
    val adminComponentName = AdminReceiver.getComponentName(context)
    dpm.setGlobalSetting(
        adminComponentName, Settings.Global.AUTO_TIME_ZONE, "0")
    if (!dpm.setTimeZone(adminComponentName, timeZone)) {
        Logger.error(TAG, "setTimeZonUsingDPM: dpm returned false")
        callback.onFailure(failureMessage)
    } else callback.onSuccess()
}

/**
 * The outcome is delivered later from onSupervisorBound. A null injector and a RemoteException
 * both map to onFailure with the same message as a rejected change.
 */
private fun setTimeZoneUsingSupervisor(context: Context, timeZone: String, callback: AbstractExecuter.Callback, failureMessage: String) {
    Logger.debug(TAG, "setTimeZoneUsingSupervisor: timeZone = " + timeZone)

    SupervisorManager.getInstance(context).requestRemoteService(object : SupervisorManager.SupervisorCallback {
        override fun onSupervisorBound(eventInjector: EventInjector?) {
            if (eventInjector != null) {
                try {
                    // A false reply from setTimeZone is treated as a failed time zone change.
                    if (!eventInjector.setTimeZone(timeZone)) {
                        Logger.error(TAG, "setTimeZoneUsingSupervisor: eventInjector returned false")
                        callback.onFailure(failureMessage)
                    } else callback.onSuccess()
                } catch (re: RemoteException) {
                    Logger.error(
                        TAG,
                        "setTimeZoneUsingSupervisor: failed to set timezone, couldn't communicate with supervisor"
                    )
                    callback.onFailure(failureMessage)
                }
            } else {
                Logger.error(TAG, "setTimeZoneUsingSupervisor: null binder was sent")
                callback.onFailure(failureMessage)
            }
        }
    })
}

/**
 * Method to set volume
 *
 * @param volumePercentage
 * @return boolean indicating if volume was set to the given percentage
 */
fun setVolume(context: Context, volumePercentage: Int, stream: String?): Boolean {
    Logger.debug(
        TAG,
        "setVolume: volumeLevelPercentage = $volumePercentage | Stream = $stream"
    )
    // A missing AudioManager returns false before any change is made.
    val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return false
    // The percentage is scaled against the stream's maximum index with integer division, which
    // rounds down. For example, 50% of a maximum of 15 gives 750 / 100 = 7. The stream name is
    // mapped through AudioStreamType.map each time it is used.
    var desiredVolume =
        volumePercentage * audio.getStreamMaxVolume(AudioStreamType.map(stream)) / 100
    // From P a stream can have a nonzero minimum. A result below it, such as 0 when the minimum is
    // 1, is raised to the minimum, and the final check compares against that raised value.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val minVolume = audio.getStreamMinVolume(AudioStreamType.map(stream))
        if (desiredVolume < minVolume) {
            Logger.error(
                TAG,
                "setVolume: Can't set the desired value hence setting it to the minimum possible value"
            )
            desiredVolume = minVolume
        }
    }
    try {
        // Flags 0 means no volume UI and no sound on change. A SecurityException, which can come
        // from Do Not Disturb restrictions, returns false.
        audio.setStreamVolume(AudioStreamType.map(stream), desiredVolume, 0)
    } catch (se: SecurityException) {
        Logger.error(TAG, "setVolume: Failed to Set Volume level")
        return false
    }
    // Success means the stream now reports exactly the computed index, because the system may
    // refuse or adjust the requested value.
    val isVolumeSet =
        desiredVolume == audio.getStreamVolume(AudioStreamType.map(stream))
    return isVolumeSet
}
