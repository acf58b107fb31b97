/*
 * Adapts a Kotlin lambda into a Runnable that calls it.
 */
package com.ralrilin.elrarex.services

internal class InvokeRunnable(private val action: () -> Unit) :
    Runnable {
    override fun run() {
        action()
    }
}
