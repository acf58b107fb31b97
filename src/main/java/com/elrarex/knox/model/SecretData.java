package com.elrarex.knox.model;

import h.a.d.x.c;

public class SecretData {
    @h.a.d.x.a
    @c("secret")
    private String secret;

    /**
     * May return null; this class gives the field no default and no setter.
     */
    public String getSecret() {
        return secret;
    }
}
