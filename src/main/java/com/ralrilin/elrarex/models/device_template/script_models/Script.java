/*
 * Gson model for one script step: an action name plus its parameters. The parameters are typed as
 * Object, so Gson fills them with generic maps, lists or primitives taken from the JSON, not with
 * a typed model such as LaunchParams.
 */
package com.ralrilin.elrarex.models.device_template.script_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Script {
    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("actionParams")
    @Expose
    private Object actionParams;

    public String getAction() {
        return action;
    }

    public Object getActionParams() {
        return actionParams;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionParams(Object actionParams) {
        this.actionParams = actionParams;
    }
}
