package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UI work handed to the main thread from the main thread and from a worker. */
@RunWith(RobolectricTestRunner.class)
public class ExecutorUtilsTest {

    @Test
    public void mainThreadWorkRunsOnTheMainThread() throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        AtomicReference<Thread> ranOn = new AtomicReference<>();

        ExecutorUtils.runOnMainThread(() -> ranOn.set(Thread.currentThread()));
        assertEquals(main, ranOn.get());

        ranOn.set(null);
        Thread worker = new Thread(() -> ExecutorUtils.runOnMainThread(() -> ranOn.set(Thread.currentThread())));
        worker.start();
        worker.join(10_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, ranOn.get());
    }
}
