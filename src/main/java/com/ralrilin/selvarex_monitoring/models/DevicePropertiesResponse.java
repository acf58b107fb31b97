/*
 * Gson-mapped description of one device: each private field is bound to a JSON key by
 * SerializedName and marked Expose, and public getters read the values back. Six of the eight
 * fields have setters. Device name and state have getters only, so only deserialization fills
 * them.
 */
package com.ralrilin.selvarex_monitoring.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicePropertiesResponse {

    public String getDeviceUrl() {
        return deviceUrl;
    }

    public String getId() {
        return id;
    }

    public String getDeviceName() {
        return device_name;
    }

    public String getMqttId() {
        return mqttId;
    }

    public String getAliasName() {
        return alias_name;
    }

    public String getState() {
        return state;
    }

    public int getErrorCode() {
        return error_code;
    }

    public String getIotMqttBaseTopic() {
        return iotMqttBaseTopic;
    }

    @Expose
    @SerializedName("alias_name")
    private String alias_name;

    @Expose
    @SerializedName("url")
    private String deviceUrl;

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * Filled from either the device_name key or the name key. The primary name, device_name, is
     * the one written when serializing.
     */
    @Expose
    @SerializedName(value = "device_name", alternate = {"name"})
    private String device_name;

    @Expose
    @SerializedName("mqtt_id")
    private String mqttId;

    @Expose
    @SerializedName("state")
    private String state;

    /**
     * A primitive int, so a response without error_code leaves it at 0 rather than null.
     */
    @Expose
    @SerializedName("error_code")
    private int error_code;

    @Expose
    @SerializedName("iot_mqtt_base_topic")
    private String iotMqttBaseTopic;

    public void setIotMqttBaseTopic(String iotMqttBaseTopic) {
        this.iotMqttBaseTopic = iotMqttBaseTopic;
    }

    public void setAliasName(String alias_name) {
        this.alias_name = alias_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMqttId(String mqttId) {
        this.mqttId = mqttId;
    }

    public void setDeviceUrl(String deviceUrl) {
        this.deviceUrl = deviceUrl;
    }

    public void setErrorCode(int error_code) {
        this.error_code = error_code;
    }
}
