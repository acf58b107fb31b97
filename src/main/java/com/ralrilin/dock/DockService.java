/*
 * Runs a floating dock in an overlay window. onCreate inflates the layout, applies the saved
 * blind-spot size, wires the clicks, adds the view to the WindowManager and registers the
 * receivers, and releaseResources removes the view and unregisters them. The toggle button appears
 * through showDock, which is reached by a triple click on the blind spot, a SHOW_DOCK start extra
 * or the actions handler, and the button opens or closes the item list. A main-looper Handler runs
 * a five-second auto-hide timer and carries the view changes the actions handler posts. A separate
 * static registration hooks screen on/off events.
 */
package com.ralrilin.dock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrilin.command.executor.SetDockProperties;
import com.ralrilin.dock.adapter.DockItemsAdapter;
import com.ralrilin.dock.menu.DockItem;
import com.ralrilin.elrarex.manager.PermissionsManager;
import com.ralrilin.elrarex.utils.ClickHandler;
import com.ralrilin.elrarex.utils.PolicyUtils;
import com.ralrilin.elrarex.utils.CSDKUtils;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.BaseReceiver;
import io.selvarex.commons.BaseService;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.elrarex.R;

import app.logging2.Logger;
import remoteconfig.RemoteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Unbound service; setup happens in onCreate and teardown in the overridden releaseResources from
 * BaseService.
 */
public class DockService extends BaseService {

    /*
        Dock menu items adapter
     */
    private DockItemsAdapter itemAdapter;

    /*
        Dock-related data and components
     */
    private View dockView;
    /**
     * Area that takes the clicks counted toward showing the dock; its size comes from saved prefs
     * or from the actions handler.
     */
    private View blindSpot;
    private AppCompatImageView toggleButton;
    private ListView itemsList;

    /**
     * Guards the check-then-create in registerExternalEvents, so concurrent callers create at most
     * one ExternalEventsReceiver.
     */
    private static final Object lock = new Object();

    /**
     * Reassigned in each onCreate and unregistered in releaseResources.
     */
    private static RefreshReceiver refreshReceiver;
    /**
     * Set once by registerExternalEvents and never cleared in this class, so later registration
     * calls return early.
     */
    private static ExternalEventsReceiver externalEventsReceiver;
    /**
     * Handed each blind-spot click by onTripleTap, with 3 as the count and showDock as the
     * callback.
     */
    private ClickHandler tapDetector;

    /**
     * Created in onCreate on the main looper, before any method that posts to it can run.
     */
    private Handler handler;
    /**
     * One shared instance, so removeCallbacks in cancelAutoHide and scheduleAutoHide can find and
     * drop the pending hide.
     */
    private final Runnable hideRunnable = this::hideDock;

    public DockService() {
    }

    public static void stop(Context activity) {
        activity.stopService(new Intent(activity, DockService.class));
        Logger.debug("DockService", "stopService: fired intent");
    }

    /**
     * If the list was gone it becomes visible with a right chevron and no timer is left running,
     * so an open list stays open. If it was visible it becomes gone with a left chevron, and the
     * dock hides five seconds later.
     */
    private void toggleItems() {
        Logger.debug("DockService", "toggleDockItemsVisibility");

        // Without this, a timer started by showDock could hide the dock while the user has just
        // opened the list.
        cancelAutoHide();
        boolean itemsListGone = itemsList.getVisibility() == View.GONE;

        itemsList.setVisibility(itemsListGone ? View.VISIBLE : View.GONE);
        toggleButton.setImageResource(itemsListGone ? R.drawable.ic_chevron_right: R.drawable.ic_chevron_left);
        if (!itemsListGone) {
            scheduleAutoHide();
        }
    }

    private void cancelAutoHide() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Always returns exactly one item: the settings item when policy shows the settings app,
     * otherwise the Wi-Fi item.
     */
    private List<DockItem> buildItems() {
        List<DockItem> items = new ArrayList<>();
        if (PolicyUtils.isSettingsAppVisible(this)) {
            items.add(new com.ralrilin.dock.menu.SettingsItem(this));
        } else {
            items.add(new com.ralrilin.dock.menu.WifiMenuItem(this));
        }
        return items;
    }

    /**
     * Called on every blind-spot click, so the dock shows only after three clicks, as ClickHandler
     * counts them.
     */
    private void onTripleTap() {
        tapDetector.registerClick(3, () -> {
            showDock();
            Logger.debug("DockService", "onMultipleClicks: shown dock");
        });
    }

    /**
     * Only the button and list are hidden; the blind spot stays in place, so a triple click can
     * bring the dock back.
     */
    private void hideDock() {
        Logger.debug("DockService", "hideDock");
        toggleButton.setVisibility(View.GONE);
        itemsList.setVisibility(View.GONE);
    }

    @SuppressLint("RestrictedApi")
    private void inflateView() {
        // Inflated with no parent; the window's size and position come from the parameters given
        // in addOverlayView.
        dockView = LayoutInflater.from(this).inflate(R.layout.activity_main_dock, null);
        blindSpot = dockView.findViewById(R.id.dock_blindspot);

        toggleButton = dockView.findViewById(R.id.toggle_dock);
        // If the tint fails to load, the failure is logged and the button keeps its default tint;
        // setup goes on.
        try {
            ColorStateList iconStateList =
                    ResourcesCompat.getColorStateList(getResources(), R.xml.dock_item_color, getTheme());
            toggleButton.setSupportImageTintList(iconStateList);
        } catch (RuntimeException re) {
            Logger.debug("DockService", "inflateView: failed to set tint");
        }

        itemsList = dockView.findViewById(R.id.dock_items_list);
        // The adapter keeps this list; settingsReceiver later replaces its contents in place.
        itemAdapter = new DockItemsAdapter(this, buildItems());
        itemsList.setAdapter(itemAdapter);
    }

    /**
     * A stored value of -1, the default, means unset, and that size is left as inflated. Height is
     * applied first and width second, and the width step reuses the new height. For example, 40 dp
     * height and 60 dp width at density 3 become 120 by 180 pixels, and both survive.
     */
    private void loadSavedPrefs() {
        SharedDataWrapper prefs = PrefsHelper.getPreferences(getApplicationContext(), "DOCK_PREFS", Context.MODE_PRIVATE);
        int blindSpotHeightDp;
        blindSpotHeightDp = prefs.getIntOrDefault("DOCK_PREFS_BS_HEIGHT_DP", -1);
        if(blindSpotHeightDp != -1) {
            int blindSpotHeightPx = CommonsUtils.dpToPx(this, blindSpotHeightDp);
            Logger.debug("DockService", "loadSavedPrefs: setting bs height, dp = " + blindSpotHeightDp + ", pixels = " + blindSpotHeightPx);
            blindSpot.setLayoutParams(new LinearLayout.LayoutParams(
                blindSpot.getLayoutParams().width, blindSpotHeightPx
            ));
        }
        int blindSpotWidthDp;
        blindSpotWidthDp = prefs.getIntOrDefault("DOCK_PREFS_BS_WIDTH_DP", -1);
        if(blindSpotWidthDp != -1) {
            int blindSpotWidthPx = CommonsUtils.dpToPx(this, blindSpotWidthDp);
            Logger.debug("DockService", "loadSavedPrefs: setting bs width, dp = " + blindSpotWidthDp + ", pixels = " + blindSpotWidthPx);
            blindSpot.setLayoutParams(new LinearLayout.LayoutParams(
                    blindSpotWidthPx, blindSpot.getLayoutParams().height
            ));
        }
    }

    /**
     * Goes through LocalBroadcastManager, so only receivers in this process, such as
     * RefreshReceiver, get it.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(RefreshReceiver.INTENT_REFRESH_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported; the service is driven only by start intents.
        return null;
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        Logger.debug("DockService", "onDestroyService");

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // removeView throws IllegalArgumentException when the view was never added, as when
        // addOverlayView returned early for lack of permission.
        try {
            windowManager.removeView(dockView);
        } catch (IllegalArgumentException ignore) {
        }

        // Drops the handler set in onCreate, so the actions handler no longer holds this service's
        // listener.
        SetDockProperties.setActionsHandler(null);
        refreshReceiver.unregisterLocal();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsReceiver);
    }

    /**
     * Rebuilds the items from current policy rather than just redrawing them. For example, when
     * settings visibility flips, the single item switches between the settings and Wi-Fi entries.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("DockService", "configureNimbusSettingsReceiver: Broadcast received");

            itemAdapter.clear();
            itemAdapter.addAll(buildItems());
            itemAdapter.notifyDataSetChanged();

        }
    };
    /**
     * On Android M and later, without overlay permission it asks for it and returns without adding
     * the view; nothing else in this class calls it again.
     */
    public void addOverlayView() {
        Logger.debug("DockService", "draw");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Logger.debug("DockService", "draw: permissions not granted");
                PermissionsManager.confirmPermissions(this);
                return;
            }
        }
        // TYPE_APPLICATION_OVERLAY is required from Android O; older releases use TYPE_PHONE.
        final int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // Not focusable, so key input stays with the app below. Not touch-modal, so touches
        // outside the dock pass through to windows behind it. Watch-outside-touch still reports
        // those touches to the window as outside events.
        final int windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        final WindowManager.LayoutParams layoutParams =
                new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        windowType,
                        windowFlags,
                        android.graphics.PixelFormat.TRANSLUCENT);

        // Anchors the dock to the top corner on the end side, which follows the layout direction.
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        windowManager.addView(dockView, layoutParams);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("DockService", "onCreate");
        // The order matters: the views must exist before prefs and listeners use them, and they
        // are configured before the window is added.
        handler = new Handler(Looper.getMainLooper());
        tapDetector = new ClickHandler();
        inflateView();
        loadSavedPrefs();
        bindClickListeners();
        addOverlayView();
        // Installed after the views exist, because its posted changes touch blindSpot and
        // toggleButton.
        SetDockProperties.setActionsHandler(new BlindSpotListener());

        refreshReceiver = new RefreshReceiver(this);
        refreshReceiver.registerLocal();

        LocalBroadcastManager.getInstance(this).registerReceiver(settingsReceiver, new IntentFilter("esperSettingsBroadcast"));

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startIds) {
        Logger.debug("DockService", "onStartCommand");
        // A start without SHOW_DOCK, or with a null intent, leaves the dock hidden; only a true
        // extra shows it.
        if (intent == null) {
            Logger.debug("DockService", "onStartCommand: null intent, service started by system");
        } else {
            if (intent.getBooleanExtra("SHOW_DOCK", false)) {
                Logger.debug("DockService", "onStartCommand: showing dock directly");
                showDock();
            }
        }
        return super.onStartCommand(intent, flags, startIds);
    }

    /**
     * An empty bundle means no SHOW_DOCK. If the service already runs, this reaches onStartCommand
     * again without a second onCreate.
     */
    public static void start(Context activity) {
        startWithExtras(activity, new Bundle());
    }

    public static void startWithExtras(Context activity, Bundle args) {
        final Intent intent = new Intent(activity, DockService.class);
        intent.putExtras(args);
        Logger.debug("DockService", "startService: starting dock service");
        activity.startService(intent);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        // The button toggles the list; each blind-spot click feeds the triple-click counter.
        toggleButton.setOnClickListener(v -> toggleItems()
        );
        blindSpot.setOnClickListener(v -> onTripleTap()
        );
    }

    private void showDock() {
        // The remote flag defaults to true, so the dock can be shown when the remote config lacks
        // the key.
        if (RemoteManager.getInstance(getApplicationContext()).getBoolean("esper.dpc.esper.settings.showHiddenDock", true)) {
            Logger.debug("DockService", "showDock");
            if (!CSDKUtils.isCSDKSupported(getApplicationContext())) {
                CSDKUtils.hideSoftKey(getApplicationContext(), "BACK", false);
            }
            // The icon mirrors the list state: right chevron when the list is open, as in
            // toggleItems.
            toggleButton.setImageResource(itemsList.getVisibility() == View.VISIBLE ? R.drawable.ic_chevron_right: R.drawable.ic_chevron_left);
            toggleButton.setVisibility(View.VISIBLE);
            // Restarts the five-second timer, so repeated show requests keep the dock up longer,
            // even with the list open.
            scheduleAutoHide();
        }
    }

    /**
     * Removing the pending hide first keeps at most one hide queued; the delay is 5000 ms.
     */
    private void scheduleAutoHide() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 5000L);
    }

    /**
     * An inner class so it can reach itemAdapter. It only redraws the current items; it doesn't
     * rebuild them as settingsReceiver does.
     */
    private class RefreshReceiver extends BaseReceiver {

        public static final String INTENT_REFRESH_ACTION = "REFRESH_ITEMS";

        public RefreshReceiver(Context context) {
            super(context);
        }

        @Override
        protected IntentFilter getIntentFilter() {
            return new IntentFilter(INTENT_REFRESH_ACTION);
        }

        @Override
        protected void onPreReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (INTENT_REFRESH_ACTION.equals(action)) {
                itemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each view change is posted to the main-looper handler, not applied on the caller's thread.
     */
    private class BlindSpotListener implements SetDockProperties.ActionsHandler {
        @Override
        public void setBlindspotHeight(final int dpHeight) {
            // The pixel value is computed on the caller's thread and captured by the lambda. The
            // current width is read only when the post runs.
            int pixelHeight = CommonsUtils.dpToPx(DockService.this, dpHeight);
            Logger.debug("DockService", "setBlindSpotHeight: dp = " + dpHeight + ", pixels = " + pixelHeight);
            handler.post(() -> {
                blindSpot.setLayoutParams(new LinearLayout.LayoutParams(
                        blindSpot.getLayoutParams().width, pixelHeight
                ));
            });
            // Writes the dp value, not pixels, under the same key loadSavedPrefs reads, so density
            // is applied again on load.
            PrefsHelper.getPreferences(getApplicationContext(), "DOCK_PREFS", Context.MODE_PRIVATE).
                    edit().putInt("DOCK_PREFS_BS_HEIGHT_DP", dpHeight);
        }

        @Override
        public void setBlindspotWidth(final int dpWidth) {
            // Mirrors setBlindspotHeight: pixels are captured now, and the current height is read
            // when the post runs.
            int pixelWidth = CommonsUtils.dpToPx(DockService.this, dpWidth);
            Logger.debug("DockService", "setBlindSpotWidth: dp = " + dpWidth + ", pixels = " + pixelWidth);
            handler.post(() -> {
                blindSpot.setLayoutParams(new LinearLayout.LayoutParams(
                        pixelWidth, blindSpot.getLayoutParams().height
                ));
            });
            PrefsHelper.getPreferences(getApplicationContext(), "DOCK_PREFS", Context.MODE_PRIVATE).
                    edit().putInt("DOCK_PREFS_BS_WIDTH_DP", dpWidth);
        }

        @Override
        public void setBlindspotBackground(int color) {
            Logger.debug("DockService", "setBlindSpotBackground: " + color);
            handler.post(()-> {
                blindSpot.setBackgroundColor(color);
            });
        }

        @Override
        public void showDock() {
            handler.post(() -> {
                DockService.this.showDock();
            });
        }

        @Override
        public void hideDock() {
            // Posted like showDock, so the views and the auto-hide timer are only touched on the
            // main looper.
            handler.post(DockService.this::hideDock);
        }
    }

    /**
     * Repeat calls do nothing. The application context is kept, so the receiver doesn't hold the
     * caller's activity.
     */
    public static void registerExternalEvents(final Context context) {
        synchronized(lock) {
            if(externalEventsReceiver != null) {
                return;
            }
            externalEventsReceiver = new ExternalEventsReceiver(context.getApplicationContext());
            externalEventsReceiver.registerWithHandler();
            Logger.debug("DockService", "registerForExternalEvents: registered for external events");
        }
    }
}
