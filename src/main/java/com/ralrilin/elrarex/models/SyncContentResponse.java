/*
 * Gson-mapped description of one content item to sync: a numeric id, its download URL, kind, name
 * and hash. Getters and setters read and replace each value after parsing.
 */
package com.ralrilin.elrarex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncContentResponse {

    /**
     * An int, so a missing id reads 0 rather than null.
     */
    @SerializedName("id")
    @Expose
    private int contentId;
    @SerializedName("download_url")
    @Expose
    private String downloadUrl;
    @SerializedName("kind")
    @Expose
    private String kind;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Held as the string sent in the JSON; this class does not compute or compare it.
     */
    @SerializedName("hash")
    @Expose
    private String hash;

    public int getContentId() {
        return contentId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getHash() {
        return hash;
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

}
