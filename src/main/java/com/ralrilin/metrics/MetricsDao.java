package com.ralrilin.metrics;

import com.ralrilin.elrarex.models.telemetry_models.SelvarexAPIMetrics;

import java.util.List;

/**
 * The API call metrics kept in the SelvarexAPIMetrics table.
 */
public interface MetricsDao {

    long insert(SelvarexAPIMetrics metrics);

    List<SelvarexAPIMetrics> getAll();

    int deleteAll();
}
