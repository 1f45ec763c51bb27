/*
 * Republishes every released application folder, then rebuilds the shared init files once, so that
 * they pick up the output just written; generate runs the same thing.
 */
package com.cloudstore.dev.service.impl;

import com.cloudstore.dev.dao.CodeEditDao;
import com.cloudstore.dev.dao.CodeFolderDao;
import com.cloudstore.ecode.cmd.ReleaseManager;

/**
 * 重新生成已发布文件
 */
public class SyncService {

    /**
     * 重新发布所有已发布的应用并重新生成init文件
     */
    public void releaseAll() {
        CodeEditDao codeEditDao = new CodeEditDao();
        for (String appId : new CodeFolderDao().releasedIds()) {
            codeEditDao.releaseFolder(appId, null, 0);
        }
        // Runs once after the loop rather than per folder, so the init files are rebuilt a single
        // time from the complete set of published folders.
        ReleaseManager.releaseInit();
    }

    public void generate() {
        releaseAll();
    }
}
