package com.cloudstore.dev.dao;

import java.util.List;

/**
 * 应用类型
 */
public class FolderTypeDao {

    public List<String> getTypeIdList(String typeId) {
        throw new UnsupportedOperationException("area C");
    }
}
