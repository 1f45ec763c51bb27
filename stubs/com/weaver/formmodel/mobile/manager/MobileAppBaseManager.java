package com.weaver.formmodel.mobile.manager;

import com.weaver.formmodel.mobile.model.MobileAppBaseInfo;

import weaver.conn.RecordSet;

/**
 * Stand-in for the host's mobile-mode app records, read from mobileappbaseinfo.
 */
public class MobileAppBaseManager {

    private static final MobileAppBaseManager INSTANCE = new MobileAppBaseManager();

    public static MobileAppBaseManager getInstance() {
        return INSTANCE;
    }

    public MobileAppBaseInfo get(int appId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select appname from mobileappbaseinfo where id = ?", appId);
        return rs.next() ? new MobileAppBaseInfo(rs.getString("appname")) : null;
    }
}
