package com.ralrilin.elrarex.utils

import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * One-shot latch: awaitResult blocks until complete is called, then returns its value. The loop
 * re-checks done after each wakeup, including spurious ones.
 */
internal class BooleanLatch() {
    private val lock: ReentrantLock = ReentrantLock()
    private val condition: Condition = lock.newCondition()
    private var done = false
    private var result = false

    fun awaitResult(): Boolean {
        while (!done) {
            lock.lock()
            try {
                condition.await()
            } finally {
                lock.unlock()
            }
        }
        return result
    }

    fun complete(value: Boolean) {
        result = value
        done = true
        lock.lock()
        try {
            condition.signal()
        } finally {
            lock.unlock()
        }
    }
}
