/*
 * Declares a singleton object that inherits everything from UtilityBase.
 */
package com.ralrilin.elrarex.utils

object NoneState : UtilityBase()
