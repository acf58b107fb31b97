/*
 * Decides which accessibility setting items the policy allows in the current mode, records which
 * ones were offered, and writes secure and system settings back to a baseline. isSettingEnabled
 * compares a per-setting access level, stored in a policy preference file, with the mode.
 * getEnabledSettings turns each allowed key into a setting item and sets a mark for it in a second
 * accessibility preference file. checkAndResetAccessibilitySettings and resetNonEnabledSettings
 * read those marks later to undo either everything or only the items that are no longer allowed.
 * Writes are KeyPairWithCategory lists from the build helpers, handed to
 * UtilsSingleton.processSettings; reads go through UtilsSingleton.readSettings.
 */
package com.ralrilin.accessibility2

import android.content.Context
import android.text.TextUtils
import android.view.View
import app.logging2.Logger
import com.ralrilin.settings.items.accessibility.BaseSettingItem
import com.ralrilin.settings.items.accessibility.ColorDeuteranomalyItem
import com.ralrilin.settings.items.accessibility.ColorProtanomalyItem
import com.ralrilin.settings.items.accessibility.ColorTritanomalyItem
import com.ralrilin.settings.items.accessibility.DisplaySizeItem
import com.ralrilin.settings.items.accessibility.HighContrastTextItem
import com.ralrilin.settings.items.accessibility.MonoAudioItem
import com.ralrilin.settings.items.accessibility.TalkbackItem
import com.ralrilin.settings.items.accessibility.TextToSpeechItem
import com.ralrilin.elrarex.constants.PolicyConstants.AccessLevel
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPairWithCategory
import com.ralrilin.elrarex.models.device_template.custom_settings.SettingsCategory
import com.ralrilin.elrarex.utils.UtilsSingleton
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.DispatcherAccess
import io.selvarex.commons.PrefsHelper
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state, so every function reads preferences and device settings afresh on each
 * call.
 */
object AccessibilitySettingsUtil {
/**
 * Sets the order in which getEnabledSettings returns items and resetNonEnabledSettings walks keys.
 * A key here has an effect only if createSetting and restoreSetting also handle it. The
 * reset-to-default key is not in this list; setupResetToDefaultButton checks it on its own.
 */
private val ACCESSIBILITY_SETTING_KEYS = listOf(
    "ESPER_SETTINGS_ACCESSIBILITY_HIGH_CONTRAST_TEXT",
    "ESPER_SETTINGS_ACCESSIBILITY_CC_DEUTERANOMALY",
    "ESPER_SETTINGS_ACCESSIBILITY_CC_PROTANOMALY",
    "ESPER_SETTINGS_ACCESSIBILITY_CC_TRITANOMALY",
    "ESPER_SETTINGS_ACCESSIBILITY_MONO_AUDIO",
    "ESPER_SETTINGS_ACCESSIBILITY_DISPLAY_SIZE",
    "ESPER_SETTINGS_ACCESSIBILITY_TALKBACK",
    "ESPER_SETTINGS_ACCESSIBILITY_TEXT_TO_SPEECH"
)

private const val TAG = "AccessibilitySettingsUtil"
/**
 * Written on every full reset and used when the forced density is empty. restoreDisplaySize
 * compares against it as a string.
 */
private const val DEFAULT_DISPLAY_DENSITY = "240"
/**
 * Both components are matched case-insensitively inside the enabled-services setting.
 * applyTextToSpeech and applyTalkback can write either one back as the only value of that setting.
 */
private const val TALKBACK_SERVICE = "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService"
private const val SELECT_TO_SPEAK_SERVICE = "com.google.android.marvin.talkback/com.google.android.accessibility.selecttospeak.SelectToSpeakService"

/**
 * Only keys allowed in currentMode produce an item and get marked in the accessibility
 * preferences; resetNonEnabledSettings later looks for that mark. A key can be marked yet add no
 * item, as mono audio does when hasEeaVersion is false.
 */
fun getEnabledSettings(context: Context, currentMode: String): List<BaseSettingItem> {
    val enabledSettings = mutableListOf<BaseSettingItem>()
    val accessibilitySettingPreferences = PrefsHelper.getPreferences(
        context,
        "ESPER_SETTINGS_ACCESSIBILITY_SETTINGS_PREFS",
        Context.MODE_PRIVATE
    )

    for (settingKey in ACCESSIBILITY_SETTING_KEYS) {
        val isEnabled = isSettingEnabled(context, settingKey, currentMode)

        if (isEnabled) {
            accessibilitySettingPreferences.edit().putBoolean(settingKey, true)
            Logger.debug(TAG, "getEnabledSettings: Adding $settingKey item.")
            createSetting(context, settingKey)?.let { enabledSettings.add(it) }
        }
    }
    return enabledSettings
}

/**
 * Gives the same result as getEnabledSettings, but the preference reads run on the IO dispatcher,
 * so a main-thread caller does not block.
 */
suspend fun getEnabledSettingsList(context: Context, currentMode: String): List<BaseSettingItem> {
    return withContext(DispatcherAccess.getDispatcherProvider().io()) {
        getEnabledSettings(context, currentMode)
    }
}

/**
 * Maps the policy for the reset-to-default key to a view visibility: VISIBLE when its stored level
 * equals currentMode or BOTH, otherwise GONE.
 */
suspend fun setupResetToDefaultButton(context: Context, currentMode: String): Int {
    val isEnabled = withContext(DispatcherAccess.getDispatcherProvider().io()) {
        isSettingEnabled(
            context,
            "ESPER_SETTINGS_ACCESSIBILITY_RESET_TO_DEFAULT",
            currentMode
        )
    }
    return if (isEnabled) View.VISIBLE else View.GONE
}

/**
 * Runs the full reset on the default dispatcher, logs the outcome and returns the processSettings
 * result unchanged.
 */
suspend fun updateResetToDefaultButton(context: Context): Boolean {
    val isReset = withContext(DispatcherAccess.getDispatcherProvider().default()) {
        resetAccessibilitySettings(context)
    }
    if (isReset) {
        Logger.debug(TAG, "updateResetToDefaultButton: Resetting accessibility settings successful.")
    } else {
        Logger.error(TAG, "updateResetToDefaultButton: Resetting accessibility settings failed.")
    }
    return isReset
}

/**
 * With the required permissions there are two outcomes. If the ACCESSIBILITY flag is set and the
 * mode is NONE or ADMIN, the flag is cleared and every setting is reset. Otherwise, marked items
 * not allowed for USER are restored, whatever currentMode is. A null currentMode never matches the
 * list, so it takes the second path. Without the permissions nothing is touched.
 */
fun checkAndResetAccessibilitySettings(context: Context, currentMode: String?) {
    if (!SupervisorManager.lacksRequiredPermissions(context)) {
        val accessibilitySettingPreferences = PrefsHelper.getPreferences(
            context,
            "ESPER_SETTINGS_ACCESSIBILITY_SETTINGS_PREFS",
            Context.MODE_PRIVATE
        )
        val enabled = accessibilitySettingPreferences.getBoolean("ACCESSIBILITY")
        if (enabled && (listOf(AccessLevel.NONE.name, AccessLevel.ADMIN.name).contains(currentMode))
        ) {
            accessibilitySettingPreferences.edit().putBoolean(
                "ACCESSIBILITY",
                false
            )
            resetAccessibilitySettings(context)
        } else {
            // Reset non-enabled settings.
            resetNonEnabledSettings(context, AccessLevel.USER.name)
        }
    } else {
        Logger.debug(TAG, "checkAndResetAccessibilitySettings: Supervisor not equipped.")
    }
}

/**
 * A null or empty forced density falls back to DEFAULT_DISPLAY_DENSITY, so the !! is reached only
 * with a non-empty value.
 */
fun getDisplayDensity(context: Context): String {
    val displaySize = UtilsSingleton.readSettings(
        context, "display_density_forced", SettingsCategory.SECURE_SETTINGS
    )
    return if (TextUtils.isEmpty(displaySize)) DEFAULT_DISPLAY_DENSITY else displaySize!!
}

/**
 * Only the exact string "1" counts as on; null, empty, "0" or any other value is off.
 */
fun isHighTextContrastEnabled(context: Context): Boolean {
    val highTextContrast = UtilsSingleton.readSettings(
        context, "high_text_contrast_enabled", SettingsCategory.SECURE_SETTINGS
    )
    return if (!TextUtils.isEmpty(highTextContrast)) "1" == highTextContrast else false
}

/**
 * Searches the raw enabled-services string as a case-insensitive substring, so the service counts
 * as on wherever it sits in the list.
 */
fun isTalkbackEnabled(context: Context): Boolean {
    val enabledAccessibilityServices = UtilsSingleton.readSettings(
        context, "enabled_accessibility_services", SettingsCategory.SECURE_SETTINGS
    )
    return if (!TextUtils.isEmpty(enabledAccessibilityServices)) {
        enabledAccessibilityServices!!.contains(TALKBACK_SERVICE, true)
    } else {
        false
    }
}

/**
 * Uses the same search as isTalkbackEnabled, but for SELECT_TO_SPEAK_SERVICE.
 */
fun isSelectToSpeakEnabled(context: Context): Boolean {
    val enabledAccessibilityServices = UtilsSingleton.readSettings(
        context, "enabled_accessibility_services", SettingsCategory.SECURE_SETTINGS
    )
    return if (!TextUtils.isEmpty(enabledAccessibilityServices)) {
        enabledAccessibilityServices!!.contains(SELECT_TO_SPEAK_SERVICE, true)
    } else {
        false
    }
}

/**
 * A missing key defaults to UNDEFINED. Example: a stored USER gives true in mode USER and false in
 * ADMIN; a stored BOTH gives true in any mode.
 */
fun isSettingEnabled(context: Context, setting: String, currentMode: String): Boolean {
    val storedLevel = PrefsHelper.getPreferences(
        context, "esperSettingsPolicyPreference", Context.MODE_PRIVATE
    ).getStringOrDefault(setting, AccessLevel.UNDEFINED.name)
    val isSettingEnabled = currentMode == storedLevel || AccessLevel.BOTH.name == storedLevel
    Logger.debug(TAG, "isSettingEnabled: Setting: $setting isEnabled: $isSettingEnabled")
    return isSettingEnabled
}

/**
 * Each listed key maps to its item. Mono audio yields null when hasEeaVersion is false, and any
 * other key yields null; callers skip null.
 */
fun createSetting(context: Context, settingKey: String): BaseSettingItem? {
    return when (settingKey) {
        "ESPER_SETTINGS_ACCESSIBILITY_HIGH_CONTRAST_TEXT" -> HighContrastTextItem(context)
        "ESPER_SETTINGS_ACCESSIBILITY_TEXT_TO_SPEECH" -> TextToSpeechItem(context)
        "ESPER_SETTINGS_ACCESSIBILITY_TALKBACK" -> TalkbackItem(context)
        "ESPER_SETTINGS_ACCESSIBILITY_DISPLAY_SIZE" -> DisplaySizeItem(context)
        "ESPER_SETTINGS_ACCESSIBILITY_CC_DEUTERANOMALY" -> ColorDeuteranomalyItem(context)
        "ESPER_SETTINGS_ACCESSIBILITY_CC_TRITANOMALY" -> ColorTritanomalyItem(context)
        "ESPER_SETTINGS_ACCESSIBILITY_CC_PROTANOMALY" -> ColorProtanomalyItem(context)
        "ESPER_SETTINGS_ACCESSIBILITY_MONO_AUDIO" -> {
            if (CommonsUtils.hasEeaVersion()) MonoAudioItem(context) else null
        }
        else -> null
    }
}

/**
 * Buckets a density into spinner positions 0 to 3, starting from 1. Examples: "230" gives 0, "260"
 * gives 1 and "310" gives 2. "400" gives 3, and so does "-5", because negatives fall through to
 * else. Empty input keeps 1, and "abc" keeps 1 after the parse error is logged.
 */
fun convertToSpinnerValue(displaySize: String): Int {
    // 1 -> 'Default' selected.
    var result = 1
    if (!TextUtils.isEmpty(displaySize)) {
        try {
            when (displaySize.toInt()) {
                in 0..239 -> {
                    result = 0
                }
                in 240..299 -> {
                    result = 1
                }
                in 300..319 -> {
                    result = 2
                }
                else -> {
                    result = 3
                }
            }
        } catch (exception: NumberFormatException) {
            Logger.errorWithThrowable(TAG, "convertToSpinnerValue: Error while converting display size to spinner value: ", exception)
        }
    }
    return result
}

/**
 * Inverts convertToSpinnerValue for positions 0 to 2, since each returned density converts back to
 * the same position. Any other value, negative or above 2, maps to "320".
 */
fun spinnerValueToDisplaySize(value: Int): String {
    return when (value) {
        0 -> "220"
        1 -> "240"
        2 -> "300"
        else -> "320"
    }
}

/**
 * Sends a key to its undo routine; unlisted keys do nothing. Each routine writes only when the
 * current device value shows its feature as on.
 */
fun restoreSetting(context: Context, settingKey: String) {
    when (settingKey) {
        "ESPER_SETTINGS_ACCESSIBILITY_HIGH_CONTRAST_TEXT" -> {
            applyHighTextContrast(context)
        }
        "ESPER_SETTINGS_ACCESSIBILITY_TEXT_TO_SPEECH" -> {
            applyTextToSpeech(context)
        }
        "ESPER_SETTINGS_ACCESSIBILITY_TALKBACK" -> {
            applyTalkback(context)
        }
        "ESPER_SETTINGS_ACCESSIBILITY_DISPLAY_SIZE" -> {
            restoreDisplaySize(context)
        }
        "ESPER_SETTINGS_ACCESSIBILITY_CC_DEUTERANOMALY" -> {
            restoreDeuteranomaly(context)
        }
        "ESPER_SETTINGS_ACCESSIBILITY_CC_TRITANOMALY" -> {
            restoreTritanomaly(context)
        }
        "ESPER_SETTINGS_ACCESSIBILITY_CC_PROTANOMALY" -> {
            restoreProtanomaly(context)
        }
        "ESPER_SETTINGS_ACCESSIBILITY_MONO_AUDIO" -> {
            applyMonoAudio(context)
        }
    }
}

/**
 * Writes one batch covering every feature, whatever the current values. Contrast is turned off,
 * the daltonizer is turned off with an empty mode, and the density returns to the default. Mono is
 * turned off only when hasEeaVersion is true. The enabled-services, button-target and
 * button-target-component settings are emptied. The marks in the accessibility preferences are not
 * changed. Returns whatever processSettings reports.
 */
fun resetAccessibilitySettings(context: Context): Boolean {
    Logger.debug(TAG, "resetAccessibilitySettings: Resetting all accessibility settings items.")
    val adminSettingsItem = arrayListOf<KeyPairWithCategory>()

    // High text contrast reset.
    adminSettingsItem.addAll(
        buildKeyPairs(
            "high_text_contrast_enabled", toSettingValue(false), SettingsCategory.SECURE_SETTINGS
        )
    )

    // Daltonizer settings reset.
    adminSettingsItem.addAll(buildDaltonizerPairs(false, ""))

    // Display Size settings reset.
    adminSettingsItem.addAll(
        buildKeyPairs(
            "display_density_forced", DEFAULT_DISPLAY_DENSITY, SettingsCategory.SECURE_SETTINGS
        )
    )

    // Mono-Audio settings reset.
    if (CommonsUtils.hasEeaVersion()) {
        adminSettingsItem.addAll(
            buildKeyPairs(
                "master_mono", toSettingValue(false), SettingsCategory.SYSTEM_SETTINGS
            )
        )
    }

    // Accessibility Service settings reset.
    adminSettingsItem.addAll(buildAccessibilityServicePairs("", true))

    // Set all settings.
    return UtilsSingleton.processSettings(context, adminSettingsItem)
}

/**
 * For each key that is not allowed in currentMode but still has its mark set, clears the mark and
 * calls restoreSetting. Allowed keys and unmarked keys are left alone.
 */
fun resetNonEnabledSettings(context: Context, currentMode: String) {
    // Restore the items that were applied earlier but are no longer enabled for the current mode.
    val accessibilitySettingPreferences = PrefsHelper.getPreferences(
        context, "ESPER_SETTINGS_ACCESSIBILITY_SETTINGS_PREFS", Context.MODE_PRIVATE
    )
    for (setting in ACCESSIBILITY_SETTING_KEYS) {
        // If setting is not enabled but the item is still marked as applied, restore the item.
        if (!isSettingEnabled(context, setting, currentMode) && accessibilitySettingPreferences.getBoolean(setting)) {
            accessibilitySettingPreferences.edit().putBoolean(setting, false)
            Logger.debug(TAG, "resetNonEnabledSettings: Resetting $setting item.")
            restoreSetting(context, setting)
        }
    }
}

/**
 * Wraps one key and value with its category in a single-element list, so callers can addAll it
 * into a batch.
 */
fun buildKeyPairs(settingKey: String, settingValue: String, settingsCategory: SettingsCategory): List<KeyPairWithCategory> {
    val list = mutableListOf<KeyPairWithCategory>()
    val settingItems = KeyPair().apply { key = settingKey; value = settingValue }
    list.add(KeyPairWithCategory(settingItems, settingsCategory))
    return list
}

/**
 * Always returns two pairs: the enabled flag, then the mode. Example: (true, "12") gives "1" and
 * "12"; (false, "12") gives "0" and an empty mode, because the mode argument is ignored when
 * disabled.
 */
fun buildDaltonizerPairs(enabled: Boolean, colorCorrectionValue: String): List<KeyPairWithCategory> {
    val list = mutableListOf<KeyPairWithCategory>()
    val accessibilityDaltonizerEnabledItem = KeyPair().apply {
        key = "accessibility_display_daltonizer_enabled"
        value = toSettingValue(enabled)
    }
    list.add(KeyPairWithCategory(accessibilityDaltonizerEnabledItem, SettingsCategory.SECURE_SETTINGS))
    val accessibilityDaltonizerItem = KeyPair().apply {
        key = "accessibility_display_daltonizer"
        value = if (!enabled) "" else colorCorrectionValue
    }
    list.add(KeyPairWithCategory(accessibilityDaltonizerItem, SettingsCategory.SECURE_SETTINGS))
    return list
}

/**
 * Returns one pair for enabled services, plus two button-target pairs when includeButtonTargets is
 * true. All of them carry the same settingValue, which becomes the whole new value of each
 * setting.
 */
fun buildAccessibilityServicePairs(settingValue: String, includeButtonTargets: Boolean): List<KeyPairWithCategory> {
    val list = mutableListOf<KeyPairWithCategory>()
    // Accessibility Service.
    val enabledAccessibilityServices = KeyPair().apply {
        key = "enabled_accessibility_services"
        value = settingValue
    }
    list.add(KeyPairWithCategory(enabledAccessibilityServices, SettingsCategory.SECURE_SETTINGS))
    if (includeButtonTargets) {
        // Accessibility Button Targets.
        val accessibilityButtonTargets = KeyPair().apply {
            key = "accessibility_button_targets"
            value = settingValue
        }
        list.add(KeyPairWithCategory(accessibilityButtonTargets, SettingsCategory.SECURE_SETTINGS))
        // Accessibility Button Target Component.
        val accessibilityButtonTargetComponent = KeyPair().apply {
            key = "accessibility_button_target_component"
            value = settingValue
        }
        list.add(KeyPairWithCategory(accessibilityButtonTargetComponent, SettingsCategory.SECURE_SETTINGS))
    }
    return list
}

/**
 * Starts the fixed accessibility package's launch activity only if the package has a launch intent
 * and that intent resolves; otherwise nothing happens.
 */
fun openSamsungAccessibility(context: Context) {
    val packageManager = context.packageManager
    packageManager.getLaunchIntentForPackage("com.samsung.accessibility")?.let { intent ->
        packageManager.resolveActivity(intent, 0)?.let {
            context.startActivity(intent)
        }
    }
}

/**
 * Compares the daltonizer mode with "12" exactly; isProtanomalyEnabled and isTritanomalyEnabled do
 * the same with "11" and "13". None of the three reads the daltonizer enabled flag.
 */
fun isDeuteranomalyEnabled(context: Context): Boolean {
    val daltonizerMode = UtilsSingleton.readSettings(
        context, "accessibility_display_daltonizer", SettingsCategory.SECURE_SETTINGS
    )
    return if (!TextUtils.isEmpty(daltonizerMode)) {
        "12" == daltonizerMode
    } else {
        false
    }
}

fun isProtanomalyEnabled(context: Context): Boolean {
    val daltonizerMode = UtilsSingleton.readSettings(
        context, "accessibility_display_daltonizer", SettingsCategory.SECURE_SETTINGS
    )
    return if (!TextUtils.isEmpty(daltonizerMode)) {
        "11" == daltonizerMode
    } else {
        false
    }
}

fun isTritanomalyEnabled(context: Context): Boolean {
    val daltonizerMode = UtilsSingleton.readSettings(
        context, "accessibility_display_daltonizer", SettingsCategory.SECURE_SETTINGS
    )
    return if (!TextUtils.isEmpty(daltonizerMode)) {
        "13" == daltonizerMode
    } else {
        false
    }
}

/**
 * Only "1" in the enabled flag counts as on; missing or empty reads as off.
 */
fun isDaltonizerEnabled(context: Context): Boolean {
    val daltonizerEnabled = UtilsSingleton.readSettings(
        context, "accessibility_display_daltonizer_enabled", SettingsCategory.SECURE_SETTINGS
    )
    return if (!TextUtils.isEmpty(daltonizerEnabled)) {
        "1" == daltonizerEnabled
    } else {
        false
    }
}

/**
 * Writes contrast off only when it currently reads as on, so a device that is already off gets no
 * write.
 */
fun applyHighTextContrast(context: Context) {
    if (isHighTextContrastEnabled(context)) {
        val adminSettingsItem = mutableListOf<KeyPairWithCategory>()
        // High text contrast.
        adminSettingsItem.addAll(
            buildKeyPairs(
                "high_text_contrast_enabled", toSettingValue(false), SettingsCategory.SECURE_SETTINGS
            )
        )
        UtilsSingleton.processSettings(context, adminSettingsItem)
    }
}

/**
 * Turns the daltonizer off and empties its mode only when the current mode is "12"; other
 * correction modes are left as they are.
 */
fun restoreDeuteranomaly(context: Context) {
    if (isDeuteranomalyEnabled(context)) {
        val adminSettingsItem = mutableListOf<KeyPairWithCategory>()
        // Daltonizer settings.
        adminSettingsItem.addAll(buildDaltonizerPairs(false, ""))
        UtilsSingleton.processSettings(context, adminSettingsItem)
    }
}

/**
 * Acts like restoreDeuteranomaly, but only when the current mode is "11".
 */
fun restoreProtanomaly(context: Context) {
    if (isProtanomalyEnabled(context)) {
        val adminSettingsItem = mutableListOf<KeyPairWithCategory>()
        // Daltonizer settings.
        adminSettingsItem.addAll(buildDaltonizerPairs(false, ""))
        UtilsSingleton.processSettings(context, adminSettingsItem)
    }
}

/**
 * Acts like restoreDeuteranomaly, but only when the current mode is "13".
 */
fun restoreTritanomaly(context: Context) {
    if (isTritanomalyEnabled(context)) {
        val adminSettingsItem = mutableListOf<KeyPairWithCategory>()
        // Daltonizer settings.
        adminSettingsItem.addAll(buildDaltonizerPairs(false, ""))
        UtilsSingleton.processSettings(context, adminSettingsItem)
    }
}

/**
 * Reads from system settings, unlike the other checks here, which read secure settings; only "1"
 * counts as on.
 */
fun isMonoAudioEnabled(context: Context): Boolean {
    val masterMono = UtilsSingleton.readSettings(
        context, "master_mono", SettingsCategory.SYSTEM_SETTINGS
    )
    return if (!TextUtils.isEmpty(masterMono)) {
        "1" == masterMono
    } else {
        false
    }
}

/**
 * Writes the default density only when the current value differs from it as a string. An empty
 * setting already reads as the default, so it is left alone.
 */
fun restoreDisplaySize(context: Context) {
    val displaySize = getDisplayDensity(context)
    if (DEFAULT_DISPLAY_DENSITY != displaySize) {
        val adminSettingsItem = mutableListOf<KeyPairWithCategory>()
        // Display Size settings.
        adminSettingsItem.addAll(
            buildKeyPairs(
                "display_density_forced", DEFAULT_DISPLAY_DENSITY, SettingsCategory.SECURE_SETTINGS
            )
        )
        UtilsSingleton.processSettings(context, adminSettingsItem)
    }
}

/**
 * Acts only when select-to-speak is listed. Then the services setting and both button-target
 * settings are replaced with TALKBACK_SERVICE alone if it was listed, or emptied if not. Other
 * services in the old list are not carried over.
 */
fun applyTextToSpeech(context: Context) {
    if (isSelectToSpeakEnabled(context)) {
        val settings = mutableListOf<KeyPairWithCategory>()
        settings.addAll(
            buildAccessibilityServicePairs(
                if (isTalkbackEnabled(context)) TALKBACK_SERVICE else "", true
            )
        )
        UtilsSingleton.processSettings(context, settings)
    }
}

/**
 * Mirrors applyTextToSpeech. When TALKBACK_SERVICE is listed, the services setting becomes
 * SELECT_TO_SPEAK_SERVICE alone or empty, and the button targets are not written.
 */
fun applyTalkback(context: Context) {
    if (isTalkbackEnabled(context)) {
        val settings = mutableListOf<KeyPairWithCategory>()
        settings.addAll(
            buildAccessibilityServicePairs(
                if (isSelectToSpeakEnabled(context)) SELECT_TO_SPEAK_SERVICE else "", false
            )
        )
        UtilsSingleton.processSettings(context, settings)
    }
}

/**
 * Writes mono off only when hasEeaVersion is true and mono currently reads as on. This matches
 * createSetting, which offers the mono item only when hasEeaVersion is true.
 */
fun applyMonoAudio(context: Context) {
    if (CommonsUtils.hasEeaVersion() && isMonoAudioEnabled(context)) {
        val adminSettingsItem = mutableListOf<KeyPairWithCategory>()
        // Mono-Audio.
        adminSettingsItem.addAll(
            buildKeyPairs(
                "master_mono", toSettingValue(false), SettingsCategory.SYSTEM_SETTINGS
            )
        )
        UtilsSingleton.processSettings(context, adminSettingsItem)
    }
}

/**
 * Produces the "1" and "0" strings that the on-checks above compare against.
 */
fun toSettingValue(enabled: Boolean) = if (enabled) "1" else "0"
}
