package com.elrarex.knox;

import com.elrarex.knox.model.SecretsResponse;

import r.y.f_2;
import r.y.i_2;

public interface SecretsApi {
    /**
     * The token goes out unchanged as the Authorization header; no scheme prefix is added here.
     */
    @f_2("/api/secrets/knox/")
    r.b<SecretsResponse> fetchSecrets(@i_2("Authorization") String token);
}
