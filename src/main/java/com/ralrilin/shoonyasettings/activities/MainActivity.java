/*
 * Main settings screen, showing a list of setting items for the current access level, user or
 * admin. buildSettingItems picks items by combining stored per-setting access levels, user-mode
 * preferences, remote flags and device checks. reloadSettingItems swaps the result into the list
 * the adapter shows. updateAdminState sets modeState to say whether admin mode adds anything over
 * the user list. An observer on modeState shows, hides or disguises the mode switch button. Wi-Fi
 * and Bluetooth events only trigger adapter refreshes. A local broadcast can close the screen or
 * drop it back to user mode.
 */
package com.ralrilin.shoonyasettings.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrilin.accessibility.SettingsListAdapter;
import com.ralrilin.accessibility2.BluetoothListener;
import com.ralrilin.accessibility2.SettingsUtils;
import com.ralrilin.bluetooth.BluetoothEventReceiver;
import com.ralrilin.observer.Observable;
import com.ralrilin.settings.items.AboutSettingItem;
import com.ralrilin.settings.items.AccessibilitySettingItem;
import com.ralrilin.settings.items.AirplaneModeSettingItem;
import com.ralrilin.settings.items.AutoRotationSettingItem;
import com.ralrilin.settings.items.BluetoothSettingItem;
import com.ralrilin.settings.items.BrandingSettingItem;
import com.ralrilin.settings.items.ClearAppDataSettingItem;
import com.ralrilin.settings.items.DataRoamingItem;
import com.ralrilin.settings.items.DateAndTimeItem;
import com.ralrilin.settings.items.DisplaySettingItem;
import com.ralrilin.settings.items.FactoryResetSettingItem;
import com.ralrilin.settings.items.HardKeyResetSettingItem;
import com.ralrilin.settings.items.KeyboardSettingsItem;
import com.ralrilin.settings.items.KioskAppSettingItem;
import com.ralrilin.settings.items.LanguageSettingItem;
import com.ralrilin.settings.items.MobileDataSettingItem;
import com.ralrilin.settings.items.NavigationBarSettingItem;
import com.ralrilin.settings.items.RebootSettingItem;
import com.ralrilin.settings.items.RemoteControlSettingItem;
import com.ralrilin.settings.items.SettingItem;
import com.ralrilin.settings.items.SoftKeyboardItem;
import com.ralrilin.settings.items.SoundSettingItem;
import com.ralrilin.settings.items.StorageSettingItem;
import com.ralrilin.settings.items.SupportSettingItem;
import com.ralrilin.settings.items.TorchSettingItem;
import com.ralrilin.settings.items.WifiSettingItem;
import com.ralrilin.settings.items.WifiTetheringSettingItem;
import com.ralrilin.elrarex.constants.PolicyConstants;
import com.ralrilin.elrarex.dpcparams.DpcParam;
import com.ralrilin.elrarex.dpcparams.DpcParams;
import com.ralrilin.elrarex.manager.PermissionsManager;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.PolicyChecks;
import com.ralrilin.elrarex.utils.PolicyUtils;
import com.ralrilin.wifi.AutoRotation;
import com.ralrilin.wifi.DeviceWiFiApi;
import com.ralrilin.wifi.WifiController;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.wifi.WifiNetwork2;
import io.selvarex.elrarex.R;

import remoteconfig.RemoteManager;
import app.config.observer.DataAdapter;
import app.logging2.Logger;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseSettingsActivity {

  /**
   * Static and shared by every instance. enterUserMode posts true here from a background thread,
   * and only when the Wi-Fi API reports isUseOnlySavedAp.
   */
  public static final MutableLiveData<Boolean> settingsReady = new MutableLiveData<>();
  
  //Current MODE of settings App (User/Admin)
  public static String currentMode = PolicyConstants.AccessLevel.USER.name();

  // Number of times admin mode switch was clicked
  private int adminClickCount = 0;
  /**
   * Starts at 0, so the first click always counts as expired and only sets the count to 1.
   */
  private long lastAdminClickTime;


  @Override
  protected String getLogTag() {
    return "MainActivity";
  }

  private WifiController wifiController;
  /**
   * The same list object is handed to SettingsListAdapter in onCreate. reloadSettingItems changes
   * its contents in place, on the UI thread, and never replaces the list.
   */
  private final List<SettingItem> settingItems = new ArrayList<>();

  private SettingsListAdapter settingsAdapter;
  private SharedDataWrapper policyPreferences;
  /**
   * True when admin mode would add nothing over the user list, which hides the switch button and
   * makes canEnterAdminMode false. It stays null until the first updateAdminState result arrives.
   */
  private final MutableLiveData<Boolean> modeState = new MutableLiveData<>();

  private Button switchModeButton;
  private PasswordAuthDialog passwordPrompt;
  private String adminPassword;
  private AlertDialog permissionDialog;

  // Listeners that update the list when the network state changes
  private final Observable.Observer<WifiNetwork2> refreshListener = (wifiNetwork, previousNetwork) -> refreshAdapter();
  /**
   * Each listener ignores the values it receives and only refreshes the whole list.
   */
  private final Observable.Observer<Boolean> enabledListener = (isEnabled, wasEnabled) -> refreshAdapter();
  private final Observable.Observer<NetworkInfo.DetailedState> networkStateListener = (state, previousState) -> refreshAdapter();

  /**
   * Called from onCreate and from onResume. unregisterListeners in onPause removes the same three
   * observers.
   */
  private void registerListeners() {
    wifiController.getCurrentNetwork().observe(refreshListener);
    wifiController.enabled().observe(enabledListener);
    wifiController.getConnectionState().observe(networkStateListener);

    // Force reconnect to update connected network and other info.
    wifiController.reconnect();
  }

  /**
   * Also stops any Wi-Fi scan while the screen is paused.
   */
  private void unregisterListeners() {
    wifiController.getCurrentNetwork().removeObserver(refreshListener);
    wifiController.enabled().removeObserver(enabledListener);
    wifiController.getConnectionState().removeObserver(networkStateListener);
    wifiController.stopScan();
  }

  /**
   * Observers and Bluetooth callbacks can fire off the UI thread, so the notify is posted to it.
   * The null check covers events that arrive before onCreate creates the adapter.
   */
  private void refreshAdapter() {
    runOnUiThread(() -> {
        if (settingsAdapter != null) {
          settingsAdapter.notifyDataSetChanged();
        }
      });
  }

  //Bluetooth Listener
  private BluetoothListener bluetoothListener = new BluetoothListener() {
    // Only adapter state changes, connections and disconnections refresh the list. Discovery,
    // bonding and pairing events are ignored.
    @Override
    public void onAdapterStateChanged(boolean enabled) {
      refreshAdapter();
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onBondStateChanged(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onDiscoveryStarted() {
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
      refreshAdapter();
    }

    @Override
    public void onDiscoveryFinished() {
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
      refreshAdapter();
    }

    @Override
    public void onPairingRequest(BluetoothDevice bluetoothDevice, int pin, int variant) {
    }
  };

  /**
   * Three clicks with gaps of at most 1000 ms open the mode switch. Example: clicks at t=0, 400
   * and 900 give counts 1, 2 and 3, so switchMode runs and the count goes back to 0. A click at
   * t=2500 after t=900 is 1600 ms later and only restarts the count at 1.
   */
  private void handleAdminClick(View v) {
    long currentTime = System.currentTimeMillis();
    long timeDelta = currentTime - lastAdminClickTime;
    lastAdminClickTime = currentTime;

    // The current time is stored before this check, so the gap is always measured from the
    // previous click, even an expired one.
    if (timeDelta > 1000L) {
      adminClickCount = 1;
      Logger.debug("MainActivity", "handleAdminClick: expired, resetting");
      return;
    }

    adminClickCount++;
    Logger.debug("MainActivity", "handleAdminClick: count = " + adminClickCount);

    // Resetting to 0 means the next quick click starts from 1 again instead of opening the prompt
    // a second time.
    if (adminClickCount >= 3) {
      switchMode(v);
      adminClickCount = 0;
      Logger.debug("MainActivity", "handleAdminClick: Admin mode password prompt revealed");
    }
  }

  //Settings Change Receiver
  private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
    // Registered through LocalBroadcastManager in onCreate, so only broadcasts sent inside this
    // app arrive here.
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger.debug("MainActivity", "configureEsperSettingsReceiver: Broadcast received: Current Mode" + currentMode);
      if ("esperSettingsBroadcast".equals(intent.getAction())) {
        // When policy hides the settings app, the screen is closed rather than refreshed.
        if (!PolicyUtils.isSettingsAppVisible(MainActivity.this)) {
          MainActivity.this.finish();
        } else {
          // Reloads the password before enterUserMode, so updateAdminState and isSettingEnabled
          // use the new value.
          MainActivity.this.adminPassword = PolicyUtils.getSettingsAdminPassword(MainActivity.this);
          if (switchModeButton.getVisibility() == View.VISIBLE) {
            switchModeButton.setVisibility(View.INVISIBLE);
          }
          enterUserMode();
        }
      }
    }
  };

  /**
   * Only the first call creates and shows the dialog. Later calls find permissionDialog set and
   * show nothing more. Grant opens the system write-settings screen, and Cancel also finishes this
   * activity.
   */
  private void showWriteSettingsDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
    builder.setMessage(R.string.system_settings_allow_request_alert_dialogbox);
    builder.setCancelable(true);
    builder.setPositiveButton(
        R.string.grant,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            startActivity(intent);
            dialog.cancel();
          }
        });

    builder.setNegativeButton(
        R.string.cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            finish();
          }
        });

    if (permissionDialog == null) {
      permissionDialog = builder.create();
      permissionDialog.show();
    }
  }

  /**
   * Builds the admin list on a background thread. On the UI thread, it compares that list with
   * whatever settingItems holds then, and sets the result on modeState.
   */
  private void updateAdminState() {
    ExecutorUtils.runHighPriority(() -> {
      List<SettingItem> enabledAdminItems = buildSettingItems(PolicyConstants.AccessLevel.ADMIN.name());
      runOnUiThread(() -> modeState.setValue(enabledAdminItems.isEmpty()
          || SettingsUtils.INSTANCE.containsOnlyCommonSettings(enabledAdminItems, settingItems)));
    });
  }

  /**
   * Rebuilds the list for currentMode off the UI thread, then swaps it in and notifies the adapter
   * on the UI thread. A toast tells the user when this mode has no enabled settings.
   */
  private void reloadSettingItems() {
    ExecutorUtils.runHighPriority(() -> {
      List<SettingItem> items = buildSettingItems(currentMode);
      runOnUiThread(() -> {
        settingItems.clear();
        settingItems.addAll(items);
        if (settingItems.isEmpty()) {
          showToastResource(R.string.esper_settings_no_enabled_settings);
        }
        settingsAdapter.notifyDataSetChanged();
      });
    });
  }

  /**
   * Each item is added only when all of its conditions hold, and the order of these checks is the
   * order of the list. Most items need isSettingEnabled plus a remote flag that defaults to true.
   * Some items use only policy, or add device checks, or depend on a flag that defaults to false.
   * Takes the level as a parameter so updateAdminState can build the admin list without changing
   * currentMode.
   */
  public List<SettingItem> buildSettingItems(String accessLevel) {
    List<SettingItem> items = new ArrayList<>();

    DataAdapter remoteAdapter = RemoteManager.getInstance(this);

    if (isSettingEnabled("WIFI", true, true, accessLevel) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.wifi", true)) {
      items.add(new WifiSettingItem(this));
    }
    if (isSettingEnabled("BLUETOOTH", false, true, accessLevel) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.bluetooth", true)) {
      items.add(new BluetoothSettingItem(this));
    }
    if (isSettingEnabled("MOBILEDATA", false, true, accessLevel) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.mobiledata", true)) {
      items.add(new MobileDataSettingItem(this));
    }
    // Data roaming, airplane mode and Wi-Fi tethering have no remote flag and depend only on
    // isSettingEnabled.
    if (isSettingEnabled("DATA_ROAMING", false, true, accessLevel)) {
      items.add(new DataRoamingItem(this));
    }
    if (isSettingEnabled("AIRPLANE_MODE", false, true, accessLevel)) {
      items.add(new AirplaneModeSettingItem(this));
    }
    if (isSettingEnabled("WIFI_TETHERING", false, true, accessLevel)) {
      items.add(new WifiTetheringSettingItem(this));
    }
    if (isSettingEnabled("DISPLAY", false, true, accessLevel) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.display", true)) {
      items.add(new DisplaySettingItem(this));
    }
    // Hide AutoRotate settings launcher if device does not have an accelerometer
    if (remoteAdapter.getBoolean("esper.dpc.esettings.autorotation", true) &&
        (isSettingEnabled("AUTOROTATION", true, true, accessLevel) &&
         AutoRotation.hasAccelerometer(this))) {
      // Added only when the remote flag is on, the setting is enabled for this level and the
      // device has an accelerometer.
      items.add(new AutoRotationSettingItem(this));
    }
    if (isSettingEnabled("SOUND", false, true, accessLevel) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.sound", true)) {
      items.add(new SoundSettingItem(this));
    }
    // The flashlight item is also left out whenever policy disables the camera.
    if (isSettingEnabled("FLASHLIGHT", true, true, accessLevel) &&
        !PolicyUtils.isCameraDisabled(this) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.flashlight", true)) {
      items.add(new TorchSettingItem(this));
    }
    if (isSettingEnabled("KIOSKAPP", true, true, accessLevel) &&
       remoteAdapter.getBoolean("esper.dpc.esettings.kioskapp", true)) {
      items.add(new KioskAppSettingItem(this));
    }
    if (isSettingEnabled("STORAGE", true, true, accessLevel) &&
       remoteAdapter.getBoolean("esper.dpc.esettings.storage", true)) {
      items.add(new StorageSettingItem(this));
    }

    if (isSettingEnabled("CLEAR_APP_DATA", false, true, accessLevel) &&
       remoteAdapter.getBoolean("esper.dpc.esettings.clearAppData", true)) {
      items.add(new ClearAppDataSettingItem(this));
    }
    if (isSettingEnabled("REBOOT", true, true, accessLevel) &&
       remoteAdapter.getBoolean("esper.dpc.esettings.reboot", true)) {
      items.add(new RebootSettingItem(this));
    }
    if (isSettingEnabled("KEYBOARDSELECTION", false, true, accessLevel) &&
       remoteAdapter.getBoolean("esper.dpc.esettings.keyboardSelection", true)) {
      items.add(new SoftKeyboardItem(this));
    }
    if (isSettingEnabled("KEYBOARDSUBTYPES", false, true, accessLevel) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.keyboardSubTypes", true)) {
      items.add(new KeyboardSettingsItem(this));
    }
    if (isSettingEnabled("ACCESSIBILITY", false, true, accessLevel) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.accessibility", true)) {

      PrefsHelper.getPreferences(this, "ESPER_SETTINGS_ACCESSIBILITY_SETTINGS_PREFS",  Context.MODE_PRIVATE)
          .edit()
          .putBoolean("ACCESSIBILITY", true);
      items.add(new AccessibilitySettingItem(this, accessLevel));
    }
    // In admin mode the item can appear even when policy disables factory reset. In user mode that
    // policy removes it.
    if (isSettingEnabled("FACTORYRESET", true, true, accessLevel) &&
        (accessLevel.equals(PolicyConstants.AccessLevel.ADMIN.name()) ||
         !PolicyUtils.isFactoryResetDisabled(this)) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.factoryreset", true)) {
        items.add(new FactoryResetSettingItem(this));
    }
    if (isSettingEnabled("LANGUAGE", false, true, accessLevel) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.language", true)) {
      items.add(new LanguageSettingItem(this));
    }
    if (isSettingEnabled("DATE_AND_TIME", false, true, accessLevel) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.dateAndTime", true)) {
      items.add(new DateAndTimeItem(this));
    }
    if (isSettingEnabled("BRANDING", true, true, accessLevel) &&
        remoteAdapter.getBoolean("esper.dpc.esettings.branding", true) ) {
     items.add(new BrandingSettingItem(this));
    }

    // Remote control item, shown unless accessibility is blocked
    if (!PolicyChecks.isAccessibilityBlocked(this)) {
      // Depends only on the accessibility block check, so it appears in both modes and ignores
      // stored access levels.
      items.add(new RemoteControlSettingItem(this));
    }

    // Navigation bar item: only on EEA builds, with no remote flag.
    if (CommonsUtils.hasEeaVersion() &&
        isSettingEnabled("esperSettingsEeaNavBar", true, true, accessLevel)) {
      items.add(new NavigationBarSettingItem(this));
    }

    // Support item: only remote config decides it, and the flag defaults to false, so the item is
    // absent unless the flag is set.
    if (RemoteManager.getInstance(this).getBoolean("esper.dpc.android.settings.enableTemplateWifiRestore", false)) {
            items.add(new SupportSettingItem(this));
    }

    // The remote flag defaults to false here, unlike most items, so both the policy and the flag
    // must enable it.
    if (isSettingEnabled("HARDKEY_FACTORY_RESET", false, true, accessLevel) &&
            remoteAdapter.getBoolean("esper.dpc.esettings.hardKeyFactoryReset", false)) {
          items.add(new HardKeyResetSettingItem(this));
    }

    if(isSettingEnabled("ABOUT", true, true, accessLevel) &&
       remoteAdapter.getBoolean("esper.dpc.esettings.about", true)) {
      items.add(new AboutSettingItem(this));
    }

    return items;
  }

  /**
   * A custom name from DpcParams replaces the default title. In admin mode it is wrapped in the
   * admin-mode format string. With no custom name, the admin or plain default string is used.
   */
  public String buildTitle() {
    String customTitle = DpcParams.getParam(getApplicationContext(), DpcParam.RENAME_ESPER_SETTINGS);
    String title = customTitle;
    if (TextUtils.isEmpty(customTitle)) {
      if (PolicyConstants.AccessLevel.ADMIN.name() == currentMode) {
        title = getApplicationContext().getString(R.string.esper_settings_adminmode);
      } else {
        title = getApplicationContext().getString(R.string.esper_settings);
      }
    } else {
      if (PolicyConstants.AccessLevel.ADMIN.name() == currentMode) {
        title = getApplicationContext().getString(R.string.esper_settings_custom_adminmode, customTitle.trim());
      }
    }
    return title;
  }

  /**
   * Does nothing unless modeState is known to be false, meaning the admin list offers something
   * beyond the user list.
   */
  public void enterAdminMode() {
    if (canEnterAdminMode()) {
      MainActivity.currentMode = PolicyConstants.AccessLevel.ADMIN.name();
      setTitle(buildTitle());
      if (switchModeButton != null) {
        switchModeButton.setText(R.string.esper_settings_switch_to_user_Mode);
      }
      reloadSettingItems();
    }
  }


  /**
   * Sets currentMode first, so buildTitle and the reload below both see USER.
   */
  public void enterUserMode() {
    MainActivity.currentMode = PolicyConstants.AccessLevel.USER.name();

    // The saved-networks-only check and filtering run off the UI thread. settingsReady is posted
    // only on that path, so observers get nothing when the check is false.
    ExecutorUtils.runHighPriority(() -> {
      boolean isWiFiScanning = DeviceWiFiApi.getApi(getApplicationContext()).isUseOnlySavedAp();
      if (isWiFiScanning) {
        wifiController.filterUnsavedNetworks();
        settingsReady.postValue(Boolean.TRUE);
      }
    });


    // Title change is posted to the UI thread, so this method can also be reached from a dialog
    // callback or the receiver.
    runOnUiThread(() -> setTitle(buildTitle()));
    reloadSettingItems();
    updateAdminState();
  }

  /**
   * A null modeState, meaning updateAdminState hasn't delivered yet, counts as not allowed.
   */
  public boolean canEnterAdminMode() {
    return MainActivity.this.modeState.getValue() != null
        && !MainActivity.this.modeState.getValue();
  }
 
  /**
   * Stored level equal to accessLevel, or BOTH: enabled. UNDEFINED in user mode: needs both
   * "userModeEnabled" and the setting's own pref. UNDEFINED in admin mode: the result is
   * adminDefault. Any other stored value, such as ADMIN while in user mode: disabled.
   */
  public boolean isSettingEnabled(String setting, boolean userDefault, boolean adminDefault, String accessLevel) {

    // policyPreferences is assigned in onCreate, so this method must not run before that. A
    // missing key reads as UNDEFINED.
    String settingAccessLevel = policyPreferences.getStringOrDefault(setting, PolicyConstants.AccessLevel.UNDEFINED.name());
    boolean isEnabled = false;
    //settings defined only in their specified modes
    if (accessLevel.equals(settingAccessLevel) || PolicyConstants.AccessLevel.BOTH.name().equals(settingAccessLevel)) {
      // Example: stored ADMIN with accessLevel ADMIN gives true. Stored BOTH gives true for either
      // level. Stored USER with accessLevel ADMIN skips both branches and stays false.
      isEnabled = true;

      // Undefined settings fall back to the user-mode preferences
    } else if (PolicyConstants.AccessLevel.UNDEFINED.name().equals(settingAccessLevel)) {

      // Example: UNDEFINED in user mode with an empty admin password and userDefault true reads
      // both prefs with default true. If nothing is stored, the result is true.
      if (!accessLevel.equals(PolicyConstants.AccessLevel.ADMIN.name())) {
        SharedDataWrapper prefs  = PrefsHelper.getPreferences(this, "esperSettingsPreference", Context.MODE_PRIVATE);

        // Example: no admin password and userDefault true give true as the default. Once a password
        // is set, the defaults are false, so only explicitly stored prefs enable user-mode
        // settings.
        boolean isUserModeEnabled = TextUtils.isEmpty(adminPassword) && userDefault;

        isEnabled = prefs.getBooleanOrDefault("userModeEnabled", isUserModeEnabled) &&
            prefs.getBooleanOrDefault(setting, isUserModeEnabled);
      } else {
        // Admin mode ignores the user-mode preferences entirely. Every caller in this file passes
        // true for adminDefault.
        isEnabled = adminDefault;
      }
    }

    Logger.debug("MainActivity", "isSettingEnabled: Setting: " + setting + " isEnabled: " + isEnabled);
    return isEnabled;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_activity);
    // Permission confirmation runs only on API 23 and above, matching the Settings.System.canWrite
    // check in onResume.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PermissionsManager.confirmPermissions(this);
    }

    switchModeButton = findViewById(R.id.btn_switchmode);

    //Wi-Fi controller
    wifiController = DeviceWiFiApi.getApi(this);

    //BroadcastReceiver for Setting Change Broadcast
    LocalBroadcastManager.getInstance(this).registerReceiver(settingsReceiver, new IntentFilter("esperSettingsBroadcast"));

    //BluetoothEventReceiver
    BluetoothEventReceiver.addListener(bluetoothListener);

    policyPreferences = PrefsHelper.getPreferences(this, "esperSettingsPolicyPreference",
        Context.MODE_PRIVATE);

    adminPassword = PolicyUtils.getSettingsAdminPassword(this);

    // Only a true EnableCountDownExit extra produces a bundle. Otherwise the adapter receives
    // null.
    Bundle extras = getIntent().getExtras();
    Bundle bundle = null;
    boolean enableCountDownExitView = false;
    if (extras != null) {
      enableCountDownExitView = extras.getBoolean("EnableCountDownExit", false);
    }

    if (enableCountDownExitView) {
      bundle = new Bundle();
      bundle.putBoolean("EnableCountDownExit", true);
    }

    ListView view = findViewById(R.id.settings_list);

    // The adapter must exist before enterUserMode, because reloadSettingItems calls
    // notifyDataSetChanged on it without a null check.
    settingsAdapter = new SettingsListAdapter(this, settingItems, bundle);
    view.setAdapter(settingsAdapter);

    // Observing with this activity as owner stops updates when the activity is destroyed. A true
    // value hides the button completely, and a false value shows it.
    MainActivity.this.modeState.observe(this, adminMode -> {
      if (adminMode) {
        MainActivity.this.switchModeButton.setVisibility(View.GONE);
      } else {
        MainActivity.this.switchModeButton.setVisibility(View.VISIBLE);
        MainActivity.this.switchModeButton.setText(R.string.esper_settings_switch_to_admin_Mode);

        SharedDataWrapper prefs = PrefsHelper.getPreferences(MainActivity.this, "esperSettingsPreference",  Context.MODE_PRIVATE);
        
        // With the hidden-admin pref set, the button is transparent but still clickable, and needs
        // the triple click in handleAdminClick. Otherwise one click calls switchMode.
        if (prefs.getBoolean(DpcParam.HIDDEN_ADMIN.toString())) {
          MainActivity.this.switchModeButton.setAlpha(0);
          MainActivity.this.switchModeButton.setOnClickListener(v -> {
              MainActivity.this.handleAdminClick(v);
            });
        } else {
          MainActivity.this.switchModeButton.setAlpha(1);
          MainActivity.this.switchModeButton.setOnClickListener(this::switchMode);
        }
      }
    });

    // currentMode is static and may still be ADMIN from an earlier instance, so each new screen
    // starts again in user mode.
    enterUserMode();
    registerListeners();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Undoes both registrations made in onCreate, so the receiver and listener don't keep using a
    // destroyed activity.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsReceiver);
    BluetoothEventReceiver.removeListener(bluetoothListener);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Dismisses the dialogs so they are not left attached to a paused screen.
    unregisterListeners();
    if (permissionDialog != null) {
      permissionDialog.dismiss();
    }
    if (MainActivity.this.passwordPrompt != null && MainActivity.this.passwordPrompt.isShowing()) {
      MainActivity.this.passwordPrompt.dismiss();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Without write-settings permission on API 23 and above, the dialog is shown and the Wi-Fi
    // listeners are not registered again.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !Settings.System.canWrite(this)) {
      showWriteSettingsDialog();
    } else {

      // settingsAdapter is set in onCreate, so this check is false only if onResume somehow runs
      // first.
      if (settingsAdapter != null) {
        registerListeners();
      }
    }
  }


  /**
   * In ADMIN mode, a click returns to user mode. In USER mode, it needs an admin password: an
   * empty one shows a toast, otherwise the password dialog opens. The dialog receives
   * enterAdminMode and enterUserMode as its two callbacks.
   */
  public void switchMode(View v) {
    switch (currentMode) {
      case "ADMIN":
        enterUserMode();
        break;
      case "USER":
        if (TextUtils.isEmpty(adminPassword)) {
          showToastResource(R.string.esper_settings_no_password);
        } else {
          // Kept in a field so onPause can dismiss the dialog if it is showing.
          MainActivity.this.passwordPrompt = new PasswordAuthDialog(MainActivity.this, adminPassword, () -> enterAdminMode(), () -> enterUserMode());
          MainActivity.this.passwordPrompt.show();
        }
    }
  }
}
