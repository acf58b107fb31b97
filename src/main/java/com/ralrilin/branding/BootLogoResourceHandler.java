/*
 * Applies a downloaded boot logo. When BrandingManager's observer sees the download complete, this
 * class passes the saved file path to CSDKUtils.setBootLogo and reports the outcome to the
 * callback.
 */
package com.ralrilin.branding;

import android.content.Context;

import com.alviza.installer.download.Download;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.elrarex.models.branding.BrandingInfo;
import com.ralrilin.elrarex.utils.CSDKUtils;

import app.logging2.Logger;

public class BootLogoResourceHandler extends BrandingManager {
    @Override
    void applyBranding(Download download, Context context, BrandingInfo brandingInfo, AbstractExecuter.Callback callback) {
        // A false result becomes onFailure with a message naming the boot logo, and true becomes
        // onSuccess; the return keeps the two apart.
        if (CSDKUtils.setBootLogo(context, download.getSavePath())) {
            Logger.debug("BootLogo", "applyBranding: successfully applied boot logo: " + brandingInfo.getBootLogoUrl());
            callback.onSuccess();
            return;
        }
        Logger.error("BootLogo", "applyBranding: couldn't set value for setBootLogo");
        callback.onFailure("Failed to set boot logo");
    }
}
