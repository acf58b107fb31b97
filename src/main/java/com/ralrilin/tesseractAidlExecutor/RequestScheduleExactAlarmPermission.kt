/*
 * Subclass of AbstractAidlExecutor that holds a private log tag and no other members.
 */
package com.ralrilin.tesseractAidlExecutor

import android.content.Context

class RequestScheduleExactAlarmPermission(context: Context) : AbstractAidlExecutor(context) {
    private val TAG = "RequestScheduleExactAlarmPermission"
}
