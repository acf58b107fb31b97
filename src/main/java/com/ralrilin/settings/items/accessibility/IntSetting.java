/*
 * Abstract integer setting item that passes 1 as the last base argument and leaves reading and
 * validating the value to subclasses.
 */
package com.ralrilin.settings.items.accessibility;

public abstract class IntSetting extends BaseSettingItem {

    protected IntSetting(String title, String description, int iconId) {
        super(title, description, iconId, 1);
    }

    public abstract int getValue();

    public abstract boolean validate(int value);
}
