/*
 * Mutable download record that the installer stores and that download objects read and update.
 * Fields marked with @Expose and @SerializedName carry fixed JSON names for Gson; contentInfo has
 * neither annotation, and error is transient. save hands the model to the installer queue.
 * needsUpdate decides whether a new request must overwrite the stored path, local name, type or
 * content info.
 */
package com.alviza.installer.download;

import com.alviza.installer.InstallerHolder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrilin.elrarex.utils.ExtensionsKt;

import java.util.Objects;

public class DownloadModel implements
        WritableDownload {

    @Expose
    @SerializedName("state")
    private Download.DownloadState state;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("path")
    private String path;

    @Expose
    @SerializedName("localName")
    private String localName;

    @Expose
    @SerializedName("downloadType")
    private int downloadType;

    @Expose
    @SerializedName("lastErrorCode")
    private int lastErrorCode;

    @Expose
    @SerializedName("lastErrorString")
    private String lastErrorString;

    private ContentInfo contentInfo;

    @Expose
    @SerializedName("initialized")
    private boolean initialized;

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("remoteLastModified")
    private long remoteLastModified;

    /**
     * Starts at -1 until setContentLength sets a length.
     */
    @Expose
    @SerializedName("totalSize")
    private long totalSize = -1L;

    /**
     * Transient, so the last throwable is kept only in memory.
     */
    private transient Throwable error;

    /**
     * With stored info, the result comes from ExtensionsKt.containsString on the new and stored
     * hashes, with false as the third argument. With nothing stored, non-null new info matches and
     * null does not.
     */
    private boolean contentInfoMatches(ContentInfo contentInfo) {
        if (this.contentInfo != null) {
            return contentInfo != null && ExtensionsKt.containsString(contentInfo.getContentHash(), this.contentInfo.getContentHash(), false);
        } else {
            return contentInfo != null;
        }
    }

    /**
     * Converts between a state and its enum name. valueOf throws IllegalArgumentException for an
     * unknown name.
     */
    public static Download.DownloadState stateFromName(String name) {
        return Download.DownloadState.valueOf(name);
    }

    public static String stateToName(Download.DownloadState state) {
        return state.name();
    }

    public ContentInfo getContentInfo() {
        return this.contentInfo;
    }

    public int getDownloadType() {
        return this.downloadType;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public long getId() {
        return this.id;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public long getTotalSize() {
        return this.totalSize;
    }

    /**
     * True when path, local name or type differs (nulls compared with Objects.equals), or when
     * content info fails contentInfoMatches. Example: the same path, name and type, with no stored
     * info and no request info, still returns true.
     */
    public boolean needsUpdate(DownloadInfo downloadInfo) {
        return (!Objects.equals(path, downloadInfo.getPath())) || (!Objects.equals(localName, downloadInfo.getLocalName())) || (downloadType != downloadInfo.getDownloadType()) || !contentInfoMatches(downloadInfo.getContentInfo());
    }

    @Override
    public void setContentLength(long length) {
        totalSize = length;
    }

    public void setContentInfo(ContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Download.DownloadState getState() {
        return this.state;
    }

    @Override
    public long getRemoteLastModified() {
        return remoteLastModified;
    }

    @Override
    public int getLastErrorCode() {
        return this.lastErrorCode;
    }

    @Override
    public String getLastError() {
        return this.lastErrorString;
    }

    @Override
    public String getContentInfoValue() {
        // Null when no content info is set, otherwise its content hash.
        return contentInfo == null ? null : contentInfo.getContentHash();
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    @Override
    public String getLocalName() {
        return this.localName;
    }

    @Override
    public int getType() {
        // Returns the same field as getDownloadType.
        return this.downloadType;
    }

    @Override
    public Throwable getError() {
        return this.error;
    }

    @Override
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public void setState(Download.DownloadState state) {
        this.state = state;
    }

    @Override
    public void setLastModified(long lastModifiedTime) {
        this.remoteLastModified = lastModifiedTime;
    }

    @Override
    public void setErrorCode(int code) {
        this.lastErrorCode = code;
    }

    @Override
    public void setErrorMessage(String message) {
        this.lastErrorString = message;
    }

    @Override
    public void setError(Throwable error) {
        this.error = error;
    }

    @Override
    public void save() {
        InstallerHolder.getInstaller().enqueue(this);
    }

    @Override
    public String toString() {
        // Includes only id, state, initialized, path and content info; URL, name, sizes and errors
        // are left out.
        return "DownloadModel{" +
                "id=" + id +
                ", state=" + state +
                ", initialized=" + initialized +
                ", path='" + path + '\'' +
                ", contentInfo=" + contentInfo +
                '}';
    }
}
