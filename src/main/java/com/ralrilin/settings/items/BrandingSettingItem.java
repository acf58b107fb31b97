/*
 * Toggle row backed by a boolean in a private shared-preferences file rather than a system
 * setting. isActive reads it with a default of true, so the toggle shows on until false has been
 * stored. Both launch methods are empty, so the row acts only through the toggle.
 */
package com.ralrilin.settings.items;

import android.content.Context;
import android.os.Bundle;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.elrarex.R;

public class BrandingSettingItem extends ToggleSettingItem {
    private final Context context;

    public BrandingSettingItem(Context context) {
        super(context.getString(R.string.esper_branding_title),
                context.getString(R.string.esper_branding_desc),
                R.drawable.ic_esper_symbol);
        this.context = context;
    }

    @Override
    public boolean isActive() {
        return PrefsHelper.getPreferences(context, "esperSettingsAppPrefs", Context.MODE_PRIVATE).getBooleanOrDefault("esperBranding", true);
    }

    @Override
    public void setActive(boolean active) {
        // Uses the same file name and key as isActive, so the two must change together.
        PrefsHelper.getPreferences(context, "esperSettingsAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("esperBranding", active);
    }

    @Override
    public void launch(Context context) {

    }

    @Override
    public void launchForResult(Context context, Bundle extras) {

    }
}
