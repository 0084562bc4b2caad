package com.ky.bbqwireless.bean;

import java.io.Serializable;

/**
 * The bound thermometer, stored through DBManage and passed to SetAct as the "device" extra.
 * DBManage makes a column of every declared field and takes the first field whose name contains
 * "id" as primary key, so id must stay first and no static field (not even serialVersionUID) may
 * be added.
 */
public class DeviceBean implements Serializable {

    private long id;
    private String mac;
    private String name;
    /**
     * Battery level as reported by the device; 255 means unknown.
     */
    private int battery;
    /**
     * True for Fahrenheit.
     */
    private boolean unit;
    /**
     * Number of probes.
     */
    private int deviceType;
    private int versionCode;
    private String firmware;

    public DeviceBean() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setUnit(boolean unit) {
        this.unit = unit;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }
}
