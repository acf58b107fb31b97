/*
 * Defines a Room entity with one row per file, keyed by the file_id column, and builds such rows
 * from blueprint File models. fromFileList copies each file's id, name, destination path and url,
 * and starts every row as not downloaded, with source type ManagementProvider.none and no local
 * copy.
 */
package com.ralrilin.elrarex.database.fileinfo

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.ralrilin.elrarex.constants.PolicyConstants.ManagementProvider
import com.ralrilin.elrarex.models.device_template.blueprint.File

import java.util.ArrayList

@Entity
data class FileInfo constructor(
        @PrimaryKey @ColumnInfo(name = "file_id") val fileId: String,
        val name: String,
        val path: String,
        val url: String,
        val isDownloaded: Boolean,
        val sourceType: String,
        @ColumnInfo(defaultValue = "0") val doesLocalCopyExist: Boolean,
        val localCopySavedPath: String?
) {
    companion object {
        /**
         * The output keeps the input order, and an empty input gives an empty list. If any file
         * has a null id, name, destination path or url, the !! throws NullPointerException and the
         * whole conversion stops.
         */
        fun fromFileList(files: List<File>): List<FileInfo> {
            val fileArrayList = ArrayList<FileInfo>()
            for (file in files) {
                fileArrayList.add(
                        FileInfo(
                                file.file_id!!,
                                file.name!!,
                                file.destination_path!!,
                                file.url!!,
                                false,
                                ManagementProvider.none.name,
                                false,
                                null
                        )
                )
            }
            return fileArrayList
        }
    }
}
