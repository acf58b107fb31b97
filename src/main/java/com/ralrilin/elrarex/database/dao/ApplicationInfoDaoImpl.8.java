package com.ralrilin.elrarex.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.Permission;

import java.util.ArrayList;
import java.util.List;

// Room DAO implementation for ApplicationInfo rows.
public final class ApplicationInfoDaoImpl implements ApplicationDao {
  private final RoomDatabase __db;
  private final SharedSQLiteStatement __sharedStatement;
  private final SharedSQLiteStatement __otherSharedStatement;

  /**
   * Returns every row whose installationRule column equals the argument. The argument is never
   * compared with packageName. An empty list, never null, comes back when nothing matches.
   */
  @Override
  public List<ApplicationInfo> findApplicationsByPackage(final String pkg) {
    // The table name qualifies the star. The selected columns are then exactly the entity's, and
    // every name looked up below must exist in the result.
    final String _sql = "SELECT ApplicationInfo.* FROM ApplicationInfo WHERE installationRule = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQL equality with NULL is never true. So a null argument is bound as NULL and always yields
    // an empty list, not the rows whose installationRule is NULL.
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    __db.b();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    // The finally block runs on both the normal return and any exception. The cursor is closed
    // even if a converter or the constructor throws partway through the rows.
    try {
      // These index variables are resolved once, before the row loop, by column name. Reordering
      // the table's columns does not affect the reads below.
      final int _cursorIndexOfKey = CursorUtil.b(_cursor, "key");
      final int _cursorIndexOfId = CursorUtil.b(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.b(_cursor, "packageName");
      final int _cursorIndexOfVersionCode = CursorUtil.b(_cursor, "versionCode");
      final int _cursorIndexOfUrl = CursorUtil.b(_cursor, "url");
      final int _cursorIndexOfHash = CursorUtil.b(_cursor, "hash");
      final int _cursorIndexOfSynchronizationPending = CursorUtil.b(_cursor, "synchronizationPending");
      final int _cursorIndexOfInstallationRule = CursorUtil.b(_cursor, "installationRule");
      final int _cursorIndexOfIsAppInstalled = CursorUtil.b(_cursor, "isAppInstalled");
      final int _cursorIndexOfIsAppVerified = CursorUtil.b(_cursor, "isAppVerified");
      final int _cursorIndexOfVerificationTimeStamp = CursorUtil.b(_cursor, "verificationTimeStamp");
      final int _cursorIndexOfAppVersionId = CursorUtil.b(_cursor, "appVersionId");
      final int _cursorIndexOfAppVersionUrl = CursorUtil.b(_cursor, "appVersionUrl");
      final int _cursorIndexOfDefaultAppSource = CursorUtil.b(_cursor, "defaultAppSource");
      final int _cursorIndexOfDefaultAppState = CursorUtil.b(_cursor, "defaultAppState");
      final int _cursorIndexOfApplicationName = CursorUtil.b(_cursor, "applicationName");
      final int _cursorIndexOfIsGPlay = CursorUtil.b(_cursor, "isGPlay");
      final int _cursorIndexOfGoogleProductId = CursorUtil.b(_cursor, "googleProductId");
      final int _cursorIndexOfProductId = CursorUtil.b(_cursor, "productId");
      final int _cursorIndexOfApplicationId = CursorUtil.b(_cursor, "applicationId");
      final int _cursorIndexOfVersionName = CursorUtil.b(_cursor, "versionName");
      final int _cursorIndexOfHashString = CursorUtil.b(_cursor, "hashString");
      final int _cursorIndexOfDownloadUrl = CursorUtil.b(_cursor, "downloadUrl");
      final int _cursorIndexOfApkPath = CursorUtil.b(_cursor, "apkPath");
      final int _cursorIndexOfMinSdkVersion = CursorUtil.b(_cursor, "minSdkVersion");
      final int _cursorIndexOfReleaseName = CursorUtil.b(_cursor, "releaseName");
      final int _cursorIndexOfIconUrl = CursorUtil.b(_cursor, "iconUrl");
      final int _cursorIndexOfIsInstalled = CursorUtil.b(_cursor, "isInstalled");
      final int _cursorIndexOfPermissions = CursorUtil.b(_cursor, "permissions");
      final int _cursorIndexOfIsWhitelisted = CursorUtil.b(_cursor, "isWhitelisted");
      final int _cursorIndexOfAppState = CursorUtil.b(_cursor, "appState");
      final int _cursorIndexOfUninstallable = CursorUtil.b(_cursor, "uninstallable");
      final int _cursorIndexOfDataClearable = CursorUtil.b(_cursor, "dataClearable");
      final int _cursorIndexOfCacheClearable = CursorUtil.b(_cursor, "cacheClearable");
      final int _cursorIndexOfInstallerPackage = CursorUtil.b(_cursor, "installerPackage");
      final int _cursorIndexOfDevice = CursorUtil.b(_cursor, "device");
      final int _cursorIndexOfIdentityHash = CursorUtil.b(_cursor, "identityHash");
      final int _cursorIndexOfIsInternal = CursorUtil.b(_cursor, "isInternal");
      final int _cursorIndexOfIsLaunchable = CursorUtil.b(_cursor, "isLaunchable");
      final int _cursorIndexOfSplitApkPaths = CursorUtil.b(_cursor, "splitApkPaths");
      final int _cursorIndexOfAvailableVersionCodes = CursorUtil.b(_cursor, "availableVersionCodes");
      final int _cursorIndexOfIsKioskApp = CursorUtil.b(_cursor, "isKioskApp");
      // The row count is only the initial capacity. The list grows as needed, and a query with no
      // rows gives an empty list.
      final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ApplicationInfo _item;
        final int _tmpKey;
        // key is read as a primitive int with no null check, unlike the nullable Long and Boolean
        // fields that follow.
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final Long _tmpVersionCode;
        // versionCode is nullable. A NULL column is kept as null rather than becoming 0, so
        // callers can tell "unknown" from version 0.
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
        // Nullable flags are stored as integers. NULL maps to null, 0 to false, and any other
        // value to true. For example, 2 gives true.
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
        // permissions, splitApkPaths and availableVersionCodes are stored as single text columns.
        // They are turned back into arrays or lists by ApplicationInfo.PermissionTypeConverter.
        // Whatever that converter returns for a NULL column is passed straight to the object.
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
        // isKioskApp is the only flag read as a primitive boolean. It has no null branch, so the
        // object never holds null here, and any nonzero value is true.
        final boolean _tmpIsKioskApp;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsKioskApp);
        _tmpIsKioskApp = _tmp_14 != 0;
        // The arguments are positional and must follow the ApplicationInfo constructor's parameter
        // order exactly. Swapping two String or two Boolean arguments still compiles but puts
        // values in the wrong fields.
        _item = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is handed back, because the cursor was produced
      // from that statement.
      _cursor.close();
      _statement.g();
    }
  }

  /**
   * Returns rows whose packageName is in the list and which also pass three fixed filters. A null
   * list throws NullPointerException at size() before any query runs.
   */
  @Override
  public List<ApplicationInfo> findApplicationsByPackages(List<String> packageName) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Package names are bound as parameters, never spliced into the SQL text. Only the number of
    // placeholders depends on the input.
    _stringBuilder.append(" FROM ApplicationInfo WHERE packageName IN (");
    final int _inputSize = packageName.size();
    // One placeholder per list element. For example, three names give "IN (?,?,?)" with indices 1
    // to 3. SQLite accepts an empty "IN ()", which matches nothing. SQLite also caps the number of
    // bound parameters, so a very large list can make the query fail.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    // isInternal = 0 drops rows where isInternal is NULL as well as those set to true. IS NOT,
    // unlike !=, keeps rows whose defaultAppSource is NULL.
    _stringBuilder.append(" AND isInternal = 0 AND defaultAppSource IS NOT 'internal'");
    // Only a stored value of exactly 1 passes. A row holding another nonzero value would read as
    // true below but is still excluded here.
    _stringBuilder.append(" AND isGPlay = 1");
    final String _sql = _stringBuilder.toString();
    // No fixed parameters precede the list, so the argument count equals the list size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Indices start at 1 and follow list order. A null element is bound as NULL, and IN never
    // matches it.
    for (String _item : packageName) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.b();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.b(_cursor, "key");
      final int _cursorIndexOfId = CursorUtil.b(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.b(_cursor, "packageName");
      final int _cursorIndexOfVersionCode = CursorUtil.b(_cursor, "versionCode");
      final int _cursorIndexOfUrl = CursorUtil.b(_cursor, "url");
      final int _cursorIndexOfHash = CursorUtil.b(_cursor, "hash");
      final int _cursorIndexOfSynchronizationPending = CursorUtil.b(_cursor, "synchronizationPending");
      final int _cursorIndexOfInstallationRule = CursorUtil.b(_cursor, "installationRule");
      final int _cursorIndexOfIsAppInstalled = CursorUtil.b(_cursor, "isAppInstalled");
      final int _cursorIndexOfIsAppVerified = CursorUtil.b(_cursor, "isAppVerified");
      final int _cursorIndexOfVerificationTimeStamp = CursorUtil.b(_cursor, "verificationTimeStamp");
      final int _cursorIndexOfAppVersionId = CursorUtil.b(_cursor, "appVersionId");
      final int _cursorIndexOfAppVersionUrl = CursorUtil.b(_cursor, "appVersionUrl");
      final int _cursorIndexOfDefaultAppSource = CursorUtil.b(_cursor, "defaultAppSource");
      final int _cursorIndexOfDefaultAppState = CursorUtil.b(_cursor, "defaultAppState");
      final int _cursorIndexOfApplicationName = CursorUtil.b(_cursor, "applicationName");
      final int _cursorIndexOfIsGPlay = CursorUtil.b(_cursor, "isGPlay");
      final int _cursorIndexOfGoogleProductId = CursorUtil.b(_cursor, "googleProductId");
      final int _cursorIndexOfProductId = CursorUtil.b(_cursor, "productId");
      final int _cursorIndexOfApplicationId = CursorUtil.b(_cursor, "applicationId");
      final int _cursorIndexOfVersionName = CursorUtil.b(_cursor, "versionName");
      final int _cursorIndexOfHashString = CursorUtil.b(_cursor, "hashString");
      final int _cursorIndexOfDownloadUrl = CursorUtil.b(_cursor, "downloadUrl");
      final int _cursorIndexOfApkPath = CursorUtil.b(_cursor, "apkPath");
      final int _cursorIndexOfMinSdkVersion = CursorUtil.b(_cursor, "minSdkVersion");
      final int _cursorIndexOfReleaseName = CursorUtil.b(_cursor, "releaseName");
      final int _cursorIndexOfIconUrl = CursorUtil.b(_cursor, "iconUrl");
      final int _cursorIndexOfIsInstalled = CursorUtil.b(_cursor, "isInstalled");
      final int _cursorIndexOfPermissions = CursorUtil.b(_cursor, "permissions");
      final int _cursorIndexOfIsWhitelisted = CursorUtil.b(_cursor, "isWhitelisted");
      final int _cursorIndexOfAppState = CursorUtil.b(_cursor, "appState");
      final int _cursorIndexOfUninstallable = CursorUtil.b(_cursor, "uninstallable");
      final int _cursorIndexOfDataClearable = CursorUtil.b(_cursor, "dataClearable");
      final int _cursorIndexOfCacheClearable = CursorUtil.b(_cursor, "cacheClearable");
      final int _cursorIndexOfInstallerPackage = CursorUtil.b(_cursor, "installerPackage");
      final int _cursorIndexOfDevice = CursorUtil.b(_cursor, "device");
      final int _cursorIndexOfIdentityHash = CursorUtil.b(_cursor, "identityHash");
      final int _cursorIndexOfIsInternal = CursorUtil.b(_cursor, "isInternal");
      final int _cursorIndexOfIsLaunchable = CursorUtil.b(_cursor, "isLaunchable");
      final int _cursorIndexOfSplitApkPaths = CursorUtil.b(_cursor, "splitApkPaths");
      final int _cursorIndexOfAvailableVersionCodes = CursorUtil.b(_cursor, "availableVersionCodes");
      final int _cursorIndexOfIsKioskApp = CursorUtil.b(_cursor, "isKioskApp");
      // This row mapping repeats the one in findApplicationsByPackage. A column added to or
      // removed from ApplicationInfo has to be changed in both places.
      final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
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
        // Because of the isGPlay = 1 filter, this is always TRUE for rows returned by this query.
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
        // Because of the isInternal = 0 filter, this is always FALSE for rows returned by this
        // query.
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
        _item_1 = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }

  /**
   * Reads the key column of a row whose packageName matches; no versionCode column is read.
   * Returns null when no row matches or when packageName is null, since "= NULL" never matches.
   */
  @Override
  public Integer getVersionCodeByPackage(String packageName) {
    // key is quoted with backticks because KEY is an SQLite keyword. Without the quotes the column
    // name could be parsed as that keyword.
    final String _sql = "SELECT `key` from ApplicationInfo WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.b();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // Only the first row is used. If several rows share a package name, which one comes first is
      // not fixed, because the query has no ORDER BY.
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        // Column 0 is the only selected column. A NULL key is returned as null rather than 0.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }
}
