package com.cloudstore.dev.dao;

import com.cloudstore.dev.bean.Permission;

/**
 * 授权
 */
public class PermissionDao {

    public void add(Permission permission) {
        throw new UnsupportedOperationException("area D");
    }

    public void update(Permission permission) {
        throw new UnsupportedOperationException("area D");
    }

    public void delete(String ids) {
        throw new UnsupportedOperationException("area D");
    }
}
