package com.ralrilin.oculus.plugin.supervisor.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralrilin.eventinjector.EventInjector;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test-time stand-in for the supervisor companion app's event-injection service (the privileged
 * app is not installed under Robolectric). It keeps what the agent asks of it in memory: flags,
 * levels, properties, secure and global settings, stopped packages, blocked notifications, installs, reboots
 * and the packages put on the power-saving whitelist (the power-saving exemption request).
 */
public class EventInjectionService extends Service {
    public boolean ready = true;
    public final Map<String, Integer> flags = new HashMap<>();
    public final Map<String, String> properties = new HashMap<>();
    public final Map<String, String> secureSettings = new HashMap<>();
    public final Map<String, String> globalSettings = new HashMap<>();
    public final Set<String> stopped = new HashSet<>();
    public final Set<String> notificationsBlocked = new HashSet<>();
    public final Map<String, List<String>> installed = new HashMap<>();
    public final List<String> powerSaveWhitelist = new CopyOnWriteArrayList<>();
    public int reboots;

    private final EventInjector.Stub binder = new EventInjector.Stub() {
        @Override public boolean isReady() { return ready; }
        @Override public boolean powerOff() { return ready; }
        @Override public boolean putSystemInt(String name, int value) { flags.put(name, value); return true; }
        @Override public boolean putGlobalInt(String name, int value) { flags.put(name, value); return true; }
        @Override public boolean putSystemString(String name, String value) { properties.put(name, value); return true; }
        @Override public boolean putSecureString(String name, String value) { secureSettings.put(name, value); return true; }
        @Override public boolean putGlobalString(String name, String value) { globalSettings.put(name, value); return true; }
        @Override public boolean setTime(long timeMillis) { return timeMillis > 0; }
        @Override public boolean setTimeZone(String timeZone) { return false; }
        @Override public boolean setLocale(String locale) { return true; }
        @Override public boolean addPowerSaveWhitelist(String packageName) { powerSaveWhitelist.add(packageName); return true; }
        @Override public boolean setMobileDataEnabled(boolean enabled) { flags.put("mobile_data", enabled ? 1 : 0); return true; }
        @Override public boolean setHotspot(String ssid, String password, boolean enabled) { properties.put("wifi." + ssid, enabled ? password : null); return true; }
        @Override public int configureApn(String apnId, String apnConfigJson, String operationType) { return apnConfigJson == null ? -1 : 1; }
        @Override public void stop(String packageName) { stopped.add(packageName); }
        @Override public boolean setAppOpMode(int op, String packageName, boolean allowed) { flags.put(packageName + "/op" + op, allowed ? 0 : 1); return true; }
        @Override public boolean areNotificationsEnabled(String packageName) { return !notificationsBlocked.contains(packageName); }
        @Override public boolean setNotificationsEnabled(String packageName, boolean enabled) { if (enabled) notificationsBlocked.remove(packageName); else notificationsBlocked.add(packageName); return true; }
        @Override public void reboot() { reboots++; }
        @Override public void installApps(String packageName, long installedVersionCode, List<String> apkPaths) { installed.put(packageName, apkPaths); }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
