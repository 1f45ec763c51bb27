package com.module.mobilemode.util;

import java.io.File;

/**
 * 云商店压缩包
 */
public class MobilemodeCloudstoreUtil {

    public static final String CLOUDSTORE_IMPORT_PATH = "";

    public static final String CLOUDSTORE_EXPORT_PATH = "";

    public static File getBizFilesFromCloudstoreZip(File zip, String path) {
        throw new UnsupportedOperationException("area F");
    }

    public static File createCloudstoreZipFolder(String appId) {
        throw new UnsupportedOperationException("area F");
    }
}
