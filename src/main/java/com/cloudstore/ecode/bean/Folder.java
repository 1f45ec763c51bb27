/*
 * Holds the export options read by ExportDao.build: lock and encrypt the content, keep the
 * application ids, and include the application type. All are false unless set.
 */
package com.cloudstore.ecode.bean;

/**
 * 应用导出选项
 */
public class Folder {

    private boolean lockFlag;
    private boolean keepAppId;
    private boolean withType;

    public boolean isLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }

    public boolean isKeepAppId() {
        return keepAppId;
    }

    public void setKeepAppId(boolean keepAppId) {
        this.keepAppId = keepAppId;
    }

    public boolean isWithType() {
        return withType;
    }

    public void setWithType(boolean withType) {
        this.withType = withType;
    }
}
