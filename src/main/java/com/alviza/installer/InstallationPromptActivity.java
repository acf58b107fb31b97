/*
 * Runs the system install prompt for the APK path it receives and turns the prompt's result into
 * local broadcasts for ApkInstaller's receiver on the pre-M path. onCreate starts the installer
 * for a result with request code 200. onActivityResult maps a cancel to USER_CANCELED and a
 * first-user result to INSTALL_FAILED with a reason name, then finishes. A successful result sends
 * nothing, because success is detected from the system package-added broadcast.
 */
package com.alviza.installer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.selvarex.commons.BaseActivity;

import java.io.File;

public class InstallationPromptActivity extends BaseActivity {
    // Install result codes as reported through android.intent.extra.INSTALL_RESULT
    enum PackageInstallError {
        INSTALL_FAILED_ALREADY_EXISTS(-1),
        INSTALL_FAILED_INVALID_APK(-2),
        INSTALL_FAILED_INVALID_URI(-3),
        INSTALL_FAILED_INSUFFICIENT_STORAGE(-4),
        INSTALL_FAILED_DUPLICATE_PACKAGE(-5),
        INSTALL_FAILED_NO_SHARED_USER(-6),
        INSTALL_FAILED_UPDATE_INCOMPATIBLE(-7),
        INSTALL_FAILED_SHARED_USER_INCOMPATIBLE(-8),
        INSTALL_FAILED_MISSING_SHARED_LIBRARY(-9),
        INSTALL_FAILED_REPLACE_COULDNT_DELETE(-10),
        INSTALL_FAILED_DEXOPT(-11),
        INSTALL_FAILED_OLDER_SDK(-12),
        INSTALL_FAILED_CONFLICTING_PROVIDER(-13),
        INSTALL_FAILED_NEWER_SDK(-14),
        INSTALL_FAILED_TEST_ONLY(-15),
        INSTALL_FAILED_CPU_ABI_INCOMPATIBLE(-16),
        INSTALL_FAILED_MISSING_FEATURE(-17),
        INSTALL_FAILED_CONTAINER_ERROR(-18),
        INSTALL_FAILED_INVALID_INSTALL_LOCATION(-19),
        INSTALL_FAILED_MEDIA_UNAVAILABLE(-20),
        INSTALL_FAILED_VERIFICATION_TIMEOUT(-21),
        INSTALL_FAILED_VERIFICATION_FAILURE(-22),
        INSTALL_FAILED_PACKAGE_CHANGED(-23),
        INSTALL_FAILED_UID_CHANGED(-24),
        INSTALL_FAILED_VERSION_DOWNGRADE(-25),
        INSTALL_PARSE_FAILED_NOT_APK(-100),
        INSTALL_PARSE_FAILED_BAD_MANIFEST(-101),
        INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION(-102),
        INSTALL_PARSE_FAILED_NO_CERTIFICATES(-103),
        INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES(-104),
        INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING(-105),
        INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME(-106),
        INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID(-107),
        INSTALL_PARSE_FAILED_MANIFEST_MALFORMED(-108),
        INSTALL_PARSE_FAILED_MANIFEST_EMPTY(-109),
        INSTALL_FAILED_INTERNAL_ERROR(-110),
        INSTALL_FAILED_USER_RESTRICTED(-111),
        INSTALL_FAILED_DUPLICATE_PERMISSION(-112),
        INSTALL_FAILED_NO_MATCHING_ABIS(-113),
        INSTALL_FAILED_NO_NATIVE_LIBRARIES(-114),
        INSTALL_FAILED_ABORTED(-115);

        int errorCode;
        PackageInstallError(int errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * Scans the constants in order; for example, -4 yields INSTALL_FAILED_INSUFFICIENT_STORAGE
         * and any unlisted code yields UNKNOWN_ERROR.
         */
        public static String getReasonFromCode(int code) {
            for (PackageInstallError e : values()) {
                if (e.getErrorCode() == code) {
                    return e.name();
                }
            }

            return "UNKNOWN_ERROR";
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    @Override
    protected String getLogTag() {
        return "InstallPromptActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 matches the request code used in onCreate; other codes go to the base class.
        if (requestCode == 200) {
            // A dismissed prompt arrives as RESULT_CANCELED and becomes USER_CANCELED, which
            // ApkInstaller's receiver reports as a failure.
            if (resultCode == RESULT_CANCELED) {
                Intent cancelIntent = new Intent("USER_CANCELED");
                LocalBroadcastManager.getInstance(this).sendBroadcast(cancelIntent);
            } else if (resultCode == RESULT_FIRST_USER) {
                Intent failIntent = new Intent("INSTALL_FAILED");
                if (data == null || data.getExtras() == null) {
                    failIntent.putExtra("com.ralrilin.updater.INSTALL_FAILURE_REASON", "UNKNOWN_REASON");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(failIntent);
                } else if (data.getExtras().containsKey("android.intent.extra.INSTALL_RESULT")) {
                    // Reads the code under the key checked above, and getReasonFromCode turns it
                    // into a constant name.
                    int installResultCode = data.getExtras().getInt("android.intent.extra.INSTALL_RESULT");
                    failIntent.putExtra("com.ralrilin.updater.INSTALL_FAILURE_REASON", PackageInstallError.getReasonFromCode(installResultCode));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(failIntent);
                } else {
                    failIntent.putExtra("com.ralrilin.updater.INSTALL_FAILURE_REASON", "UNKNOWN_REASON");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(failIntent);
                }
            }

            // The activity finishes for every result, including RESULT_OK and any other code,
            // neither of which sends a broadcast.
            finish();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // APK_PATH is supplied by ApkInstaller.start.
        String apkPath = getIntent().getStringExtra("APK_PATH");
        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        // From N a file URI may not leave the app, so the installer gets a content URI it may read
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest that covers the
            // APK's directory, or getUriForFile throws IllegalArgumentException.
            installIntent.setData(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(apkPath)));
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            installIntent.setData(Uri.fromFile(new File(apkPath)));
        }
        // Asks the installer to return its outcome to onActivityResult, which the failure handling
        // above depends on.
        installIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(installIntent, 200);
    }
}
