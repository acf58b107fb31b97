/*
 * Defines the application record that is both a Room table row and a Gson model, and the ways to
 * build and compare it. Room stores the columns and uses PermissionTypeConverter to turn the
 * permissions array into JSON text and back. The companion factories build partial records from an
 * AppListElement, a template App, another record, or just a package name; each leaves the
 * remaining fields at their defaults. equals and hashCode are overridden so that only four fields
 * decide identity.
 */
package com.ralrilin.elrarex.models.device_template

import android.text.TextUtils
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

@Entity(tableName = ApplicationInfo.TABLE_NAME)
data class ApplicationInfo(@PrimaryKey(autoGenerate = true) @ColumnInfo(name = ApplicationInfo.KEY_COLUMN_NAME) var key: Int = 0,
                           @Expose @SerializedName("id") var id: String? = null,
                           @Expose @SerializedName("package_name") var packageName: String? = null,
                           @Expose @SerializedName("version_code") var versionCode: Long? = null,
                           @Expose @SerializedName("url") var url: String? = null,
                           @Expose @SerializedName("hash") var hash: String? = null,
                           @Expose @SerializedName("synchronizationPending") var synchronizationPending: Boolean? = false,
                           @Expose @SerializedName("installation_rule") var installationRule: String? = null,
                           var isAppInstalled: Boolean? = false,
                           var isAppVerified: Boolean? = false,
                           var verificationTimeStamp: Long? = null,
                           var appVersionId: String? = null,
                           var appVersionUrl: String? = null,
                           var defaultAppSource: String? = null,
                           var defaultAppState: String? = null,
                           @Expose @SerializedName("app_name") var applicationName: String?= null,
                           @Expose @SerializedName("isGPlay") var isGPlay: Boolean? = false,
                           @Expose @SerializedName("googleProductId") var googleProductId: String? = null,
                           @Expose @SerializedName("productId") var productId: String? = null,
                           @Expose @SerializedName("applicationId") var applicationId: String? = null,
                           @Expose @SerializedName("version_name") private var versionName: String? = null,
                           @Expose @SerializedName("hashString") var hashString: String? = null,
                           @Expose @SerializedName("downloadUrl") var downloadUrl: String? = null,
                           @Expose @SerializedName("apkPath") var apkPath: String? = null,
                           @Expose @SerializedName("minSdkVersion") var minSdkVersion: String? = null,
                           @Expose @SerializedName("releaseName") var releaseName: String? = null,
                           @Expose @SerializedName("iconUrl") var iconUrl: String? = null,
                           var isInstalled: Boolean? = false,
                           @Expose @SerializedName("permissions") @TypeConverters(PermissionTypeConverter::class) var permissions: Array<Permission>? = arrayOf(),
                           @Expose @SerializedName("whitelisted") var isWhitelisted: Boolean? = false,
                           @ColumnInfo(name = ApplicationInfo.APP_STATE_COLUMN_NAME) @Expose @SerializedName("state") var appState: String? = null,
                           @Expose @SerializedName("is_uninstallable") var uninstallable: Boolean? = false,
                           @Expose @SerializedName("is_data_clearable") var dataClearable: Boolean? = false,
                           @Expose @SerializedName("is_cache_clearable") var cacheClearable: Boolean? = false,
                           @Expose @SerializedName("installer_package") var installerPackage: String? = null,
                           @Expose @SerializedName("device") var device: String? = null,
                           @Expose @SerializedName("identityHash") var identityHash: String? = null,
                           @SerializedName("isInternal") var isInternal: Boolean? = false,
                           @SerializedName("isLaunchable") var isLaunchable: Boolean? = false,
                           @Ignore var splitApkPaths: List<String>? = null,
                           @Ignore var availableVersionCodes: Array<String>? = null,
                           @ColumnInfo(name = "is_kiosk_app") @SerializedName("is_kiosk_app") var isKioskApp: Boolean = false) {

    // Sets only packageName; every other field keeps its default from the primary constructor.
    constructor(packageName: String) : this() {
        this.packageName = packageName
    }

    // versionName is private; it is reached only through these explicit accessors
    fun getVersionName(): String? {
        return versionName
    }

    fun setVersionName(versionName: String?) {
        this.versionName = versionName
    }

    // Room calls these through the @TypeConverters annotation on permissions, and @JvmStatic makes
    // them static methods it can call. The two fromListToString overloads differ only in parameter
    // type (Array versus List), so they compile to different JVM signatures.
    object PermissionTypeConverter {


        @TypeConverter
        @JvmStatic
        fun fromListToString(strings: Array<String>?): String {
            // Gson writes a null input as the text null rather than an empty JSON array.
            return Gson().toJson(strings)
        }


        @TypeConverter
        @JvmStatic
        fun fromListToString(list: List<String>?): String {
            return Gson().toJson(list)
        }

        @TypeConverter
        @JvmStatic
        fun fromStringToArray(json: String?): Array<String> {
            try {
                // An anonymous TypeToken subclass keeps the full generic type at runtime, which a
                // plain class literal cannot express for List<String>.
                val listType = object : TypeToken<Array<String>>() {


                }.type

                // TextUtils.isEmpty is true for both null and "", so either input yields an empty
                // array without calling Gson.
                if (TextUtils.isEmpty(json)) {
                    return emptyArray()
                }
                return Gson().fromJson(json, listType)

            } catch (t: Exception) {

            }
            return emptyArray()

        }

        @TypeConverter
        @JvmStatic
        fun fromStringToList(json: String?): List<String> {
            try {
                val listType = object : TypeToken<List<String>>() {


                }.type

                if (TextUtils.isEmpty(json)) {
                    return emptyList()
                }
                // Same flow as fromStringToArray: null or "" and any parse failure both give an
                // empty list.
                return Gson().fromJson(json, listType)

            } catch (t: Exception) {

            }
            return emptyList()

        }

        @TypeConverter
        @JvmStatic
        fun fromPermissionArrayToString(permissions: Array<Permission>?): String {
            return Gson().toJson(permissions)
        }

        @TypeConverter
        @JvmStatic
        fun fromPermissionStringToArray(permissions: String?): Array<Permission> {

            try {
                val listType = object : TypeToken<Array<Permission>>() {


                }.type

                if (TextUtils.isEmpty(permissions)) {
                    return emptyArray()
                }


                return Gson().fromJson(permissions, listType)

            } catch (t: Exception) {

            }
            return emptyArray()
        }

    }

    // The constants are in lower camel case, so their names are these exact spellings. The
    // defaultAppSource property is a plain String, not this enum type.
    enum class DefaultAppSource {
        template, preLoad, blueprint, internal
    }

    // Only packageName, isAppInstalled, applicationName and isInstalled are compared; key,
    // versionCode, hash, appState and all other fields are ignored. For example, two rows for the
    // same package with versionCode 3 and 4 are equal when those four fields match. The javaClass
    // check makes an instance of a subclass never equal to a base instance.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other?.javaClass != javaClass) return false

        other as ApplicationInfo

        if (packageName != other.packageName) return false
        if (isAppInstalled != other.isAppInstalled) return false
        if (applicationName != other.applicationName) return false
        if (isInstalled != other.isInstalled) return false

        return true
    }

    // Mixes the same four fields as equals in the same order, with a factor of 31 and 0 for null,
    // so equal objects hash alike. Example: with only isAppInstalled = false (Boolean hash 1237)
    // and the rest null, the result is ((0*31 + 1237)*31 + 0)*31 + 0 = 1,188,757.
    override fun hashCode(): Int {
        var result = packageName?.hashCode() ?: 0
        result = 31 * result + (isAppInstalled?.hashCode() ?: 0)
        result = 31 * result + (applicationName?.hashCode() ?: 0)
        result = 31 * result + (isInstalled?.hashCode() ?: 0)
        return result
    }

    // packageName, appState, versionCode and synchronizationPending have no differing @ColumnInfo
    // name, so these constants match their default column names for use in queries.
    companion object {
        const val TABLE_NAME = "ApplicationInfo"
        const val KEY_COLUMN_NAME = "key"
        const val PACKAGE_NAME_COLUMN_NAME = "packageName"
        const val APP_STATE_COLUMN_NAME = "appState"
        const val VERSION_CODE_COLUMN_NAME = "versionCode"
        const val SYNCHRONIZATION_PENDING = "synchronizationPending"

        @JvmStatic
        fun constructAppInfoFromAppListElement(appListElement: AppListElement): ApplicationInfo {
            return ApplicationInfo(
                    packageName = appListElement.packageName,
                    versionCode = appListElement.versionCode?.toLongOrNull(),
                    applicationName = appListElement.appName,
                    productId = appListElement.productId,
                    versionName = appListElement.versionName,
                    isWhitelisted = appListElement.isWhitelisted,
                    appState = appListElement.state,
                    uninstallable = appListElement.uninstallable,
                    cacheClearable = appListElement.cacheClearable,
                    dataClearable = appListElement.dataClearable,
                    installerPackage = appListElement.installerPackage,
                    device = appListElement.device,
                    identityHash = appListElement.identityHash,
                    isInternal = appListElement.isInternal,
                    isLaunchable = appListElement.isLaunchable)
        }

        @JvmStatic
        fun constructAppInfoFromAppListElement(applicationInfo: ApplicationInfo): ApplicationInfo {
            return ApplicationInfo(
                    packageName = applicationInfo.packageName,
                    versionCode = applicationInfo.versionCode,
                    applicationName = applicationInfo.applicationName,
                    productId = applicationInfo.productId,
                    versionName = applicationInfo.versionName,
                    isWhitelisted = applicationInfo.isWhitelisted,
                    appState = applicationInfo.appState,
                    uninstallable = applicationInfo.uninstallable,
                    cacheClearable = applicationInfo.cacheClearable,
                    dataClearable = applicationInfo.dataClearable,
                    installerPackage = applicationInfo.installerPackage,
                    device = applicationInfo.device,
                    identityHash = applicationInfo.identityHash,
                    isInternal = applicationInfo.isInternal,
                    isLaunchable = applicationInfo.isLaunchable)
        }

        @JvmStatic
        fun constructAppInfoFromTemplateApp(app: App): ApplicationInfo {
            return ApplicationInfo(
                    isGPlay = app.isGPlay,
                    googleProductId = app.googleProductId,
                    productId = app.productId,
                    applicationId = app.applicationId,
                    versionName = app.versionName,
                    hash = app.hashString,
                    apkPath = app.apkPath,
                    minSdkVersion = app.minSdkVersion,
                    releaseName = app.releaseName,
                    iconUrl = app.iconUrl,
                    isInstalled = app.isInstalled,
                    packageName = app.packageName,
                    versionCode = app.versionCode?.toLongOrNull(),
                    url = app.downloadUrl,
                    appVersionId = app.appVersionId,
                    installationRule = app.installationRule,
                    applicationName = app.applicationName)
        }

        @JvmStatic
        fun constructAppInfoFromPackage(packageName: String): ApplicationInfo {
            return ApplicationInfo(packageName)
        }

        @JvmStatic
        fun constructUninstalledAppInfo(packageName: String?): ApplicationInfo {
            return ApplicationInfo(packageName = packageName,
                    synchronizationPending = true,
                    isAppInstalled = false)
        }

        @JvmStatic
        fun constructAppInfoWithHash(packageName: String, versionCode: Long?, hashString: String?): ApplicationInfo {
            return ApplicationInfo(packageName = packageName,
                    versionCode = versionCode,
                    hash = hashString,
                    isAppInstalled = true)
        }

        @JvmStatic
        fun constructAppInfoFromTypeAndState(packageName: String, defaultAppSource: String?, defaultAppState: String?, appState: String?): ApplicationInfo {
            return ApplicationInfo(packageName = packageName,
                    defaultAppSource = defaultAppSource,
                    defaultAppState = defaultAppState,
                    appState = appState)
        }
    }
}
