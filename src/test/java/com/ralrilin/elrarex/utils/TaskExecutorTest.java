package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The old executor path: work waits in the pool's queue while every pool thread is busy. */
@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    @Test
    public void workScheduledOnTheScopeRunsAfterTheBusyPoolFrees() throws Exception {
        CountDownLatch started = new CountDownLatch(4);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            TaskExecutor.execute(() -> {
                started.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            });
        }
        CountDownLatch ran = new CountDownLatch(1);
        try {
            assertTrue(started.await(10, TimeUnit.SECONDS));
            TaskExecutor.listeningExecutor().scheduleDirect(ran::countDown);
        } finally {
            release.countDown();
        }

        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }
}
