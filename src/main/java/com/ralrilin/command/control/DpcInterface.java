package com.ralrilin.command.control;

import android.content.Context;
import android.os.Bundle;

import com.ralrilin.command.Command;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.packagesync.SyncCallback;
import com.ralrilin.elrarex.models.ADBInfo;
import com.ralrilin.elrarex.models.MessageDialog;
import com.ralrilin.elrarex.models.branding.BrandingInfo;
import com.ralrilin.elrarex.models.device_state.AudioSetting;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint;
import com.ralrilin.elrarex.models.device_template.blueprint.Brand;
import com.ralrilin.elrarex.models.device_template.blueprint.EthernetSettings;
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig;
import com.ralrilin.elrarex.models.wifi_models.StaticIpInfo;
import com.ralrilin.elrarex.models.wifi_models.WifiAp;

import f.h.n.a;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.wifi.WifiNetwork2;

import java.util.List;

public interface DpcInterface {

    void init(Context baseContext);

    void shutdown();

    void enqueue(Command command);

    boolean isStored(Context context, String key);

    String getStoredKey(Context context);

    String getToken();

    String readString(Context context, String key);

    String getLabel();

    void storeValue(String key, String token);

    void deleteItem(Context context, String key);

    void refresh(Context ctx);

    void applyBrandingAsync(Context ctx, BrandingInfo branding2, AbstractExecuter.Callback callback);

    void clearCache(Context ctx);

    void applyBranding(Context ctx, BrandingInfo branding2, AbstractExecuter.Callback callback);

    boolean updateFlag(Context context, String key, boolean value);

    void removeKey(String key);

    void setTag(Context context, String key);

    boolean hasValue(Context context, String key);

    boolean isValid(String key);

    void notifyCallback(AbstractExecuter.Callback callback, Context ctx);

    void flushPending(Context context);

    void executeWith(Context context, boolean force, boolean skipLog, Command command, AbstractExecuter.Callback callback);

    void saveLongValue(Context context, String key, long time);

    ProvisioningConfig applyProvisioningConfig(Context context, ProvisioningConfig config);

    void sync(boolean isAsync, SyncCallback callback);

    boolean isSet(Context context, String key);

    String getName();

    void executeCommand(Context context, Command command);

    void applyAdb(Context context2, ADBInfo adbInfo, AbstractExecuter.Callback callback);

    List<Command> getPendingCommands();

    ADBInfo getAdbInfo(Context context);

    void applyBlueprint(Context context2, String reason, String deviceKey, Blueprint blueprint, AbstractExecuter.Callback callback);

    void clearEntry(Context context, String key);

    String getIdentifier(Context context);

    String getPrimaryId();

    boolean applyEthernetSettings(Context context, EthernetSettings ethernetSettings);

    int submitRequest(Context context, String name, String par1, long time, AbstractExecuter.Callback callback);

    void requestUpdate(Context context, String id, AbstractExecuter.Callback callback);

    void setAlias(Context context, String value);

    void applyApp(Context context, ApplicationInfo applicationInfo, long time, boolean b, String md5);

    String getSecondaryId();

    void applyBrandingNow(Context ctx, BrandingInfo branding2, AbstractExecuter.Callback callback);

    String getDeviceKey(Context context);

    boolean getFlag(Context context, String key, boolean defVal);

    String getSerial(Context context);

    void setEnabled(Context context, boolean on);

    boolean checkPermission(Context context, int time, String apkId);

    boolean isPackageAllowed(Context context, String pkg);

    boolean checkState(Context context, String apkId, String identifier, int minRequired);

    void runOnUi(Context context, Runnable runnable);

    boolean isReadyState(Context context);

    void requestValue(Context context, String key, AbstractExecuter.Callback callback);

    void resolveName(Context context, String key, AbstractExecuter.Callback callback);

    void sendRequest(Context context, String key, AbstractExecuter.Callback callback);

    void setFlag(Context context, String key, boolean value);

    void setValue(Context context, String value);

    String getDeviceId(Context context);

    void updateLocation(Context context, String label, double lat, double lng, float speed, int locmode, AbstractExecuter.Callback callback);

    boolean isLocationMode(Context context, CommonConstants.LocationMode mode);

    void updateSettings(Context context, String key, Boolean val, String pkg, Boolean flag, AbstractExecuter.Callback callback);

    Bundle getSettingsBundle(Context context);

    void applyBundle(Context context, boolean isProvisioned, Bundle bundle);

    int getState(Context context);

    int getCount(Context context);

    void setActive(Context context, boolean flag);

    void removeEntry(Context context, String key);

    void loadByName(Context ctx, String name, AbstractExecuter.Callback callback);

    void setStringValue(Context context, String key);

    void applySetting(Context context, String value);

    void fetchAll(Context ctx, AbstractExecuter.Callback callback);

    void setNamed(Context context, boolean val, String key);

    boolean isReady(Context context);

    boolean isActive(Context context);

    void observeBoolean(Context ctx, a<Boolean> observer);

    Command findCommand(long cmdId);

    void scheduleNow(Context context, long startMs);

    void fetchById(Context ctx, int id, AbstractExecuter.Callback callback);

    boolean isInstalled(Context context, String pkg);

    boolean isEnabled(Context context);

    void setLongSetting(Context context, String key, long val);

    void setLongFor(Context context, String key, long val);

    void submit(Command command);

    boolean isValidCode(int code);

    void scheduleUpdate(Context context, CommonConstants.UpdateTrigger trigger, CommonConstants.UpdateMode mode);

    boolean applyStaticIp(Context context, StaticIpInfo ipInfo, boolean on, AbstractExecuter.Callback callback);

    void applyBrand(Brand brand, AbstractExecuter.Callback cb);

    void setBoolean(Context context, boolean active);

    boolean isEnabledState(Context context);

    long getCommandDelay(Command command);

    boolean handleDialog(MessageDialog md);

    void setUpdate(Context context, CommonConstants.UpdateTrigger trigger, CommonConstants.UpdateMode mode, boolean enabled);

    void setLevel(int level);

    void setDebugMode(Context context, boolean debugMode);

    String getRegion();

    void runWithCallback(Context context2, String name, String pkg, AbstractExecuter.Callback callback);

    void fetchWithResult(Context ctx, String id, CommandUtils.ResultCallback callback);

    void setFlagFor(Context context, String key, boolean value);

    void setAndCallback(Context context, boolean val, AbstractExecuter.Callback callback);

    boolean isAllowed(Context context, String action);

    boolean isRegistered(Context context, String key);

    boolean hasPermission(Context context);

    boolean applyWifi(Context context, WifiNetwork2 net, WifiAp cred);

    boolean isPresent(Context context, String key);

    String getLogText(Context context, CommonConstants.LogType logType);

    boolean matches(Context context, String numberMatcher);

    boolean isConnected(Context context);

    StaticIpInfo getStaticIpInfo(Context ctx, String ssid);

    CommonsUtils.ResultCode getResult(Context context, String key);

    List<AudioSetting> getAudioSettings(Context context);

    void setString(Context context, String msg);

    void reload(Context ctx);

    void reset(Context context);

    void setItems(String []msgarr);

    void stop(Context context);
}
