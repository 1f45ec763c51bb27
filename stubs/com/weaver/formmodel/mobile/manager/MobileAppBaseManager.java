package com.weaver.formmodel.mobile.manager;

import com.weaver.formmodel.mobile.model.MobileAppBaseInfo;

/**
 * Stand-in for the host's mobile-mode app records.
 */
public class MobileAppBaseManager {

    public static MobileAppBaseManager getInstance() {
        throw new UnsupportedOperationException("area F");
    }

    public MobileAppBaseInfo get(int appId) {
        throw new UnsupportedOperationException("area F");
    }
}
