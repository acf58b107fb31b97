/*
 * Gson-mapped reply to a screenshot upload, carrying the stored record's id, image file,
 * thumbnail, owning enterprise and device, tag, and creation and update times. Snake-case JSON
 * keys fill camel-case fields, and setters let each value be replaced after parsing.
 */
package com.ralrilin.elrarex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response model for a screenshot upload
 */
public class ScreenshotResponse {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("image_file")
    @Expose
    private String imageFile;
    /**
     * Typed as Object, so Gson fills it with whatever JSON value arrives: null, a String, a
     * Double, a List or a map for an object.
     */
    @SerializedName("thumbnail")
    @Expose
    private Object thumbnail;
    @SerializedName("enterprise")
    @Expose
    private String enterprise;
    @SerializedName("device")
    @Expose
    private String device;
    /**
     * Also an Object, so a caller must check its runtime type before using it.
     */
    @SerializedName("tag")
    @Expose
    private Object tag;
    /**
     * Both timestamps stay the raw JSON strings and are never parsed into dates here.
     */
    @SerializedName("created_on")
    @Expose
    private String createdOn;
    @SerializedName("updated_on")
    @Expose
    private String updatedOn;

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDevice() {
        return device;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getId() {
        return id;
    }

    public String getImageFile() {
        return imageFile;
    }

    public Object getTag() {
        return tag;
    }

    public Object getThumbnail() {
        return thumbnail;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setThumbnail(Object thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }
}
