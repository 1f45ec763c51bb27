package com.cloudstore.dev.dao;

import com.cloudstore.dev.bean.Folder;

import java.util.ArrayList;
import java.util.List;

import weaver.conn.RecordSet;

/**
 * 代码文件夹（parentid为root的文件夹即应用）
 */
public class CodeFolderDao {

    /**
     * 置顶：排在同级文件夹的最前面
     */
    public void topping(String folderId) {
        new RecordSet().executeUpdate("update cloudstore_codefolder set showorder = (select min(showorder) - 1 from cloudstore_codefolder"
                + " where parentid = (select parentid from cloudstore_codefolder where id = ?)) where id = ?", folderId, folderId);
    }

    public boolean islocked(String folderId) {
        return "y".equals(getFolder(folderId).getIslocked());
    }

    public String getRootFolder(String folderId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select rootfolder from cloudstore_codefolder where id = ?", folderId);
        return rs.next() ? rs.getString("rootfolder") : "";
    }

    public void updateFolderName(String folderId, String name, int userId, String clientIp) {
        new RecordSet().executeUpdate("update cloudstore_codefolder set name = ?, userid = ?, clientip = ?, modifytime = current_timestamp where id = ?",
                name, userId, clientIp, folderId);
    }

    /**
     * 获取文件夹，不存在时返回空的文件夹
     */
    public Folder getFolder(String folderId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select * from cloudstore_codefolder where id = ?", folderId);
        return rs.next() ? toFolder(rs) : new Folder();
    }

    public static Folder toFolder(RecordSet rs) {
        Folder folder = new Folder();
        folder.setId(rs.getString("id"));
        folder.setName(rs.getString("name"));
        folder.setParentId(rs.getString("parentid"));
        folder.setAttribute(rs.getString("attribute"));
        folder.setUserid(rs.getInt("userid"));
        folder.setTypeId(rs.getString("typeid"));
        folder.setAppId(rs.getString("appid"));
        folder.setStatus(rs.getString("status"));
        folder.setGray(rs.getString("gray"));
        folder.setIslocked(rs.getString("islocked"));
        folder.setShowOrder(rs.getInt("showorder"));
        folder.setCreateTime(rs.getString("createtime"));
        folder.setModifyTime(rs.getString("modifytime"));
        return folder;
    }

    public boolean configUpdate(String id, String content) {
        throw new UnsupportedOperationException("area B2");
    }

    public void initAllConfFolder() {
        throw new UnsupportedOperationException("area B2");
    }

    public void initAllConfLoad() {
        throw new UnsupportedOperationException("area B2");
    }

    /**
     * 应用的灰度目录id，没有时为空
     */
    public String findGrayFolder(String folderId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from cloudstore_codefolder where sourceid = ? and gray = 'y' and deleted = 0", folderId);
        return rs.next() ? rs.getString("id") : "";
    }

    public List<String> releasedIds() {
        List<String> ids = new ArrayList<String>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from cloudstore_codefolder where parentid = 'root' and deleted = 0 and status = 'released'");
        while (rs.next()) {
            ids.add(rs.getString("id"));
        }
        return ids;
    }

    /**
     * 只有存在且未删除的应用可以发布
     */
    public boolean allowRelease(String appId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select 1 from cloudstore_codefolder where id = ? and parentid = 'root' and deleted = 0", appId);
        return rs.next();
    }

    /**
     * 应用是否需要授权
     */
    public boolean isGrand(String appId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select grand from cloudstore_codefolder where id = ?", appId);
        return rs.next() && "y".equals(rs.getString("grand"));
    }

    public void delPlugin(String folderId) {
        throw new UnsupportedOperationException("area E");
    }
}
