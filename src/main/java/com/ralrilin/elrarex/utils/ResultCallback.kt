/*
 * Completion contract: onSuccess carries no value, and onFailure carries an optional cause.
 */
package com.ralrilin.elrarex.utils

interface ResultCallback {
    fun onSuccess()
    fun onFailure(throwable: Throwable?)
}
