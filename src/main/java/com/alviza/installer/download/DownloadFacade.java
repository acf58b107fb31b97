/*
 * Exposes only the Download interface of a DownloadImpl and forwards each call to it. The setters
 * and save that DownloadImpl inherits from WritableDownload are therefore out of reach to holders
 * of the facade, so outside code can read details and control the download but cannot write its
 * state or fields directly. Each DownloadImpl builds exactly one facade in its constructor and
 * returns it from getFacade.
 */
package com.alviza.installer.download;

class DownloadFacade implements Download {

    /**
     * Concrete type rather than an interface, so the facade can call methods such as
     * getBytesDownloaded and start that only DownloadImpl provides.
     */
    private final DownloadImpl download;

    DownloadFacade(DownloadImpl downloadImpl) {
        this.download = downloadImpl;
    }

    @Override
    public String getLastError() {
        return download.getLastError();
    }

    @Override
    public long getTotalSize() {
        return download.getTotalSize();
    }

    @Override
    public int getLastErrorCode() {
        return download.getLastErrorCode();
    }

    @Override
    public String getUrl() {
        return download.getUrl();
    }

    @Override
    public Throwable getError() {
        return download.getError();
    }

    @Override
    public String getLocalName() {
        return download.getLocalName();
    }

    @Override
    public DownloadState getState() {
        return download.getState();
    }

    /**
     * DownloadImpl checks this value against 7 to choose its thread pool and whether to run the
     * hash check.
     */
    @Override
    public int getType() {
        return download.getType();
    }

    @Override
    public boolean isInitialized() {
        return download.isInitialized();
    }

    @Override
    public long getBytesDownloaded() {
        return download.getBytesDownloaded();
    }

    @Override
    public void addListener(DownloadListener listener) {
        download.addListener(listener);
    }

    @Override
    public DownloadFile getFileHandle() {
        return download.getFileHandle();
    }

    @Override
    public long getRemoteLastModified() {
        return download.getRemoteLastModified();
    }

    @Override
    public void softRemove() {
        download.softRemove();
    }

    @Override
    public String getContentInfoValue() {
        return download.getContentInfoValue();
    }

    @Override
    public String getSavePath() {
        return  download.getSavePath();
    }

    @Override
    public void removeListener(DownloadListener listener) {
        download.removeListener(listener);
    }

    @Override
    public String getFilePath() {
        return download.getFilePath();
    }

    @Override
    public void remove() {
        download.remove();
    }

    @Override
    public void start() {
        download.start();
    }

    @Override
    public void stop() {
        download.stop();
    }
}
