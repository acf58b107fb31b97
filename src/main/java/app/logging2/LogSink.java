package app.logging2;

/**
 * Destination for log lines, each given as a tag and message pair.
 */
public abstract class LogSink {
    /**
     *
     * @param tag Log tag
     * @param message Log message
     */
    public abstract void log(String tag, String message);

    // Each level goes to log unless a sink writes that level its own way.
    public void debug(String tag, String message) { log(tag, message); }
    public void debugWithThrowable(String tag, String message, Throwable cause) { log(tag, message); }
    public void error(String tag, String message) { log(tag, message); }
    public void errorWithThrowable(String tag, String message, Throwable cause) { log(tag, message); }
    public void info(String tag, String message) { log(tag, message); }
    public void verbose(String tag, String message) { log(tag, message); }
    public void warning(String tag, String message) { log(tag, message); }
    public void warningWithThrowable(String tag, String message, Throwable cause) { log(tag, message); }
}
