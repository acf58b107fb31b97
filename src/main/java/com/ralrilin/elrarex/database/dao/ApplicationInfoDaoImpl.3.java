package com.ralrilin.elrarex.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.Permission;

import java.util.ArrayList;
import java.util.List;

/** Room DAO implementation that reads and writes ApplicationInfo rows. */
public final class ApplicationInfoDaoImpl implements ApplicationDao {
  /**
   * Database this DAO runs every query and transaction against. Every method calls database.b()
   * before touching it.
   */
  private final RoomDatabase database;

  /**
   * Statement that takes one long argument at index 1. It is borrowed and given back on each
   * deleteApplicationInfoById call, so no caller holds it between calls.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  // Returns the ApplicationInfo row matching packageName and appState, or null if no row matches.
  @Override
  public ApplicationInfo findByPackageAndSource(final String packageName, final String appState) {
    // Filters on appState, not on any source column. If several rows match, only the first row the
    // cursor returns is mapped and the rest are ignored.
    final String _sql = "SELECT ApplicationInfo.* FROM ApplicationInfo WHERE packageName = ? AND appState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL. Because "packageName = NULL" is never true in SQL, a
    // null packageName or appState always yields a null result.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (appState == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appState);
    }
    database.b();
    // The cursor is opened outside the try, so if the query itself throws, nothing is left to
    // close.
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read. Renaming a column in
      // the entity must be mirrored in these strings here and in findAppsByPackageAndStates.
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
      // moveToFirst returning false means no row matched. That is the only path to a null return.
      if(_cursor.moveToFirst()) {
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final Long _tmpVersionCode;
        // versionCode is checked for NULL first so that a missing value stays null instead of
        // becoming 0L.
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
        // Nullable boolean columns are read as Integer, then mapped. NULL stays null, 0 becomes
        // false, and any other value is true, so a stored 2 reads as true.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSynchronizationPending)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSynchronizationPending);
        }
        if (_tmp == null) {
          _tmpSynchronizationPending = null;
        } else {
          _tmpSynchronizationPending = _tmp != 0;
        }
        final String _tmpInstallationRule;
        _tmpInstallationRule = _cursor.getString(_cursorIndexOfInstallationRule);
        final Boolean _tmpIsAppInstalled;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsAppInstalled)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsAppInstalled);
        }
        if (_tmp_1 == null) {
          _tmpIsAppInstalled = null;
        } else {
          _tmpIsAppInstalled = _tmp_1 != 0;
        }
        final Boolean _tmpIsAppVerified;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsAppVerified)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsAppVerified);
        }
        if (_tmp_2 == null) {
          _tmpIsAppVerified = null;
        } else {
          _tmpIsAppVerified = _tmp_2 != 0;
        }
        // verificationTimeStamp keeps NULL distinct from 0 in the same way as versionCode.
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
        if (_tmp_3 == null) {
          _tmpIsGPlay = null;
        } else {
          _tmpIsGPlay = _tmp_3 != 0;
        }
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
        if (_tmp_4 == null) {
          _tmpIsInstalled = null;
        } else {
          _tmpIsInstalled = _tmp_4 != 0;
        }
        // permissions is stored as one string and turned into an array by the entity's converter.
        // Writes must produce the format this converter reads.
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
        if (_tmp_6 == null) {
          _tmpIsWhitelisted = null;
        } else {
          _tmpIsWhitelisted = _tmp_6 != 0;
        }
        final String _tmpAppState;
        _tmpAppState = _cursor.getString(_cursorIndexOfAppState);
        final Boolean _tmpUninstallable;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfUninstallable)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfUninstallable);
        }
        if (_tmp_7 == null) {
          _tmpUninstallable = null;
        } else {
          _tmpUninstallable = _tmp_7 != 0;
        }
        final Boolean _tmpDataClearable;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfDataClearable)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfDataClearable);
        }
        if (_tmp_8 == null) {
          _tmpDataClearable = null;
        } else {
          _tmpDataClearable = _tmp_8 != 0;
        }
        final Boolean _tmpCacheClearable;
        final Integer _tmp_9;
        if (_cursor.isNull(_cursorIndexOfCacheClearable)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getInt(_cursorIndexOfCacheClearable);
        }
        if (_tmp_9 == null) {
          _tmpCacheClearable = null;
        } else {
          _tmpCacheClearable = _tmp_9 != 0;
        }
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
        if (_tmp_10 == null) {
          _tmpIsInternal = null;
        } else {
          _tmpIsInternal = _tmp_10 != 0;
        }
        final Boolean _tmpIsLaunchable;
        final Integer _tmp_11;
        if (_cursor.isNull(_cursorIndexOfIsLaunchable)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getInt(_cursorIndexOfIsLaunchable);
        }
        if (_tmp_11 == null) {
          _tmpIsLaunchable = null;
        } else {
          _tmpIsLaunchable = _tmp_11 != 0;
        }
        // splitApkPaths and availableVersionCodes are also stored as single strings and expanded
        // by the same converter class. One becomes a List and the other an array.
        final List<String> _tmpSplitApkPaths;
        final String _tmp_12;
        _tmp_12 = _cursor.getString(_cursorIndexOfSplitApkPaths);
        _tmpSplitApkPaths = ApplicationInfo.PermissionTypeConverter.fromStringToList(_tmp_12);
        final String[] _tmpAvailableVersionCodes;
        final String _tmp_13;
        _tmp_13 = _cursor.getString(_cursorIndexOfAvailableVersionCodes);
        _tmpAvailableVersionCodes = ApplicationInfo.PermissionTypeConverter.fromStringToArray(_tmp_13);
        // isKioskApp is the only boolean read as a primitive without a NULL check, so it can never
        // come back null. Any nonzero value is true.
        final boolean _tmpIsKioskApp;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsKioskApp);
        _tmpIsKioskApp = _tmp_14 != 0;
        // Arguments are passed by position, so this order must match the ApplicationInfo
        // constructor exactly. Adding a column means changing this call and the one in
        // findAppsByPackageAndStates.
        _result = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor is in finally, so it runs whether mapping succeeds, returns null or
      // throws.
      _cursor.close();
      _statement.g();
    }
  }

  // Returns all apps for the given installationRule whose packageName is NOT IN the blocklist.
  @Override
  public List<ApplicationInfo> findAppsByPackageAndStates(final String installationRule,
      final String[] blocklistPackages) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.b();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("ApplicationInfo.*");
    _stringBuilder.append(" FROM ApplicationInfo WHERE installationRule = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND packageName NOT IN (");
    // blocklistPackages must not be null, because .length is read before anything is bound. Each
    // element gets one placeholder. An empty array produces "NOT IN ()" with only the
    // installationRule argument bound.
    final int _inputSize = blocklistPackages.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for installationRule plus one per blocklisted package. For example, three packages
    // give "NOT IN (?,?,?)" and four arguments.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null installationRule binds NULL, and "installationRule = NULL" never matches, so the list
    // comes back empty.
    if (installationRule == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, installationRule);
    }
    // SQL arguments are 1-based. Index 1 holds installationRule, so the blocklist starts at 2 and
    // _argIndex ends at 2 + length.
    _argIndex = 2;
    for (String _item : blocklistPackages) {
      // A null element binds NULL into the NOT IN list. Under SQL rules, "x NOT IN (..., NULL)" is
      // never true, so any null entry makes the whole result empty.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    database.b();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      // Same name-based lookups as in findByPackageAndSource. Both lists must stay in step with
      // the entity's columns.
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
      // The list is presized to the row count. An empty match returns an empty list, never null.
      final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
      // Rows are mapped in cursor order. The query has no ORDER BY, so callers must not rely on
      // any particular order.
      while(_cursor.moveToNext()) {
        final ApplicationInfo _item_1;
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
        if (_tmp == null) {
          _tmpSynchronizationPending = null;
        } else {
          _tmpSynchronizationPending = _tmp != 0;
        }
        final String _tmpInstallationRule;
        _tmpInstallationRule = _cursor.getString(_cursorIndexOfInstallationRule);
        final Boolean _tmpIsAppInstalled;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsAppInstalled)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsAppInstalled);
        }
        if (_tmp_1 == null) {
          _tmpIsAppInstalled = null;
        } else {
          _tmpIsAppInstalled = _tmp_1 != 0;
        }
        final Boolean _tmpIsAppVerified;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsAppVerified)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsAppVerified);
        }
        if (_tmp_2 == null) {
          _tmpIsAppVerified = null;
        } else {
          _tmpIsAppVerified = _tmp_2 != 0;
        }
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
        if (_tmp_3 == null) {
          _tmpIsGPlay = null;
        } else {
          _tmpIsGPlay = _tmp_3 != 0;
        }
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
        if (_tmp_4 == null) {
          _tmpIsInstalled = null;
        } else {
          _tmpIsInstalled = _tmp_4 != 0;
        }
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
        if (_tmp_6 == null) {
          _tmpIsWhitelisted = null;
        } else {
          _tmpIsWhitelisted = _tmp_6 != 0;
        }
        final String _tmpAppState;
        _tmpAppState = _cursor.getString(_cursorIndexOfAppState);
        final Boolean _tmpUninstallable;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfUninstallable)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfUninstallable);
        }
        if (_tmp_7 == null) {
          _tmpUninstallable = null;
        } else {
          _tmpUninstallable = _tmp_7 != 0;
        }
        final Boolean _tmpDataClearable;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfDataClearable)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfDataClearable);
        }
        if (_tmp_8 == null) {
          _tmpDataClearable = null;
        } else {
          _tmpDataClearable = _tmp_8 != 0;
        }
        final Boolean _tmpCacheClearable;
        final Integer _tmp_9;
        if (_cursor.isNull(_cursorIndexOfCacheClearable)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getInt(_cursorIndexOfCacheClearable);
        }
        if (_tmp_9 == null) {
          _tmpCacheClearable = null;
        } else {
          _tmpCacheClearable = _tmp_9 != 0;
        }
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
        if (_tmp_10 == null) {
          _tmpIsInternal = null;
        } else {
          _tmpIsInternal = _tmp_10 != 0;
        }
        final Boolean _tmpIsLaunchable;
        final Integer _tmp_11;
        if (_cursor.isNull(_cursorIndexOfIsLaunchable)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getInt(_cursorIndexOfIsLaunchable);
        }
        if (_tmp_11 == null) {
          _tmpIsLaunchable = null;
        } else {
          _tmpIsLaunchable = _tmp_11 != 0;
        }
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
        // The constructor order here must match the one in findByPackageAndSource and the
        // ApplicationInfo constructor.
        _item_1 = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Closing the cursor in finally releases it even if a converter or constructor throws
      // partway through the rows.
      _cursor.close();
      _statement.g();
    }
  }

  // Runs the shared delete statement with the given id bound, inside a transaction.
  @Override
  public void deleteApplicationInfoById(final long id) {
    database.b();
    // The statement is taken before the try, so if obtaining it fails, there is nothing to give
    // back.
    final SupportSQLiteStatement _stmt = deleteAllStatement.a();
    int _argIndex = 1;
    // id is the only bound argument, at index 1. The shared statement must have exactly one
    // placeholder for this to bind correctly.
    _stmt.bindLong(_argIndex, id);
    database.c();
    try {
      // If executeUpdateDelete throws, database.v() is skipped while database.h() still runs. The
      // number of deleted rows is discarded, so a missing id is not reported.
      _stmt.executeUpdateDelete();
      database.v();
    } finally {
      // database.h() comes before the statement is returned, and both sit in finally so they run
      // on success and on failure.
      database.h();
      deleteAllStatement.release(_stmt);
    }
  }

  // Executes SELECT COUNT(*) FROM ApplicationInfo WHERE packageName = ? AND defaultAppState = ?.
  @Override
  public int countByPackageAndVersion(final String pckgName, final String version) {
    // The second argument is compared with defaultAppState, not with any version column. Callers
    // passing a version string are matching against that column.
    final String _sql = "SELECT COUNT(*) FROM ApplicationInfo WHERE packageName = ? AND defaultAppState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null pckgName or version binds NULL, which no row can equal, so the count is 0.
    if (pckgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pckgName);
    }
    _argIndex = 2;
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    this.database.b();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) without GROUP BY returns exactly one row, so the count is read from column 0 of
      // that row.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      } else {
        // Fallback used only if the cursor has no first row. It reports no matches as 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }

  // Delegates to the interface's ApplicationInfoInserter inside a transaction.
  @Override
  public void upsertApplicationInfo(final ApplicationInfo applicationInfo) {
    // The inserter call and database.v() share one try. If the inserter throws, database.v() is
    // skipped and database.h() still runs.
    database.c();
    try {
      // The inserter receives this DAO, so any queries it issues go through the methods above
      // within the same surrounding calls.
      ApplicationDao.ApplicationInfoInserter.upsertApplicationInfo(this, applicationInfo);
      database.v();
    } finally {
      database.h();
    }
  }
}
