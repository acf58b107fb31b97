/*
 * Forwards each method it implements to a wrapped WritableDownload, so a subclass inherits plain
 * pass-through behaviour and overrides only what needs extra work. Overriding methods can still
 * reach the stored record through super. DownloadImpl uses this: its setState calls super.setState
 * to store the state and then fires listener events.
 */
package com.alviza.installer.download;

class DelegatingDownload implements WritableDownload {

    /**
     * The record that backs every read and write here; the constructor does not check it for null,
     * so a null argument fails on the first call.
     */
    private final WritableDownload download;

    public DelegatingDownload(WritableDownload download) {
        this.download = download;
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
    public void setInitialized(boolean initialized) {
        download.setInitialized(initialized);
    }

    @Override
    public Download.DownloadState getState() {
        return download.getState();
    }

    @Override
    public int getType() {
        return download.getType();
    }

    /**
     * Plain store with no side effects; subclasses that need notifications override this and call
     * it first.
     */
    @Override
    public void setState(Download.DownloadState state) {
        download.setState(state);
    }

    @Override
    public void setErrorMessage(String errorLocalMessage) {
        download.setErrorMessage(errorLocalMessage);
    }

    @Override
    public boolean isInitialized() {
        return download.isInitialized();
    }

    @Override
    public void setErrorCode(int errorCode) {
        download.setErrorCode(errorCode);
    }

    /**
     * Persisting is left entirely to the wrapped record, so callers decide when field changes
     * become durable.
     */
    @Override
    public void save() {
        download.save();
    }

    @Override
    public long getRemoteLastModified() {
        return download.getRemoteLastModified();
    }

    @Override
    public void setLastModified(long remoteLastModified) {
        download.setLastModified(remoteLastModified);
    }

    @Override
    public String getContentInfoValue() {
        return download.getContentInfoValue();
    }

    @Override
    public void setError(Throwable error) {
        download.setError(error);
    }

    @Override
    public void setContentLength(long contentLen) {
        download.setContentLength(contentLen);
    }
}
