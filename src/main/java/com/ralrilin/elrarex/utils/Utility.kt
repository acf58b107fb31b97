package com.ralrilin.elrarex.utils

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.Data
import app.logging2.Logger
import com.google.gson.Gson
import com.ralrilin.selvarex_monitoring.models.RemoteConfigPermission
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.utils.DpcUtils.isPackageWhitelisted
import com.ralrilin.elrarex.utils.PolicyUtils.isExemptFromPolicy
import com.ralrilin.elrarex.utils.PolicyUtils.isKioskAppInstalled
import io.selvarex.commons.CommonConstants
import io.selvarex.commons.DispatcherProvider
import io.selvarex.commons.PrefsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import remoteconfig.RemoteManager
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Extension function to get String of Uri as a Uri Object or null if string is empty or null.
 **/
fun String?.toUriOrNull(): Uri? {
    // Null and "" both give null, but a blank string such as " " is still parsed into a Uri.
    return if (!this.isNullOrEmpty()) {
        Uri.parse(this)
    } else null
}

/**
 * Extension function to get String of InetAddress as a InetAddress Object or null if string is empty or null.
 **/
fun String?.toInetAddressOrNull(): InetAddress? {
    return if (!this.isNullOrEmpty()) {
        try {
            // For a host name this does a name lookup and can block. Only UnknownHostException is
            // turned into null; other exceptions reach the caller.
            InetAddress.getByName(this)
        } catch (e: UnknownHostException) {
            Logger.errorWithThrowable("UTILITY", "toInetAddressOrNull: UnknownHostException: ", e)
            null
        }
    } else null
}

/**
 * Extension function to get String as a Int or default if string is null or not a valid Int.
 * @param default default value returned for a null or unparsable string.
 * @return intValue or default
 **/
fun String?.parseIntOrDefault(default: Int = -1): Int {
    // toIntOrNull does not trim or widen, so "12a", " 5" and "3000000000" all give the default.
    return this?.toIntOrNull() ?: default
}

/**
 * Checks if Notification listener is enabled for our package or not.
 * @param context The context of the calling component.
 * @return True if enabled false if not enabled.
 **/
fun isNotificationListenerEnabled(context: Context): Boolean {
    val notificationEnableString = NotificationManagerCompat.getEnabledListenerPackages(context)
    // The package must match exactly one of the enabled listener package names.
    return notificationEnableString.contains(context.packageName)
}

/**
 * Checks if Debug mode is active or not.
 * Debug mode stays active for 30 mins from its start time.
 * @param context The context of the calling component.
 * @return True if active else returns false.
 **/
fun isDebugModeActive(context: Context?): Boolean {
    // The parameter is nullable, but a null context throws here.
    val prefs = PrefsHelper.getPreferences(context!!, "DebugMode", Context.MODE_PRIVATE)
    val startTime = prefs.getLongOrDefault("DebugModeStartTime", 0L)
    // A start time of 0 means debug mode was never started. If started at 10:00, it is active at
    // 10:29 and inactive from 10:30 on. A clock set back before the start still counts as active.
    return if (startTime != 0L) {
        val currentTime = System.currentTimeMillis()
        if (currentTime < startTime + CommonConstants.THIRTY_MINUTES_MILLIS) {
            return true
        } else false
    } else false
}

fun checkAppLaunchValid(
    context: Context,
    coroutineDispatcherProvider: DispatcherProvider,
    coroutineScope: CoroutineScope,
    packageName: String?,
    launchAllowed: (Boolean) -> Unit
) {
    // launchAllowed is called on the default dispatcher, not the main thread, so callers must
    // switch threads before touching UI.
    coroutineScope.launch(coroutineDispatcherProvider.defaultDispatcher()) {
        launchAllowed(isAppLaunchValid(context, packageName))
    }
}

/**
 * Checks if the application launch is valid from the launcher.
 * The launch is refused when kiosk mode is active and [isPackageWhitelisted] holds for the package.
 * Otherwise the launch is allowed when [packageName] is null or the package is exempt from policy.
 *
 * @param context The context used to access system features.
 * @param packageName The package name of the application to be launched.
 * @return true if the application launch is valid, false otherwise.
 */
suspend fun isAppLaunchValid(context: Context, packageName: String?): Boolean {
    val isKioskMode = isKioskAppInstalled(context)
    if (isKioskMode && isPackageWhitelisted(packageName, context)) {
        Logger.error("UTILITY", "isAppLaunchValidFromEsperLauncher: App launch is not allowed in kiosk mode.")
        return false
    }
    // A null package skips the exemption check and is allowed, provided the kiosk check above did
    // not refuse it.
    val isAllowedByHiddenAPIs = if (packageName != null) isExemptFromPolicy(context, packageName) else true
    Logger.debug("UTILITY", "isAppLaunchValidFromEsperLauncher: result: $isAllowedByHiddenAPIs")
    return isAllowedByHiddenAPIs
}

fun dataToBundle(data: Data): Bundle {
    val bundle = Bundle()
    // Only string values survive: getString gives null for any other stored type, so those keys
    // are kept with a null value.
    data.keyValueMap.keys.forEach { key ->
        bundle.putString(key, data.getString(key))
    }
    return bundle
}

fun bundleToData(bundle: Bundle): Data {
    val builder = Data.Builder()
    // Non-string bundle values come back from getString as null and are stored as null strings.
    bundle.keySet().forEach { key ->
        builder.putString(key, bundle.getString(key))
    }
    return builder.build()
}

fun getRemoteConfigPermission(context: Context, tag: String): RemoteConfigPermission {
    val defaultJsonString =
        "{\"permissions\":{\n\"RUNTIME\":[ \"android.permission.BLUETOOTH_CONNECT:31\",\"android.permission.BLUETOOTH_SCAN:31\",\"android.permission.BLUETOOTH_ADVERTISE:31\"]}}"
    // The remote value is tried first. If it fails to parse, the built-in default JSON is used
    // instead.
    return try {
        Gson().fromJson(
            RemoteManager.getInstance(context)
                .getStringWithDefault("esper.dpc.grant_permissions", defaultJsonString),
            RemoteConfigPermission::class.java
        )
    } catch (e: Exception) {
        Logger.errorWithThrowable(
            tag,
            "getRemoteConfigPermissionData: Exception: ",
            e
        )
        Gson().fromJson(defaultJsonString, RemoteConfigPermission::class.java)
    }
}

fun createAppInfo(
    packageName: String?,
    defaultAppSource: String?,
    defaultAppState: String?,
    appState: String?,
    installed: Boolean?,
): ApplicationInfo {
    return ApplicationInfo(
        packageName = packageName,
        isAppInstalled = installed,
        defaultAppSource = defaultAppSource,
        defaultAppState = defaultAppState,
        appState = appState,
    )
}

fun createAppInfoWithExtra(
    packageName: String?,
    defaultAppSource: String?,
    defaultAppState: String?,
    appState: String?,
    applicationName: String?,
    installed: Boolean?,
): ApplicationInfo {
    return ApplicationInfo(
        packageName = packageName,
        isAppInstalled = installed,
        defaultAppSource = defaultAppSource,
        defaultAppState = defaultAppState,
        appState = appState,
        applicationName = applicationName,
    )
}

/**
 * Ignores the first character. "a" and "x  " give false, "ab" and "a b" give true, and null gives
 * false.
 */
fun String?.hasNonBlankTail(): Boolean = this?.drop(1)?.isNotBlank() == true

fun <T> AppCompatActivity.collectLatestDashboardFlow(
    flow: Flow<T>,
    collect: suspend  (T) -> Unit,
) {
    lifecycleScope.launch {
        // Collection runs only while the activity is at least STARTED. It is cancelled on stop and
        // restarted from a fresh collect on each start. collectLatest cancels an unfinished
        // collect when a newer value arrives.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            flow.collectLatest { collect(it) }
        }
    }
}
