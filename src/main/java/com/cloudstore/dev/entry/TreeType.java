/*
 * Holds one tree node built by the PagingManager searches: id, name, type ("folder" or "file"),
 * parent id, and the root folder (app) id that AuthorityManager.checkPermission uses to decide
 * whether the node is shown.
 */
package com.cloudstore.dev.entry;

/**
 * 目录树节点（文件夹或文件）
 */
public class TreeType {

    private String id;
    private String name;
    private String type;
    /**
     * For files this holds the id of the containing folder.
     */
    private String parentId;
    private String rootFolder;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getRootFolder() {
        return rootFolder;
    }

    public void setRootFolder(String rootFolder) {
        this.rootFolder = rootFolder;
    }
}
