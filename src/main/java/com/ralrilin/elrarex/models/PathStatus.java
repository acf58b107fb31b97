package com.ralrilin.elrarex.models;

/**
 * Model class to detail the status and target path for tasks requiring file operations as well as
 * the need to apply for and invoke a SAF (Storage Access Framework) intent
 */
public class PathStatus {

    private boolean success;
    private String message;
    private String path;
    private Boolean requiresSAF;

    /**
     * Path comes before message here, and both are Strings, so swapping them compiles silently.
     */
    public PathStatus(boolean success, String path, String message, Boolean requiresSAF) {
        this.success = success;
        this.message = message;
        this.path = path;
        this.requiresSAF = requiresSAF;
    }

    public String getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Unboxes the field, so a null passed to the constructor throws NullPointerException here.
     */
    public boolean requiresSAF() {
        return requiresSAF;
    }
}
