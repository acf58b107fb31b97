package net.talneren;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.talneren.EthernetConfig.SecurityConfig.EapMethod;

import esper.service.base.SystemPropertiesHelper;

import java.util.List;
import java.util.Objects;

/**
 *
 * {@code EthernetConfig} is a class that encapsulates all the configuration needed to operate over an Ethernet connection at the host, proxy and security level.
 * <p>It allows setting of host configuration for either DHCP or static IP address.
 * <p>It allows setting of proxy configuration with three modes - none, static and proxy auto configuration script.
 * <p>none: mode implies no proxy server.
 * <p>static: mode implies a proxy hostname and port is manually configured.
 * <p>pac: mode implies a proxy auto configuration script url which resolves the proxy hostname and port.
 * <p>It allows setting of security configuration with two supported modes - open and Extensible Authentication Protocol Transport Layer Security (EAP-TLS).
 * <p>open: implies no security.
 * <p>EAP-TLS: implies requirement of more fields - Identity which defaults to the serial number of the device, Client certificate installed on the device and CA certificate installed on the device.
 */
public class EthernetConfig implements Parcelable {

    /**
     * These fields are package-private so EthernetConfigService can override the host mode
     * directly. Only the fields matching the current modes are meaningful: staticHostConfig for
     * STATIC host mode, staticProxyConfig for STATIC proxy mode, pacUrl for PAC.
     */
    HostConfigurationMode hostConfigurationMode;
    ProxyMode proxyMode;
    StaticHostConfig staticHostConfig;
    StaticProxyConfig staticProxyConfig;
    Uri pacUrl;
    SecurityConfig securityConfig;

    /**
     * Get the host configuration mode
     *
     * @return Host configuration mode of the {@code EthernetConfig}
     */
    public HostConfigurationMode getHostConfigurationMode() {
        return hostConfigurationMode;
    }

    /**
     * Get the static host configuration
     *
     * @return Static host configuration of the {@code EthernetConfig}
     */
    public StaticHostConfig getStaticHostConfig() {
        return staticHostConfig;
    }

    /**
     * Checks completeness of ethernet configuration
     *
     * @return boolean to indicate completeness.
     */
    boolean isIncomplete() {
        // A STATIC host mode needs a complete static host config; DHCP and UNSPECIFIED pass
        // whatever staticHostConfig holds.
        boolean incompleteHostConfig = hostConfigurationMode == HostConfigurationMode.STATIC && (staticHostConfig == null || staticHostConfig.isIncomplete());
        // Likewise a STATIC proxy needs a complete static proxy config and PAC needs a URL; NONE
        // and UNSPECIFIED need nothing.
        boolean incompleteProxyConfig = proxyMode == ProxyMode.STATIC && (staticProxyConfig == null ||  staticProxyConfig.isIncomplete());
        boolean incompletePacConfig = proxyMode == ProxyMode.PAC && (pacUrl == null);

        // securityConfig is dereferenced without a null check; the constructors and the builder
        // never leave it null.
        return incompleteHostConfig || incompleteProxyConfig || incompletePacConfig || securityConfig.isIncomplete();
    }

    @Override
    public String toString() {
        return "EthernetConfig{" +
                "hostConfigurationMode=" + hostConfigurationMode +
                ", proxyMode=" + proxyMode +
                ", staticHostConfig=" + staticHostConfig +
                ", staticProxyConfig=" + staticProxyConfig +
                ", pacUrl=" + pacUrl +
                ", securityConfig=" + securityConfig +
                '}';
    }

    /**
     * Flatten this object in to a {@link Parcel}.
     *
     * @param dest  The {@link Parcel} in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match EthernetConfig(Parcel) field for field: host mode,
        // static host fields, proxy mode, static proxy fields or PAC URL, then EAP method,
        // identity, CA cert and client cert. Modes are written by enum name because the reader
        // uses valueOf.
        dest.writeString(this.hostConfigurationMode.name());
        if (this.hostConfigurationMode == HostConfigurationMode.STATIC) {
            // With STATIC mode but no static host config this writes null, -1, null and null; the
            // reader passes them to the StaticHostConfig constructor, which throws
            // IllegalArgumentException.
            dest.writeString(this.staticHostConfig == null ? null : this.staticHostConfig.ipAddress);
            dest.writeInt(this.staticHostConfig == null ? -1 : this.staticHostConfig.prefixLength);
            dest.writeString(this.staticHostConfig == null ? null : this.staticHostConfig.gatewayAddress);
            dest.writeStringList(this.staticHostConfig == null ? null : this.staticHostConfig.dnsServers);
        }
        dest.writeString(this.proxyMode.name());
        // STATIC proxy mode must come with a staticProxyConfig here, and PAC mode with a pacUrl
        // below.
        if (this.proxyMode == ProxyMode.STATIC) {
            dest.writeString(this.staticProxyConfig.host);
            dest.writeInt(this.staticProxyConfig.port);
            // A null excludedHosts list is written as a null list and read back as null.
            dest.writeStringList(this.staticProxyConfig.excludedHosts);
        }
        if (this.proxyMode == ProxyMode.PAC) {
            dest.writeString(this.pacUrl.toString());
        }
        // eapMethod holds the lowercase value ("tls", "open", "unspecified"), but the parcel
        // carries the enum name because the reader calls EapMethod.valueOf. Example: "tls" is
        // written as "EAP_TLS"; any value other than "tls" or "open" is written as "UNSPECIFIED".
        dest.writeString(this.securityConfig.eapMethod.equals(EapMethod.EAP_TLS.getValue())
                ? EapMethod.EAP_TLS.name() : this.securityConfig.eapMethod.equals(EapMethod.OPEN.getValue())
                ? EapMethod.OPEN.name() : EapMethod.UNSPECIFIED.name());
        // The stored identity is written as is; when read back, an empty one is replaced by the
        // serial number again.
        dest.writeString(this.securityConfig.eapIdentity);
        dest.writeString(this.securityConfig.eapCaCert);
        dest.writeString(this.securityConfig.eapClientCert);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Enum that indicates different modes for host configuration
     */
    public enum HostConfigurationMode {
        STATIC, DHCP, UNSPECIFIED
    }

    /**
     * Enum that indicates different proxy modes for proxy configuration
     */
    public enum ProxyMode {
        NONE, STATIC, PAC, UNSPECIFIED
    }

    /**
     * {@hide} - Package-private constructor so that {@code EthernetConfig} is created through {@code EthernetConfigBuilder}, which starts from an empty {@code EthernetConfig} object.
     */
    EthernetConfig() {
        // A fresh config passes isIncomplete: UNSPECIFIED modes need no sub-configs and an
        // UNSPECIFIED security config needs no fields.
        hostConfigurationMode = HostConfigurationMode.UNSPECIFIED;
        proxyMode = ProxyMode.UNSPECIFIED;
        // Building this SecurityConfig runs the target check, so on an unsupported target every
        // new EthernetConfig, and therefore every EthernetConfigBuilder, throws
        // IllegalArgumentException.
        securityConfig = new SecurityConfig(EapMethod.UNSPECIFIED, null, null, null);
    }

    /**
     * Class that encapsulates the configuration needed to set static ip configuration on this Ethernet connection.
     */
    public static class StaticHostConfig {
        private String ipAddress;
        private int prefixLength;
        private String gatewayAddress;
        private List<String> dnsServers;

        /**
         * {@hide} - Private constructor used by {@code StaticHostConfigBuilder}, which starts from an empty {@code StaticHostConfig} object.
         */
        private StaticHostConfig() {

        }

        /**
         * Constructor that encapsulates the configuration needed to set static ip configuration on this Ethernet connection.
         *
         * @param ipAddress        IP address of the host
         * @param prefixLength     Prefix length for the subnet
         * @param gatewayAddress   Address of the gateway
         * @param dnsServers       List of DNS servers that should be reachable
         */
        public StaticHostConfig(String ipAddress, int prefixLength, String gatewayAddress, List<String> dnsServers) {
            this.ipAddress = ipAddress;
            this.prefixLength = prefixLength;
            this.gatewayAddress = gatewayAddress;
            this.dnsServers = dnsServers;
            // Validation runs after the fields are set, so incomplete arguments throw
            // IllegalArgumentException; the parcel reader relies on this to reject bad static host
            // data.
            if (isIncomplete()) {
                throw new IllegalArgumentException("incomplete config");
            }
        }

        /**
         * Get the list of DNS servers that should be reachable
         *
         * @return List of DNS servers that should be reachable
         */
        public List<String> getDnsServers() {
            return dnsServers;
        }

        /**
         * Get the IP address of the gateway address
         *
         * @return IP address of the gateway address
         */
        public String getGatewayAddress() {
            return gatewayAddress;
        }

        /**
         * Get the IP address of host
         *
         * @return IP address of host
         */
        public String getIpAddress() {
            return ipAddress;
        }

        /**
         * Get the prefix length of the subnet
         *
         * @return Prefix length of the subnet
         */
        public int getPrefixLength() {
            return prefixLength;
        }

        boolean isIncomplete() {
            // Complete means a non-empty IP address and gateway, a positive prefix length and at
            // least one DNS server.
            return TextUtils.isEmpty(ipAddress) || prefixLength <= 0 || TextUtils.isEmpty(gatewayAddress) || dnsServers == null || dnsServers.isEmpty();
        }

        @Override
        public String toString() {
            return "StaticHostConfig{" +
                    "ipAddress='" + ipAddress + '\'' +
                    ", prefixLength=" + prefixLength +
                    ", gatewayAddress='" + gatewayAddress + '\'' +
                    ", dnsServers=" + dnsServers +
                    '}';
        }

        /**
         * Builder to create the config that needs to be set
         */
        public static class StaticHostConfigBuilder {

            /**
             * The builder fills one instance made by the private constructor, so it starts with
             * null strings and prefix length 0.
             */
            private final StaticHostConfig config = new StaticHostConfig();

            /**
             * Set the IP address to be set for the host
             *
             * @param ipAddress IP address to be set
             * @return Builder
             */
            public StaticHostConfig.StaticHostConfigBuilder setIpAddress(String ipAddress) {
                config.ipAddress = ipAddress;
                return this;
            }

            /**
             * Set the prefix length of the subnet for static ip configuration
             *
             * @param prefixLength Prefix length of the subnet
             * @return Builder
             */
            public StaticHostConfig.StaticHostConfigBuilder setPrefixLength(int prefixLength) {
                config.prefixLength = prefixLength;
                return this;
            }

            /**
             * Set the gateway address for static ip configuration
             *
             * @param gatewayAddress Gateway address
             * @return Builder
             */
            public StaticHostConfig.StaticHostConfigBuilder setGatewayAddress(String gatewayAddress) {
                config.gatewayAddress = gatewayAddress;
                return this;
            }

            /**
             * Set the list of DNS servers that should be reachable
             *
             * @param dnsServers List of DNS servers that should be reachable
             * @return Builder
             */
            public StaticHostConfig.StaticHostConfigBuilder setDnsServers(List<String> dnsServers) {
                config.dnsServers = dnsServers;
                return this;
            }

            /**
             * Builds the config if all the necessary information is sent
             *
             * @return StaticHostConfig Object
             * @throws IllegalArgumentException incomplete config exception
             */
            public StaticHostConfig build() {
                // Returns the builder's own instance, not a copy; setters called after build
                // change the config already returned.
                if (config.isIncomplete()) {
                    throw new IllegalArgumentException("incomplete config");
                }
                return config;
            }

        }
    }

    /**
     * Class that encapsulates the configuration needed to set static proxy configuration on this Ethernet connection.
     */
    public static class StaticProxyConfig {
        private String host;
        private int port;
        private List<String> excludedHosts;

        /**
         * Constructor that encapsulates the configuration needed to set static proxy configuration on this Ethernet connection.
         *
         * @param host          Host or IP address of the web proxy
         * @param port          Port of the web proxy
         * @param excludedHosts Proxy settings for hosts where proxy is excluded
         */
        public StaticProxyConfig(String host, int port, List<String> excludedHosts) {
            this.host = host;
            this.port = port;
            this.excludedHosts = excludedHosts;
            // Only the host and a positive port are required; excludedHosts may be null or empty.
            if (isIncomplete()) {
                throw new IllegalArgumentException("incomplete config");
            }
        }

        boolean isIncomplete() {
            return TextUtils.isEmpty(host) || port <= 0;
        }

        @Override
        public String toString() {
            return "StaticProxyConfig{" +
                    "host='" + host + '\'' +
                    ", port=" + port +
                    ", excludedHosts=" + excludedHosts +
                    '}';
        }
    }

    /**
     * Class that encapsulates the security configuration for the Etherent connection
     */
    public static class SecurityConfig {

        /**
         * Enum that indicates different EAP methods for security configuration
         */
        public enum EapMethod {
            /**
             * The lowercase value is what SecurityConfig stores and compares; the constant name is
             * what travels in a parcel.
             */
            OPEN("open"), EAP_TLS("tls"), UNSPECIFIED("unspecified");

            private String value;

            EapMethod(String value) {

                this.value = value;
            }

            public String getValue() {
                return value;
            }

        }

        private String eapMethod;
        private String eapIdentity;
        private String eapCaCert; // name of the ca cert installed using key store
        private String eapClientCert; // name of the client cert installed using key store

        private SecurityConfig() {
            // should only be called from security builder and hence private
        }

        /**
         * Security configuration for the Ethernet connection.
         *
         * @param eapMethod      Security mode for the Ethernet connection
         * @param eapIdentity    Unique identity of the device
         * @param eapCaCert      Name of the ca cert installed using key store
         * @param eapClientCert  Name of the client cert installed using key store
         * @throws IllegalArgumentException Incomplete config exception
         */
        public SecurityConfig(EapMethod eapMethod, String eapIdentity, String eapCaCert, String eapClientCert) {
            // The target check comes first, so on an unsupported target this throws even for OPEN
            // or UNSPECIFIED.
            if (!isTargetSupported()) {
                throw new IllegalArgumentException("target not supported");
            }
            if (eapMethod == null) {
                throw new IllegalArgumentException("invalid security mode");
            }
            // Stored as the lowercase value, e.g. EAP_TLS becomes "tls".
            this.eapMethod = eapMethod.getValue();
            // null and "" both count as empty, so any method without an identity, OPEN included,
            // gets the device serial number.
            if (TextUtils.isEmpty(eapIdentity)) {
                // device serial no. used as identity
                this.eapIdentity = SystemPropertiesHelper.get("ro.serialno");
            } else {
                // set some other eap identity such as an AD email
                this.eapIdentity = eapIdentity;
            }
            this.eapCaCert = eapCaCert;
            this.eapClientCert = eapClientCert;
            // Only EAP-TLS requires an identity and both certificate names; OPEN and UNSPECIFIED
            // accept nulls.
            if (isIncomplete()) {
                throw new IllegalArgumentException("invalid config");
            }

        }

        /**
         * Check if supported
         *
         * @return true if supported, false otherwise
         */
        public static boolean isTargetSupported() {
            // A missing property reads as "", so the check returns false instead of throwing.
            return SystemPropertiesHelper.getOrDefault("ro.eea.target", "").equals("falcon");
        }

        /**
         * Check if the security config is incomplete
         *
         * @return true if incomplete, false otherwise
         */
        private boolean isIncomplete() {
            // eapMethod must be non-null here; the public constructor guarantees it, while a
            // SecurityConfigBuilder needs setEapMethod called before build.
            return eapMethod.equals(SecurityConfig.EapMethod.EAP_TLS.getValue()) && (TextUtils.isEmpty(eapIdentity)
                    || TextUtils.isEmpty(eapCaCert) || TextUtils.isEmpty(eapClientCert));
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof SecurityConfig)) {
                return false;
            }
            SecurityConfig oSecurityConfig = (SecurityConfig) o;
            // Two configs are equal when all four strings match, with two nulls counting as equal.
            if (!Objects.equals(eapMethod, oSecurityConfig.getEapMethod())) {
                return false;
            }
            if (!Objects.equals(eapIdentity, oSecurityConfig.getEapIdentity())) {
                return false;
            }
            if (!Objects.equals(eapCaCert, oSecurityConfig.getEapCaCert())) {
                return false;
            }
            if (!Objects.equals(eapClientCert, oSecurityConfig.getEapClientCert())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(eapMethod, eapIdentity, eapCaCert, eapClientCert);
        }

        /**
         * Get eap ca cert
         *
         * @return String
         */
        public String getEapCaCert() {
            return eapCaCert;
        }

        /**
         * Get eap client cert
         *
         * @return String
         */
        public String getEapClientCert() {
            return eapClientCert;
        }

        /**
         * Get eap identity
         *
         * @return String
         */
        public String getEapIdentity() {
            return eapIdentity;
        }

        /**
         * Get eap method
         *
         * @return String
         */
        public String getEapMethod() {
            return eapMethod;
        }

        @Override
        public String toString() {
            return "SecurityConfig{" +
                    "eapMethod=" + eapMethod +
                    ", eapIdentity=" + eapIdentity +
                    ", eapCACert=" + eapCaCert +
                    ", eapClientCert=" + eapClientCert + '}';
        }

        /**
         * Builder to create the security config
         */
        public static class SecurityConfigBuilder {

            /**
             * The builder uses the private constructor, so it skips the target check and the
             * serial-number default; fields the caller never sets stay null.
             */
            private final SecurityConfig config = new SecurityConfig();

            /**
             * Set eap ca cert
             *
             * @return SecurityConfigBuilder
             */
            public SecurityConfigBuilder setEapCaCert(String eapCaCert) {
                config.eapCaCert = eapCaCert;
                return this;
            }

            /**
             * Set eap client cert
             *
             * @return SecurityConfigBuilder
             */
            public SecurityConfigBuilder setEapClientCert(String eapClientCert) {
                config.eapClientCert = eapClientCert;
                return this;
            }

            /**
             * Set eap identity
             *
             * @return SecurityConfigBuilder
             */
            public SecurityConfigBuilder setEapIdentity(String eapIdentity) {
                // Same default as the public constructor: an empty identity becomes the device
                // serial number. If this setter is never called the identity stays null, which
                // build rejects for EAP-TLS.
                if (TextUtils.isEmpty(eapIdentity)) {
                    // device serial no. used as identity
                    config.eapIdentity = SystemPropertiesHelper.get("ro.serialno");
                } else {
                    // set some other eap identity such as an AD email
                    config.eapIdentity = eapIdentity;
                }
                return this;
            }

            /**
             * Set eap method
             *
             * @return SecurityConfigBuilder
             */
            public SecurityConfigBuilder setEapMethod(EapMethod eapMethod) {
                // A null method throws NullPointerException here.
                config.eapMethod = eapMethod.getValue();
                return this;
            }

            /**
             * build
             *
             * @return SecurityConfig
             */
            public SecurityConfig build() {
                if (config.isIncomplete()) {
                    throw new IllegalArgumentException("incomplete config");
                }
                // As with the host builder, this returns the builder's own instance.
                return config;
            }

        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; valueOf throws IllegalArgumentException for
     * an unknown mode name.
     */
    private EthernetConfig(Parcel in) {
        this.hostConfigurationMode = HostConfigurationMode.valueOf(in.readString());
        if (this.hostConfigurationMode == HostConfigurationMode.STATIC) {
            // Java evaluates arguments left to right, so these reads consume IP, prefix, gateway
            // and DNS list in the written order; reordering the parameters would shift the stream.
            this.staticHostConfig = new StaticHostConfig(in.readString(), in.readInt(), in.readString(), in.createStringArrayList());
        }
        this.proxyMode = ProxyMode.valueOf(in.readString());
        if (this.proxyMode == ProxyMode.STATIC) {
            this.staticProxyConfig = new StaticProxyConfig(in.readString(), in.readInt(), in.createStringArrayList());
        }
        if (this.proxyMode == ProxyMode.PAC) {
            this.pacUrl = Uri.parse(in.readString());
        }
        String eapType = in.readString();
        // eapType must be read before the three strings. The constructor reapplies the target
        // check and the serial-number default, so reading a parcel on an unsupported target
        // throws.
        this.securityConfig = new SecurityConfig(EapMethod.valueOf(eapType), in.readString(), in.readString(), in.readString());
        // Applies the same completeness rules as EthernetConfigBuilder.build.
        if (isIncomplete()) {
            throw new IllegalArgumentException("incomplete config");
        }
    }

    /**
     * Builder to create the config that needs to be set
     */
    public static class EthernetConfigBuilder {
        /**
         * Creating the builder constructs the empty config, so it throws on an unsupported target.
         */
        private final EthernetConfig config = new EthernetConfig();

        /**
         * Any static host configuration that needs to be set
         *
         * @param config
         * @return EthernetConfigBuilder
         */
        public EthernetConfigBuilder useStaticHostConfig(StaticHostConfig config) {
            // A null config is accepted here and rejected by build, since STATIC requires a
            // complete host config.
            this.config.hostConfigurationMode = HostConfigurationMode.STATIC;
            this.config.staticHostConfig = config;
            return this;
        }

        /**
         * use a dhcp host configuration instead of static host configuration
         *
         * @return EthernetConfigBuilder
         */
        public EthernetConfigBuilder useDhcp() {
            this.config.hostConfigurationMode = HostConfigurationMode.DHCP;
            // Clearing it keeps getStaticHostConfig and toString from showing a leftover static
            // config after switching to DHCP.
            this.config.staticHostConfig = null;
            return this;
        }

        /**
         * Use an open security configuration
         *
         * @return EthernetConfigBuilder
         */
        public EthernetConfigBuilder useOpenSecurity() {
            // An OPEN config has no required fields, so this succeeds on any supported target.
            this.config.securityConfig = new SecurityConfig(SecurityConfig.EapMethod.OPEN, null, null, null);
            return this;
        }

        /**
         * Set the security config.
         *
         * @param config
         * @return EthernetConfigBuilder
         */
        public EthernetConfigBuilder setSecurityConfig(SecurityConfig config) {

            // Only EAP-TLS configs are taken here; open security goes through useOpenSecurity. A
            // null config throws IllegalArgumentException rather than NullPointerException.
            if (config == null || !config.getEapMethod().equals(SecurityConfig.EapMethod.EAP_TLS.getValue())) {
                throw new IllegalArgumentException("invalid config");
            }
            this.config.securityConfig = config;
            return this;
        }

        // Builds the config if all the necessary information is sent
        public EthernetConfig build() {
            if (config.isIncomplete()) {
                throw new IllegalArgumentException("incomplete config");
            }
            // Returns the builder's own instance; later builder calls change it.
            return config;
        }
    }

    /**
     * Parcelable requires this static CREATOR; the IEthernetConfig proxy uses it to read replies.
     */
    public static final Parcelable.Creator<EthernetConfig> CREATOR = new Parcelable.Creator<EthernetConfig>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public EthernetConfig createFromParcel(Parcel source) {
            return new EthernetConfig(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public EthernetConfig[] newArray(int size) {
            return new EthernetConfig[size];
        }
    };
}
