package com.ralrilin.elrarex.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ralrilin.elrarex.models.PackageIdentity;
import com.ralrilin.elrarex.models.PackageVersionInfo;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.Permission;

import java.util.ArrayList;
import java.util.List;

public final class ApplicationInfoDaoImpl implements ApplicationDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<ApplicationInfo> insertionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByPackageStatement;
    private final SharedSQLiteStatement deleteAll;
    private final SharedSQLiteStatement insertStatement;

    /**
     * Returns every row that passes the filter below as a fully built ApplicationInfo, in cursor
     * order. Returns an empty list, not null, when no row matches.
     */
    @Override
    public List<ApplicationInfo> getAllApplicationInfos() {
        // IS NOT, unlike !=, treats NULL as an ordinary value, so rows whose defaultAppSource is
        // NULL are kept and only the exact string 'internal' is dropped. The two = tests do drop
        // NULL: a row whose isInternal or isAppInstalled is NULL never matches.
        String sql = "SELECT * FROM ApplicationInfo WHERE isInternal = 0 AND defaultAppSource IS NOT 'internal' AND isAppInstalled = 1";
        final RoomSQLiteQuery query = RoomSQLiteQuery.c(sql, 0);
        this.database.b();
        final Cursor cursor = DBUtil.b(this.database, query, false, null);
        try {
            // Every *Index value is resolved once, before the first row is read, and is reused for
            // every row of the loop.
            int keyIndex = CursorUtil.b(cursor, "key");
            int idIndex = CursorUtil.b(cursor, "id");
            int packageNameIndex = CursorUtil.b(cursor, "packageName");
            int versionCodeIndex = CursorUtil.b(cursor, "versionCode");
            int urlIndex = CursorUtil.b(cursor, "url");
            int hashIndex = CursorUtil.b(cursor, "hash");
            int synchronizationPendingIndex = CursorUtil.b(cursor, "synchronizationPending");
            int installationRuleIndex = CursorUtil.b(cursor, "installationRule");
            int isAppInstalledIndex = CursorUtil.b(cursor, "isAppInstalled");
            int isAppVerifiedIndex = CursorUtil.b(cursor, "isAppVerified");
            int verificationTimeStampIndex = CursorUtil.b(cursor, "verificationTimeStamp");
            int appVersionIdIndex = CursorUtil.b(cursor, "appVersionId");
            int appVersionUrlIndex = CursorUtil.b(cursor, "appVersionUrl");
            int defaultAppSourceIndex = CursorUtil.b(cursor, "defaultAppSource");
            int defaultAppStateIndex = CursorUtil.b(cursor, "defaultAppState");
            int applicationNameIndex = CursorUtil.b(cursor, "applicationName");
            int isGPlayIndex = CursorUtil.b(cursor, "isGPlay");
            int googleProductIdIndex = CursorUtil.b(cursor, "googleProductId");
            int productIdIndex = CursorUtil.b(cursor, "productId");
            int applicationIdIndex = CursorUtil.b(cursor, "applicationId");
            int versionNameIndex = CursorUtil.b(cursor, "versionName");
            int hashStringIndex = CursorUtil.b(cursor, "hashString");
            int downloadUrlIndex = CursorUtil.b(cursor, "downloadUrl");
            int apkPathIndex = CursorUtil.b(cursor, "apkPath");
            int minSdkVersionIndex = CursorUtil.b(cursor, "minSdkVersion");
            int releaseNameIndex = CursorUtil.b(cursor, "releaseName");
            int iconUrlIndex = CursorUtil.b(cursor, "iconUrl");
            int isInstalledIndex = CursorUtil.b(cursor, "isInstalled");
            int permissionsIndex = CursorUtil.b(cursor, "permissions");
            int isWhitelistedIndex = CursorUtil.b(cursor, "isWhitelisted");
            int appStateIndex = CursorUtil.b(cursor, "appState");
            int uninstallableIndex = CursorUtil.b(cursor, "uninstallable");
            int dataClearableIndex = CursorUtil.b(cursor, "dataClearable");
            int cacheClearableIndex = CursorUtil.b(cursor, "cacheClearable");
            int installerPackageIndex = CursorUtil.b(cursor, "installerPackage");
            int deviceIndex = CursorUtil.b(cursor, "device");
            int identityHashIndex = CursorUtil.b(cursor, "identityHash");
            int isInternalIndex = CursorUtil.b(cursor, "isInternal");
            int isLaunchableIndex = CursorUtil.b(cursor, "isLaunchable");
            int splitApkPathsIndex = CursorUtil.b(cursor, "splitApkPaths");
            int availableVersionCodesIndex = CursorUtil.b(cursor, "availableVersionCodes");
            int isKioskAppIndex = CursorUtil.b(cursor, "isKioskApp");
            // The list is sized from the row count up front, so it does not regrow while rows are
            // appended. With zero rows it starts empty and is returned empty.
            final List<ApplicationInfo> result = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                int key = cursor.getInt(keyIndex);
                String id = cursor.getString(idIndex);
                String packageName = cursor.getString(packageNameIndex);
                Long versionCode = cursor.isNull(versionCodeIndex) ? null : cursor.getLong(versionCodeIndex);
                String url = cursor.getString(urlIndex);
                String hash = cursor.getString(hashIndex);
                // Flag columns are read into a nullable Boolean so that three states survive. NULL
                // becomes null, 0 becomes false, and any other integer becomes true, so 2 and -1
                // both give true.
                Integer rawValue = cursor.isNull(synchronizationPendingIndex) ? null : cursor.getInt(synchronizationPendingIndex);
                Boolean synchronizationPending = rawValue == null ? null : rawValue.intValue() != 0;
                String installationRule = cursor.getString(installationRuleIndex);
                rawValue = cursor.isNull(isAppInstalledIndex) ? null : cursor.getInt(isAppInstalledIndex);
                Boolean isAppInstalled = rawValue == null ? null : rawValue.intValue() != 0;
                rawValue = cursor.isNull(isAppVerifiedIndex) ? null : cursor.getInt(isAppVerifiedIndex);
                Boolean isAppVerified = rawValue == null ? null : rawValue.intValue() != 0;
                Long verificationTimeStamp = cursor.isNull(verificationTimeStampIndex) ? null : cursor.getLong(verificationTimeStampIndex);
                String appVersionId = cursor.getString(appVersionIdIndex);
                String appVersionUrl = cursor.getString(appVersionUrlIndex);
                String defaultAppSource = cursor.getString(defaultAppSourceIndex);
                String defaultAppState = cursor.getString(defaultAppStateIndex);
                String applicationName = cursor.getString(applicationNameIndex);
                rawValue = cursor.isNull(isGPlayIndex) ? null : cursor.getInt(isGPlayIndex);
                Boolean isGPlay;
                if (rawValue == null) {
                    isGPlay = null;
                } else {
                    isGPlay = rawValue.intValue() != 0;
                }

                String googleProductId = cursor.getString(googleProductIdIndex);
                String productId = cursor.getString(productIdIndex);
                String applicationId = cursor.getString(applicationIdIndex);
                String versionName = cursor.getString(versionNameIndex);
                String hashString = cursor.getString(hashStringIndex);
                String downloadUrl = cursor.getString(downloadUrlIndex);
                String apkPath = cursor.getString(apkPathIndex);
                String minSdkVersion = cursor.getString(minSdkVersionIndex);
                String releaseName = cursor.getString(releaseNameIndex);
                String iconUrl = cursor.getString(iconUrlIndex);
                rawValue = cursor.isNull(isInstalledIndex) ? null : cursor.getInt(isInstalledIndex);
                Boolean isInstalled;
                if (rawValue == null) {
                    isInstalled = null;
                } else {
                    isInstalled = rawValue.intValue() != 0;
                }

                Permission[] permissions = ApplicationInfo.PermissionTypeConverter.fromPermissionStringToArray(cursor.getString(permissionsIndex));
                rawValue = cursor.isNull(isWhitelistedIndex) ? null : cursor.getInt(isWhitelistedIndex);
                Boolean isWhitelisted;
                if (rawValue == null) {
                    isWhitelisted = null;
                } else {
                    isWhitelisted = rawValue.intValue() != 0;
                }

                String appState = cursor.getString(appStateIndex);
                rawValue = cursor.isNull(uninstallableIndex) ? null : cursor.getInt(uninstallableIndex);
                Boolean uninstallable;
                if (rawValue == null) {
                    uninstallable = null;
                } else {
                    uninstallable = rawValue.intValue() != 0;
                }

                rawValue = cursor.isNull(dataClearableIndex) ? null : cursor.getInt(dataClearableIndex);
                Boolean dataClearable;
                if (rawValue == null) {
                    dataClearable = null;
                } else {
                    dataClearable = rawValue.intValue() != 0;
                }

                rawValue = cursor.isNull(cacheClearableIndex) ? null : cursor.getInt(cacheClearableIndex);
                Boolean cacheClearable;
                if (rawValue == null) {
                    cacheClearable = null;
                } else {
                    cacheClearable = rawValue.intValue() != 0;
                }

                String installerPackage = cursor.getString(installerPackageIndex);
                String device = cursor.getString(deviceIndex);
                String identityHash = cursor.getString(identityHashIndex);
                rawValue = cursor.isNull(isInternalIndex) ? null : cursor.getInt(isInternalIndex);
                Boolean isInternal;
                if (rawValue == null) {
                    isInternal = null;
                } else {
                    isInternal = rawValue.intValue() != 0;
                }

                rawValue = cursor.isNull(isLaunchableIndex) ? null : cursor.getInt(isLaunchableIndex);
                Boolean isLaunchable;
                if (rawValue == null) {
                    isLaunchable = null;
                } else {
                    isLaunchable = rawValue.intValue() != 0;
                }

                List<String> splitApkPaths = ApplicationInfo.PermissionTypeConverter.fromStringToList(cursor.getString(splitApkPathsIndex));
                String[] availableVersionCodes = ApplicationInfo.PermissionTypeConverter.fromStringToArray(cursor.getString(availableVersionCodesIndex));
                // isKioskApp has no null state. The constructor takes a primitive boolean, so this
                // column is read as an int and only compared with zero.
                boolean isKioskApp;
                if (cursor.getInt(isKioskAppIndex) != 0) {
                    isKioskApp = true;
                } else {
                    isKioskApp = false;
                }

                // The argument order must match the ApplicationInfo constructor. Adding a column
                // means changing the index lookup above, the read below it and this call together.
                ApplicationInfo info = new ApplicationInfo(key, id, packageName, versionCode, url, hash,
                        synchronizationPending, installationRule, isAppInstalled, isAppVerified, verificationTimeStamp,
                        appVersionId, appVersionUrl, defaultAppSource, defaultAppState, applicationName, isGPlay,
                        googleProductId, productId, applicationId, versionName, hashString, downloadUrl, apkPath,
                        minSdkVersion, releaseName, iconUrl, isInstalled, permissions, isWhitelisted, appState,
                        uninstallable, dataClearable, cacheClearable, installerPackage, device, identityHash,
                        isInternal, isLaunchable, splitApkPaths, availableVersionCodes, isKioskApp);
                result.add(info);
            }
            return result;

        } finally {
            // This runs on every exit, including an exception from a converter or the constructor,
            // so the cursor is closed before the exception leaves the method.
            cursor.close();
            query.g();
        }
    }

    /**
     * Lists the package name and version code of every row with no filter, so internal and
     * uninstalled packages are included, unlike in getAllApplicationInfos. Returns an empty list
     * when the table is empty.
     */
    @Override
    public List<PackageVersionInfo> getAllPackageVersions() {
        // The count passed with the SQL matches its ? placeholders: none here, and 1 in the
        // single-package lookups, which bind position 1.
        final RoomSQLiteQuery query = RoomSQLiteQuery.c("SELECT packageName, versionCode FROM ApplicationInfo", 0);
        this.database.b();
        Cursor cursor = DBUtil.b(this.database, query, false, null);
        try {
            int packageNameIndex = CursorUtil.b(cursor, "packageName");
            int versionCodeIndex = CursorUtil.b(cursor, "versionCode");
            final List<PackageVersionInfo> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final String packageName = cursor.getString(packageNameIndex);
                // This is read as a primitive long, without the isNull check that the full-row
                // queries apply to versionCode.
                final long versionCode = cursor.getLong(versionCodeIndex);
                final PackageVersionInfo versionInfo = new PackageVersionInfo(packageName, versionCode);
                result.add(versionInfo);
            }
            return result;
        } finally {
            cursor.close();
            query.g();
        }
    }

    /**
     * Any argument may be null. A null is bound as SQL NULL, not rejected.
     */
    @Override
    public void updateSourceAndState(String appSource, String appState, String packageName) {
        database.b();
        final SupportSQLiteStatement stmt = insertStatement.a();
        int argIndex = 1;
        if (appState == null)
            stmt.bindNull(argIndex);
        else
            stmt.bindString(argIndex, appState);
        // These positions must match the placeholders of the shared statement: appState at 1,
        // packageName at both 2 and 3, and appSource at 4. Reordering this method's parameters
        // does not move them.
        argIndex = 2;
        if (packageName == null)
            stmt.bindNull(argIndex);
        else
            stmt.bindString(argIndex, packageName);
        argIndex = 3;
        if (packageName == null)
            stmt.bindNull(argIndex);
        else
            stmt.bindString(argIndex, packageName);
        argIndex = 4;
        if (appSource == null)
            stmt.bindNull(argIndex);
        else
            stmt.bindString(argIndex, appSource);
        // Everything from here to the finally block sits in one try. If executeUpdateDelete
        // throws, the call after it is skipped, and the finally calls still run in the order
        // written.
        database.c();
        try {
            stmt.executeUpdateDelete();
            database.v();
        } finally {
            database.h();
            insertStatement.f(stmt);
        }
    }

    /**
     * Returns the number of rows that executeUpdateDelete reports as affected. The initial 0 is
     * never returned, because an exception leaves through the finally block instead.
     */
    @Override
    public int deleteAll() {
        database.b();
        final SupportSQLiteStatement stmt = deleteAll.a();
        database.c();
        int affectedRows = 0;
        try {
            affectedRows = stmt.executeUpdateDelete();
            database.v();
            return affectedRows;
        } finally {
            database.h();
            deleteAll.f(stmt);
        }
    }

    /**
     * Binds packageName as the statement's only argument, or NULL when packageName is null, and
     * returns the affected-row count reported by executeUpdateDelete.
     */
    @Override
    public int countPackage(String packageName) {
            database.b();
            final SupportSQLiteStatement stmt = deleteByPackageStatement.a();
            int argIndex = 1;
            if (packageName == null)
                stmt.bindNull(argIndex);
            else
                stmt.bindString(argIndex, packageName);
            database.c();
            int affectedRows = 0;
            try {
                affectedRows = stmt.executeUpdateDelete();
                database.v();
                return affectedRows;
            } finally {
                database.h();
                deleteByPackageStatement.f(stmt);
            }
        }

    /**
     * The whole list goes through one adapter call inside one try, so the line after it runs only
     * if the entire list is handled without an exception. An empty list passes through the same
     * sequence.
     */
    @Override
    public void insertApplicationInfos(List<ApplicationInfo> applicationInfos) {
        database.b();
        database.c();
        try {
            insertionAdapter.h(applicationInfos);
            database.v();
        } finally {
            database.h();
        }
    }

    /**
     * Returns the first matching row's name, version code and hash, or null when no row has this
     * package name. A null packageName is bound as NULL, and = never matches NULL, so that case
     * always returns null.
     */
    @Override
    public PackageIdentity getPackageIdentity(String packageName) {
        String sql = "SELECT packageName, versionCode, hash FROM ApplicationInfo WHERE packageName = ?";
        final RoomSQLiteQuery query = RoomSQLiteQuery.c(sql, 1);
        if (packageName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, packageName);
        }
        this.database.b();
        Cursor result = DBUtil.b(this.database, query, false, null);
        try {
            final int packageNameIndex = CursorUtil.b(result, "packageName");
            final int versionCodeIndex = CursorUtil.b(result, "versionCode");
            final int hashIndex = CursorUtil.b(result, "hash");
            // This stays null when the cursor is empty. If several rows share the name, only the
            // first one read is used.
            PackageIdentity pInfo = null;
            if (result.moveToFirst()) {
                final String storedPackageName = result.getString(packageNameIndex);
                final long versionCode = result.getLong(versionCodeIndex);
                final String hash = result.getString(hashIndex);
                pInfo = new PackageIdentity(storedPackageName, versionCode, hash);
            }
            return pInfo;
        } finally {
            result.close();
            query.g();
        }
    }

    /**
     * Uses the same row mapping as getAllApplicationInfos but without its filter, so internal and
     * uninstalled packages are found too. Returns null when nothing matches, which includes a null
     * packageName.
     */
    @Override
    public ApplicationInfo get(String packageName) {
        String sql = "SELECT * FROM ApplicationInfo WHERE packageName = ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.c(sql, 1);
        if (packageName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, packageName);
        }

        this.database.b();
        Cursor cursor = DBUtil.b(this.database, query, false, null);

        // Declared outside the try so it can be returned after the finally block has run. It stays
        // null if moveToFirst finds no row.
        ApplicationInfo info = null;
        try {
            int keyIndex = CursorUtil.b(cursor, "key");
            int idIndex = CursorUtil.b(cursor, "id");
            int packageNameIndex = CursorUtil.b(cursor, "packageName");
            int versionCodeIndex = CursorUtil.b(cursor, "versionCode");
            int urlIndex = CursorUtil.b(cursor, "url");
            int hashIndex = CursorUtil.b(cursor, "hash");
            int synchronizationPendingIndex = CursorUtil.b(cursor, "synchronizationPending");
            int installationRuleIndex = CursorUtil.b(cursor, "installationRule");
            int isAppInstalledIndex = CursorUtil.b(cursor, "isAppInstalled");
            int isAppVerifiedIndex = CursorUtil.b(cursor, "isAppVerified");
            int verificationTimeStampIndex = CursorUtil.b(cursor, "verificationTimeStamp");
            int appVersionIdIndex = CursorUtil.b(cursor, "appVersionId");
            int appVersionUrlIndex = CursorUtil.b(cursor, "appVersionUrl");
            int defaultAppSourceIndex = CursorUtil.b(cursor, "defaultAppSource");
            int defaultAppStateIndex = CursorUtil.b(cursor, "defaultAppState");
            int applicationNameIndex = CursorUtil.b(cursor, "applicationName");
            int isGPlayIndex = CursorUtil.b(cursor, "isGPlay");
            int googleProductIdIndex = CursorUtil.b(cursor, "googleProductId");
            int productIdIndex = CursorUtil.b(cursor, "productId");
            int applicationIdIndex = CursorUtil.b(cursor, "applicationId");
            int versionNameIndex = CursorUtil.b(cursor, "versionName");
            int hashStringIndex = CursorUtil.b(cursor, "hashString");
            int downloadUrlIndex = CursorUtil.b(cursor, "downloadUrl");
            int apkPathIndex = CursorUtil.b(cursor, "apkPath");
            int minSdkVersionIndex = CursorUtil.b(cursor, "minSdkVersion");
            int releaseNameIndex = CursorUtil.b(cursor, "releaseName");
            int iconUrlIndex = CursorUtil.b(cursor, "iconUrl");
            int isInstalledIndex = CursorUtil.b(cursor, "isInstalled");
            int permissionsIndex = CursorUtil.b(cursor, "permissions");
            int isWhitelistedIndex = CursorUtil.b(cursor, "isWhitelisted");
            int appStateIndex = CursorUtil.b(cursor, "appState");
            int uninstallableIndex = CursorUtil.b(cursor, "uninstallable");
            int dataClearableIndex = CursorUtil.b(cursor, "dataClearable");
            int cacheClearableIndex = CursorUtil.b(cursor, "cacheClearable");
            int installerPackageIndex = CursorUtil.b(cursor, "installerPackage");
            int deviceIndex = CursorUtil.b(cursor, "device");
            int identityHashIndex = CursorUtil.b(cursor, "identityHash");
            int isInternalIndex = CursorUtil.b(cursor, "isInternal");
            int isLaunchableIndex = CursorUtil.b(cursor, "isLaunchable");
            int splitApkPathsIndex = CursorUtil.b(cursor, "splitApkPaths");
            int availableVersionCodesIndex = CursorUtil.b(cursor, "availableVersionCodes");
            int isKioskAppIndex = CursorUtil.b(cursor, "isKioskApp");
            if (cursor.moveToFirst()) {
                int key = cursor.getInt(keyIndex);
                String id = cursor.getString(idIndex);
                // Named apart from the parameter packageName. The value passed to the constructor
                // comes from the row, not from the argument.
                String storedPackageName = cursor.getString(packageNameIndex);
                Long versionCode = cursor.isNull(versionCodeIndex) ? null : cursor.getLong(versionCodeIndex);
                String url = cursor.getString(urlIndex);
                String hash = cursor.getString(hashIndex);
                // Same three-state flag mapping as in getAllApplicationInfos: NULL becomes null, 0
                // becomes false, and any other integer becomes true.
                Integer rawValue = cursor.isNull(synchronizationPendingIndex) ? null : cursor.getInt(synchronizationPendingIndex);
                Boolean synchronizationPending = rawValue == null ? null : rawValue.intValue() != 0;
                String installationRule = cursor.getString(installationRuleIndex);
                rawValue = cursor.isNull(isAppInstalledIndex) ? null : cursor.getInt(isAppInstalledIndex);
                Boolean isAppInstalled = rawValue == null ? null : rawValue.intValue() != 0;
                rawValue = cursor.isNull(isAppVerifiedIndex) ? null : cursor.getInt(isAppVerifiedIndex);
                Boolean isAppVerified = rawValue == null ? null : rawValue.intValue() != 0;
                Long verificationTimeStamp = cursor.isNull(verificationTimeStampIndex) ? null : cursor.getLong(verificationTimeStampIndex);
                String appVersionId = cursor.getString(appVersionIdIndex);
                String appVersionUrl = cursor.getString(appVersionUrlIndex);
                String defaultAppSource = cursor.getString(defaultAppSourceIndex);
                String defaultAppState = cursor.getString(defaultAppStateIndex);
                String applicationName = cursor.getString(applicationNameIndex);
                rawValue = cursor.isNull(isGPlayIndex) ? null : cursor.getInt(isGPlayIndex);
                Boolean isGPlay;
                if (rawValue == null) {
                    isGPlay = null;
                } else {
                    isGPlay = rawValue.intValue() != 0;
                }

                String googleProductId = cursor.getString(googleProductIdIndex);
                String productId = cursor.getString(productIdIndex);
                String applicationId = cursor.getString(applicationIdIndex);
                String versionName = cursor.getString(versionNameIndex);
                String hashString = cursor.getString(hashStringIndex);
                String downloadUrl = cursor.getString(downloadUrlIndex);
                String apkPath = cursor.getString(apkPathIndex);
                String minSdkVersion = cursor.getString(minSdkVersionIndex);
                String releaseName = cursor.getString(releaseNameIndex);
                String iconUrl = cursor.getString(iconUrlIndex);
                rawValue = cursor.isNull(isInstalledIndex) ? null : cursor.getInt(isInstalledIndex);
                Boolean isInstalled;
                if (rawValue == null) {
                    isInstalled = null;
                } else {
                    isInstalled = rawValue.intValue() != 0;
                }

                Permission[] permissions = ApplicationInfo.PermissionTypeConverter.fromPermissionStringToArray(cursor.getString(permissionsIndex));
                rawValue = cursor.isNull(isWhitelistedIndex) ? null : cursor.getInt(isWhitelistedIndex);
                Boolean isWhitelisted;
                if (rawValue == null) {
                    isWhitelisted = null;
                } else {
                    isWhitelisted = rawValue.intValue() != 0;
                }

                String appState = cursor.getString(appStateIndex);
                rawValue = cursor.isNull(uninstallableIndex) ? null : cursor.getInt(uninstallableIndex);
                Boolean uninstallable;
                if (rawValue == null) {
                    uninstallable = null;
                } else {
                    uninstallable = rawValue.intValue() != 0;
                }

                rawValue = cursor.isNull(dataClearableIndex) ? null : cursor.getInt(dataClearableIndex);
                Boolean dataClearable;
                if (rawValue == null) {
                    dataClearable = null;
                } else {
                    dataClearable = rawValue.intValue() != 0;
                }

                rawValue = cursor.isNull(cacheClearableIndex) ? null : cursor.getInt(cacheClearableIndex);
                Boolean cacheClearable;
                if (rawValue == null) {
                    cacheClearable = null;
                } else {
                    cacheClearable = rawValue.intValue() != 0;
                }

                String installerPackage = cursor.getString(installerPackageIndex);
                String device = cursor.getString(deviceIndex);
                String identityHash = cursor.getString(identityHashIndex);
                rawValue = cursor.isNull(isInternalIndex) ? null : cursor.getInt(isInternalIndex);
                Boolean isInternal;
                if (rawValue == null) {
                    isInternal = null;
                } else {
                    isInternal = rawValue.intValue() != 0;
                }

                rawValue = cursor.isNull(isLaunchableIndex) ? null : cursor.getInt(isLaunchableIndex);
                Boolean isLaunchable;
                if (rawValue == null) {
                    isLaunchable = null;
                } else {
                    isLaunchable = rawValue.intValue() != 0;
                }

                List<String> splitApkPaths = ApplicationInfo.PermissionTypeConverter.fromStringToList(cursor.getString(splitApkPathsIndex));
                String[] availableVersionCodes = ApplicationInfo.PermissionTypeConverter.fromStringToArray(cursor.getString(availableVersionCodesIndex));
                // As in getAllApplicationInfos, this flag is a primitive boolean that is only
                // compared with zero.
                boolean isKioskApp;
                if (cursor.getInt(isKioskAppIndex) != 0) {
                    isKioskApp = true;
                } else {
                    isKioskApp = false;
                }

                // This is kept in step with the same call in getAllApplicationInfos. A column
                // added there needs the same index, read and argument here.
                info = new ApplicationInfo(key, id, storedPackageName, versionCode, url, hash,
                        synchronizationPending, installationRule, isAppInstalled, isAppVerified, verificationTimeStamp,
                        appVersionId, appVersionUrl, defaultAppSource, defaultAppState, applicationName, isGPlay,
                        googleProductId, productId, applicationId, versionName, hashString, downloadUrl, apkPath,
                        minSdkVersion, releaseName, iconUrl, isInstalled, permissions, isWhitelisted, appState,
                        uninstallable, dataClearable, cacheClearable, installerPackage, device, identityHash,
                        isInternal, isLaunchable, splitApkPaths, availableVersionCodes, isKioskApp);
            }
        } finally {
            // As in getAllApplicationInfos, this runs on every exit, so the cursor is closed even
            // when the mapping throws.
            cursor.close();
            query.g();
        }
        return info;
    }

}
