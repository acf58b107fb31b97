/*
 * Gson-mapped pair of certificates for remote ADB, one for the client and one for the device. The
 * JSON keys client_certificate and device_certificate fill the camel-case fields, and both values
 * are held as plain strings.
 */
package com.ralrilin.elrarex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteADBCertsModel {

    @SerializedName("client_certificate")
    @Expose
    private String clientCertificate;
    @SerializedName("device_certificate")
    @Expose
    private String deviceCertificate;

    public String getClientCertificate() {
        return clientCertificate;
    }

    public String getDeviceCertificate() {
        return deviceCertificate;
    }

    public void setClientCertificate(String clientCertificate) {
        this.clientCertificate = clientCertificate;
    }

    public void setDeviceCertificate(String deviceCertificate) {
        this.deviceCertificate = deviceCertificate;
    }

}
