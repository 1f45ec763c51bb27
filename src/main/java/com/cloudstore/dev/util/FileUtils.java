package com.cloudstore.dev.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 将文件或文件夹（含其内容）复制到目标文件夹下
     */
    public static void copy(File from, File to) throws IOException {
        File target = new File(to, from.getName());
        if (from.isDirectory()) {
            target.mkdirs();
            File[] children = from.listFiles();
            for (File child : children == null ? new File[0] : children) {
                copy(child, target);
            }
        } else {
            to.mkdirs();
            Files.copy(from.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * 删除文件或文件夹（含其内容）
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    public static void write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (content == null ? "" : content).getBytes("UTF-8"));
    }

    /**
     * 读取文本文件，不存在时为空
     */
    public static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
