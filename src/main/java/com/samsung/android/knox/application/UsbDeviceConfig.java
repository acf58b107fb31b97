package com.samsung.android.knox.application;

/** Stand-in for the Knox USB device description: vendor and product id. */
public class UsbDeviceConfig {
    public int vendorId;
    public int productId;
}
