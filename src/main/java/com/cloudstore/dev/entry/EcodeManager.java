/*
 * Reads and writes key-value settings in ecode_config, grouped by type and key, with a status
 * column used as an on/off switch. releasePath and releaseRoute turn the system/releasePath
 * setting into a folder and a URL route. filterConsole reads the debug flag, and updateSync bumps
 * a cache version. find resolves an attachment to its file and app.
 */
package com.cloudstore.dev.entry;

import com.cloudstore.dev.constant.PathConst;
import com.cloudstore.dev.util.EcodeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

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
        // Only the first matching row is read.
        return rs.next() ? rs.getString("datavalue") : null;
    }

    public static void setValue(String type, String key, String value) {
        // Plain setValue writes an empty status, replacing any status already stored for that key.
        setValueByStatus(type, key, value, "");
    }

    /**
     * 保存配置值及其开关状态
     */
    public static void setValueByStatus(String type, String key, String value, String status) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from ecode_config where datatype = ? and datakey = ?", type, key);
        // The row is updated when it exists and inserted otherwise, so each type and key pair
        // keeps a single row when written through this method.
        if (rs.next()) {
            rs.executeUpdate("update ecode_config set datavalue = ?, status = ? where datatype = ? and datakey = ?", value, status, type, key);
        } else {
            rs.executeUpdate("insert into ecode_config (datatype, datakey, datavalue, status) values (?, ?, ?, ?)", type, key, value, status);
        }
    }

    /**
     * 自定义发布路径，未开启时返回null
     */
    public static String releasePath() {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select datavalue, status from ecode_config where datatype = 'system' and datakey = 'releasePath'");
        // The value is returned only when status is "y" and the value is not blank; otherwise the
        // result is null, which releaseRoute maps to the default category route.
        return rs.next() && "y".equals(rs.getString("status")) && StringUtils.isNotBlank(rs.getString("datavalue"))
                ? rs.getString("datavalue") : null;
    }

    /**
     * 发布路径对应的访问路由（相对系统根路径）
     */
    public static String releaseRoute(String releasePath) {
        if (StringUtils.isBlank(releasePath)) {
            return "/" + PathConst.DEFAULT_CATEGORY;
        }
        // Both paths become absolute, normalized file URIs, so "." and ".." segments and
        // separators match before the root prefix is stripped; with root /app/ and releasePath
        // /app/ecode/out the route is "/ecode/out/".
        String root = new File(EcodeUtil.getRootPath()).getAbsoluteFile().toURI().normalize().getPath();
        String target = new File(releasePath).getAbsoluteFile().toURI().normalize().getPath();
        String route = "/" + StringUtils.removeStart(target, root);
        // File.toURI already ends an existing directory with "/"; otherwise one is appended, so
        // the route always ends with a slash.
        return route.endsWith("/") ? route : route + "/";
    }

    /**
     * 调试开关：为y时发布的js保留console输出
     */
    public static String filterConsole() {
        // A missing or empty setting counts as "n".
        return StringUtils.defaultIfEmpty(getValue("system", "debug"), "n");
    }

    /**
     * 标记需要同步：更新缓存版本，前端重新加载已发布的代码
     */
    public static void updateSync() {
        // Stores a fresh EcodeUtil.unId value as system/cacheVersion.
        setValue("system", "cacheVersion", String.valueOf(EcodeUtil.unId()));
    }

    /**
     * 附件所属的文件及应用
     */
    public static Map<String, Object> find(int attachmentId) {
        Map<String, Object> datas = new HashMap<String, Object>();
        RecordSet rs = new RecordSet();
        // The left join keeps the file even when its app folder row is missing, leaving appName
        // null.
        rs.executeQuery("select s.id, s.name, s.folderid, s.rootfolder, s.deleted, f.name appname from cloudstore_sourcecode c"
                + " join cloudstore_codesegment s on s.id = c.segmentid left join cloudstore_codefolder f on f.id = s.rootfolder where c.id = ?", attachmentId);
        // An unknown attachment id yields an empty map, not null.
        if (rs.next()) {
            datas.put("segmentId", rs.getString("id"));
            datas.put("name", rs.getString("name"));
            datas.put("folderId", rs.getString("folderid"));
            datas.put("rootFolder", rs.getString("rootfolder"));
            datas.put("appName", rs.getString("appname"));
            datas.put("deleted", rs.getInt("deleted"));
        }
        return datas;
    }
}
