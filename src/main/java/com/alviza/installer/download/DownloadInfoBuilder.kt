/*
 * Collects optional download settings through chained setters, each returning the same builder,
 * and copies them into a DownloadInfo on build. The URL and download type are fixed at
 * construction.
 */
package com.alviza.installer.download

class DownloadInfoBuilder (private val url: String,
                           private val downloadType: Int) {

    private var path: String? = null
    private var localName: String? = null
    private var contentInfo: ContentInfo? = null
    private var mimeType: String? = null
    /**
     * Defaults to false rather than null, so a built DownloadInfo carries false when
     * setRequiresSAF is never called.
     */
    private var requiresSAF: Boolean? = false

    fun setPath(path: String?): DownloadInfoBuilder {
        this.path = path
        return this
    }

    fun setLocalName(localName: String?): DownloadInfoBuilder {
        this.localName = localName
        return this
    }

    fun setContentInfo(contentInfo: ContentInfo?): DownloadInfoBuilder {
        this.contentInfo = contentInfo
        return this
    }

    fun setMimeType(mimeType: String?): DownloadInfoBuilder {
        this.mimeType = mimeType
        return this
    }

    fun setRequiresSAF(requiresSAF: Boolean): DownloadInfoBuilder {
        this.requiresSAF = requiresSAF
        return this
    }

    /**
     * Can be called again, and each call reflects any setter calls made since.
     */
    fun build(): DownloadInfo {
        return DownloadInfo(
            url, downloadType, path, localName, contentInfo, requiresSAF, mimeType
        )
    }
}
