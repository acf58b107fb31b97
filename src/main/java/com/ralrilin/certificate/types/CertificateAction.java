/*
 * Certificate actions; CertificateOperation parses them by exact constant name, so renaming one
 * breaks command parsing.
 */
package com.ralrilin.certificate.types;

public enum CertificateAction {
    UPDATE,
    DELETE,
    INSTALL,
    UNINSTALL,
    RENEW,
    INVALIDATE,
    REGENERATE,
    REFRESH
}
