package com.weaver.formmodel.mobile.utils;

import java.io.File;
import java.util.UUID;

import weaver.systeminfo.SystemEnv;

/**
 * Stand-in for the host's mobile-mode common helpers: paths under the web root (ecology.root),
 * label texts, ids.
 */
public class MobileCommonUtil {

    public static String getFilePath(String path) {
        return new File(System.getProperty("ecology.root", "target/ecology/"), path).getPath();
    }

    public static int getLanguageForPC() {
        return 7;
    }

    public static String getHtmlLabelName(int labelId, int languageId, String defaultName) {
        String name = SystemEnv.getHtmlLabelName(labelId, languageId);
        return name.isEmpty() ? defaultName : name;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
