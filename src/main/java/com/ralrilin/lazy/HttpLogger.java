package com.ralrilin.lazy;

import io.selvarex.commons.CommonsUtils;

import app.logging2.Logger;

public class HttpLogger implements LoggingInterceptor.MessageLogger {

    /**
     * BODY level logs full request and response bodies for every call.
     */
    public static LoggingInterceptor createLoggingClient(DeviceInfoSource deviceInfoSource) {
        LoggingInterceptor interceptor = new LoggingInterceptor(new HttpLogger(), deviceInfoSource);
        interceptor.setLevel(LoggingInterceptor.Level.BODY);
        return interceptor;
    }

    @Override
    public void log(String message) {
        // Logs locally when CommonsUtils.isDisabled() is true; otherwise the message goes only to
        // remote logging.
        if (CommonsUtils.isDisabled()) {
            Logger.debug("HttpLogger", message);
        } else {
            Logger.debugRemoteOnly("HttpLogger", message);
        }
    }
}
