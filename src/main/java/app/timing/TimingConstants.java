package app.timing;

/**
 * <p> Interface containing all constants for the timing folder
 */
public interface TimingConstants {

    Boolean defaultFlag = Boolean.FALSE;

    /**
     * 3600000 ms is 60 × 60 × 1000; the quarter hour below is 900000 ms, a quarter of that.
     */
    Long hourMillis = 3600000l;
    Long quarterHourMillis = 900000l;

    Long fiveSecondsMillis = 5000l;
}
