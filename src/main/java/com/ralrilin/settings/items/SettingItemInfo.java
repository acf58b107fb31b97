package com.ralrilin.settings.items;

import android.graphics.drawable.Drawable;

/**
 * A display-ready copy of an entry, holding a resolved Drawable instead of a resource id. All
 * fields are final.
 */
public class SettingItemInfo {
    public SettingItemInfo(String title, String desc, Drawable icon) {
        this.title = title;
        this.description = desc;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    /** App rows (clear data, kiosk app) keep the package name as the title. */
    public String getPackageName() {
        return title;
    }

    /** App rows keep the app label as the description. */
    public String getLabel() {
        return description;
    }

    private final String title;
    private final String description;
    private final Drawable icon;
}
