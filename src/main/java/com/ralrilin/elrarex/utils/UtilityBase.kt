/*
 * Declares an empty sealed class that has no members.
 */
package com.ralrilin.elrarex.utils

sealed class UtilityBase {
}
