/*
 * Builds dashboard launch items, either for an installed package or for a fixed set of screens
 * bundled with this app. getLaunchItemsForPackage filters out packages that must not appear.
 * buildLaunchItems then takes one of two paths: a single item from the package's default launch
 * intent, or one item per activity answering a MAIN/LAUNCHER query. getLaunchItemForPackagedApp
 * instead looks a display label up in two maps built on every call, one giving an icon resource
 * and one an activity class, and it needs a hit in both.
 */
package com.ralrilin.elrarex.dashboard

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.text.TextUtils

import com.ralrilin.download.test.DMTestActivity
import com.ralrilin.elrarex.activities.ManagedAppConfigTestActivity
import com.ralrilin.elrarex.adapters.LaunchItem
import com.ralrilin.elrarex.dpcparams.DpcParam
import com.ralrilin.elrarex.dpcparams.DpcParams
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.shoonyasettings.activities.MainActivity

import io.selvarex.elrarex.R

import app.analytics.core.systemAccessFailure
import app.sync.logFailureThrowable
import app.logging2.Logger

object DashboardViewModelUtils {
    private const val TAG = "BaseDashboardViewModelUtils"

    /**
     * Get [android.content.Intent.CATEGORY_LAUNCHER] launch item for this package name
     */
    fun getLaunchItemsForPackage(packageName: String, context: Context, allActivities: Boolean): List<LaunchItem> {
        // Returns no items for an empty name, for this app's own package, and for any package that
        // is not whitelisted or cannot be launched, so the dashboard shows no icon for itself.
        if (TextUtils.isEmpty(packageName) || packageName == context.getPackageName() ||
            !DpcUtils.isPackageWhitelisted(packageName, context) || !AppUtils.isAppLaunchable(context, packageName)) {
            return emptyList()
        }

        return buildLaunchItems(packageName, context, allActivities)
    }

    /**
     * Create a launch item if package had a launcher activity
     */
    private fun buildLaunchItems(packageName: String, context: Context, allActivities: Boolean): List<LaunchItem> {
        val launchItems: MutableList<LaunchItem> = ArrayList()
        // At this point, package seems to be launchable. Build a launch icon for this package
        var launchIntent = Intent(Intent.ACTION_MAIN, null)
            .setPackage(packageName)
        // Only the all-activities query uses this MAIN/LAUNCHER intent, limited to this package;
        // the single-item path asks the package manager for the package's own launch intent
        // instead.
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)

        val pm = context.packageManager
        if (pm == null) {
            return emptyList<LaunchItem>()
        }

        // With allActivities set, a package with two launcher activities yields two items;
        // otherwise at most one item is added, and none if the lookup fails.
        if (allActivities) {
            launchItems.addAll(getLaunchItemsForLauncherActivities(pm, packageName, launchIntent))
        } else {
            val launchItem = getLaunchItemForSingleLauncherActivity(pm, packageName)
            launchItem?.let { launchItems.add(it) }
        }

        return launchItems
    }

    private fun getLaunchItemForSingleLauncherActivity(pm: PackageManager, packageName: String): LaunchItem? {
        try {
            val icon = pm.getApplicationIcon(packageName)
            val label = getAppLabel(pm, packageName)
            // Phone packages are launched with a dial intent carrying FLAG_ACTIVITY_NEW_TASK
            // instead of the package's launch intent.
            val launchIntent = if (AppUtils.isPhonePackage(packageName)) {
                Intent(Intent.ACTION_DIAL).also {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            } else {
                pm.getLaunchIntentForPackage(packageName)
            }

            return LaunchItem(icon, label, launchIntent, packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            // A package the package manager does not know is logged and yields null, which
            // buildLaunchItems skips.
            logFailureThrowable(
                "getLaunchItemForSingleLauncherActivity: Failed to add  package to icon",
                e,
                systemAccessFailure(
                    "BaseDashboardViewModelUtils",
                    "Dashboard",
                    "BaseDashboardViewModelUtils"
                )
            )
        }

        return null
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppLabel(packageManager: PackageManager, packageName: String): String {
        // ApplicationInfo is resolved first, so an unknown package throws NameNotFoundException to
        // the caller rather than returning a label.
        val icon: CharSequence? = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0))
        return icon.toString()
    }

    private fun getLaunchItemsForLauncherActivities(pm: PackageManager, packageName: String, launchIntent: Intent):
            List<LaunchItem> {
        val launchItems: MutableList<LaunchItem> = ArrayList()
        // Each matching ResolveInfo becomes its own item with that activity's icon and label,
        // which can differ from the application's.
        val launchList: List<ResolveInfo> = pm.queryIntentActivities(launchIntent, PackageManager.GET_META_DATA)
        if (!launchList.isEmpty()) {
            for (ri in launchList) {
                val icon = ri.loadIcon(pm)
                val label = ri.loadLabel(pm).toString()
                val intent: Intent
                if (AppUtils.isPhonePackage(packageName)) {
                    intent = Intent(Intent.ACTION_DIAL)
                } else {
                    val launchActivity = ri.activityInfo
                    // An explicit component intent targets exactly the resolved activity, so each
                    // item opens its own entry point.
                    intent = Intent().setComponent(
                        ComponentName(
                            launchActivity.packageName, launchActivity.name
                        )
                    )
                }
                // NEW_TASK is added to every item's intent here, the dial intent included.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                launchItems.add(LaunchItem(icon, label, intent, packageName))
            }
        }
        return launchItems
    }

    fun getLaunchItemForPackagedApp(appLabel: String, context: Context): LaunchItem? {
        // Both maps are rebuilt on each call, so a changed rename parameter takes effect on the
        // next lookup; a label missing from either map gives null.
        val classMap = getPackagedAppClassMap(context)
        val iconMap = getPackagedAppIconMap(context)
        val iconDrawableId = iconMap[appLabel]
        var iconDrawable: Drawable? = null

        if (iconDrawableId != null) {
            iconDrawable = DpcUtils.getDrawable(context, iconDrawableId)
        }

        val launchClass = classMap[appLabel]
        var launchIntent: Intent? = null
        if (launchClass != null) {
            launchIntent = Intent(context, launchClass)
        }

        if (iconDrawable == null || launchIntent == null) {
            Logger.debug(
                TAG,
                "getLaunchItemForPackagedApp: Either icon drawable is null " +
                        "Icon Drawable: $iconDrawable or launch intent is null " +
                        "Launch Intent: $launchIntent"
            )
            return null
        }

        //packageName is passed null for the setting app
        return LaunchItem(iconDrawable, appLabel, launchIntent, null)
    }

    private fun getPackagedAppIconMap(context: Context): HashMap<String, Int> {
        val ret = HashMap<String, Int>()
        // The settings entry is keyed by the rename parameter when it is non-empty, else by the
        // default settings string. For example, with the parameter set to "Device Tools" only that
        // label resolves, and the default settings label returns null.
        val appName = DpcParams.getParam(context, DpcParam.RENAME_ESPER_SETTINGS)
        val settingsKey =
            if (appName != null && !appName.isEmpty()) {
                appName
            } else {
                context.getString(R.string.esper_settings)
            }

        // Keys here must match those in getPackagedAppClassMap, since a label is launchable only
        // when both maps contain it.
        ret[settingsKey] = R.drawable.settings_app_icon

        ret[context.getString(R.string.managed_app_config_tester)] = R.drawable.ic_touch_app
        ret[context.getString(R.string.dm_tester)] = R.drawable.ic_file_download

        ret[context.getString(R.string.esper_settings_debug)] = R.drawable.settings_app_icon_debug
        Logger.debug(TAG, "getPackagedAppIconMap: $ret")
        return ret
    }

    private fun getPackagedAppClassMap(context: Context): HashMap<String, Class<*>> {
        val ret = HashMap<String, Class<*>>()
        val appName = DpcParams.getParam(context, DpcParam.RENAME_ESPER_SETTINGS)
        val settingsKey =
            if (appName != null && !appName.isEmpty()) {
                appName
            } else {
                context.getString(R.string.esper_settings)
            }

        // The settings and debug settings labels both open MainActivity; only their icons differ.
        ret[settingsKey] = MainActivity::class.java

        ret[context.getString(R.string.managed_app_config_tester)] = ManagedAppConfigTestActivity::class.java
        ret[context.getString(R.string.dm_tester)] = DMTestActivity::class.java

        ret[context.getString(R.string.esper_settings_debug)] = MainActivity::class.java
        Logger.debug(TAG, "getPackagedAppClassMap: $ret")
        return ret
    }
}
