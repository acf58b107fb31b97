package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Knox SDK's licence manager (the vendor's licence server is not reachable from
 * this build). Every activation is refused: the answer is the licence-status broadcast with the
 * invalid-licence error code, sent to the calling app as the real SDK does.
 */
public class KnoxEnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    public static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    public static final int ERROR_NONE = 0;
    public static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }

    /** The stand-in licence server refuses every key. */
    public void activateLicense(String licenseKey) {
        Intent status = new Intent(ACTION_LICENSE_STATUS)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_LICENSE_STATUS, "fail")
                .putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        context.sendBroadcast(status);
    }
}
