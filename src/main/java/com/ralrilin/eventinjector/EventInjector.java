package com.ralrilin.eventinjector;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the supervisor app, the privileged companion that writes settings and runs
 * device operations for the agent. Both ends must agree on the descriptor, the transaction codes
 * and each method's argument order and types.
 */
public interface EventInjector extends IInterface {
    /** Local-side IPC implementation stub class. */
    public abstract static class Stub extends android.os.Binder implements com.ralrilin.eventinjector.EventInjector {
        private static final String DESCRIPTOR = "com.ralrilin.eventinjector.EventInjector";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Inside the same process the binder returns the local object; otherwise calls go through
         * Proxy.
         */
        public static EventInjector asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iIn = binder.queryLocalInterface(DESCRIPTOR);
            if (iIn instanceof EventInjector) {
                return (EventInjector) iIn;
            }
            return new Proxy(binder);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_isReady || code > TRANSACTION_installApps) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean _result;
            switch (code) {
                case TRANSACTION_isReady: _result = this.isReady(); break;
                case TRANSACTION_powerOff: _result = this.powerOff(); break;
                case TRANSACTION_putSystemInt: _result = this.putSystemInt(data.readString(), data.readInt()); break;
                case TRANSACTION_putGlobalInt: _result = this.putGlobalInt(data.readString(), data.readInt()); break;
                case TRANSACTION_putSystemString: _result = this.putSystemString(data.readString(), data.readString()); break;
                case TRANSACTION_putSecureString: _result = this.putSecureString(data.readString(), data.readString()); break;
                case TRANSACTION_putGlobalString: _result = this.putGlobalString(data.readString(), data.readString()); break;
                case TRANSACTION_setTime: _result = this.setTime(data.readLong()); break;
                case TRANSACTION_setTimeZone: _result = this.setTimeZone(data.readString()); break;
                case TRANSACTION_setLocale: _result = this.setLocale(data.readString()); break;
                case TRANSACTION_addPowerSaveWhitelist: _result = this.addPowerSaveWhitelist(data.readString()); break;
                case TRANSACTION_setMobileDataEnabled: _result = this.setMobileDataEnabled(0 != data.readInt()); break;
                case TRANSACTION_setHotspot: _result = this.setHotspot(data.readString(), data.readString(), 0 != data.readInt()); break;
                case TRANSACTION_configureApn: {
                    int _code = this.configureApn(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_code);
                    return true;
                }
                case TRANSACTION_setAppOpMode: _result = this.setAppOpMode(data.readInt(), data.readString(), 0 != data.readInt()); break;
                case TRANSACTION_areNotificationsEnabled: _result = this.areNotificationsEnabled(data.readString()); break;
                case TRANSACTION_setNotificationsEnabled: _result = this.setNotificationsEnabled(data.readString(), 0 != data.readInt()); break;
                case TRANSACTION_reboot: {
                    this.reboot();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_installApps: {
                    this.installApps(data.readString(), data.readLong(), data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    this.stop(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }

        private static class Proxy implements EventInjector {
            private final android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            /** Writes the token and the arguments (String, Integer, Long, Boolean), calls, and returns the int reply. */
            private int call(int code, boolean hasResult, Object... args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        if (arg instanceof Integer) {
                            _data.writeInt((Integer) arg);
                        } else if (arg instanceof Long) {
                            _data.writeLong((Long) arg);
                        } else if (arg instanceof Boolean) {
                            _data.writeInt(((Boolean) arg) ? 1 : 0);
                        } else if (arg instanceof java.util.List) {
                            _data.writeStringList((java.util.List<String>) arg);
                        } else {
                            _data.writeString((String) arg);
                        }
                    }
                    remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return hasResult ? _reply.readInt() : 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public boolean isReady() throws RemoteException { return call(TRANSACTION_isReady, true) != 0; }
            @Override public boolean powerOff() throws RemoteException { return call(TRANSACTION_powerOff, true) != 0; }
            @Override public boolean putSystemInt(String name, int value) throws RemoteException { return call(TRANSACTION_putSystemInt, true, name, value) != 0; }
            @Override public boolean putGlobalInt(String name, int value) throws RemoteException { return call(TRANSACTION_putGlobalInt, true, name, value) != 0; }
            @Override public boolean putSystemString(String name, String value) throws RemoteException { return call(TRANSACTION_putSystemString, true, name, value) != 0; }
            @Override public boolean putSecureString(String name, String value) throws RemoteException { return call(TRANSACTION_putSecureString, true, name, value) != 0; }
            @Override public boolean putGlobalString(String name, String value) throws RemoteException { return call(TRANSACTION_putGlobalString, true, name, value) != 0; }
            @Override public boolean setTime(long timeMillis) throws RemoteException { return call(TRANSACTION_setTime, true, timeMillis) != 0; }
            @Override public boolean setTimeZone(String timeZone) throws RemoteException { return call(TRANSACTION_setTimeZone, true, timeZone) != 0; }
            @Override public boolean setLocale(String locale) throws RemoteException { return call(TRANSACTION_setLocale, true, locale) != 0; }
            @Override public boolean addPowerSaveWhitelist(String packageName) throws RemoteException { return call(TRANSACTION_addPowerSaveWhitelist, true, packageName) != 0; }
            @Override public boolean setMobileDataEnabled(boolean enabled) throws RemoteException { return call(TRANSACTION_setMobileDataEnabled, true, enabled) != 0; }
            @Override public boolean setHotspot(String ssid, String password, boolean enabled) throws RemoteException { return call(TRANSACTION_setHotspot, true, ssid, password, enabled) != 0; }
            @Override public int configureApn(String apnId, String apnConfigJson, String operationType) throws RemoteException { return call(TRANSACTION_configureApn, true, apnId, apnConfigJson, operationType); }
            @Override public void stop(String packageName) throws RemoteException { call(TRANSACTION_stop, false, packageName); }
            @Override public boolean setAppOpMode(int op, String packageName, boolean allowed) throws RemoteException { return call(TRANSACTION_setAppOpMode, true, op, packageName, allowed) != 0; }
            @Override public boolean areNotificationsEnabled(String packageName) throws RemoteException { return call(TRANSACTION_areNotificationsEnabled, true, packageName) != 0; }
            @Override public boolean setNotificationsEnabled(String packageName, boolean enabled) throws RemoteException { return call(TRANSACTION_setNotificationsEnabled, true, packageName, enabled) != 0; }
            @Override public void reboot() throws RemoteException { call(TRANSACTION_reboot, false); }
            @Override public void installApps(String packageName, long installedVersionCode, java.util.List<String> apkPaths) throws RemoteException { call(TRANSACTION_installApps, false, packageName, installedVersionCode, apkPaths); }
        }

        static final int TRANSACTION_isReady = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_powerOff = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_putSystemInt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_putGlobalInt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_putSystemString = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_putSecureString = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_putGlobalString = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setTimeZone = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setLocale = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_addPowerSaveWhitelist = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setMobileDataEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setHotspot = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_configureApn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_setAppOpMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_areNotificationsEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_setNotificationsEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_reboot = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_installApps = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    }

    /** Whether the supervisor holds the privileges it needs. */
    public boolean isReady() throws RemoteException;

    /** Powers the device off; true when the request was accepted. */
    public boolean powerOff() throws RemoteException;

    /** Writes an int to Settings.System. */
    public boolean putSystemInt(String name, int value) throws RemoteException;

    /** Writes an int to Settings.Global. */
    public boolean putGlobalInt(String name, int value) throws RemoteException;

    /** Writes a string to Settings.System. */
    public boolean putSystemString(String name, String value) throws RemoteException;

    /** Writes a string to Settings.Secure. */
    public boolean putSecureString(String name, String value) throws RemoteException;

    /** Writes a string to Settings.Global. */
    public boolean putGlobalString(String name, String value) throws RemoteException;

    /** Sets the wall-clock time, in milliseconds since the epoch. */
    public boolean setTime(long timeMillis) throws RemoteException;

    /** Sets the time zone by its id. */
    public boolean setTimeZone(String timeZone) throws RemoteException;

    /** Sets the system locale from a language tag (e.g. "en-US"); true when it changed. */
    public boolean setLocale(String locale) throws RemoteException;

    /** Adds the package to the permanent power-saving exemption list. */
    public boolean addPowerSaveWhitelist(String packageName) throws RemoteException;

    /** Turns mobile data on or off. */
    public boolean setMobileDataEnabled(boolean enabled) throws RemoteException;

    /** Configures and turns the Wi-Fi hotspot on or off. */
    public boolean setHotspot(String ssid, String password, boolean enabled) throws RemoteException;

    /** Adds, updates or removes an APN; returns the supervisor's result code (-1 on failure). */
    public int configureApn(String apnId, String apnConfigJson, String operationType) throws RemoteException;

    /** Force-stops the package. */
    public void stop(String packageName) throws RemoteException;

    /** Sets the app-op mode of the package: allowed or ignored. */
    public boolean setAppOpMode(int op, String packageName, boolean allowed) throws RemoteException;

    /** Whether the package may post notifications. */
    public boolean areNotificationsEnabled(String packageName) throws RemoteException;

    /** Lets the package post notifications, or blocks them. */
    public boolean setNotificationsEnabled(String packageName, boolean enabled) throws RemoteException;

    /** Reboots the device. */
    public void reboot() throws RemoteException;

    /** Installs the APKs of the package (split APKs together); the version code is the installed one. */
    public void installApps(String packageName, long installedVersionCode, java.util.List<String> apkPaths) throws RemoteException;
}
