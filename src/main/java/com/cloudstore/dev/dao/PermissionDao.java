/*
 * Writes grant rows in ecode_permission that give a user, department, subcompany or role a
 * permission on an app (folderid) or on an app type (typeid). update reads the current row first
 * so that empty fields keep their stored values. delete removes grants by comma-separated ids.
 */
package com.cloudstore.dev.dao;

import com.cloudstore.dev.bean.Permission;
import com.cloudstore.dev.exception.EcodeException;
import com.cloudstore.dev.service.impl.ExceptionEnum;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;

/**
 * 应用或应用类型的授权
 */
public class PermissionDao {

    public void add(Permission permission) {
        // Blank folder and type ids are stored as SQL null rather than as empty strings, so the
        // grant matches only through the id that was actually given when queries compare
        // p.folderid or p.typeid.
        new RecordSet().executeUpdate("insert into ecode_permission (folderid, typeid, objecttype, objectid, permission) values (?, ?, ?, ?, ?)",
                StringUtils.trimToNull(permission.getFolderId()), StringUtils.trimToNull(permission.getTypeId()),
                permission.getObjectType(), permission.getObjectId(), permission.getPermission());
    }

    /**
     * 修改授权的权限及授权对象，授权不存在时参数无效
     */
    public void update(Permission permission) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select permission, objectid from ecode_permission where id = ?", permission.getId());
        // A missing id raises EcodeException with INVALID_PARAMS (code 1001) before anything is
        // written.
        if (!rs.next()) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        // An empty or null incoming permission or objectid falls back to the value just read, so a
        // request carrying only permission "editable" leaves objectid unchanged.
        rs.executeUpdate("update ecode_permission set permission = ?, objectid = ? where id = ?",
                StringUtils.defaultIfEmpty(permission.getPermission(), rs.getString("permission")),
                StringUtils.defaultIfEmpty(permission.getObjectId(), rs.getString("objectid")), permission.getId());
    }

    /**
     * 删除授权（多个id以逗号分隔）
     */
    public void delete(String ids) {
        RecordSet rs = new RecordSet();
        // A null ids string splits to nothing; each id is trimmed, so "4, 7" removes ids "4" and
        // "7".
        for (String id : StringUtils.split(StringUtils.defaultString(ids), ",")) {
            rs.executeUpdate("delete from ecode_permission where id = ?", id.trim());
        }
    }
}
