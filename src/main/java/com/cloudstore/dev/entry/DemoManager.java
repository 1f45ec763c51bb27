/*
 * Downloads an upgrade package into the system root, only when the autoUpgrade/init setting is "y"
 * and EcodeUtil.checkVersion reports a newer version.
 */
package com.cloudstore.dev.entry;

import com.cloudstore.dev.util.EcodeUtil;

import weaver.hrm.User;

/**
 * 自动升级
 */
public class DemoManager {

    /**
     * 开启自动升级且云商店有新版本时，下载升级包到系统根路径
     */
    public static void autoUpdate(User user) {
        String root = EcodeUtil.getRootPath();
        // The setting is checked first, so checkVersion is never called while auto upgrade is off.
        if ("y".equals(EcodeManager.getValue("autoUpgrade", "init")) && EcodeUtil.checkVersion(root)) {
            EcodeUtil.downLoadFile(root);
        }
    }
}
