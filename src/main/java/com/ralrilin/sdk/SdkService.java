/*
 * Declares a Binder IPC contract of 51 device and agent operations, plus a Stub base class that
 * receives each incoming transaction, checks the interface token, unpacks the arguments from the
 * Parcel, calls the matching abstract method and writes the result back. Each operation is
 * identified by FIRST_CALL_TRANSACTION plus a fixed offset, so a caller must send that same code
 * and write its arguments in the order the matching case reads them. Every handled reply starts
 * with writeNoException, followed by any result, with booleans carried as ints. Codes not listed
 * here fall through to Binder's own handling.
 */
package com.ralrilin.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Implementations extend Stub and supply the 51 methods below; Stub only dispatches transactions
 * to them and keeps no state of its own beyond what attachInterface registers.
 */
public interface SdkService extends IInterface {
    /** Local-side IPC implementation stub class. */
    public abstract static class Stub extends android.os.Binder implements com.ralrilin.sdk.SdkService {
        /**
         * Every caller must write this token before its arguments, and enforceInterface checks it.
         * It spells SDKService with capitals, unlike the Java type name, so clients must send this
         * exact string rather than the class name.
         */
        private static final String DESCRIPTOR = "com.ralrilin.sdk.SDKService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface with the same
            // string return it directly, so callers in the same process can reach it without
            // parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself and no separate object is
            // needed.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query behind getInterfaceDescriptor and reads no token
                // from data.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getDeviceUuid: {
                    // Reads the token the caller wrote ahead of any argument; if it differs from
                    // DESCRIPTOR a SecurityException is thrown and the method is never called.
                    // Every case below starts this way.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getDeviceUuid();
                    // The caller reads the exception header before any result, so writeNoException
                    // must come first; writing the string ahead of it would make the caller
                    // misread the reply.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_startMonitoring: {
                    data.enforceInterface(DESCRIPTOR);
                    // startMonitoring reads no arguments, so the parcel holds only the token, and
                    // the reply carries just the header.
                    this.startMonitoring();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_rebootDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    // The header is written only after rebootDevice returns, so a caller waiting
                    // on this reply stays blocked until then.
                    this.rebootDevice();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_stopMonitoring: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopMonitoring();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_updatePackageLists: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<String> _arg0;
                    // Reads the caller's list; a list written as null comes back as null, so the
                    // implementation must cope with a null whitelist.
                    _arg0 = data.createStringArrayList();
                    java.util.List<String> _arg1;
                    // The second list is an out parameter: nothing is read for it, the
                    // implementation fills this empty list, and the list is sent back after the
                    // call.
                    _arg1 = new java.util.ArrayList<String>();
                    this.updatePackageLists(_arg0, _arg1);
                    reply.writeNoException();
                    // Sends back whatever the implementation added; if it added nothing, the
                    // caller receives an empty list.
                    reply.writeStringList(_arg1);
                    return true;
                }

                case TRANSACTION_applyPolicy: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // readString returns null when the caller wrote null, so policyData may be
                    // null.
                    _arg0 = data.readString();
                    int _arg1;
                    // Arguments must be read in exactly the caller's write order, here a String,
                    // an int, and then an int standing for the boolean.
                    _arg1 = data.readInt();
                    boolean _arg2;
                    // Any nonzero int reads as true, so a caller writing 1 or 2 gets strict = true
                    // in both cases; only 0 gives false.
                    _arg2 = (0 != data.readInt());
                    this.applyPolicy(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getSerialNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getSerialNumber();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getDeviceModel: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getDeviceModel();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getAgentVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAgentVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_isServiceRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // isServiceRunning turns one string into a boolean reply; a null name read
                    // from the parcel is passed on as null.
                    boolean _result = this.isServiceRunning(_arg0);
                    reply.writeNoException();
                    // Booleans go back as 1 for true and 0 for false, matching the nonzero test
                    // used when they are read.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isCompliant: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isCompliant();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_getSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    // Both strings are read before the flag, so a caller writing key, namespace
                    // and flag in any other order would have its values assigned to the wrong
                    // parameters.
                    _arg1 = data.readString();
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    // getSetting's string result, which may be null, is written after the header.
                    String _result = this.getSetting(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_setLockdown: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // setLockdown takes its boolean as an int and returns its boolean as an int
                    // too, so both directions use the zero versus nonzero rule.
                    _arg0 = (0 != data.readInt());
                    boolean _result = this.setLockdown(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_getDeviceName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getDeviceName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_isDeviceOwner: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isDeviceOwner();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_getConfigValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    // getConfigValue reads the same String, int, boolean layout as applyPolicy
                    // but, unlike it, returns a string.
                    String _result = this.getConfigValue(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // getProperty's result may be null; writeString accepts that and the caller
                    // reads null back.
                    String _result = this.getProperty(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                // resetState takes no arguments and returns nothing, so its reply holds only the
                // no-exception header.
                case TRANSACTION_resetState: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resetState();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getAppUid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _result = this.getAppUid(_arg0);
                    reply.writeNoException();
                    // Int results are written unchanged, negatives included, so a getAppUid or
                    // compareVersions result of -1 reaches the caller as -1.
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_compareVersions: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _result = this.compareVersions(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getPriority: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _result = this.getPriority(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getVersionCode: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // getVersionCode reads a string but returns an int, written raw after the
                    // header.
                    int _result = this.getVersionCode(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_setDebugMode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    boolean _result = this.setDebugMode(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_hasPermission: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    // Two strings are read, package first and permission second, and passed on in
                    // that order.
                    boolean _result = this.hasPermission(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isBlocked: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // isBlocked and isPackageInstalled share one layout: one string in, and a 1 or
                    // 0 int out.
                    boolean _result = this.isBlocked(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isPackageInstalled: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.isPackageInstalled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isAllowedAccess: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    // path is read before loc, so the caller must write them in that order.
                    boolean _result = this.isAllowedAccess(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_setAppPermission: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _result = this.setAppPermission(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isAppHidden: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.isAppHidden(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_getStatusMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getStatusMessage();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_isTaskRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    // The task id is a raw int; no range check happens here, so any value,
                    // negatives included, reaches the implementation.
                    boolean _result = this.isTaskRunning(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_getSensorValues: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    float[] _result = this.getSensorValues(_arg0, _arg1);
                    reply.writeNoException();
                    // writeFloatArray sends the length and then each value; a null array is sent
                    // as length -1, which the caller reads back as null.
                    reply.writeFloatArray(_result);
                    return true;
                }

                // recordEvent reads four values, a String, an int, a String and then an int flag;
                // it returns nothing, so the reply is only the header.
                case TRANSACTION_recordEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    _arg2 = data.readString();
                    boolean _arg3;
                    _arg3 = (0 != data.readInt());
                    this.recordEvent(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_isAdminMode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAdminMode();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isEncrypted: {
                    data.enforceInterface(DESCRIPTOR);
                    // Parameterless boolean queries such as isEncrypted read nothing from data
                    // after the token.
                    boolean _result = this.isEncrypted();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_getCarrierName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCarrierName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getEnrollmentToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getEnrollmentToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_isWithinLimit: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    // The metric name, value and threshold are passed on exactly as read; how they
                    // are compared is left to the implementation.
                    boolean _result = this.isWithinLimit(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isFeatureEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.isFeatureEnabled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_setPolicyEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    // setPolicyEnabled reads the policy name and then the flag as an int, and
                    // reports its boolean outcome as 1 or 0.
                    boolean _result = this.setPolicyEnabled(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_checkAppPermission: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _result = this.checkAppPermission(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isProfileOwner: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _result = this.isProfileOwner(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_setKioskMode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    // setKioskMode follows the same int-in, int-out boolean layout as setLockdown
                    // and setDebugMode.
                    boolean _result = this.setKioskMode(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_scheduleReboot: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    long _arg1;
                    // The delay is read as an eight-byte long after the flag's int; if the caller
                    // wrote these two values in the other order, the bytes would be split wrongly.
                    _arg1 = data.readLong();
                    boolean _result = this.scheduleReboot(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isProvisioned: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isProvisioned();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isRooted: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isRooted();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_getBuildId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getBuildId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getManufacturer: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getManufacturer();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getOsVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getOsVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_isNetworkAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isNetworkAvailable();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_reportError: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // reportError is the only void call that takes exactly one argument; its reply
                    // still carries the no-exception header, so a waiting caller can return.
                    this.reportError(_arg0);
                    reply.writeNoException();
                    return true;
                }

                default: {
                    // Any other code, including system codes such as dump requests, goes to
                    // Binder.onTransact, which returns false for codes it does not handle.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1, so getDeviceUuid is 1 and each later
         * entry adds one; for example, applyPolicy = 1 + 5 = 6. Caller and stub must use identical
         * numbers, and reordering or renumbering any entry makes calls land on the wrong case.
         */
        static final int TRANSACTION_getDeviceUuid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_startMonitoring = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_rebootDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_stopMonitoring = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_updatePackageLists = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_applyPolicy = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getSerialNumber = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getDeviceModel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getAgentVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_isServiceRunning = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_isCompliant = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getSetting = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setLockdown = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getDeviceName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_isDeviceOwner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getConfigValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_resetState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getAppUid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_compareVersions = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getPriority = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_getVersionCode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_setDebugMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_hasPermission = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_isBlocked = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_isPackageInstalled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_isAllowedAccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_setAppPermission = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_isAppHidden = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_getStatusMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_isTaskRunning = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_getSensorValues = (android.os.IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_recordEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_isAdminMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_isEncrypted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getCarrierName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_getEnrollmentToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_isWithinLimit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_isFeatureEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_setPolicyEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_checkAppPermission = (android.os.IBinder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_isProfileOwner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 41);
        static final int TRANSACTION_setKioskMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_scheduleReboot = (android.os.IBinder.FIRST_CALL_TRANSACTION + 43);
        static final int TRANSACTION_isProvisioned = (android.os.IBinder.FIRST_CALL_TRANSACTION + 44);
        static final int TRANSACTION_isRooted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 45);
        static final int TRANSACTION_getBuildId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 46);
        static final int TRANSACTION_getManufacturer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 47);
        static final int TRANSACTION_getOsVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 48);
        static final int TRANSACTION_isNetworkAvailable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 49);
        /**
         * The last code is FIRST_CALL_TRANSACTION + 50 = 51; a new operation needs the next unused
         * offset, 51, so that existing codes keep their meaning.
         */
        static final int TRANSACTION_reportError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 50);
    }

    /**
     * Each method below is reached through exactly one code above, and onTransact calls it with
     * arguments in declaration order.
     */
    public String getDeviceUuid();

    public void startMonitoring();

    public void rebootDevice();

    public void stopMonitoring();

    /**
     * whitelist may be null, as read from the parcel; success arrives empty, and anything added to
     * it is returned to the caller.
     */
    public void updatePackageLists(java.util.List<String> whitelist, java.util.List<String> success);

    /**
     * strict is true for any nonzero int the caller wrote.
     */
    public void applyPolicy(String policyData, int version, boolean strict);

    public String getSerialNumber();

    public String getDeviceModel();

    public String getAgentVersion();

    public boolean isServiceRunning(String serviceName);

    public boolean isCompliant();

    /**
     * key and namespace may each be null when the caller sent null strings.
     */
    public String getSetting(String key, String namespace, boolean flags);

    /**
     * enable is true for any nonzero int sent, and the returned boolean goes back as 1 or 0.
     */
    public boolean setLockdown(boolean enable);

    public String getDeviceName();

    public boolean isDeviceOwner();

    public String getConfigValue(String path, int index, boolean encrypted);

    public String getProperty(String key);

    public void resetState();

    /**
     * Whatever int is returned, negatives included, is sent unchanged to the caller.
     */
    public int getAppUid(String packageName);

    public int compareVersions(String v1, String v2);

    public int getPriority(String name);

    public int getVersionCode(String versionName);

    public boolean setDebugMode(boolean enable);

    public boolean hasPermission(String pkg, String perm);

    public boolean isBlocked(String path);

    public boolean isPackageInstalled(String packageName);

    public boolean isAllowedAccess(String path, String loc);

    public boolean setAppPermission(String pkg, String perm);

    public boolean isAppHidden(String packageName);

    public String getStatusMessage();

    public boolean isTaskRunning(int taskId);

    /**
     * Returning null is allowed; it is sent as length -1, and the caller gets null.
     */
    public float[] getSensorValues(int sensorType, int startIndex);

    public void recordEvent(String event, int category, String flags, boolean loc);

    public boolean isAdminMode();

    public boolean isEncrypted();

    public String getCarrierName();

    public String getEnrollmentToken();

    /**
     * Receives the metric name and both ints exactly as the caller wrote them.
     */
    public boolean isWithinLimit(String metricName, int value, int threshold);

    public boolean isFeatureEnabled(String featureName);

    public boolean setPolicyEnabled(String policyName, boolean enabled);

    public boolean checkAppPermission(String packageName, String permission);

    /**
     * userId arrives as a raw int, with no range check in the stub.
     */
    public boolean isProfileOwner(int userId);

    public boolean setKioskMode(boolean enable);

    /**
     * delayMillis is passed on as read, with no check in the stub for negative values.
     */
    public boolean scheduleReboot(boolean force, long delayMillis);

    public boolean isProvisioned();

    public boolean isRooted();

    public String getBuildId();

    public String getManufacturer();

    public String getOsVersion();

    public boolean isNetworkAvailable();

    /**
     * error may be null when the caller sent a null string.
     */
    public void reportError(String error);
}
