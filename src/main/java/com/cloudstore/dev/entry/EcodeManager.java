package com.cloudstore.dev.entry;

import java.util.Map;

import weaver.conn.RecordSet;

/**
 * ecode的系统配置项（类型+键 对应一个值）
 */
public class EcodeManager {

    /**
     * 读取配置值，未设置时返回null
     */
    public static String getValue(String type, String key) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select datavalue from ecode_config where datatype = ? and datakey = ?", type, key);
        return rs.next() ? rs.getString("datavalue") : null;
    }

    public static void setValue(String type, String key, String value) {
        setValueByStatus(type, key, value, "");
    }

    /**
     * 保存配置值及其开关状态
     */
    public static void setValueByStatus(String type, String key, String value, String status) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from ecode_config where datatype = ? and datakey = ?", type, key);
        if (rs.next()) {
            rs.executeUpdate("update ecode_config set datavalue = ?, status = ? where datatype = ? and datakey = ?", value, status, type, key);
        } else {
            rs.executeUpdate("insert into ecode_config (datatype, datakey, datavalue, status) values (?, ?, ?, ?)", type, key, value, status);
        }
    }

    public static String releasePath() {
        throw new UnsupportedOperationException("area C");
    }

    public static String releaseRoute(String releasePath) {
        throw new UnsupportedOperationException("area C");
    }

    public static String filterConsole() {
        throw new UnsupportedOperationException("area C");
    }

    public static void updateSync() {
        throw new UnsupportedOperationException("area B2");
    }

    public static Map<String, Object> find(int attachmentId) {
        throw new UnsupportedOperationException("area E");
    }
}
