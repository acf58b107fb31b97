package com.ralrilin.command;

public class BlockingFlag {
    private final Object lock = new Object();
    private boolean signaled = false;

    /**
     * Blocks until signalled and ignores interrupts. It then clears the flag, so one signal
     * releases one waiter, even a waiter that arrives later.
     */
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

    public void signal() {
        synchronized (lock) {
            this.signaled = true;
            lock.notifyAll();
        }
    }
}
