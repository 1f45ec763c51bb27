package com.weaver.formmodel.util;

import com.weaver.formmodel.sysinterface.base.FileHandler;
import java.io.File;

/**
 * Stand-in for the host's mobile-mode file helpers.
 */
public class FileHelper {

    public static void unZip(String zipPath, String targetPath) throws Exception {
        throw new UnsupportedOperationException("area F");
    }

    public static void eachFile(File dir, String prefix, String suffix, FileHandler handler, boolean recursive) {
        throw new UnsupportedOperationException("area F");
    }

    public static void recursiveRemoveDir(File dir) {
        throw new UnsupportedOperationException("area F");
    }

    public static String loadFile(String path, String charset) throws Exception {
        throw new UnsupportedOperationException("area F");
    }

    public static void writeFile(File dir, String name, String content) throws Exception {
        throw new UnsupportedOperationException("area F");
    }

    public static void zipDir(String dir, String zipPath) throws Exception {
        throw new UnsupportedOperationException("area F");
    }
}
