/*
 * Carries the settings of one download; only path can change after construction.
 */
package com.alviza.installer.download

data class DownloadInfo(
    val url: String,
    val downloadType: Int,
    var path: String?,
    val localName: String?,
    val contentInfo: ContentInfo?,
    val requiresSAF: Boolean?,
    val mimeType: String?
) {
    /**
     * Null when no content info was set.
     */
    val contentHash: String? get() = contentInfo?.contentHash
}
