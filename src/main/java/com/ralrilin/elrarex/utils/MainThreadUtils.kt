/*
 * Reports true when the calling thread is not the main Looper's thread.
 */
package com.ralrilin.elrarex.utils

import android.os.Looper

val isNotMainThread : Boolean
    get() {
    return (Thread.currentThread() != Looper.getMainLooper().thread)
}
