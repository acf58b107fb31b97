/*
 * Merges older dated .log files from a logs directory into archive.zip, newest first, under a 15
 * MB cap, and then deletes those files from disk. optimizeAsync hands the work to ExecutorUtils
 * and holds a static lock around optimizeInternal, so runs started through it never interleave; an
 * IOException leads to clearAllLogs. optimizeInternal builds a name-to-date map from the directory
 * and then from the existing archive, and sorts it by date. It writes each kept name into
 * archive.zip.tmp by joining the archived entry with the disk file, renames the temporary file
 * over archive.zip, and only then removes the merged files. The two static date formats are shared
 * by every parse call.
 */
package app.logging3;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.StreamUtils;

import app.logging.LoggerClient;
import app.logging2.LogFormatter;
import app.logging2.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class LogStorageOptimizer {
    private static final Object lock = new Object();

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    static {
        // Strict parsing rejects out-of-range day or month fields instead of rolling them into
        // another date; DateFormat.parse reads only a leading match, so any text after the date
        // part of a name is ignored.
        dayFormat.setLenient(false);
    }

    //fallback date format, tried when the primary format fails
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat legacyFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Returns at once; the merge runs later inside the runnable given to ExecutorUtils.runDefault,
     * which first waits on the static lock.
     */
    public static void optimizeAsync(Context context, final File logsDir) {
        ExecutorUtils.runDefault(() -> {
            Logger.debug(TAG, "optimize: waiting for lock");
            synchronized (lock) {
                try {
                    Logger.debug(TAG, "optimize: starting");
                    optimizeInternal(logsDir);
                    Logger.debug(TAG, "optimize: done");
                } catch (IOException ioe) {
                    // Only IOException is caught: the failure goes to LoggerClient.clearAllLogs
                    // and is then logged, while runtime exceptions escape the runnable.
                    LoggerClient.INSTANCE.clearAllLogs(context);
                    Logger.debugWithThrowable(TAG, "optimize", ioe);
                }
            }
        });
    }

    /**
     * Public and not locked itself, so a caller other than optimizeAsync must not overlap it with
     * another run.
     */
    public static void optimizeInternal(File logsDir) throws IOException {
        Logger.debug(TAG, "optimizeInternal: initializing file pointers");

        final File srcArchiveFile = resolveFile(logsDir, "archive.zip");
        final File dstArchiveFile = resolveFile(logsDir, "archive.zip.tmp");

        // The temporary archive always starts empty; if it cannot be recreated, the method returns
        // with archive.zip and the log files untouched.
        boolean dstCreated = recreateFile(dstArchiveFile);
        Logger.debug(TAG, "optimizeInternal: create tmp archive file: " + dstCreated);

        if (!dstCreated) {
            Logger.error(TAG, "optimizeInternal: failed to create tmp archive file");
            return;
        }

        //if archive.zip is not present, create an empty one
        if (!srcArchiveFile.exists()) {
            Logger.debug(TAG, "optimizeInternal: PATCH: creating empty src archive");
            // ZipFile cannot open a missing file, so a placeholder archive holding only the
            // .ignore entry is written first.
            createEmptyArchive(srcArchiveFile);
        }

        final String currentLogFileName = LogFormatter.todayLogFileName();
        // Disk files are inserted before archive entries, which lets addEntriesFromArchive skip
        // any name the directory already supplied.
        final LinkedHashMap<String, Date> signatures = newDateMap();

        //parse all files on fs and add appropriate signature
        //delete non-parsable candidates
        Logger.debug(TAG, "optimizeInternal: processing files on FS");
        File[] files = logsDir.listFiles();
        if (files != null) {
            for (File candidate : logsDir.listFiles()) {
                String fileName = candidate.getName();
                Logger.debug(TAG, "optimizeInternal: file = " + fileName);

                //skip if:
                //- not a log file
                //- is the current log file
                if (!fileName.endsWith(".log")) {
                    Logger.debug(TAG, "optimizeInternal: skipping, not a log file");
                    continue;
                }
                // Today's file, and any name containing its base, is still being written, so it
                // stays out of the map and cleanFileSystem keeps it too.
                if (isCurrentLog(fileName)) {
                    Logger.debug(TAG, "optimizeInternal: skipping, current log file");
                    continue;
                }

                //parse candidate
                Logger.debug(TAG, "optimizeInternal: parsing");
                Date date = parseDate(fileName, dayFormat, legacyFormat);
                if (date == null) {
                    Logger.warn(TAG, "optimizeInternal: parsing failed, deleting file");
                    // A .log file whose name matches neither date format is deleted here and never
                    // reaches the archive.
                    deleteFile(candidate);
                } else {
                    signatures.put(fileName, date);
                }
            }
        }

        //load all entries from src archive file and add appropriate signatures
        Logger.debug(TAG, "optimizeInternal: processing entries inside src archive");
        ZipFile srcZipFile = openZipFile(srcArchiveFile);
        ZipOutputStream dstZipFile = null;
        try {
            addEntriesFromArchive(srcZipFile.entries(), signatures);

            //sort sigs in reverse order by timestamp - [LATEST, ..., OLDEST]
            Logger.debug(TAG, "optimizeInternal: sorting log files and entries");
            ArrayList<String> keys = keyList(signatures);
            // Newest first, because the comparator compares k2 to k1. Collections.sort is stable,
            // so names with equal dates keep map order, with disk files before archive-only
            // entries.
            Collections.sort(keys, (k1, k2) -> signatures.get(k2).compareTo(signatures.get(k1)));

            //create output stream for tmp archive
            dstZipFile = openZipOutput(dstArchiveFile);
            dstZipFile.setMethod(ZipOutputStream.DEFLATED);
            dstZipFile.setLevel(Deflater.BEST_COMPRESSION);

            //write a dummy entry to prevent empty file exception in case of no files on fs/zip
            dstZipFile.putNextEntry(new ZipEntry(".ignore"));
            dstZipFile.closeEntry();

            //loop through all keys one by one; merge (if entry exists + file exists)
            Logger.debug(TAG, "optimizeInternal: writing log entries");
            // Before each name, the temp file's on-disk length is compared with 15728640 bytes (15
            // × 1024 × 1024); once it is over, that name and all older ones are left out. Only
            // flushed bytes are measured, so the entry that crosses the limit is kept whole and
            // the archive can end above 15 MB.
            for (String key : keys) {
                Logger.debug(TAG, "optimizeInternal: processing " + key);

                //if above max allowed size (15 MB), stop adding entries
                if(dstArchiveFile.length() > 15728640L) {
                    Logger.debug(TAG, "optimize: size overflown, skipping current and remaining entries and files");
                    break;
                }

                //start entry in dst archive
                dstZipFile.putNextEntry(new ZipEntry(key));

                //if entry exists, copy it from src archive
                ZipEntry entry = srcZipFile.getEntry(key);
                // Archived content is copied first and the disk file is appended after it, so a
                // name present in both keeps its older text at the top.
                if (entry != null) {
                    Logger.debug(TAG, "optimizeInternal: copying data from entry");
                    try (InputStream inputStream = srcZipFile.getInputStream(entry)) {
                        StreamUtils.copyStream(inputStream, dstZipFile, 8192);
                    }
                }

                //if file exists, copy it from FS
                File file = resolveFile(logsDir, key);
                // A name that exists only in the archive has no file here and is copied from the
                // archive alone.
                if (file.isFile()) {
                    //place append marker only if the entry is added
                    if (entry != null) {
                        Logger.debug(TAG, "optimizeInternal: placing APPEND marker");
                        // The separator is written only when both sources feed this entry;
                        // getBytes uses the platform default charset.
                        dstZipFile.write((
                                "\n\n" +
                                        "//////////////////////////////// APPEND ////////////////////////////////" +
                                        "\n\n"
                        ).getBytes());
                    }

                    Logger.debug(TAG, "optimizeInternal: copying data from file present on FS");
                    try (InputStream inputStream = openInputStream(file)) {
                        StreamUtils.copyStream(inputStream, dstZipFile, 8192);
                    }
                }

                // Flushing after each entry pushes compressed data to the file, so the length
                // check at the top of the next round sees it.
                dstZipFile.flush();
                dstZipFile.closeEntry();
                Logger.debug(TAG, "optimizeInternal: occupied space = " + dstArchiveFile.length());
            }

            dstZipFile.flush();
            // Closing writes the zip directory; the second close in finally does nothing more here
            // and only matters when the loop threw.
            dstZipFile.close();
        } finally {
            try {
                if (dstZipFile != null) {
                    dstZipFile.close();
                }
            } finally {
                // The finally is nested so the source archive is closed even if closing the output
                // throws.
                srcZipFile.close();
            }
        }

        //perform atomic destructive replacement of src archive
        boolean replaced = dstArchiveFile.renameTo(srcArchiveFile);
        Logger.debug(TAG, "optimizeInternal: atomic replacement done: " + replaced);

        // If the rename fails, archive.zip and the log files stay as they were, so the next run
        // merges the same files again and recreates the temporary file.
        if (!replaced) {
            Logger.error(TAG, "optimizeInternal: failed to perform replacement");
            return;
        }

        // Runs only after a successful rename. It deletes every non-current .log, including files
        // dropped by the size cap, which then exist in neither place.
        cleanFileSystem(logsDir);
    }

    //////////////////////////////// utils ////////////////////////////////

    public static File resolveFile(File parent, String child) {
        return new File(parent, child);
    }

    public static ZipOutputStream openZipOutput(File file) throws FileNotFoundException {
        return new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    }

    public static LinkedHashMap<String, Date> newDateMap() {
        return new LinkedHashMap<>();
    }

    public static InputStream openInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public static ZipFile openZipFile(File file) throws IOException {
        return new ZipFile(file);
    }

    public static ArrayList<String> keyList(LinkedHashMap<String, Date> map) {
        return new ArrayList<>(map.keySet());
    }

    /**
     * Unbuffered, unlike openZipOutput; used only to write the one-entry placeholder archive.
     */
    public static ZipOutputStream createZipStream(File file) throws FileNotFoundException {
        return new ZipOutputStream(new FileOutputStream(file));
    }

    /**
     * Returns false if the old file cannot be deleted or the new one cannot be created, and
     * callers then abort.
     */
    public static boolean recreateFile(File file) throws IOException {
        if (file.exists()) {
            return file.delete() && file.createNewFile();
        } else {
            return file.createNewFile();
        }
    }

    /**
     * Strips .log from today's name and checks whether the given name contains that base anywhere,
     * so names with a suffix also count as current: with base B, both B.log and B_2.log match.
     */
    public static boolean isCurrentLog(String fileName) {
        String today = LogFormatter.todayLogFileName();
        String fileBase = today.replace(".log", "");
        return fileName.contains(fileBase);
    }

    public static void createEmptyArchive(File srcArchiveFile) throws IOException {
        ZipOutputStream stream = createZipStream(srcArchiveFile);
        stream.putNextEntry(new ZipEntry(".ignore"));
        stream.finish();
        stream.close();
    }

    /**
     * Fills the map in place; the checks run in order: already taken from disk, current log,
     * placeholder, then date parsing.
     */
    public static void addEntriesFromArchive(Enumeration<? extends ZipEntry> entries, LinkedHashMap<String, Date> signatures) {
        //loop through all log entries
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String entryName = entry.getName();
            Logger.debug(TAG, "entriesInSrcArchive: entry = " + entryName);

            //skip if: already included from fs || is current log entry
            if (signatures.containsKey(entryName)) {
                Logger.debug(TAG, "entriesInSrcArchive: skipping, already included from FS");
                continue;
            }

            if (isCurrentLog(entryName)) {
                Logger.debug(TAG, "entriesInSrcArchive: skipping, current log entry");
                continue;
            }

            if (".ignore".equals(entryName)) {
                Logger.debug(TAG, "entriesInSrcArchive: skipping, dummy entry");
                continue;
            }

            Logger.debug(TAG, "entriesInSrcArchive: parsing");
            Date date = parseDate(entryName, dayFormat, legacyFormat);
            if (date == null) {
                // An entry with an undatable name is not added, so it is missing from the
                // rewritten archive and gone once the rename replaces archive.zip.
                Logger.warn(TAG, "entriesInSrcArchive: skipping, parsing failed");
            } else {
                signatures.put(entryName, date);
            }
        }
    }

    /**
     * Removes every occurrence of .log, tries the primary format, and tries the legacy one only on
     * ParseException; returns null when both fail. SimpleDateFormat is not thread-safe, so
     * concurrent calls outside the locked merge can return wrong dates.
     */
    public static Date parseDate(String entryName, SimpleDateFormat primary, SimpleDateFormat legacy) {
        String fileBase = entryName.replace(".log", "");

        try {
            return primary.parse(fileBase);
        } catch (ParseException pe) {
            try {
                return legacy.parse(fileBase);
            } catch (ParseException lpe) {
                return null;
            }
        }
    }

    //Delete all log files on FS except the current ones.
    public static void cleanFileSystem(File logsDir) {
        // Cleaning files after archiving
        Logger.debug(TAG, "cleaningFileOnFs: cleaning up FS");
        // The directory is listed again after the archive is replaced; only .log files other than
        // today's are deleted.
        File[] files = logsDir.listFiles();
        if (files != null) {
            for (File candidate : logsDir.listFiles()) {
                String fileName = candidate.getName();
                Logger.debug(TAG, "cleaningFileOnFs: file = " + fileName);

                //skip if:
                //- not a log file
                //- is the current log file
                if (!fileName.endsWith(".log")) {
                    Logger.debug(TAG, "cleaningFileOnFs: skipping, not a log file");
                    continue;
                }
                if (isCurrentLog(fileName)) {
                    Logger.debug(TAG, "cleaningFileOnFs: skipping, current log file");
                    continue;
                }
                deleteFile(candidate);
            }
        }
    }

    public static void deleteFile(File file) {
        Logger.debug(TAG, "delete: " + file);
        // A failed delete is not reported: if the file remains, it is queued for deletion at VM
        // exit, so callers cannot tell whether it is gone yet.
        boolean deleted = file.delete();

        Logger.debug(TAG, "delete: delete call result = " + deleted);
        if (file.exists()) {
            Logger.debug(TAG, "delete: still exists, will delete on VM termination");
            file.deleteOnExit();
        }
    }

    private static final String TAG = "LogStorageOptimizer";
}
