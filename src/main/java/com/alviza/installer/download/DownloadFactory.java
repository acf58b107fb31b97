/*
 * Static entry point that hands out the DownloadManager for a database name.
 */
package com.alviza.installer.download;

public final class DownloadFactory {

    public static DownloadManager getDownloadManager(String databaseName){
        return DownloadManagerImpl.getInstance(databaseName);
    }

}
