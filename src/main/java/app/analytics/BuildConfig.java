package app.analytics;

/**
 * Build-time defaults of the analytics module, used until remote config gives other values.
 */
public final class BuildConfig {
    public static final long ANALYTICS_SYNC_INTERVAL_DEFAULT = 15 * 60 * 1000L;
    public static final long ANALYTICS_BACKOFF_EXPONENT_DEFAULT = 60 * 1000L;
    public static final boolean ANALYTICS_ENABLED_DEFAULT = true;

    private BuildConfig() {
    }
}
