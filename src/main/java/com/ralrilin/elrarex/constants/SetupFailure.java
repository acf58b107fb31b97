package com.ralrilin.elrarex.constants;

import android.content.Context;

import io.selvarex.elrarex.R;

public enum SetupFailure {
    DATE_TIME_FIXING_FAILED(R.string.failed_to_configure_system),
    SELVAREX_HELPER_UPDATE_FAILED(R.string.failed_to_update_critical_packages),
    SELVAREX_DPC_UPDATE_FAILED(R.string.failed_to_update_critical_packages);

    private final int description;

    SetupFailure(int description) {
        this.description = description;
    }

    public String getDescription(Context context) {
        // Appends the ordinal as a code, for example "<text> (1)" for
        // SELVAREX_HELPER_UPDATE_FAILED. The two update failures share one string, so only the code
        // tells them apart, and reordering changes it.
        return context.getString(description) + " (" + ordinal() + ")";
    }
}
