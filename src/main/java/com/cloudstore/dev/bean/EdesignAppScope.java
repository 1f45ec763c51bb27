/*
 * Plain data holder for one scope entry of a published app. It names the app (appId) and the
 * parent record (mainId), an object type with an object id, a security-level range, and further
 * user, roleJobLevel and jobDepSubId values. Nothing here validates the fields. For example,
 * secLevelMin is never checked against secLevelMax, and any int field left unset reads as 0. Any
 * link between objType and the other ids therefore has to be enforced by whoever builds the
 * object.
 */
package com.cloudstore.dev.bean;

/**
 * 已发布应用的作用范围
 */
public class EdesignAppScope {

    private int id;
    private int mainId;
    private String appId;
    private String objType;
    private int objId;
    private int secLevelMin;
    private int secLevelMax;
    private int userId;
    private int roleJobLevel;
    private int jobDepSubId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMainId() {
        return mainId;
    }

    public void setMainId(int mainId) {
        this.mainId = mainId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public int getObjId() {
        return objId;
    }

    public void setObjId(int objId) {
        this.objId = objId;
    }

    public int getSecLevelMin() {
        return secLevelMin;
    }

    public void setSecLevelMin(int secLevelMin) {
        this.secLevelMin = secLevelMin;
    }

    public int getSecLevelMax() {
        return secLevelMax;
    }

    public void setSecLevelMax(int secLevelMax) {
        this.secLevelMax = secLevelMax;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRoleJobLevel() {
        return roleJobLevel;
    }

    public void setRoleJobLevel(int roleJobLevel) {
        this.roleJobLevel = roleJobLevel;
    }

    public int getJobDepSubId() {
        return jobDepSubId;
    }

    public void setJobDepSubId(int jobDepSubId) {
        this.jobDepSubId = jobDepSubId;
    }
}
