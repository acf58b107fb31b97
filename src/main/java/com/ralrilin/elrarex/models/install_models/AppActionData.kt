/*
 * Holds a package name plus flags for installed state and replacement; isReplacing is nullable but
 * defaults to false.
 */
package com.ralrilin.elrarex.models.install_models

data class AppActionData(
    var packageName: String,
    var isInstalled: Boolean,
    var isReplacing: Boolean? = false
)
