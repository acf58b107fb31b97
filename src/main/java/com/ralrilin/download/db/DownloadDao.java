/*
 * URL-keyed lookups and deletes for stored DownloadModel records, alongside the operations
 * inherited from BaseDao.
 */
package com.ralrilin.download.db;

import com.alviza.installer.download.DownloadModel;

import io.esper.analytics.db.BaseDao;

public interface DownloadDao extends BaseDao<DownloadModel> {
    String[] getAllUrls();

    void deleteByUrl(String url);

    boolean existsByUrl(String url);

    int countByUrl(String url);

    DownloadModel get(String url);
}
