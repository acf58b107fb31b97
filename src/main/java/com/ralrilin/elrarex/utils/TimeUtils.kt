@file:JvmName("TimeUtils")

package com.ralrilin.elrarex.utils

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Returns the current calendar in UTC time zone
 *
 * @return Calendar instance set to UTC timezone
 */
fun getUtcCalendar(): Calendar {
    // Each call returns a new Calendar whose fields are in UTC, whatever the device time zone is.
    return Calendar.getInstance(TimeZone.getTimeZone("UTC"))
}

/**
 * Gets current time in milliseconds.
 * This is a wrapper around System.currentTimeMillis(). Note that this isn't monotonic time,
 * it is based on the device's system clock, so it may be adjusted by the user or due to
 * network time adjustments.
 */
fun currentTimeMillis(): Long {
    return System.currentTimeMillis()
}

/**
 * Gets the elapsed real-time since boot in milliseconds.
 * This time is monotonic and will not be affected by clock adjustments
 * (like setting the clock backwards or forwards)
 *
 * @return Elapsed real-time since boot in milliseconds
 */
fun elapsedRealtime(): Long {
    return SystemClock.elapsedRealtime()
}

/**
 * Format time in milliseconds into a readable date/time string
 *
 * @param milli Time in milliseconds
 * @param format Date format pattern (e.g. "yyyy-MM-dd HH:mm:ss")
 * @return Formatted time string
 */
fun formatTime(milli: Long, format: String): String {
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Output
    // uses the device's default time zone and locale.
    val formatter = SimpleDateFormat(format, Locale.getDefault())
    return formatter.format(Date(milli))
}
