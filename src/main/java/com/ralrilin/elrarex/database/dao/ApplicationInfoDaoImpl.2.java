package com.ralrilin.elrarex.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrilin.packagesync.PendingSyncState;
import com.ralrilin.elrarex.models.device_template.AppListElement;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data-access implementation for the ApplicationInfo table. Every write follows one shape:
 * bind all arguments, then execute the statement, then make the call that is reached only on
 * success, and finally run the matching call in finally on both paths.
 */
public final class ApplicationInfoDaoImpl implements ApplicationInfoDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ApplicationInfo> __insertionAdapterOfApplicationInfo;

    private final EntityDeletionOrUpdateAdapter<ApplicationInfo> __deletionOrUpdateAdapterOfApplicationInfo;

    private final SharedSQLiteStatement __preparedStmtOfUpdateInstallProgress;

    private final SharedSQLiteStatement __preparedStmtOfUpdateValueAndCode;

    private final SharedSQLiteStatement __preparedStmtOfResetAllRows;

    private final SharedSQLiteStatement __preparedStmtOfUpdateIntegerValue;

    private final SharedSQLiteStatement __preparedStmtOfResetAllRowsWithCount;

    private final SharedSQLiteStatement __preparedStmtOfAdditionalUpdate;

    private final SharedSQLiteStatement __preparedStmtOfUpdateStringValue;

    private final SharedSQLiteStatement __preparedUpdateApplicationInfo;

    private final SharedSQLiteStatement __preparedUpdateFullAppInfo;

    private final SharedSQLiteStatement __preparedStmtOfUpdateAppFields;

    private final SharedSQLiteStatement __preparedStmtOfUpdateAppDetails;

    private final SharedSQLiteStatement __preparedStmtOfUpdateSecondStringValue;

    @Override
    public int getCountByInstallationRule(String installationRule) {
        // A null rule binds NULL, and "installationRule = NULL" never matches in SQL. Rows whose
        // rule is NULL are therefore never counted; the result is 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM ApplicationInfo WHERE installationRule = ?", 1);
        if (installationRule == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, installationRule);
        }
        __db.b();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // COUNT(*) always yields exactly one row, so the 0 fallback is never reached in
            // practice.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            // Both clean-up calls sit in finally, so they run even when reading the cursor throws.
            _cursor.close();
            _statement.g();
        }
    }

    @Override
    public void updateApplicationInfo(String packageName, String appState, String appSource,
            Boolean whitelisted, String label, String versionName, String installerPackage,
            String appType, String iconUrl, String signatureChecksum, String source,
            String category, String deviceId, String appId, String applicationName,
            String appDescription, String appImageUrl, Long versionCode) {
        __db.b();
        final SupportSQLiteStatement _stmt = __preparedUpdateApplicationInfo.a();
        int _argIndex = 1;
        if (appState == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appState);
        }
        _argIndex = 2;
        if (appSource == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appSource);
        }
        _argIndex = 3;
        // A Boolean is stored as 1 or 0. A null Boolean binds NULL rather than 0, so "unknown"
        // stays distinct from false in the column.
        final Integer _tmp;
        if (whitelisted == null) {
            _tmp = null;
        } else {
            _tmp = whitelisted ? 1 : 0;
        }
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 4;
        if (label == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, label);
        }
        _argIndex = 5;
        if (versionName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, versionName);
        }
        _argIndex = 6;
        if (installerPackage == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, installerPackage);
        }
        _argIndex = 7;
        if (appType == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appType);
        }
        _argIndex = 8;
        if (iconUrl == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, iconUrl);
        }
        _argIndex = 9;
        if (signatureChecksum == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, signatureChecksum);
        }
        _argIndex = 10;
        if (source == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, source);
        }
        _argIndex = 11;
        if (category == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, category);
        }
        _argIndex = 12;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        _argIndex = 13;
        if (appId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appId);
        }
        _argIndex = 14;
        if (applicationName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, applicationName);
        }
        _argIndex = 15;
        if (appDescription == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appDescription);
        }
        _argIndex = 16;
        if (appImageUrl == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appImageUrl);
        }
        _argIndex = 17;
        if (versionCode == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, versionCode);
        }
        // packageName is the first parameter but is bound last, at index 18. Bind indices follow
        // the placeholder order of the prepared statement, not the Java parameter list, so
        // reordering either one silently writes values into the wrong columns.
        _argIndex = 18;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        __db.c();
        try {
            _stmt.executeUpdateDelete();
            // This call is reached only if executeUpdateDelete returns without throwing. The call
            // in finally runs either way, and the prepared statement is handed back to its shared
            // holder there.
            __db.v();
        } finally {
            __db.h();
            // The statement is released after the call above, so the shared statement is not
            // reused while this update is still open.
            __preparedUpdateApplicationInfo.release(_stmt);
        }
    }

    @Override
    public void updateIntegerValue(String packageName, Integer value) {
        __db.b();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIntegerValue.a();
        int _argIndex = 1;
        if (value == null) {
            _stmt.bindNull(_argIndex);
        } else {
            // The Integer is unboxed and bound as a long. A null value stores NULL, not 0.
            _stmt.bindLong(_argIndex, value.intValue());
        }
        _argIndex = 2;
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
            __preparedStmtOfUpdateIntegerValue.release(_stmt);
        }
    }

    @Override
    public void resetAllRows() {
        __db.b();
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetAllRows.a();
        __db.c();
        try {
            _stmt.executeUpdateDelete();
            __db.v();
        } finally {
            __db.h();
            __preparedStmtOfResetAllRows.release(_stmt);
        }
    }

    // Runs the interface's default body inside a transaction.
    @Override
    public void saveAppListElement(AppListElement element) {
        __db.c();
        try {
            ApplicationInfoDao.DefaultImpls.saveAppListElement(this, element);
            __db.v();
        } finally {
            __db.h();
        }
    }

    @Override
    public void updateStringValue(String packageName, String value) {
        __db.b();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStringValue.a();
        int _argIndex = 1;
        if (value == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, value);
        }
        _argIndex = 2;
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
            __preparedStmtOfUpdateStringValue.release(_stmt);
        }
    }

    @Override
    public int getCountByPackageName(String packageName) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) from ApplicationInfo WHERE packageName = ?", 1);
        if (packageName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packageName);
        }
        __db.b();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.g();
        }
    }

    @Override
    public void updateValueAndCode(String packageName, String value, int code) {
        __db.b();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateValueAndCode.a();
        int _argIndex = 1;
        if (value == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, value);
        }
        _argIndex = 2;
        // code is a primitive int, so it is always bound as a number and never as NULL.
        _stmt.bindLong(_argIndex, code);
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
            __preparedStmtOfUpdateValueAndCode.release(_stmt);
        }
    }

    @Override
    public void updateSecondStringValue(String packageName, String value) {
        __db.b();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSecondStringValue.a();
        int _argIndex = 1;
        if (value == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, value);
        }
        _argIndex = 2;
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
            __preparedStmtOfUpdateSecondStringValue.release(_stmt);
        }
    }

    /**
     * Wraps the interface's default body in the same way as saveAppListElement. An exception from
     * the body skips the success call, and the call in finally still runs.
     */
    @Override
    public void applyApplicationInfo(ApplicationInfo info) {
        __db.c();
        try {
            ApplicationInfoDao.DefaultImpls.applyApplicationInfo(this, info);
            __db.v();
        } finally {
            __db.h();
        }
    }

    @Override
    public void mergeApplicationInfo(ApplicationInfo info) {
        __db.c();
        try {
            ApplicationInfoDao.DefaultImpls.mergeApplicationInfo(this, info);
            __db.v();
        } finally {
            __db.h();
        }
    }

    @Override
    public String getKioskAppPackageName() {
        // With no ORDER BY, when several rows have isKioskApp = 1 only the first row SQLite
        // returns is used, and which one that is is unspecified. Returns null when no row matches.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT packageName FROM ApplicationInfo WHERE isKioskApp = 1", 0);
        __db.b();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getString(0) : null;
        } finally {
            _cursor.close();
            _statement.g();
        }
    }

    @Override
    public int getCountByPackageNameAndAppState(String packageName, String appState) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM ApplicationInfo WHERE packageName = ? AND appState = ?", 2);
        if (packageName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packageName);
        }
        if (appState == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, appState);
        }
        __db.b();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.g();
        }
    }

    @Override
    public List<String> getVerifiedPackageNames() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT packageName FROM ApplicationInfo WHERE isAppVerified = 1", 0);
        __db.b();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        final List<String> _result;
        try {
            // The list is sized from the cursor's row count. When no rows match, the result is an
            // empty list, never null.
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
        } finally {
            _cursor.close();
            _statement.g();
        }
        return _result;
    }

    @Override
    public int resetAllRowsWithCount() {
        __db.b();
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetAllRowsWithCount.a();
        __db.c();
        try {
            // Returns how many rows the reset statement changed. Unlike resetAllRows, the count is
            // kept for the caller.
            final int _result = _stmt.executeUpdateDelete();
            __db.v();
            return _result;
        } finally {
            __db.h();
            __preparedStmtOfResetAllRowsWithCount.release(_stmt);
        }
    }

    @Override
    public void refreshApplicationInfo(ApplicationInfo info) {
        __db.c();
        try {
            ApplicationInfoDao.DefaultImpls.refreshApplicationInfo(this, info);
            __db.v();
        } finally {
            __db.h();
        }
    }

    /**
     * The count returned is whatever the interface's default body returns. The success call comes
     * after the body, so that value is only returned when the body completes normally.
     */
    @Override
    public int updateForPackage(String packageName) {
        __db.c();
        try {
            final int _result = ApplicationInfoDao.DefaultImpls.updateForPackage(this, packageName);
            __db.v();
            return _result;
        } finally {
            __db.h();
        }
    }

    @Override
    public void updateAppDetails(String label, String versionName, String appState, String packageName,
            Boolean whitelisted) {
        __db.b();
        // Parameter order and bind order differ here: whitelisted, the fifth parameter, is bound
        // at 4, and packageName, the fourth, is bound at 5.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAppDetails.a();
        int _argIndex = 1;
        if (label == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, label);
        }
        _argIndex = 2;
        if (versionName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, versionName);
        }
        _argIndex = 3;
        if (appState == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appState);
        }
        _argIndex = 4;
        final Integer _tmp;
        if (whitelisted == null) {
            _tmp = null;
        } else {
            _tmp = whitelisted ? 1 : 0;
        }
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 5;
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
            __preparedStmtOfUpdateAppDetails.release(_stmt);
        }
    }

    @Override
    public void syncApplicationInfo(ApplicationInfo info) {
        __db.c();
        try {
            ApplicationInfoDao.DefaultImpls.syncApplicationInfo(this, info);
            __db.v();
        } finally {
            __db.h();
        }
    }

    // The package name is bound twice: as a value and as the row key.
    @Override
    public void updateAppFields(String packageName, String label, String versionName, String appState,
            String appType, String iconUrl) {
        __db.b();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAppFields.a();
        int _argIndex = 1;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        if (label == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, label);
        }
        _argIndex = 3;
        if (versionName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, versionName);
        }
        _argIndex = 4;
        if (appState == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appState);
        }
        _argIndex = 5;
        if (appType == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appType);
        }
        _argIndex = 6;
        if (iconUrl == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, iconUrl);
        }
        _argIndex = 7;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        __db.c();
        try {
            _stmt.executeUpdateDelete();
            // Both bindings of packageName must agree. Changing one without the other makes the
            // new values and the row key diverge.
            __db.v();
        } finally {
            __db.h();
            __preparedStmtOfUpdateAppFields.release(_stmt);
        }
    }

    // Update the application info
    @Override
    public void updateFullAppInfo(String label, String packageName, String versionName,
            String appState, String appType, String iconUrl, Boolean isGPlay, String installerPackage,
            Boolean whitelisted, Boolean appInstalled, Boolean isInstalled, String signatureChecksum,
            String appSource, String source, final Boolean isSynchronized, final Boolean hidden) {
        __db.b();
        final SupportSQLiteStatement _stmt = __preparedUpdateFullAppInfo.a();
        int _argIndex = 1;
        if (label == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, label);
        }
        _argIndex = 2;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        _argIndex = 3;
        if (versionName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, versionName);
        }
        _argIndex = 4;
        if (appState == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appState);
        }
        _argIndex = 5;
        if (appType == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appType);
        }
        _argIndex = 6;
        if (iconUrl == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, iconUrl);
        }
        _argIndex = 7;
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
        _argIndex = 8;
        if (installerPackage == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, installerPackage);
        }
        _argIndex = 9;
        final Integer _tmp_1;
        if (whitelisted == null) {
            _tmp_1 = null;
        } else {
            _tmp_1 = whitelisted ? 1 : 0;
        }
        if (_tmp_1 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 10;
        final Integer _tmp_2;
        if (appInstalled == null) {
            _tmp_2 = null;
        } else {
            _tmp_2 = appInstalled ? 1 : 0;
        }
        if (_tmp_2 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp_2);
        }
        _argIndex = 11;
        final Integer _tmp_3;
        if (isInstalled == null) {
            _tmp_3 = null;
        } else {
            _tmp_3 = isInstalled ? 1 : 0;
        }
        if (_tmp_3 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp_3);
        }
        _argIndex = 12;
        if (signatureChecksum == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, signatureChecksum);
        }
        _argIndex = 13;
        if (appSource == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appSource);
        }
        _argIndex = 14;
        if (source == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, source);
        }
        _argIndex = 15;
        final Integer _tmp_4;
        if (isSynchronized == null) {
            _tmp_4 = null;
        } else {
            _tmp_4 = isSynchronized ? 1 : 0;
        }
        if (_tmp_4 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp_4);
        }
        _argIndex = 16;
        final Integer _tmp_5;
        if (hidden == null) {
            _tmp_5 = null;
        } else {
            _tmp_5 = hidden ? 1 : 0;
        }
        if (_tmp_5 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp_5);
        }
        // packageName is bound a second time, at 17, after its value at 2. Both binds must carry
        // the same string.
        _argIndex = 17;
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
            __preparedUpdateFullAppInfo.release(_stmt);
        }
    }

    @Override
    public int getCountByPackageNameAndAnyAppState(String packageName, String appState) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM ApplicationInfo WHERE packageName = ? AND (appState = ? OR defaultAppState = ?)",
                3);
        if (packageName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packageName);
        }
        if (appState == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, appState);
        }
        // The same appState is bound to both placeholders, so it matches against appState or
        // defaultAppState. A null appState binds NULL twice, and NULL = NULL is never true in SQL,
        // so the count is then 0.
        if (appState == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, appState);
        }
        __db.b();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.g();
        }
    }

    @Override
    public int markPackagesInstalled(List<String> packageNames) {
        __db.b();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The SQL is rebuilt on every call because the number of placeholders equals the list
        // size. For example, 3 names give "... IN (?,?,?)". The list size is limited by SQLite's
        // maximum number of host parameters per statement.
        _stringBuilder.append("UPDATE ApplicationInfo SET isAppInstalled=1, isInstalled=1 WHERE packageName IN (");
        StringUtil.appendPlaceholders(_stringBuilder, packageNames.size());
        final String _sql = _stringBuilder.append(")").toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Each name binds at the next index starting from 1, in list order. A null name binds
        // NULL, which matches no row. Duplicate names only repeat a value inside IN, so each
        // matching row is still changed and counted once.
        for (String _item : packageNames) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.c();
        try {
            // Returns the number of rows actually changed, which may be fewer than the list size
            // when some names have no row.
            final int _result = _stmt.executeUpdateDelete();
            __db.v();
            return _result;
        } finally {
            __db.h();
        }
    }

    @Override
    public Boolean getIsGPlay(String packageName) {
        // Has three outcomes: null when no row has this package name, null when the row's isGPlay
        // column is NULL, and otherwise true for any non-zero value.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT isGPlay FROM ApplicationInfo WHERE packageName = ?", 1);
        if (packageName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packageName);
        }
        __db.b();
        // Stays null unless a row with a non-NULL isGPlay value is found.
        Boolean _result = null;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                // The NULL check must come before getInt, so that a NULL column maps to a null
                // Boolean instead of false.
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(0);
                }
                if (_tmp != null) {
                    _result = _tmp.intValue() != 0;
                }
            }
        } finally {
            _cursor.close();
            _statement.g();
        }
        return _result;
    }

    @Override
    public void markSynchronizationPending(List<String> packageNames) {
        __db.b();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Same placeholder scheme as markPackagesInstalled: one "?" per list element, rebuilt on
        // each call. The affected row count is discarded.
        _stringBuilder.append("UPDATE ApplicationInfo SET synchronizationPending = 1 WHERE packageName in (");
        StringUtil.appendPlaceholders(_stringBuilder, packageNames.size());
        final String _sql = _stringBuilder.append(")").toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : packageNames) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.c();
        try {
            _stmt.executeUpdateDelete();
            __db.v();
        } finally {
            __db.h();
        }
    }

    @Override
    public List<String> getAllPackageNames() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT packageName FROM ApplicationInfo", 0);
        __db.b();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        final List<String> _result;
        try {
            // Returns an empty list, never null, when the table has no rows.
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
        } finally {
            _cursor.close();
            _statement.g();
        }
        return _result;
    }

    @Override
    public void updateInstallProgress(String packageName, int installProgress, long installTime) {
        __db.b();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInstallProgress.a();
        int _argIndex = 1;
        // installProgress is an int widened to long for binding. installTime is bound as it is.
        _stmt.bindLong(_argIndex, installProgress);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, installTime);
        _argIndex = 3;
        // A null package name binds NULL, and NULL never matches in SQL, so no row is updated.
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
            __preparedStmtOfUpdateInstallProgress.release(_stmt);
        }
    }

    @Override
    public void saveApplicationInfo(ApplicationInfo info) {
        __db.c();
        try {
            ApplicationInfoDao.DefaultImpls.saveApplicationInfo(this, info);
            __db.v();
        } finally {
            __db.h();
        }
    }

    // Inserts the row and returns its row id.
    @Override
    public long insert(ApplicationInfo app) {
        __db.b();
        __db.c();
        try {
            long _result = __insertionAdapterOfApplicationInfo.insertAndReturnId(app);
            __db.v();
            return _result;
        } finally {
            __db.h();
        }
    }

    @Override
    public List<PendingSyncState> getPendingSyncStates() {
        // Selects installed rows as well as pending ones. Rows that are installed but not pending
        // come back with synchronizationPending false.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT packageName,synchronizationPending FROM ApplicationInfo WHERE isAppInstalled = 1 OR synchronizationPending = 1",
                0);
        __db.b();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        final List<PendingSyncState> _result;
        try {
            // Column positions are looked up by name once, before the loop, so the row reads do
            // not depend on the column order in the SELECT.
            final int _cursorIndexOfPackageName = CursorUtil.b(_cursor, "packageName");
            final int _cursorIndexOfSynchronizationPending = CursorUtil.b(_cursor, "synchronizationPending");
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PendingSyncState _item = new PendingSyncState();
                _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                _item.setSynchronizationPending(_cursor.getInt(_cursorIndexOfSynchronizationPending) != 0);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.g();
        }
        return _result;
    }

    // Hands a single entity to the delete-or-update adapter and returns the affected row count.
    @Override
    public int updateApplicationInfoCount(ApplicationInfo app) {
        // The count starts at 0 and is only ever set by the single handle call. If handle throws,
        // no count is returned.
        int _total = 0;
        __db.b();
        __db.c();
        try {
            _total += __deletionOrUpdateAdapterOfApplicationInfo.handle(app);
            __db.v();
            return _total;
        } finally {
            __db.h();
        }
    }

    // Hands the entities to the delete-or-update adapter and returns the affected row count.
    @Override
    public int deleteList(List<? extends ApplicationInfo> list) {
        // Returns the total rows the adapter reports for the whole list in one handleMultiple
        // call.
        int _total = 0;
        __db.b();
        __db.c();
        try {
            _total += __deletionOrUpdateAdapterOfApplicationInfo.handleMultiple(list);
            __db.v();
            return _total;
        } finally {
            __db.h();
        }
    }
}
