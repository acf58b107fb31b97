package com.ralrilin.elrarex.models.device_template.blueprint;

import h.a.d.x.a;
import h.a.d.x.c;

import java.util.List;

public class Brand {

    @a
    @c("id")
    String id;

    @a
    @c("wallpapers")
    List<Wallpaper> wallpapers = null;


    /**
     * This is the only constructor. id has no setter, so it stays null unless code in this package
     * assigns it directly.
     */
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
