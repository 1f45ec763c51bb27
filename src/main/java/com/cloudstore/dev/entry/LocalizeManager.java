package com.cloudstore.dev.entry;

/**
 * 已发布文件本地化
 */
public class LocalizeManager {

    public static String localizePath(String appIds) {
        throw new UnsupportedOperationException("area C");
    }
}
