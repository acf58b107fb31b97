/*
 * Appends formatted log lines to today's file under the app's files/Logs directory and maintains
 * that directory. The constructor creates the directory, starts the LogStorageOptimizer merge and
 * opens the day's stream. It also subscribes a callback on its own HandlerThread to
 * DateChangeNotifier, which reruns the merge and reopens the stream when the date changes. raf and
 * bos are one stream pair over a single file descriptor; the write, flush, open and reset paths
 * synchronize on this object, and lines are dropped while bos is null. resetStream rolls to a
 * numbered split once the file reaches a given size and deletes the oldest split of the day while
 * a 15 MB budget is exceeded. writeArchive zips the whole directory into a caller's stream.
 */
package app.logging3;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import io.selvarex.commons.DateChangeNotifier;
import io.selvarex.commons.StreamUtils;
import io.selvarex.commons.ZipUtils;

import app.logging2.LogFormatter;
import app.logging2.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PersistentLogger {
    public static final String TAG = "PersistentLogger";

    /**
     * Null when the directory could not be created; the constructor then stops early, no stream is
     * opened and every write is dropped.
     */
    public final File logDir;

    /**
     * Writes into raf's file descriptor after raf has been seeked to the end, so new lines append;
     * the pair is always replaced and closed together.
     */
    public BufferedOutputStream bos;
    public RandomAccessFile raf;

    public PersistentLogger(Context context) {
        this.logDir = ensureDir(context, "Logs");

        if (logDir == null) {
            Log.d(TAG, "init: failed to create logs dir");
            return;
        }

        //fire async optimizer
        LogStorageOptimizer.optimizeAsync(context, logDir);

        //call the openLogStream method to set the stream for the first time
        openLogStream();

        //initiate the handler and link the runnable to set stream
        HandlerThread thread = new HandlerThread(TAG + "_StreamSwitcher");
        // The thread must be started before getLooper, which waits for its Looper; the date-change
        // callback below runs on this thread.
        thread.start();

        DateChangeNotifier dateChangeNotifier = DateChangeNotifier.getInstance(context);
        dateChangeNotifier.subscribe(new DateChangeNotifier.NotificationTarget(new Handler(thread.getLooper()), () -> {
            // On each date change, the merge is queued first and the stream then moves to the new
            // day's file; the merge takes its own lock and decides what is current when it runs.
            LogStorageOptimizer.optimizeAsync(context, logDir);
            openLogStream();
        }));
    }

    //////////////////////////////// init utils ////////////////////////////////

    public File ensureDir(Context context, String path) {
        File file = resolveInFilesDir(context, path);
        // Returns null only when the directory is missing and mkdirs fails; an existing directory
        // is returned as it is.
        if (!file.exists() && !file.mkdirs()) {
            Log.d(TAG, "confirmDir: failed: " + path);
            return null;
        }
        return file;
    }

    public File resolveInFilesDir(Context context, String path) {
        return new File(context.getFilesDir(), path);
    }

    public File resolveFile(File parent, String child) {
        return new File(parent, child);
    }

    public long getCurrentSize() throws IOException {
        // Measures the file on disk through raf, so lines still held in bos's buffer are not
        // counted; throws NullPointerException if no stream has been opened.
        return raf.length();
    }

    public File getLogDir() {
        return logDir;
    }

    public ZipOutputStream createZipStream(File file) throws FileNotFoundException {
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        return new ZipOutputStream(os);
    }

    //////////////////////////////// Core IO ops ////////////////////////////////

    public synchronized void debug(long timeStamp, String tag, String msg) {
        // Each level method passes its letter and an optional Throwable to writeLog under the same
        // monitor, so lines from different threads never interleave.
        writeLog('D', timeStamp, tag, msg, null);
    }

    public synchronized void debug(long timeStamp, String tag, String msg, Throwable tr) {
        writeLog('D', timeStamp, tag, msg, tr);
    }

    public synchronized void info(long timeStamp, String tag, String msg) {
        writeLog('I', timeStamp, tag, msg, null);
    }

    public synchronized void info(long timeStamp, String tag, String msg, Throwable tr) {
        writeLog('I', timeStamp, tag, msg, tr);
    }

    public synchronized void warn(long timeStamp, String tag, String msg) {
        writeLog('W', timeStamp, tag, msg, null);
    }

    public synchronized void warn(long timeStamp, String tag, String msg, Throwable tr) {
        writeLog('W', timeStamp, tag, msg, tr);
    }

    public synchronized void error(long timeStamp, String tag, String msg) {
        writeLog('E', timeStamp, tag, msg, null);
    }

    public synchronized void error(long timeStamp, String tag, String msg, Throwable tr) {
        writeLog('E', timeStamp, tag, msg, tr);
    }

    public synchronized void verbose(long timeStamp, String tag, String msg) {
        writeLog('V', timeStamp, tag, msg, null);
    }

    public synchronized void verbose(long timeStamp, String tag, String msg, Throwable tr) {
        writeLog('V', timeStamp, tag, msg, tr);
    }

    public synchronized void writeLog(char level, long timeStamp, String tag, String msg, Throwable tr) {
        // With no open stream, the line is silently discarded.
        if (bos == null) {
            return;
        }
        String logEntry = LogFormatter.formatEntry(timeStamp, level, tag, msg, tr);
        try {
            // The entry is encoded with the default charset; on a write error the line is lost and
            // only a message goes to logcat.
            bos.write(logEntry.getBytes());
        } catch (IOException ioe) {
            Log.e(TAG, "writeLog: IO Exception");
        }
    }

    public synchronized boolean flush() {
        Log.d(TAG, "flush: called");
        if (bos == null) {
            // Having nothing to flush counts as success; the result is false only when flushing
            // the buffer throws.
            return true;
        }
        try {
            bos.flush();
            return true;
        } catch (IOException e) {
            Log.d(TAG, "flush: IO Exception");
            return false;
        }
    }

    public void writeArchive(OutputStream stream) {
        Log.d(TAG, "writeArchive: called");
        if (getLogDir() == null) {
            return;
        }

        // Buffered lines are pushed to disk first so the zip contains them; only this flush holds
        // the monitor, so writes can continue while the files are zipped.
        flush();

        File[] files = getLogDir().listFiles();
        // An empty or unreadable directory writes nothing to the stream; otherwise every file in
        // it, archives included, goes to ZipUtils.
        if ((files == null) || (files.length <= 0)) {
            return;
        }

        try {
            ZipUtils.zipFiles(files, stream);
        } catch (IOException ioe) {
            Log.d(TAG, "createArchive: writeTarGz: IO Exception");
        }
    }

    /**
     * Once the current file reaches maxSize, zips today's split files into archive-test.zip to
     * measure them. If the zip plus the .zip size found exceeds 15 MB, deletes the lowest-index
     * split and calls itself again; otherwise opens the next split file.
     */
    public void resetStream(long maxSize) {
        synchronized (this) {
            Logger.debug(TAG, "resetLogStream: ");
            // Scratch zip used only to measure how large today's files compress; the paths that
            // build it delete it again.
            final File dstArchiveFile = resolveFile(getLogDir(), "archive-test.zip");

            try {
                // Nothing happens below maxSize; the size is raf's length, so bytes still buffered
                // in bos do not count toward it.
                if (getCurrentSize() >= maxSize) {
                    //setup variables
                    ZipOutputStream zipOutputStream;
                    File firstLogFile = null;
                    String filePrefix;
                    long dstArchiveSize = 0;
                    // Sentinels: any parsed index below 99999 becomes the first file, and the next
                    // index starts at 1, so the first split is named _1.
                    int firstFileIndex = 99999;
                    int lastFileIndex = 1;

                    //delete and recreate dstArchiveFile
                    boolean dstCreated = dstArchiveFile.exists() ?
                            dstArchiveFile.delete() && dstArchiveFile.createNewFile()
                            : dstArchiveFile.createNewFile();

                    Logger.debug(TAG, "resetLogStream: create tmp archive file: " + dstCreated);

                    // Today's full name including .log; the split name is built from it further
                    // down.
                    filePrefix = LogFormatter.todayLogFileName();

                    if (!dstCreated) {
                        Logger.error(TAG, "resetLogStream: failed to create tmp archive file");
                        return;
                    }

                    //create dstZipFile for zipping
                    zipOutputStream = createZipStream(dstArchiveFile);
                    zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
                    zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);

                    //loop all files on fs and zip them to tmp archive
                    File[] files = getLogDir() != null ? getLogDir().listFiles() : null;
                    if (files != null) {
                        for (File logFile : getLogDir().listFiles()) {
                            String filename = logFile.getName();
                            Logger.error(TAG, "resetLogStream: parsing file: " + filename);

                            //skip if:
                            //- not a log file
                            if (!filename.endsWith(".log")) {
                                Logger.debug(TAG, "resetLogStream: " + filename + " is not a log file, skipping");
                                // Non-log files are skipped, but each .zip other than the scratch
                                // file records its length; the value is overwritten, not added, so
                                // with several zips the last one listed counts.
                                if (filename.endsWith(".zip") && !filename.equals(dstArchiveFile.getName())) {
                                    dstArchiveSize = logFile.length();
                                }
                                continue;
                            }
                            //- is not the today's File
                            if (!LogStorageOptimizer.isCurrentLog(filename)) {
                                Logger.debug(TAG, "resetLogStream: " + filename + " is not today's file, skipping");
                                continue;
                            }
                            //fetching index for file naming (zip or log)
                            try {
                                // The index is read from character 11 onward after removing .log,
                                // which lines up with the _N suffix added below only when today's
                                // base name is ten characters long; with such a base, base_3.log
                                // yields 3.
                                int index = Integer.parseInt(filename.substring(11).replace(".log", ""));
                                if (index < firstFileIndex) {
                                    firstFileIndex = index;
                                    firstLogFile = logFile;
                                }
                                // The next split number is one past the highest index seen: with
                                // _1 and _2 present, the next file is _3.
                                if (index >= lastFileIndex)
                                    lastFileIndex = index + 1;
                            } catch (Exception e) {
                                // Exception also covers names shorter than 11 characters; a name
                                // whose tail does not parse gets index 0 and becomes the first
                                // file to delete, whatever was seen before it.
                                firstLogFile = logFile;
                                firstFileIndex = 0;
                            }

                            Logger.debug(TAG, "resetLogStream: firstFileIndex: " + firstFileIndex);
                            Logger.debug(TAG, "resetLogStream: lastFileIndex: " + lastFileIndex);

                            //copy the entry from FS to zipfile
                            try {
                                // Each of today's files becomes one entry; an IOException closes
                                // the zip stream and is rethrown to the outer catch, which deletes
                                // the scratch file.
                                zipOutputStream.putNextEntry(new ZipEntry(filename));
                                InputStream inputStream = new FileInputStream(logFile);
                                try {
                                    StreamUtils.copyStream(inputStream, zipOutputStream, 8192);
                                } finally {
                                    inputStream.close();
                                }
                                zipOutputStream.flush();
                                zipOutputStream.closeEntry();
                            } catch (IOException ioe) {
                                zipOutputStream.close();
                                throw ioe;
                            }
                            Logger.debug(TAG, "resetLogStream: occupied space = " + dstArchiveFile.length());
                        }
                        // Closed before measuring, so the central directory is written and the
                        // length checked below is the full compressed size.
                        zipOutputStream.close();

                        String logFileName;
                        StringBuilder sb = new StringBuilder(filePrefix);
                        // Inserts _N before the last four characters, the .log extension, of
                        // today's name, so a name B.log becomes B_N.log.
                        logFileName = sb.insert(filePrefix.length() - 4, "_" + (lastFileIndex)).toString();
                        File logFile = new File(getLogDir(), logFileName);

                        //keep checking the size not more than 15 mb
                        if (firstLogFile != null) {
                            //check size and if it's overflown delete zip
                            //also restart the whole chain
                            if (dstArchiveFile.length() + dstArchiveSize > 15728640L) {
                                // 15728640 is 15 × 1024 × 1024 bytes, compared with the measured
                                // zip plus the length recorded from another .zip. On overflow, the
                                // lowest-indexed file of today and the scratch zip are deleted and
                                // the method calls itself. The monitor is reentrant, and since the
                                // stream has not moved, getCurrentSize still passes the maxSize
                                // check, so the whole measurement repeats.
                                Logger.debug(TAG, "resetLogStream: size overflown, deleting " + firstLogFile.getName());
                                //delete the first file created
                                LogStorageOptimizer.deleteFile(firstLogFile);
                                //delete the temp archive
                                LogStorageOptimizer.deleteFile(dstArchiveFile);
                                //call it again until the overflow doesn't happen
                                resetStream(maxSize);
                                return;
                            }
                        }

                        RandomAccessFile oldRaf = raf;
                        BufferedOutputStream oldBos = bos;
                        // The new split is opened and seeked to its end before the old pair is
                        // closed, so reopening an existing split appends; closing the old bos
                        // flushes its buffered lines into the previous file.
                        raf = new RandomAccessFile(logFile.getAbsolutePath(), "rw");
                        raf.seek(raf.length());
                        bos = new BufferedOutputStream(new FileOutputStream(raf.getFD()));
                        closeStreams(oldBos, oldRaf);
                    } else {
                        Logger.error(TAG, "resetLogStream: no files present in logs dir");
                    }

                    //deleting zip file
                    LogStorageOptimizer.deleteFile(dstArchiveFile);

                } else
                    Logger.debug(TAG, "resetLogStream: file size within limit, no need to split");

            } catch (Exception e) { //file handling exception
                // Any failure, including a rethrown IOException, is logged and the scratch zip is
                // removed; the method does not retry.
                Log.e(TAG, "exception: ", e);
                LogStorageOptimizer.deleteFile(dstArchiveFile);
            }
        }
    }

    public synchronized void openLogStream() {
        Log.d(TAG, "setLogStream");
        // Always today's base name, never a split, so after start-up or a date change, writing
        // resumes in the unsplit file even if splits exist.
        String filename = LogFormatter.todayLogFileName();
        File logFile = resolveFile(getLogDir(), filename);
        try {
            // The previous pair is closed first; on an IOException bos becomes null, so later
            // writes are dropped until a later open succeeds.
            closeStreams(bos, raf);
            raf = new RandomAccessFile(logFile.getAbsolutePath(), "rw");
            raf.seek(raf.length());
            bos = new BufferedOutputStream(new FileOutputStream(raf.getFD()));
        } catch (IOException e) {
            bos = null;
            Log.d(TAG, "setLogStream", e);
        }
    }

    private static void closeStreams(BufferedOutputStream oldBos, RandomAccessFile oldRaf) {
        try {
            // bos is closed before raf, so its buffer is flushed through the shared descriptor
            // while that descriptor is still open; an exception here is only logged.
            if (oldBos != null) {
                oldBos.close();
            }
            if (oldRaf != null) {
                oldRaf.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "closeStreams", e);
        }
    }
}
