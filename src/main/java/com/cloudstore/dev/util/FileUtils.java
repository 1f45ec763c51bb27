package com.cloudstore.dev.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    public static void copy(File from, File to) {
        throw new UnsupportedOperationException("area C");
    }
}
