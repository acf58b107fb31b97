/*
 * Holds one tab's title, the title icon's resource id and its applications.
 */
package com.ralrilin.elrarex.models

import com.ralrilin.elrarex.models.device_template.ApplicationInfo

data class AppInstallStatusListTab(
    val tabTitle: String,
    val tabTitleLogoResourceId: Int,
    val appList: List<ApplicationInfo>
)
