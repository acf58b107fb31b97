/*
 * Gets device admin rights for this app and reports when they arrive. requestAdmin runs
 * onAdminGranted at once when admin is already active. Otherwise it starts waitForAdminGrant and
 * then opens the grant screen that fits the Android version. waitForAdminGrant registers a
 * one-shot local receiver for ADMIN_GRANTED and starts a background poll. When the poll sees admin
 * active, it broadcasts ADMIN_GRANTED through notifyAdminGranted, and the receiver hands
 * onAdminGranted to the default executor.
 */
package com.ralrilin.provisioning;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrilin.commons.IntentLauncherActivity;
import com.ralrilin.elrarex.constants.PolicyConstants;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.BaseReceiver;
import io.selvarex.elrarex.R;

import app.logging2.Logger;

public class AdminUtils {

    /**
     * Local receiver that turns the first ADMIN_GRANTED broadcast it gets into a single run of its
     * callback; each waitForAdminGrant call creates its own instance.
     */
    private static class AdminshoonyaReceiver extends BaseReceiver {
        @Override
        protected IntentFilter getIntentFilter() {
            return new IntentFilter("ADMIN_GRANTED");
        }

        @Override
        protected void onPreReceive(Context context, Intent intent) {
            Logger.debug("AdminUtils$Receiver", "onReceiveIntent: " + intent);
            // Unregisters before anything else so no later broadcast reaches this instance; the
            // notified check below still stops a second delivery that is already under way.
            unregisterLocal();

            if (notified) {
                Logger.debug("AdminUtils$Receiver", "onReceiveIntent: already received");
                return;
            }
            notified = true;
            // The callback is handed to the default executor instead of running inside
            // onPreReceive.
            ExecutorUtils.runDefault(onAdminGranted);
        }

        /**
         * Set on the first delivery so that onAdminGranted runs at most once per receiver.
         */
        private boolean notified = false;
        private final Runnable onAdminGranted;

        public AdminshoonyaReceiver(Context context, Runnable onAdminGranted) {
            super(context);
            this.onAdminGranted = onAdminGranted;
        }
    }

    public static boolean isAdminGranted(Context context) {
        return DpcUtils.isDeviceAdminActive(context);
    }

    static void notifyAdminGranted(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ADMIN_GRANTED"));
    }

    /**
     * The receiver is registered before the poll starts, so the broadcast sent when the poll ends
     * cannot come before anyone is listening.
     */
    public static void waitForAdminGrant(Context context, Runnable onAdminGranted) {
        new AdminshoonyaReceiver(context, onAdminGranted).registerLocal();

        ExecutorUtils.runDefault(() -> {
            // This is a do-while, so the first check comes only after a 3000 ms sleep. It then
            // probes every 3 s until DpcUtils reports admin active, and an interrupt only cuts the
            // current sleep short.
            do {
                Logger.debug("AdminUtils", "waitForAdminGrant: probe");
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // keep polling
                }
            } while (!isAdminGranted(context));

            Logger.debug("AdminUtils", "waitForAdminGrant: probe complete");
            notifyAdminGranted(context);
        });
    }

    public static void requestAdmin(Activity activity, Runnable onAdminGranted, Runnable resolve) {
        Logger.debug("AdminUtils", "requestAdmin: called");

        if(activity == null
                || onAdminGranted == null
                || resolve == null) {
            Logger.debug("AdminUtils", "requestAdmin: Invalid params, not proceeding");
            return;
        }
        // The application context, not the activity, goes to the poll and the receiver, which both
        // outlive this call.
        Context context = activity.getApplicationContext();
        if(isAdminGranted(context)) {
            Logger.debug("AdminUtils", "requestAdmin: already granted");
            // Runs synchronously on the caller's thread, unlike the executor path used when the
            // grant arrives later.
            onAdminGranted.run();
        } else {
            // Waiting starts before any screen is shown and covers every branch below, including
            // the one that only shows a toast.
            waitForAdminGrant(context, onAdminGranted);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ComponentName admin = DpcUtils.getAdminComponent(context);

                PersistableBundle provisioningExtendedData = new PersistableBundle();

                provisioningExtendedData.putString(
                        "provisionType",
                        PolicyConstants.ProvisioningMethod.DPC_IDENTIFIER.name());

                Intent adminIntent = new Intent("android.app.action.PROVISION_MANAGED_DEVICE");
                adminIntent.putExtra("android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME", admin);
                adminIntent.putExtra("android.app.extra.PROVISIONING_SKIP_ENCRYPTION", true);
                adminIntent.putExtra("android.app.extra.PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED", true);
                adminIntent.putExtra("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", provisioningExtendedData);

                if(DpcUtils.canResolveIntent(context, adminIntent)) {
                    Logger.debug("AdminUtils", "requestAdmin: launching provision managed device intent");
                    // Request code 200 is what the activity's onActivityResult receives for this
                    // intent.
                    activity.startActivityForResult(adminIntent, 200);
                } else {
                    Logger.debug("AdminUtils", "requestAdmin: can't resolve provision managed device intent");
                    DpcBaseUtils.showToast(context.getString(R.string.error_cannot_grant_admin_permission), context);
                }
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and 22 no grant screen is opened here; the caller's resolve decides
                // what happens next, while the poll keeps watching.
                resolve.run();
            } else {
                ComponentName admin = DpcUtils.getAdminComponent(context);

                Intent adminIntent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                adminIntent.putExtra("android.app.extra.DEVICE_ADMIN", admin);

                Intent intentLauncher = new Intent(context, IntentLauncherActivity.class);
                // NEW_TASK is required because this start goes through the application context,
                // not an activity.
                intentLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The admin request is not started directly; it travels as the INTENT extra of
                // IntentLauncherActivity.
                intentLauncher.putExtra("INTENT", adminIntent);

                context.startActivity(intentLauncher);
            }
        }
    }
}
