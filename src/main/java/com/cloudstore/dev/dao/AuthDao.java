package com.cloudstore.dev.dao;

import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;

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

    /**
     * 应用是否已授权
     */
    public boolean allowRelease(String appId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select 1 from ecode_auth a join cloudstore_codefolder f on a.appid = f.appid where f.id = ?", appId);
        return rs.next();
    }
}
