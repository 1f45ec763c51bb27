package com.cloudstore.dev.service.impl;

/**
 * 重新生成已发布文件
 */
public class SyncService {

    public void releaseAll() {
        throw new UnsupportedOperationException("area C");
    }

    public void generate() {
        throw new UnsupportedOperationException("area C");
    }
}
