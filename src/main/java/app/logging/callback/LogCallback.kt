/*
 * Lambda-compatible callback reporting success plus an optional result string.
 */
package app.logging.callback

public fun interface LogCallback {
    fun onResult(success: Boolean, result: String?)
}
