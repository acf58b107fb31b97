/*
 * Adapts a Runnable to Callable<Void>, returning null, and carries an integer priority alongside
 * it.
 */
package com.ralrilin.elrarex.utils

import java.util.concurrent.Callable

data class PriorityCallable (val priority: Int, private val runnable: Runnable): Callable<Void> {
    override fun call(): Void? {
        runnable.run()
        return null
    }
}
