/*
 * Holds top-level string keys and integer codes for the blueprint code, declared const so they can
 * be used in annotations and when branches. The values mix snake_case keys, PascalCase keys and
 * phrases with spaces, so each value must be copied exactly rather than rebuilt from its name.
 * Several constants share one value, so code that matches on the string cannot tell those names
 * apart.
 */
package com.ralrilin.elrarex.models.device_template.blueprint.constants

const val ALLOW_USSD_CODES = "allow_ussd_codes"

const val FRP_GOOGLES: String = "frp_googles"
const val GOOGLE_SERVICES: String = "google_services"
const val MANAGED_APP_CONFIGURATIONS: String = "managedAppConfigurations"
const val PERMISSION_POLICY: String = "permission_policy"
const val GOOGLE_ACCOUNT_PERMISSION: String = "google_account_permission"
/**
 * PRELOADED_APPS holds preload_apps, so the value and the name differ.
 */
const val PRELOADED_APPS: String = "preload_apps"
const val SYSTEM_UPDATES: String = "system_updates"
const val SYSTEM_SETTINGS: String = "system_settings"
const val CONNECTIVITY: String = "connectivity"
const val PHONE: String = "phone"
const val LOCKED: String = "locked"
const val ANONYMOUS: String = "anonymous"
const val TETHERING_DISABLED: String = "tethering_disabled"
const val ADMIN_MODE_PASSWORD: String = "admin_mode_password"
const val FACTORY_RESET_DISABLED: String = "factory_reset_disabled"
const val CAMERA_DISABLED: String = "camera_disabled"
const val LAUNCH_ON_START: String = "launch_on_start"
const val APP_MODE: String = "app_mode"
const val START_ON_BOOT: String = "start_on_boot"
const val ESPER_SETTINGS_APP: String = "esper_settings_app"
const val ESPER_SETTINGS_APP_POLICY: String = "esper_settings_app_policy"
const val WIFI_SETTINGS: String = "wifi_settings"
const val WIFI_SECURITY: String = "wifi_security"
const val DATE_TIME_CONFIG_DISABLED: String = "date_time_config_disabled"
/**
 * These names say BLUEPRINT but the values say ProvisioningStage, so go by the value.
 */
const val CURRENT_BLUEPRINT_STAGE: String = "CurrentProvisioningStage"
const val CURRENT_BLUEPRINT_STAGE_EXTRAS: String = "CurrentProvisioningStageExtras"

const val SET_DEVICE_NAME: String = "SetDeviceName"
const val WALLPAPERS: String = "wallpapers"
const val APPS: String = "apps"
const val FILES: String = "files"

const val GEOFENCE: String = "geofence"

const val IS_PROVISIONING: String = "IsProvisioning"
const val IS_REVERTING: String = "IsReverting"
const val START_PROVISIONING: String = "StartProvisioning"

const val APPLIED_BLUEPRINT_STATUS = "AppliedBlueprintStatus"

/**
 * APPLY_ALL_COMMAND is apply_all and APPLY_ALL below is ApplyAll, so the two differ in case and
 * are not interchangeable.
 */
const val APPLY_ALL_COMMAND: String = "apply_all"

const val SHOULD_APPLY_BLUEPRINT: String = "ShouldApplyBlueprint"

const val WIFI_SSID: String = "wifi_ssid"

/**
 * The value is enable_android_settings_app, with no trailing s, unlike the constant name.
 */
const val ENABLE_ANDROID_SETTINGS_APPS : String = "enable_android_settings_app"


const val DISPLAY_BRANDING: String = "display_branding"

const val SAFE_BOOT_DISABLED: String = "safe_boot_disabled"
const val SCREENSHOT_DISABLED: String = "screenshot_disabled"
const val SMS_DISABLED : String = "sms_disabled"
const val NFC_BEAM_DISABLED : String = "nfc_beam_disabled"
const val USB_FILE_TRANSFER_DISABLED : String = "usb_file_transfer_disabled"
const val GOOGLE_ASSISTANT_DISABLED: String = "google_assistant_disabled"
const val KEYGUARD_DISABLED: String = "keyguard_disabled"
const val OUTGOING_CALLS_DISABLED: String = "outgoing_calls_disabled"
const val STATUS_BAR_DISABLED: String = "status_bar_disabled"
const val DISABLE_LOCAL_APP_INSTALL : String = "disable_local_app_install"
const val DISABLE_PLAY_STORE : String = "disable_play_store"


const val ROTATION_STATE: String = "rotation_state"
const val APPLICATION: String = "application"
const val SETTINGS: String = "settings"
const val DATE_TIME: String = "date_time"
const val TIMEZONE_STRING: String = "timezone_string"
/**
 * Its camelCase value differs from the snake_case keys around it.
 */
const val GROUP_URL_COMMAND: String = "groupUrl"




const val HARDWARE_SETTINGS: String = "hardware_settings"
const val IDENTITY: String = "identity"

const val LAUNCHER_LESS_DPC: String = "launcher_less_dpc"
const val SETTINGS_APP: String = "settings_app"

/**
 * This value has a space and capital letters, so it cannot be rebuilt from the constant name.
 */
const val ERROR_MESSAGE = "Error Message"

const val FAILURE_DETAILS = "FailureDetails"
const val STATUS_CODE_ERROR = "StatusCodeError"

const val BRAND: String = "brand"
const val COMMAND_CALLBACK = "CommandCallback"

/**
 * These values are also phrases with spaces, not snake_case keys.
 */
const val SET_PROGRESS: String = "Set Progress"
const val SET_STATUS: String = "Set Status"
const val APP_UNINSTALL_DISABLED: String = "app_uninstall_disabled"
const val ADB_DISABLED: String = "adb_disabled"

const val MAX_ACCOUNT: String = "max_account"
const val WIFI_EAP_METHOD: String = "wifi_eap_method"
const val WIFI_PHASE2_AUTH: String = "wifi_phase2_auth"

const val WIFI_STATE : String = "wifi_state"
const val GPS_STATE: String = "gps_state"
const val ENABLE_BLUETOOTH: String = "enable_bluetooth"
const val USE_ONLY_SAVED_AP: String = "use_only_saved_ap"


const val APP_INSTALLATION_INIT = "App Installation Init"
const val APP_INSTALLATION_START = "App Installation Start"


/**
 * NAME, FILE_NAME and BLUEPRINT_NAME all equal name.
 */
const val NAME: String = "name"
const val ID: String = "id"

const val DESTINATION_PATH: String = "destination_path"
const val DESTINATION_TYPE: String = "destination_type"
const val FILE_KIND = "kind"
const val FILE_URL = "file_url"
const val FILE_HASH = "hash"
const val FILE: String = "file"
const val FILE_NAME: String = "name"
const val USB_CONNECTIVITY_DISABLED: String = "usb_connectivity_disabled"

/**
 * URL is plain url, while FILE_URL above is file_url, and Wallpaper keeps its own private URL of
 * wallpaper_url.
 */
const val URL: String = "url"

const val LATEST_REVISION: String = "latest_revision"
const val REVISION_ID: String = "revision_id"

const val CONTENT: String = "content"
const val APPLY_ALL: String = "ApplyAll"
/**
 * It has the same value as BLUEPRINT_VERSION_NUMBER below.
 */
const val VERSION_NUMBER: String = "version_number"

const val EMAILS: String = "emails"

const val BLUEPRINT_ID: String = "blueprint_id"
/**
 * The id and version values have no blueprint prefix: they are version_id and version_number.
 */
const val BLUEPRINT_VERSION_ID: String = "version_id"
const val BLUEPRINT_VERSION_NUMBER: String = "version_number"
const val BLUEPRINT_NAME: String = "name"
const val OUTGOING_NUMBERS_WITH_TAGS: String = "outgoing_numbers_with_tags"
const val INCOMING_NUMBERS_WITH_TAGS: String = "incoming_numbers_with_tags"
const val INCOMING_NUMBERS: String = "incoming_numbers"
const val OUTGOING_NUMBERS: String = "outgoing_numbers"

const val BLUETOOTH_STATE : String = "bluetooth_state"
/**
 * It has the same value as SETTINGS above, so in a when over both, the later branch is never
 * reached.
 */
const val BLUEPRINT_SETTINGS: String = "settings"
const val CONFIG_JSON: String = "config_json"
const val SETTINGS_ACCESS_LEVEL: String = "settings_access_level"
const val DEVICE_LOCALE: String = "device_locale"

/**
 * The value ends with a slash, so appending an id directly gives blueprint/ followed by the id,
 * with no extra separator.
 */
const val BLUEPRINT_FETCH_APPEND = "blueprint/"
const val BLUEPRINT_PREF = "BlueprintPref"


const val MANAGED_CONFIGURATIONS: String = "managed_config"


const val SECURITY: String = "security"
const val PASSWORD_QUALITY: String = "password_quality"
const val MINIMUM_PASSWORD_LENGTH: String = "minimum_password_length"


const val BRIGHTNESS_SCALE: String = "brightness_scale"
/**
 * SCREEN_OFF_TIME maps to screen_off_timeout, so the name is shorter than the key.
 */
const val SCREEN_OFF_TIME: String = "screen_off_timeout"

const val SOUND: String = "sound"
const val NOTIFICATION_VOLUME: String = "notification_volume"
const val MUSIC_VOLUME: String = "music_volume"
const val RING_VOLUME: String = "ring_volume"
const val ALARM_VOLUME: String = "alarm_volume"

const val ONLY_DOCK_ACCESSIBLE: String = "only_dock_accessible"
const val DIALER : String = "dialer"
const val ALERTS : String = "alerts"
const val STATE : String = "state"

const val SET_CURRENT_IMAGE_SLIDER = "SetCurrentImageSlider"

const val ETHERNET_AUTH_MODE: String = "ethernet_auth_mode"
const val ETHERNET_EAP_IDENTITY: String = "ethernet_eap_identity"
const val ETHERNET_CA_CERT_ALIAS: String = "ethernet_ca_cert_alias"
const val ETHERNET_CLIENT_CERT_ALIAS: String = "ethernet_client_cert_alias"
/**
 * The name and value differ here, because the value begins with allow_.
 */
const val STRICT_WIFI_SYNCHRONIZATION_SETTING : String = "allow_strict_wifi_synchronization"

const val DOMAINS: String = "domains"
const val DOMAIN: String = "domain"
const val ADD_TO_MEDIA_STORE : String = "add_to_media_store"

const val ETHERNET_SETTINGS: String = "ethernet_settings"
const val MANAGED_GOOGLE_PLAY_DISABLED : String = "managed_google_play_disabled"

/**
 * SAVE_BLUEPRINT has the same value as BLUEPRINT, so the two compare equal.
 */
const val BLUEPRINT = "Blueprint"
const val SAVE_BLUEPRINT = "Blueprint"
/**
 * The two feature flag values are dotted lowercase strings, unlike every other constant here.
 */
const val BLUEPRINT_V2_FEATURE_FLAG = "esper.cloud.blueprints.v2"
const val IS_BP_REVERT_PROCESS_DONE = "IsBpRevertProcessDone"
const val ONBOARDING_FEATURE_FLAG = "esper.cloud.onboarding"

/**
 * These are distinct type codes from 1 to 8, declared out of numeric order, with INT as 4 and JSON
 * as 7 after LIST as 8. A new code must avoid all eight values.
 */
const val INT = 4
const val STRING = 1
const val BOOLEAN = 2
const val FLOAT = 3
const val LONG = 5
const val STRING_SET = 6
const val LIST = 8
const val JSON = 7
