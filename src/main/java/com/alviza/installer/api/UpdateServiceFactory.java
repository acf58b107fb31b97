package com.alviza.installer.api;

import com.ralrilin.lazy.HttpClientFactory;

public final class UpdateServiceFactory {

    public static UpdateService getUpdateService() {
        String baseUrl = "https://updates.example/";
        return HttpClientFactory.getClient(baseUrl).create(UpdateService.class);
    }
}
