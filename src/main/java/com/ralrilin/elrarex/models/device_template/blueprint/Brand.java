/*
 * Branding data for a template: an id and a list of wallpapers, both bound by Gson. The only
 * constructor takes the wallpapers; id has no setter and is filled only by deserialization.
 */
package com.ralrilin.elrarex.models.device_template.blueprint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Brand {

    @Expose
    @SerializedName("id")
    String id;

    @Expose
    @SerializedName("wallpapers")
    List<Wallpaper> wallpapers = null;


    public Brand(List<Wallpaper> wallpapers) {
        this.wallpapers = wallpapers;
    }

    public String getId() {
        return id;
    }

    public List<Wallpaper> getWallpapers() {
        return wallpapers;
    }
}
