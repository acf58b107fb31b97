/*
 * Animates a ProgressBar from its current progress to a new value over one second, slowing down
 * toward the end.
 */
package com.ralrilin.elrarex.utils;

import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

public class ProgressAnimationUtils {

    public static void animateProgress(ProgressBar progressBar, int newProgress) {
        // Only the end value is given, so the animation starts from the bar's current progress.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", newProgress);
        animation.setDuration(1000); // Set the duration of the animation in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }
}
