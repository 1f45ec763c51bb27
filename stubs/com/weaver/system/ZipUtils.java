package com.weaver.system;

import java.util.zip.ZipFile;

/**
 * Stand-in for the host's zip helpers: a zip is valid when it opens and holds an entry.
 */
public class ZipUtils {

    public static boolean checkZip(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            return zip.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
