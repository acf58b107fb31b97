/*
 * Builds EnterpriseApi clients on HttpClientFactory's client for a given base URL, and assembles
 * device-template URLs by string concatenation.
 */
package com.ralrilin.api.services;

import com.ralrilin.lazy.HttpClientFactory;

public final class EnterpriseApiFactory {
    public static EnterpriseApi createService(String baseUrl) {
        return HttpClientFactory.getClient(baseUrl).create(EnterpriseApi.class);
    }

    public static String buildDeviceTemplateUrl(String baseUrl, String enterpriseId, String templateId) {
        return baseUrl + "/api/v0/enterprise/" + enterpriseId + "/devicetemplate/" + templateId + "/";
    }
}
