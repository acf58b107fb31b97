/*
 * Waits for an observed Boolean change whose second value is true, then stops observing
 * FgServiceNotifier, has the owning activity start its MQTT and monitoring services, and
 * initializes telemetry with a new TelDpcDataProviderImp before restarting its connection on the
 * application context.
 */
package com.ralrilin.onboardingandmanagement.provisioning;

import com.ralrilin.observer.Observable;
import com.ralrilin.elrarex.utils.FgServiceNotifier;
import com.ralrilin.selvarex_monitoring.telemetry.TelDpcDataProviderImp;

import app.logging2.Logger;
import io.esper.telemetry.init.TelemetryManager;

class OnboardingCallback implements Observable.Observer<Boolean> {
    final OnboardedAndProvisioningActivity activity;

    OnboardingCallback(OnboardedAndProvisioningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Boolean aBoolean, Boolean aBoolean2) {
        // Only the second argument decides; a null there throws on unboxing.
        if (aBoolean2) {
            Logger.debug("OnboardedAndProvisioningActivity", "startAgentForegroundService: starting service");

            // stop listening, then start the service and telemetry
            FgServiceNotifier.INSTANCE.unsubscribe(this);
            activity.startMqttAndMonitoringServices();

            TelemetryManager
                    .Companion
                    .init(new TelDpcDataProviderImp())
                    .restartConnection(activity.getApplicationContext());
        }
    }
}
