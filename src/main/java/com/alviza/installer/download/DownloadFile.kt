/*
 * Wraps one download target, which can be a plain File, a RandomAccessFile or a storage-access
 * DocumentFile, chosen by the access type passed to the constructor. Each accessor tries the
 * backing objects in a fixed order and falls back to null, false or zero when none is set. For
 * documents, createOutputStream must run before write, seek or openInputStream can reach the data.
 * close releases the streams and the descriptor that createOutputStream opened.
 */
package com.alviza.installer.download

import android.os.Build
import android.os.ParcelFileDescriptor
import android.system.Os
import android.system.OsConstants
import android.webkit.MimeTypeMap
import app.logging2.Logger
import com.alviza.installer.InstallerHolder
import androidx.documentfile.provider.DocumentFile
import io.selvarex.commons.CommonConstants.FileAccessType
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.SocketException

class DownloadFile(
    path: String,
    name: String?,
    mimeType: String?,
    type: FileAccessType,
) {
    private val TAG = "DownloadFile"
    private var randomAccessFile: RandomAccessFile? = null
    private var file: File? = null
    private var outputStream: OutputStream? = null
    private var parcelFileDescriptor: ParcelFileDescriptor? = null
    private var fileDescriptor: FileDescriptor? = null
    private var documentFile: DocumentFile? = null

    init {
        Logger.debug(
            TAG,
            "constructor " + "path = " + path + " type = " + type + " name = " + name + " mimeType = " + mimeType
        )
        when (type) {
            FileAccessType.FILE -> file = File(path)
            // Mode "rw" creates the file if it is absent and keeps any existing bytes, so data
            // already written stays in place.
            FileAccessType.RANDOM_ACCESS -> randomAccessFile = RandomAccessFile(path, "rw")
            FileAccessType.DOCUMENT -> {
                // Below API 21 or without a MIME type no document is created, leaving every
                // backing field null so later calls return their fallbacks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !mimeType.isNullOrEmpty()) {
                    documentFile =  InstallerHolder.getInstaller()?.createDocumentFile(path, name, mimeType)
                }
            }
            else -> {}
        }
    }

    @Throws(IOException::class)
    fun close() {
        randomAccessFile?.close()
        outputStream?.close()
        parcelFileDescriptor?.close()
    }

    @Throws(FileNotFoundException::class)
    fun createOutputStream() {
        // Returns without opening anything when there is no document URI or no registered
        // installer.
        val pfd = if (documentFile?.uri == null || InstallerHolder.getInstaller() == null) null
        else
            InstallerHolder.getInstaller()!!
                .openFileDescriptor(documentFile!!.uri!!, "rw")
        if (pfd == null) {
            Logger.debug(TAG, "createOutputStream: pfd is null ")
            return
        }

        // The "rw" descriptor is kept for seek() and openInputStream() until close(). Writes go
        // through a separate stream opened in "wa" mode.
        parcelFileDescriptor = pfd
        fileDescriptor = pfd.fileDescriptor
        outputStream = documentFile?.uri?.let { InstallerHolder.getInstaller()?.openOutputStream(it, "wa") }
    }

    fun delete(): Boolean {
        return file?.delete() ?: documentFile?.delete() ?: false
    }

    fun deleteOnExit(): Any {
        // For a plain file this only schedules deletion at JVM exit and yields Unit; a document is
        // deleted at once and its Boolean result is returned.
        return file?.deleteOnExit() ?: documentFile?.delete() ?: false
    }

    fun exists(): Boolean {
        return file?.exists() ?: documentFile?.exists() ?: false
    }

    fun openInputStream() = if (file != null) {
        FileInputStream(file)
    } else if (fileDescriptor != null) {
        // A descriptor stream reads from the descriptor's current offset, which seek moves, and it
        // exists only after createOutputStream.
        FileInputStream(fileDescriptor)
    } else null

    fun isFile(): Boolean {
        return file?.isFile ?: documentFile?.isFile ?: false
    }

    fun getLength(): Long {
        // The random-access length is checked first because that mode never sets file or
        // documentFile.
        return randomAccessFile?.length() ?: file?.length() ?: documentFile?.length() ?: 0L
    }

    fun getMimeType(): String? {
        return documentFile?.type ?: file?.let {
            MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(it.absolutePath))
        }
    }

    fun getName(): String? {
        return documentFile?.name ?: file?.name
    }

    @Throws(IOException::class)
    fun seek(position: Long) {
        Logger.debug(TAG, "seek: position " + position)
        if (randomAccessFile != null) {
            randomAccessFile!!.seek(position)
        } else if (fileDescriptor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Os.lseek(fileDescriptor, position, OsConstants.SEEK_SET)
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "seek: error", e)
            }
        }
    }

    @Throws(IOException::class)
    fun setLength(length: Long) {
        // Only random-access targets are resized; for the other types this call does nothing.
        randomAccessFile?.setLength(length)
    }

    @Throws(IOException::class)
    fun write(buffer: ByteArray, offset: Int, count: Int) {
        try {
            outputStream?.write(buffer, offset, count)
            randomAccessFile?.write(buffer, offset, count)
        } catch (e: SocketException) {
            Logger.debug(TAG, "write: Internet disconnected. Will resume once internet is back")
        }
    }
}
