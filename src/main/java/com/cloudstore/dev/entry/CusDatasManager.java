package com.cloudstore.dev.entry;

/**
 * 自定义数据
 */
public class CusDatasManager {

    public void save() {
        throw new UnsupportedOperationException("area E");
    }

    public int saveZip() {
        throw new UnsupportedOperationException("area E");
    }
}
