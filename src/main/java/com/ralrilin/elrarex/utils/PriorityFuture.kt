/*
 * Wraps a RunnableFuture, forwards every Future call to it and adds an integer priority so that
 * instances can be ordered.
 */
package com.ralrilin.elrarex.utils

import java.util.concurrent.RunnableFuture
import java.util.concurrent.TimeUnit

class PriorityFuture<T>(private var future: RunnableFuture<T>?, private var priority: Int) : RunnableFuture<T>, Comparable<PriorityFuture<T>?> {
    override fun compareTo(other: PriorityFuture<T>?): Int {
        // Smaller priorities sort first: 3 against 5 gives -2, and a null other counts as priority
        // 0.
        return priority - (other?.priority ?: 0)
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        return future!!.cancel(mayInterruptIfRunning)
    }

    override fun isCancelled(): Boolean {
        return future!!.isCancelled
    }

    override fun isDone(): Boolean {
        return future!!.isDone
    }

    override fun get(): T {
        return future!!.get()
    }

    override fun get(timeout: Long, unit: TimeUnit?): T {
        val future = this.future!!
        // A null unit or a negative timeout falls back to an untimed wait.
        return if (unit != null && timeout >= 0) future.get(timeout, unit) else future.get()
    }

    override fun run() {
        future!!.run()
    }
}
