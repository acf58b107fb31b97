package com.ralrilin.elrarex.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ralrilin.elrarex.adapters.AppInstallViewPagerAdapter
import com.ralrilin.elrarex.models.AppInstallStatusListTab
import io.selvarex.elrarex.R

/**
 * Shows one pager page per tab, each tab labelled by an icon. The defaults give the no-argument
 * constructor that the fragment manager uses when it recreates the dialog; a recreated dialog has
 * no tabs, so its empty pager gets no height.
 */
class AppInstallStatusDialog(
    private val appInstallStatusTabs: List<AppInstallStatusListTab> = emptyList(),
    private val pagerHeight: Int = 0
) : DialogFragment() {

    private val logTag = "AppInstallStatusDialog"

    private fun setupTabs(
        view: View,
        viewPager: ViewPager
    ) {
        val tabLayout =
            view.findViewById<TabLayout>(R.id.dialog_app_install_status_list_dialog_tab_layout)
        // setupWithViewPager rebuilds the tabs from the adapter, so the icons must be set after
        // this call or they would be replaced.
        tabLayout.setupWithViewPager(viewPager)

        // Icons are matched by position, so tab i gets the icon of appInstallStatusTabs[i]; a
        // missing tab is skipped.
        appInstallStatusTabs.forEachIndexed { index, tab ->
            tabLayout.getTabAt(index)?.apply {
                setIcon(tab.tabTitleLogoResourceId)
            }
        }
    }

    private var viewPagerAdapter: AppInstallViewPagerAdapter? = null

    private fun setupViewPager(view: View): ViewPager {
        val viewPager = view.findViewById<ViewPager>(R.id.app_install_status_list_dialog_view_pager)
        viewPagerAdapter = AppInstallViewPagerAdapter(
            context = context,
            fragmentManager = childFragmentManager,
            appInstallStatusTabs = appInstallStatusTabs
        )
        viewPager.adapter = viewPagerAdapter
        return viewPager
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        val viewPager = setupViewPager(view).apply {
            // NOTE: Apply the pager height on the next UI pass
            post {
                // Reassigning layoutParams, rather than only changing height, makes the view
                // request a new layout.
                layoutParams = layoutParams.apply {
                    height = pagerHeight
                }
            }
        }

        // NOTE: Setup tabs for the view pager
        setupTabs(view, viewPager)

        // NOTE: Setup click listener for the close button
        view.findViewById<ImageView>(R.id.app_install_status_list_dialog_close_btn)
            .setOnClickListener {
                dismiss()
            }
    }

    // NOTE:
    //  Finds the first app with the given #packageName across all tabs and marks it
    //  installed, through the pager adapter if it exists, else directly on the tab's app list.
    fun markAppInstalled(packageName: String): Boolean {
        var shouldUpdateScreenDisplay = false

        for (tab in appInstallStatusTabs) {
            for ((index, data) in tab.appList.withIndex()) {
                if (data.packageName == packageName) {
                    // The adapter is null until onViewCreated runs. Until then the flag is written
                    // to the tab model, and false is returned because there is no screen to
                    // refresh.
                    shouldUpdateScreenDisplay = if (viewPagerAdapter != null) {
                        viewPagerAdapter!!.installApp(tab.tabTitle, index)
                    } else {
                        tab.appList[index].isAppInstalled = true
                        false
                    }
                    // Only the first match is changed; the same package in a later tab is left as
                    // is.
                    return shouldUpdateScreenDisplay
                }
            }
        }

        // Reached only when no app matches, so this is always false.
        return shouldUpdateScreenDisplay
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which is why it is set in onCreate.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.AppInstallStatusListDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.dialog_app_install_status_list,
            container,
            false
        )
    }
}
