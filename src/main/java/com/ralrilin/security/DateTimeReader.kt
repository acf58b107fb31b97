/*
 * Reads the date and time settings, plus the default time zone and language tag. The date-time
 * lock check depends on the API level, as explained below.
 */
package com.ralrilin.security

import android.content.Context
import android.os.Build
import com.ralrilin.elrarex.manager.UserRestrictionChecker
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.LocationTimeZoneUtils
import java.util.Locale

/**
 * Reads raw values used to populate the DateTime policy section of a Blueprint.
 */
object DateTimeReader {

    /**
     * From API 28 (P) this reads the date-time config user restriction. Before P it falls back to
     * DevicePolicyManager.autoTimeRequired, which reports whether automatic time is enforced. The
     * result is null when no DevicePolicyManager is available.
     */
    fun isDateTimeConfigBlocked(context: Context): Boolean? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                UserRestrictionChecker.isUserRestricted(context, "no_config_date_time", false)
            else DpcUtils.getDevicePolicyManager(context)?.run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) autoTimeRequired
                else null
            }

    fun getTimeZoneId(): String? =
            LocationTimeZoneUtils.getDefaultTimeZoneId()

    /**
     * Locale.toLanguageTag needs API 21, so older devices get null.
     */
    fun getLanguageTag(): String? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                Locale.getDefault().toLanguageTag()
            else null
}
