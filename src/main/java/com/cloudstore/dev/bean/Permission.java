/*
 * Plain data holder for one grant, on either an app (folderId) or an app type (typeId). The
 * grantee is named by objectType, objectId and objectName, and the granted permission is a string.
 * Both target fields exist side by side, and nothing checks that exactly one of them is set.
 */
package com.cloudstore.dev.bean;

/**
 * 应用或应用类型的授权
 */
public class Permission {

    private int id;
    private String folderId;
    private String typeId;
    private String objectType;
    private String objectId;
    private String objectName;
    /**
     * Free text; no values are enforced here.
     */
    private String permission;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
