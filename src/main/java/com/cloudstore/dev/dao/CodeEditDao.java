package com.cloudstore.dev.dao;

import com.cloudstore.dev.bean.CodeSegment;
import java.util.Map;

/**
 * 代码文件编辑
 */
public class CodeEditDao {

    public CodeSegment selectCompleteSegmentById(String id) {
        throw new UnsupportedOperationException("area B");
    }

    public String addFile(Map<String, Object> params) {
        throw new UnsupportedOperationException("area B");
    }

    public int getAttachmentId(String id) {
        throw new UnsupportedOperationException("area B");
    }

    public int updateName(Map<String, Object> params) {
        throw new UnsupportedOperationException("area B");
    }

    public void releaseFolder(String appId, String releasePath, int userId) {
        throw new UnsupportedOperationException("area C");
    }
}
