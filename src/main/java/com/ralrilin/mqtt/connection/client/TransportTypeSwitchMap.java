/*
 * Holds one int per MqttSecurityType ordinal: NON_TLS maps to 1 and TLS to 2, and any other
 * constant stays 0, so a switch on this array must use those case numbers.
 */
package com.ralrilin.mqtt.connection.client;

import com.ralrilin.mqtt.security.MqttSecurityType;

// Maps TransportType ordinals to switch case indexes.
public final class TransportTypeSwitchMap {
    public static final int[] $SwitchMap$com$ralrilin$mqtt$transport$TransportType = new int[MqttSecurityType.values().length];

    static {
        $SwitchMap$com$ralrilin$mqtt$transport$TransportType[MqttSecurityType.NON_TLS.ordinal()] = 1;
        $SwitchMap$com$ralrilin$mqtt$transport$TransportType[MqttSecurityType.TLS.ordinal()] = 2;
    }
}
