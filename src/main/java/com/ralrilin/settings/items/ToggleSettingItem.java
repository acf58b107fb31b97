/*
 * Abstract base for rows with an on/off switch. Subclasses read the real state in isActive and
 * apply changes in setActive.
 */
package com.ralrilin.settings.items;

public abstract class ToggleSettingItem extends SettingItem {
    private boolean checked;

    public ToggleSettingItem(String title, String desc, int iconRes) {
        super(title, desc, iconRes);
    }

    public boolean isChecked() {
        return checked;
    }

    public abstract boolean isActive();

    public abstract void setActive(boolean checked);

}
