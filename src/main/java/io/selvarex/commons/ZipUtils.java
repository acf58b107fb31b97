/*
 * Writes the given files into a zip archive on the caller's stream, one entry per regular file,
 * and closes that stream when done.
 */
package io.selvarex.commons;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static void zipFiles(File[] files, OutputStream out) throws IOException {
        // Buffers out unless it already is a BufferedOutputStream; closing zos closes out as well.
        try (ZipOutputStream zos = new ZipOutputStream(out instanceof BufferedOutputStream ? out : new BufferedOutputStream(out))) {
        for (File file : files) {
            // directories are skipped
            if (!file.isDirectory()) {
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
                // Entries are named by file name alone, so two files with the same name in
                // different folders cause a ZipException for a duplicate entry.
                ZipEntry entry = new ZipEntry(file.getName());
                zos.putNextEntry(entry);

                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
                in.close();
                }
            }
        }
        zos.finish();
        zos.flush();
        zos.close();
        }
    }
}
