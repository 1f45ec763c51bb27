package com.cloudstore.dev.entry;

/**
 * 应用授权key
 */
public class AppAuthManager {

    public String authKey() {
        throw new UnsupportedOperationException("area D");
    }

    public String generateAppKey(String appId) {
        throw new UnsupportedOperationException("area D");
    }
}
