/*
 * Works out a user's strongest permission on an app by combining grants on the app itself and on
 * its app type that target the user, their department, their subcompany or their roles. grantedTo
 * builds the shared SQL condition and appends its four parameters. hasRightByFolder and
 * PagingManager.releaseListAuthorized both depend on that parameter order matching the
 * placeholders. checkPermission filters tree nodes by calling hasRightByFolder once per node.
 */
package com.cloudstore.dev.entry;

import com.cloudstore.dev.util.EcodeUtil;

import java.util.ArrayList;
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
        // The admin check runs before the null check, so EcodeUtil.isAdmin also receives null
        // users.
        if (EcodeUtil.isAdmin(user)) {
            return "configuration";
        }
        if (user == null) {
            return "";
        }
        // rootFolder must come first because the placeholder f.id = ? precedes those added by
        // grantedTo.
        List<Object> params = new ArrayList<Object>(Arrays.asList(rootFolder));
        RecordSet rs = new RecordSet();
        rs.executeQuery("select p.permission from ecode_permission p, cloudstore_codefolder f where f.id = ?"
                + " and (p.folderid = f.id or p.typeid = f.typeid) and " + grantedTo(user, params), params.toArray());
        int best = -1;
        while (rs.next()) {
            // Rows readonly and deletable give indexes 0 and 2, so the result is "deletable".
            best = Math.max(best, LEVELS.indexOf(rs.getString("permission")));
        }
        return best < 0 ? "" : LEVELS.get(best);
    }

    /**
     * 授权（别名p）授予用户本人、部门、分部或其角色的查询条件，参数加入params
     */
    public static String grantedTo(User user, List<Object> params) {
        String uid = String.valueOf(user.getUID());
        // The values must follow the placeholder order: user id, department and subcompany as
        // strings, then the raw uid for the role subquery.
        params.addAll(Arrays.asList(uid, String.valueOf(user.getUserDepartment()), String.valueOf(user.getUserSubCompany1()), user.getUID()));
        return "((p.objecttype = 'user' and p.objectid = ?) or (p.objecttype = 'department' and p.objectid = ?)"
                + " or (p.objecttype = 'subcompany' and p.objectid = ?)"
                + " or (p.objecttype = 'role' and p.objectid in (select cast(roleid as varchar) from hrmrolemembers where resourceid = ?)))";
    }

    /**
     * 只保留用户对其所属应用有权限的节点
     */
    public List<TreeType> checkPermission(List<TreeType> list, User user) {
        List<TreeType> allowed = new ArrayList<TreeType>();
        for (TreeType node : list) {
            // Nodes whose app yields an empty permission are dropped and the rest keep their
            // order; this runs one query per node.
            if (!hasRightByFolder(node.getRootFolder(), user).isEmpty()) {
                allowed.add(node);
            }
        }
        return allowed;
    }
}
