/*
 * Records the outcome of one command: its URL, name, success flag, reason and the number of sync
 * attempts, plus a numeric id. toString renders the fields annotated with Expose as JSON. The id
 * field has no Expose annotation, so it never appears in that JSON.
 */
package io.selvarex.commons.models;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommandStatus {
    public static final String ID_KEY = "id";

    /**
     * Without Expose, Gson skips this field in toString; it is set only through setId.
     */
    private int id;

    @SerializedName("commandUrl")
    @Expose
    private String commandUrl;

    @SerializedName("success")
    @Expose
    private boolean success;

    @SerializedName("reason")
    @Expose
    private String reason;

    @SerializedName("commandName")
    @Expose
    private String commandName;

    /**
     * Stays 0 after either constructor until setSyncAttempts is called.
     */
    @SerializedName("syncAttempts")
    @Expose
    private int syncAttempts;


    public CommandStatus() {
    }

    /**
     * Leaves id and syncAttempts at 0.
     */
    public CommandStatus(String commandUrl, String commandName, boolean success, String reason) {
        this.commandUrl = commandUrl;
        this.success = success;
        this.reason = reason;
        this.commandName = commandName;
    }


    public String getCommandName() {
        return commandName;
    }

    public String getCommandUrl() {
        return commandUrl;
    }

    public int getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }


    public int getSyncAttempts() {
        return syncAttempts;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public void setCommandUrl(String url) {
        this.commandUrl = url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public void setSyncAttempts(int syncAttempts) {
        this.syncAttempts = syncAttempts;
    }

    @Override
    public String toString() {
        // A new Gson instance is built on each call and writes only Expose-annotated fields; under
        // Gson's default settings, null fields such as an unset reason are left out.
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create().toJson(this);
    }

    public static final String TABLE_NAME = "CommandStatus";
}
