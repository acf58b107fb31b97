package com.ralrilin.elrarex.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.PackageIdentity;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.utils.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging2.Logger;
import io.selvarex.commons.CommonConstants;

import java.util.HashMap;

/**
 * Keeps each package's identity, a hash and version code, in the application database. Hashes
 * registered before an install are attached once the install completes.
 */
public class PackageIdentityManager {

   private static final String TAG = "PackageIdentityManager";

   /**
    * Hashes from beginPackageAddition, keyed by package name, waiting for the matching install.
    * Every access is synchronized on the map itself.
    */
   private static final HashMap<String, String> pendingHashes = new HashMap<>();

   private static ApplicationInfoDaoWrapper getDatabase() {
      return ApplicationInfoDaoWrapper.getInstance(SelvarexApplication.getContext());
   }

   /**
    * Search the identify for a particular package name
    *
    * @param packageName The package name
    * @return Null if the package is not present, otherwise the hash and version code
    */
   public static PackageIdentity getIdentity(String packageName) {
      return getDatabase().getPackageIdentity(packageName);
   }

   /**
    * Called on the package added. We can directly add a hash here
    */
   public static void onPackageAdded(String packageName, long versionCode) {
      Logger.debug(TAG,"packageAdded: "+packageName+": "+versionCode);

      // Try to fetch a pending hash
      String overrideHash;
      // The hash is only read here and removed after the database write. It is null when no
      // install was begun for this package.
      synchronized (pendingHashes) {
         overrideHash = pendingHashes.get(packageName);
      }

      ApplicationInfoDaoWrapper db = getDatabase();

      PackageIdentity identity = PackageIdentityManager.getIdentity(packageName);

      boolean isAppEntryExists = db.countPackage(packageName) > 0;
      Logger.debug(TAG,"packageAdded is app entry present " + isAppEntryExists);

      // Check for an existing entry with this hash
      if (identity == null) {
         Logger.debug(TAG,"packageAdded: creating new appInfo");
         // overrideHash is null here when the package was installed without beginPackageAddition.
         ApplicationInfo appInfo = ApplicationInfo.constructAppInfoWithHash(
             packageName,
             versionCode,
             overrideHash
         );
         db.insertApp(appInfo);
      } else{
         Logger.debug(TAG,"packageAdded: updating existing identity");
         // An existing identity takes the pending hash when one was registered, otherwise it
         // keeps its stored hash.
         db.updateAppState(packageName, overrideHash != null ? overrideHash : identity.getHash(), 1);
      }

      // Removed on both branches so a later install of the same package does not pick up this
      // hash.
      synchronized (pendingHashes) {
         pendingHashes.remove(packageName);
      }

   }

   /**
    * Called when the package addition fails
    *
    * @param packageName Name of the package
    */
   public static void onPackageAdditionFailed(String packageName) {
      Logger.debug(TAG,"packageAdditionFailed: " + packageName);
      synchronized (pendingHashes) {
         pendingHashes.remove(packageName);
      }
   }

   /**
    * Called when installation of a package is started
    *
    * @param packageName Name of the package
    * @param appHash     Hash of the installed APK
    */
   public static void beginPackageAddition(String packageName, String appHash) {
      // Rejecting empty hashes means every pending entry carries a value.
      if (TextUtils.isEmpty(appHash)) {
         throw new IllegalArgumentException("empty hash");
      }
      synchronized (pendingHashes) {
         pendingHashes.put(packageName, appHash);
      }

      Logger.debug(TAG,"packageAdditionBegin: added to entry");
   }

   /**
    * This is called when a package is removed. We shall mark the package as removed in the
    * app list
    *
    * @param packageName Name of the package
    */
   public static void onPackageRemoved(String packageName) {
      Logger.debug(TAG,"packageRemoved: " + packageName);
      //App is uninstalled
      ApplicationInfoDaoWrapper db = getDatabase();

      Logger.debug(TAG,"");
      // Existing rows are updated in place. Otherwise a row marked uninstalled is inserted, so the
      // package still appears in the list.
      if (db.countPackage(packageName) > 0) {
         Logger.debug(TAG,"packageRemoved: removing identity");
         // the record update depends on whether the app is stored and how it was uninstalled
         if (AppUtils.isAppStoredInDb(SelvarexApplication.getContext(),packageName)) {
            if (AppUtils.isDisabledAppUninstalled(SelvarexApplication.getContext(), packageName)) {
               db.updatePackageRecord(packageName, 0, 1);
            } else {
               db.setPackageVersion(packageName, 1);
            }
         }
         else{
            db.updatePackageRecord(packageName, 0, 1);
         }

      } else { //package uninstalled without entry
         Logger.debug(TAG,"packageRemoved: adding entry to DB, marking uninstalled");
         ApplicationInfo appInfo = ApplicationInfo.constructUninstalledAppInfo(packageName);
         db.insertApp(appInfo);
      }
      // Send a broadcast to update the items in the list
      Intent reloadBroadcast
          = new Intent(CommonConstants.DpcEvent.RELOAD_APP_LIST.name());
      // Sent on both branches, so the list reloads after any removal.
      LocalBroadcastManager.getInstance(SelvarexApplication.getContext()).sendBroadcast(reloadBroadcast);

   }
}
