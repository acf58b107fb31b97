/*
 * Turns a Command's string parameters into a certificate usage type and action, both serializable
 * with Gson. When the parameters cannot be parsed, it returns null instead of throwing.
 */
package com.ralrilin.certificate.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrilin.certificate.types.CertificateAction;
import com.ralrilin.certificate.types.CertificateUsageType;
import com.ralrilin.command.Command;

import app.logging2.Logger;
import java.util.Map;

public class CertificateOperation {
    /**
     * Serialized as "certificateUsageType", while fromCommand reads it from the "usageType"
     * parameter.
     */
    @Expose
    @SerializedName("certificateUsageType")
    private CertificateUsageType usageType;
    @Expose
    @SerializedName("operation")
    private CertificateAction operation;

    /**
     * Enum.valueOf needs the exact constant name, such as "AWS_IOT" or "INSTALL". An unknown name
     * throws IllegalArgumentException and a missing one throws NullPointerException; both are
     * caught as RuntimeException, so the caller gets null.
     */
    public static CertificateOperation fromCommand(Command command) {
        try {
            CertificateOperation certificateOperation = new CertificateOperation();
            Map<String, String> params = command.getParams();
            certificateOperation.setUsageType(CertificateUsageType.valueOf(params.get("usageType")));
            certificateOperation.setOperation(CertificateAction.valueOf(params.get("operation")));
            // Runs last, after both enums are set; it does nothing in this class, and any
            // RuntimeException from it would also make the result null.
            certificateOperation.applyParams(params);
            return certificateOperation;
        } catch (RuntimeException e) {
            Logger.debugWithThrowable("CertificateOperation", "from", e);
            return null;
        }
    }

    public void applyParams(Map<String, String> map) {
    }

    public CertificateUsageType getUsageType() {
        return this.usageType;
    }

    public void setUsageType(CertificateUsageType usageType) {
        this.usageType = usageType;
    }

    public void setOperation(CertificateAction operation) {
        this.operation = operation;
    }
}
