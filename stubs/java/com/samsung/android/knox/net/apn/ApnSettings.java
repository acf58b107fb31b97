package com.samsung.android.knox.net.apn;

/** Stand-in for the Knox APN description: plain fields the app fills in. */
public class ApnSettings {
    public long id = -1;
    public String name;
    public String apn;
    public String proxy;
    public int port = -1;
    public String mmsProxy;
    public String mmsPort;
    public String user;
    public String server;
    public String password;
    public String mmsc;
    public int authType = -1;
    public String protocol;
    public String roamingProtocol;
    public String type;
    public String mcc;
    public String mnc;
    public String mvno_type;
    public String mvno_value;
}
