/*
 * Reacts to "KioskModeChanged" bus events by showing or hiding the navigation bar. Each delivered
 * payload is handled in its own new IO coroutine, cast to the nested enum and routed through
 * handleKioskModeEvent. Both event kinds end in the same nav-bar check, which reads a DPC
 * parameter and whether the kiosk app is installed.
 */
package com.ralrilin.elrarex.events

import app.logging2.Logger
import com.ralrilin.SelvarexApplication
import com.ralrilin.observer.EventBus
import com.ralrilin.elrarex.dpcparams.DpcParam
import com.ralrilin.elrarex.dpcparams.DpcParams
import com.ralrilin.elrarex.utils.FoundationNavBarUtils
import com.ralrilin.elrarex.utils.PolicyUtils
import io.selvarex.commons.DispatcherAccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class KioskModeChangedEventHandler(private val lifecycle: Any) : EventBusHandler {

    val logTag = "KioskModeChangedEventHandler"

    override fun subscribeToEvents() {
        // The same lifecycle object passed here is what unsubscribe later hands back to the bus.
        EventBus.subscribe(
            "KioskModeChanged",
            lifecycle,
            { kioskModeEventType ->
                CoroutineScope(
                    DispatcherAccess.dispatcherProvider.io + SupervisorJob()
                ).launch {
                    Logger.debug(
                        logTag,
                        "subscribeToEvents: Kiosk mode changed: kioskModeEventType = $kioskModeEventType"
                    )
                    // The cast throws for any payload that is not a KioskModeEventType, so
                    // publishers must send one of its constants.
                    handleKioskModeEvent(kioskModeEventType as KioskModeEventType)
                }
            },
            false
        )
    }

    override fun unsubscribe() {
        EventBus.unsubscribe(lifecycle)
    }

    enum class KioskModeEventType {
        NavigationBarVisibilityChanged, KioskModeChanged
    }

    /**
     * Both constants are covered, so every event reaches the nav-bar check.
     */
    suspend fun handleKioskModeEvent(kioskModeEvent: KioskModeEventType) {
        when (kioskModeEvent) {
            KioskModeEventType.NavigationBarVisibilityChanged -> {
                handleNavBarVisibilityChangedEvent()
            }
            KioskModeEventType.KioskModeChanged -> {
                handleKioskModeChangedEvent()
            }
        }
    }

    /**
     * A kiosk mode change re-runs the nav-bar check, since that decision also reads whether the
     * kiosk app is installed.
     */
    private suspend fun handleKioskModeChangedEvent() {
        Logger.debug(logTag, "handleKioskModeChangedEvent: kiosk mode changed")
        handleNavBarVisibilityChangedEvent()
    }

    private suspend fun handleNavBarVisibilityChangedEvent() {
        val context = SelvarexApplication.context
        val hideNavBar = DpcParams.getBooleanParam(
            context,
            DpcParam.HIDE_NAV_BAR_IN_KIOSK_MODE,
            false
        )
        Logger.debug(logTag, "handleNavBarVisibilityChangedEvent: hideNavBar = $hideNavBar")
        // Hides only when both hold; for example, hideNavBar true with no kiosk app installed
        // unhides the bar.
        if (hideNavBar && PolicyUtils.isKioskAppInstalled(context)) {
            Logger.debug(logTag, "handleNavBarVisibilityChangedEvent: kiosk enabled, hiding nav bar")
            FoundationNavBarUtils.hide()
        } else {
            Logger.debug(logTag,
                "handleNavBarVisibilityChangedEvent: kiosk not enabled, un-hiding nav bar"
            )
            FoundationNavBarUtils.unhide()
        }
    }
}
