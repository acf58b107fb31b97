/*
 * Pairs each OTA outcome with a numeric code and a string resource, and formats the message shown
 * for it. Entries that leave includeOnlyCodeInMessage at its default of true show just the code;
 * the rest show the code and their resolved text. For example, DOWNGRADE_NOT_SUPPORTED gives 6208
 * with the ota_downgrade_not_supported string, while OTA_TYPE_NOT_PASSED gives only 6201.
 */
package com.ralrilin.command.control

import android.content.Context
import io.selvarex.elrarex.R

enum class OtaErrorCode(private val code: Int, private val stringResId: Int,
                        private val includeOnlyCodeInMessage: Boolean = true) {
    SUCCESS(6000, R.string.ota_success, false),
    OTA_STATUS_NOT_SUPPORTED(6001, R.string.ota_status_not_supported, false),
    OTA_TYPE_NOT_PASSED(6201, R.string.ota_type_not_passed),
    METADATA_NOT_PASSED(6203, R.string.ota_metadata_not_passed),
    TARGET_VERSION_NOT_PASSED(6205, R.string.ota_target_version_not_passed),
    TARGET_VERSION_INVALID(6206, R.string.ota_target_version_invalid),
    DOWNGRADE_NOT_SUPPORTED(6208, R.string.ota_downgrade_not_supported, false),
    ANOTHER_UPGRADE_IN_PROGRESS(6209, R.string.ota_another_update_in_progress, false),

    NON_FOUNDATION_DEVICE(6218, R.string.ota_non_foundation_device, false),
    COMMAND_NULL(6219, R.string.ota_command_null),
    ESPER_OTA_MANAGER_NOT_PRESENT(6220, R.string.ota_eom_not_present);

    fun getMessage(context : Context): String = if (includeOnlyCodeInMessage) {
        context.getString(R.string.ota_error_msg_format_only_code, code)
    } else {
        context.getString(R.string.ota_error_msg_format, code, context.getString(stringResId))
    }

    /**
     * params fill placeholders in the entry's own string and are ignored for code-only entries.
     */
    fun getMessage(context : Context, vararg params: Any): String {
        return if (includeOnlyCodeInMessage) {
            context.getString(R.string.ota_error_msg_format_only_code, code)
        } else {
            context.getString(
                R.string.ota_error_msg_format,
                code,
                context.getString(stringResId, *params)
            )
        }
    }
}
