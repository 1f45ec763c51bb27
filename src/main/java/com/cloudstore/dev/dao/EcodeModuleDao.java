package com.cloudstore.dev.dao;

import weaver.hrm.User;

/**
 * 移动建模模块
 */
public class EcodeModuleDao {

    public void importToFolder(int id, String name, String type, User user) {
        throw new UnsupportedOperationException("area F");
    }

    public void importToFolder(String id, String name, String type, User user) {
        throw new UnsupportedOperationException("area F");
    }

    public String getAppId(int id, String type) {
        throw new UnsupportedOperationException("area F");
    }

    public String getAppId(String id, String type) {
        throw new UnsupportedOperationException("area F");
    }
}
