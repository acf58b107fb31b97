/*
 * Copies bytes from one stream to another until the end of input, or gathers a whole stream into a
 * byte array.
 */
package io.selvarex.commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        copyStream(inputStream, outputStream, /* bufferSize */ 1024);
    }

    /**
     * Neither stream is flushed or closed here. bufferSize must be above zero: with 0, read
     * returns 0 on every call and the loop never ends.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Holds the whole stream in memory.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        copyStream(inputStream, result);
        return result.toByteArray();
    }

}
