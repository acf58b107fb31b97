/*
 * Applies a downloaded shutdown animation. After BrandingManager's observer sees the download
 * complete, the saved file path goes to CSDKUtils.setShutdownAnimation, and the boolean result
 * becomes onSuccess or onFailure on the callback.
 */
package com.ralrilin.branding;

import android.content.Context;

import com.alviza.installer.download.Download;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.elrarex.models.branding.BrandingInfo;
import com.ralrilin.elrarex.utils.CSDKUtils;

import app.logging2.Logger;

public class ShutdownAnimationResourceHandler extends BrandingManager {
    @Override
    void applyBranding(Download download, Context context, BrandingInfo brandingInfo, AbstractExecuter.Callback callback) {
        // Only the setter's boolean decides the outcome; the return keeps onFailure from following
        // onSuccess.
        if (CSDKUtils.setShutdownAnimation(context, download.getSavePath())) {
            Logger.debug("ShutdownAnimation", "applyBranding: successfully applied Shutdown Animation: " + brandingInfo.getBootLogoUrl());
            callback.onSuccess();
            return;
        }
        Logger.error("ShutdownAnimation", "applyBranding: couldn't set value for setShutdownAnimation");
        callback.onFailure("Failed to set shutdown animation");
    }
}
