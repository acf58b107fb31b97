/*
 * Mutable holder for an app's icon, label, launch intent and package name.
 */
package com.ralrilin.elrarex.adapters

import android.content.Intent
import android.graphics.drawable.Drawable

data class LaunchItem(
    var drawable: Drawable?,
    var label: String?,
    var intent: Intent?,
    var packageName: String?
)
