package com.cloudstore.dev.entry;

import com.cloudstore.dev.util.EcodeUtil;

import java.util.Arrays;
import java.util.List;

import weaver.conn.RecordSet;
import weaver.hrm.User;

/**
 * 应用权限
 */
public class AuthorityManager {

    /** 由弱到强的权限 */
    private static final List<String> LEVELS = Arrays.asList("readonly", "editable", "deletable", "configuration");

    /**
     * 用户对应用的最高权限：管理员为configuration，否则取授予应用或应用类型给用户本人、部门、分部、角色的最高权限，无权限时为空
     */
    public String hasRightByFolder(String rootFolder, User user) {
        if (EcodeUtil.isAdmin(user)) {
            return "configuration";
        }
        if (user == null) {
            return "";
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select p.permission from ecode_permission p, cloudstore_codefolder f where f.id = ?"
                + " and (p.folderid = f.id or p.typeid = f.typeid) and ((p.objecttype = 'user' and p.objectid = ?)"
                + " or (p.objecttype = 'department' and p.objectid = ?) or (p.objecttype = 'subcompany' and p.objectid = ?)"
                + " or (p.objecttype = 'role' and p.objectid in (select cast(roleid as varchar) from hrmrolemembers where resourceid = ?)))",
                rootFolder, String.valueOf(user.getUID()), String.valueOf(user.getUserDepartment()),
                String.valueOf(user.getUserSubCompany1()), user.getUID());
        int best = -1;
        while (rs.next()) {
            best = Math.max(best, LEVELS.indexOf(rs.getString("permission")));
        }
        return best < 0 ? "" : LEVELS.get(best);
    }

    public List<TreeType> checkPermission(List<TreeType> list, User user) {
        throw new UnsupportedOperationException("area D");
    }
}
