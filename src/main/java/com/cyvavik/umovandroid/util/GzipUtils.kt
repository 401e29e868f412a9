package com.cyvavik.umovandroid.util

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * Gzip compression of texts handed to other apps (the printer app receives query results this
 * way and decompresses them).
 */
class GzipUtils {

    companion object {

        /**
         * The UTF-8 bytes of the text, gzip-compressed.
         */
        @JvmStatic
        fun compress(text: String): ByteArray {
            val output = ByteArrayOutputStream()
            // use closes the stream, which writes the gzip trailer before the bytes are read. Read
            // earlier, they would be incomplete.
            GZIPOutputStream(output).use { gzip -> gzip.write(text.toByteArray(Charsets.UTF_8)) }
            return output.toByteArray()
        }
    }
}
