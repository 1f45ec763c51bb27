/*
 * Rewrites every app's config file by combining its current config items with the default items,
 * then re-releases all apps through SyncService. It also reads SDK script files from the system
 * root.
 */
package com.cloudstore.dev.service.impl;

import com.cloudstore.dev.dao.CodeEditDao;
import com.cloudstore.dev.dao.CodeFolderDao;
import com.cloudstore.dev.dao.CodeSegmentDao;
import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.dev.util.FileUtils;

import java.io.File;
import java.util.Map;

/**
 * 配置项合并、恢复及SDK内容
 */
public class CodingService {

    /**
     * 将默认配置项中应用缺少的项合并到每个应用的配置中
     */
    public void autoMergeConfig() {
        config(false);
    }

    /**
     * 将每个应用的默认配置项恢复为默认值
     */
    public void autoRecoverConfig() {
        config(true);
    }

    /**
     * recover false only adds default keys the app lacks, while recover true overwrites every
     * default key; keys absent from the defaults stay in both modes. App {a:1, x:5} with defaults
     * {a:0, b:2} becomes {a:1, x:5, b:2} on merge and {a:0, x:5, b:2} on recover.
     */
    private void config(boolean recover) {
        CodeSegmentDao segmentDao = new CodeSegmentDao();
        for (String appId : new CodeFolderDao().appIds()) {
            String id = segmentDao.configId(appId, CodeFolderDao.CONFIG_FILES.get(0));
            // Apps with no segment for the first config file are skipped.
            if (id.isEmpty()) {
                continue;
            }
            Map<String, Object> items = segmentDao.configJson(appId);
            for (Map.Entry<String, Object> item : segmentDao.configJson(appId, CodeFolderDao.CONFIG_FILES.get(1)).entrySet()) {
                if (recover || !items.containsKey(item.getKey())) {
                    items.put(item.getKey(), item.getValue());
                }
            }
            // The combined items are saved as a new version of that app's config file.
            new CodeEditDao().saveVersion(id, CodeFolderDao.configContent(appId, items), null, 0);
        }
        // releaseAll runs once, after every app is updated, so the released output reflects the
        // new configs.
        new SyncService().releaseAll();
    }

    /**
     * 系统根路径下ecodeSDK的内容，不存在时为空
     */
    public static String ecodeSDKContent() {
        return read("cloudstore/dev/ecodeSDK.js");
    }

    public static String weaJsContent() {
        return read("cloudstore/dev/weaJs.js");
    }

    private static String read(String path) {
        return FileUtils.read(new File(EcodeUtil.getRootPath() + path));
    }
}
