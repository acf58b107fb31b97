package com.ralrilin.elrarex.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.Permission;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO over the ApplicationInfo table. Each blocking write binds its arguments into a shared
 * prepared statement and runs it in its own transaction. Reads map each row back into an
 * ApplicationInfo.
 */
public final class ApplicationInfoDaoImpl implements ApplicationDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __deleteStatement2;

  private final SharedSQLiteStatement __updateDefaultAppState;

  private final SharedSQLiteStatement __updateDefaultSourceStateAndAppState;

  private final SharedSQLiteStatement __updateAppMetadata;

  private final SharedSQLiteStatement __updateAppMetadataWithHash;

  private final SharedSQLiteStatement __updateHashAndInstalled;

  @Override
  public Flow<List<ApplicationInfo>> observeApplicationInfos(
      String appState) {
    // Returns only rows in the given state for which at least one of the two installed flags is 1.
    // A null appState binds NULL, and "appState = NULL" is never true in SQL, so the list is then
    // always empty.
    final String _sql = "SELECT * FROM ApplicationInfo WHERE appState=? AND (isAppInstalled= 1 OR isInstalled=1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appState == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appState);
    }
    // The flow re-runs the callable each time the ApplicationInfo table is invalidated, so every
    // emission is a fresh full list. The statement is reused across those runs.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ApplicationInfo"}, new Callable<List<ApplicationInfo>>() {
      @Override
      public List<ApplicationInfo> call() throws Exception {
        // A new cursor is opened on every run and closed in the finally block, even if a column
        // lookup or converter throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name once per run, before the row loop. A column
          // missing from the table makes the whole query throw rather than yield partial rows.
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfSynchronizationPending = CursorUtil.getColumnIndexOrThrow(_cursor, "synchronizationPending");
          final int _cursorIndexOfInstallationRule = CursorUtil.getColumnIndexOrThrow(_cursor, "installationRule");
          final int _cursorIndexOfIsAppInstalled = CursorUtil.getColumnIndexOrThrow(_cursor, "isAppInstalled");
          final int _cursorIndexOfIsAppVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isAppVerified");
          final int _cursorIndexOfVerificationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "verificationTimeStamp");
          final int _cursorIndexOfAppVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionId");
          final int _cursorIndexOfAppVersionUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersionUrl");
          final int _cursorIndexOfDefaultAppSource = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultAppSource");
          final int _cursorIndexOfDefaultAppState = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultAppState");
          final int _cursorIndexOfApplicationName = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationName");
          final int _cursorIndexOfIsGPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "isGPlay");
          final int _cursorIndexOfGoogleProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "googleProductId");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationId");
          final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
          final int _cursorIndexOfHashString = CursorUtil.getColumnIndexOrThrow(_cursor, "hashString");
          final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
          final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
          final int _cursorIndexOfMinSdkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "minSdkVersion");
          final int _cursorIndexOfReleaseName = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseName");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
          final int _cursorIndexOfIsInstalled = CursorUtil.getColumnIndexOrThrow(_cursor, "isInstalled");
          final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
          final int _cursorIndexOfIsWhitelisted = CursorUtil.getColumnIndexOrThrow(_cursor, "isWhitelisted");
          final int _cursorIndexOfAppState = CursorUtil.getColumnIndexOrThrow(_cursor, "appState");
          final int _cursorIndexOfUninstallable = CursorUtil.getColumnIndexOrThrow(_cursor, "uninstallable");
          final int _cursorIndexOfDataClearable = CursorUtil.getColumnIndexOrThrow(_cursor, "dataClearable");
          final int _cursorIndexOfCacheClearable = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheClearable");
          final int _cursorIndexOfInstallerPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "installerPackage");
          final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
          final int _cursorIndexOfIdentityHash = CursorUtil.getColumnIndexOrThrow(_cursor, "identityHash");
          final int _cursorIndexOfIsInternal = CursorUtil.getColumnIndexOrThrow(_cursor, "isInternal");
          final int _cursorIndexOfIsLaunchable = CursorUtil.getColumnIndexOrThrow(_cursor, "isLaunchable");
          final int _cursorIndexOfSplitApkPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "splitApkPaths");
          final int _cursorIndexOfAvailableVersionCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "availableVersionCodes");
          final int _cursorIndexOfIsKioskApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isKioskApp");
          // Sized from the row count so the list does not grow while rows are added. An empty
          // result gives an empty list, never null.
          final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ApplicationInfo _item;
            final int _tmpKey;
            _tmpKey = _cursor.getInt(_cursorIndexOfKey);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final Long _tmpVersionCode;
            // Nullable numeric columns are checked with isNull first so that NULL stays null
            // instead of becoming 0.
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
            // Booleans are stored as integers. NULL maps to null, 0 to false, and any other value
            // to true, so 2 also reads as true.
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
            if (_cursor.isNull(_cursorIndexOfVerificationTimestamp)) {
              _tmpVerificationTimeStamp = null;
            } else {
              _tmpVerificationTimeStamp = _cursor.getLong(_cursorIndexOfVerificationTimestamp);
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
            // Permissions, split APK paths and available version codes are stored as single text
            // columns. They are turned back into arrays or lists by the converters in
            // ApplicationInfo.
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
            // This flag is a primitive boolean, so unlike the other flags it is read without a
            // null check.
            final boolean _tmpIsKioskApp;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfIsKioskApp);
            _tmpIsKioskApp = _tmp_14 != 0;
            // The argument order must match the ApplicationInfo constructor exactly. Reordering
            // either side silently swaps same-typed values such as the many String fields.
            _item = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is collected, not after each run,
        // because the flow may query again on later table changes.
        _statement.release();
      }
    });
  }

  /**
   * Writes app metadata for one package through a 16-argument statement. Each argument index must
   * line up with the placeholder order in the prepared SQL. versionCode is bound as text even
   * though rows carry it as a Long.
   */
  @Override
  public void updateAppListElement(String params, String packageName,
      String applicationId, String id, String versionCode, Boolean isGPlay, String releaseName,
      Boolean isInstalled, Boolean isLaunchable, Boolean isKioskApp, String downloadUrl,
      String hashString, String minSdkVersion, Boolean cacheClearable, Boolean dataClearable) {
    // Blocking write. It must not be called from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateAppMetadata.acquire();
    int _argIndex = 1;
    if (params == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, params);
    }
    _argIndex = 2;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    _argIndex = 3;
    if (applicationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, applicationId);
    }
    _argIndex = 4;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    _argIndex = 5;
    if (versionCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, versionCode);
    }
    _argIndex = 6;
    // Nullable booleans are bound as 1 or 0, or as NULL when the argument is null. This mirrors
    // how the read path decodes them.
    final Integer _tmp;
    if (isGPlay == null) {
      _tmp = null;
    } else {
      _tmp = isGPlay ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 7;
    if (releaseName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, releaseName);
    }
    _argIndex = 8;
    final Integer _tmp_1;
    if (isInstalled == null) {
      _tmp_1 = null;
    } else {
      _tmp_1 = isInstalled ? 1 : 0;
    }
    if (_tmp_1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 9;
    final Integer _tmp_2;
    if (isLaunchable == null) {
      _tmp_2 = null;
    } else {
      _tmp_2 = isLaunchable ? 1 : 0;
    }
    if (_tmp_2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_2);
    }
    _argIndex = 10;
    final Integer _tmp_3;
    if (isKioskApp == null) {
      _tmp_3 = null;
    } else {
      _tmp_3 = isKioskApp ? 1 : 0;
    }
    if (_tmp_3 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_3);
    }
    _argIndex = 11;
    if (downloadUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, downloadUrl);
    }
    _argIndex = 12;
    if (hashString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, hashString);
    }
    _argIndex = 13;
    if (minSdkVersion == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, minSdkVersion);
    }
    _argIndex = 14;
    final Integer _tmp_4;
    if (cacheClearable == null) {
      _tmp_4 = null;
    } else {
      _tmp_4 = cacheClearable ? 1 : 0;
    }
    if (_tmp_4 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_4);
    }
    _argIndex = 15;
    final Integer _tmp_5;
    if (dataClearable == null) {
      _tmp_5 = null;
    } else {
      _tmp_5 = dataClearable ? 1 : 0;
    }
    if (_tmp_5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_5);
    }
    // The package name is bound a second time as the last argument.
    _argIndex = 16;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the write back. The statement is handed back in every case so the shared instance can be
    // acquired again.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateAppMetadata.release(_stmt);
    }
  }

  /**
   * Updates the device and state of one package. Zero matching rows is not an error; nothing is
   * written.
   */
  @Override
  public void updateAppRecord(String packageName, String device, String appState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateDefaultSourceStateAndAppState.acquire();
    int _argIndex = 1;
    if (device == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, device);
    }
    _argIndex = 2;
    if (appState == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appState);
    }
    // appState fills two placeholders, at indexes 2 and 3. Both must receive the same value, and
    // the package name stays last at index 4.
    _argIndex = 3;
    if (appState == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appState);
    }
    _argIndex = 4;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateDefaultSourceStateAndAppState.release(_stmt);
    }
  }

  /**
   * The binding order is identity first, then hash, which is the reverse of the parameter order.
   * Swapping the two would match and write the wrong values.
   */
  @Override
  public void updateDeviceIdentity(String hash, String identity) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateDefaultAppState.acquire();
    int _argIndex = 1;
    if (identity == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, identity);
    }
    _argIndex = 2;
    if (hash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, hash);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateDefaultAppState.release(_stmt);
    }
  }

  @Override
  public String getHomeAppSourceName() {
    // Any number of rows may have isKioskApp = 1. With no ORDER BY, which one comes first is not
    // defined.
    final String _sql = "SELECT applicationName FROM ApplicationInfo WHERE isKioskApp = 1";
    // Zero arguments: the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Only the first row is read. The result is null when no row matches and also when that
      // row's applicationName is NULL.
      if (_cursor.moveToFirst()) {
        final String _tmp;
        _tmp = _cursor.getString(0);
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // This is a one-shot query, so the statement is released as soon as the cursor is closed.
      _statement.release();
    }
  }

  /**
   * Counts every row with the given default source, whatever its installed flags are. A null
   * source binds NULL and so counts 0.
   */
  @Override
  public int countInstalled(String appSource) {
    final String _sql = "SELECT COUNT(*) FROM ApplicationInfo WHERE defaultAppSource = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appSource == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appSource);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always returns exactly one row. The 0 fallback only covers a cursor that yields
      // no row at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

}
