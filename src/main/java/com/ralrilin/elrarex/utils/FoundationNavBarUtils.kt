/*
 * Disables or re-enables the home and recent buttons through the device SDK's
 * NavigationBarService, obtained with the application context.
 */
package com.ralrilin.elrarex.utils

import app.logging2.Logger
import com.ralrilin.SelvarexApplication
import device.sdk.service.navigation.NavigationBarService

object FoundationNavBarUtils {

    fun hide() {
        try {
            val tag = "hide"
            Logger.debug("FoundationNavBarUtils", "$tag: hiding")
            NavigationBarService.getInstance(SelvarexApplication.context)
                .setDisabled(NavigationBarService.disableHomeAndRecent)
        } catch (th: Throwable) {
            Logger.errorWithThrowable("FoundationNavBarUtils", "hide", th)
        }
    }

    fun unhide() {
        try {
            val tag = "unhide"
            Logger.debug("FoundationNavBarUtils", "$tag: unhiding")
            NavigationBarService.getInstance(SelvarexApplication.context)
                .setDisabled(0)
        } catch (th: Throwable) {
            // As in hide, any failure is logged and unhide returns normally, so callers cannot
            // tell whether the bar changed.
            Logger.errorWithThrowable("FoundationNavBarUtils", "unhide", th)
        }
    }
}
