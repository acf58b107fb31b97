/*
 * Mutable holder for a device's local and remote ADB settings: whether ADB is on, its state and
 * timeout, and whether remote ADB is on with its host, IP, port and URL. Each value is written
 * through its own setter and read back through its getter, with no order of calls required and no
 * field derived from another. The port is the only value the setters check.
 */
package com.ralrilin.elrarex.models;

/**
 * Model class to hold ADB information
 */

public class ADBInfo {

    private final String TAG = "ADBInfo";

    private boolean adbEnabled;
    private String adbState;
    /**
     * A Long rather than a long, so it stays null until setAdbTimeout is called.
     */
    private Long adbTimeout;
    private boolean remoteAdbEnabled;
    private String remoteAdbHost;
    private String remoteAdbIp;
    /**
     * Starts at -1, which getRemoteAdbPort returns until setRemoteAdbPort receives a nonzero
     * value; for example, setting 5555 and then 0 still reads 5555, while a negative value is
     * stored as given.
     */
    private int remoteAdbPort = -1;
    private String remoteAdbUrl;

    public String getAdbState() {
        return adbState;
    }

    public Long getAdbTimeout() {
        return adbTimeout;
    }

    public String getRemoteAdbHost() {
        return remoteAdbHost;
    }

    public String getRemoteAdbIp() {
        return remoteAdbIp;
    }

    public int getRemoteAdbPort() {
        return remoteAdbPort;
    }

    public String getRemoteAdbUrl() {
        return remoteAdbUrl;
    }

    public boolean isAdbEnabled() {
        return adbEnabled;
    }

    public boolean isRemoteAdbEnabled() {
        return remoteAdbEnabled;
    }

    public void setAdbEnabled(boolean adbEnabled) {
        this.adbEnabled = adbEnabled;
    }

    public void setAdbState(String adbState) {
        this.adbState = adbState;
    }

    public void setAdbTimeout(Long adbTimeout) {
        this.adbTimeout = adbTimeout;
    }

    public void setRemoteAdbEnabled(boolean remoteAdbEnabled) {
        this.remoteAdbEnabled = remoteAdbEnabled;
    }

    public void setRemoteAdbHost(String remoteAdbHost) {
        this.remoteAdbHost = remoteAdbHost;
    }

    public void setRemoteAdbIp(String remoteAdbIp) {
        this.remoteAdbIp = remoteAdbIp;
    }

    public void setRemoteAdbPort(int remoteAdbPort) {
        // a port of 0 leaves the current value unchanged
        if (remoteAdbPort != 0) {
            this.remoteAdbPort = remoteAdbPort;
        }
    }

    public void setRemoteAdbUrl(String remoteAdbUrl) {
        this.remoteAdbUrl = remoteAdbUrl;
    }
}
