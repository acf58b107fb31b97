/*
 * Makes sure this app holds its own permissions when it runs as device owner. confirmPermissions
 * grants usage-stats access from Lollipop on. From Marshmallow on, and only when DpcUtils reports
 * device owner, it grants each requested dangerous permission through DevicePolicyManager. It then
 * asks SpecialAccessManager for settings-write, overlay and all-files access, and for exact-alarm
 * access on S and later. isRuntimePermission selects dangerous permissions by protection level;
 * grantAllDangerousPermissions and grantPermission both set the grant state through the admin
 * component. getNotGrantedPermissions and isPermissionGranted read the current state, with special
 * cases for permissions that the system checks through Settings.
 */
package com.ralrilin.elrarex.manager;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralrilin.elrarex.utils.DpcUtils;

import androidx.core.content.ContextCompat;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {

   private static final String TAG = "PermissionsManager";

   public static void confirmPermissions(Context context) {
      // Below Lollipop nothing is granted at all.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
         Logger.debug(TAG,"confirmPermissions: api unsupported");
         return;
      }

      // Runs before the Marshmallow check, so Lollipop and Lollipop MR1 devices still get
      // usage-stats access. The empty callback means the result is not waited for.
      SpecialAccessManager.grantUsageStatsAccess(context, () -> {});

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
         Logger.debug(TAG,"confirmPermissions: api unsupported");
         return;
      }

      // The later grants go through DevicePolicyManager's admin APIs, so without device owner the
      // method stops here.
      if (!DpcUtils.isDeviceOwner(context)) {
         Logger.debug(TAG,"confirmPermissions: device owner not enabled");
         return;
      }

      // Runtime permissions first, then special access permissions
      String packageName = context.getPackageName();
      // Grants to this app's own package; runtime permissions are handled before any special
      // access is requested.
      grantAllDangerousPermissions(context, packageName);

      // These three requests use empty callbacks, so each one is started without waiting for the
      // previous one to finish.
      SpecialAccessManager.grantSystemSettingsWriteAccess(context, () -> {});

      SpecialAccessManager.grantSystemAlertWindowAccess(context, () -> {});

      SpecialAccessManager.grantManageExternalStorageAccess(context, () -> {});

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         // Asks for the exact-alarm grant only when AlarmManager does not already report it.
         if (!SpecialAccessManager.hasScheduleExactAlarmAccess(context)) {
            Logger.debug(TAG,"confirmPermissions: attempting to grant scheduleExactAlarmAccess");
            SpecialAccessManager.grantScheduleExactAlarmAccess(context, packageName);
         }
      }
   }

   /**
    * Returns this app's requested permissions; if the app's own package cannot be found, it
    * returns an empty array.
    */
   private static String[] getRequestedPermissions(Context context) {
      PackageManager packageManager = context.getPackageManager();
      String[] requestedPermissions = null;
      try {
         PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(),
            PackageManager.GET_PERMISSIONS);
         requestedPermissions = pi.requestedPermissions;
      }
      catch (PackageManager.NameNotFoundException e) {
         requestedPermissions = new String[0];
      }
      return requestedPermissions;
   }

   /**
    * Keeps the order in which the manifest requests the permissions. Each permission is checked
    * with isPermissionGranted, so special-access permissions use their Settings checks.
    */
   public static List<String> getNotGrantedPermissions(Context context) {
      ArrayList<String> notGranted = new ArrayList<>();
      String[] permissions= getRequestedPermissions(context);
      for(String permission : permissions) {
         if(!isPermissionGranted(context, permission)){
            notGranted.add(permission);
         }
      }
      return notGranted;
   }

   /**
    * Unlike getRequestedPermissions this accepts any package. An unknown package logs a failure
    * event and yields an empty list.
    */
   private static List<String> getRuntimePermissions(Context context, String packageName) {
      PackageManager packageManager = context.getPackageManager();
      List<String> runtime = new ArrayList<>();
      PackageInfo pi = null;
      try {
         pi = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
      }
      catch (PackageManager.NameNotFoundException e) {
         LoggerKt.logFailureThrowable(
             "getRuntimePermissions: could not retrieve info about the package: " + packageName, e,
             FailureEvents.systemAccessFailure(
                     "PermissionsManager", "PERMISSION", "PermissionsManager"
             ));
         return runtime;
      }
      // A package that requests no permissions yields an empty list.
      if (pi != null && pi.requestedPermissions != null) {
         for (String p : pi.requestedPermissions) {
            if (isRuntimePermission(context, p)) {
               runtime.add(p);
            }
         }
      }
      return runtime;
   }

   /**
    * For each dangerous permission the package requests, the grant is attempted only when the
    * current state is not granted. A null DevicePolicyManager only logs a failure event.
    */
   public static void grantAllDangerousPermissions(Context context,
                                                   String packageName) {

      DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);

      if (dpm != null) {
         ComponentName cn = DpcUtils.getAdminComponent(context);
         List<String> permissions = getRuntimePermissions(context, packageName);
         for (String p : permissions) {
            // Any state other than granted, including denied and default, is overwritten with
            // granted.
            if (dpm.getPermissionGrantState(cn, packageName, p)
               != DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED) {
               boolean success = false;
               // An IllegalArgumentException leaves success false, so it is logged twice: once
               // with the throwable and once as a failed grant.
               try {
                  success = dpm.setPermissionGrantState(cn, packageName, p,
                     DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
               }
               catch (IllegalArgumentException e) {
                  LoggerKt.logFailureThrowable(
                      "grantAllDangerousPermissionsToPackage: IllegalArgumentException",
                      e,
                      FailureEvents.systemAccessFailure(
                              "PermissionsManager", "PERMISSION", "PermissionsManager"
                      ));
               }
               if (!success) {
                  LoggerKt.logFailure("grantAllRuntimePermissionsToPackage: failed to grant " + p,
                     FailureEvents.necessaryDataMissingFailure(
                             "PermissionsManager", "PERMISSION", "PermissionsManager"
                     ));
               }
            }
         }
      } else {
         LoggerKt.logFailure("grantAllDangerousPermissionsToPackage: dpm is dead",
                 FailureEvents.systemAccessFailure(
                 "PermissionsManager", "PERMISSION", "PermissionsManager"
         ));
      }
   }

   /**
    * Returns true only when both arguments are non-empty, a DevicePolicyManager is available and
    * setPermissionGrantState reports success. A SecurityException is logged and yields false.
    */
   public static boolean grantPermission(Context context, String permission, String packageName) {
      if (!TextUtils.isEmpty(permission) && !TextUtils.isEmpty(packageName)) {
         DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
         if (dpm == null) {
            Logger.error(TAG,"grantPermissionUsingDevicePolicyManager: DevicePolicyManager is null");
            return false;
         }
         boolean isGrantedSuccess = false;
         try {
            isGrantedSuccess = dpm.setPermissionGrantState(DpcUtils.getAdminComponent(context),
               packageName, permission, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            Logger.debug(TAG,"grantPermissionUsingDevicePolicyManager: permission: "
               + permission + "isGrantedSuccess: " + isGrantedSuccess);
         }
         catch (SecurityException e) {
            Logger.errorWithThrowable(TAG,"grantPermissionUsingDevicePolicyManager: SecurityException while granting permission: ", e);
         }
         return isGrantedSuccess;
      } else {
         Logger.error(TAG,"grantPermissionUsingDevicePolicyManager: permission: "
            + permission + "/packageName: "
            + packageName + "is null/empty");
      }
      return false;
   }

   /**
    * WRITE_SETTINGS and SYSTEM_ALERT_WINDOW are checked through Settings from Marshmallow on and
    * count as granted below it. ANSWER_PHONE_CALLS counts as granted below Oreo, where it does not
    * exist. Every other permission goes through ContextCompat.checkSelfPermission.
    */
   public static boolean isPermissionGranted(Context context, String permission) {
      if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
         return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            || Settings.System.canWrite(context);
      } else if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
         return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                 || Settings.canDrawOverlays(context);
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
         && permission.equals(Manifest.permission.ANSWER_PHONE_CALLS)) {
         return true;
      }

      return (ContextCompat.checkSelfPermission(context, permission)
              == PackageManager.PERMISSION_GRANTED);
   }

   /**
    * Masking with PROTECTION_MASK_BASE drops the flag bits, so a level that is dangerous plus
    * extra flags still counts as runtime. Permissions unknown to the PackageManager, and any other
    * exception, give false.
    */
   public static boolean isRuntimePermission(Context context, String permission) {
      PackageManager packageManager = context.getPackageManager();
      try {
         PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
         return info != null && (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
             == PermissionInfo.PROTECTION_DANGEROUS;
      } catch (PackageManager.NameNotFoundException e) {
         //This might occur if the permission is requested by the app but not declared manifest file of mComponent
      } catch (Exception e) {
         Logger.errorWithThrowable(TAG,"isRuntimePermission: error processing permission" + permission, e);
      }
      return false;
   }
}
