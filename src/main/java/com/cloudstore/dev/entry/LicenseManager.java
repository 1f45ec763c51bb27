package com.cloudstore.dev.entry;

import java.util.List;
import java.util.Map;

/**
 * License信息
 */
public class LicenseManager {

    public List<Map<String, String>> getLicenseList(String licenseCode) {
        throw new UnsupportedOperationException("area E");
    }

    public Map<String, String> getLicense() {
        throw new UnsupportedOperationException("area E");
    }
}
