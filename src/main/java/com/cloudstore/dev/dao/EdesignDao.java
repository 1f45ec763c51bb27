/*
 * Inserts a batch of app scope rows into ecode_appscope, one statement per scope, all through a
 * single RecordSet; each row's userid comes from the scope object itself.
 */
package com.cloudstore.dev.dao;

import com.cloudstore.dev.bean.EdesignAppScope;

import java.util.List;

import weaver.conn.RecordSet;
import weaver.hrm.User;

/**
 * 应用作用范围
 */
public class EdesignDao {

    public void addScopes(List<EdesignAppScope> scopes, User user) {
        RecordSet rs = new RecordSet();
        // An empty list inserts nothing.
        for (EdesignAppScope s : scopes) {
            rs.executeUpdate("insert into ecode_appscope (mainid, appid, objtype, objid, seclevelmin, seclevelmax, userid, rolejoblevel, jobdepsubid)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", s.getMainId(), s.getAppId(), s.getObjType(), s.getObjId(),
                    s.getSecLevelMin(), s.getSecLevelMax(), s.getUserId(), s.getRoleJobLevel(), s.getJobDepSubId());
        }
    }
}
