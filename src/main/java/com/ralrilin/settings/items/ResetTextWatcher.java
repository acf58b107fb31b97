package com.ralrilin.settings.items;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

/**
 * Shows the reset button and warning only while the field holds exactly "RESET". The match is
 * case-sensitive, so lowercase text or extra spaces hide them.
 */
class ResetTextWatcher implements TextWatcher {
    final Button button;
    final View view;

    ResetTextWatcher(FactoryResetSettingItem factoryResetSettingItem, Button button, View view) {
        this.button = button;
        this.view = view;
    }

    /**
     * Runs after every edit, so deleting one letter hides the button again.
     */
    public void afterTextChanged(Editable editable) {
        boolean isReset = editable.toString().equals("RESET");
        button.setVisibility(isReset ? View.VISIBLE : View.GONE);
        view.setVisibility(isReset ? View.VISIBLE : View.GONE);
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // do nothing
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // do nothing
    }
}
