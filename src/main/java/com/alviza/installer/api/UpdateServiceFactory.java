package com.alviza.installer.api;

import com.ralrilin.lazy.HttpClientFactory;

public final class UpdateServiceFactory {

    public static UpdateService getUpdateService() {
        // The "update.server.url" setting points the updater at another server (a test's stand-in).
        String baseUrl = System.getProperty("update.server.url", "https://updates.example/");
        return HttpClientFactory.getClient(baseUrl).create(UpdateService.class);
    }
}
