package com.ralrilin.elrarex.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.Permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the ApplicationInfo table. Every read maps rows the same way: nullable integer
 * flags become Boolean, where NULL gives null, 0 gives false and any other value gives true. Text
 * columns for permissions, split APK paths and version codes are turned back into arrays or lists
 * by ApplicationInfo.PermissionTypeConverter.
 */
public final class ApplicationInfoDaoImpl implements ApplicationDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfUpdateApplicationName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStatement3;

  private final EntityInsertionAdapter<ApplicationInfo> __insertionAdapterOfApplicationInfo;

  @Override
  public List<ApplicationInfo> findByAppId(final String name) {
    // The parameter is compared against appState, whatever the method and parameter names suggest.
    // Callers must pass an app state value.
    final String _sql = "SELECT * FROM ApplicationInfo WHERE appState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL. "appState = NULL" is never true in SQL, so a null name
    // always returns an empty list rather than the rows whose appState is NULL.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.b();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // These lookups are done once, before the loop, and every row reuses them.
      final int _cursorIndexOfKey = androidx.room.util.CursorUtil.b(_cursor, "key");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.b(_cursor, "id");
      final int _cursorIndexOfPackageName = androidx.room.util.CursorUtil.b(_cursor, "packageName");
      final int _cursorIndexOfVersionCode = androidx.room.util.CursorUtil.b(_cursor, "versionCode");
      final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.b(_cursor, "url");
      final int _cursorIndexOfHash = androidx.room.util.CursorUtil.b(_cursor, "hash");
      final int _cursorIndexOfSynchronizationPending = androidx.room.util.CursorUtil.b(_cursor, "synchronizationPending");
      final int _cursorIndexOfInstallationRule = androidx.room.util.CursorUtil.b(_cursor, "installationRule");
      final int _cursorIndexOfIsAppInstalled = androidx.room.util.CursorUtil.b(_cursor, "isAppInstalled");
      final int _cursorIndexOfIsAppVerified = androidx.room.util.CursorUtil.b(_cursor, "isAppVerified");
      final int _cursorIndexOfVerificationTimeStamp = androidx.room.util.CursorUtil.b(_cursor, "verificationTimeStamp");
      final int _cursorIndexOfAppVersionId = androidx.room.util.CursorUtil.b(_cursor, "appVersionId");
      final int _cursorIndexOfAppVersionUrl = androidx.room.util.CursorUtil.b(_cursor, "appVersionUrl");
      final int _cursorIndexOfDefaultAppSource = androidx.room.util.CursorUtil.b(_cursor, "defaultAppSource");
      final int _cursorIndexOfDefaultAppState = androidx.room.util.CursorUtil.b(_cursor, "defaultAppState");
      final int _cursorIndexOfApplicationName = androidx.room.util.CursorUtil.b(_cursor, "applicationName");
      final int _cursorIndexOfIsGPlay = androidx.room.util.CursorUtil.b(_cursor, "isGPlay");
      final int _cursorIndexOfGoogleProductId = androidx.room.util.CursorUtil.b(_cursor, "googleProductId");
      final int _cursorIndexOfProductId = androidx.room.util.CursorUtil.b(_cursor, "productId");
      final int _cursorIndexOfApplicationId = androidx.room.util.CursorUtil.b(_cursor, "applicationId");
      final int _cursorIndexOfVersionName = androidx.room.util.CursorUtil.b(_cursor, "versionName");
      final int _cursorIndexOfHashString = androidx.room.util.CursorUtil.b(_cursor, "hashString");
      final int _cursorIndexOfDownloadUrl = androidx.room.util.CursorUtil.b(_cursor, "downloadUrl");
      final int _cursorIndexOfApkPath = androidx.room.util.CursorUtil.b(_cursor, "apkPath");
      final int _cursorIndexOfMinSdkVersion = androidx.room.util.CursorUtil.b(_cursor, "minSdkVersion");
      final int _cursorIndexOfReleaseName = androidx.room.util.CursorUtil.b(_cursor, "releaseName");
      final int _cursorIndexOfIconUrl = androidx.room.util.CursorUtil.b(_cursor, "iconUrl");
      final int _cursorIndexOfIsInstalled = androidx.room.util.CursorUtil.b(_cursor, "isInstalled");
      final int _cursorIndexOfPermissions = androidx.room.util.CursorUtil.b(_cursor, "permissions");
      final int _cursorIndexOfIsWhitelisted = androidx.room.util.CursorUtil.b(_cursor, "isWhitelisted");
      final int _cursorIndexOfAppState = androidx.room.util.CursorUtil.b(_cursor, "appState");
      final int _cursorIndexOfUninstallable = androidx.room.util.CursorUtil.b(_cursor, "uninstallable");
      final int _cursorIndexOfDataClearable = androidx.room.util.CursorUtil.b(_cursor, "dataClearable");
      final int _cursorIndexOfCacheClearable = androidx.room.util.CursorUtil.b(_cursor, "cacheClearable");
      final int _cursorIndexOfInstallerPackage = androidx.room.util.CursorUtil.b(_cursor, "installerPackage");
      final int _cursorIndexOfDevice = androidx.room.util.CursorUtil.b(_cursor, "device");
      final int _cursorIndexOfIdentityHash = androidx.room.util.CursorUtil.b(_cursor, "identityHash");
      final int _cursorIndexOfIsInternal = androidx.room.util.CursorUtil.b(_cursor, "isInternal");
      final int _cursorIndexOfIsLaunchable = androidx.room.util.CursorUtil.b(_cursor, "isLaunchable");
      final int _cursorIndexOfSplitApkPaths = androidx.room.util.CursorUtil.b(_cursor, "splitApkPaths");
      final int _cursorIndexOfAvailableVersionCodes = androidx.room.util.CursorUtil.b(_cursor, "availableVersionCodes");
      final int _cursorIndexOfIsKioskApp = androidx.room.util.CursorUtil.b(_cursor, "isKioskApp");
      // The list is sized to the cursor's row count so it does not regrow while rows are added. A
      // query with no matches returns an empty list, never null.
      final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ApplicationInfo _item;
        final int _tmpKey;
        // key and isKioskApp are read as primitives with no isNull check, unlike the boxed columns
        // below. They cannot come back as null.
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        // versionCode and verificationTimeStamp stay boxed Longs, so a NULL column reaches the
        // model as null and not as 0.
        final Long _tmpVersionCode;
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null;
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        }
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        final Boolean _tmpSynchronizationPending;
        final Integer _tmp;
        // Nullable flag: NULL maps to null, 0 to false and any non-zero value, for example 2, to
        // true. The same pattern repeats for every Boolean field below.
        if (_cursor.isNull(_cursorIndexOfSynchronizationPending)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSynchronizationPending);
        }
        _tmpSynchronizationPending = _tmp == null ? null : _tmp != 0;
        final String _tmpInstallationRule;
        _tmpInstallationRule = _cursor.getString(_cursorIndexOfInstallationRule);
        final Boolean _tmpIsAppInstalled;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsAppInstalled)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsAppInstalled);
        }
        _tmpIsAppInstalled = _tmp_1 == null ? null : _tmp_1 != 0;
        final Boolean _tmpIsAppVerified;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsAppVerified)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsAppVerified);
        }
        _tmpIsAppVerified = _tmp_2 == null ? null : _tmp_2 != 0;
        final Long _tmpVerificationTimeStamp;
        if (_cursor.isNull(_cursorIndexOfVerificationTimeStamp)) {
          _tmpVerificationTimeStamp = null;
        } else {
          _tmpVerificationTimeStamp = _cursor.getLong(_cursorIndexOfVerificationTimeStamp);
        }
        final String _tmpAppVersionId;
        _tmpAppVersionId = _cursor.getString(_cursorIndexOfAppVersionId);
        final String _tmpAppVersionUrl;
        _tmpAppVersionUrl = _cursor.getString(_cursorIndexOfAppVersionUrl);
        final String _tmpDefaultAppSource;
        _tmpDefaultAppSource = _cursor.getString(_cursorIndexOfDefaultAppSource);
        final String _tmpDefaultAppState;
        _tmpDefaultAppState = _cursor.getString(_cursorIndexOfDefaultAppState);
        final String _tmpApplicationName;
        _tmpApplicationName = _cursor.getString(_cursorIndexOfApplicationName);
        final Boolean _tmpIsGPlay;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsGPlay)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsGPlay);
        }
        _tmpIsGPlay = _tmp_3 == null ? null : _tmp_3 != 0;
        final String _tmpGoogleProductId;
        _tmpGoogleProductId = _cursor.getString(_cursorIndexOfGoogleProductId);
        final String _tmpProductId;
        _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        final String _tmpApplicationId;
        _tmpApplicationId = _cursor.getString(_cursorIndexOfApplicationId);
        final String _tmpVersionName;
        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        final String _tmpHashString;
        _tmpHashString = _cursor.getString(_cursorIndexOfHashString);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        final String _tmpApkPath;
        _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        final String _tmpMinSdkVersion;
        _tmpMinSdkVersion = _cursor.getString(_cursorIndexOfMinSdkVersion);
        final String _tmpReleaseName;
        _tmpReleaseName = _cursor.getString(_cursorIndexOfReleaseName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final Boolean _tmpIsInstalled;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfIsInstalled)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsInstalled);
        }
        _tmpIsInstalled = _tmp_4 == null ? null : _tmp_4 != 0;
        final Permission[] _tmpPermissions;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfPermissions);
        // The stored text is passed to the converter as read. getString returns null for a NULL
        // column, so the converter receives that null.
        _tmpPermissions = ApplicationInfo.PermissionTypeConverter.fromPermissionStringToArray(_tmp_5);
        final Boolean _tmpIsWhitelisted;
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfIsWhitelisted)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsWhitelisted);
        }
        _tmpIsWhitelisted = _tmp_6 == null ? null : _tmp_6 != 0;
        final String _tmpAppState;
        _tmpAppState = _cursor.getString(_cursorIndexOfAppState);
        final Boolean _tmpUninstallable;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfUninstallable)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfUninstallable);
        }
        _tmpUninstallable = _tmp_7 == null ? null : _tmp_7 != 0;
        final Boolean _tmpDataClearable;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfDataClearable)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfDataClearable);
        }
        _tmpDataClearable = _tmp_8 == null ? null : _tmp_8 != 0;
        final Boolean _tmpCacheClearable;
        final Integer _tmp_9;
        if (_cursor.isNull(_cursorIndexOfCacheClearable)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getInt(_cursorIndexOfCacheClearable);
        }
        _tmpCacheClearable = _tmp_9 == null ? null : _tmp_9 != 0;
        final String _tmpInstallerPackage;
        _tmpInstallerPackage = _cursor.getString(_cursorIndexOfInstallerPackage);
        final String _tmpDevice;
        _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        final String _tmpIdentityHash;
        _tmpIdentityHash = _cursor.getString(_cursorIndexOfIdentityHash);
        final Boolean _tmpIsInternal;
        final Integer _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIsInternal)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getInt(_cursorIndexOfIsInternal);
        }
        _tmpIsInternal = _tmp_10 == null ? null : _tmp_10 != 0;
        final Boolean _tmpIsLaunchable;
        final Integer _tmp_11;
        if (_cursor.isNull(_cursorIndexOfIsLaunchable)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getInt(_cursorIndexOfIsLaunchable);
        }
        _tmpIsLaunchable = _tmp_11 == null ? null : _tmp_11 != 0;
        final List<String> _tmpSplitApkPaths;
        final String _tmp_12;
        _tmp_12 = _cursor.getString(_cursorIndexOfSplitApkPaths);
        _tmpSplitApkPaths = ApplicationInfo.PermissionTypeConverter.fromStringToList(_tmp_12);
        final String[] _tmpAvailableVersionCodes;
        final String _tmp_13;
        _tmp_13 = _cursor.getString(_cursorIndexOfAvailableVersionCodes);
        _tmpAvailableVersionCodes = ApplicationInfo.PermissionTypeConverter.fromStringToArray(_tmp_13);
        // Primitive boolean: there is no null branch, and only a non-zero value gives true.
        final boolean _tmpIsKioskApp;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsKioskApp);
        _tmpIsKioskApp = _tmp_14 != 0;
        // Arguments are positional and must follow the ApplicationInfo constructor's parameter
        // order exactly. Many neighbours are Strings or Booleans, so swapping two of them still
        // compiles and silently mixes up fields.
        _item = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }


  @Override
  public List<Long> insertAll(final List<? extends ApplicationInfo> applicationInfo) {
    // The insert and the return of its row ids sit between the calls on lines 263 and 269, with
    // the finally making sure line 269 always runs.
    __db.b();
    __db.c();
    try {
      // The returned list holds one id per element of the input list, in the same order.
      List<Long> _result = __insertionAdapterOfApplicationInfo.l(applicationInfo);
      // Reached only if the insert did not throw. On an exception this line is skipped, and only
      // the finally call on line 269 runs.
      __db.v();
      return _result;
    } finally {
      __db.h();
    }
  }


  @Override
  public ApplicationInfo getCurrentApplicationInfo() {
    // More than one row can match isKioskApp = 1. There is no ORDER BY, so which row comes first
    // is not fixed by the query.
    final String _sql = "SELECT * FROM ApplicationInfo where isKioskApp = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = androidx.room.util.CursorUtil.b(_cursor, "key");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.b(_cursor, "id");
      final int _cursorIndexOfPackageName = androidx.room.util.CursorUtil.b(_cursor, "packageName");
      final int _cursorIndexOfVersionCode = androidx.room.util.CursorUtil.b(_cursor, "versionCode");
      final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.b(_cursor, "url");
      final int _cursorIndexOfHash = androidx.room.util.CursorUtil.b(_cursor, "hash");
      final int _cursorIndexOfSynchronizationPending = androidx.room.util.CursorUtil.b(_cursor, "synchronizationPending");
      final int _cursorIndexOfInstallationRule = androidx.room.util.CursorUtil.b(_cursor, "installationRule");
      final int _cursorIndexOfIsAppInstalled = androidx.room.util.CursorUtil.b(_cursor, "isAppInstalled");
      final int _cursorIndexOfIsAppVerified = androidx.room.util.CursorUtil.b(_cursor, "isAppVerified");
      final int _cursorIndexOfVerificationTimeStamp = androidx.room.util.CursorUtil.b(_cursor, "verificationTimeStamp");
      final int _cursorIndexOfAppVersionId = androidx.room.util.CursorUtil.b(_cursor, "appVersionId");
      final int _cursorIndexOfAppVersionUrl = androidx.room.util.CursorUtil.b(_cursor, "appVersionUrl");
      final int _cursorIndexOfDefaultAppSource = androidx.room.util.CursorUtil.b(_cursor, "defaultAppSource");
      final int _cursorIndexOfDefaultAppState = androidx.room.util.CursorUtil.b(_cursor, "defaultAppState");
      final int _cursorIndexOfApplicationName = androidx.room.util.CursorUtil.b(_cursor, "applicationName");
      final int _cursorIndexOfIsGPlay = androidx.room.util.CursorUtil.b(_cursor, "isGPlay");
      final int _cursorIndexOfGoogleProductId = androidx.room.util.CursorUtil.b(_cursor, "googleProductId");
      final int _cursorIndexOfProductId = androidx.room.util.CursorUtil.b(_cursor, "productId");
      final int _cursorIndexOfApplicationId = androidx.room.util.CursorUtil.b(_cursor, "applicationId");
      final int _cursorIndexOfVersionName = androidx.room.util.CursorUtil.b(_cursor, "versionName");
      final int _cursorIndexOfHashString = androidx.room.util.CursorUtil.b(_cursor, "hashString");
      final int _cursorIndexOfDownloadUrl = androidx.room.util.CursorUtil.b(_cursor, "downloadUrl");
      final int _cursorIndexOfApkPath = androidx.room.util.CursorUtil.b(_cursor, "apkPath");
      final int _cursorIndexOfMinSdkVersion = androidx.room.util.CursorUtil.b(_cursor, "minSdkVersion");
      final int _cursorIndexOfReleaseName = androidx.room.util.CursorUtil.b(_cursor, "releaseName");
      final int _cursorIndexOfIconUrl = androidx.room.util.CursorUtil.b(_cursor, "iconUrl");
      final int _cursorIndexOfIsInstalled = androidx.room.util.CursorUtil.b(_cursor, "isInstalled");
      final int _cursorIndexOfPermissions = androidx.room.util.CursorUtil.b(_cursor, "permissions");
      final int _cursorIndexOfIsWhitelisted = androidx.room.util.CursorUtil.b(_cursor, "isWhitelisted");
      final int _cursorIndexOfAppState = androidx.room.util.CursorUtil.b(_cursor, "appState");
      final int _cursorIndexOfUninstallable = androidx.room.util.CursorUtil.b(_cursor, "uninstallable");
      final int _cursorIndexOfDataClearable = androidx.room.util.CursorUtil.b(_cursor, "dataClearable");
      final int _cursorIndexOfCacheClearable = androidx.room.util.CursorUtil.b(_cursor, "cacheClearable");
      final int _cursorIndexOfInstallerPackage = androidx.room.util.CursorUtil.b(_cursor, "installerPackage");
      final int _cursorIndexOfDevice = androidx.room.util.CursorUtil.b(_cursor, "device");
      final int _cursorIndexOfIdentityHash = androidx.room.util.CursorUtil.b(_cursor, "identityHash");
      final int _cursorIndexOfIsInternal = androidx.room.util.CursorUtil.b(_cursor, "isInternal");
      final int _cursorIndexOfIsLaunchable = androidx.room.util.CursorUtil.b(_cursor, "isLaunchable");
      final int _cursorIndexOfSplitApkPaths = androidx.room.util.CursorUtil.b(_cursor, "splitApkPaths");
      final int _cursorIndexOfAvailableVersionCodes = androidx.room.util.CursorUtil.b(_cursor, "availableVersionCodes");
      final int _cursorIndexOfIsKioskApp = androidx.room.util.CursorUtil.b(_cursor, "isKioskApp");
      final ApplicationInfo _result;
      // Only the first matching row is mapped; any further kiosk rows are ignored. With no
      // matching row the method returns null, so callers must handle a null result.
      if (_cursor.moveToFirst()) {
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final Long _tmpVersionCode;
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null;
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        }
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        final Boolean _tmpSynchronizationPending;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSynchronizationPending)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSynchronizationPending);
        }
        _tmpSynchronizationPending = _tmp == null ? null : _tmp != 0;
        final String _tmpInstallationRule;
        _tmpInstallationRule = _cursor.getString(_cursorIndexOfInstallationRule);
        final Boolean _tmpIsAppInstalled;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsAppInstalled)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsAppInstalled);
        }
        _tmpIsAppInstalled = _tmp_1 == null ? null : _tmp_1 != 0;
        final Boolean _tmpIsAppVerified;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsAppVerified)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsAppVerified);
        }
        _tmpIsAppVerified = _tmp_2 == null ? null : _tmp_2 != 0;
        final Long _tmpVerificationTimeStamp;
        if (_cursor.isNull(_cursorIndexOfVerificationTimeStamp)) {
          _tmpVerificationTimeStamp = null;
        } else {
          _tmpVerificationTimeStamp = _cursor.getLong(_cursorIndexOfVerificationTimeStamp);
        }
        final String _tmpAppVersionId;
        _tmpAppVersionId = _cursor.getString(_cursorIndexOfAppVersionId);
        final String _tmpAppVersionUrl;
        _tmpAppVersionUrl = _cursor.getString(_cursorIndexOfAppVersionUrl);
        final String _tmpDefaultAppSource;
        _tmpDefaultAppSource = _cursor.getString(_cursorIndexOfDefaultAppSource);
        final String _tmpDefaultAppState;
        _tmpDefaultAppState = _cursor.getString(_cursorIndexOfDefaultAppState);
        final String _tmpApplicationName;
        _tmpApplicationName = _cursor.getString(_cursorIndexOfApplicationName);
        final Boolean _tmpIsGPlay;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsGPlay)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsGPlay);
        }
        _tmpIsGPlay = _tmp_3 == null ? null : _tmp_3 != 0;
        final String _tmpGoogleProductId;
        _tmpGoogleProductId = _cursor.getString(_cursorIndexOfGoogleProductId);
        final String _tmpProductId;
        _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        final String _tmpApplicationId;
        _tmpApplicationId = _cursor.getString(_cursorIndexOfApplicationId);
        final String _tmpVersionName;
        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        final String _tmpHashString;
        _tmpHashString = _cursor.getString(_cursorIndexOfHashString);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        final String _tmpApkPath;
        _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        final String _tmpMinSdkVersion;
        _tmpMinSdkVersion = _cursor.getString(_cursorIndexOfMinSdkVersion);
        final String _tmpReleaseName;
        _tmpReleaseName = _cursor.getString(_cursorIndexOfReleaseName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final Boolean _tmpIsInstalled;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfIsInstalled)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsInstalled);
        }
        _tmpIsInstalled = _tmp_4 == null ? null : _tmp_4 != 0;
        final Permission[] _tmpPermissions;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfPermissions);
        _tmpPermissions = ApplicationInfo.PermissionTypeConverter.fromPermissionStringToArray(_tmp_5);
        final Boolean _tmpIsWhitelisted;
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfIsWhitelisted)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsWhitelisted);
        }
        _tmpIsWhitelisted = _tmp_6 == null ? null : _tmp_6 != 0;
        final String _tmpAppState;
        _tmpAppState = _cursor.getString(_cursorIndexOfAppState);
        final Boolean _tmpUninstallable;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfUninstallable)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfUninstallable);
        }
        _tmpUninstallable = _tmp_7 == null ? null : _tmp_7 != 0;
        final Boolean _tmpDataClearable;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfDataClearable)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfDataClearable);
        }
        _tmpDataClearable = _tmp_8 == null ? null : _tmp_8 != 0;
        final Boolean _tmpCacheClearable;
        final Integer _tmp_9;
        if (_cursor.isNull(_cursorIndexOfCacheClearable)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getInt(_cursorIndexOfCacheClearable);
        }
        _tmpCacheClearable = _tmp_9 == null ? null : _tmp_9 != 0;
        final String _tmpInstallerPackage;
        _tmpInstallerPackage = _cursor.getString(_cursorIndexOfInstallerPackage);
        final String _tmpDevice;
        _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        final String _tmpIdentityHash;
        _tmpIdentityHash = _cursor.getString(_cursorIndexOfIdentityHash);
        final Boolean _tmpIsInternal;
        final Integer _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIsInternal)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getInt(_cursorIndexOfIsInternal);
        }
        _tmpIsInternal = _tmp_10 == null ? null : _tmp_10 != 0;
        final Boolean _tmpIsLaunchable;
        final Integer _tmp_11;
        if (_cursor.isNull(_cursorIndexOfIsLaunchable)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getInt(_cursorIndexOfIsLaunchable);
        }
        _tmpIsLaunchable = _tmp_11 == null ? null : _tmp_11 != 0;
        final List<String> _tmpSplitApkPaths;
        final String _tmp_12;
        _tmp_12 = _cursor.getString(_cursorIndexOfSplitApkPaths);
        _tmpSplitApkPaths = ApplicationInfo.PermissionTypeConverter.fromStringToList(_tmp_12);
        final String[] _tmpAvailableVersionCodes;
        final String _tmp_13;
        _tmp_13 = _cursor.getString(_cursorIndexOfAvailableVersionCodes);
        _tmpAvailableVersionCodes = ApplicationInfo.PermissionTypeConverter.fromStringToArray(_tmp_13);
        final boolean _tmpIsKioskApp;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsKioskApp);
        _tmpIsKioskApp = _tmp_14 != 0;
        // This uses the same positional argument order as the list query above. Both constructor
        // calls must change together if ApplicationInfo's parameters change.
        _result = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed even when the method returns null or mapping throws.
      _cursor.close();
      _statement.g();
    }
  }

  @Override
  public List<String> getPackageNamesBySource(final String source) {
    // This filters on defaultAppState, not on defaultAppSource, even though the method is called
    // getPackageNamesBySource.
    final String _sql = "SELECT packageName FROM ApplicationInfo WHERE defaultAppState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null source binds SQL NULL. The equality then matches no row, and the result is an empty
    // list.
    if (source == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, source);
    }
    __db.b();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Only packageName is selected, so the value is always at column index 0. If the SELECT list
      // changes, this index must change with it.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // A row whose packageName is NULL adds a null entry to the list rather than being skipped.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }

  @Override
  public int countByPackageAndStates(final String rule, final String[] packageNames) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    // The first placeholder is for the rule. The NOT IN placeholders follow it, so binding must
    // start with the rule at index 1.
    _stringBuilder.append("SELECT COUNT(*) FROM ApplicationInfo WHERE installationRule = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND packageName NOT IN (");
    final int _inputSize = packageNames.length;
    // This adds one comma-separated "?" per package name. For example, 3 names give "NOT IN
    // (?,?,?)".
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for the rule plus one per package name. For example, 3 names give 4 arguments:
    // index 1 is the rule and indices 2 to 4 are the names.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null rule binds SQL NULL. "installationRule = NULL" is never true, so the count is then
    // always 0.
    if (rule == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rule);
    }
    // Package names start right after the rule's slot. They are bound in array order, so
    // placeholder n + 1 receives packageNames[n - 1].
    _argIndex = 2;
    for (String _item : packageNames) {
      // A null element binds SQL NULL inside NOT IN. By SQL rules, "x NOT IN (..., NULL)" is never
      // true for a non-matching x, so one null entry makes the whole count 0.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.b();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so the 0 fallback applies only if no row comes
      // back at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }
}
