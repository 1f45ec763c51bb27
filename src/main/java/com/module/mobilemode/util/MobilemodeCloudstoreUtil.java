/*
 * Holds the import and export folders for cloud-store packages, both resolved once when the class
 * loads. It also holds the helpers that unpack an inner module zip and prepare an app's export
 * folder. Both sides work on a folder named datas inside a per-call or per-app directory.
 */
package com.module.mobilemode.util;

import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.util.FileHelper;

import java.io.File;

/**
 * 云商店压缩包：外层zip的第一个条目是文件夹，其中每个模块一个内层zip；内层zip是导出文件夹（datas及其内容）的压缩包
 */
public class MobilemodeCloudstoreUtil {

    public static final String CLOUDSTORE_IMPORT_PATH = MobileCommonUtil.getFilePath("/mobilemode/cloudstore/import");

    public static final String CLOUDSTORE_EXPORT_PATH = MobileCommonUtil.getFilePath("/mobilemode/cloudstore/export");

    /**
     * 将内层zip解压到path下的新文件夹，返回其中的datas文件夹
     */
    public static File getBizFilesFromCloudstoreZip(File zip, String path) {
        // A fresh random folder per call keeps repeated imports from mixing their files.
        File folder = new File(path, MobileCommonUtil.getUUID());
        try {
            FileHelper.unZip(zip.getAbsolutePath(), folder.getAbsolutePath());
        } catch (Exception e) {
            // Unzip failures are rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
        return new File(folder, "datas");
    }

    /**
     * 新建（清空）应用的导出文件夹及其中的datas文件夹
     */
    public static File createCloudstoreZipFolder(String appId) {
        File folder = new File(CLOUDSTORE_EXPORT_PATH, appId);
        // Removing the old folder first keeps files from an earlier export of the same app out of
        // the new package.
        FileHelper.recursiveRemoveDir(folder);
        new File(folder, "datas").mkdirs();
        return folder;
    }
}
