/*
 * Writes text to files under a subdirectory of the app's external files directory and returns
 * their paths. It also re-encodes the image behind a Uri as JPEG bytes. It keeps a single file
 * path in object state, set and read through a paired setter and getter, which is empty until
 * first set.
 */
package com.cyvavik.umovandroid.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.cyvavik.umovandroid.UMovApplication
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

object FileUtils {

    @JvmField
    val instance = this

    private var filePathToPrint: String = ""

    /**
     * mkdir creates only the last directory level, and FileOutputStream truncates any existing
     * file at the path. The caller receives the open stream and must close it.
     */
    private fun getFileOutputStreamAndPathArchive(directoryToSave: String, numberOfFile: String, extension: String): Pair<String, FileOutputStream> {
        val file = File(mountPath(directoryToSave))
        if (!file.exists()) {
            file.mkdir()
        }
        // For directory "docs", file "12" and extension ".txt", the path ends in docs/12.txt, so
        // the extension must carry its own dot.
        val path = "${mountPath(directoryToSave)}${File.separator}$numberOfFile$extension"
        val fileOutputStream = FileOutputStream(path)

        return Pair(path, fileOutputStream)
    }

    fun convertUriToByteArray(context: Context, uri: Uri): ByteArray? {
        var byteArray: ByteArray? = null
        try {
            val contentResolver = context.contentResolver
            // When the stream cannot be decoded, decodeStream returns null and null is returned.
            val bitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(uri)) ?: return null
            val stream = ByteArrayOutputStream()
            // Quality 100 is the highest JPEG setting, and any decoded image, PNG included, comes
            // back as JPEG bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            byteArray = stream.toByteArray()
        } catch (exception: FileNotFoundException) {
            exception.printStackTrace()
        }

        return byteArray
    }

    fun setFilePathToPrintIfNecessary(filePath: String) {
        filePathToPrint = filePath
    }

    fun getFilePathToPrintIfNecessary(): String {
        return filePathToPrint
    }

    fun mountPath(directoryToSave: String): String {
        return "${UMovApplication.getInstance().getExternalFilesDir(null)?.absolutePath}${File.separator}$directoryToSave"
    }

    fun saveFileInStorageAndReturnPath(filename: String, data: String, directoryToSave: String, extension: String): String {
        val fileOutputStreamAndPathArchive = getFileOutputStreamAndPathArchive(directoryToSave, filename, extension)
        val path = fileOutputStreamAndPathArchive.first
        val outputStream = fileOutputStreamAndPathArchive.second
        // The text is written with the platform default charset.
        outputStream.write(data.toByteArray())
        outputStream.flush()
        outputStream.close()
        return path
    }
}
