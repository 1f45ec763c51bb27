/*
 * Carries one row of cloudstore_codefolder, which is a folder in an app's code tree.
 * CodeFolderDao.toFolder builds it from a query row. Flags such as gray and islocked are kept as
 * strings, and callers compare them with "y". For example, CodeFolderDao.islocked is true only for
 * exactly "y".
 */
package com.cloudstore.dev.bean;

import java.util.List;

/**
 * 代码文件夹（parentId为root的文件夹即应用）
 */
public class Folder {

    private String id;
    private String name;
    /**
     * The literal "root" marks a top-level app; CodeSegmentDao.initRootFolder follows these links
     * upward to find each folder's app.
     */
    private String parentId;
    private String attribute;
    private int userid;
    private String typeId;
    /**
     * toFolder does not fill this list; it reads only typeId from the row.
     */
    private List<String> typeIds;
    private String appId;
    /**
     * Set to "released" once CodeEditDao.releaseFolder has written the app's files.
     */
    private String status;
    /**
     * A gray folder refers back to its source app through a sourceid column that this bean does
     * not hold.
     */
    private String gray;
    private String islocked;
    /**
     * Sort key among sibling folders, where smaller values sort first. topping sets it to one less
     * than the current sibling minimum.
     */
    private int showOrder;
    private String createTime;
    private String modifyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public List<String> getTypeIds() {
        return typeIds;
    }

    public void setTypeIds(List<String> typeIds) {
        this.typeIds = typeIds;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGray() {
        return gray;
    }

    public void setGray(String gray) {
        this.gray = gray;
    }

    public String getIslocked() {
        return islocked;
    }

    public void setIslocked(String islocked) {
        this.islocked = islocked;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
