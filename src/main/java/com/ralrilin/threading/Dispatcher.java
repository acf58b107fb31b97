/*
 * Hands a Runnable to some execution context; each implementation decides which thread runs it.
 */
package com.ralrilin.threading;

public interface Dispatcher {
    void post(Runnable runnable);
}
