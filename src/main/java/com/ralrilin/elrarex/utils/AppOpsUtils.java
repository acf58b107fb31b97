/*
 * Sets an app-op mode for a package and reports the outcome through OpsResultCallback. setGranted
 * picks a path by exact SDK level: on the listed levels from P through UPSIDE_DOWN_CAKE it calls
 * AppOpsManager's hidden setMode by reflection in this process, and on any other level it asks a
 * remote service obtained from SupervisorManager to set the mode. Each branch of both paths ends
 * in a call to onSuccess or onFailure; the reflection path calls it before returning, the remote
 * path from inside the service request callback.
 */
package com.ralrilin.elrarex.utils;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.ralrilin.elrarex.manager.SupervisorManager;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.lang.reflect.Method;

public class AppOpsUtils extends AppOpsBase {

    private static final String TAG = "AppOpsUtils";

    /**
     * Set granted status for given operation state for self
     * @param context context
     * @param op operation code integer
     * @param isAllowed is allowed value
     */
    public static void setGrantedForSelf(Context context,
                                         int op,
                                         boolean isAllowed,
                                         OpsResultCallback callback) {
        String packageName = context.getPackageName();
        setGranted(context, packageName, op, isAllowed, callback);
    }

    /**
     * Set granted status for given operation
     * @param context context
     * @param targetPackage target package
     * @param op operation code integer
     * @param isAllowed is allowed value
     */
    @SuppressLint("NewApi")
    public static void setGranted(
            Context context,
            String targetPackage,
            int op,
            boolean isAllowed,
            OpsResultCallback callback) {
        Logger.debug(TAG, "setGranted: called for " + Build.VERSION.SDK_INT);
        // Levels are matched one by one, so a level above UPSIDE_DOWN_CAKE goes to the supervisor
        // path just as a level below P does.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.Q ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.R ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.S ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2 ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            setGrantedPiAndQ(context, targetPackage, op, isAllowed, callback);
        } else {
            setGrantedOreoOrBelow(context, targetPackage, op, isAllowed, callback);
        }
    }

    private static void setGrantedOreoOrBelow(
            Context context,
            String targetPackage,
            int op,
            boolean isAllowed,
            OpsResultCallback callback) {
        Logger.info(TAG, "setGrantedOreoOrBelow: " + targetPackage + ", op=" + op +", granted=" + isAllowed);
        // Everything after this, including the lambda handed to requestRemoteService, uses the
        // application context.
        context = context.getApplicationContext();
        // Both checks run before any service request; each fails the callback and returns, so a
        // request is made only when the supervisor is present and supports app-op management.
        if(SupervisorManager.lacksRequiredPermissions(context)) {
            callback.onFailure(new Exception("Supervisor plugin is not found"));
            return;
        }
        if(!SupervisorManager.isAppOpsManagementSupported(context)) {
            callback.onFailure(new Exception("Supervisor plugin doesn't support AppOps management"));
            return;
        }
        SupervisorManager supervisorManager = SupervisorManager.getInstance(context);
        supervisorManager.requestRemoteService((service) -> {
            // A null service means no binder was obtained; it is reported with the same "not
            // found" message as the permission check above.
            if (service == null) {
                LoggerKt.logFailure("setGrantedForNonPieAndQ: failed to get binder",
                        FailureEvents.systemAccessFailure("AppOpsUtils", "Utility", "PERMISSION"));
                callback.onFailure(new Exception("Supervisor plugin is not found"));
            } else {
                try {
                    // The service's boolean result decides the outcome; false becomes a generic
                    // failure rather than an exception.
                    if (service.setAppOpMode(op, targetPackage, isAllowed)) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(new Exception("Failed to set AppOpMode"));
                    }
                } catch (RemoteException re) {
                    LoggerKt.logFailureThrowable("setGrantedForNonPieAndQ: Exception while setting appop mode", re,
                            FailureEvents.bindRemoteCommunicationFailure("AppOpsUtils", "Utility", "PERMISSION"));
                    callback.onFailure(re);
                }
            }
        });
    }

    public static void setGrantedPiAndQ(Context context,
                                         String targetPackage,
                                         int op,
                                         boolean isAllowed,
                                         OpsResultCallback callback) {
        Logger.info(TAG, "setGrantedPiAndQ: " + targetPackage + ", op=" + op + ", granted=" + isAllowed);
        context = context.getApplicationContext();
        AppOpsManager appOpsManager =
                (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if(appOpsManager == null) {
            Log.d(TAG, "setGrantedPiAndQ: failed to access AppOpsManager");
            callback.onFailure(new Exception("AppOpsManager is not present"));
            return;
        }

        // setMode(int op, int uid, String packageName, int mode) is looked up on the manager's
        // runtime class; getDeclaredMethod finds only methods declared on that class, and any
        // lookup, access or invocation failure lands in the catch below.
        Class cls = appOpsManager.getClass();
        try {
            Method privateMethod =
                    cls.getDeclaredMethod("setMode", new Class[]{int.class, int.class, String.class, int.class});
            privateMethod.setAccessible(true);
            // getUid returns -1 when the package is not found, and that value is passed to setMode
            // unchanged.
            int appUid = DpcBaseUtils.getUid(context, targetPackage);
            privateMethod.invoke(appOpsManager, op, appUid, targetPackage,
                    isAllowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
            // Because onSuccess runs inside the try, an exception it throws is caught and passed
            // to onFailure as well.
            callback.onSuccess();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "setGrantedPiAndQ: Exception occurred while setting AppOpMode", e);
            callback.onFailure(e);
        }
    }


    /**
     * Receives the result of setGranted; a failure carries either the thrown exception or one
     * built with a message.
     */
    public interface OpsResultCallback {
        void onSuccess();

        void onFailure(Throwable e);
    }

}
