package app.logging2;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds text for log output. Times use Calendar's default time zone.
 */
public class LogFormatter {
    /**
     * @return Timestamp in milliseconds (unix epoch)
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Calculate formatted timestamp
     *
     * yyyy-MM-dd HH:mm:ss.SSS
     *
     * @param c Calendar
     * @return Formatted timestamp
     */
    public static String formatTimestamp(Calendar c) {
        // pad numbers
        return  c.get(Calendar.YEAR) +
                "-" +
                // our month starts at 1, Calendar starts at 0
                padNumber(c.get(Calendar.MONTH) + 1, 2) +
                "-" +
                padNumber(c.get(Calendar.DAY_OF_MONTH), 2) +
                " " +
                padNumber(c.get(Calendar.HOUR_OF_DAY), 2) +
                ":" +
                padNumber(c.get(Calendar.MINUTE), 2) +
                ":" +
                padNumber(c.get(Calendar.SECOND), 2) +
                "." +
                padNumber(c.get(Calendar.MILLISECOND), 3);
    }

    /**
     * File name of the current log
     *
     * Format is yyyy-MM-dd.log
     *
     * @return File name of current log
     */
    public static String todayLogFileName() {
        Calendar c = Calendar.getInstance();
        // Uses the default locale and time zone, so the name changes at local midnight.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formatted = dateFormat.format(c.getTime());
        return formatted + ".log";
    }

    /**
     * Formats a log entry.
     *
     * @param timestamp Timestamp
     * @param level Log level
     * @param tag Tag
     * @param message Message
     * @param cause Cause. Null if not supported
     * @return Formatted log entry
     */
    public static String formatEntry(long timestamp, char level, String tag, String message, Throwable cause) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        // Each entry gets its own buffer, so a stack trace is never mixed with another entry's
        // trace.
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bas);
        // Layout is: timestamp, space, level char, '/', tag, ": ", message, newline, then the
        // trace text, or nothing when cause is null.
        return  formatTimestamp(c) +
                ' ' +
                level +
                '/' +
                tag +
                ": " +
                message +
                '\n' +
                stackTraceToString(cause, bas, ps);
    }

    /**
     * bas must be empty, because everything already in it is returned along with the trace.
     */
    public static String stackTraceToString(Throwable cause, ByteArrayOutputStream bas, PrintStream ps) {
        if (cause == null)
            return "";

        // Convert the stack trace to string
        cause.printStackTrace(ps);
        // Decodes with the platform default charset, the same charset PrintStream encoded with.
        return new String(bas.toByteArray()) + "\n";
    }


    /**
     * Pad a value with 0 at the front until it has width digits
     *
     * Example: padNumber(10, 2) = "10"
     *          padNumber(2, 2) = "02"
     *          padNumber(20, 3) = "020"
     *
     * @param value Value to pad
     * @param width Desired number of digits
     * @return Value with 0 padded at front
     */
    public static String padNumber(int value, int width) {
        // Only widths 2 and 3 are padded. For example, padNumber(5, 2) = "05", padNumber(5, 3) =
        // "005" and padNumber(45, 3) = "045".
        if (value < 10 && width == 2)
            return  "0" + value;

        if (value < 10 && width == 3)
            return "00" + value;

        if (value < 100 && width == 3)
            return "0" + value;

        // Any other width, or a value already wide enough, passes through unchanged. For example,
        // padNumber(7, 4) = "7".
        return String.valueOf(value);
    }
}
