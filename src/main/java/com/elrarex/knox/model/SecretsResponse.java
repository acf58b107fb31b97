package com.elrarex.knox.model;

import h.a.d.x.c;

import java.util.List;

public class SecretsResponse {
    @h.a.d.x.a
    @c("results")
    private List<SecretData> results = null;

    /**
     * Returns the list as stored, which starts as null, so callers must check before iterating.
     */
    public List<SecretData> getResults() {
        return results;
    }
}
