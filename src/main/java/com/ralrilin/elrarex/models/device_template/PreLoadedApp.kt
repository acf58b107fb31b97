package com.ralrilin.elrarex.models.device_template

/**
 * Pairs an app's package name with a state string.
 */
data class PreLoadedApp (val packageName: String, val state: String)
