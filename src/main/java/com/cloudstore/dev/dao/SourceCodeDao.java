package com.cloudstore.dev.dao;

/**
 * 附件备份
 */
public class SourceCodeDao {

    public String backUpAllAttachNew() {
        throw new UnsupportedOperationException("area E");
    }

    public void deleteAllAttach() {
        throw new UnsupportedOperationException("area E");
    }
}
