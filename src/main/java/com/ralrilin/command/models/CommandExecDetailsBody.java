/*
 * Gson request body sent with command progress, failure and success reports, shaped as a details
 * object with reason and log strings. Every constructor ends in the three-argument one, which
 * builds a new Details. The no-argument form leaves reason and log null.
 */
package com.ralrilin.command.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommandExecDetailsBody {
    @SerializedName("details")
    @Expose
    private Details details;

    public CommandExecDetailsBody() {
        this(0);
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public CommandExecDetailsBody(int code) {
        this(code, null);
    }

    public CommandExecDetailsBody(int code, String reason) {
        this(code, reason, null);
    }

    public CommandExecDetailsBody(String reason) {
        this(0, reason, null);
    }

    public CommandExecDetailsBody(int code, String reason, String log) {
        this.details = new Details(code, reason, log);
    }

    /**
     * With Gson's default settings, a null reason or log is left out of the JSON.
     */
    public static class Details {
        @SerializedName("reason")
        @Expose
        private String reason;

        @SerializedName("log")
        @Expose
        private String log;

        public Details() {
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public Details(int code, String reason, String log) {
            this.reason = reason;
            this.log = log;
        }
    }
}
