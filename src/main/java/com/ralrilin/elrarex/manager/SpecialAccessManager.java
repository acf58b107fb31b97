/*
 * Grants special app-op based accesses to this app through AppOpsUtils and reports whether some of
 * them are held. Methods that take a Runnable run it whether the access was already present, the
 * grant was skipped, succeeded or failed, or the attempt threw, so callers can chain on it. The
 * one exception is grantSystemSettingsWriteAccess, where nothing catches a throw from AppOpsUtils.
 * grantMediaProjectionAccess and grantScheduleExactAlarmAccess take no callback and only log their
 * outcome. The has* methods read the current state from Settings, AlarmManager or AppOpsBase.
 */
package com.ralrilin.elrarex.manager;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralrilin.elrarex.utils.AppOpsBase;
import com.ralrilin.elrarex.utils.AppOpsUtils;
import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.FileUtils2;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
public class SpecialAccessManager {

   private static final String TAG = "SpecialAccessManager";

   /**
    * Below R no grant is attempted, but the callback still runs so the caller continues.
    */
   public static void grantManageExternalStorageAccess(Context context, Runnable callback) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
         if (callback != null) {
            callback.run();
         }
         return;
      }
      try {
         Logger.debug(TAG,"grantManageExternalStorageAccess: called");
         // app-op code of MANAGE_EXTERNAL_STORAGE
         int operation = 92;
         boolean isGranted = true;
         // The success callback logs FileUtils2.hasAllFilesAccess, which shows the real state
         // after the op change rather than assuming it.
         AppOpsUtils.setGrantedForSelf(context, operation, isGranted, new AppOpsUtils.OpsResultCallback() {
            @Override
            public void onSuccess() {
               Logger.debug(TAG,"grantManageExternalStorageAccess: onSuccess: result = "
                              + FileUtils2.hasAllFilesAccess());
               if (callback != null) {
                  callback.run();
               }
            }


            @Override
            public void onFailure(Throwable throwable) {
               LoggerKt.logFailureThrowable("grantManageExternalStorageAccess: onFailure "
                                     + throwable.getCause(), throwable,
                 FailureEvents.systemAccessFailure(
                         "SpecialAccessManager", "PERMISSION", "SpecialAccessManager"
                 ));
               if (callback != null) {
                  callback.run();
               }
            }
         });
      }
      catch (Throwable e) {
         // A Throwable from setGrantedForSelf itself, not only a reported failure, still leads to
         // the callback running.
         Logger.errorWithThrowable(TAG,"grantManageExternalStorageAccess: error granting permission", e);
         if (callback != null) {
            callback.run();
         }
      }
   }

   /**
    * Sets op code 46 for this app with no version check and no callback. Success does nothing and
    * failure is only logged.
    */
   public static void grantMediaProjectionAccess(Context context) {
      AppOpsUtils.setGrantedForSelf(context, 46, true,
         new AppOpsUtils.OpsResultCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(Throwable throwable) {
               LoggerKt.logFailureThrowable("grantMediaProjectionAccess: onFailure" + throwable.getMessage(),
                       throwable,
                       FailureEvents.systemAccessFailure(
                               "SpecialAccessManager", "PERMISSION", "SpecialAccessManager"
                       ));
            }
         });
   }

   /**
    * Unlike the other grants this targets the given package through setGranted rather than this
    * app. It passes op code 107, and a null context or an empty package only logs.
    */
   public static void grantScheduleExactAlarmAccess(Context context,String packageName){
      if(context != null && !TextUtils.isEmpty(packageName)){
         AppOpsUtils.setGranted(context, packageName, 107,
            true, new AppOpsUtils.OpsResultCallback() {
               @Override
               public void onSuccess() {
                  Logger.debug(TAG,"grantScheduleExactAlarm: onSuccess: Successfully granted SCHEDULE_EXACT_ALARM Permission");
               }
               @Override
               public void onFailure(Throwable t) {
                  Logger.errorWithThrowable(TAG,"grantScheduleExactAlarm: onFailure: Exception while granting SCHEDULE_EXACT_ALARM: ", t);
               }
         });
      } else {
         Logger.debug(TAG,"grantScheduleExactAlarmAccess: Either Context is null: " + context + " or package name is empty/null: " + packageName);
      }
   }

   /**
    * Returns at once when overlays are already allowed. Otherwise the grant is attempted only if
    * DpcUtils.canResolveIntent accepts the overlay settings action, using op code 24.
    */
   public static void grantSystemAlertWindowAccess(Context context, Runnable callback) {
      if (hasSystemAlertWindowAccess(context)) {
         Logger.debug(TAG,"grantSystemAlertWindowAccess: already has access");
         if (callback != null) {
            callback.run();
         }
         return;
      }

      try {
         if (!DpcUtils.canResolveIntent(context,
            new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))) {
            Logger.debug(TAG,"grantSystemAlertWindowAccess: Settings ACTION_MANAGE_OVERLAY_PERMISSION not "
                           + "present in the device");
            if (callback != null) {
               callback.run();
            }
            return;
         } else {
            Logger.debug(TAG,"grantSystemAlertWindowAccess: Settings ACTION_MANAGE_OVERLAY_PERMISSION "
                           + "is resolvable");
         }
         AppOpsUtils.setGrantedForSelf(context, 24,
            true,
            new AppOpsUtils.OpsResultCallback() {
               @Override
               public void onSuccess() {
                  Logger.debug(TAG,"grantSystemAlertWindowAccess: onSuccess: result = "
                                 + hasSystemAlertWindowAccess(context));
                  if (callback != null) {
                     callback.run();
                  }
               }

               @Override
               public void onFailure(Throwable throwable) {
                  LoggerKt.logFailureThrowable("grantSystemAlertWindowAccess: onFailure "
                                        + throwable.getMessage(), throwable,
                          FailureEvents.systemAccessFailure(
                                  "SpecialAccessManager", "PERMISSION", "SpecialAccessManager"
                          ));
                  if (callback != null) {
                     callback.run();
                  }
               }
            });
      }
      catch (Throwable e) {
         // Any throw during the resolve check or the op change is swallowed without a log, and
         // only the callback runs.
         if (callback != null) {
            callback.run();
         }
      }
   }

   /**
    * Skips the grant when Settings.System.canWrite already reports access; otherwise it sets op
    * code 23 for this app. This method has no try/catch, so a throw from setGrantedForSelf reaches
    * the caller and the callback does not run.
    */
   public static void grantSystemSettingsWriteAccess(Context context, Runnable callback) {
      if (hasSystemSettingsWriteAccess(context)) {
         Logger.debug(TAG,"grantSystemSettingsWriteAccess: already has access");
         if (callback != null) {
            callback.run();
         }
         return;
      }

      AppOpsUtils.setGrantedForSelf(context, 23, true,
         new AppOpsUtils.OpsResultCallback() {
            @Override
            public void onSuccess() {
               // Here the callback runs before the resulting state is logged, the reverse of the
               // order used in the overlay grant.
               if (callback != null) {
                  callback.run();
               }
               Logger.debug(TAG,"grantSystemSettingsWriteAccess: onSucces: result = "
                              + hasSystemSettingsWriteAccess(context));
            }

            @Override
            public void onFailure(Throwable throwable) {
               if (callback != null) {
                  callback.run();
               }
               LoggerKt.logFailureThrowable("grantSystemSettingsWriteAccess: onFailure "
                                     + throwable.getMessage(), throwable,
                       FailureEvents.systemAccessFailure(
                               "SpecialAccessManager", "PERMISSION", "SpecialAccessManager"
                       ));
            }
         });
   }

   /**
    * Has no version check and no already-granted check, so it re-applies the op on every call;
    * confirmPermissions calls it on each run from Lollipop on.
    */
   public static void grantUsageStatsAccess(Context context, Runnable callback) {
      try {
         Logger.debug(TAG,"grantUsageStatsAccess: called");
         // app-op code of GET_USAGE_STATS
         int operation = 43;
         boolean isGranted = true;
         AppOpsUtils.setGrantedForSelf(context, operation, isGranted, new AppOpsUtils.OpsResultCallback() {
            @Override
            public void onSuccess() {
               if (callback != null) {
                  callback.run();
               }
            }


            @Override
            public void onFailure(Throwable throwable) {
               LoggerKt.logFailureThrowable("grantUsageStatsAccess: onFailure "
                                     + throwable.getMessage(), throwable,
                       FailureEvents.systemAccessFailure(
                               "SpecialAccessManager", "PERMISSION", "SpecialAccessManager"
                       ));
               if (callback != null) {
                  callback.run();
               }
            }
         });
      }
      catch (Throwable t) {
         // Unlike the other catch blocks, this one logs at debug level.
         Logger.debugWithThrowable(TAG,"grantUsageStatsAccess", t);
         if (callback != null) {
            callback.run();
         }
      }
   }

   /**
    * Returns false for a null context or a missing AlarmManager instead of throwing.
    */
   public static boolean hasScheduleExactAlarmAccess(Context context){
      if(context == null){
         Logger.error( TAG,"hasScheduleExactAlarmAccess: Context passed is null");
         return false;
      }
      AlarmManager alarmManager =  (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      if(alarmManager == null){
         Logger.error( TAG,"hashScheduleExactAlarmAccess: alarmManager is null");
         return false;
      }
      //Handling for S and above otherwise this function would never be called
      boolean canScheduleExactAlarms = alarmManager.canScheduleExactAlarms();
      Logger.debug( TAG,"hasScheduleExactAlarmAccess: canScheduleExactAlarms: " + canScheduleExactAlarms);
      return canScheduleExactAlarms;
   }

   /**
    * Settings.canDrawOverlays exists from Marshmallow; the grant methods that call this are
    * reached from confirmPermissions only after its Marshmallow check.
    */
   private static boolean hasSystemAlertWindowAccess(Context context) {
      return Settings.canDrawOverlays(context);
   }


   private static boolean hasSystemSettingsWriteAccess(Context context) {
      return Settings.System.canWrite(context);
   }

   /**
    * Asks AppOpsBase whether the usage-stats op string is allowed for this app's own package.
    */
   public static boolean hasUsageStatsAccess(Context context) {
      return AppOpsBase.isOpAllowed(context, AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName());
   }
}
