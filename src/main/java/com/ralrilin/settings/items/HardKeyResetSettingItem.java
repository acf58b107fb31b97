/*
 * Settings row that lets the user enable or disable hardware-key factory reset through CSDKUtils.
 * The constructor requests CSDK activation, and each launch builds a dialog. If activation is in
 * place at that moment, Enable and Disable buttons check the current state, change it only when it
 * differs, and log the outcome; otherwise the dialog only shows a not-supported message. The
 * dialog uses the Context given to the constructor, not the one passed to launch.
 */
package com.ralrilin.settings.items;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralrilin.elrarex.utils.CSDKUtils;

import io.selvarex.elrarex.R;

import app.logging2.Logger;

public class HardKeyResetSettingItem extends SettingItem {

    private final Context context;
    /**
     * Log tag shared by both button handlers.
     */
    private  final String tag = "HardKeyResetSettings";

    public HardKeyResetSettingItem(Context context) {
        super(context.getString(R.string.hard_key_reset),
                context.getString(R.string.hard_key_reset_description),
                R.drawable.ic_restore);
        this.context = context;
        // Activation is requested at construction, before any dialog is built. Whether the dialog
        // offers buttons depends on the activation state when launch is called.
        CSDKUtils.requestCSDKActivation(context);
    }

    private void showHardKeyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // This is checked on every launch, so the buttons can appear on a later launch even if
        // activation was not in place at the first one.
        if (CSDKUtils.isCSDKActivated(context)) {
            builder.setMessage(R.string.enable_disable_hard_fr_desc);

            builder.setPositiveButton(
                    R.string.enable,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Reading the current state first skips a redundant write. Each
                            // outcome, including failure, is only logged and never shown to the
                            // user.
                            if (CSDKUtils.isHardKeyResetEnabled(context)) {
                                Logger.info(tag, "HardKey Factory Reset already enabled");
                            } else if (CSDKUtils.setHardKeyReset(context, true)) {
                                Logger.info(tag, "HardKey Factory Reset enabled in recovery mode");
                            } else {
                                Logger.info(tag, "Failed to enable HardKey Factory Reset");
                            }
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(
                    R.string.disable,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Same as the enable handler, with the state test inverted.
                            if (!CSDKUtils.isHardKeyResetEnabled(context)) {
                                Logger.info(tag, "HardKey Factory Reset already disabled");
                            } else if (CSDKUtils.setHardKeyReset(context, false)) {
                                Logger.info(tag, "HardKey Factory Reset disabled in recovery mode");
                            } else {
                                Logger.info(tag, "Failed to disable HardKey Factory Reset");
                            }
                            dialog.cancel();
                        }
                    });
            }
        else {
            // No buttons are set on this path, so the dialog closes only by being cancelled, which
            // setCancelable(true) allows.
            builder.setMessage(R.string.disabling_hard_fr_not_supported);
        }
        builder.setCancelable(true);
        builder.create().show();
    }

    @Override
    public void launch(Context context) {
        showHardKeyDialog();
    }

    @Override
    public void launchForResult(Context context, Bundle extras) {

    }

}
