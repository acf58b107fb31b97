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
}
