package com.cloudstore.dev.dao;

import java.util.List;
import java.util.Map;

/**
 * 应用授权
 */
public class AuthDao {

    public void authorized(String authCode, String type, int userId) {
        throw new UnsupportedOperationException("area D");
    }

    public List<Map<String, Object>> appList() {
        throw new UnsupportedOperationException("area D");
    }

    public Map<String, Object> authRemind(String folderId) {
        throw new UnsupportedOperationException("area D");
    }

    public boolean allowRelease(String appId) {
        throw new UnsupportedOperationException("area D");
    }
}
