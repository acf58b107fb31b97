/*
 * Gson model for a user profile: a numeric id, an enterprise string and a role string.
 */
package com.ralrilin.elrarex.models.login_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Profile {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("enterprise")
    @Expose
    private String enterprise;
    @SerializedName("role")
    @Expose
    private String role;

    public String getEnterprise() {
        return enterprise;
    }

    public Integer getId() {
        return id;
    }

    public String getRole() {
        return role;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
