package com.ralrilin.elrarex.featureflags

/**
 * Each group carries a fixed numeric code. NONE uses -1, which keeps it distinct from
 * MISCELLANEOUS at 0.
 */
enum class FeatureGroup(val code: Int) {
    /***
     * No feature group
     */
    NONE(-1),

    /***
     * Feature group for everything unknown
     */
    MISCELLANEOUS(0),

    /***
     * Feature group for api level sensitive features
     */
    API_LEVEL_RANGE(100),

    /***
     * Feature group for supervisor access sensitive features
     */
    SUPERVISOR_ACCESS_NEEDED(200),

    /***
     * Feature group for gesture features
     */
    SUPERVISOR_GESTURE_SUPPORT(201),

    /***
     * Feature group for Launcher less mode
     */
    LAUNCHER_LESS_MODE(300),

    /***
     * Feature group for features that need the supervisor shell
     */
    SUPERVISOR_SHELL_NEEDED(400),

    /***
     * Feature group for bluetooth
     */
    BLUETOOTH(500),

    /***
     * Feature group for WIFI
     */
    WIFI(600),

    /***
     * Feature group for LOCATION
     */
    LOCATION(700),

    /***
     * Features that require Device Policy Operations
     */
    POLICY_SUPPORT(800),

    SYSTEM_SETTINGS_WRITE(900);
}
