/*
 * Toggle row for cellular data. Availability is computed once in the constructor from SIM
 * readiness, platform level, and whether the supervisor app is installed or KnoxUtils reports
 * support and activation. State is read live from NetworkUtils. Writes go to MobileDataUtil on a
 * background executor, and one shared callback only logs the outcome.
 */
package com.ralrilin.settings.items;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.elrarex.knox.KnoxUtils;
import com.ralrilin.selvarex_monitoring.DeviceProperties;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.MobileDataUtil;

import io.selvarex.commons.NetworkUtils;
import io.selvarex.elrarex.R;

import app.logging2.Logger;

public class MobileDataSettingItem extends ToggleSettingItem {
    private final Context context;
    /**
     * Snapshot of the availability checks, so a SIM that becomes ready after construction shows up
     * only in a newly built item.
     */
    private final boolean enabled;

    public MobileDataSettingItem(Context context) {
        super(context.getString(R.string.mobile_data), null, R.drawable.ic_mobile_data_setting);
        this.context = context;
        // The && operators short-circuit, so the KnoxUtils checks run only when the supervisor app
        // is absent. Example: SIM ready, API 28, no supervisor, Knox supported and activated gives
        // true.
        this.enabled = NetworkUtils.isSimReady(context)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (DeviceProperties.isSupervisorInstalled(context)
                    || (KnoxUtils.isKnoxSupported()
                        && KnoxUtils.isKnoxActivated(context)));
    }

    @Override
    public String getDescription() {
        return NetworkUtils.isMobileDataEnabled(context) ?
                context.getString(R.string.on) :
                context.getString(R.string.off);
    }

    @Override
    public boolean isAvailable() {
        return enabled;
    }

    @Override
    public void launch(Context context) {

    }

    @Override
    public void launchForResult(Context context, Bundle extras) {

    }

    @Override
    public boolean isActive() {
        return NetworkUtils.isMobileDataEnabled(context);
    }

    @Override
    public void setActive(boolean active) {
        Logger.debug("MobileDataItem", "setEnabled: "+active);
        // The change is handed to ExecutorUtils, so setActive returns before it is made, and
        // isActive can report the old state until then.
        ExecutorUtils.runDefault(() -> {
            MobileDataUtil.enableMobileData(context,active,listener);
        });
    }

    /**
     * Shared by every setActive call. It only logs, so neither success nor failure changes what
     * the row shows.
     */
    private MobileDataUtil.MobileDataCallback listener = new MobileDataUtil.MobileDataCallback() {
        @Override
        public void onSuccess() {
            Logger.debug("MobileDataItem", "setEnabled: success");
        }

        @Override
        public void onFailure() {
            Logger.debug("MobileDataItem", "setEnabled: failure");
        }
    };
}
