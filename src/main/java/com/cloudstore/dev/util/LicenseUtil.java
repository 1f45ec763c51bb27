package com.cloudstore.dev.util;

import java.util.List;
import java.util.Map;

/**
 * License信息
 */
public class LicenseUtil {

    public static List<Map<String, String>> licenseList() {
        throw new UnsupportedOperationException("area E");
    }

    public static String getCid() {
        throw new UnsupportedOperationException("area E");
    }

    public static String getCompanyName() {
        throw new UnsupportedOperationException("area E");
    }

    public static String getLicenseCode() {
        throw new UnsupportedOperationException("area E");
    }
}
