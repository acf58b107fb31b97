package com.ralrilin.elrarex.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo.PermissionTypeConverter;
import com.ralrilin.elrarex.models.device_template.Permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the ApplicationInfo table. Every query binds its arguments first, then runs on __db
 * and frees its cursor and statement in finally. A null argument is bound as SQL NULL. Because
 * "column = NULL" is never true in SQL, a null argument matches no rows.
 */
public final class ApplicationInfoDaoImpl implements ApplicationInfoDao {
  private final RoomDatabase __db;

  /**
   * The shared statements are compiled once and reused across calls. Each acquire must be paired
   * with exactly one release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteApps;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAppState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAppInfo;

  // Binds every argument in order; the second argument is bound once more as the 25th parameter.
  @Override
  public void updateApplicationInfo(String arg1, String arg2, String arg3, String arg4,
      String arg5, String arg6, Boolean arg7, String arg8, String arg9, Boolean arg10,
      Boolean arg11, Boolean arg12, String arg13, String arg14, String arg15, Boolean arg16,
      Boolean arg17, String arg18, String arg19, Boolean arg20, String arg21, String arg22,
      String arg23, String arg24) {
    // Throws if called inside a suspending transaction, because this method blocks the calling
    // thread until the update finishes.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAppInfo.acquire();
    int _argIndex = 1;
    if (arg1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg1);
    }
    _argIndex = 2;
    if (arg2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg2);
    }
    _argIndex = 3;
    if (arg3 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg3);
    }
    _argIndex = 4;
    if (arg4 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg4);
    }
    _argIndex = 5;
    if (arg5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg5);
    }
    _argIndex = 6;
    if (arg6 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg6);
    }
    _argIndex = 7;
    // A null Boolean stays null and is stored as SQL NULL rather than 0, so "unset" and false stay
    // distinct. true is stored as 1 and false as 0.
    final Integer _tmp;
    if (arg7 == null) {
      _tmp = null;
    } else {
      _tmp = arg7 ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 8;
    if (arg8 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg8);
    }
    _argIndex = 9;
    if (arg9 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg9);
    }
    _argIndex = 10;
    // Same Boolean-to-column mapping as for the seventh argument: null to NULL, true to 1, false
    // to 0.
    final Integer _tmp_1;
    if (arg10 == null) {
      _tmp_1 = null;
    } else {
      _tmp_1 = arg10 ? 1 : 0;
    }
    if (_tmp_1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 11;
    final Integer _tmp_2;
    if (arg11 == null) {
      _tmp_2 = null;
    } else {
      _tmp_2 = arg11 ? 1 : 0;
    }
    if (_tmp_2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_2);
    }
    _argIndex = 12;
    final Integer _tmp_3;
    if (arg12 == null) {
      _tmp_3 = null;
    } else {
      _tmp_3 = arg12 ? 1 : 0;
    }
    if (_tmp_3 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_3);
    }
    _argIndex = 13;
    if (arg13 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg13);
    }
    _argIndex = 14;
    if (arg14 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg14);
    }
    _argIndex = 15;
    if (arg15 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg15);
    }
    _argIndex = 16;
    final Integer _tmp_4;
    if (arg16 == null) {
      _tmp_4 = null;
    } else {
      _tmp_4 = arg16 ? 1 : 0;
    }
    if (_tmp_4 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_4);
    }
    _argIndex = 17;
    final Integer _tmp_5;
    if (arg17 == null) {
      _tmp_5 = null;
    } else {
      _tmp_5 = arg17 ? 1 : 0;
    }
    if (_tmp_5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_5);
    }
    _argIndex = 18;
    if (arg18 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg18);
    }
    _argIndex = 19;
    if (arg19 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg19);
    }
    _argIndex = 20;
    final Integer _tmp_6;
    if (arg20 == null) {
      _tmp_6 = null;
    } else {
      _tmp_6 = arg20 ? 1 : 0;
    }
    if (_tmp_6 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_6);
    }
    _argIndex = 21;
    if (arg21 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg21);
    }
    _argIndex = 22;
    if (arg22 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg22);
    }
    _argIndex = 23;
    if (arg23 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg23);
    }
    _argIndex = 24;
    if (arg24 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg24);
    }
    // The prepared SQL must hold exactly 25 placeholders; adding or removing an argument above
    // shifts this index and leaves this binding on the wrong placeholder.
    _argIndex = 25;
    if (arg2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg2);
    }
    // The single update runs in its own transaction. If executeUpdateDelete throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the change back. If an outer
    // transaction is open, the update joins it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction, inside finally, hands the shared statement back even when
      // the update throws. Without it, later calls to acquire could not reuse this statement.
      __preparedStmtOfUpdateAppInfo.release(_stmt);
    }
  }

  @Override
  public int countByNameAndPackage(String packageName, String defaultAppState) {
    // With a null argument this count is 0, since neither equality can hold against NULL.
    final String _sql = "SELECT COUNT(*) from ApplicationInfo WHERE packageName = ? AND defaultAppState = ?";
    // The second argument to acquire must equal the number of placeholders, here 2. The acquired
    // query comes from a shared pool and must be released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (defaultAppState == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, defaultAppState);
    }
    // Checked after binding and before the query runs. A suspending-transaction caller therefore
    // fails before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row even when nothing matches, so the 0 branch only covers an empty
      // cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query ends all reads first; the query must not be
      // touched after release. Both run in finally, so an exception during the read still frees
      // them.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ApplicationInfo> findAppsBySourceAndState(String defaultAppSource, String appState) {
    // Both arguments must be non-null to match anything; a null in either gives an empty list.
    final String _sql = "SELECT * FROM ApplicationInfo WHERE defaultAppSource = ? AND appState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (defaultAppSource == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, defaultAppSource);
    }
    _argIndex = 2;
    if (appState == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appState);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the list does not depend on the column order of SELECT *. A
      // column missing from the table makes getColumnIndexOrThrow throw IllegalArgumentException
      // before any row is read.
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
      final int _cursorIndexOfVerificationTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "verificationTimeStamp");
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
      // Presized to the row count, so the list never grows while rows are added.
      final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ApplicationInfo _item;
        final int _tmpKey;
        // Read as a primitive int with no null check, unlike the nullable columns below.
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final Long _tmpVersionCode;
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null;
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        // Stored integers map back to Boolean as "nonzero is true", so a stored 2 reads as true.
        // NULL reads as null, not false.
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
        if (_cursor.isNull(_cursorIndexOfInstallationRule)) {
          _tmpInstallationRule = null;
        } else {
          _tmpInstallationRule = _cursor.getString(_cursorIndexOfInstallationRule);
        }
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
        if (_cursor.isNull(_cursorIndexOfAppVersionId)) {
          _tmpAppVersionId = null;
        } else {
          _tmpAppVersionId = _cursor.getString(_cursorIndexOfAppVersionId);
        }
        final String _tmpAppVersionUrl;
        if (_cursor.isNull(_cursorIndexOfAppVersionUrl)) {
          _tmpAppVersionUrl = null;
        } else {
          _tmpAppVersionUrl = _cursor.getString(_cursorIndexOfAppVersionUrl);
        }
        final String _tmpDefaultAppSource;
        if (_cursor.isNull(_cursorIndexOfDefaultAppSource)) {
          _tmpDefaultAppSource = null;
        } else {
          _tmpDefaultAppSource = _cursor.getString(_cursorIndexOfDefaultAppSource);
        }
        final String _tmpDefaultAppState;
        if (_cursor.isNull(_cursorIndexOfDefaultAppState)) {
          _tmpDefaultAppState = null;
        } else {
          _tmpDefaultAppState = _cursor.getString(_cursorIndexOfDefaultAppState);
        }
        final String _tmpApplicationName;
        if (_cursor.isNull(_cursorIndexOfApplicationName)) {
          _tmpApplicationName = null;
        } else {
          _tmpApplicationName = _cursor.getString(_cursorIndexOfApplicationName);
        }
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
        if (_cursor.isNull(_cursorIndexOfGoogleProductId)) {
          _tmpGoogleProductId = null;
        } else {
          _tmpGoogleProductId = _cursor.getString(_cursorIndexOfGoogleProductId);
        }
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        final String _tmpApplicationId;
        if (_cursor.isNull(_cursorIndexOfApplicationId)) {
          _tmpApplicationId = null;
        } else {
          _tmpApplicationId = _cursor.getString(_cursorIndexOfApplicationId);
        }
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        final String _tmpHashString;
        if (_cursor.isNull(_cursorIndexOfHashString)) {
          _tmpHashString = null;
        } else {
          _tmpHashString = _cursor.getString(_cursorIndexOfHashString);
        }
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        final String _tmpMinSdkVersion;
        if (_cursor.isNull(_cursorIndexOfMinSdkVersion)) {
          _tmpMinSdkVersion = null;
        } else {
          _tmpMinSdkVersion = _cursor.getString(_cursorIndexOfMinSdkVersion);
        }
        final String _tmpReleaseName;
        if (_cursor.isNull(_cursorIndexOfReleaseName)) {
          _tmpReleaseName = null;
        } else {
          _tmpReleaseName = _cursor.getString(_cursorIndexOfReleaseName);
        }
        final String _tmpIconUrl;
        if (_cursor.isNull(_cursorIndexOfIconUrl)) {
          _tmpIconUrl = null;
        } else {
          _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        }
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
        // The raw column string goes to the converter without a null check. What a NULL becomes is
        // up to PermissionTypeConverter.
        _tmpPermissions = PermissionTypeConverter.fromPermissionStringToArray(_cursor.getString(_cursorIndexOfPermissions));
        final Boolean _tmpIsWhitelisted;
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfIsWhitelisted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsWhitelisted);
        }
        if (_tmp_5 == null) {
          _tmpIsWhitelisted = null;
        } else {
          _tmpIsWhitelisted = _tmp_5 != 0;
        }
        final String _tmpAppState;
        if (_cursor.isNull(_cursorIndexOfAppState)) {
          _tmpAppState = null;
        } else {
          _tmpAppState = _cursor.getString(_cursorIndexOfAppState);
        }
        final Boolean _tmpUninstallable;
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfUninstallable)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfUninstallable);
        }
        if (_tmp_6 == null) {
          _tmpUninstallable = null;
        } else {
          _tmpUninstallable = _tmp_6 != 0;
        }
        final Boolean _tmpDataClearable;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfDataClearable)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfDataClearable);
        }
        if (_tmp_7 == null) {
          _tmpDataClearable = null;
        } else {
          _tmpDataClearable = _tmp_7 != 0;
        }
        final Boolean _tmpCacheClearable;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfCacheClearable)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfCacheClearable);
        }
        if (_tmp_8 == null) {
          _tmpCacheClearable = null;
        } else {
          _tmpCacheClearable = _tmp_8 != 0;
        }
        final String _tmpInstallerPackage;
        if (_cursor.isNull(_cursorIndexOfInstallerPackage)) {
          _tmpInstallerPackage = null;
        } else {
          _tmpInstallerPackage = _cursor.getString(_cursorIndexOfInstallerPackage);
        }
        final String _tmpDevice;
        if (_cursor.isNull(_cursorIndexOfDevice)) {
          _tmpDevice = null;
        } else {
          _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        }
        final String _tmpIdentityHash;
        if (_cursor.isNull(_cursorIndexOfIdentityHash)) {
          _tmpIdentityHash = null;
        } else {
          _tmpIdentityHash = _cursor.getString(_cursorIndexOfIdentityHash);
        }
        final Boolean _tmpIsInternal;
        final Integer _tmp_9;
        if (_cursor.isNull(_cursorIndexOfIsInternal)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getInt(_cursorIndexOfIsInternal);
        }
        if (_tmp_9 == null) {
          _tmpIsInternal = null;
        } else {
          _tmpIsInternal = _tmp_9 != 0;
        }
        final Boolean _tmpIsLaunchable;
        final Integer _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIsLaunchable)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getInt(_cursorIndexOfIsLaunchable);
        }
        if (_tmp_10 == null) {
          _tmpIsLaunchable = null;
        } else {
          _tmpIsLaunchable = _tmp_10 != 0;
        }
        final List<String> _tmpSplitApkPaths;
        // Like permissions, the stored string goes through a converter with no null check here.
        _tmpSplitApkPaths = PermissionTypeConverter.fromStringToList(_cursor.getString(_cursorIndexOfSplitApkPaths));
        final String[] _tmpAvailableVersionCodes;
        _tmpAvailableVersionCodes = PermissionTypeConverter.fromStringToArray(_cursor.getString(_cursorIndexOfAvailableVersionCodes));
        // Unlike the other flags, this one is a primitive boolean and has no null branch. The int
        // read from the column gives false for 0 and true for any other value.
        final boolean _tmpIsKioskApp;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfIsKioskApp);
        _tmpIsKioskApp = _tmp_11 != 0;
        // Arguments are passed by position and must follow the ApplicationInfo constructor's
        // parameter order. Swapping two arguments of the same type, for example two Strings, still
        // compiles but stores values in the wrong fields.
        _item = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
        // A row is added only after all its columns are read. A throw partway through a row leaves
        // that row out and aborts the whole call.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getAppNamesByPackage(String appState) {
    // Only packageName is selected, so each row holds one column, at index 0. A null appState
    // returns an empty list.
    final String _sql = "SELECT packageName FROM ApplicationInfo WHERE appState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appState == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appState);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Read without an isNull check, so the value for a row with a NULL packageName is left to
        // getString.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isPackageInstalled(String packageName) {
    // The result is the isKioskApp value of the first row the cursor returns. If several rows
    // share the package name, the rest are ignored.
    final String _sql = "SELECT isKioskApp FROM ApplicationInfo WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // If no row matches, or packageName is null, the result is false. Otherwise any nonzero
      // value counts as true.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
