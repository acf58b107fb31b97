package com.ralrilin.certificate.manager;

import com.ralrilin.certificate.command.CertificateOperation;

import app.logging2.Logger;

/**
 * The certificate manager of the AWS_IOT usage type, which CertificateManager loads by name. No
 * AWS IoT client certificate is kept by this app (the telemetry MQTT client signs in with the
 * server's user name and password), so every operation is reported as failed.
 */
public class AwsIot extends CertificateManager {

    public AwsIot() {
    }

    @Override
    void process(CertificateOperation operation, Callback callback) {
        Logger.error("AwsIot", "process: no AWS IoT certificate is kept on this device");
        callback.onFailure(new UnsupportedOperationException("No AWS IoT certificate on this device"));
    }
}
