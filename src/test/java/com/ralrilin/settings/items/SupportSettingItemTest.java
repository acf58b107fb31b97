package com.ralrilin.settings.items;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.List;

/**
 * The support item's reset, confirmed while Wi-Fi is off. (Its own class: the Wi-Fi controller the
 * item creates lives for the process.)
 */
@RunWith(RobolectricTestRunner.class)
public class SupportSettingItemTest {

    @Test
    @Config(shadows = SupportSettingItemTest.WifiOffShadow.class)
    public void resetConfirmedWhileWifiIsOffClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SupportSettingItem(activity).launch(activity);
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();

        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confirmation.isShowing());
    }

    /** With Wi-Fi off, the platform gives no list of configured networks: null. */
    @Implements(WifiManager.class)
    public static class WifiOffShadow extends ShadowWifiManager {
        @Implementation
        @Override
        protected List<WifiConfiguration> getConfiguredNetworks() {
            return null;
        }
    }
}
