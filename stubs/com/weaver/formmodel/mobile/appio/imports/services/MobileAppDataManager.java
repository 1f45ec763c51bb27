package com.weaver.formmodel.mobile.appio.imports.services;

import weaver.hrm.User;

/**
 * Stand-in for the host's mobile-mode app import.
 */
public class MobileAppDataManager {

    public void importMobileApp(String zipPath, int subCompanyId, User user) {
        throw new UnsupportedOperationException("area F");
    }

    public int getAppid() {
        throw new UnsupportedOperationException("area F");
    }
}
