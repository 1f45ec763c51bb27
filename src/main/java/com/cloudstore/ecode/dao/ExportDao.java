package com.cloudstore.ecode.dao;

import com.cloudstore.ecode.bean.Folder;
import java.util.List;
import java.util.Map;

/**
 * 应用导出
 */
public class ExportDao {

    public String build(String appIds, Folder folder) {
        throw new UnsupportedOperationException("area E");
    }

    public List<Map<String, Object>> importCheck(int fileId) {
        throw new UnsupportedOperationException("area E");
    }
}
