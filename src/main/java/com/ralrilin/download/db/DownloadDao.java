package com.ralrilin.download.db;

import com.alviza.installer.download.DownloadModel;

import io.esper.analytics.db.EventDao;

public interface DownloadDao extends EventDao<DownloadModel> {
    String[] getAllUrls();

    void deleteByUrl(String url);

    boolean existsByUrl(String url);

    int countByUrl(String url);

    /**
     * Returns one row with this url, or null when none matches.
     */
    DownloadModel get(String url);
}
