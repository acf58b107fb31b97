package com.ralrilin.elrarex.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ralrilin.elrarex.appinstallstatus.AppInstallStatusFragment
import com.ralrilin.elrarex.models.AppInstallStatusListTab

/**
 * One page per tab. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach
 * RESUMED.
 */
class AppInstallViewPagerAdapter(
    private val context: Context?,
    fragmentManager: FragmentManager,
    private val appInstallStatusTabs: List<AppInstallStatusListTab>
) : FragmentPagerAdapter(
    fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {
    private val logTag = "AppInstallViewPagerAdapter"
    /**
     * Fragments are cached by tab title, so titles must be unique. Two tabs with one title would
     * share a fragment and its app list.
     */
    private val fragmentsByTag = HashMap<String, Fragment?>()

    override fun getCount(): Int {
        return appInstallStatusTabs.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return appInstallStatusTabs[position].tabTitle
    }

    override fun getItem(position: Int): Fragment {
        val tabTitle = appInstallStatusTabs[position].tabTitle
        val appList = appInstallStatusTabs[position].appList
        val tabTitleLogoResourceId = appInstallStatusTabs[position].tabTitleLogoResourceId

        // If a fragment has been created for this page, return it.
        var appInstallStatusFragment = fragmentsByTag[tabTitle]

        // else create one and add it to the list
        if (appInstallStatusFragment == null) {
            appInstallStatusFragment = AppInstallStatusFragment(
                tabTitle,AppInstallStatusListAdapter(context, appList, tabTitleLogoResourceId))
            fragmentsByTag[tabTitle] = appInstallStatusFragment
        }

        return appInstallStatusFragment
    }

    /**
     * Marks an app in installed state in the fragment with the given tag
     * @param fragmentTag the tag of the fragment
     * @param position position of the app item to be updated (in the AppInstallStatusListAdapter/RecyclerView)
     * @return true if the update was successful, false otherwise
     */
    fun installApp(fragmentTag: String, position: Int) : Boolean {
        // Returns false when no fragment exists yet for this tag, since fragments are only created
        // through getItem.
        val appInstallStatusFragment =
            fragmentsByTag[fragmentTag] as? AppInstallStatusFragment ?: return false

        // see if app was not already marked installed, in which case it cannot be marked installed again
        val appInfo = appInstallStatusFragment.getApps()[position]
        // Throws if isAppInstalled is null. Already installed items are refused so the update
        // happens only once.
        if (appInfo.isAppInstalled!!) {
            return false
        }

        return appInstallStatusFragment.markAppInstalled(position)
    }
}
