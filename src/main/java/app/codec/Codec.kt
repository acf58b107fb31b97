@file:JvmName("Codec")

package app.codec

import app.logging2.Logger
import app.sync.PairConsumer
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * Gzips data and hands the compressed bytes, with the size of the uncompressed input, to the
 * consumer.
 */
fun compressData(data: ByteArray, tag: String?, consumer: PairConsumer<ByteArray, Int>) {
    val out = ByteArrayOutputStream()
    GZIPOutputStream(out).use { it.write(data) }
    Logger.debug(tag, "compressData: ${data.size} bytes -> ${out.size()} bytes")
    consumer.accept(out.toByteArray(), data.size)
}
