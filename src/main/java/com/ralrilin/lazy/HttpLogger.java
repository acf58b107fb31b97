/*
 * Sends OkHttp request and response log lines to the app logger, with both the detail level and
 * the log destination chosen by CommonsUtils.isDisabled().
 */
package com.ralrilin.lazy;

import io.selvarex.commons.CommonsUtils;
import okhttp3.logging.HttpLoggingInterceptor;

import app.logging2.Logger;
public class HttpLogger implements HttpLoggingInterceptor.Logger {

    /**
     * BODY level logs full request and response bodies only when local logging is on; otherwise BASIC.
     */
    public static HttpLoggingInterceptor createLoggingClient(DeviceInfoSource deviceInfoSource) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger());
        // When isDisabled() is true this selects BODY; when false it selects BASIC, which logs
        // only the request and response lines.
        interceptor.setLevel(CommonsUtils.isDisabled()
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    @Override
    public void log(String message) {
        // Checked on every line, so a change takes effect at once: true logs through Logger.debug
        // and false through debugRemoteOnly.
        if (CommonsUtils.isDisabled()) {
            Logger.debug("HttpLogger", message);
        } else {
            Logger.debugRemoteOnly("HttpLogger", message);
        }
    }
}
