/*
 * Base for each settings row. It holds a title, description and icon resource fixed at
 * construction, reports itself available by default, and leaves launch and launchForResult to
 * subclasses. Subclasses override getDescription or isAvailable when those depend on live device
 * state.
 */
package com.ralrilin.settings.items;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class SettingItem {
    public SettingItem(String title, String desc, int iconRes) {
        this.title = title;
        this.description = desc;
        this.iconRes = iconRes;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    private final String title;
    private final String description;
    private final int iconRes;

    public boolean isAvailable() {
        return true;
    }

    public abstract void launch(Context context);
    public abstract void launchForResult(Context context, Bundle extras);
    /**
     * Subclasses call this before casting to Activity for startActivityForResult.
     */
    protected boolean isActivityContext(Context context) {
        return context instanceof Activity;
    }
}
