package com.weaver.formmodel.mobile.utils;

/**
 * Stand-in for the host's mobile-mode common helpers.
 */
public class MobileCommonUtil {

    public static String getFilePath(String path) {
        throw new UnsupportedOperationException("area F");
    }

    public static int getLanguageForPC() {
        throw new UnsupportedOperationException("area F");
    }

    public static String getHtmlLabelName(int labelId, int languageId, String defaultName) {
        throw new UnsupportedOperationException("area F");
    }

    public static String getUUID() {
        throw new UnsupportedOperationException("area F");
    }
}
