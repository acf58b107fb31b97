/*
 * Settings row that reboots the device after a Yes/No confirmation. launch builds the dialog,
 * gives its window an overlay type chosen by platform level, and shows it only when
 * ExtensionsKt.isActivityAlive passes for the Context. On Yes, DpcUtils.rebootDevice runs, and its
 * callback shows a toast on failure. launchForResult simply delegates to launch.
 */
package com.ralrilin.settings.items;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ExtensionsKt;

import io.selvarex.elrarex.R;

public class RebootSettingItem extends SettingItem {
    public RebootSettingItem(Context context) {
        super(context.getString(R.string.reboot_device),
                context.getString(R.string.reboot_device_desc),
                R.drawable.ic_power_settings_new);
    }

    private void rebootDevice(Context context) {
        // Only a false result is acted on; a successful reboot needs no message.
        DpcUtils.rebootDevice(context, success -> {
            if(!success){
                DpcBaseUtils.showToast(context.getString(R.string.failed_to_reboot_msg), context);
            }
        });
    }

    @Override
    public void launch(Context context) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.reboot_confirmation_msg)
                .setPositiveButton(R.string.yes, (dialog, which) -> rebootDevice(context))
                .setNegativeButton(R.string.no, (dialog, which) -> {})
                .create();

        // Without a window the type cannot be set, so nothing is shown.
        if (alertDialog.getWindow() == null) {
            return;
        }

        final int windowType;
        // From Android O the overlay window type is TYPE_APPLICATION_OVERLAY. Earlier releases use
        // TYPE_SYSTEM_ALERT for a window drawn above other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        alertDialog.getWindow().setType(windowType);

        // Showing a dialog for a finished activity throws, so the dialog is shown only while the
        // activity is alive.
        if (ExtensionsKt.isActivityAlive(context)) {
            alertDialog.show();
        }
    }

    @Override
    public void launchForResult(Context context, Bundle extras) {
        launch(context);
    }
}
