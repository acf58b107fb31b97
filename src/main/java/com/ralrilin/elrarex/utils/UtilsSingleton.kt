/*
 * Exposes a single shared instance of BaseCustomSettingsUtils and adds no members.
 */
package com.ralrilin.elrarex.utils

object UtilsSingleton : BaseCustomSettingsUtils() {

}
