/*
 * Holds socket entries read from and written to JSON through Gson. Each Socket keeps every field
 * as the raw string it was given, and its getters convert the numeric fields to ints when called.
 * Slot, uid and inode are parsed as decimal, but both ports are parsed as hexadecimal, so any new
 * numeric field needs the right radix chosen for it.
 */
package com.ralrilin.elrarex.models.telemetry_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

public class SocketList {

    /**
     * This is a non-static inner class, so each Socket instance is tied to an enclosing SocketList
     * instance.
     */
    public class Socket {
        private transient Pattern fieldsPattern;

        /** Slot of this socket */
        @Expose
        @SerializedName("slot")
        private String slot;

        @Expose
        @SerializedName("localAddress")
        private String localAddress;

        @Expose
        @SerializedName("localPort")
        private String localPort;

        @Expose
        @SerializedName("remoteAddress")
        private String remoteAddress;

        @Expose
        @SerializedName("remotePort")
        private String remotePort;

        @Expose
        @SerializedName("state")
        private String state;

        @Expose
        @SerializedName("type")
        private String type;

        @Expose
        @SerializedName("uid")
        private String uid;

        @Expose
        @SerializedName("inode")
        private String inode;

        @Expose
        @SerializedName("appName")
        private String appName;

        /** Get the slot of this socket */
        public int getSlot() {
            // The string is parsed as decimal on every call, so a null or non-numeric slot makes
            // Integer.parseInt throw NumberFormatException.
            return Integer.parseInt(slot);
        }

        /** The local port, parsed from its hexadecimal form */
        public int getLocalPort() {
            // Parsed with radix 16: a stored value of "1F90" gives 8080 and "0050" gives 80.
            return Integer.parseInt(localPort, 16);
        }


        public String getLocalAddress() {
            return localAddress;
        }

        public int getRemotePort() {
            // Follows the same hexadecimal rule as getLocalPort, so "01BB" gives 443.
            return Integer.parseInt(remotePort, 16);
        }

        public String getRemoteAddress() {
            return remoteAddress;
        }

        /** Get uid owning the socket */
        public int getUID() {
            // Parsed as decimal, unlike the ports, so "10057" stays 10057.
            return Integer.parseInt(uid);
        }

        /** Get inode associated with the socket */
        public int getINode() {
            return Integer.parseInt(inode);
        }

        public String getAppName() {
            return appName;
        }

        /**
         * appName is the only field with a setter, so it can be filled in after the other fields
         * have been read.
         */
        public void setAppName(String appName){
            this.appName = appName;
        }

        /**
         * Get the socket type.
         * @return the socket type
         */
        public String getPortType() {
            return type;
        }

        public String getState() {
            return state;
        }

        @Override
        public String toString() {
            // Ports are printed through their getters, so they show in decimal while slot, uid and
            // inode show as stored strings. An unparsable port string therefore also throws from
            // toString.
            return "Socket(" + "slot = " + slot + "\n" +
                    "localAddress = " + localAddress + "\n" +
                    "localPort = " + getLocalPort() + "\n" +
                    "remoteAddress = " + remoteAddress + "\n" +
                    "remotePort = " + getRemotePort() + "\n" +
                    "state = " + state + "\n" +
                    "uid = " + uid + "\n" +
                    "inode = " + inode + "\n" +
                    "appName = " + appName + "\n"
                    + "port-type = " + getPortType() + ")";
        }
    }
}
