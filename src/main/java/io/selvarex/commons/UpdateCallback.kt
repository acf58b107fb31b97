/*
 * Declares a one-method callback interface whose onComplete takes no arguments and returns
 * nothing.
 */
package io.selvarex.commons

interface UpdateCallback {
    fun onComplete()
}
