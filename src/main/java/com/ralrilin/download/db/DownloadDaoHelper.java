/*
 * Shortcuts over DownloadDao: a URL presence test built on countByUrl, and access to the app-wide
 * database's DAO.
 */
package com.ralrilin.download.db;

import com.ralrilin.SelvarexApplication;

final public class DownloadDaoHelper {
    public static boolean hasUrl(DownloadDao dao, String url) {
        return dao.countByUrl(url) > 0;
    }
    public static DownloadDao getDefaultDao() {
        return DownloadDatabase.getInstance(SelvarexApplication.getContext()).downloadDao();
    }
}
