package com.ralrilin.shoonyasettings.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.elrarex.R;

/**
 * Asks for the settings admin password. The right password runs onSuccess; a wrong one, or
 * cancelling, runs onFailure.
 */
public class PasswordAuthDialog extends AlertDialog {

    public PasswordAuthDialog(Context context, String password, Runnable onSuccess, Runnable onFailure) {
        super(context);
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint(R.string.prompt_passcode);
        setTitle(R.string.esper_settings_switch_to_admin_Mode);
        setView(input);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> {
            if (password != null && password.equals(DpcUtils.sha256Hash(input.getText().toString()))) {
                onSuccess.run();
            } else {
                Toast.makeText(context, R.string.auth, Toast.LENGTH_SHORT).show();
                onFailure.run();
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> onFailure.run());
        setOnCancelListener(dialog -> onFailure.run());
    }
}
