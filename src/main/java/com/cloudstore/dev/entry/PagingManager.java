/*
 * Builds paged lists for the ecode admin screens (apps, app scopes, grants, roles, users and code
 * blocks) and runs name searches over folders and files. Each list method builds a "from ...
 * where" fragment and a matching parameter list and hands both to page. page runs a count query
 * and then a limited, offset query over the same fragment, mapping each row with the supplied
 * function. Fragment and parameters must stay in step, because page appends its own limit and
 * offset values after them.
 */
package com.cloudstore.dev.entry;

import com.cloudstore.dev.bean.EcodeBlock;
import com.cloudstore.dev.bean.EdesignAppScope;
import com.cloudstore.dev.bean.Folder;
import com.cloudstore.dev.bean.HrmRole;
import com.cloudstore.dev.bean.Permission;
import com.cloudstore.dev.dao.CodeFolderDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.hrm.User;

/**
 * 分页列表
 */
public class PagingManager {

    /**
     * 分页查询：count为总行数，datas为第num页（每页size行）的数据
     */
    private Map<String, Object> page(String from, List<Object> params, String orderBy, int num, int size, Function<RecordSet, Object> row) {
        Map<String, Object> result = new HashMap<String, Object>();
        RecordSet rs = new RecordSet();
        // The count uses the same fragment and parameters as the data query, so it reports every
        // filtered row, not just the current page.
        rs.executeQuery("select count(*) c " + from, params.toArray());
        result.put("count", rs.next() ? rs.getInt("c") : 0);
        // A size of zero or less falls back to 10, and num below 1 is treated as page 1; num 3
        // with size 20 gives limit 20 and offset 40.
        size = size > 0 ? size : 10;
        List<Object> paged = new ArrayList<Object>(params);
        // Limit and offset are appended last because their placeholders end the statement, after
        // every filter placeholder.
        paged.add(size);
        paged.add((Math.max(num, 1) - 1) * size);
        // orderBy is inserted as SQL text rather than bound, and each caller passes a fixed column
        // list.
        rs.executeQuery("select * " + from + " order by " + orderBy + " limit ? offset ?", paged.toArray());
        List<Object> datas = new ArrayList<Object>();
        while (rs.next()) {
            // The mapper is called while the cursor is on the current row; it reads columns and
            // must not move the cursor.
            datas.add(row.apply(rs));
        }
        result.put("datas", datas);
        return result;
    }

    /**
     * 应用列表，按文件夹的名称、id、类型、状态、属性过滤
     */
    public Map<String, Object> releaseList(Folder folder, int num, int size) {
        List<Object> params = new ArrayList<Object>();
        // folderFilter fills params while it builds the clause, and the same list is handed to
        // page, so placeholders and values line up.
        return page(folderFilter(folder, params), params, "showorder, createtime", num, size, CodeFolderDao::toFolder);
    }

    private String folderFilter(Folder folder, List<Object> params) {
        // Results are always limited to non-deleted folders under the given parent; a null parent
        // id binds as null, and "parentid = null" matches no rows in SQL.
        StringBuilder where = new StringBuilder("from cloudstore_codefolder where deleted = 0 and parentid = ?");
        params.add(folder.getParentId());
        if (StringUtils.isNotBlank(folder.getAttribute())) {
            where.append(" and attribute = ?");
            params.add(folder.getAttribute());
        }
        if (StringUtils.isNotBlank(folder.getStatus())) {
            where.append(" and status = ?");
            params.add(folder.getStatus());
        }
        if (StringUtils.isNotBlank(folder.getName())) {
            where.append(" and name like ?");
            // The name is wrapped in % for a contains match; % or _ inside the name act as
            // wildcards.
            params.add("%" + folder.getName() + "%");
        }
        if (StringUtils.isNotBlank(folder.getId())) {
            where.append(" and id = ?");
            params.add(folder.getId());
        }
        // A null list skips the type filter; each id gets one placeholder, so ids [a, b] give
        // "typeid in (?,?)".
        if (folder.getTypeIds() != null) {
            where.append(" and typeid in (").append(StringUtils.repeat("?", ",", folder.getTypeIds().size())).append(")");
            params.addAll(folder.getTypeIds());
        }
        return where.toString();
    }

    /**
     * 应用的作用范围列表
     */
    public Map<String, Object> scopeList(int num, int size, EdesignAppScope scope, User user) {
        // Scopes are listed for one app in id order, and every column is copied into a new
        // EdesignAppScope.
        return page("from ecode_appscope where appid = ?", new ArrayList<Object>(Arrays.asList(scope.getAppId())), "id", num, size, rs -> {
            EdesignAppScope s = new EdesignAppScope();
            s.setId(rs.getInt("id"));
            s.setMainId(rs.getInt("mainid"));
            s.setAppId(rs.getString("appid"));
            s.setObjType(rs.getString("objtype"));
            s.setObjId(rs.getInt("objid"));
            s.setSecLevelMin(rs.getInt("seclevelmin"));
            s.setSecLevelMax(rs.getInt("seclevelmax"));
            s.setUserId(rs.getInt("userid"));
            s.setRoleJobLevel(rs.getInt("rolejoblevel"));
            s.setJobDepSubId(rs.getInt("jobdepsubid"));
            return s;
        });
    }

    /**
     * 用户拥有授权（授予应用或应用类型）的应用列表
     */
    public Map<String, Object> releaseListAuthorized(Folder folder, User user, int num, int size) {
        List<Object> params = new ArrayList<Object>();
        // The exists clause appends grantedTo's four values after the folder filter's values,
        // matching placeholder order; it refers to the outer table by its full name because the
        // outer query has no alias.
        String from = folderFilter(folder, params) + " and exists (select 1 from ecode_permission p where (p.folderid = cloudstore_codefolder.id"
                + " or p.typeid = cloudstore_codefolder.typeid) and " + AuthorityManager.grantedTo(user, params) + ")";
        return page(from, params, "showorder, createtime", num, size, CodeFolderDao::toFolder);
    }

    /**
     * 应用或应用类型的授权列表，含授权对象的名称
     */
    public Map<String, Object> permissionList(Permission permission, int num, int size) {
        // The derived table x adds objectname by looking up the grant target's name according to
        // objecttype; ids are cast to varchar because objectid holds text, and unknown object
        // types give a null name.
        String from = "from (select p.*, case p.objecttype"
                + " when 'user' then (select lastname from hrmresource where cast(id as varchar) = p.objectid)"
                + " when 'department' then (select departmentname from hrmdepartment where cast(id as varchar) = p.objectid)"
                + " when 'subcompany' then (select subcompanyname from hrmsubcompany where cast(id as varchar) = p.objectid)"
                + " when 'role' then (select rolesname from hrmroles where cast(id as varchar) = p.objectid) end objectname"
                + " from ecode_permission p) x where " + (StringUtils.isNotBlank(permission.getFolderId()) ? "folderid = ?" : "typeid = ?");
        // A non-blank folder id filters by folderid and otherwise by typeid; key is chosen the
        // same way, so the single placeholder gets the id for the chosen column.
        String key = StringUtils.defaultIfEmpty(permission.getFolderId(), permission.getTypeId());
        return page(from, new ArrayList<Object>(Arrays.asList(key)), "id", num, size, rs -> {
            Permission p = new Permission();
            p.setId(rs.getInt("id"));
            p.setFolderId(rs.getString("folderid"));
            p.setTypeId(rs.getString("typeid"));
            p.setObjectType(rs.getString("objecttype"));
            p.setObjectId(rs.getString("objectid"));
            p.setObjectName(rs.getString("objectname"));
            p.setPermission(rs.getString("permission"));
            return p;
        });
    }

    /**
     * 角色列表，按角色标识、角色id、拥有的权限过滤
     */
    public Map<String, Object> roleList(HrmRole role, int num, int size) {
        List<Object> params = new ArrayList<Object>();
        // "1 = 1" lets every optional filter start with " and".
        StringBuilder from = new StringBuilder("from hrmroles r where 1 = 1");
        if (StringUtils.isNotBlank(role.getRolesMark())) {
            from.append(" and r.rolesmark like ?");
            params.add("%" + role.getRolesMark() + "%");
        }
        // Role ids and right ids of 0 or less mean no filter.
        if (role.getRoleId() > 0) {
            from.append(" and r.id = ?");
            params.add(role.getRoleId());
        }
        if (role.getRightId() > 0) {
            // Keeps only roles holding the given right through systemrightroles.
            from.append(" and exists (select 1 from systemrightroles sr where sr.roleid = r.id and sr.rightid = ?)");
            params.add(role.getRightId());
        }
        return page(from.toString(), params, "r.id", num, size, rs -> {
            HrmRole r = new HrmRole();
            r.setRoleId(rs.getInt("id"));
            r.setRolesMark(rs.getString("rolesmark"));
            r.setRolesName(rs.getString("rolesname"));
            return r;
        });
    }

    /**
     * 名称包含name的人员列表
     */
    public Map<String, Object> userList(String name, int num, int size) {
        // A null name gives the pattern "%%", which matches every person.
        return page("from hrmresource where lastname like ?", new ArrayList<Object>(Arrays.asList("%" + StringUtils.defaultString(name) + "%")),
                "id", num, size, rs -> {
                    Map<String, Object> user = new HashMap<String, Object>();
                    user.put("id", rs.getInt("id"));
                    user.put("loginId", rs.getString("loginid"));
                    user.put("name", rs.getString("lastname"));
                    return user;
                });
    }

    /**
     * 用户的功能代码块列表
     */
    public Map<String, Object> blockList(int num, int size, EcodeBlock block, User user) {
        // Only the given user's blocks are listed, newest id first.
        return page("from ecode_block where userid = ?", new ArrayList<Object>(Arrays.asList(user.getUID())), "id desc", num, size, rs -> {
            EcodeBlock b = new EcodeBlock();
            b.setId(rs.getInt("id"));
            b.setName(rs.getString("name"));
            b.setContent(rs.getString("content"));
            b.setUserId(rs.getInt("userid"));
            b.setCreateTime(rs.getString("createtime"));
            return b;
        });
    }

    /**
     * 名称包含key的文件夹及文件
     */
    public List<TreeType> search(String key) {
        List<TreeType> list = searchDir(key);
        // Folders come first and then files, each group sorted by name.
        list.addAll(searchCode(key));
        return list;
    }

    public List<TreeType> searchDir(String key) {
        return tree("folder", "select id, name, parentid, rootfolder from cloudstore_codefolder where deleted = 0 and name like ? order by name", key);
    }

    public List<TreeType> searchCode(String key) {
        // folderid is aliased as parentid so the shared mapper reads one column name for both
        // folders and files.
        return tree("file", "select id, name, folderid parentid, rootfolder from cloudstore_codesegment where deleted = 0 and name like ? order by name", key);
    }

    private List<TreeType> tree(String type, String sql, String key) {
        List<TreeType> list = new ArrayList<TreeType>();
        RecordSet rs = new RecordSet();
        // The same contains pattern is used; a null key matches all non-deleted rows.
        rs.executeQuery(sql, "%" + StringUtils.defaultString(key) + "%");
        while (rs.next()) {
            TreeType node = new TreeType();
            node.setId(rs.getString("id"));
            node.setName(rs.getString("name"));
            // type is "folder" or "file", as passed by searchDir or searchCode.
            node.setType(type);
            node.setParentId(rs.getString("parentid"));
            node.setRootFolder(rs.getString("rootfolder"));
            list.add(node);
        }
        return list;
    }
}
