package com.ralrilin.elrarex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.logging2.Logger;

/**
 * A screen with no UI that the installer launches: it starts the intent it is given in
 * Intent.EXTRA_INTENT for a result, hands that result back to its own caller and closes.
 */
public class InvisibleActivityForResult extends Activity {
    private static final String TAG = "InvisibleActivityForResult";
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        if (target == null) {
            Logger.debug(TAG, "onCreate: nothing to launch");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            startActivityForResult(target, REQUEST_CODE);
        } catch (RuntimeException e) {
            Logger.errorWithThrowable(TAG, "onCreate: launch failed", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
