package com.cloudstore.dev.util;

/**
 * DES加解密
 */
public class DESUtil {

    public static DESUtil getInstance() {
        throw new UnsupportedOperationException("area E");
    }

    public String decrypt(String content) {
        throw new UnsupportedOperationException("area E");
    }
}
