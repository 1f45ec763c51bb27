/*
 * Reads license data through a new LicenseManager on each call; the single-value getters turn a
 * missing key into an empty string.
 */
package com.cloudstore.dev.util;

import com.cloudstore.dev.entry.LicenseManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 系统的License信息
 */
public class LicenseUtil {

    public static List<Map<String, String>> licenseList() {
        return new LicenseManager().getLicenseList(null);
    }

    public static String getCid() {
        return StringUtils.defaultString(new LicenseManager().getLicense().get("cid"));
    }

    public static String getCompanyName() {
        return StringUtils.defaultString(new LicenseManager().getLicense().get("companyname"));
    }

    public static String getLicenseCode() {
        return StringUtils.defaultString(new LicenseManager().getLicense().get("licensecode"));
    }
}
