/*
 * Base for onboarding state machines that advance through ProvisioningState steps driven by
 * EventBus messages. A subclass subscribes to a state's subject, publishState sends an event on
 * that subject, and the subscription callback hands it to the subclass's nextState; a true result
 * ends that subscription. updateState records the current state in stateFlow and persists it, off
 * the main thread. start resets subscriptions and stateFlow before a new run.
 */
package com.ralrilin.onboarding

import android.app.Activity
import android.content.Context
import android.os.Looper
import app.logging2.Logger
import com.ralrilin.observer.EventBus
import com.ralrilin.observer.StateObservable
import com.ralrilin.elrarex.utils.ExecutorUtils
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.commons.provisioning.StateEvent
import io.selvarex.commons.provisioning.asStateEvent

abstract class OnboardingStateManager {

    /**
     * Holds the latest state set by updateState; it begins at STARTED and start clears it.
     */
    protected val stateFlow = StateObservable(ProvisioningState.STARTED)

    protected abstract val tag: String
    /**
     * Returning true tells subscribeToState the state is handled, which unsubscribes this manager
     * from that state's subject.
     */
    protected abstract fun nextState(state: ProvisioningState, success: Boolean = true, extras: Map<String, Any>? = null, updateState: Boolean = true): Boolean

    open fun start() {
        EventBus.unsubscribe(this)
        stateFlow.clear()
    }

    protected fun subscribeToState(context: Context, state: ProvisioningState) {
        EventBus.subscribe(state.name, this, { result ->

            val stateEvent = result.asStateEvent()

            stateEvent?.let {
                // For failed events the failure details are folded into the extras under
                // "FailureDetails", so nextState sees them even when the event had no extras.
                if (!it.success) {
                    // adding failed details if exists
                    val modifiedExtras = it.extras?.toMutableMap() ?: mutableMapOf()
                    it.failureDetails?.let { details -> modifiedExtras["FailureDetails"] = details }
                    it.extras = modifiedExtras
                }
            }

            Logger.debug(tag, "initSubscriptionsForState: state received - $state")
            // If the result is not a StateEvent, the step is treated as a successful,
            // state-updating event with no extras.
            val success = nextState(
                state,
                success = stateEvent?.success ?: true,
                extras = stateEvent?.extras,
                updateState = stateEvent?.updateState ?: true
            )

            // On false the subscription stays, so a later publish on the same subject is handled
            // again.
            if (success) {
                // either install outcome ends the subscription to the other one
                if(ProvisioningState.APPS_INSTALLED.name == state.name) {
                    EventBus.unsubscribeSubject(
                        ProvisioningState.APPS_INSTALLED_FAILED.name, this
                    )
                } else if(ProvisioningState.APPS_INSTALLED_FAILED.name == state.name) {
                        EventBus.unsubscribeSubject(
                            ProvisioningState.APPS_INSTALLED.name, this
                        )
                    }

                EventBus.unsubscribeSubject(state.name, this)
            }
        }, false)
    }

    /**
     * Parameter order differs from nextState (updateState comes before success here), so
     * positional calls must be checked.
     */
    fun publishState(
        subject: ProvisioningState,
        updateState: Boolean = true,
        success: Boolean = true,
        extras: Map<String, Any>? = null
    ) {
        Logger.debug(tag, "publishState: subject = $subject with success = $success")
        EventBus.publish(subject.name, StateEvent(success, updateState, extras))
    }

    protected fun updateState(context: Context, state: ProvisioningState, persist: Boolean = true) {
        Logger.debug("OnbAndProvStateManagement", "updateState: state = ${state.name}")
        stateFlow.value = state

        if (persist) {
            // keep the preference write off the main thread
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                // stateFlow is already set, so the stored value can lag behind it until the
                // executor runs this.
                ExecutorUtils.runHighPriority(ContextStateRunnable(context, state))
            } else {
                saveOnboardingState(context, state)
            }
        }
    }

    private class ContextStateRunnable(private val context: Context, val state: ProvisioningState) : Runnable {

        override fun run() {
            saveOnboardingState(context, state)
        }
    }

    abstract fun executeState(
        state: ProvisioningState,
        updateState: Boolean = true,
        success: Boolean = false,
        activity: Activity? = null,
        extras: Map<String, Any>? = null
    )
}
