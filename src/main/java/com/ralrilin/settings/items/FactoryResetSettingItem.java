/*
 * Settings row that wipes the device after a typed confirmation. launch shows a non-cancelable
 * dialog whose reset button stays hidden until ResetTextWatcher sees the exact text RESET. Only
 * then can the user run the callback that calls DpcUtils.wipeDevice. A failed wipe is reported
 * with a long toast, and launchForResult behaves the same as launch.
 */
package com.ralrilin.settings.items;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.elrarex.R;

public class FactoryResetSettingItem extends SettingItem {
    public FactoryResetSettingItem(Context context) {
        super(context.getString(R.string.factory_reset),
                context.getString(R.string.factory_reset_desc),
                R.drawable.ic_domain);
    }

    /**
     * onConfirm is wired straight to the reset button's own click listener, which replaces the
     * dialog's default handling, so clicking it does not dismiss the dialog automatically.
     */
    private void showConfirmationDialog(Context context, Runnable onConfirm) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.factory_reset_confirmation_dialog, null);
        EditText inputText = dialogView.findViewById(R.id.confirmation_text);
        View warning = dialogView.findViewById(R.id.warning);

        // Caps-characters input helps the user type the upper-case confirmation word, but the
        // check itself is still an exact, case-sensitive match.
        inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setTitle(R.string.confirmation)
                .setPositiveButton(R.string.reset_device, null)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .create();

        // Dialog buttons exist only once the dialog is shown, so the positive button is hidden and
        // wired here. It starts hidden so nothing can be confirmed before the text matches.
        alertDialog.setOnShowListener(dialog -> {
            Button positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            positive.setVisibility(View.GONE);
            positive.setOnClickListener(v -> onConfirm.run());

            inputText.addTextChangedListener(new ResetTextWatcher(this, positive, warning));
        });
        alertDialog.show();
    }

    @Override
    public void launch(Context context) {
        showConfirmationDialog(context, () -> {
            boolean success = DpcUtils.wipeDevice(context, false, true);
            // Only a false return is acted on, by telling the user the wipe did not start.
            if (!success) {
                Toast.makeText(context, R.string.factory_reset_failed_msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void launchForResult(Context context, Bundle extras) {
        launch(context);
    }
}
