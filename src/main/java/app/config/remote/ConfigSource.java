package app.config.remote;

/**
 * A data source from where we can get all data required for config
 */
public interface ConfigSource {
    /**
     * One key, its value and its source name, all as strings. refresh() returns nothing.
     */
    String getKey();
    String getValue();
    String getSource();
    void refresh();
}
