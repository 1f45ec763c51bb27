package com.cloudstore.dev.entry;

import weaver.hrm.User;

/**
 * 自动升级
 */
public class DemoManager {

    public static void autoUpdate(User user) {
        throw new UnsupportedOperationException("area E");
    }
}
