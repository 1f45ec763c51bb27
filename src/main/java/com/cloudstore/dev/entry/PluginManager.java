package com.cloudstore.dev.entry;

/**
 * 插件升级包
 */
public class PluginManager {

    public void scanUpgradePackage() {
        throw new UnsupportedOperationException("area E");
    }
}
