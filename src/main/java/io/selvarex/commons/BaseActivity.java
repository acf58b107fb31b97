/*
 * Gives subclasses one reusable toast, guarded entry to and exit from lock task mode, and
 * lifecycle hooks that report to AppLifecycleTracker and flush Logger. In onStart, the subclass's
 * getLogTag value is pushed onto the tracker, and onStop pops the tracker. The lock task methods
 * check the API level, the activity manager and the current lock task mode before acting. Each
 * logs instead of throwing when a check fails or the platform call raises a RuntimeException, and
 * stopLockTaskSafelyDelayed runs the stop later on the main thread.
 */
package io.selvarex.commons;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.logging2.Logger;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract String getLogTag();

    /**
     * Created on the first show and kept for the activity's life, so later calls change the text
     * and duration of the same toast instead of making a new one each time.
     */
    private Toast toast;

    protected void showToastResource(int resId) {
        showToastResourceWithDuration(resId, Toast.LENGTH_SHORT);
    }

    /**
     * resId must name a string resource; otherwise getString throws Resources.NotFoundException.
     */
    protected void showToastResourceWithDuration(int resId, int duration) {
        showToastWithDuration(getString(resId), duration);
    }

    protected void showToast(String text) {
        showToastWithDuration(text, Toast.LENGTH_SHORT);
    }

    protected void showToastWithDuration(String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(this, text, duration);
        } else {
            toast.setDuration(duration);
            toast.setText(text);
        }
        toast.show();
    }

    public void stopLockTaskSafely() {
        Logger.debug("BaseActivity", "stopLockTaskSafely: current thread: " + Thread.currentThread().getName());
        // getLockTaskModeState exists only from API 23, so older devices log and return without
        // touching lock task mode.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.debug("BaseActivity", "stopLockTaskSafely: unsupported api level");
            return;
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            Logger.debug("BaseActivity", "stopLockTaskSafely: activity manager service not found");
            return;
        }
        try {
            // Only the LOCKED state stops the task; NONE and PINNED fall through to the log below.
            if ((am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_LOCKED)) {
                stopLockTask();
            } else {
                Logger.debug("BaseActivity", "stopLockTaskSafely: preconditions failed");
            }
        } catch (RuntimeException e) {
            Logger.debugWithThrowable("BaseActivity", "stopLockTaskSafely", e);
        }
    }

    public void stopLockTaskSafelyDelayed(long delay) {
        // Posts to the main looper, so the stop runs on the main thread after delay milliseconds,
        // whatever thread calls this; the posted method reference keeps this activity reachable
        // until it runs.
        new Handler(Looper.getMainLooper()).postDelayed(this::stopLockTaskSafely, delay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Flushes buffered logs each time the activity leaves the foreground.
        Logger.flush();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the pop in onStop. getLogTag is the name the tracker logs for this activity.
        AppLifecycleTracker.notifyActivityStart(getLogTag());
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLifecycleTracker.notifyActivityStop();
    }

    public void startLockTaskSafely() {
        Logger.debug("BaseActivity", "startLockTaskSafely");
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.debug("BaseActivity", "startLockTaskSafely: unsupported api level");
            return;
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            Logger.debug("BaseActivity", "startLockTaskSafely: activity manager service not found");
            return;
        }
        try {
            // Starts only from NONE, so a call while already LOCKED or PINNED is logged and
            // ignored rather than entering lock task mode again.
            if ((am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE)) {
                startLockTask();
            } else {
                Logger.debug("BaseActivity", "startLockTaskSafely: preconditions failed");
            }
        } catch (RuntimeException e) {
            Logger.debugWithThrowable("BaseActivity", "startLockTaskSafely", e);
        }
    }
}
