/*
 * Adds save, which DownloadImpl calls after state changes to persist the record.
 */
package com.alviza.installer.download;

interface WritableDownload extends MutableDownload {

    void save();
}
