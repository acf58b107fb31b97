/*
 * Records a shutdown report with its type, timestamp and dirty flag; the type is the name of a
 * ReportType constant, which the two predicates test.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShutDownEvent {

    @SerializedName("reportType")
    @Expose
    public String reportType;

    @SerializedName("timestamp")
    @Expose
    public long timestamp;

    @SerializedName("dirtyShutdown")
    @Expose
    public boolean dirtyShutdown;

    public boolean getDirtyShutdown() {
        return dirtyShutdown;
    }

    public String getReportType() {
        return reportType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDirtyShutdown(boolean dirtyShutdown) {
        this.dirtyShutdown = dirtyShutdown;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ShutDownEvent(){

    }

    /**
     * Compares against the exact name of the constant and is null-safe: reportType "PRE" gives
     * true, while "pre" or null gives false.
     */
    public boolean isPreShutdownReport() {
        return ReportType.PRE.name().equals(reportType);
    }

    public boolean isPostShutdownReport() {
        return ReportType.POST.name().equals(reportType);
    }

    /**
     * Leaves reportType null, so both predicates return false until setReportType is called.
     */
    public ShutDownEvent(long timestamp, boolean dirtyShutdown) {
        this.timestamp = timestamp;
        this.dirtyShutdown = dirtyShutdown;
    }

    /**
     * setReportType takes a String, so callers pass ReportType.PRE.name() or POST.name() for the
     * predicates to match.
     */
    public enum ReportType{
        PRE, POST
    }

}
