/*
 * Holds the settings section of a device template as one Gson-mapped value type, where each JSON
 * key is bound by @SerializedName and not by the Kotlin property name. Most entries are optional
 * nested objects that default to null. Apps, files and wifi networks are lists that default to
 * empty. The launch_on_start value is carried as a plain String. The ethernet settings reuse the
 * type from the blueprint package, so changes there also change this model.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.models.device_template.blueprint.EthernetSettings

data class Settings(

    @SerializedName("device_mode_settings")
    val deviceModeSettings: DeviceModeSettings? = null,

    @SerializedName("launcher_settings")
    val launcherSettings: LauncherSettings? = null,

    @SerializedName("local_app_install_settings")
    val localAppInstallSettings: LocalAppInstallSettings? = null,

    @SerializedName("app_uninstall_settings")
    val appUninstallSettings: AppUninstallSettings? = null,

    @SerializedName("app_permission_policy_settings")
    val appPermissionPolicySettings: AppPermissionPolicySettings? = null,

    @SerializedName("launch_on_start")
    val launchOnStart: String? = null,

    @SerializedName("wifi_settings")
    val wifiSettings: WifiSettings? = null,

    @SerializedName("bluetooth_settings")
    val bluetoothSettings: BluetoothSettings? = null,

    @SerializedName("sms_settings")
    val smsSettings: SmsSettings? = null,

    @SerializedName("nfc_settings")
    val nfcSettings: NFCSettings? = null,

    @SerializedName("incoming_numbers_settings")
    val incomingNumbersSettings: IncomingNumbersSettings? = null,

    @SerializedName("outgoing_numbers_settings")
    val outgoingNumbersSettings: OutgoingNumbersSettings? = null,

    @SerializedName("ethernet_settings")
    val ethernetSettings: EthernetSettings? = null,

    @SerializedName("adb_settings")
    val adbSettings: AdbSettings? = null,

    @SerializedName("safe_boot_settings")
    val safeBootSettings: SafeBootSettings? = null,

    @SerializedName("factory_reset_settings")
    val factoryResetSettings: FactoryResetSettings? = null,

    @SerializedName("screen_timeout_settings")
    val screenTimeoutSettings: ScreenTimeoutSettings? = null,

    @SerializedName("lock_screen_settings")
    val lockScreenSettings: LockScreenSettings? = null,

    @SerializedName("brightness_settings")
    val brightnessSettings: BrightnessSettings? = null,

    @SerializedName("screen_orientation_settings")
    val screenOrientationSettings: ScreenOrientationSettings? = null,

    @SerializedName("screenshot_settings")
    val screenshotSettings: ScreenshotSettings? = null,

    @SerializedName("notification_bar_settings")
    val notificationBarSettings: NotificationBarSettings? = null,

    @SerializedName("wallpaper_settings")
    val wallpaperSettings: WallpaperSettings? = null,

    @SerializedName("esper_settings_apps_settings")
    val esperSettingsAppsSettings: EsperSettingsAppsSettings? = null,

    @SerializedName("android_settings_app_settings")
    val androidSettingsAppSettings: AndroidSettingsAppSettings? = null,

    @SerializedName("custom_device_level_json_settings")
    val customDeviceLevelJsonSettings: CustomDeviceLevelJsonSettings? = null,

    @SerializedName("google_services_settings")
    val googleServicesSettings: GoogleServicesSettings? = null,

    @SerializedName("external_device_settings")
    val externalDeviceSettings: ExternalDeviceSettings? = null,

    @SerializedName("usb_tethering_settings")
    val usbTetheringSettings: UsbTetheringSettings? = null,

    @SerializedName("file_transfer_settings")
    val fileTransferSettings: FileTransferSettings? = null,

    @SerializedName("camera_settings")
    val cameraSettings: CameraSettings? = null,

    @SerializedName("location_settings")
    val locationSettings: LocationSettings? = null,

    @SerializedName("sound_settings")
    val soundSettings: SoundSettings? = null,

    @SerializedName("time_date_settings")
    val timeDateSettings: TimeDateSettings? = null,

    @SerializedName("timezone_settings")
    val timezoneSettings: TimezoneSettings? = null,

    @SerializedName("language_settings")
    val languageSettings: LanguageSettings? = null,

    @SerializedName("system_updates_settings")
    val systemUpdatesSettings: SystemUpdatesSettings? = null,

    @SerializedName("strict_wifi_synchronization_settings")
    val strictWifiSynchronizationSettings: StrictWifiSynchronizationSettings? = null,

    @SerializedName("apps")
    val apps: List<App> = listOf(),

    @SerializedName("files")
    val files: List<File> = listOf(),

    @SerializedName("wifi_networks")
    val wifiNetwork: List<WifiNetwork> = listOf(),

    @SerializedName("saved_ap_settings")
    val savedApSettings: SavedApSettings? = null

)
