package com.ralrilin.elrarex.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralrilin.provisioning.ProvisioningConfigUtils;

import app.logging2.Logger;

/**
 * Opened when the provisioning config is missing or invalid: asks a barcode scanner app for the
 * enrolment QR code, saves the config it holds and goes back to the enrolment screen.
 */
public class ScanQRActivity extends Activity {
    private static final String TAG = "ScanQRActivity";
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(ACTION_SCAN).putExtra("SCAN_MODE", "QR_CODE_MODE"), REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            Logger.errorWithThrowable(TAG, "onCreate: no QR scanner on the device", e);
            Toast.makeText(this, "No QR code scanner found", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String contents = data == null ? null : data.getStringExtra(EXTRA_SCAN_RESULT);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && contents != null
                && ProvisioningConfigUtils.saveScannedConfig(this, contents)) {
            Logger.debug(TAG, "onActivityResult: config saved, back to enrolment");
            startActivity(new Intent(this, MainActivity2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Logger.debug(TAG, "onActivityResult: no valid config scanned");
            Toast.makeText(this, "Invalid QR code", Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
