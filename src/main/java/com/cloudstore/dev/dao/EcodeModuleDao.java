/*
 * Maps a module id and type to an ecode app id and keeps a matching root folder in
 * cloudstore_codefolder. getAppId looks up ecode_module and creates a random mapping on first use,
 * so importToFolder always works with a stable app id. The folder row is then inserted, or renamed
 * and undeleted.
 */
package com.cloudstore.dev.dao;

import java.util.UUID;

import weaver.conn.RecordSet;
import weaver.hrm.User;

/**
 * 移动建模模块（应用、自定义函数）与ecode应用的对应关系
 */
public class EcodeModuleDao {

    /**
     * 为导入的模块建立ecode应用（文件夹），已存在时更新名称
     */
    public void importToFolder(int id, String name, String type, User user) {
        importToFolder(String.valueOf(id), name, type, user);
    }

    public void importToFolder(String id, String name, String type, User user) {
        String appId = getAppId(id, type);
        RecordSet rs = new RecordSet();
        rs.executeQuery("select 1 from cloudstore_codefolder where id = ?", appId);
        // An existing folder keeps its owner and attribute; only the name changes, and deleted is
        // reset to 0, which restores a previously removed app.
        if (rs.next()) {
            rs.executeUpdate("update cloudstore_codefolder set name = ?, deleted = 0 where id = ?", name, appId);
        } else {
            // The new folder is its own root and uses its own id as appid, with the module type as
            // its attribute; a null user is stored as userid 0.
            rs.executeUpdate("insert into cloudstore_codefolder (id, name, parentid, rootfolder, attribute, userid, appid) values (?, ?, 'root', ?, ?, ?, ?)",
                    appId, name, appId, type, user == null ? 0 : user.getUID(), appId);
        }
    }

    public String getAppId(int id, String type) {
        return getAppId(String.valueOf(id), type);
    }

    /**
     * 模块对应的ecode应用id，没有时生成
     */
    public String getAppId(String id, String type) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select appid from ecode_module where moduleid = ? and type = ?", id, type);
        if (rs.next()) {
            return rs.getString("appid");
        }
        // The new id is a random UUID with the hyphens stripped, giving 32 hex characters, and it
        // is stored so later calls return the same value.
        String appId = UUID.randomUUID().toString().replace("-", "");
        rs.executeUpdate("insert into ecode_module (moduleid, type, appid) values (?, ?, ?)", id, type, appId);
        return appId;
    }
}
