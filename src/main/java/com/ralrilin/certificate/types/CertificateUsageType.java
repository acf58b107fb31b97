/*
 * Certificate usage types, matched by exact constant name against a command's usageType parameter.
 */
package com.ralrilin.certificate.types;

public enum CertificateUsageType {
    AWS_IOT
}
