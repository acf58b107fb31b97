package com.ralrilin.api.services;

import com.ralrilin.lazy.HttpClientFactory;

/**
 * Each call builds a fresh service; both base URLs end with a slash. The "onboarding.server.url" and
 * "services.server.url" settings point them at another server (a test's stand-in).
 */
public final class ProvisioningApiFactory {
    public static ProvisioningApi createOnboardingApi() {
        return HttpClientFactory.getClient(System.getProperty("onboarding.server.url", "https://onboarding.mdm.example/")).create(ProvisioningApi.class);
    }

    /**
     * Same interface as the onboarding API, pointed at a different host.
     */
    public static ProvisioningApi createServicesApi() {
        return HttpClientFactory.getClient(System.getProperty("services.server.url", "https://services.mdm.example/")).create(ProvisioningApi.class);
    }
}
