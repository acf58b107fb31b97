package com.symbol.emdk;

/** Stand-in for the Zebra EMDK result: a status code and a message. */
public class EMDKResults {
    public enum STATUS_CODE { SUCCESS, FAILURE, CHECK_XML, NULL_POINTER, EMDK_NOT_OPENED }

    public STATUS_CODE statusCode;
    public String extendedStatusMessage;

    public EMDKResults(STATUS_CODE statusCode, String extendedStatusMessage) {
        this.statusCode = statusCode;
        this.extendedStatusMessage = extendedStatusMessage;
    }
}
