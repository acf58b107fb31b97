/*
 * Models a remote command as it moves through its states and names its storage table and id field:
 * from builds one from a payload map, setters keep the derived short id and reboot flag
 * consistent, and the nested State and Type enums convert to and from their names. Gson handles
 * all JSON, including the params map, which the static convert pair also turns to and from a
 * string on its own.
 */
package com.ralrilin.command;

import com.ralrilin.elrarex.utils.ExtensionsKt;

import io.selvarex.commons.CommonConstants;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Command {
    public static final int RESUME_AFTER_REBOOT_NO = 0;
    public static final int RESUME_AFTER_REBOOT_YES = 1;
    public static final String TABLE_NAME = "Command";
    public static final String ID_FIELD_NAME = "id";
    private static final String TAG = "Command";
    /**
     * Four hex digits from the creation time, set once per object so toString can tell instances
     * of the same command apart; transient, so Gson neither writes nor reads it.
     */
    private final transient String instanceId = getInstanceId();
    /**
     * Last four characters of commandId, filled in by setCommandId; transient like instanceId.
     */
    private transient String shortCommandId;
    /* Unique row Id in Db */
    @Expose
    @SerializedName("id")
    private long id;
    /* Command name */
    @Expose
    @SerializedName("name")
    private String name;

    /* Parameters received with the command */
    @Expose
    @SerializedName("params")
    private Map<String, String> params;

    /* Type of the command */
    @Expose
    @SerializedName("type")
    private Type type;

    /* Current state of the command */
    @Expose
    @SerializedName("state")
    private State state;

    /* Unique command id received as part of the payload */
    @Expose
    @SerializedName("commandId")
    private String commandId;

    /* Command URL */
    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("commandTopicBase")
    private String commandTopicBase;

    /**
     * Has no Expose or SerializedName, but toJson uses a default Gson, which ignores Expose, so
     * this field is still written under its own name.
     */
    private int networkErrorCount;

    /* Cloud error count, indicates number of times we got a cloud error */
    @Expose
    @SerializedName("cloudErrorCount")
    private int cloudErrorCount;

    /* Reason for failure of the command. */
    @Expose
    @SerializedName("failureReason")
    private String failureReason;

    /**
     * Stored as an int, RESUME_AFTER_REBOOT_NO or RESUME_AFTER_REBOOT_YES; only YES makes
     * isOkToResumeAfterReboot true, so any other int reads as no.
     */
    @Expose
    @SerializedName("resumeAfterReboot")
    private int resumeAfterReboot;

    public static String convert(Map<String, String> map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * The TypeToken keeps the Map<String, String> type that erasure would lose; malformed JSON
     * makes Gson throw JsonSyntaxException.
     */
    public static Map<String, String> convert(String mapStr) {
        java.lang.reflect.Type paramsType = new com.google.gson.reflect.TypeToken<Map<String, String>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(mapStr, paramsType);
    }

    /**
     * params must not be null; the whole payload map, command, commandType and the other keys
     * included, is kept as the command's params, and every new command starts UnAcknowledged and
     * not resumable after reboot.
     */
    public static Command from(Map<String, String> params) {
        Command command = new Command();
        command.setName(params.get("command"));
        command.setState(State.UnAcknowledged);
        // The FORMAL output format's name in lower case, "formal", selects Type.Formal; any other
        // value, including a missing commandType, gives Type.Simple.
        command.setType(Type.convert(ExtensionsKt.toLowerCaseWithEnglishLocale(CommonConstants.OutputFormat.FORMAL.name()).equals(params.get("commandType")) ? "Formal" : "Simple"));
        command.setUrl(params.get("commandUrl"));
        command.setCommandId(params.get("commandId"));
        command.setCommandTopicBase(params.get("commandTopicBase"));
        command.setResumeAfterReboot(Command.RESUME_AFTER_REBOOT_NO);
        command.setParams(params);
        return command;
    }

    private String getInstanceId() {
        String instanceId = Long.toHexString(System.nanoTime());
        // For example a nanoTime of 0x1a2b3c4d gives "3c4d"; a shorter hex string is kept whole.
        if (instanceId.length() >= 4) {
            instanceId = instanceId.substring(instanceId.length() - 4);
        }
        return instanceId;
    }

    public int getCloudErrorCount() {
        return cloudErrorCount;
    }

    public void setCloudErrorCount(int cloudErrorCount) {
        this.cloudErrorCount = cloudErrorCount;
    }

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
        // A null or shorter commandId leaves shortCommandId unchanged; "cmd-12345" gives "2345".
        if (commandId != null && commandId.length() >= 4) {
            this.shortCommandId = commandId.substring(commandId.length() - 4);
        }
    }

    public String getCommandTopicBase() {
        return commandTopicBase;
    }

    public void setCommandTopicBase(String commandTopicBase) {
        this.commandTopicBase = commandTopicBase;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNetworkErrorCount() {
        return networkErrorCount;
    }

    public void setNetworkErrorCount(int networkErrorCount) {
        this.networkErrorCount = networkErrorCount;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public int getResumeAfterReboot() {
        return resumeAfterReboot;
    }

    public void setResumeAfterReboot(int resumeAfterReboot) {
        this.resumeAfterReboot = resumeAfterReboot;
    }

    public void setResumeAfterReboot(boolean resumeAfterReboot) {
        this.resumeAfterReboot = resumeAfterReboot ? RESUME_AFTER_REBOOT_YES : RESUME_AFTER_REBOOT_NO;
    }

    public boolean isOkToResumeAfterReboot() {
        return resumeAfterReboot == RESUME_AFTER_REBOOT_YES;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFormalCommand() {
        return Type.Formal.equals(getType());
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Prints for example "reboot-abc-3c4d"; a null name or commandId appears as "null".
        return name + "-" + commandId + "-" + instanceId;
    }

    public enum State {
        Unknown,
        UnAcknowledged,
        Acknowledged,
        Scheduled,
        InProgress,
        TimedOut,
        Success,
        Failure;

        /**
         * Unknown, UnAcknowledged, Scheduled and TimedOut have no cloud form and all report
         * "unknown".
         */
        public String toCloudStateString() {
            switch (this) {
                case Acknowledged:
                    return "acknowledge";
                case InProgress:
                    return "in_progress";
                case Success:
                    return "success";
                case Failure:
                    return "failed";
                default:
                    return "unknown";
            }

        }

        /**
         * Needs the exact constant name; anything else throws IllegalArgumentException and null
         * throws NullPointerException.
         */
        public static State convert(String stateStr) {
            return Command.State.valueOf(stateStr);
        }

        public static String convert(State state) {
            return state.name();
        }
    }

    public enum Type {
        Simple,
        Formal;

        /**
         * Same rule as State.convert: exact names only, "Simple" or "Formal".
         */
        public static Type convert(String typeStr) {
            return Type.valueOf(typeStr);
        }

        public static String convert(Type type) {
            return type.name();
        }
    }
}
