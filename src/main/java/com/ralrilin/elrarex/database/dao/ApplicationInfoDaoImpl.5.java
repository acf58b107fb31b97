package com.ralrilin.elrarex.database.dao;

import android.database.Cursor;

import androidx.room.l_2;
import androidx.room.o_2;
import androidx.room.r_2;

import com.ralrilin.packagesync.PendingSyncState;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.Permission;

import f.t.a.g_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ApplicationDao over the ApplicationInfo table. Every query method closes its cursor
 * and calls g() on its statement in a finally block, so both run even when reading a row throws.
 */
public final class ApplicationInfoDaoImpl implements ApplicationDao {
  private final l_2 __db;
  private final androidx.room.e_2<ApplicationInfo> __insertionAdapterOfApplicationInfo;
  private final r_2 __preparedStmtOfUpdateSyncState;
  private final r_2 __preparedStmtOfUpdateAppListElement;
  private final r_2 __preparedStmtOfDeleteByPackage;
  private final r_2 __preparedStmtOfUpdateAppSourceRank;
  private final r_2 __preparedStmtOfClearKioskApp;
  private final r_2 __preparedStmtOfDeleteAll;
  private final r_2 __preparedStmtOfUpdateAppState;
  private final r_2 __preparedStmtOfUpdateStatement;
  private final r_2 __preparedStmtOfUpdateTemplateApp;
  private final r_2 __preparedStmtOfUpdateAppMetadata;

  /**
   * Runs the shared default logic between c() and h(). v() is reached only if that logic returns
   * normally, while h() always runs.
   */
  @Override
  public void saveAppInfo(final ApplicationInfo appInfo) {
    __db.c();
    try {
      // If this throws, v() is skipped and the exception leaves the method after h() runs.
      ApplicationDao.ApplicationDaoDefaults.saveAppInfo(this, appInfo);
      __db.v();
    } finally {
      __db.h();
    }
  }

  @Override
  public void insertAppInfo(final ApplicationInfo appInfo) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfApplicationInfo.i(appInfo);
      __db.v();
    } finally {
      __db.h();
    }
  }

  @Override
  public void updateTemplateApp(final String packageName, final String defaultAppSourceString,
      final String installationRule, final String appVersionId, final Boolean gPlay,
      final String productId, final String applicationId, final String applicationName,
      final String url, final String hash, final String iconUrl, final String versionName,
      final String releaseName, final String minSdkVersion, final String downloadUrl,
      final String defaultAppState, final String appState, final String appVersionUrl,
      final Long versionCode) {
    __db.b();
    // The statement comes from a field and is handed back through f() in the finally block. Bind
    // positions must follow the placeholder order of the SQL held by that field, not the order of
    // this method's parameters.
    final g_2 _stmt = __preparedStmtOfUpdateTemplateApp.a();
    int _argIndex = 1;
    if (defaultAppSourceString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, defaultAppSourceString);
    }
    _argIndex = 2;
    if (installationRule == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, installationRule);
    }
    _argIndex = 3;
    if (appVersionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appVersionId);
    }
    _argIndex = 4;
    final Integer _tmp;
    // Three-state mapping: null binds SQL NULL, true binds 1 and false binds 0. A null flag
    // therefore writes NULL into the column rather than leaving it unchanged.
    _tmp = gPlay == null ? null : (gPlay ? 1 : 0);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 5;
    if (productId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, productId);
    }
    _argIndex = 6;
    if (applicationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, applicationId);
    }
    _argIndex = 7;
    if (applicationName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, applicationName);
    }
    _argIndex = 8;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    _argIndex = 9;
    if (hash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, hash);
    }
    _argIndex = 10;
    if (iconUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, iconUrl);
    }
    _argIndex = 11;
    if (versionName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, versionName);
    }
    _argIndex = 12;
    if (releaseName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, releaseName);
    }
    _argIndex = 13;
    if (minSdkVersion == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, minSdkVersion);
    }
    _argIndex = 14;
    if (downloadUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, downloadUrl);
    }
    _argIndex = 15;
    if (defaultAppState == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, defaultAppState);
    }
    _argIndex = 16;
    if (appState == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appState);
    }
    _argIndex = 17;
    if (appVersionUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appVersionUrl);
    }
    _argIndex = 18;
    if (versionCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, versionCode);
    }
    // packageName is the first parameter but the last placeholder (19), after all eighteen column
    // values.
    _argIndex = 19;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.v();
    } finally {
      __db.h();
      // Runs even when executeUpdateDelete throws, so the statement always goes back to its field.
      __preparedStmtOfUpdateTemplateApp.f(_stmt);
    }
  }

  @Override
  public Cursor rawQuery(final f.t.a.e_2 query) {
    // The cursor is returned open and this method never closes it. The caller must close it.
    return __db.t(query);
  }

  @Override
  public PendingSyncState getPendingSyncState(final String packageName) {
    // Only the first matching row is read. When no row matches, the result is null rather than an
    // empty state object.
    final String _sql = "SELECT packageName,synchronizationPending FROM ApplicationInfo WHERE packageName = ? ";
    final o_2 _statement = o_2.c(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.b();
    final Cursor _cursor = androidx.room.v.c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPackageName = androidx.room.v.b.b(_cursor, "packageName");
      final int _cursorIndexOfSynchronizationPending = androidx.room.v.b.b(_cursor, "synchronizationPending");
      final PendingSyncState _result;
      if (_cursor.moveToFirst()) {
        _result = new PendingSyncState();
        _result.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
        // Any non-zero stored value reads as true.
        _result.setSynchronizationPending(_cursor.getInt(_cursorIndexOfSynchronizationPending) != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }

  @Override
  public Integer saveAppInfoWithResult(final ApplicationInfo appInfo) {
    // The result is assigned inside the try but returned only after h() has run. If the default
    // logic throws, nothing is returned and the exception propagates.
    __db.c();
    final Integer _result;
    try {
      _result = ApplicationDao.ApplicationDaoDefaults.saveAppInfoWithResult(this, appInfo);
      __db.v();
    } finally {
      __db.h();
    }
    return _result;
  }

  @Override
  public List<String> getInstalledExternalPackagesNotIn(final List<String> packageNames) {
    final StringBuilder _stringBuilder = androidx.room.v.e_2.b();
    _stringBuilder.append("SELECT packageName FROM ApplicationInfo WHERE packageName NOT IN (");
    // A null list fails here with a NullPointerException, before any SQL is built.
    final int _inputSize = packageNames.size();
    // Adds one placeholder per list element. For example, three package names give "NOT IN
    // (?,?,?)" and an argument count of 3.
    androidx.room.v.e_2.a(_stringBuilder, _inputSize);
    // "IS NOT 'internal'" also keeps rows whose defaultAppSource is NULL, which "!=" would drop.
    // "isInternal = 0" and "isAppInstalled = 1" do drop rows where those columns are NULL.
    _stringBuilder.append(") AND isInternal = 0 AND defaultAppSource IS NOT 'internal' AND isAppInstalled = 1");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final o_2 _statement = o_2.c(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : packageNames) {
      // A null element binds NULL into the NOT IN list. In SQL, "x NOT IN (..., NULL)" is never
      // true, so one null name makes the query return no rows at all.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.b();
    final Cursor _cursor = androidx.room.v.c.b(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }

  @Override
  public List<ApplicationInfo> getAppsByDefaultAppSource(final String defaultAppSource) {
    // A null argument binds NULL, and "= NULL" is never true, so it returns an empty list rather
    // than rows with a NULL source.
    final String _sql = "SELECT * FROM ApplicationInfo WHERE defaultAppSource = ?";
    final o_2 _statement = o_2.c(_sql, 1);
    int _argIndex = 1;
    if (defaultAppSource == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, defaultAppSource);
    }
    __db.b();
    final Cursor _cursor = androidx.room.v.c.b(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the code does not depend
      // on the table's column order.
      final int _cursorIndexOfKey = androidx.room.v.b.b(_cursor, "key");
      final int _cursorIndexOfId = androidx.room.v.b.b(_cursor, "id");
      final int _cursorIndexOfPackageName = androidx.room.v.b.b(_cursor, "packageName");
      final int _cursorIndexOfVersionCode = androidx.room.v.b.b(_cursor, "versionCode");
      final int _cursorIndexOfUrl = androidx.room.v.b.b(_cursor, "url");
      final int _cursorIndexOfHash = androidx.room.v.b.b(_cursor, "hash");
      final int _cursorIndexOfSynchronizationPending = androidx.room.v.b.b(_cursor, "synchronizationPending");
      final int _cursorIndexOfInstallationRule = androidx.room.v.b.b(_cursor, "installationRule");
      final int _cursorIndexOfIsAppInstalled = androidx.room.v.b.b(_cursor, "isAppInstalled");
      final int _cursorIndexOfIsAppVerified = androidx.room.v.b.b(_cursor, "isAppVerified");
      final int _cursorIndexOfVerificationTimeStamp = androidx.room.v.b.b(_cursor, "verificationTimeStamp");
      final int _cursorIndexOfAppVersionId = androidx.room.v.b.b(_cursor, "appVersionId");
      final int _cursorIndexOfAppVersionUrl = androidx.room.v.b.b(_cursor, "appVersionUrl");
      final int _cursorIndexOfDefaultAppSource = androidx.room.v.b.b(_cursor, "defaultAppSource");
      final int _cursorIndexOfDefaultAppState = androidx.room.v.b.b(_cursor, "defaultAppState");
      final int _cursorIndexOfApplicationName = androidx.room.v.b.b(_cursor, "applicationName");
      final int _cursorIndexOfIsGPlay = androidx.room.v.b.b(_cursor, "isGPlay");
      final int _cursorIndexOfGoogleProductId = androidx.room.v.b.b(_cursor, "googleProductId");
      final int _cursorIndexOfProductId = androidx.room.v.b.b(_cursor, "productId");
      final int _cursorIndexOfApplicationId = androidx.room.v.b.b(_cursor, "applicationId");
      final int _cursorIndexOfVersionName = androidx.room.v.b.b(_cursor, "versionName");
      final int _cursorIndexOfHashString = androidx.room.v.b.b(_cursor, "hashString");
      final int _cursorIndexOfDownloadUrl = androidx.room.v.b.b(_cursor, "downloadUrl");
      final int _cursorIndexOfApkPath = androidx.room.v.b.b(_cursor, "apkPath");
      final int _cursorIndexOfMinSdkVersion = androidx.room.v.b.b(_cursor, "minSdkVersion");
      final int _cursorIndexOfReleaseName = androidx.room.v.b.b(_cursor, "releaseName");
      final int _cursorIndexOfIconUrl = androidx.room.v.b.b(_cursor, "iconUrl");
      final int _cursorIndexOfIsInstalled = androidx.room.v.b.b(_cursor, "isInstalled");
      final int _cursorIndexOfPermissions = androidx.room.v.b.b(_cursor, "permissions");
      final int _cursorIndexOfIsWhitelisted = androidx.room.v.b.b(_cursor, "isWhitelisted");
      final int _cursorIndexOfAppState = androidx.room.v.b.b(_cursor, "appState");
      final int _cursorIndexOfUninstallable = androidx.room.v.b.b(_cursor, "uninstallable");
      final int _cursorIndexOfDataClearable = androidx.room.v.b.b(_cursor, "dataClearable");
      final int _cursorIndexOfCacheClearable = androidx.room.v.b.b(_cursor, "cacheClearable");
      final int _cursorIndexOfInstallerPackage = androidx.room.v.b.b(_cursor, "installerPackage");
      final int _cursorIndexOfDevice = androidx.room.v.b.b(_cursor, "device");
      final int _cursorIndexOfIdentityHash = androidx.room.v.b.b(_cursor, "identityHash");
      final int _cursorIndexOfIsInternal = androidx.room.v.b.b(_cursor, "isInternal");
      final int _cursorIndexOfIsLaunchable = androidx.room.v.b.b(_cursor, "isLaunchable");
      final int _cursorIndexOfSplitApkPaths = androidx.room.v.b.b(_cursor, "splitApkPaths");
      final int _cursorIndexOfAvailableVersionCodes = androidx.room.v.b.b(_cursor, "availableVersionCodes");
      final int _cursorIndexOfIsKioskApp = androidx.room.v.b.b(_cursor, "isKioskApp");
      final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        // Nullable columns are checked with isNull first, so a stored NULL stays null instead of
        // becoming 0.
        final Long _tmpVersionCode = _cursor.isNull(_cursorIndexOfVersionCode) ? null : _cursor.getLong(_cursorIndexOfVersionCode);
        final String _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpHash = _cursor.getString(_cursorIndexOfHash);
        final Integer _tmp;
        _tmp = _cursor.isNull(_cursorIndexOfSynchronizationPending) ? null : _cursor.getInt(_cursorIndexOfSynchronizationPending);
        // Booleans are stored as integers. NULL stays null, 0 becomes false and any other value
        // becomes true.
        final Boolean _tmpSynchronizationPending = _tmp == null ? null : _tmp != 0;
        final String _tmpInstallationRule = _cursor.getString(_cursorIndexOfInstallationRule);
        final Integer _tmp_1;
        _tmp_1 = _cursor.isNull(_cursorIndexOfIsAppInstalled) ? null : _cursor.getInt(_cursorIndexOfIsAppInstalled);
        final Boolean _tmpIsAppInstalled = _tmp_1 == null ? null : _tmp_1 != 0;
        final Integer _tmp_2;
        _tmp_2 = _cursor.isNull(_cursorIndexOfIsAppVerified) ? null : _cursor.getInt(_cursorIndexOfIsAppVerified);
        final Boolean _tmpIsAppVerified = _tmp_2 == null ? null : _tmp_2 != 0;
        final Long _tmpVerificationTimeStamp = _cursor.isNull(_cursorIndexOfVerificationTimeStamp) ? null : _cursor.getLong(_cursorIndexOfVerificationTimeStamp);
        final String _tmpAppVersionId = _cursor.getString(_cursorIndexOfAppVersionId);
        final String _tmpAppVersionUrl = _cursor.getString(_cursorIndexOfAppVersionUrl);
        final String _tmpDefaultAppSource = _cursor.getString(_cursorIndexOfDefaultAppSource);
        final String _tmpDefaultAppState = _cursor.getString(_cursorIndexOfDefaultAppState);
        final String _tmpApplicationName = _cursor.getString(_cursorIndexOfApplicationName);
        final Integer _tmp_3;
        _tmp_3 = _cursor.isNull(_cursorIndexOfIsGPlay) ? null : _cursor.getInt(_cursorIndexOfIsGPlay);
        final Boolean _tmpIsGPlay = _tmp_3 == null ? null : _tmp_3 != 0;
        final String _tmpGoogleProductId = _cursor.getString(_cursorIndexOfGoogleProductId);
        final String _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        final String _tmpApplicationId = _cursor.getString(_cursorIndexOfApplicationId);
        final String _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        final String _tmpHashString = _cursor.getString(_cursorIndexOfHashString);
        final String _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        final String _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        final String _tmpMinSdkVersion = _cursor.getString(_cursorIndexOfMinSdkVersion);
        final String _tmpReleaseName = _cursor.getString(_cursorIndexOfReleaseName);
        final String _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final Integer _tmp_4;
        _tmp_4 = _cursor.isNull(_cursorIndexOfIsInstalled) ? null : _cursor.getInt(_cursorIndexOfIsInstalled);
        final Boolean _tmpIsInstalled = _tmp_4 == null ? null : _tmp_4 != 0;
        // permissions, splitApkPaths and availableVersionCodes are stored as strings and turned
        // back into an array or list by the converters on ApplicationInfo.
        final Permission[] _tmpPermissions = ApplicationInfo.PermissionTypeConverter.fromPermissionStringToArray(_cursor.getString(_cursorIndexOfPermissions));
        final Integer _tmp_5;
        _tmp_5 = _cursor.isNull(_cursorIndexOfIsWhitelisted) ? null : _cursor.getInt(_cursorIndexOfIsWhitelisted);
        final Boolean _tmpIsWhitelisted = _tmp_5 == null ? null : _tmp_5 != 0;
        final String _tmpAppState = _cursor.getString(_cursorIndexOfAppState);
        final Integer _tmp_6;
        _tmp_6 = _cursor.isNull(_cursorIndexOfUninstallable) ? null : _cursor.getInt(_cursorIndexOfUninstallable);
        final Boolean _tmpUninstallable = _tmp_6 == null ? null : _tmp_6 != 0;
        final Integer _tmp_7;
        _tmp_7 = _cursor.isNull(_cursorIndexOfDataClearable) ? null : _cursor.getInt(_cursorIndexOfDataClearable);
        final Boolean _tmpDataClearable = _tmp_7 == null ? null : _tmp_7 != 0;
        final Integer _tmp_8;
        _tmp_8 = _cursor.isNull(_cursorIndexOfCacheClearable) ? null : _cursor.getInt(_cursorIndexOfCacheClearable);
        final Boolean _tmpCacheClearable = _tmp_8 == null ? null : _tmp_8 != 0;
        final String _tmpInstallerPackage = _cursor.getString(_cursorIndexOfInstallerPackage);
        final String _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        final String _tmpIdentityHash = _cursor.getString(_cursorIndexOfIdentityHash);
        final Integer _tmp_9;
        _tmp_9 = _cursor.isNull(_cursorIndexOfIsInternal) ? null : _cursor.getInt(_cursorIndexOfIsInternal);
        final Boolean _tmpIsInternal = _tmp_9 == null ? null : _tmp_9 != 0;
        final Integer _tmp_10;
        _tmp_10 = _cursor.isNull(_cursorIndexOfIsLaunchable) ? null : _cursor.getInt(_cursorIndexOfIsLaunchable);
        final Boolean _tmpIsLaunchable = _tmp_10 == null ? null : _tmp_10 != 0;
        final List<String> _tmpSplitApkPaths = ApplicationInfo.PermissionTypeConverter.fromStringToList(_cursor.getString(_cursorIndexOfSplitApkPaths));
        final String[] _tmpAvailableVersionCodes = ApplicationInfo.PermissionTypeConverter.fromStringToArray(_cursor.getString(_cursorIndexOfAvailableVersionCodes));
        // isKioskApp has no isNull check and is read straight into a primitive boolean, unlike the
        // other flags.
        final boolean _tmpIsKioskApp = _cursor.getInt(_cursorIndexOfIsKioskApp) != 0;
        _result.add(new ApplicationInfo(_tmpKey, _tmpId, _tmpPackageName, _tmpVersionCode, _tmpUrl, _tmpHash,
            _tmpSynchronizationPending, _tmpInstallationRule, _tmpIsAppInstalled, _tmpIsAppVerified,
            _tmpVerificationTimeStamp, _tmpAppVersionId, _tmpAppVersionUrl, _tmpDefaultAppSource,
            _tmpDefaultAppState, _tmpApplicationName, _tmpIsGPlay, _tmpGoogleProductId, _tmpProductId,
            _tmpApplicationId, _tmpVersionName, _tmpHashString, _tmpDownloadUrl, _tmpApkPath,
            _tmpMinSdkVersion, _tmpReleaseName, _tmpIconUrl, _tmpIsInstalled, _tmpPermissions,
            _tmpIsWhitelisted, _tmpAppState, _tmpUninstallable, _tmpDataClearable, _tmpCacheClearable,
            _tmpInstallerPackage, _tmpDevice, _tmpIdentityHash, _tmpIsInternal, _tmpIsLaunchable,
            _tmpSplitApkPaths, _tmpAvailableVersionCodes, _tmpIsKioskApp));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }

  @Override
  public void updateAppMetadata(final String id, final String packageName, final String versionCode,
      final String url, final String hash, final Boolean gPlay) {
    __db.b();
    // Parameters are bound in placeholder order, not signature order: hash goes to 4, gPlay to 5
    // and url to 6. versionCode is bound as a string here, while updateTemplateApp binds it as a
    // long.
    final g_2 _stmt = __preparedStmtOfUpdateAppMetadata.a();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    _argIndex = 2;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    _argIndex = 3;
    if (versionCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, versionCode);
    }
    _argIndex = 4;
    if (hash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, hash);
    }
    _argIndex = 5;
    final Integer _tmp;
    // Same three-state mapping as in updateTemplateApp: null gives NULL, true gives 1 and false
    // gives 0.
    _tmp = gPlay == null ? null : (gPlay ? 1 : 0);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 6;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.v();
    } finally {
      __db.h();
      __preparedStmtOfUpdateAppMetadata.f(_stmt);
    }
  }

  @Override
  public String getDefaultAppSourceByPackage(final String packageName) {
    // Reads the appState column of the first row matching the package. It returns null both when
    // no row matches and when that column is NULL.
    final String _sql = "SELECT appState FROM ApplicationInfo WHERE packageName = ?";
    final o_2 _statement = o_2.c(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.b();
    final Cursor _cursor = androidx.room.v.c.b(__db, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }

  @Override
  public void updateAppSourceRank(final String packageName, final int appSourceIndex,
      final Integer appSourceProcessedIndex) {
    __db.b();
    final g_2 _stmt = __preparedStmtOfUpdateAppSourceRank.a();
    int _argIndex = 1;
    // appSourceIndex is a primitive and always binds a number. The processed index can be NULL.
    _stmt.bindLong(_argIndex, appSourceIndex);
    _argIndex = 2;
    if (appSourceProcessedIndex == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, appSourceProcessedIndex);
    }
    _argIndex = 3;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.v();
    } finally {
      __db.h();
      __preparedStmtOfUpdateAppSourceRank.f(_stmt);
    }
  }

  @Override
  public List<String> getNotInstalledPackagesInStates(final String firstState, final String secondState) {
    // "IS NOT 1" counts a NULL flag as not installed. A row is returned when either flag is
    // anything other than 1.
    final String _sql = "SELECT packageName FROM ApplicationInfo WHERE (appState=? OR appState=?) AND (isAppInstalled IS NOT 1 OR isInstalled IS NOT 1)";
    final o_2 _statement = o_2.c(_sql, 2);
    int _argIndex = 1;
    // secondState fills the first placeholder and firstState the second. Because the two are
    // joined by OR, this order does not change which rows match. A null state matches no row.
    if (secondState == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, secondState);
    }
    _argIndex = 2;
    if (firstState == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, firstState);
    }
    __db.b();
    final Cursor _cursor = androidx.room.v.c.b(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }

  @Override
  public List<String> getPackagesWithState(final String state) {
    // One value fills both placeholders, so a row matches when either state column equals it. A
    // null state matches nothing, because "= NULL" is never true.
    final String _sql = "SELECT packageName FROM ApplicationInfo WHERE appState = ? OR defaultAppState = ?";
    final o_2 _statement = o_2.c(_sql, 2);
    int _argIndex = 1;
    if (state == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state);
    }
    _argIndex = 2;
    if (state == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state);
    }
    __db.b();
    final Cursor _cursor = androidx.room.v.c.b(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.g();
    }
  }
}
