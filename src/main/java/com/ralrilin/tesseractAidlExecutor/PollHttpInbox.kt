/*
 * Subclass of AbstractAidlExecutor that forwards its Context to the base.
 */
package com.ralrilin.tesseractAidlExecutor

import android.content.Context

class PollHttpInbox (context: Context) : AbstractAidlExecutor (context) {
    companion object
}
