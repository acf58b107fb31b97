/*
 * Reads and writes rows of the ApplicationInfo table through Room's low-level helpers, with no
 * generated query methods in between. The constructor builds two insertion adapters, two
 * delete-or-update adapters and a set of shared statements, one fixed UPDATE or DELETE text each.
 * Write methods acquire one of these statements, bind arguments by position, run it between
 * beginTransaction and endTransaction, and then release it. Most read methods take a pooled
 * RoomSQLiteQuery, find columns by name, rebuild ApplicationInfo objects field by field, and close
 * the cursor and release the query in finally. Methods that call ApplicationDao.DefaultImpls wrap
 * the interface's default body in one outer transaction, so any DAO calls it makes share that
 * transaction.
 */
package com.ralrilin.elrarex.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import android.database.Cursor;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import com.ralrilin.elrarex.models.PackageIdentity;
import com.ralrilin.elrarex.models.PackageVersionInfo;
import com.ralrilin.elrarex.models.device_template.AppListElement;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo.PermissionTypeConverter;
import com.ralrilin.elrarex.models.device_template.Permission;
import com.ralrilin.packagesync.PendingSyncState;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import kotlinx.coroutines.flow.Flow;

/*
 * Room DAO implementation for ApplicationInfo rows. The constructor sets up the entity
 * adapters and the shared SQL statements used to insert, replace, update and delete rows.
 */
public final class ApplicationInfoDaoImpl implements ApplicationDao {

    /**
     * The Room database that owns the connection. Every adapter, shared statement and pooled query
     * in this class is tied to it, and every transaction begins and ends on it.
     */
    private final RoomDatabase database;
    /**
     * Adapter for INSERT OR REPLACE of whole entities. insertApplicationInfos and insertAll use
     * it, so a row that clashes on a unique column is replaced rather than kept.
     */
    private final EntityInsertionAdapter<ApplicationInfo> insertOrReplaceAdapter2;
    /**
     * Adapter for INSERT OR IGNORE of whole entities. insert and insertAppInfo use it, so a row
     * that clashes on a unique column is skipped and the stored row stays as it was.
     */
    private final EntityInsertionAdapter<ApplicationInfo> insertionAdapter;
    /**
     * Adapter that rewrites all 42 columns of the row whose key matches the entity's key. update
     * uses it and gets back the number of rows changed.
     */
    private final EntityDeletionOrUpdateAdapter<ApplicationInfo> updateAdapter;
    /**
     * Deletes the row matched by key; its statement is also run with a key bound directly.
     */
    private final EntityDeletionOrUpdateAdapter<ApplicationInfo> deleteByKeyAdapter;
    /**
     * Sets isAppVerified and verificationTimeStamp for one packageName. updateInstallProgress
     * acquires it.
     */
    private final SharedSQLiteStatement updateVerificationByPackage;
    /**
     * Sets isAppVerified to 0 on rows whose verificationTimeStamp differs from the bound value.
     * markAppsUnverifiedExcept acquires it.
     */
    private final SharedSQLiteStatement resetVerificationStatement;
    /**
     * Sets hash and isAppInstalled for one packageName. updateAppStateAndRank acquires it.
     */
    private final SharedSQLiteStatement updateHashAndInstalled;
    /**
     * Takes no arguments and sets synchronizationPending to 1 on installed rows. resetAppStates
     * acquires it.
     */
    private final SharedSQLiteStatement markInstalledPendingSync;
    /**
     * Sets synchronizationPending for one packageName. updateSourceRank acquires it.
     */
    private final SharedSQLiteStatement updateSyncStatement;
    /**
     * Deletes all rows carrying one packageName. deleteByPackage acquires it and returns the
     * count.
     */
    private final SharedSQLiteStatement deleteByPackageStatement;
    /**
     * Sets isAppInstalled and synchronizationPending for one packageName. updateAppSourceRank
     * acquires it.
     */
    private final SharedSQLiteStatement updateInstalledAndSync;
    private final SharedSQLiteStatement markUninstalled;
    /**
     * Sets isKioskApp to 1 for one packageName without touching the flag on any other row. The
     * setKioskApp method acquires it.
     */
    private final SharedSQLiteStatement setKioskApp;
    /**
     * Clears isKioskApp on every row that has it set. resetAllRowsWithCount acquires it, so the
     * count it returns is the number of rows that were flagged.
     */
    private final SharedSQLiteStatement clearKioskApp;
    /**
     * Deletes every row of the table. The deleteAll method acquires it and returns how many rows
     * went.
     */
    private final SharedSQLiteStatement deleteAll;
    /**
     * Sets defaultAppState on the rows matching one packageName. updateDeviceIdentity acquires it.
     */
    private final SharedSQLiteStatement updateDefaultAppState;
    /**
     * Sets appState on the rows matching one packageName. The updateAppState method acquires it.
     */
    private final SharedSQLiteStatement updateAppState;
    /**
     * Sets defaultAppSource, defaultAppState and appState together for one packageName.
     * refreshApplication acquires it.
     */
    private final SharedSQLiteStatement updateDefaultSourceStateAndAppState;
    /**
     * Resets the source fields of one package and forces synchronizationPending to 1,
     * installationRule to NULL and isGPlay to 0. updateAppSourceState acquires it.
     */
    private final SharedSQLiteStatement resetAppSource;
    /**
     * Eighteen SET columns plus the WHERE packageName, nineteen placeholders in all.
     * updateTemplateApp acquires it.
     */
    private final SharedSQLiteStatement updateApplicationStatement;
    /**
     * Like updateApplicationStatement but without defaultAppState: seventeen SET columns plus the
     * WHERE packageName, eighteen placeholders. updateApplicationInfoExtras acquires it.
     */
    private final SharedSQLiteStatement updateApplicationWithoutDefaultState;
    /**
     * Fifteen bound SET columns plus the WHERE packageName, with synchronizationPending fixed to
     * 1. updateAppListElementInfo acquires it.
     */
    private final SharedSQLiteStatement updateAppMetadata;
    /**
     * Like updateAppMetadata plus hash: sixteen bound SET columns and the WHERE packageName, with
     * synchronizationPending fixed to 1. updateAppListInfo acquires it.
     */
    private final SharedSQLiteStatement updateAppMetadataWithHash;
    /**
     * Six bound SET columns plus the WHERE packageName, with synchronizationPending fixed to 1.
     * updateVersionInfo acquires it.
     */
    private final SharedSQLiteStatement updateVersionDetails;
    /**
     * The widest partial update: twenty-four bound SET columns plus the WHERE packageName, with
     * synchronizationPending fixed to 1. updateApplicationDetails acquires it.
     */
    private final SharedSQLiteStatement updateFullAppDetails;
    /**
     * Sets defaultAppSource, defaultAppState, appState and isAppInstalled for one packageName.
     * updateAppDetails acquires it.
     */
    private final SharedSQLiteStatement updateSourceStateAndInstalled;
    /**
     * Same as updateSourceStateAndInstalled with applicationName added: five SET columns plus the
     * WHERE. updateAppDetailsWithName acquires it.
     */
    private final SharedSQLiteStatement updateSourceStateNameAndInstalled;
    /**
     * Sets applicationName for one packageName. The updateApplicationName method acquires it.
     */
    private final SharedSQLiteStatement updateApplicationName;

    /**
     * Builds every adapter and shared statement once, against the same database. Room's
     * SharedSQLiteStatement compiles its SQL text only when first acquired, so construction itself
     * runs nothing against the table. Each anonymous class only supplies createQuery, and bind
     * where an entity is involved.
     */
    public ApplicationInfoDaoImpl(RoomDatabase database) {
        // Stored before the adapters are built, because each adapter and statement below is
        // constructed with the same database instance.
        this.database = database;
        // The bind method fills the 42 placeholders in exactly the column order listed in
        // createQuery. Adding, removing or reordering a column means editing both in step, and
        // also the matching bind in insertionAdapter and updateAdapter.
        this.insertOrReplaceAdapter2 = new EntityInsertionAdapter<ApplicationInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ApplicationInfo info) {
                statement.bindLong(1, info.getKey());
                // Nullable strings follow one pattern: null goes to bindNull, anything else to
                // bindString. This keeps NULL distinct from the empty string.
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

                // versionCode is a boxed Long. The null check must come before longValue, which
                // would throw on null; otherwise it is stored as a 64-bit integer.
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

                // Nullable Booleans are stored as SQLite integers. Null stays NULL, true becomes 1
                // and false becomes 0, so Boolean.TRUE at this field binds 1 at position 7.
                Boolean synchronizationPending = info.getSynchronizationPending();
                // Held apart from flag and set only when isLaunchable is non-null, so a null
                // isLaunchable reaches position 39 as NULL.
                Integer launchable = null;
                // Shared scratch value for every nullable Boolean. Each block assigns it, either
                // null or 0/1, right before binding, so a value from an earlier column is never
                // carried into a later one.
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

                // installationRule at position 8 is a plain string. Queries such as
                // getCountByInstallationRule and findAppsByPackageAndStates later match on it by
                // equality.
                if (info.getInstallationRule() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, info.getInstallationRule());
                }

                // isAppInstalled at position 9 follows the tri-state rule. Queries elsewhere test
                // isAppInstalled = 1, so a NULL here counts as not installed in those filters.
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

                // isAppVerified at position 10 follows the tri-state rule.
                // markAppsUnverifiedExcept and getWhitelistedPackageNames both act on this column.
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

                // verificationTimeStamp at position 11 is a boxed Long, so null must be caught
                // before unboxing.
                if (info.getVerificationTimeStamp() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, info.getVerificationTimeStamp().longValue());
                }

                // Positions 12 to 16 are the five plain strings appVersionId, appVersionUrl,
                // defaultAppSource, defaultAppState and applicationName.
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

                // isGPlay at position 17 follows the tri-state rule. findApplicationsByPackages
                // filters on isGPlay = 1, so a NULL here leaves the row out.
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

                // Positions 18 to 27 are the ten plain strings googleProductId through iconUrl.
                // Each gets NULL when its getter returns null.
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

                // isInstalled at position 28 is a separate flag from isAppInstalled at position 9.
                // Both exist, and markPackagesInstalled sets them together.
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

                // The Permission array is flattened to one string by PermissionTypeConverter. If
                // the converter returns null, the column is NULL. The readers call
                // fromPermissionStringToArray to undo it, so both directions must use the same
                // format.
                String permissions = ApplicationInfo.PermissionTypeConverter.fromPermissionArrayToString(info.getPermissions());
                if (permissions == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, permissions);
                }

                // Positions 30 to 34 are isWhitelisted, the string appState, and the three
                // tri-state flags uninstallable, dataClearable and cacheClearable.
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

                // Positions 35 to 37 are the plain strings installerPackage, device and
                // identityHash.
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

                // isInternal at position 38 follows the tri-state rule. The filters isInternal = 0
                // in getAllApplicationInfos and related queries exclude rows where it is NULL.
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

                // The launchable local starts as null, so a null isLaunchable leaves it null and
                // the next block binds NULL.
                if (info.isLaunchable() != null) {
                    launchable = info.isLaunchable() ? 1 : 0;
                }

                if (launchable == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindLong(39, launchable.intValue());
                }

                // splitApkPaths is flattened with fromListToString, and the readers restore it
                // with fromStringToList. The converter's result is bound as NULL when it returns
                // null.
                String converted = ApplicationInfo.PermissionTypeConverter.fromListToString(info.getSplitApkPaths());
                if (converted == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindString(40, converted);
                }

                // converted is reused for availableVersionCodes. The readers restore this column
                // with fromStringToArray.
                converted = ApplicationInfo.PermissionTypeConverter.fromListToString(info.getAvailableVersionCodes());
                if (converted == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, converted);
                }

                // isKioskApp is a primitive boolean, so it is always bound as 0 or 1 and never
                // NULL. That is why readers can use a plain getInt for this column.
                statement.bindLong(42, info.isKioskApp() ? 1 : 0);
            }

            @Override
            public String createQuery() {
                // Forty-two columns and forty-two placeholders. With OR REPLACE, SQLite removes
                // any existing row that clashes on a unique column or the key before inserting, so
                // a save with key 7 replaces row 7 entirely rather than merging fields.
                return "INSERT OR REPLACE INTO `ApplicationInfo` (`key`,`id`,`packageName`,`versionCode`,`url`,`hash`,`synchronizationPending`,`installationRule`,`isAppInstalled`,`isAppVerified`,`verificationTimeStamp`,`appVersionId`,`appVersionUrl`,`defaultAppSource`,`defaultAppState`,`applicationName`,`isGPlay`,`googleProductId`,`productId`,`applicationId`,`versionName`,`hashString`,`downloadUrl`,`apkPath`,`minSdkVersion`,`releaseName`,`iconUrl`,`isInstalled`,`permissions`,`isWhitelisted`,`appState`,`uninstallable`,`dataClearable`,`cacheClearable`,`installerPackage`,`device`,`identityHash`,`isInternal`,`isLaunchable`,`splitApkPaths`,`availableVersionCodes`,`isKioskApp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Binds exactly like insertOrReplaceAdapter2; only createQuery differs. The two bind
        // bodies must be kept identical by hand.
        this.insertionAdapter = new EntityInsertionAdapter<ApplicationInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ApplicationInfo info) {
                // Same key rule as the replace adapter: 0 goes through nullif and becomes NULL, so
                // SQLite assigns a new key.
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

                statement.bindLong(42, info.isKioskApp() ? 1 : 0);
            }

            @Override
            public String createQuery() {
                // OR IGNORE makes a clash on a unique column or the key skip the row silently
                // instead of throwing. The existing row keeps all its old values.
                return "INSERT OR IGNORE INTO `ApplicationInfo` (`key`,`id`,`packageName`,`versionCode`,`url`,`hash`,`synchronizationPending`,`installationRule`,`isAppInstalled`,`isAppVerified`,`verificationTimeStamp`,`appVersionId`,`appVersionUrl`,`defaultAppSource`,`defaultAppState`,`applicationName`,`isGPlay`,`googleProductId`,`productId`,`applicationId`,`versionName`,`hashString`,`downloadUrl`,`apkPath`,`minSdkVersion`,`releaseName`,`iconUrl`,`isInstalled`,`permissions`,`isWhitelisted`,`appState`,`uninstallable`,`dataClearable`,`cacheClearable`,`installerPackage`,`device`,`identityHash`,`isInternal`,`isLaunchable`,`splitApkPaths`,`availableVersionCodes`,`isKioskApp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Binds only the key. The delete matches on key alone, so every other field of the entity
        // passed in is ignored.
        this.deleteByKeyAdapter = new EntityDeletionOrUpdateAdapter<ApplicationInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ApplicationInfo info) {
                // Key goes to position 1, the only placeholder in the DELETE text below.
                statement.bindLong(1, info.getKey());
            }

            @Override
            public String createQuery() {
                // One row at most, since the match is on key. A key not in the table deletes
                // nothing and reports 0.
                return "DELETE FROM `ApplicationInfo` WHERE `key` = ?";
            }
        };
        // Binds all 42 columns as in the insert adapters, then the key once more at position 43
        // for the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ApplicationInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ApplicationInfo info) {
                // Key is also written into SET key = ?, with the same value as the WHERE, so the
                // row keeps its key.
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

                statement.bindLong(42, info.isKioskApp() ? 1 : 0);
                // Position 43 is the WHERE key = ?, which selects the row that all of the SET
                // values above are applied to.
                statement.bindLong(43, info.getKey());
            }

            @Override
            public String createQuery() {
                // UPDATE OR ABORT makes a constraint violation stop this statement and throw; the
                // transaction opened by update is then ended without success. There is no nullif
                // on key here, so an entity with key 0 only matches a row literally keyed 0.
                return "UPDATE OR ABORT `ApplicationInfo` SET `key` = ?,`id` = ?,`packageName` = ?,`versionCode` = ?,`url` = ?,`hash` = ?,`synchronizationPending` = ?,`installationRule` = ?,`isAppInstalled` = ?,`isAppVerified` = ?,`verificationTimeStamp` = ?,`appVersionId` = ?,`appVersionUrl` = ?,`defaultAppSource` = ?,`defaultAppState` = ?,`applicationName` = ?,`isGPlay` = ?,`googleProductId` = ?,`productId` = ?,`applicationId` = ?,`versionName` = ?,`hashString` = ?,`downloadUrl` = ?,`apkPath` = ?,`minSdkVersion` = ?,`releaseName` = ?,`iconUrl` = ?,`isInstalled` = ?,`permissions` = ?,`isWhitelisted` = ?,`appState` = ?,`uninstallable` = ?,`dataClearable` = ?,`cacheClearable` = ?,`installerPackage` = ?,`device` = ?,`identityHash` = ?,`isInternal` = ?,`isLaunchable` = ?,`splitApkPaths` = ?,`availableVersionCodes` = ?,`isKioskApp` = ? WHERE `key` = ?";
            }
        };
        this.updateVerificationByPackage = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Three placeholders in order: the verified flag, the timestamp, then the
                // packageName to match.
                return "UPDATE ApplicationInfo SET isAppVerified = ?, verificationTimeStamp = ? WHERE packageName= ?";
            }
        };
        this.resetVerificationStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // NULL != value is NULL in SQL, not true. Rows whose verificationTimeStamp is NULL
                // therefore keep their isAppVerified; only rows with a different non-NULL stamp
                // are reset.
                return "UPDATE ApplicationInfo SET isAppVerified = 0 WHERE verificationTimeStamp != ?";
            }
        };
        this.deleteByPackageStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row carrying the packageName, not only the first one. A NULL
                // argument matches nothing.
                return "DELETE FROM ApplicationInfo WHERE packageName = ?";
            }
        };
        this.updateHashAndInstalled = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Three placeholders: hash, isAppInstalled, then packageName.
                return "UPDATE ApplicationInfo SET hash = ? , isAppInstalled = ? WHERE packageName= ?";
            }
        };
        this.markInstalledPendingSync = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only rows with isAppInstalled exactly 1 are marked. Rows with 0, NULL or any
                // other integer keep their synchronizationPending.
                return "UPDATE ApplicationInfo SET synchronizationPending = 1 WHERE isAppInstalled = 1";
            }
        };
        this.updateSyncStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Two placeholders: the new synchronizationPending value, then packageName.
                return "UPDATE ApplicationInfo SET synchronizationPending = ? WHERE packageName= ?";
            }
        };
        this.updateInstalledAndSync = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Three placeholders: isAppInstalled, synchronizationPending, then packageName.
                return "UPDATE ApplicationInfo SET isAppInstalled = ?, synchronizationPending = ? WHERE packageName = ?";
            }
        };
        this.markUninstalled = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE ApplicationInfo SET appState = NULL, isAppInstalled = ?, synchronizationPending = ? WHERE packageName = ?";
            }
        };
        this.setKioskApp = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Sets the flag on the rows matching the package and leaves it on any other row,
                // so two rows can end up flagged unless clearKioskApp runs first.
                return "UPDATE ApplicationInfo SET isKioskApp = 1 WHERE packageName = ?";
            }
        };
        this.clearKioskApp = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The WHERE limits the update to flagged rows, so executeUpdateDelete counts only
                // rows that actually had the flag. With two flagged rows it reports 2.
                return "UPDATE ApplicationInfo SET isKioskApp = 0 WHERE isKioskApp = 1";
            }
        };
        this.deleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause: every row is removed and the count reports them all.
                return "DELETE FROM ApplicationInfo";
            }
        };
        this.updateDefaultAppState = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Two placeholders: defaultAppState, then packageName.
                return "UPDATE ApplicationInfo SET defaultAppState = ? WHERE packageName = ?";
            }
        };
        this.updateAppState = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Two placeholders: appState, then packageName.
                return "UPDATE ApplicationInfo SET appState = ? WHERE packageName = ?";
            }
        };
        this.updateDefaultSourceStateAndAppState = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Four placeholders: defaultAppSource, defaultAppState, appState, then
                // packageName.
                return "UPDATE ApplicationInfo SET defaultAppSource = ?, defaultAppState = ?, appState = ? WHERE packageName = ?";
            }
        };
        this.resetAppSource = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only four placeholders. synchronizationPending = 1, installationRule = NULL and
                // isGPlay = 0 are written by the SQL itself on every matched row, whatever values
                // are bound.
                return "UPDATE ApplicationInfo SET synchronizationPending = 1, defaultAppSource = ?, defaultAppState = ?, appState = ?, installationRule = NULL, isGPlay = 0 WHERE packageName = ?";
            }
        };
        this.updateApplicationStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Nineteen placeholders: the eighteen SET columns in the order written, then the
                // WHERE packageName.
                return "UPDATE ApplicationInfo SET defaultAppSource = ?, defaultAppState = ?, appState = ?, isGPlay=?, googleProductId=?, productId=?, applicationId = ?, versionName=?, hash=?, apkPath=?, minSdkVersion=?, releaseName=?, iconUrl=?, versionCode=?, url=?, appVersionId=?, installationRule=?, verificationTimeStamp=? WHERE packageName = ?";
            }
        };
        this.updateApplicationWithoutDefaultState = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Eighteen placeholders: defaultAppSource first, then appState and the rest, with
                // the WHERE packageName last. defaultAppState is not in the list.
                return "UPDATE ApplicationInfo SET defaultAppSource=?, appState = ?, isGPlay=?, googleProductId=?, productId=?, applicationId = ?, versionName=?, hash=?, apkPath=?, minSdkVersion=?, releaseName=?, iconUrl=?, versionCode=?, url=?, appVersionId=?, installationRule=?, verificationTimeStamp=? WHERE packageName = ?";
            }
        };
        this.updateAppMetadata = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // packageName appears both in SET and in WHERE. The row is matched by its current
                // name and can be given a new one in the same update.
                return "UPDATE ApplicationInfo SET synchronizationPending = 1, applicationName = ?, packageName = ?, versionCode = ?, versionName = ?, productId = ?, isWhitelisted = ?, appState = ?, uninstallable = ?, dataClearable = ?, cacheClearable = ?, installerPackage = ?, device = ?, identityHash = ?, isInternal = ?, isLaunchable = ? WHERE packageName = ?";
            }
        };
        this.updateAppMetadataWithHash = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Same layout as updateAppMetadata with hash inserted after versionName, so every
                // later SET column shifts one position to the right.
                return "UPDATE ApplicationInfo SET synchronizationPending = 1, applicationName = ?, packageName = ?, versionCode = ?, versionName = ?, hash = ?, productId = ?, isWhitelisted = ?, appState = ?, uninstallable = ?, dataClearable = ?, cacheClearable = ?, installerPackage = ?, device = ?, identityHash = ?, isInternal = ?, isLaunchable = ? WHERE packageName = ?";
            }
        };
        this.updateVersionDetails = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // packageName is both SET at position 1 and WHERE at position 7.
                // synchronizationPending is forced to 1 without a placeholder.
                return "UPDATE ApplicationInfo SET synchronizationPending = 1, packageName = ?, versionCode = ?, hash = ?, url = ?, appVersionUrl = ?, minSdkVersion = ? WHERE packageName = ?";
            }
        };
        this.updateFullAppDetails = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Twenty-five placeholders: the twenty-four SET columns from applicationName
                // through minSdkVersion in the order written, then the WHERE packageName.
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
                // Five placeholders: defaultAppSource, defaultAppState, appState, isAppInstalled,
                // then packageName.
                return "UPDATE ApplicationInfo SET defaultAppSource=?,defaultAppState=?, appState=?, isAppInstalled=? WHERE packageName=?";
            }
        };
        this.updateSourceStateNameAndInstalled = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Six placeholders: defaultAppSource, defaultAppState, appState, applicationName,
                // isAppInstalled, then packageName.
                return "UPDATE ApplicationInfo SET defaultAppSource=?, defaultAppState=?, appState=?, applicationName=?, isAppInstalled=? WHERE packageName=?";
            }
        };
        this.updateApplicationName = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Two placeholders: applicationName, then packageName.
                return "UPDATE ApplicationInfo SET applicationName=? WHERE packageName=?";
            }
        };
    }

    /**
     * Counts rows whose installationRule equals the argument. A null argument is bound as NULL,
     * and installationRule = NULL is never true in SQL, so the result is then 0 even if some rows
     * have a NULL rule.
     */
    @Override
    public int getCountByInstallationRule(String installationRule) {
        // RoomSQLiteQuery.acquire takes a query object from Room's shared pool, sized here for one
        // argument. It must go back through release, which the finally block does after the cursor
        // is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM ApplicationInfo WHERE installationRule = ?", 1);
        if (installationRule == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, installationRule);
        }
        // Checks that this blocking query is not being run from inside a suspending,
        // coroutine-based Room transaction. Every blocking method here makes this check before
        // touching the database.
        database.assertNotSuspendingTransaction();
        // false tells DBUtil.query not to copy the result into memory before returning, and null
        // means no cancellation signal. The cursor stays open until finally.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // COUNT(*) returns exactly one row even for an empty table, so moveToFirst succeeds
            // and the 0 fallback only guards an unexpected empty cursor.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs the UPDATE held in updateApplicationWithoutDefaultState. Eighteen arguments fill its
     * eighteen placeholders strictly by position, in parameter order: appState first, packageName
     * last and matched by the WHERE. The n-th value lands in the n-th column named in that SQL.
     * defaultAppState is never written, and a packageName with no row changes nothing without
     * error.
     */
    @Override
    public void updateApplicationInfoExtras(String packageName, String appState, String appSource,
            Boolean whitelisted, String label, String versionName, String installerPackage,
            String appType, String iconUrl, String signatureChecksum, String source,
            String category, String deviceId, String appId, String applicationName,
            String appDescription, String appImageUrl, Long versionCode) {
        database.assertNotSuspendingTransaction();
        // acquire returns the single cached compiled statement when it is free, or compiles a
        // fresh one if another caller holds it. Either way it must come back through release.
        final SupportSQLiteStatement _stmt = updateApplicationWithoutDefaultState.acquire();
        // Each block sets _argIndex to an explicit number before binding, so positions stay fixed
        // even if one block is edited or removed.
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
        // Null stays NULL, true becomes 1 and false becomes 0. Boolean.FALSE therefore binds the
        // integer 0, not NULL.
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
            // bindLong unboxes versionCode here; the null case is handled just above, so this
            // branch never sees null.
            _stmt.bindLong(_argIndex, versionCode);
        }
        // The last position is the WHERE packageName. A null binds NULL and, because = NULL never
        // matches, the update touches no row.
        _argIndex = 18;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        // The transaction opens only after every value is bound. setTransactionSuccessful is
        // reached only if executeUpdateDelete returns normally, so a thrown error rolls the update
        // back.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // endTransaction commits when the transaction was marked successful and rolls back
            // otherwise. The statement is handed back to the cache only after that.
            database.endTransaction();
            updateApplicationWithoutDefaultState.release(_stmt);
        }
    }

    /**
     * Writes value into synchronizationPending for rows with this packageName, through
     * updateSyncStatement. The Integer is stored as given, so 2 stays 2. Readers turn any nonzero
     * value into true, while a query testing synchronizationPending = 1 would not match it. A null
     * value stores NULL, which the readers map to a null Boolean.
     */
    @Override
    public void updateSourceRank(String packageName, Integer value) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateSyncStatement.acquire();
        int _argIndex = 1;
        if (value == null) {
            _stmt.bindNull(_argIndex);
        } else {
            // intValue unboxes the Integer; the null branch above keeps null from reaching it.
            _stmt.bindLong(_argIndex, value.intValue());
        }
        _argIndex = 2;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateSyncStatement.release(_stmt);
        }
    }

    /**
     * Sets synchronizationPending to 1 on every row whose isAppInstalled is exactly 1, in one
     * statement. Rows with 0 or NULL keep their flag.
     */
    @Override
    public void resetAppStates() {
        database.assertNotSuspendingTransaction();
        // No argument to bind, so the statement goes straight from acquire into the transaction.
        final SupportSQLiteStatement _stmt = markInstalledPendingSync.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            markInstalledPendingSync.release(_stmt);
        }
    }

    // Runs the interface's default body inside a transaction.
    @Override
    public void saveAppListElement(AppListElement element) {
        // ApplicationDao.DefaultImpls holds the interface's default bodies as static methods that
        // take the DAO as their first argument. Passing this means any DAO call inside runs on
        // this object, and those calls' own transactions nest inside this outer one. Unlike the
        // direct methods, no assertNotSuspendingTransaction check comes first.
        database.beginTransaction();
        try {
            ApplicationDao.DefaultImpls.saveAppListElement(this, element);
            // Reached only when the default body returns normally. An exception skips it, and the
            // whole outer transaction, including any nested writes, is rolled back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets appState for rows with this packageName. A null value stores NULL, and a null
     * packageName matches no row because = NULL is never true.
     */
    @Override
    public void updateAppState(String packageName, String value) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateAppState.acquire();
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
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateAppState.release(_stmt);
        }
    }

    /**
     * Counts rows whose packageName equals the argument. The result can be above 1 only if nothing
     * in the schema keeps packageName unique; a null argument always yields 0.
     */
    @Override
    public int appCountForPackage(String packageName) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) from ApplicationInfo WHERE packageName = ?", 1);
        if (packageName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packageName);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs updateHashAndInstalled. value goes to position 1, the hash column; code to position 2,
     * isAppInstalled; packageName to position 3, the WHERE. code is stored as given, so 5 stores
     * 5. Readers then see true, but the isAppInstalled = 1 filters used by other queries will not
     * match that row.
     */
    @Override
    public void updateAppStateAndRank(String packageName, String value, int code) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateHashAndInstalled.acquire();
        int _argIndex = 1;
        if (value == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, value);
        }
        _argIndex = 2;
        // code is a primitive int, so there is no null branch and position 2 always holds an
        // integer.
        _stmt.bindLong(_argIndex, code);
        _argIndex = 3;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateHashAndInstalled.release(_stmt);
        }
    }

    /**
     * Writes value into applicationName for the rows matching packageName. A null value clears the
     * name to NULL.
     */
    @Override
    public void updateApplicationName(String packageName, String value) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateApplicationName.acquire();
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
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateApplicationName.release(_stmt);
        }
    }

    /**
     * Wraps the interface's default saveAppSourceState body in one transaction with this DAO
     * passed in. Everything the body writes commits together or not at all.
     */
    @Override
    public void saveAppSourceState(ApplicationInfo info) {
        database.beginTransaction();
        try {
            ApplicationDao.DefaultImpls.saveAppSourceState(this, info);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same wrapping as saveAppSourceState, around the default saveAppListElementInfo body.
     */
    @Override
    public void saveAppListElementInfo(ApplicationInfo info) {
        database.beginTransaction();
        try {
            ApplicationDao.DefaultImpls.saveAppListElementInfo(this, info);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the packageName of the first row with isKioskApp = 1, or null when no row is
     * flagged. There is no ORDER BY, so with several flagged rows the choice is whichever SQLite
     * yields first. Clearing with resetAllRowsWithCount before setKioskApp keeps a single row
     * flagged.
     */
    @Override
    public String getDpcPackageName() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT packageName FROM ApplicationInfo WHERE isKioskApp = 1", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // getString returns null for a NULL column, so a flagged row with no packageName also
            // yields null.
            return _cursor.moveToFirst() ? _cursor.getString(0) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts rows that match both packageName and appState. Either argument being null makes that
     * equality never true, so the count is 0.
     */
    @Override
    public int getPkgCountForAppState(String packageName, String appState) {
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
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Collects packageName from rows whose isAppVerified is exactly 1. The list is empty, not
     * null, when none match, and comes in no guaranteed order since there is no ORDER BY.
     */
    @Override
    public List<String> getWhitelistedPackageNames() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT packageName FROM ApplicationInfo WHERE isAppVerified = 1", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        final List<String> _result;
        try {
            // getCount sizes the list up front. moveToNext starts before the first row, so the
            // loop visits each row once.
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    /**
     * Runs clearKioskApp and returns how many rows lost the flag. With one flagged row the result
     * is 1, and with none it is 0.
     */
    @Override
    public int resetAllRowsWithCount() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = clearKioskApp.acquire();
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            clearKioskApp.release(_stmt);
        }
    }

    /**
     * Flags the rows matching packageName and returns how many rows were changed. 0 means no row
     * has that name. Other already flagged rows stay flagged.
     */
    @Override
    public int setKioskApp(String packageName) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = setKioskApp.acquire();
        if (packageName == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, packageName);
        }
        database.beginTransaction();
        try {
            // The count is captured before setTransactionSuccessful. The finally block still ends
            // the transaction before the value reaches the caller.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            setKioskApp.release(_stmt);
        }
    }

    /**
     * Wraps the default refreshApplicationInfo body in one transaction, so everything it reads and
     * writes through this DAO shares one commit.
     */
    @Override
    public void refreshApplicationInfo(ApplicationInfo info) {
        database.beginTransaction();
        try {
            ApplicationDao.DefaultImpls.refreshApplicationInfo(this, info);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The count from the default body is kept in a local, the transaction is marked successful,
     * and the finally ends it before the method returns that local.
     */
    @Override
    public int getAppCountForPackage(String packageName) {
        database.beginTransaction();
        try {
            final int _result = ApplicationDao.DefaultImpls.getAppCountForPackage(this, packageName);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs updateSourceStateAndInstalled. Five values bind by position in parameter order: label,
     * versionName, appState, the whitelisted Boolean as 0/1/NULL, and packageName last for the
     * WHERE. The n-th value goes to the n-th column named in that SQL.
     */
    @Override
    public void updateAppDetails(String label, String versionName, String appState, String packageName,
            Boolean whitelisted) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateSourceStateAndInstalled.acquire();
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
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateSourceStateAndInstalled.release(_stmt);
        }
    }

    /**
     * Wraps the default saveFullApplicationInfo body in one outer transaction with this DAO, so a
     * failure partway rolls back every write it made.
     */
    @Override
    public void saveFullApplicationInfo(ApplicationInfo info) {
        database.beginTransaction();
        try {
            ApplicationDao.DefaultImpls.saveFullApplicationInfo(this, info);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // The package name is bound twice: as a value and as the row key.
    @Override
    public void updateVersionInfo(String packageName, String label, String versionName, String appState,
            String appType, String iconUrl) {
        // Seven positions for six SET columns and the WHERE. Arguments bind in parameter order, so
        // positions 2 to 6 take label, versionName, appState, appType and iconUrl into the columns
        // listed at those places in updateVersionDetails. synchronizationPending is set to 1 by
        // the SQL.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateVersionDetails.acquire();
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
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateVersionDetails.release(_stmt);
        }
    }

    // Update the application info
    @Override
    public void updateAppListInfo(String label, String packageName, String versionName,
            String appState, String appType, String iconUrl, Boolean isGPlay, String installerPackage,
            Boolean whitelisted, Boolean appInstalled, Boolean isInstalled, String signatureChecksum,
            String appSource, String source, final Boolean isSynchronized, final Boolean hidden) {
        // Seventeen positions fill updateAppMetadataWithHash in parameter order: sixteen SET
        // columns and then packageName again for the WHERE. Each Boolean goes through the same
        // null, 1 or 0 conversion. The SQL itself sets synchronizationPending to 1 on the matched
        // row.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateAppMetadataWithHash.acquire();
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
        // Each Boolean argument gets its own final temporary, _tmp through _tmp_5, so each one is
        // converted and bound on its own.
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
        // packageName fills position 2 as a SET value and position 17 as the WHERE match, so the
        // row is found by the name it is given.
        _argIndex = 17;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateAppMetadataWithHash.release(_stmt);
        }
    }

    /**
     * Counts rows for packageName where the state string matches either appState or
     * defaultAppState. Example: package A has appState S and defaultAppState T; asking for S
     * counts it, asking for T counts it too, and asking for U gives 0.
     */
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
        // The same appState argument is bound a second time at position 3 for the defaultAppState
        // side of the OR.
        if (appState == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, appState);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Sets isAppInstalled and isInstalled to 1 on every row whose packageName is in the list, and
     * returns how many rows changed. With an empty list the SQL reads IN (), which SQLite accepts
     * and treats as false, so the result is 0.
     */
    @Override
    public int markPackagesInstalled(List<String> packageNames) {
        database.assertNotSuspendingTransaction();
        // The SQL is rebuilt on each call because the number of placeholders follows the list
        // size.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE ApplicationInfo SET isAppInstalled=1, isInstalled=1 WHERE packageName IN (");
        // Appends one placeholder per element, separated by commas. Three names give IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, packageNames.size());
        final String _sql = _stringBuilder.append(")").toString();
        // Compiled straight from the database rather than taken from a shared statement, since the
        // text changes with the list size. It is never handed back to a cache.
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : packageNames) {
            // A null element binds NULL, which matches no row inside IN. The other names still
            // match.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Three outcomes: null when no row has this packageName or its isGPlay is NULL, false when the
     * stored value is 0, and true for any other integer.
     */
    @Override
    public Boolean getIsGPlay(String packageName) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT isGPlay FROM ApplicationInfo WHERE packageName = ?", 1);
        if (packageName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packageName);
        }
        database.assertNotSuspendingTransaction();
        Boolean _result = null;
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                // isNull is checked before getInt, because getInt would read NULL as 0 and a
                // missing value would come back as false.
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
            _statement.release();
        }
        return _result;
    }

    /**
     * Sets synchronizationPending to 1 on every row whose packageName is in the list. It builds
     * and binds its SQL the same way as markPackagesInstalled but discards the count.
     */
    @Override
    public void markSynchronizationPending(List<String> packageNames) {
        database.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE ApplicationInfo SET synchronizationPending = 1 WHERE packageName in (");
        StringUtil.appendPlaceholders(_stringBuilder, packageNames.size());
        final String _sql = _stringBuilder.append(")").toString();
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : packageNames) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        database.beginTransaction();
        try {
            // With an empty list the IN () clause matches nothing, so the transaction commits
            // without changes.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns every packageName in the table in no guaranteed order. A row whose packageName is
     * NULL contributes a null entry.
     */
    @Override
    public List<String> getAllPackageNames() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT packageName FROM ApplicationInfo", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        final List<String> _result;
        try {
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    /**
     * Runs updateVerificationByPackage. installProgress goes to position 1, isAppVerified;
     * installTime to position 2, verificationTimeStamp; packageName to position 3, the WHERE.
     * Because markAppsUnverifiedExcept resets isAppVerified on rows stamped differently from its
     * argument, rows written here with time T survive a later reset called with T.
     */
    @Override
    public void updateInstallProgress(String packageName, int installProgress, long installTime) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateVerificationByPackage.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, installProgress);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, installTime);
        _argIndex = 3;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateVerificationByPackage.release(_stmt);
        }
    }

    /**
     * Wraps the default saveApplicationInfo body in one transaction with this DAO as its target.
     */
    @Override
    public void saveApplicationInfo(ApplicationInfo info) {
        database.beginTransaction();
        try {
            ApplicationDao.DefaultImpls.saveApplicationInfo(this, info);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Inserts the row and returns its row id.
    @Override
    public long insert(ApplicationInfo app) {
        // Inserts through the OR IGNORE adapter and returns the new row's key. A key of 0 on the
        // entity asks SQLite to assign one. When the row is ignored because of a clash, Android's
        // executeInsert reports -1.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            long _result = insertionAdapter.insertAndReturnId(app);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns packageName and sync flag for rows that are installed or still waiting to sync. Both
     * filters test for exactly 1, so rows with NULL in both columns are left out.
     */
    @Override
    public List<PendingSyncState> getPendingSyncStates() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT packageName,synchronizationPending FROM ApplicationInfo WHERE isAppInstalled = 1 OR synchronizationPending = 1",
                0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        final List<PendingSyncState> _result;
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            // Indexes are looked up by column name, so the order of the SELECT list does not
            // matter to the reads below.
            final int _cursorIndexOfSynchronizationPending = CursorUtil.getColumnIndexOrThrow(_cursor, "synchronizationPending");
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PendingSyncState _item = new PendingSyncState();
                _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                // getInt reads NULL as 0, so a row included only because isAppInstalled = 1 but
                // with a NULL sync flag reports false.
                _item.setSyncPending(_cursor.getInt(_cursorIndexOfSynchronizationPending) != 0);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    // Hands a single entity to the delete-or-update adapter and returns the affected row count.
    @Override
    public int update(ApplicationInfo app) {
        // Runs the UPDATE OR ABORT adapter for one entity, matched by its key, and returns the
        // rows changed: 1 when the key exists and 0 when it does not. A constraint failure throws
        // and rolls back.
        int _total = 0;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle binds the entity through the updateAdapter bind and executes it, returning
            // the count of rows changed.
            _total += updateAdapter.handle(app);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    // Hands the entities to the delete-or-update adapter and returns the affected row count.
    @Override
    public int deleteList(List<? extends ApplicationInfo> list) {
        // Deletes each entity's row by key, all inside one transaction, and returns the total
        // removed. Three entities of which two exist give 2. Only the key of each entity is read.
        int _total = 0;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handleMultiple reuses the one compiled DELETE for every element and sums the per-row
            // counts.
            _total += deleteByKeyAdapter.handleMultiple(list);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

  // Returns the ApplicationInfo row matching packageName and appState, or null if no row matches.
  @Override
  public ApplicationInfo findByPackageAndSource(final String packageName, final String appState) {
    // Selects all columns from the table, with the same filter as getPkgCountForAppState. That
    // method counts the matches; this one rebuilds the first match.
    final String _sql = "SELECT ApplicationInfo.* FROM ApplicationInfo WHERE packageName = ? AND appState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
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
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      // Every column is looked up by name before reading. getColumnIndexOrThrow throws if the
      // table lacks a column, so a schema change missing any of these names fails here rather than
      // reading the wrong field.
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
      final ApplicationInfo _result;
      // Only the first matching row is used; any further matches are ignored, and there is no
      // ORDER BY to decide which comes first.
      if(_cursor.moveToFirst()) {
        final int _tmpKey;
        // key is read as a Java int, which matches the int slot the ApplicationInfo constructor
        // takes for it.
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final Long _tmpVersionCode;
        // Nullable numbers check isNull first, because getLong would turn NULL into 0 and lose the
        // difference.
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
        // Booleans are rebuilt in two steps: NULL becomes null, then any nonzero integer becomes
        // true. A stored 2 therefore reads back as true, and 0 as false.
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
        // The permissions string goes back through PermissionTypeConverter into a Permission
        // array. What a NULL or empty string turns into is decided by the converter.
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
        // splitApkPaths and availableVersionCodes are the two other converter-backed columns. They
        // are decoded with fromStringToList and fromStringToArray, the counterparts of what the
        // adapters wrote.
        _tmpSplitApkPaths = ApplicationInfo.PermissionTypeConverter.fromStringToList(_tmp_12);
        final String[] _tmpAvailableVersionCodes;
        final String _tmp_13;
        _tmp_13 = _cursor.getString(_cursorIndexOfAvailableVersionCodes);
        _tmpAvailableVersionCodes = ApplicationInfo.PermissionTypeConverter.fromStringToArray(_tmp_13);
        final boolean _tmpIsKioskApp;
        final int _tmp_14;
        // isKioskApp is read without an isNull check. A NULL reads as 0 and so false, matching the
        // adapters, which always store 0 or 1 there.
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsKioskApp);
        _tmpIsKioskApp = _tmp_14 != 0;
        // The constructor arguments follow the 42 columns in the adapters' order. A new column
        // means adding an argument here in the same position as in bind.
        _result = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
      } else {
        // Returned when no row matches, so callers must check for null before using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all apps for the given installationRule whose packageName is NOT IN the blocklist.
  @Override
  public List<ApplicationInfo> findAppsByPackageAndStates(final String installationRule,
      final String[] blocklistPackages) {
    // The SQL is assembled per call because the blocklist length sets the number of placeholders.
    // Example: installationRule R with blocklist {a, b} gives "... installationRule = ? AND
    // packageName NOT IN (?,?)" with three arguments.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("ApplicationInfo.*");
    _stringBuilder.append(" FROM ApplicationInfo WHERE installationRule = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND packageName NOT IN (");
    // A null array throws NullPointerException here. An empty array gives NOT IN (), which SQLite
    // accepts and treats as true, so every row with the rule is returned.
    final int _inputSize = blocklistPackages.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for installationRule plus one per blocklisted name. In the example, 1 + 2 = 3
    // arguments.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (installationRule == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, installationRule);
    }
    _argIndex = 2;
    // Names bind from position 2 onward, right after the rule. A null entry binds NULL; NOT IN
    // with a NULL in the list is never true in SQL, so that call returns no rows.
    for (String _item : blocklistPackages) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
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
      // Each row becomes a fresh ApplicationInfo built exactly as in findByPackageAndSource. The
      // list keeps the cursor's order.
      final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ApplicationInfo _item_1;
        final int _tmpKey;
        // Every row is rebuilt with the same per-column rules as the single-row reader: isNull for
        // nullable numbers and booleans, plain getString for strings.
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
        _item_1 = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the shared delete statement with the given id bound, inside a transaction.
  @Override
  public void deleteApplicationInfoById(final long id) {
    database.assertNotSuspendingTransaction();
    // deleteByKeyAdapter is itself a shared statement, so acquiring it gives the compiled DELETE
    // ... WHERE key = ?. Binding id at position 1 does exactly what the adapter's own bind would
    // do with an entity.
    final SupportSQLiteStatement _stmt = deleteByKeyAdapter.acquire();
    int _argIndex = 1;
    // The id is bound as given, with no nullif, so 0 deletes only a row whose key really is 0.
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      // If executeUpdateDelete throws, database.setTransactionSuccessful() is skipped while database.endTransaction() still runs. The
      // number of deleted rows is discarded, so a missing id is not reported.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      // database.endTransaction() comes before the statement is returned, and both sit in finally so they run
      // on success and on failure.
      database.endTransaction();
      deleteByKeyAdapter.release(_stmt);
    }
  }

  /**
   * Clears isAppVerified on every row whose verificationTimeStamp is set and differs from the
   * argument. Example: rows stamped 100, 200 and NULL, called with 200, leave only the row stamped
   * 100 reset to 0; the 200 row and the NULL row keep their flags.
   */
  @Override
  public void markAppsUnverifiedExcept(final long verificationTimeStamp) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = resetVerificationStatement.acquire();
    // The timestamp is a primitive long, so it is always bound as a number and never NULL.
    _stmt.bindLong(1, verificationTimeStamp);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      resetVerificationStatement.release(_stmt);
    }
  }

  // Executes SELECT COUNT(*) FROM ApplicationInfo WHERE packageName = ? AND defaultAppState = ?.
  @Override
  public int countByPackageAndVersion(final String pckgName, final String version) {
    // Counts rows matching both packageName and defaultAppState. Either argument being null makes
    // its equality never true, so the result is 0.
    final String _sql = "SELECT COUNT(*) FROM ApplicationInfo WHERE packageName = ? AND defaultAppState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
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
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the first branch is the one normally taken.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Delegates to the interface's ApplicationInfoInserter inside a transaction.
  @Override
  public void updateAppInfoWithLatestValues(final ApplicationInfo applicationInfo) {
    // The inserter call and database.setTransactionSuccessful() share one try. If the inserter throws, database.setTransactionSuccessful() is
    // skipped and database.endTransaction() still runs.
    database.beginTransaction();
    try {
      // The default body receives this DAO, so whatever it reads or writes through it joins this
      // transaction.
      ApplicationDao.DefaultImpls.updateAppInfoWithLatestValues(this, applicationInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

    /**
     * Returns rows that are installed, not internal, and not sourced as 'internal'. isInternal = 0
     * drops rows where isInternal is NULL, while IS NOT 'internal' keeps rows whose
     * defaultAppSource is NULL. A row with isInternal 0, NULL source and isAppInstalled 1 is
     * included; one with isInternal NULL is not.
     */
    @Override
    public List<ApplicationInfo> getAllApplicationInfos() {
        String sql = "SELECT * FROM ApplicationInfo WHERE isInternal = 0 AND defaultAppSource IS NOT 'internal' AND isAppInstalled = 1";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "packageName");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int hashIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hash");
            int synchronizationPendingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "synchronizationPending");
            int installationRuleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installationRule");
            int isAppInstalledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isAppInstalled");
            int isAppVerifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isAppVerified");
            int verificationTimeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verificationTimeStamp");
            int appVersionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appVersionId");
            int appVersionUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appVersionUrl");
            int defaultAppSourceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "defaultAppSource");
            int defaultAppStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "defaultAppState");
            int applicationNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "applicationName");
            int isGPlayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isGPlay");
            int googleProductIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "googleProductId");
            int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "productId");
            int applicationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "applicationId");
            int versionNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionName");
            int hashStringIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hashString");
            int downloadUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadUrl");
            int apkPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "apkPath");
            int minSdkVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "minSdkVersion");
            int releaseNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "releaseName");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "iconUrl");
            int isInstalledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInstalled");
            int permissionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "permissions");
            int isWhitelistedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWhitelisted");
            int appStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appState");
            int uninstallableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uninstallable");
            int dataClearableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataClearable");
            int cacheClearableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cacheClearable");
            int installerPackageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installerPackage");
            int deviceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device");
            int identityHashIndex = CursorUtil.getColumnIndexOrThrow(cursor, "identityHash");
            int isInternalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInternal");
            int isLaunchableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isLaunchable");
            int splitApkPathsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "splitApkPaths");
            int availableVersionCodesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "availableVersionCodes");
            int isKioskAppIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isKioskApp");
            final List<ApplicationInfo> result = new ArrayList<>(cursor.getCount());

            // Reads each matching row into an ApplicationInfo, using the same per-column rules as
            // the other entity readers, and appends it in cursor order.
            while (cursor.moveToNext()) {
                int key = cursor.getInt(keyIndex);
                String id = cursor.getString(idIndex);
                String packageName = cursor.getString(packageNameIndex);
                Long versionCode = cursor.isNull(versionCodeIndex) ? null : cursor.getLong(versionCodeIndex);
                String url = cursor.getString(urlIndex);
                String hash = cursor.getString(hashIndex);
                // rawValue is reused across all nullable flags. Each flag assigns it fresh from
                // its own column before converting, so no value carries over.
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

                // Permissions, split paths and version codes are decoded by
                // PermissionTypeConverter, the inverse of what the adapters stored.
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
                boolean isKioskApp;
                // getInt reads NULL as 0, so a NULL isKioskApp becomes false here.
                if (cursor.getInt(isKioskAppIndex) != 0) {
                    isKioskApp = true;
                } else {
                    isKioskApp = false;
                }

                // Argument order must stay in step with the column order used by the adapters'
                // bind methods and the ApplicationInfo constructor.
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
            cursor.close();
            query.release();
        }
    }

    /**
     * Lists packageName and versionCode for every row. versionCode is read with getLong and no
     * isNull check, so a NULL version arrives as 0 in the PackageVersionInfo.
     */
    @Override
    public List<PackageVersionInfo> getAllPackageVersions() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT packageName, versionCode FROM ApplicationInfo", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "packageName");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            final List<PackageVersionInfo> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final String packageName = cursor.getString(packageNameIndex);
                final long versionCode = cursor.getLong(versionCodeIndex);
                final PackageVersionInfo versionInfo = new PackageVersionInfo(packageName, versionCode);
                result.add(versionInfo);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Binds four positions from its three arguments, in the order shown below. The SQL itself also
     * sets synchronizationPending to 1, installationRule to NULL and isGPlay to 0 on the matched
     * rows, so calling it always clears those two fields whatever is bound.
     */
    @Override
    public void updateAppSourceState(String appSource, String appState, String packageName) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = resetAppSource.acquire();
        int argIndex = 1;
        if (appState == null)
            stmt.bindNull(argIndex);
        else
            stmt.bindString(argIndex, appState);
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
        // Bindings finish before the transaction opens. The update and the success mark run inside
        // it, and the finally ends it and releases the statement.
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            resetAppSource.release(stmt);
        }
    }

    /**
     * Empties the table and returns how many rows were removed: 0 on an empty table.
     */
    @Override
    public int deleteAll() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = deleteAll.acquire();
        database.beginTransaction();
        int affectedRows = 0;
        try {
            // affectedRows only serves the return; on failure the exception propagates and the
            // initial 0 is never returned.
            affectedRows = stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            database.endTransaction();
            deleteAll.release(stmt);
        }
    }

    /**
     * Deletes every row with this packageName and returns the count. A null or unknown name gives
     * 0.
     */
    @Override
    public int deleteByPackage(String packageName) {
            database.assertNotSuspendingTransaction();
            final SupportSQLiteStatement stmt = deleteByPackageStatement.acquire();
            int argIndex = 1;
            if (packageName == null)
                stmt.bindNull(argIndex);
            else
                stmt.bindString(argIndex, packageName);
            database.beginTransaction();
            int affectedRows = 0;
            try {
                affectedRows = stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return affectedRows;
            } finally {
                database.endTransaction();
                deleteByPackageStatement.release(stmt);
            }
        }

    /**
     * Inserts the whole list with OR REPLACE inside one transaction. If any element throws, none
     * of the list is kept. An element with key 0 gets a fresh key, and one with an existing key
     * replaces that row.
     */
    @Override
    public void insertApplicationInfos(List<ApplicationInfo> applicationInfos) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertOrReplaceAdapter2.insert(applicationInfos);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the name, version and hash of the first row with this packageName, or null if there
     * is none. versionCode is read with getLong and no isNull check, so a NULL version appears as
     * 0.
     */
    @Override
    public PackageIdentity getPackageIdentity(String packageName) {
        String sql = "SELECT packageName, versionCode, hash FROM ApplicationInfo WHERE packageName = ?";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        if (packageName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, packageName);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor result = DBUtil.query(this.database, query, false, null);
        try {
            // Indexes are looked up by name in the three-column result, so the SELECT order does
            // not matter.
            final int packageNameIndex = CursorUtil.getColumnIndexOrThrow(result, "packageName");
            final int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(result, "versionCode");
            final int hashIndex = CursorUtil.getColumnIndexOrThrow(result, "hash");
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
            query.release();
        }
    }

    /**
     * Loads the first full row with this packageName, or null when no row matches. Because
     * equality never matches NULL, a null argument always returns null.
     */
    @Override
    public ApplicationInfo get(String packageName) {
        String sql = "SELECT * FROM ApplicationInfo WHERE packageName = ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        if (packageName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, packageName);
        }

        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        // info stays null unless moveToFirst finds a row. It is returned after the finally has
        // closed the cursor and released the query.
        ApplicationInfo info = null;
        try {
            int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "packageName");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int hashIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hash");
            int synchronizationPendingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "synchronizationPending");
            int installationRuleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installationRule");
            int isAppInstalledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isAppInstalled");
            int isAppVerifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isAppVerified");
            int verificationTimeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verificationTimeStamp");
            int appVersionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appVersionId");
            int appVersionUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appVersionUrl");
            int defaultAppSourceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "defaultAppSource");
            int defaultAppStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "defaultAppState");
            int applicationNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "applicationName");
            int isGPlayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isGPlay");
            int googleProductIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "googleProductId");
            int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "productId");
            int applicationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "applicationId");
            int versionNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionName");
            int hashStringIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hashString");
            int downloadUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadUrl");
            int apkPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "apkPath");
            int minSdkVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "minSdkVersion");
            int releaseNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "releaseName");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "iconUrl");
            int isInstalledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInstalled");
            int permissionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "permissions");
            int isWhitelistedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWhitelisted");
            int appStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appState");
            int uninstallableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uninstallable");
            int dataClearableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataClearable");
            int cacheClearableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cacheClearable");
            int installerPackageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "installerPackage");
            int deviceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device");
            int identityHashIndex = CursorUtil.getColumnIndexOrThrow(cursor, "identityHash");
            int isInternalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInternal");
            int isLaunchableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isLaunchable");
            int splitApkPathsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "splitApkPaths");
            int availableVersionCodesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "availableVersionCodes");
            int isKioskAppIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isKioskApp");
            // Only the first row is converted, even if several rows share the packageName.
            if (cursor.moveToFirst()) {
                int key = cursor.getInt(keyIndex);
                String id = cursor.getString(idIndex);
                String storedPackageName = cursor.getString(packageNameIndex);
                Long versionCode = cursor.isNull(versionCodeIndex) ? null : cursor.getLong(versionCodeIndex);
                String url = cursor.getString(urlIndex);
                String hash = cursor.getString(hashIndex);
                // Tri-state flags use the same two-step rule as the other readers: NULL to null,
                // nonzero to true, zero to false.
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
                boolean isKioskApp;
                if (cursor.getInt(isKioskAppIndex) != 0) {
                    isKioskApp = true;
                } else {
                    isKioskApp = false;
                }

                // The column values go into the constructor in the same 42-column order as the
                // adapters' bind methods.
                info = new ApplicationInfo(key, id, storedPackageName, versionCode, url, hash,
                        synchronizationPending, installationRule, isAppInstalled, isAppVerified, verificationTimeStamp,
                        appVersionId, appVersionUrl, defaultAppSource, defaultAppState, applicationName, isGPlay,
                        googleProductId, productId, applicationId, versionName, hashString, downloadUrl, apkPath,
                        minSdkVersion, releaseName, iconUrl, isInstalled, permissions, isWhitelisted, appState,
                        uninstallable, dataClearable, cacheClearable, installerPackage, device, identityHash,
                        isInternal, isLaunchable, splitApkPaths, availableVersionCodes, isKioskApp);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return info;
    }

  @Override
  public void saveVersionInfo(final ApplicationInfo appInfo) {
    // Wraps the default saveVersionInfo body in one transaction with this DAO passed in.
    database.beginTransaction();
    try {
      ApplicationDao.DefaultImpls.saveVersionInfo(this, appInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Inserts one entity through the OR IGNORE adapter and discards the new key. A clashing row
   * leaves the table unchanged without an error.
   */
  @Override
  public void insertAppInfo(final ApplicationInfo appInfo) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(appInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Runs updateApplicationStatement. Nineteen positions bind in parameter order,
   * defaultAppSourceString first, and packageName last for the WHERE. The n-th value lands in the
   * n-th column named in that SQL. The Boolean gPlay goes through the null, 1 or 0 conversion, and
   * the boxed versionCode is unboxed only when non-null.
   */
  @Override
  public void updateTemplateApp(final String packageName, final String defaultAppSourceString,
      final String installationRule, final String appVersionId, final Boolean gPlay,
      final String productId, final String applicationId, final String applicationName,
      final String url, final String hash, final String iconUrl, final String versionName,
      final String releaseName, final String minSdkVersion, final String downloadUrl,
      final String defaultAppState, final String appState, final String appVersionUrl,
      final Long versionCode) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateApplicationStatement.acquire();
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
    // One-line form of the tri-state rule: null stays null, true becomes 1, false becomes 0.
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
    _argIndex = 19;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    // All nineteen positions are bound before the transaction opens. A throwing update skips
    // setTransactionSuccessful and is rolled back by endTransaction.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateApplicationStatement.release(_stmt);
    }
  }

  /**
   * Runs any caller-built query and hands back the open cursor. It makes no
   * assertNotSuspendingTransaction check and opens no transaction, and the caller must close the
   * cursor.
   */
  @Override
  public Cursor rawQuery(final androidx.sqlite.db.SupportSQLiteQuery query) {
    return database.query(query);
  }

  /**
   * Returns the sync state of the first row with this packageName, or null when no row matches.
   */
  @Override
  public PendingSyncState getPendingSyncState(final String packageName) {
    final String _sql = "SELECT packageName,synchronizationPending FROM ApplicationInfo WHERE packageName = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfSynchronizationPending = CursorUtil.getColumnIndexOrThrow(_cursor, "synchronizationPending");
      final PendingSyncState _result;
      if (_cursor.moveToFirst()) {
        _result = new PendingSyncState();
        _result.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
        // getInt reads a NULL flag as 0, so a row with no stored sync flag reports false rather
        // than null.
        _result.setSyncPending(_cursor.getInt(_cursorIndexOfSynchronizationPending) != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The default body's result is captured inside the transaction and returned only after
   * endTransaction. If the body throws, the exception propagates and nothing is returned.
   */
  @Override
  public Integer findAppId(final ApplicationInfo appInfo) {
    database.beginTransaction();
    final Integer _result;
    try {
      _result = ApplicationDao.DefaultImpls.findAppId(this, appInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return _result;
  }

  /**
   * Returns installed, non-internal packages whose names are not in the list. An empty list gives
   * NOT IN (), true for every row, so all such packages are returned. A null element makes NOT IN
   * never true, so the result is then empty.
   */
  @Override
  public List<String> getInstalledExternalPackagesNotIn(final List<String> packageNames) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT packageName FROM ApplicationInfo WHERE packageName NOT IN (");
    final int _inputSize = packageNames.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The fixed filters come after the placeholders, so the list is bound from position 1 with no
    // other argument before it.
    _stringBuilder.append(") AND isInternal = 0 AND defaultAppSource IS NOT 'internal' AND isAppInstalled = 1");
    final String _sql = _stringBuilder.toString();
    // No fixed argument precedes the list, so the count equals the list size: three names give 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose defaultAppSource equals the argument, rebuilt in full, in cursor
   * order. A null argument returns an empty list.
   */
  @Override
  public List<ApplicationInfo> getApplicationsForSource(final String defaultAppSource) {
    final String _sql = "SELECT * FROM ApplicationInfo WHERE defaultAppSource = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (defaultAppSource == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, defaultAppSource);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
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
      final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        // The ternary forms below apply the same NULL checks as the longer readers, only written
        // inline.
        final Long _tmpVersionCode = _cursor.isNull(_cursorIndexOfVersionCode) ? null : _cursor.getLong(_cursorIndexOfVersionCode);
        final String _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpHash = _cursor.getString(_cursorIndexOfHash);
        final Integer _tmp;
        _tmp = _cursor.isNull(_cursorIndexOfSynchronizationPending) ? null : _cursor.getInt(_cursorIndexOfSynchronizationPending);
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
        // isKioskApp skips isNull, so a NULL reads as 0 and becomes false.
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
      _statement.release();
    }
  }

  /**
   * Runs updateSourceStateNameAndInstalled. Six arguments bind in the order id, packageName,
   * versionCode, hash, gPlay, url. The n-th value fills the n-th placeholder of that SQL, and the
   * sixth, url, is the WHERE packageName match. gPlay goes through the null, 1 or 0 conversion.
   */
  @Override
  public void updateAppDetailsWithName(final String id, final String packageName, final String versionCode,
      final String url, final String hash, final Boolean gPlay) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateSourceStateNameAndInstalled.acquire();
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
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateSourceStateNameAndInstalled.release(_stmt);
    }
  }

  /**
   * Reads the appState column of the first row with this packageName. It returns null both when no
   * row matches and when that column is NULL, so the two cases cannot be told apart.
   */
  @Override
  public String getDefaultAppSourceByPackage(final String packageName) {
    final String _sql = "SELECT appState FROM ApplicationInfo WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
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
      _statement.release();
    }
  }

  /**
   * Runs updateInstalledAndSync. appSourceIndex goes to position 1, isAppInstalled;
   * appSourceProcessedIndex to position 2, synchronizationPending; packageName to the WHERE.
   * Values are stored as given, so 3 stores 3 and readers see true. A null second argument stores
   * NULL.
   */
  @Override
  public void updateAppSourceRank(final String packageName, final int appSourceIndex,
      final Integer appSourceProcessedIndex) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateInstalledAndSync.acquire();
    int _argIndex = 1;
    // appSourceIndex is a primitive int and always bound as a number. Only the boxed second
    // argument can become NULL.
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
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateInstalledAndSync.release(_stmt);
    }
  }

  /**
   * Returns packages in either state that are not confirmed installed by both flags. IS NOT 1 is
   * true for 0, NULL and any other integer. A row in state A with isAppInstalled 1 and isInstalled
   * NULL is returned; one with both flags 1 is not.
   */
  @Override
  public List<String> getPackagesToSyncInstallStatus(final String firstState, final String secondState) {
    final String _sql = "SELECT packageName FROM ApplicationInfo WHERE (appState=? OR appState=?) AND (isAppInstalled IS NOT 1 OR isInstalled IS NOT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // secondState is bound before firstState. The two placeholders sit on either side of an OR, so
    // the swap does not change which rows match.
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
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns packages whose appState or defaultAppState equals the argument; the one state string
   * is bound into both placeholders. A row matching on both columns still appears once, because
   * the OR is evaluated per row.
   */
  @Override
  public List<String> getPackagesWithState(final String state) {
    final String _sql = "SELECT packageName FROM ApplicationInfo WHERE appState = ? OR defaultAppState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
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
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Binds every argument in order; the second argument is bound once more as the 25th parameter.
  @Override
  public void updateApplicationDetails(String arg1, String arg2, String arg3, String arg4,
      String arg5, String arg6, Boolean arg7, String arg8, String arg9, Boolean arg10,
      Boolean arg11, Boolean arg12, String arg13, String arg14, String arg15, Boolean arg16,
      Boolean arg17, String arg18, String arg19, Boolean arg20, String arg21, String arg22,
      String arg23, String arg24) {
    // Positions follow the SET list of updateFullAppDetails: arg1 applicationName, arg2
    // packageName, arg3 versionCode, arg4 versionName, arg5 hash, arg6 productId, arg7
    // isWhitelisted, arg8 defaultAppState, arg9 appState, arg10 to arg12 the clearable flags,
    // arg13 installerPackage, arg14 device, arg15 identityHash, arg16 isInternal, arg17
    // isLaunchable, arg18 url, arg19 installationRule, arg20 isGPlay, arg21 defaultAppSource,
    // arg22 appVersionId, arg23 appVersionUrl, arg24 minSdkVersion.
    database.assertNotSuspendingTransaction();
    // updateFullAppDetails also forces synchronizationPending to 1, so every call marks the
    // matched row for sync.
    final SupportSQLiteStatement _stmt = updateFullAppDetails.acquire();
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
    // Each of the eight Boolean arguments goes through the same null, 1 or 0 conversion before
    // binding.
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
    _argIndex = 25;
    // arg2 is matched against packageName in the WHERE, and the same value is also written into
    // packageName at position 2, so the row keeps its name.
    if (arg2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, arg2);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateFullAppDetails.release(_stmt);
    }
  }

  /**
   * Counts rows matching packageName and defaultAppState. It runs the same SQL as
   * countByPackageAndVersion, so both return the same number for the same two arguments.
   */
  @Override
  public int countByNameAndPackage(String packageName, String defaultAppState) {
    final String _sql = "SELECT COUNT(*) from ApplicationInfo WHERE packageName = ? AND defaultAppState = ?";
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
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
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

  /**
   * Returns full rows matching both defaultAppSource and appState. The filter does not look at
   * isWhitelisted.
   */
  @Override
  public List<ApplicationInfo> getWhitelistedAppsByDefaultAppSource(String defaultAppSource, String appState) {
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
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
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
      final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ApplicationInfo _item;
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpId;
        // Strings here are null-checked explicitly. getString already returns null for NULL, so
        // this reader gives the same result as the shorter ones.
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
        // PermissionTypeConverter is referenced through its import here, the same nested class the
        // other readers name as ApplicationInfo.PermissionTypeConverter.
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
        _tmpSplitApkPaths = PermissionTypeConverter.fromStringToList(_cursor.getString(_cursorIndexOfSplitApkPaths));
        final String[] _tmpAvailableVersionCodes;
        _tmpAvailableVersionCodes = PermissionTypeConverter.fromStringToArray(_cursor.getString(_cursorIndexOfAvailableVersionCodes));
        final boolean _tmpIsKioskApp;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfIsKioskApp);
        // isKioskApp is read as a plain int: 0 gives false and anything else gives true.
        _tmpIsKioskApp = _tmp_11 != 0;
        _item = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the packageName of every row whose appState equals the argument, in no guaranteed
   * order. A null argument returns an empty list.
   */
  @Override
  public List<String> getAppNamesByPackage(String appState) {
    final String _sql = "SELECT packageName FROM ApplicationInfo WHERE appState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appState == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appState);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns true when the first row with this packageName has a nonzero isKioskApp. It returns
   * false when the flag is 0, when it is NULL, since getInt reads NULL as 0, and when no row
   * matches.
   */
  @Override
  public boolean isPackageInstalled(String packageName) {
    final String _sql = "SELECT isKioskApp FROM ApplicationInfo WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final boolean _result;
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

  /**
   * Returns a Flow of the full rows in the given appState that are installed by either flag. The
   * list is re-queried whenever the ApplicationInfo table changes.
   */
  @Override
  public Flow<List<ApplicationInfo>> observeApplicationInfos(
      String appState) {
    final String _sql = "SELECT * FROM ApplicationInfo WHERE appState=? AND (isAppInstalled= 1 OR isInstalled=1)";
    // The query is acquired once per Flow, not once per run. Every re-run reuses the same bound
    // arguments, which is why it is released in finalize instead of after a read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appState == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appState);
    }
    // createFlow re-runs the Callable each time Room reports a change to a table in the given
    // array. Only ApplicationInfo is listed, and false means the read is not wrapped in a
    // transaction.
    return CoroutinesRoom.createFlow(database, false, new String[] {"ApplicationInfo"}, new Callable<List<ApplicationInfo>>() {
      @Override
      public List<ApplicationInfo> call() throws Exception {
        // Each run opens a fresh cursor on the shared query and closes it in its own finally. The
        // query object itself stays open across runs.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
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
        _statement.release();
      }
    });
  }

  /**
   * Runs updateAppMetadata. Sixteen positions bind in parameter order: fifteen values for its SET
   * columns, then packageName for the WHERE. Booleans go through the null, 1 or 0 conversion. The
   * SQL also sets synchronizationPending to 1 on the matched row.
   */
  @Override
  public void updateAppListElementInfo(String params, String packageName,
      String applicationId, String id, String versionCode, Boolean isGPlay, String releaseName,
      Boolean isInstalled, Boolean isLaunchable, Boolean isKioskApp, String downloadUrl,
      String hashString, String minSdkVersion, Boolean cacheClearable, Boolean dataClearable) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateAppMetadata.acquire();
    int _argIndex = 1;
    if (params == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, params);
    }
    // packageName fills position 2, the packageName SET column, and again position 16, the WHERE,
    // so the row is matched and written under the same name.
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
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateAppMetadata.release(_stmt);
    }
  }

  /**
   * Runs updateDefaultSourceStateAndAppState for the rows matching packageName. device goes to
   * position 1, defaultAppSource. The appState argument is bound at positions 2 and 3, so
   * defaultAppState and appState end up equal.
   */
  @Override
  public void refreshApplication(String packageName, String device, String appState) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateDefaultSourceStateAndAppState.acquire();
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
    // The second binding of appState is what keeps the two state columns identical after this
    // call.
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
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateDefaultSourceStateAndAppState.release(_stmt);
    }
  }

  /**
   * Runs updateDefaultAppState. identity goes to position 1, the new defaultAppState; hash goes to
   * position 2, the value compared with packageName in the WHERE. Rows whose packageName does not
   * equal hash are left unchanged.
   */
  @Override
  public void updateDeviceIdentity(String hash, String identity) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateDefaultAppState.acquire();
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
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateDefaultAppState.release(_stmt);
    }
  }

  /**
   * Returns the applicationName of the first row flagged isKioskApp, or null when no row is
   * flagged or its name is NULL. With several flagged rows the choice is SQLite's, since there is
   * no ORDER BY.
   */
  @Override
  public String getHomeAppSourceName() {
    final String _sql = "SELECT applicationName FROM ApplicationInfo WHERE isKioskApp = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final String _result;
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
      _statement.release();
    }
  }

  /**
   * Counts rows whose defaultAppSource equals the argument. A null argument gives 0, since
   * equality never matches NULL.
   */
  @Override
  public int dpcAppCount(String appSource) {
    final String _sql = "SELECT COUNT(*) FROM ApplicationInfo WHERE defaultAppSource = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appSource == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appSource);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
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

  /**
   * Despite the parameter name, the argument is compared with installationRule. It returns every
   * full row with that rule, in cursor order, and an empty list when none match.
   */
  @Override
  public List<ApplicationInfo> findApplicationsByPackage(final String pkg) {
    final String _sql = "SELECT ApplicationInfo.* FROM ApplicationInfo WHERE installationRule = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pkg binds NULL, which no installationRule equals, so the list comes back empty.
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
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
      final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
      // Every row becomes a new ApplicationInfo using the shared per-column conversions, including
      // the converter-backed columns.
      while(_cursor.moveToNext()) {
        final ApplicationInfo _item;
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
        _item = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns full rows for the listed packages that are not internal and have isGPlay exactly 1. A
   * row with isGPlay NULL or isInternal NULL is left out; a NULL defaultAppSource is kept. An
   * empty list gives IN (), which matches nothing.
   */
  @Override
  public List<ApplicationInfo> findApplicationsByPackages(List<String> packageName) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM ApplicationInfo WHERE packageName IN (");
    final int _inputSize = packageName.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    // The fixed filters follow the closing parenthesis, so only the list contributes placeholders.
    _stringBuilder.append(" AND isInternal = 0 AND defaultAppSource IS NOT 'internal'");
    _stringBuilder.append(" AND isGPlay = 1");
    final String _sql = _stringBuilder.toString();
    // No fixed argument comes first, so the argument count is just the list size and binding
    // starts at position 1.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null element binds NULL, which matches nothing inside IN. The other names still match.
    for (String _item : packageName) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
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
        _item_1 = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the key of the first row with this packageName, or null when none matches. The isNull
   * check covers a NULL key, which otherwise would be read as 0.
   */
  @Override
  public Integer getAppId(String packageName) {
    final String _sql = "SELECT `key` from ApplicationInfo WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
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
      _statement.release();
    }
  }

  /**
   * Despite the names, the argument is compared with appState. It returns every full row in that
   * state, in cursor order.
   */
  @Override
  public List<ApplicationInfo> findByAppId(final String name) {
    final String _sql = "SELECT * FROM ApplicationInfo WHERE appState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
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
      final List<ApplicationInfo> _result = new ArrayList<ApplicationInfo>(_cursor.getCount());
      // Rows are rebuilt one per iteration with the same conversions as findApplicationsByPackage,
      // and the list is sized from getCount.
      while(_cursor.moveToNext()) {
        final ApplicationInfo _item;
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
        _item = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts the list through the OR REPLACE adapter in one transaction and returns one key per
   * element, in input order. Any failure rolls the whole list back and throws instead of
   * returning.
   */
  @Override
  public List<Long> insertAll(final List<? extends ApplicationInfo> applicationInfo) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // insertAndReturnIdsList runs the compiled insert once per element, reusing one compiled
      // statement.
      List<Long> _result = insertOrReplaceAdapter2.insertAndReturnIdsList(applicationInfo);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Loads the first row flagged isKioskApp as a full ApplicationInfo, or null when none is
   * flagged. getDpcPackageName and getHomeAppSourceName read single columns from the same first
   * row.
   */
  @Override
  public ApplicationInfo getCurrentApplicationInfo() {
    final String _sql = "SELECT * FROM ApplicationInfo where isKioskApp = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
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
      final ApplicationInfo _result;
      // Only the first flagged row is read; more flagged rows are ignored and there is no ORDER
      // BY.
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
        _result = new ApplicationInfo(_tmpKey,_tmpId,_tmpPackageName,_tmpVersionCode,_tmpUrl,_tmpHash,_tmpSynchronizationPending,_tmpInstallationRule,_tmpIsAppInstalled,_tmpIsAppVerified,_tmpVerificationTimeStamp,_tmpAppVersionId,_tmpAppVersionUrl,_tmpDefaultAppSource,_tmpDefaultAppState,_tmpApplicationName,_tmpIsGPlay,_tmpGoogleProductId,_tmpProductId,_tmpApplicationId,_tmpVersionName,_tmpHashString,_tmpDownloadUrl,_tmpApkPath,_tmpMinSdkVersion,_tmpReleaseName,_tmpIconUrl,_tmpIsInstalled,_tmpPermissions,_tmpIsWhitelisted,_tmpAppState,_tmpUninstallable,_tmpDataClearable,_tmpCacheClearable,_tmpInstallerPackage,_tmpDevice,_tmpIdentityHash,_tmpIsInternal,_tmpIsLaunchable,_tmpSplitApkPaths,_tmpAvailableVersionCodes,_tmpIsKioskApp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Despite the parameter name, the argument is compared with defaultAppState. It returns the
   * packageName of each matching row, and an empty list for a null argument.
   */
  @Override
  public List<String> getPackageNamesBySource(final String source) {
    final String _sql = "SELECT packageName FROM ApplicationInfo WHERE defaultAppState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (source == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, source);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows with the given installationRule whose packageName is not in the array, building
   * the same SQL as findAppsByPackageAndStates. An empty array counts every row with the rule. A
   * null entry makes NOT IN never true, giving 0.
   */
  @Override
  public int countByPackageAndStates(final String rule, final String[] packageNames) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(*) FROM ApplicationInfo WHERE installationRule = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND packageName NOT IN (");
    final int _inputSize = packageNames.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for the rule plus one per name: a rule and three names need 4 arguments.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (rule == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rule);
    }
    _argIndex = 2;
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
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

    /**
     * Counts every row in the table. The single COUNT(*) row makes the 0 fallback only a guard for
     * an empty cursor.
     */
    @Override
    public int appCount() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ApplicationInfo", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deletes the rows of these packages and returns how many were removed.
     */
    @Override
    public int deleteApplications(List<String> packageNames) {
        // An empty list gives IN (), which SQLite treats as false, so nothing is deleted and 0 is
        // returned. A null element binds NULL and matches no row, while the other names are still
        // deleted.
        database.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM ApplicationInfo WHERE packageName IN (");
        StringUtil.appendPlaceholders(_stringBuilder, packageNames.size());
        _stringBuilder.append(")");
        // Compiled fresh on each call because the placeholder count depends on the list size, and
        // never returned to a shared cache.
        final SupportSQLiteStatement _stmt = database.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (String _item : packageNames) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The transaction opens only after every name is bound. The count is taken from
        // executeUpdateDelete and returned after the success mark.
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }
}
