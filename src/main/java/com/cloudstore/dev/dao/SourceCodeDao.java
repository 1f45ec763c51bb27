/*
 * Copies every row of cloudstore_sourcecode into cloudstore_sourcecode_bak, stamped with the
 * current time, and empties that backup table on request.
 */
package com.cloudstore.dev.dao;

import weaver.conn.RecordSet;

/**
 * 附件（文件内容的各版本）备份
 */
public class SourceCodeDao {

    /**
     * 备份所有附件，返回备份结果
     */
    public String backUpAllAttachNew() {
        RecordSet rs = new RecordSet();
        boolean done = rs.executeUpdate("insert into cloudstore_sourcecode_bak (id, segmentid, content, compiledcontent, encrypted, userid, createtime, backuptime)"
                + " select id, segmentid, content, compiledcontent, encrypted, userid, createtime, current_timestamp from cloudstore_sourcecode");
        // The count is read from the live table after the copy, so the message reports the current
        // row count rather than a count of inserted rows.
        rs.executeQuery("select count(*) c from cloudstore_sourcecode");
        rs.next();
        return done ? "backed up " + rs.getInt("c") + " attachments" : "backup failed";
    }

    public void deleteAllAttach() {
        new RecordSet().executeUpdate("delete from cloudstore_sourcecode_bak");
    }
}
