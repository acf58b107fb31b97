/*
 * Subclass of AbstractAidlExecutor that forwards its Context to the base.
 */
package com.ralrilin.tesseractAidlExecutor

import android.content.Context

class GetWifiConfiguredNetworks (context: Context) :
    AbstractAidlExecutor (context) {
    companion object
}
