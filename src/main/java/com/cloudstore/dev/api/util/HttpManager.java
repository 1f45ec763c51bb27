package com.cloudstore.dev.api.util;

/**
 * http请求
 */
public class HttpManager {

    public String postJsonDataSSL(String url, String json) {
        throw new UnsupportedOperationException("area D");
    }
}
