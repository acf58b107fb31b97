/*
 * Gson model of download and upload totals, overall and for mobile data; each is a Number, so an
 * absent key leaves it null rather than zero.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataUsageInfo {

    @SerializedName("totalDataDownload")
    @Expose
    public Number totalDataDownload;
    @SerializedName("totalDataUpload")
    @Expose
    public Number totalDataUpload;
    @SerializedName("mobileDataUpload")
    @Expose
    public Number mobileDataUpload;
    @SerializedName("mobileDataDownload")
    @Expose
    public Number mobileDataDownload;

}
