package com.ralrilin.elrarex.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;

/*
 * Room DAO implementation for ApplicationInfo rows. The constructor sets up the entity
 * adapters and the shared SQL statements used to insert, replace, update and delete rows.
 */
public final class ApplicationInfoDaoImpl implements ApplicationDao {

    private final RoomDatabase database;
    /**
     * Insert adapter whose query uses INSERT OR REPLACE, so a conflicting row is overwritten.
     */
    private final EntityInsertionAdapter<ApplicationInfo> insertOrReplaceAdapter2;
    /**
     * Insert adapter whose query uses INSERT OR IGNORE, so a conflicting row is kept and the new
     * entity is dropped.
     */
    private final EntityInsertionAdapter<ApplicationInfo> insertionAdapter;
    /**
     * Full-row update matched by key. Every column is overwritten, including columns the entity
     * leaves null.
     */
    private final EntityDeletionOrUpdateAdapter<ApplicationInfo> updateAdapter;
    /**
     * The single-purpose statements below are shared. Room hands out the same compiled statement
     * again for later calls, so every placeholder must be rebound on each use.
     */
    private final SharedSQLiteStatement updateVerificationByPackage;
    private final SharedSQLiteStatement resetVerificationStatement;
    private final SharedSQLiteStatement updateHashAndInstalled;
    private final SharedSQLiteStatement markInstalledPendingSync;
    private final SharedSQLiteStatement updateSyncStatement;
    private final SharedSQLiteStatement markUninstalled;
    private final SharedSQLiteStatement setKioskApp;
    private final SharedSQLiteStatement clearKioskApp;
    private final SharedSQLiteStatement deleteAll;
    private final SharedSQLiteStatement updateDefaultAppState;
    private final SharedSQLiteStatement updateAppState;
    private final SharedSQLiteStatement updateDefaultSourceStateAndAppState;
    private final SharedSQLiteStatement resetAppSource;
    private final SharedSQLiteStatement updateApplicationStatement;
    private final SharedSQLiteStatement updateApplicationWithoutDefaultState;
    private final SharedSQLiteStatement updateAppMetadata;
    private final SharedSQLiteStatement updateAppMetadataWithHash;
    private final SharedSQLiteStatement updateVersionDetails;
    private final SharedSQLiteStatement updateFullAppDetails;
    private final SharedSQLiteStatement updateSourceStateAndInstalled;
    private final SharedSQLiteStatement updateSourceStateNameAndInstalled;
    private final SharedSQLiteStatement updateApplicationName;

    /**
     * Builds every adapter and shared statement once, up front. Each one holds its SQL text, and
     * Room compiles that text only when the statement is first used. Every statement targets the
     * same ApplicationInfo table, so a column rename has to be applied to each query string below
     * as well as to the bind code.
     */
    public ApplicationInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertOrReplaceAdapter2 = new EntityInsertionAdapter<ApplicationInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ApplicationInfo info) {
                // Bind indexes follow the column order in createQuery exactly: 1 is key, 42 is
                // isKioskApp. Reordering either side without the other writes values into the
                // wrong columns. A key of 0 is turned into NULL by the query, not here.
                statement.bindLong(1, info.getKey());
                if (info.getId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, info.getId());
                }

                if (info.getPackageName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, info.getPackageName());
                }

                if (info.getVersionCode() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, info.getVersionCode().longValue());
                }

                if (info.getUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, info.getUrl());
                }

                if (info.getHash() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, info.getHash());
                }

                // Nullable Booleans are stored as three states: 1 for true, 0 for false, NULL for
                // null. The single flag variable is reused for every Boolean column. It is
                // assigned in both branches before each bind, so no value carries over from one
                // column to the next.
                Boolean synchronizationPending = info.getSynchronizationPending();
                // launchable is kept apart from flag and starts as null. It is set only when
                // isLaunchable() is non-null, so a null value binds NULL to column 39.
                Integer launchable = null;
                Integer flag;
                if (synchronizationPending == null) {
                    flag = null;
                } else {
                    flag = info.getSynchronizationPending() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, flag.intValue());
                }

                if (info.getInstallationRule() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, info.getInstallationRule());
                }

                if (info.isAppInstalled() == null) {
                    flag = null;
                } else {
                    flag = info.isAppInstalled() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, flag.intValue());
                }

                if (info.isAppVerified() == null) {
                    flag = null;
                } else {
                    flag = info.isAppVerified() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, flag.intValue());
                }

                if (info.getVerificationTimeStamp() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, info.getVerificationTimeStamp().longValue());
                }

                if (info.getAppVersionId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, info.getAppVersionId());
                }

                if (info.getAppVersionUrl() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, info.getAppVersionUrl());
                }

                if (info.getDefaultAppSource() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, info.getDefaultAppSource());
                }

                if (info.getDefaultAppState() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, info.getDefaultAppState());
                }

                if (info.getApplicationName() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, info.getApplicationName());
                }

                if (info.isGPlay() == null) {
                    flag = null;
                } else {
                    flag = info.isGPlay() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, flag.intValue());
                }

                if (info.getGoogleProductId() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, info.getGoogleProductId());
                }

                if (info.getProductId() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, info.getProductId());
                }

                if (info.getApplicationId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, info.getApplicationId());
                }

                if (info.getVersionName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, info.getVersionName());
                }

                if (info.getHashString() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, info.getHashString());
                }

                if (info.getDownloadUrl() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, info.getDownloadUrl());
                }

                if (info.getApkPath() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, info.getApkPath());
                }

                if (info.getMinSdkVersion() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, info.getMinSdkVersion());
                }

                if (info.getReleaseName() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, info.getReleaseName());
                }

                if (info.getIconUrl() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, info.getIconUrl());
                }

                if (info.isInstalled() == null) {
                    flag = null;
                } else {
                    flag = info.isInstalled() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindLong(28, flag.intValue());
                }

                // The permissions array is stored as one string produced by the converter. A null
                // result is written as NULL rather than as an empty string.
                String permissions = ApplicationInfo.PermissionTypeConverter.fromPermissionArrayToString(info.getPermissions());
                if (permissions == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, permissions);
                }

                if (info.isWhitelisted() == null) {
                    flag = null;
                } else {
                    flag = info.isWhitelisted() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindLong(30, flag.intValue());
                }

                if (info.getAppState() == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, info.getAppState());
                }

                if (info.getUninstallable() == null) {
                    flag = null;
                } else {
                    flag = info.getUninstallable() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindLong(32, flag.intValue());
                }

                if (info.getDataClearable() == null) {
                    flag = null;
                } else {
                    flag = info.getDataClearable() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindLong(33, flag.intValue());
                }

                if (info.getCacheClearable() == null) {
                    flag = null;
                } else {
                    flag = info.getCacheClearable() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindLong(34, flag.intValue());
                }

                if (info.getInstallerPackage() == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindString(35, info.getInstallerPackage());
                }

                if (info.getDevice() == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindString(36, info.getDevice());
                }

                if (info.getIdentityHash() == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindString(37, info.getIdentityHash());
                }

                if (info.isInternal() == null) {
                    flag = null;
                } else {
                    flag = info.isInternal() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindLong(38, flag.intValue());
                }

                if (info.isLaunchable() != null) {
                    launchable = info.isLaunchable() ? 1 : 0;
                }

                if (launchable == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindLong(39, launchable.intValue());
                }

                // Split APK paths and available version codes share the same list-to-string
                // converter. Each result is checked for null separately, so either column can be
                // NULL while the other has a value.
                String converted = ApplicationInfo.PermissionTypeConverter.fromListToString(info.getSplitApkPaths());
                if (converted == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindString(40, converted);
                }

                converted = ApplicationInfo.PermissionTypeConverter.fromListToString(info.getAvailableVersionCodes());
                if (converted == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, converted);
                }

                // Unlike the other Boolean columns there is no null branch here, so isKioskApp
                // always receives 1 or 0 and never NULL.
                statement.bindLong(42, info.isKioskApp() ? 1 : 0);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound key of 0 into NULL, so an entity whose key is still 0
                // is written without an explicit key value. Any other key is written as given.
                // With OR REPLACE, a row that conflicts on a unique or primary-key constraint is
                // deleted and the new row takes its place. None of the old row's columns survive
                // unless this entity carries them too.
                return "INSERT OR REPLACE INTO `ApplicationInfo` (`key`,`id`,`packageName`,`versionCode`,`url`,`hash`,`synchronizationPending`,`installationRule`,`isAppInstalled`,`isAppVerified`,`verificationTimeStamp`,`appVersionId`,`appVersionUrl`,`defaultAppSource`,`defaultAppState`,`applicationName`,`isGPlay`,`googleProductId`,`productId`,`applicationId`,`versionName`,`hashString`,`downloadUrl`,`apkPath`,`minSdkVersion`,`releaseName`,`iconUrl`,`isInstalled`,`permissions`,`isWhitelisted`,`appState`,`uninstallable`,`dataClearable`,`cacheClearable`,`installerPackage`,`device`,`identityHash`,`isInternal`,`isLaunchable`,`splitApkPaths`,`availableVersionCodes`,`isKioskApp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.insertionAdapter = new EntityInsertionAdapter<ApplicationInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ApplicationInfo info) {
                statement.bindLong(1, info.getKey());
                if (info.getId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, info.getId());
                }

                if (info.getPackageName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, info.getPackageName());
                }

                if (info.getVersionCode() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, info.getVersionCode().longValue());
                }

                if (info.getUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, info.getUrl());
                }

                if (info.getHash() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, info.getHash());
                }

                // Same three-state Boolean encoding as in the replacing adapter: 1, 0, or NULL for
                // a null getter. Column 39 again uses its own launchable variable.
                Boolean synchronizationPending = info.getSynchronizationPending();
                Integer launchable = null;
                Integer flag;
                if (synchronizationPending == null) {
                    flag = null;
                } else {
                    flag = info.getSynchronizationPending() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, flag.intValue());
                }

                if (info.getInstallationRule() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, info.getInstallationRule());
                }

                if (info.isAppInstalled() == null) {
                    flag = null;
                } else {
                    flag = info.isAppInstalled() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, flag.intValue());
                }

                if (info.isAppVerified() == null) {
                    flag = null;
                } else {
                    flag = info.isAppVerified() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, flag.intValue());
                }

                if (info.getVerificationTimeStamp() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, info.getVerificationTimeStamp().longValue());
                }

                if (info.getAppVersionId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, info.getAppVersionId());
                }

                if (info.getAppVersionUrl() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, info.getAppVersionUrl());
                }

                if (info.getDefaultAppSource() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, info.getDefaultAppSource());
                }

                if (info.getDefaultAppState() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, info.getDefaultAppState());
                }

                if (info.getApplicationName() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, info.getApplicationName());
                }

                if (info.isGPlay() == null) {
                    flag = null;
                } else {
                    flag = info.isGPlay() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, flag.intValue());
                }

                if (info.getGoogleProductId() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, info.getGoogleProductId());
                }

                if (info.getProductId() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, info.getProductId());
                }

                if (info.getApplicationId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, info.getApplicationId());
                }

                if (info.getVersionName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, info.getVersionName());
                }

                if (info.getHashString() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, info.getHashString());
                }

                if (info.getDownloadUrl() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, info.getDownloadUrl());
                }

                if (info.getApkPath() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, info.getApkPath());
                }

                if (info.getMinSdkVersion() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, info.getMinSdkVersion());
                }

                if (info.getReleaseName() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, info.getReleaseName());
                }

                if (info.getIconUrl() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, info.getIconUrl());
                }

                if (info.isInstalled() == null) {
                    flag = null;
                } else {
                    flag = info.isInstalled() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindLong(28, flag.intValue());
                }

                String permissions = ApplicationInfo.PermissionTypeConverter.fromPermissionArrayToString(info.getPermissions());
                if (permissions == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, permissions);
                }

                if (info.isWhitelisted() == null) {
                    flag = null;
                } else {
                    flag = info.isWhitelisted() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindLong(30, flag.intValue());
                }

                if (info.getAppState() == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, info.getAppState());
                }

                if (info.getUninstallable() == null) {
                    flag = null;
                } else {
                    flag = info.getUninstallable() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindLong(32, flag.intValue());
                }

                if (info.getDataClearable() == null) {
                    flag = null;
                } else {
                    flag = info.getDataClearable() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindLong(33, flag.intValue());
                }

                if (info.getCacheClearable() == null) {
                    flag = null;
                } else {
                    flag = info.getCacheClearable() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindLong(34, flag.intValue());
                }

                if (info.getInstallerPackage() == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindString(35, info.getInstallerPackage());
                }

                if (info.getDevice() == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindString(36, info.getDevice());
                }

                if (info.getIdentityHash() == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindString(37, info.getIdentityHash());
                }

                if (info.isInternal() == null) {
                    flag = null;
                } else {
                    flag = info.isInternal() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindLong(38, flag.intValue());
                }

                if (info.isLaunchable() != null) {
                    launchable = info.isLaunchable() ? 1 : 0;
                }

                if (launchable == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindLong(39, launchable.intValue());
                }

                String converted = ApplicationInfo.PermissionTypeConverter.fromListToString(info.getSplitApkPaths());
                if (converted == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindString(40, converted);
                }

                converted = ApplicationInfo.PermissionTypeConverter.fromListToString(info.getAvailableVersionCodes());
                if (converted == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, converted);
                }

                // Always 1 or 0, never NULL, matching the replacing adapter.
                statement.bindLong(42, info.isKioskApp() ? 1 : 0);
            }

            @Override
            public String createQuery() {
                // Same column list and nullif(?, 0) key handling as the replacing adapter. The
                // difference is OR IGNORE: a conflicting row is left untouched and the new entity
                // is silently dropped, with no exception thrown.
                return "INSERT OR IGNORE INTO `ApplicationInfo` (`key`,`id`,`packageName`,`versionCode`,`url`,`hash`,`synchronizationPending`,`installationRule`,`isAppInstalled`,`isAppVerified`,`verificationTimeStamp`,`appVersionId`,`appVersionUrl`,`defaultAppSource`,`defaultAppState`,`applicationName`,`isGPlay`,`googleProductId`,`productId`,`applicationId`,`versionName`,`hashString`,`downloadUrl`,`apkPath`,`minSdkVersion`,`releaseName`,`iconUrl`,`isInstalled`,`permissions`,`isWhitelisted`,`appState`,`uninstallable`,`dataClearable`,`cacheClearable`,`installerPackage`,`device`,`identityHash`,`isInternal`,`isLaunchable`,`splitApkPaths`,`availableVersionCodes`,`isKioskApp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        new EntityDeletionOrUpdateAdapter<ApplicationInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ApplicationInfo info) {
                statement.bindLong(1, info.getKey());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `ApplicationInfo` WHERE `key` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ApplicationInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ApplicationInfo info) {
                statement.bindLong(1, info.getKey());
                if (info.getId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, info.getId());
                }

                if (info.getPackageName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, info.getPackageName());
                }

                if (info.getVersionCode() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, info.getVersionCode().longValue());
                }

                if (info.getUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, info.getUrl());
                }

                if (info.getHash() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, info.getHash());
                }

                // Bindings 1 to 42 repeat the insert adapters' column order, including NULL for
                // null Booleans and for null converter results.
                Boolean synchronizationPending = info.getSynchronizationPending();
                Integer launchable = null;
                Integer flag;
                if (synchronizationPending == null) {
                    flag = null;
                } else {
                    flag = info.getSynchronizationPending() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, flag.intValue());
                }

                if (info.getInstallationRule() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, info.getInstallationRule());
                }

                if (info.isAppInstalled() == null) {
                    flag = null;
                } else {
                    flag = info.isAppInstalled() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, flag.intValue());
                }

                if (info.isAppVerified() == null) {
                    flag = null;
                } else {
                    flag = info.isAppVerified() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, flag.intValue());
                }

                if (info.getVerificationTimeStamp() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, info.getVerificationTimeStamp().longValue());
                }

                if (info.getAppVersionId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, info.getAppVersionId());
                }

                if (info.getAppVersionUrl() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, info.getAppVersionUrl());
                }

                if (info.getDefaultAppSource() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, info.getDefaultAppSource());
                }

                if (info.getDefaultAppState() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, info.getDefaultAppState());
                }

                if (info.getApplicationName() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, info.getApplicationName());
                }

                if (info.isGPlay() == null) {
                    flag = null;
                } else {
                    flag = info.isGPlay() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, flag.intValue());
                }

                if (info.getGoogleProductId() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, info.getGoogleProductId());
                }

                if (info.getProductId() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, info.getProductId());
                }

                if (info.getApplicationId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, info.getApplicationId());
                }

                if (info.getVersionName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, info.getVersionName());
                }

                if (info.getHashString() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, info.getHashString());
                }

                if (info.getDownloadUrl() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, info.getDownloadUrl());
                }

                if (info.getApkPath() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, info.getApkPath());
                }

                if (info.getMinSdkVersion() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, info.getMinSdkVersion());
                }

                if (info.getReleaseName() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, info.getReleaseName());
                }

                if (info.getIconUrl() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, info.getIconUrl());
                }

                if (info.isInstalled() == null) {
                    flag = null;
                } else {
                    flag = info.isInstalled() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindLong(28, flag.intValue());
                }

                String permissions = ApplicationInfo.PermissionTypeConverter.fromPermissionArrayToString(info.getPermissions());
                if (permissions == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, permissions);
                }

                if (info.isWhitelisted() == null) {
                    flag = null;
                } else {
                    flag = info.isWhitelisted() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindLong(30, flag.intValue());
                }

                if (info.getAppState() == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, info.getAppState());
                }

                if (info.getUninstallable() == null) {
                    flag = null;
                } else {
                    flag = info.getUninstallable() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindLong(32, flag.intValue());
                }

                if (info.getDataClearable() == null) {
                    flag = null;
                } else {
                    flag = info.getDataClearable() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindLong(33, flag.intValue());
                }

                if (info.getCacheClearable() == null) {
                    flag = null;
                } else {
                    flag = info.getCacheClearable() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindLong(34, flag.intValue());
                }

                if (info.getInstallerPackage() == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindString(35, info.getInstallerPackage());
                }

                if (info.getDevice() == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindString(36, info.getDevice());
                }

                if (info.getIdentityHash() == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindString(37, info.getIdentityHash());
                }

                if (info.isInternal() == null) {
                    flag = null;
                } else {
                    flag = info.isInternal() ? 1 : 0;
                }

                if (flag == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindLong(38, flag.intValue());
                }

                if (info.isLaunchable() != null) {
                    launchable = info.isLaunchable() ? 1 : 0;
                }

                if (launchable == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindLong(39, launchable.intValue());
                }

                String converted = ApplicationInfo.PermissionTypeConverter.fromListToString(info.getSplitApkPaths());
                if (converted == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindString(40, converted);
                }

                converted = ApplicationInfo.PermissionTypeConverter.fromListToString(info.getAvailableVersionCodes());
                if (converted == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, converted);
                }

                // isKioskApp is again bound without a null branch, so the update always stores 1
                // or 0.
                statement.bindLong(42, info.isKioskApp() ? 1 : 0);
                // Index 43 feeds the WHERE clause and sits after the 42 SET values. If a column is
                // added to the SET list, this index must move with it.
                statement.bindLong(43, info.getKey());
            }

            @Override
            public String createQuery() {
                // OR ABORT means a constraint violation fails this statement, undoes its changes
                // and throws. The row is found by the key bound last (index 43). The key bound
                // first (index 1) is written back as the new key, so both come from the same
                // getter and the key never changes here.
                return "UPDATE OR ABORT `ApplicationInfo` SET `key` = ?,`id` = ?,`packageName` = ?,`versionCode` = ?,`url` = ?,`hash` = ?,`synchronizationPending` = ?,`installationRule` = ?,`isAppInstalled` = ?,`isAppVerified` = ?,`verificationTimeStamp` = ?,`appVersionId` = ?,`appVersionUrl` = ?,`defaultAppSource` = ?,`defaultAppState` = ?,`applicationName` = ?,`isGPlay` = ?,`googleProductId` = ?,`productId` = ?,`applicationId` = ?,`versionName` = ?,`hashString` = ?,`downloadUrl` = ?,`apkPath` = ?,`minSdkVersion` = ?,`releaseName` = ?,`iconUrl` = ?,`isInstalled` = ?,`permissions` = ?,`isWhitelisted` = ?,`appState` = ?,`uninstallable` = ?,`dataClearable` = ?,`cacheClearable` = ?,`installerPackage` = ?,`device` = ?,`identityHash` = ?,`isInternal` = ?,`isLaunchable` = ?,`splitApkPaths` = ?,`availableVersionCodes` = ?,`isKioskApp` = ? WHERE `key` = ?";
            }
        };
        this.updateVerificationByPackage = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholders: 1 isAppVerified, 2 verificationTimeStamp, 3 packageName. Every row
                // with that package name is updated, and a NULL package name matches no row.
                return "UPDATE ApplicationInfo SET isAppVerified = ?, verificationTimeStamp = ? WHERE packageName= ?";
            }
        };
        this.resetVerificationStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Clears verification on every row whose timestamp differs from the bound value.
                // In SQL a comparison against NULL is never true. Rows with a NULL
                // verificationTimeStamp are therefore left as they are, and binding NULL here
                // updates no rows at all.
                return "UPDATE ApplicationInfo SET isAppVerified = 0 WHERE verificationTimeStamp != ?";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM ApplicationInfo WHERE packageName = ?";
            }
        };
        this.updateHashAndInstalled = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholders: 1 hash, 2 isAppInstalled, 3 packageName.
                return "UPDATE ApplicationInfo SET hash = ? , isAppInstalled = ? WHERE packageName= ?";
            }
        };
        this.markInstalledPendingSync = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only rows with isAppInstalled exactly 1 are flagged. Rows where it is 0 or NULL
                // keep their current synchronizationPending value.
                return "UPDATE ApplicationInfo SET synchronizationPending = 1 WHERE isAppInstalled = 1";
            }
        };
        this.updateSyncStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholders: 1 synchronizationPending, 2 packageName.
                return "UPDATE ApplicationInfo SET synchronizationPending = ? WHERE packageName= ?";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE ApplicationInfo SET isAppInstalled = ?, synchronizationPending = ? WHERE packageName = ?";
            }
        };
        this.markUninstalled = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // appState is always cleared to NULL along with the two bound flags. Placeholders:
                // 1 isAppInstalled, 2 synchronizationPending, 3 packageName.
                return "UPDATE ApplicationInfo SET appState = NULL, isAppInstalled = ?, synchronizationPending = ? WHERE packageName = ?";
            }
        };
        this.setKioskApp = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Sets the flag only on rows with the given package name. Other rows keep theirs,
                // so more than one row can carry isKioskApp = 1 unless clearKioskApp runs first.
                return "UPDATE ApplicationInfo SET isKioskApp = 1 WHERE packageName = ?";
            }
        };
        this.clearKioskApp = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The WHERE clause limits the write to rows that are currently 1. Rows already 0
                // are not touched.
                return "UPDATE ApplicationInfo SET isKioskApp = 0 WHERE isKioskApp = 1";
            }
        };
        this.deleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row in the table. There is no filter and no per-row key.
                return "DELETE FROM ApplicationInfo";
            }
        };
        this.updateDefaultAppState = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholders: 1 defaultAppState, 2 packageName. appState is left unchanged.
                return "UPDATE ApplicationInfo SET defaultAppState = ? WHERE packageName = ?";
            }
        };
        this.updateAppState = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholders: 1 appState, 2 packageName. defaultAppState is left unchanged.
                return "UPDATE ApplicationInfo SET appState = ? WHERE packageName = ?";
            }
        };
        this.updateDefaultSourceStateAndAppState = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholders: 1 defaultAppSource, 2 defaultAppState, 3 appState, 4 packageName.
                return "UPDATE ApplicationInfo SET defaultAppSource = ?, defaultAppState = ?, appState = ? WHERE packageName = ?";
            }
        };
        this.resetAppSource = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Besides the three bound source and state values, this always marks the row
                // pending sync, clears installationRule to NULL and sets isGPlay to 0.
                // Placeholders: 1 defaultAppSource, 2 defaultAppState, 3 appState, 4 packageName.
                return "UPDATE ApplicationInfo SET synchronizationPending = 1, defaultAppSource = ?, defaultAppState = ?, appState = ?, installationRule = NULL, isGPlay = 0 WHERE packageName = ?";
            }
        };
        this.updateApplicationStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // 19 placeholders. In order: 1 defaultAppSource, 2 defaultAppState, 3 appState, 4
                // isGPlay, 5 googleProductId, 6 productId, 7 applicationId, 8 versionName, 9 hash,
                // 10 apkPath, 11 minSdkVersion, 12 releaseName, 13 iconUrl, 14 versionCode, 15
                // url, 16 appVersionId, 17 installationRule, 18 verificationTimeStamp, 19
                // packageName. synchronizationPending is not touched.
                return "UPDATE ApplicationInfo SET defaultAppSource = ?, defaultAppState = ?, appState = ?, isGPlay=?, googleProductId=?, productId=?, applicationId = ?, versionName=?, hash=?, apkPath=?, minSdkVersion=?, releaseName=?, iconUrl=?, versionCode=?, url=?, appVersionId=?, installationRule=?, verificationTimeStamp=? WHERE packageName = ?";
            }
        };
        this.updateApplicationWithoutDefaultState = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Same as updateApplicationStatement but without defaultAppState, so every later
                // index shifts down by one. appState is 2, verificationTimeStamp is 17, and
                // packageName is 18. defaultAppState keeps its stored value.
                return "UPDATE ApplicationInfo SET defaultAppSource=?, appState = ?, isGPlay=?, googleProductId=?, productId=?, applicationId = ?, versionName=?, hash=?, apkPath=?, minSdkVersion=?, releaseName=?, iconUrl=?, versionCode=?, url=?, appVersionId=?, installationRule=?, verificationTimeStamp=? WHERE packageName = ?";
            }
        };
        this.updateAppMetadata = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Always sets synchronizationPending to 1. packageName appears twice: index 2 is
                // the new value and index 16 selects the row. Binding different values renames the
                // package, so later lookups must use the new name. 16 placeholders in total, and
                // hash is not touched.
                return "UPDATE ApplicationInfo SET synchronizationPending = 1, applicationName = ?, packageName = ?, versionCode = ?, versionName = ?, productId = ?, isWhitelisted = ?, appState = ?, uninstallable = ?, dataClearable = ?, cacheClearable = ?, installerPackage = ?, device = ?, identityHash = ?, isInternal = ?, isLaunchable = ? WHERE packageName = ?";
            }
        };
        this.updateAppMetadataWithHash = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Same as updateAppMetadata with hash inserted at index 5, so every later index
                // moves up by one. isLaunchable is 16 and the selecting packageName is 17.
                return "UPDATE ApplicationInfo SET synchronizationPending = 1, applicationName = ?, packageName = ?, versionCode = ?, versionName = ?, hash = ?, productId = ?, isWhitelisted = ?, appState = ?, uninstallable = ?, dataClearable = ?, cacheClearable = ?, installerPackage = ?, device = ?, identityHash = ?, isInternal = ?, isLaunchable = ? WHERE packageName = ?";
            }
        };
        this.updateVersionDetails = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Always marks the row pending sync. Index 1 is the new packageName and index 7 is
                // the one that selects the row. Placeholders 2 to 6 are versionCode, hash, url,
                // appVersionUrl and minSdkVersion.
                return "UPDATE ApplicationInfo SET synchronizationPending = 1, packageName = ?, versionCode = ?, hash = ?, url = ?, appVersionUrl = ?, minSdkVersion = ? WHERE packageName = ?";
            }
        };
        this.updateFullAppDetails = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // 25 placeholders, always with synchronizationPending set to 1. Index 2 is the new
                // packageName and index 25 is the one that selects the row. The middle runs in SQL
                // order: 8 defaultAppState, 9 appState, 18 url, 19 installationRule, 20 isGPlay,
                // 21 defaultAppSource, 22 appVersionId, 23 appVersionUrl, 24 minSdkVersion.
                return "UPDATE ApplicationInfo SET synchronizationPending = 1, applicationName = ?, packageName = ?, versionCode = ?, versionName = ?, hash = ?, productId = ?, isWhitelisted = ?, defaultAppState = ?, appState = ?, uninstallable = ?, dataClearable = ?, cacheClearable = ?, installerPackage = ?, device = ?, identityHash = ?, isInternal = ?, isLaunchable = ?, url = ?, installationRule =?, isGPlay = ?, defaultAppSource = ?, appVersionId = ?, appVersionUrl = ?, minSdkVersion = ? WHERE packageName = ?";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE ApplicationInfo SET isGPlay = 0 WHERE packageName = ?";
            }
        };
        this.updateSourceStateAndInstalled = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholders: 1 defaultAppSource, 2 defaultAppState, 3 appState, 4
                // isAppInstalled, 5 packageName.
                return "UPDATE ApplicationInfo SET defaultAppSource=?,defaultAppState=?, appState=?, isAppInstalled=? WHERE packageName=?";
            }
        };
        this.updateSourceStateNameAndInstalled = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Same as the previous statement with applicationName at index 4, so
                // isAppInstalled moves to 5 and packageName to 6.
                return "UPDATE ApplicationInfo SET defaultAppSource=?, defaultAppState=?, appState=?, applicationName=?, isAppInstalled=? WHERE packageName=?";
            }
        };
        this.updateApplicationName = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholders: 1 applicationName, 2 packageName.
                return "UPDATE ApplicationInfo SET applicationName=? WHERE packageName=?";
            }
        };
    }
}
