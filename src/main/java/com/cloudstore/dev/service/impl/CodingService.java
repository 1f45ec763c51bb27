package com.cloudstore.dev.service.impl;

/**
 * 配置项合并、恢复及SDK内容
 */
public class CodingService {

    public void autoMergeConfig() {
        throw new UnsupportedOperationException("area B2");
    }

    public void autoRecoverConfig() {
        throw new UnsupportedOperationException("area B2");
    }

    public static String ecodeSDKContent() {
        throw new UnsupportedOperationException("area C");
    }

    public static String weaJsContent() {
        throw new UnsupportedOperationException("area C");
    }
}
