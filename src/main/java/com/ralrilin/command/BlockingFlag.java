/*
 * A reusable, auto-resetting signal: signal sets a flag under a lock and wakes all waiters, and
 * each successful await clears the flag, so one signal releases one waiter, and a signal sent
 * before anyone waits is kept but not counted twice.
 */
package com.ralrilin.command;

public class BlockingFlag {
    private final Object lock = new Object();
    private boolean signaled = false;

    public void await() {
        synchronized (lock) {
            while (!signaled) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.interrupted();
                }
            }
            this.signaled = false;
        }
    }

    /**
     * As {@link #await()}, but gives up after timeoutMillis. Returns whether the signal came.
     */
    public boolean await(long timeoutMillis) {
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        synchronized (lock) {
            while (!signaled) {
                // Remaining time is rounded down to whole milliseconds, so under 1 ms left counts
                // as expired; this also keeps wait(0), which would wait without limit, from being
                // called.
                long left = (deadline - System.nanoTime()) / 1_000_000L;
                if (left <= 0) {
                    return false;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.interrupted();
                }
            }
            this.signaled = false;
            return true;
        }
    }

    public void signal() {
        synchronized (lock) {
            this.signaled = true;
            lock.notifyAll();
        }
    }
}
