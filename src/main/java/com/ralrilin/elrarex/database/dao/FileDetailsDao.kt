/*
 * Declares storage operations for file records looked up by file name. insertAll simply forwards
 * to insertFileDetailsList. clearFileDetails defaults its second filter to the name of the
 * ManagementProvider none constant.
 */
package com.ralrilin.elrarex.database.dao

import com.ralrilin.elrarex.constants.PolicyConstants
import com.ralrilin.elrarex.database.fileinfo.FileInfo

interface FileDetailsDao {
    fun insertFileDetailsList(files: List<FileInfo>)

    fun insertAll(files: List<FileInfo>) = insertFileDetailsList(files)

    fun updateFileDetails(info: FileInfo)

    fun getFileDetails(fileName: String?): FileInfo?

    fun getDownloadedFilesExcept(fileNames: List<String>): List<FileInfo>

    fun markDownloaded(fileName: String?)

    fun clearFileDetails(
        provider: String?,
        otherPurpose: String? = PolicyConstants.ManagementProvider.none.name
    )
}
