/*
 * Assembles a full Blueprint snapshot of the device's current policy. buildBlueprint calls one
 * private getter per section, each getter calls a build function, and each build function feeds a
 * reader's results into a model constructor. Nothing is cached, so every call re-reads live device
 * state and the BlueprintRepository. Two calls can therefore give different results.
 */
package com.ralrilin.security

import android.content.Context
import com.ralrilin.devicesettings.BlueprintRepository
import com.ralrilin.elrarex.models.device_template.blueprint.Application
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint
import com.ralrilin.elrarex.models.device_template.blueprint.BlueprintRevision
import com.ralrilin.elrarex.models.device_template.blueprint.Connectivity
import com.ralrilin.elrarex.models.device_template.blueprint.Content
import com.ralrilin.elrarex.models.device_template.blueprint.DateTime
import com.ralrilin.elrarex.models.device_template.blueprint.DeviceUpdatePolicy
import com.ralrilin.elrarex.models.device_template.blueprint.DisplayBrand
import com.ralrilin.elrarex.models.device_template.blueprint.GoogleServices
import com.ralrilin.elrarex.models.device_template.blueprint.HardwareSettings
import com.ralrilin.elrarex.models.device_template.blueprint.Security
import com.ralrilin.elrarex.models.device_template.blueprint.SettingsApp
import com.ralrilin.elrarex.models.device_template.blueprint.Sound

object BlueprintBuilder {

    /**
     * Kotlin evaluates constructor arguments left to right, so sections are read in the order
     * listed. An exception from any reader aborts the whole build; DisplayReader.getRotationState
     * is the only shown reader that catches one.
     */
    fun buildBlueprint(context: Context): Blueprint {
        // The id is read once here for the outer Blueprint and again for the revision, so the two
        // match only if the repository does not change between the reads.
        val id = getBlueprintId(context)
        val revision = BlueprintRevision(
                getBlueprintId(context),
                getBlueprintName(context),
                getRevisionId(context),
                true,
                getConnectivity(context),
                getSound(context),
                getDisplayBrand(context),
                getApplication(context),
                getContent(context),
                getSettingsApp(context),
                getGoogleServices(context),
                getDeviceUpdatePolicy(context),
                getDateTime(context),
                getHardwareSettings(context),
                getSecurity(context)
        )
        return Blueprint(id, true, revision)
    }

    /**
     * Each get* wrapper only delegates. The id, name, revision id and update policy are nullable
     * and are passed on as null when the repository or reader has no value.
     */
    private fun getApplication(context: Context): Application = buildApplication(context)
    private fun getBlueprintId(context: Context): String? = BlueprintRepository.getInstance(context).getId()
    private fun getBlueprintName(context: Context): String? = BlueprintRepository.getInstance(context).getName()
    private fun getRevisionId(context: Context): String? = BlueprintRepository.getInstance(context).getRevisionId()
    private fun getConnectivity(context: Context): Connectivity = buildConnectivity(context)
    private fun getContent(context: Context): Content = buildContent(context)
    private fun getDateTime(context: Context): DateTime = buildDateTime(context)
    private fun getDisplayBrand(context: Context): DisplayBrand = buildDisplayBrand(context)
    private fun getSettingsApp(context: Context): SettingsApp = buildSettingsApp(context)
    private fun getGoogleServices(context: Context): GoogleServices = buildGoogleServices(context)
    private fun getHardwareSettings(context: Context): HardwareSettings = buildHardwareSettings(context)
    private fun getSecurity(context: Context): Security = buildSecurity(context)
    private fun getSound(context: Context): Sound = buildSound(context)
    private fun getDeviceUpdatePolicy(context: Context): DeviceUpdatePolicy? = buildDeviceUpdatePolicy(context)

    /**
     * Arguments are positional, so their order must match the Application constructor. The
     * unknown-sources and uninstall flags are both Boolean, so swapping them would compile without
     * error and silently exchange the values.
     */
    private fun buildApplication(context: Context) = Application(
            AppPolicyReader.getKioskOrMultiAppMode(context),
            AppPolicyReader.isUnknownSourcesRestricted(context),
            AppPolicyReader.isUninstallAppsRestricted(context),
            AppPolicyReader.getPermissionPolicy(context),
            AppPolicyReader.getPreloadedApps(context),
            AppPolicyReader.getKioskAppPackageName(context),
            AppPolicyReader.getLaunchOnStart(context),
            AppPolicyReader.isLauncherLess(context),
            AppPolicyReader.getInstalledApps(context),
            true
    )

    /**
     * The outgoing-beam and Bluetooth values may be null on older API levels. Incoming numbers
     * come before outgoing numbers here, the reverse of how ConnectivityReader declares them, and
     * both have the same list type.
     */
    private fun buildConnectivity(context: Context) = Connectivity(
            ConnectivityReader.isSmsBlocked(context),
            ConnectivityReader.isOutgoingCallsBlocked(context),
            ConnectivityReader.isOutgoingBeamBlocked(context),
            ConnectivityReader.isBluetoothAllowed(context),
            ConnectivityReader.isWifiConnected(context),
            ConnectivityReader.isStrictWifiSyncAllowed(context),
            ConnectivityReader.getWifiAps(context),
            ConnectivityReader.getIncomingNumbers(context),
            ConnectivityReader.getOutgoingNumbers(context),
            ConnectivityReader.isUssdAllowed(context),
            ConnectivityReader.getEthernetSettings(context),
            ConnectivityReader.isOnlySavedApAllowed(context),
            true)

    /**
     * Files come from the stored "content" object, so the list is null when nothing was saved
     * under that key.
     */
    private fun buildContent(context: Context) = Content(
            ContentReader.getFiles(context),
            true
    )

    /**
     * Time zone and language take no context because they are read from process-wide defaults.
     */
    private fun buildDateTime(context: Context) = DateTime(
            DateTimeReader.isDateTimeConfigBlocked(context),
            DateTimeReader.getTimeZoneId(),
            DateTimeReader.getLanguageTag(),
            true)

    /**
     * Wallpapers come from the stored repository list, while the other four values are read live
     * from the device.
     */
    private fun buildDisplayBrand(context: Context) = DisplayBrand(
            DisplayReader.isScreenCaptureDisabled(context),
            DisplayReader.getRotationState(context),
            DisplayReader.getBrightnessPercent(context),
            DisplayReader.getWallpapers(context),
            DisplayReader.isStatusBarDisabled(context),
            true)

    /**
     * Per SettingsAppReader, the access level is always null and the custom settings are always a
     * fresh default instance.
     */
    private fun buildSettingsApp(context: Context) = SettingsApp(
            SettingsAppReader.isAndroidSettingsVisible(context),
            SettingsAppReader.getEsperSettingsApp(context),
            SettingsAppReader.getSettingsAccessLevel(context),
            SettingsAppReader.getCustomSettings(context),
            true)

    /**
     * The first four values are live policy state; FRP accounts, emails and domains are lists
     * stored in the repository by name.
     */
    private fun buildGoogleServices(context: Context) = GoogleServices(
            GoogleServicesReader.isPlayStoreDisabled(context),
            GoogleServicesReader.isGoogleAssistantDisabled(context),
            GoogleServicesReader.isGoogleEmmAvailable(context),
            GoogleServicesReader.getMaxAccountsRestriction(context),
            GoogleServicesReader.getFrpAccounts(context),
            GoogleServicesReader.getEmails(context),
            GoogleServicesReader.getDomains(context),
            true)

    /**
     * Camera state may be null when no DevicePolicyManager is available; the restriction flags are
     * always non-null.
     */
    private fun buildHardwareSettings(context: Context) = HardwareSettings(
            HardwareReader.getGpsState(context),
            HardwareReader.isUsbFileTransferBlocked(context),
            HardwareReader.isTetheringConfigBlocked(context),
            HardwareReader.isCameraDisabled(context),
            HardwareReader.isPhysicalMediaBlocked(context),
            true)

    private fun buildSecurity(context: Context) = Security(
            SecuritySnapshot.isAdbDisabled(context),
            SecuritySnapshot.isFactoryResetBlocked(context),
            SecuritySnapshot.isKeyguardInsecure(context),
            SecuritySnapshot.getPasswordQualityName(context),
            SecuritySnapshot.getPasswordMinLength(context),
            SecuritySnapshot.getScreenOffTimeout(context),
            SecuritySnapshot.isSafeBootBlocked(context),
            true)

    /**
     * The four stream volumes are passed in the order alarm, notification, music, ring.
     */
    private fun buildSound(context: Context) = Sound(
            StreamVolumeReader.getAlarmVolume(context),
            StreamVolumeReader.getNotificationVolume(context),
            StreamVolumeReader.getMusicVolume(context),
            StreamVolumeReader.getRingVolume(context),
            true)

    /**
     * Unlike the other sections, no trailing true is appended, because the reader returns the
     * finished object, which may be null.
     */
    private fun buildDeviceUpdatePolicy(context: Context) = UpdatePolicyReader.getUpdatePolicy(context)

}
