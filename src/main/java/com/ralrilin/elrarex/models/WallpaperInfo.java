/*
 * Gson-mapped wallpaper record holding an id, image file, thumbnail, enterprise, active flag,
 * orientation and timestamps. Field names repeat the snake-case JSON keys, and there are only
 * getters, so values are set by parsing and read unchanged.
 */
package com.ralrilin.elrarex.models;

import com.google.gson.annotations.SerializedName;

public class WallpaperInfo {

    @SerializedName("id")
    @com.google.gson.annotations.Expose
    private String id;
    @SerializedName("image_file")
    @com.google.gson.annotations.Expose
    private String image_file;
    @SerializedName("thumbnail")
    @com.google.gson.annotations.Expose
    private String thumbnail;
    @SerializedName("enterprise")
    @com.google.gson.annotations.Expose
    private String enterprise;
    /**
     * A primitive boolean, so a missing is_active key reads false.
     */
    @SerializedName("is_active")
    @com.google.gson.annotations.Expose
    private boolean is_active;
    /**
     * Kept as the raw orientation string from the JSON, with no fixed set of values checked.
     */
    @SerializedName("orientation")
    @com.google.gson.annotations.Expose
    private String orientation;
    @SerializedName("created_on")
    @com.google.gson.annotations.Expose
    private String created_on;
    @SerializedName("updated_on")
    @com.google.gson.annotations.Expose
    private String updated_on;

    public String getCreated_on() {
        return created_on;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getId() {
        return id;
    }

    public String getImage_file() {
        return image_file;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUpdated_on() {
        return updated_on;
    }

    public boolean isIs_active() {
        return is_active;
    }
}
