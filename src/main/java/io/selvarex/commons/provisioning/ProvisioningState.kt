/*
 * Lists the device onboarding and provisioning states, each with an integer code and two flags.
 * The codes don't follow declaration order, so a state is found through fromIntState, which scans
 * values() for a matching code. isProvisioningBegunForState and isOnboardedOrProvisioning then
 * read provisioningBegun from that match, and an unknown code counts as not begun.
 */
package io.selvarex.commons.provisioning

/**
 * Both flags default to false, so an entry that gives only a code, such as STARTED(11), is neither
 * a provisioning step nor flagged for server sync.
 */
enum class ProvisioningState(
    val intState: Int,
    val provisioningBegun: Boolean = false,
    val syncWithServer: Boolean = false
) {
    //Up to ONBOARDING_INITIATED
    STARTED(11),
    REQUESTING_ADMIN(12),
    WAITING_FOR_ADMIN_GRANT(13),
    WAITING_FOR_ADMIN_REGRANT(14),
    ONBOARDING_INITIATED(15),
    GRANTING_PERMISSIONS(26),
    REBOOTING_DEVICE(16),
    WAITING_FOR_INTERNET(17),
    FETCH_PERSISTED_CONFIG(18),
    LOCATING_ENDPOINT(19),
    /**
     * The config substeps use codes 191 to 193. Every code in the enum is distinct, which matters
     * because fromIntState returns the first match.
     */
    VALIDATE_CONFIG(191),
    SAVE_CONFIG(192),
    LAUNCH_QR_SCANNER(193),
    REROUTE_OR_DECIDE_BP_VERSION(25),
    REROUTE_PROVISIONING(403),
    REGISTERING_DEVICE(20),
    WAITING_FOR_APPROVAL(21),
    REJECTED(22),
    APPROVED(23),
    BLOCKED(29),
    CHECK_CONFIG_FOR_V2(32),
    FIXING_DATE_TIME(24),
    UPDATING_HELPER(27),
    BINDING_HELPER(28),
    UPDATING_DPC(31),

    //ONBOARDING INITIATED
    ONBOARDING_IN_PROGRESS(80, false, false),

    //Generic
    REPROVISIONING(33),
    PUSHING_DEVICE_PROPERTIES(34),
    DEVICE_PROPERTIES_FAILED(35),
    CONNECTING_TO_MQTT(36),
    SETTING_DPC_AS_LAUNCHER(37),
    /**
     * ONBOARDED has provisioningBegun set to false, yet isOnboardedOrProvisioning still accepts it
     * by comparing directly against its code 100.
     */
    ONBOARDED(100, false, true),
    ONBOARDING_FAILED(90, false, true),

    // Provisioning Steps
    PROVISIONING_BEGIN(30, true, true),
    BLUEPRINT_FETCHED(41),
    GOOGLE_PLAY_CONFIGURATION(40, true, true),
    SECURITY_ANALYSIS_COMPLETE(43, true),
    SECURITY_PROCESSING_STARTED(44, true),
    TOKEN_GENERATED(45, true),
    AFW_ACCOUNT_ADDED(110, true, true),
    AFW_ACCOUNT_ADD_FAILED(47, true),
    AFW_SKIPPED(48, true),
    POLICY_APPLICATION_IN_PROGRESS(50, true, true),
    BLUEPRINT_APPLIED(46, true, false),
    BLUEPRINT_RESTORED(70, true, false),
    APPS_WHITELISTED(51, true),
    LAUNCHER_SET(52, true),
    WIFI_SYNC(60, true, false),
    APPS_INSTALLED(120, true, true),
    APPS_INSTALLED_FAILED(54, true),
    BRANDING_PROCESSED(130, true, true),
    PERMISSION_POLICY_PROCESSED(140, true, true),
    DEVICE_POLICY_PROCESSED(150, true, true),
    DEVICE_SETTINGS_PROCESSED(160, true, true),
    SECURITY_POLICY_PROCESSED(170, true, true),
    PHONE_POLICY_PROCESSED(180, true, true),
    CUSTOM_SETTINGS_PROCESSED(190, true, true),
    CONTENT_PROCESSING_INITIATED(62, true),
    KIOSK_APP_SET(63, true),
    STATES_UPDATED(64, true),
    POST_PROVISIONING_STARTED(65, true),
    FOREGROUND_SERVICE_STARTED(66, true),

    NETWORK_PROCESSED(68, true),
    FAILED(10, true),
    ACTIVE(1, true, true)
}
