package com.weaver.system;

/**
 * Stand-in for the host's zip helpers.
 */
public class ZipUtils {

    public static boolean checkZip(String path) {
        throw new UnsupportedOperationException("area F");
    }
}
