/*
 * A one-shot hand-off of a boolean between threads: awaitResult blocks under the lock until
 * complete has stored a value and set done, then returns that value.
 */
package com.ralrilin.elrarex.utils

import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

internal class BooleanLatch() {
    private val lock: ReentrantLock = ReentrantLock()
    private val condition: Condition = lock.newCondition()
    private var done = false
    private var result = false

    fun awaitResult(): Boolean {
        lock.lock()
        try {
            // Looping on done keeps a waiter blocked if it wakes without complete having run.
            while (!done) {
                condition.await()
            }
        } finally {
            lock.unlock()
        }
        return result
    }

    fun complete(value: Boolean) {
        lock.lock()
        try {
            result = value
            done = true
            condition.signal()
        } finally {
            lock.unlock()
        }
    }
}
