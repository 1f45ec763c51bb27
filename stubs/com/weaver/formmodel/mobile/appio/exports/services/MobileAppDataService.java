package com.weaver.formmodel.mobile.appio.exports.services;

import java.io.OutputStream;

/**
 * Stand-in for the host's mobile-mode app export.
 */
public class MobileAppDataService {

    public void exportApp(int appId, OutputStream out) {
        throw new UnsupportedOperationException("area F");
    }
}
