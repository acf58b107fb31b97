/*
 * Gson model for a command's state string, returned by every command call in CommandApi.
 */
package com.ralrilin.command.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommandStateBody {
    @SerializedName("state")
    @Expose
    private String state;

    public String getState() {
        return state;
    }
}
