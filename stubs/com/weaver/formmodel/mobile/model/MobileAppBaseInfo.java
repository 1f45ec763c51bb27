package com.weaver.formmodel.mobile.model;

/**
 * Stand-in for the host's mobile-mode app record.
 */
public class MobileAppBaseInfo {

    public String getAppname() {
        throw new UnsupportedOperationException("area F");
    }
}
