package com.cloudstore.dev.dao;

import com.cloudstore.dev.bean.CodeSegment;
import java.util.Map;

/**
 * 代码文件
 */
public class CodeSegmentDao {

    public CodeSegment get(String id) {
        throw new UnsupportedOperationException("area B");
    }

    public String getRootFolder(String id) {
        throw new UnsupportedOperationException("area B");
    }

    public void initRootFolder() {
        throw new UnsupportedOperationException("area B");
    }

    public Map<String, Object> configJson(String appId) {
        throw new UnsupportedOperationException("area B2");
    }
}
