/*
 * Gives each user a persistent cache version number, created on first request with EcodeUtil.unId
 * and kept in ecode_fixversion. clear drops every stored number, so each user gets a fresh one on
 * their next call.
 */
package com.cloudstore.dev.dao;

import com.cloudstore.dev.util.EcodeUtil;

import weaver.conn.RecordSet;

/**
 * 用户固定的前端缓存版本号
 */
public class FixVersionDao {

    /**
     * 获取用户的固定版本号，没有时生成一个
     */
    public static int getVersion(int userId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select version from ecode_fixversion where userid = ?", userId);
        if (rs.next()) {
            return rs.getInt("version");
        }
        int version = EcodeUtil.unId();
        rs.executeUpdate("insert into ecode_fixversion (userid, version) values (?, ?)", userId, version);
        return version;
    }

    public static void clear() {
        new RecordSet().executeUpdate("delete from ecode_fixversion");
    }
}
