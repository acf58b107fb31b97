/*
 * Gson model whose only field is the nested Emm object under the "emm" key.
 */
package com.ralrilin.elrarex.models.token_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @Expose
    @SerializedName("emm")
    private Emm emm;

    public Emm getEmm() {
        return emm;
    }

    public void setEmm(Emm emm) {
        this.emm = emm;
    }

}
