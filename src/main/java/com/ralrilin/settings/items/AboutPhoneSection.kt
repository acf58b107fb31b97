/*
 * A titled group of about-phone lines, with an icon, shown as one section.
 */
package com.ralrilin.settings.items

import androidx.annotation.DrawableRes

data class AboutPhoneSection(
    @DrawableRes
    val icon: Int,
    val sectionTitle: String,
    val listAboutPhone: List<AboutPhone>
)
