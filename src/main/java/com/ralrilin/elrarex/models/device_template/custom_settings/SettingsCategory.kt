/*
 * Three settings categories, secure, system and global, carrying no extra data.
 */
package com.ralrilin.elrarex.models.device_template.custom_settings

enum class SettingsCategory {
    SECURE_SETTINGS,
    SYSTEM_SETTINGS,
    GLOBAL_SETTINGS
}
