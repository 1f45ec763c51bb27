package com.weaver.formmodel.mobile.model;

/**
 * Stand-in for the host's mobile-mode app record (a row of mobileappbaseinfo).
 */
public class MobileAppBaseInfo {

    private String appname;

    public MobileAppBaseInfo(String appname) {
        this.appname = appname;
    }

    public String getAppname() {
        return appname;
    }
}
