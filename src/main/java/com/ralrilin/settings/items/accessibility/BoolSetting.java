/*
 * Abstract on/off setting item that passes 0 as the last base argument and leaves reading and
 * validating the flag to subclasses.
 */
package com.ralrilin.settings.items.accessibility;

public abstract class BoolSetting extends BaseSettingItem {

    protected BoolSetting(String title, String description, int iconId) {
        super(title, description, iconId, 0);
    }

    public abstract boolean isEnabled();

    public abstract boolean validate(boolean enabled);
}
