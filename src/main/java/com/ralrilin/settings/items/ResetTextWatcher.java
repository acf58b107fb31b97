/*
 * Text watcher for the factory-reset dialog. It shows the confirm button and the warning only
 * while the field holds exactly RESET, and hides both otherwise.
 */
package com.ralrilin.settings.items;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

class ResetTextWatcher implements TextWatcher {
    final Button button;
    final View warningView;

    ResetTextWatcher(FactoryResetSettingItem factoryResetSettingItem, Button button, View warningView) {
        this.button = button;
        this.warningView = warningView;
    }

    public void afterTextChanged(Editable editable) {
        // This is an exact, case-sensitive match on the whole text. For example, "RESET" shows
        // both views, while "reset" or "RESET " hides them.
        boolean isReset = editable.toString().equals("RESET");
        button.setVisibility(isReset ? View.VISIBLE : View.GONE);
        warningView.setVisibility(isReset ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the final text matters, so this and onTextChanged are empty.
     */
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // do nothing
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // do nothing
    }
}
