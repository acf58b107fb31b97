/*
 * Applies a downloaded boot animation. Once BrandingManager's observer reports the download
 * complete, this class passes the saved file path to CSDKUtils.setBootAnimation and turns the
 * boolean result into onSuccess or onFailure on the callback.
 */
package com.ralrilin.branding;

import android.content.Context;

import com.alviza.installer.download.Download;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.elrarex.models.branding.BrandingInfo;
import com.ralrilin.elrarex.utils.CSDKUtils;

import app.logging2.Logger;

public class BootAnimationResourceHandler extends BrandingManager {
    @Override
    void applyBranding(Download download, Context context, BrandingInfo brandingInfo, AbstractExecuter.Callback callback) {
        // Each branch calls the callback once; the return keeps the failure report from following
        // onSuccess.
        if (CSDKUtils.setBootAnimation(context, download.getSavePath())) {
            Logger.debug("BootAnimation", "applyBranding: successfully applied Boot Animation: " + brandingInfo.getBootLogoUrl());
            callback.onSuccess();
            return;
        }
        Logger.error("BootAnimation", "applyBranding: couldn't set value for setBootAnimation");
        callback.onFailure("Failed to set boot animation");
    }
}
