package com.ralrilin.api.services;

import com.ralrilin.lazy.HttpClientFactory;

/**
 * Each call builds a fresh service; both base URLs end with a slash.
 */
public final class ProvisioningApiFactory {
    public static ProvisioningApi createOnboardingApi() {
        return HttpClientFactory.getClient("https://onboarding.mdm.example/").create(ProvisioningApi.class);
    }

    /**
     * Same interface as the onboarding API, pointed at a different host.
     */
    public static ProvisioningApi createServicesApi() {
        return HttpClientFactory.getClient("https://services.mdm.example/").create(ProvisioningApi.class);
    }
}
