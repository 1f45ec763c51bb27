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
        rs.executeQuery("select count(*) c " + from, params.toArray());
        result.put("count", rs.next() ? rs.getInt("c") : 0);
        size = size > 0 ? size : 10;
        List<Object> paged = new ArrayList<Object>(params);
        paged.add(size);
        paged.add((Math.max(num, 1) - 1) * size);
        rs.executeQuery("select * " + from + " order by " + orderBy + " limit ? offset ?", paged.toArray());
        List<Object> datas = new ArrayList<Object>();
        while (rs.next()) {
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
        return page(folderFilter(folder, params), params, "showorder, createtime", num, size, CodeFolderDao::toFolder);
    }

    private String folderFilter(Folder folder, List<Object> params) {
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
            params.add("%" + folder.getName() + "%");
        }
        if (StringUtils.isNotBlank(folder.getId())) {
            where.append(" and id = ?");
            params.add(folder.getId());
        }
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

    public Map<String, Object> releaseListAuthorized(Folder folder, User user, int num, int size) {
        throw new UnsupportedOperationException("area D");
    }

    public Map<String, Object> permissionList(Permission permission, int num, int size) {
        throw new UnsupportedOperationException("area D");
    }

    public Map<String, Object> roleList(HrmRole role, int num, int size) {
        throw new UnsupportedOperationException("area D");
    }

    public Map<String, Object> userList(String name, int num, int size) {
        throw new UnsupportedOperationException("area D");
    }

    public Map<String, Object> blockList(int num, int size, EcodeBlock block, User user) {
        throw new UnsupportedOperationException("area D");
    }

    public List<TreeType> search(String key) {
        throw new UnsupportedOperationException("area D");
    }

    public List<TreeType> searchDir(String key) {
        throw new UnsupportedOperationException("area D");
    }

    public List<TreeType> searchCode(String key) {
        throw new UnsupportedOperationException("area D");
    }
}
