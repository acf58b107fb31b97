/*
 * Maps a command type string to a CommandSpeed category and falls back to FAST for anything not
 * listed. The table is a single immutable map built lazily on first use, and getSpeedCategory is
 * the only public entry point. Lookups are exact and case-sensitive, so a type must match a key
 * character for character to get its listed speed.
 */
package com.ralrilin.command.dispatch.strategy

import com.ralrilin.command.dispatch.speed.CommandSpeed

import app.logging2.Logger
/**
 * Provides the command speed category for a given command.
 * It is one flat map with command type as key and the corresponding CommandSpeed enum value.
 */
object CommandSpeedCategoryProvider {
	/**
	 * Returned for unknown or null command types. Because it is FAST, an unlisted type runs like a
	 * listed FAST one, and only the logged error tells them apart.
	 */
	private val defaultCategory: CommandSpeed = CommandSpeed.FAST
	/**
	 * Built on first lookup. Keys are the command types in upper case, as TagBasedStrategy looks
	 * them up ("reboot" as "REBOOT"). Since the default is FAST, listing a type as FAST changes
	 * only whether the error is logged.
	 */
	private val speedMap: Map<String, CommandSpeed> by lazy {
		mapOf(
			"ADD_OVERRIDE_APN" to CommandSpeed.FAST,
			"ADD_TO_WHITELIST" to CommandSpeed.FAST,
			"ADD_WIFI_AP" to CommandSpeed.FAST,
			"BEEP_DEVICE" to CommandSpeed.FAST,
			"DEBUG_MODE" to CommandSpeed.FAST,
			"INITIATE_OFFER" to CommandSpeed.FAST,
			"LOCK" to CommandSpeed.FAST,
			"NOTIFY_DEVICE" to CommandSpeed.FAST,
			"NUDGE_DEVICE" to CommandSpeed.FAST,
			"REBOOT" to CommandSpeed.FAST,
			"REFRESH_APPLIST" to CommandSpeed.FAST,
			"REMOVE_FROM_WHITELIST" to CommandSpeed.FAST,
			"REMOVE_WIFI_AP" to CommandSpeed.FAST,
			"RESET_LOCKSCREEN_PASSWORD" to CommandSpeed.FAST,
			"SET_ADB_STATE" to CommandSpeed.FAST,
			"SET_APP_PERMISSION" to CommandSpeed.FAST,
			"SET_APP_STATE" to CommandSpeed.FAST,
			"SET_BLUETOOTH_STATE" to CommandSpeed.FAST,
			"SET_BRIGHTNESS_SCALE" to CommandSpeed.FAST,
			"SET_DEVICE_LOCKDOWN_STATE" to CommandSpeed.FAST,
			"SET_DEVICE_LANGUAGE" to CommandSpeed.FAST,
			"SET_DOCK_PROPERTIES" to CommandSpeed.FAST,
			"SET_ETHERNET_SETTINGS" to CommandSpeed.FAST,
			"SET_GEO_FENCE" to CommandSpeed.FAST,
			"SET_GPS_STATE" to CommandSpeed.FAST,
			"SET_KIOSK_APP" to CommandSpeed.FAST,
			"SET_REMOTE_LOGGING_STATE" to CommandSpeed.FAST,
			"SET_ROTATION_STATE" to CommandSpeed.FAST,
			"SET_SCREEN_OFF_TIMEOUT" to CommandSpeed.FAST,
			"SET_STREAM_VOLUME" to CommandSpeed.FAST,
			"SET_TIMEZONE" to CommandSpeed.FAST,
			"SET_WIDGET" to CommandSpeed.FAST,
			"SET_WIFI_STATE" to CommandSpeed.FAST,
			"UPDATE_HEARTBEAT" to CommandSpeed.FAST,
			"UPDATE_HOTSPOT" to CommandSpeed.FAST,
			"UPDATE_SECURITY_STATE" to CommandSpeed.FAST,
			"USE_ONLY_SAVED_WIFI_AP" to CommandSpeed.FAST,
			"WIPE" to CommandSpeed.FAST,
			"ADD_EMM_ACCOUNT" to CommandSpeed.SLOW,
			"CAPTURE_SCREENSHOT" to CommandSpeed.SLOW,
			"CLEAR_APP_DATA" to CommandSpeed.SLOW,
			"CONVERGE" to CommandSpeed.SLOW,
			"DEPLOY_SYSTEM_OTA" to CommandSpeed.SLOW,
			"ESPER_INTERNAL" to CommandSpeed.SLOW,
			"INSTALL" to CommandSpeed.SLOW,
			"NOTIFY_OTA" to CommandSpeed.SLOW,
			"RE_PROVISION" to CommandSpeed.SLOW,
			"REQUEST_BUGREPORT" to CommandSpeed.SLOW,
			"REQUEST_DPCLOG" to CommandSpeed.SLOW,
			"SET_APP_NOTIFICATIONS" to CommandSpeed.SLOW,
			"SET_BOOT_ANIMATION" to CommandSpeed.SLOW,
			"SET_BOOT_LOGO" to CommandSpeed.SLOW,
			"SET_NEW_POLICY" to CommandSpeed.SLOW,
			"SET_SHUTDOWN_ANIMATION" to CommandSpeed.SLOW,
			"SET_STATIC_IP" to CommandSpeed.SLOW,
			"SYNC_CONTENT" to CommandSpeed.SLOW,
			"PERFORM_CERTIFICATE_OPERATION" to CommandSpeed.SLOW,
			"SET_USER_RESTRICTION" to CommandSpeed.SLOW,
			"SET_WALLPAPER" to CommandSpeed.SLOW,
			"UNINSTALL" to CommandSpeed.SLOW,
			"UPDATE_BLUEPRINT" to CommandSpeed.SLOW,
			"UPDATE_DEVICE_CONFIG" to CommandSpeed.SLOW,
			"UPDATE_LATEST_DPC" to CommandSpeed.SLOW,
			"UPDATE_OEM_CONFIG" to CommandSpeed.SLOW)
	}
	
	/**
	 * Looks up the type in speedMap. For example, "INSTALL" yields SLOW, while "install" or "FOO"
	 * misses the map, logs an error and yields FAST.
	 */
	fun getSpeedCategory(commandType: String?): CommandSpeed {
		// A null commandType is never a key here, so it takes the else branch and gets the
		// default.
		return if (commandType in speedMap) {
			// The map's value type is non-null, so a present key yields its listed speed. The
			// elvis fallback logs and returns the default otherwise.
			speedMap[commandType] ?: run {
				Logger.error("CommandSpeedCategoryProvider", "getSpeedCategory: " +
						"Error: $commandType is present in COMMAND_SPEED_CATEGORY_MAP but CommandSpeed" +
						" is missing.")
				defaultCategory}
		} else {
			// Every miss is logged at error level, so an unlisted type produces one error line per
			// lookup.
			Logger.error("CommandSpeedCategoryProvider", "getSpeedCategory: couldn't find " +
					"{ $commandType } in any command speed category list!. Hence returning default speed category: $defaultCategory")
			defaultCategory
		}
	}
}
