/*
 * Gson model that reads a single name field from JSON and exposes it through getName.
 */
package com.ralrilin.command.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommandNameBody {
    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
