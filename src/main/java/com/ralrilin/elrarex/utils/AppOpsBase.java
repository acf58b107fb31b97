/*
 * Checks whether an app-op, given by its string name, is allowed for a package, using the
 * package's uid from DpcBaseUtils.getUid.
 */
package com.ralrilin.elrarex.utils;

import android.app.AppOpsManager;
import android.content.Context;

public class AppOpsBase {
    public static boolean isOpAllowed(Context context, String op, String packageName) {
        AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(
                op,
                DpcBaseUtils.getUid(context, packageName),
                packageName);
        // Only MODE_ALLOWED counts as true; ignored, errored and default modes all give false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
