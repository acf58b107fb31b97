/*
 * Holds a command's progress value and reason for a status report, under the Gson names "progress"
 * and "reason".
 */
package com.ralrilin.command;

import com.ralrilin.elrarex.utils.DpcBaseUtils;

import com.google.gson.annotations.SerializedName;

public class CommandStatusBody {

    @SerializedName("progress")
    private int progress;

    @SerializedName("reason")
    private String reason;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public CommandStatusBody() {
    }

    public CommandStatusBody(String reason) {
        this.reason = reason;
    }
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // The text comes from DpcBaseUtils.toJson, so string concatenation of this object yields
        // its JSON form.
        return DpcBaseUtils.toJson(this);
    }
}
