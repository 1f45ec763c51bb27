/*
 * Collects a folder type id plus every descendant type id from cloudstore_foldertype, walking
 * parentid links breadth first.
 */
package com.cloudstore.dev.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;

/**
 * 应用类型
 */
public class FolderTypeDao {

    /**
     * 类型及其所有下级类型的id，类型为空时返回空列表
     */
    public List<String> getTypeIdList(String typeId) {
        List<String> ids = new ArrayList<String>();
        if (StringUtils.isBlank(typeId)) {
            return ids;
        }
        ids.add(typeId);
        RecordSet rs = new RecordSet();
        // ids grows while the loop runs, so each newly added child is itself queried for children;
        // type A with child B and grandchild C gives [A, B, C].
        for (int i = 0; i < ids.size(); i++) {
            rs.executeQuery("select id from cloudstore_foldertype where parentid = ?", ids.get(i));
            // A child id already in the list ends the scan of that query's rows, which also keeps
            // a parentid cycle from repeating forever.
            while (rs.next() && !ids.contains(rs.getString("id"))) {
                ids.add(rs.getString("id"));
            }
        }
        return ids;
    }
}
