/*
 * Lets the user choose from the apps allowed on the device, minus this app, its helper and
 * required or privileged system apps. The list is built off the UI thread by buildAppList, and the
 * adapter is created or refreshed on the UI thread. onCreate builds the list and creates the
 * adapter. onResume rebuilds it and passes the new items to the existing adapter. When the screen
 * stops, pending package data is synced on an IO thread.
 */
package com.ralrilin.shoonyasettings.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralrilin.accessibility.AppListAdapter;
import com.ralrilin.accessibility.SelectableAppListAdapter;
import com.ralrilin.packagesync.PackageSyncManager;
import com.ralrilin.settings.items.SettingItemInfo;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.PolicyUtils;

import io.selvarex.elrarex.R;

import app.logging2.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KioskAppSelectionActivity extends BaseSettingsActivity {

  /**
   * Null until the first background load in onCreate finishes and its UI-thread block runs.
   * onResume checks for null for this reason.
   */
  private AppListAdapter mAdapter;

  @Override
  protected String getLogTag() {
    return "KioskAppSelectionActivity";
  }

  //Remove this app, the helper app and required system apps from the list
  private static void removeExcludedPackages(Context context, ArrayList<String> packageNames) {
    // remove(Object) drops only the first match, which is enough for a single package name. The
    // removeAll calls below drop every match of each listed package.
    packageNames.remove("io.selvarex.elrarex");
    packageNames.remove("io.selvarex.helper");
    packageNames.removeAll(Arrays.asList(AppUtils.toPackageNameArray(PolicyUtils.getRequiredSystemApps(context))));
    packageNames.removeAll(Arrays.asList(AppUtils.toPackageNameArray(PolicyUtils.getPrivilegedApps(context))));
  }

  /**
   * Packages the PackageManager can't resolve are logged and skipped, so the result can be shorter
   * than the allowed list. Example: five allowed names, one of them uninstalled, give four items.
   */
  private static ArrayList<SettingItemInfo> buildAppList(Context context) {
    ArrayList<String> packageNames = AppUtils.getAllowedPackages(context);
    removeExcludedPackages(context, packageNames);
    ArrayList<SettingItemInfo> appList = new ArrayList<>(packageNames.size());
    PackageManager packageManager = context.getPackageManager();
    for (String packageName : packageNames) {
      // getApplicationInfo with flags 0 throws NameNotFoundException for a package that isn't
      // installed. That skips the item before any label or icon lookup.
      try {
        final ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
        String appName = packageManager.getApplicationLabel(appInfo).toString();
        Drawable icon = packageManager.getApplicationIcon(packageName);
        appList.add(new SettingItemInfo(packageName, appName, icon));
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        Logger.debugWithThrowable("KioskAppSelectionActivity", "prepareAppList", nameNotFoundException);
      }
    }
    return appList;
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_kiosk_app_selection);
    setTitle(R.string.select_kiosk_app);
    final ListView listView = findViewById(R.id.list);
    final View emptyView = findViewById(R.id.list_empty_view);
    listView.setEmptyView(emptyView);

    // Package lookups and icon loading run on a background executor. Only the adapter creation and
    // setAdapter go back to the UI thread.
    ExecutorUtils.runDefault(() -> {
      List<SettingItemInfo> list = buildAppList(KioskAppSelectionActivity.this);
      runOnUiThread(() -> {
        mAdapter = new SelectableAppListAdapter(KioskAppSelectionActivity.this, list);
        listView.setAdapter(mAdapter);
      });
    });
  }
  
  @Override
  protected void onResume() {
    super.onResume();

    // Runs on every resume, including the first one right after onCreate. If onCreate's load
    // hasn't finished yet, mAdapter is still null and this result is dropped. The onCreate load
    // still sets the list when it completes.
    ExecutorUtils.runDefault(() -> {
      List<SettingItemInfo> list = buildAppList(KioskAppSelectionActivity.this);
      runOnUiThread(() -> {
        if (mAdapter != null) {
          mAdapter.setItems(list);
        }
      });
    });
  }

  @Override
  protected void onStop() {
    super.onStop();
    Logger.debug("KioskAppSelectionActivity", "onStop: ");
    // Runs the sync on an IO thread so onStop returns at once. It uses the quiet variant of
    // syncPendingQuietly.
    ExecutorUtils.runIo(() -> {
      Logger.debug("KioskAppSelectionActivity", "onStop: Trying to Sync kiosk info with cloud");
      PackageSyncManager.getInstance().syncPendingQuietly();
    });
  }
}
