/*
 * Recursive copy and delete, UTF-8 text read and write, and in-memory zip packing and unpacking.
 * Zip data is passed around as byte arrays: zip builds one from a name-to-bytes map, and unzip
 * returns such a map and can also write the entries under a directory. All text is read and
 * written as UTF-8, and read treats any failure as empty content.
 */
package com.cloudstore.dev.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 将文件或文件夹（含其内容）复制到目标文件夹下
     */
    public static void copy(File from, File to) throws IOException {
        // The source keeps its own name inside the destination: copying dir "a" to "b" produces
        // "b/a" and its contents.
        File target = new File(to, from.getName());
        if (from.isDirectory()) {
            target.mkdirs();
            File[] children = from.listFiles();
            // listFiles returns null on an I/O error or for a non-directory; that case is treated
            // as no children.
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
        // Depth-first: children are removed before their parent, because a directory can only be
        // deleted once it is empty. For a plain file listFiles is null, so only the file itself is
        // deleted. Failed deletes are ignored.
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    public static void write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        // Null content writes an empty file; an existing file is overwritten.
        Files.write(file.toPath(), (content == null ? "" : content).getBytes("UTF-8"));
    }

    /**
     * 读取文本文件，不存在时为空
     */
    public static String read(File file) {
        try {
            // Any IOException, including a missing file, returns "" instead of propagating.
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 将名称及内容打包为zip
     */
    public static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream before toByteArray is called. Closing writes
        // the central directory, and without it the bytes would not form a readable archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                // Entries are written in the map's iteration order.
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * 解压zip到文件夹（为null时只读取），返回各文件的名称及内容；名称不能离开该文件夹
     */
    public static Map<String, byte[]> unzip(byte[] content, File dir) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
            // Every entry, directories included (with empty content), is put in the returned map;
            // a repeated name keeps the last content.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = zip.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                entries.put(entry.getName(), bytes.toByteArray());
                File file = new File(dir, entry.getName());
                // With a null dir the archive is only read into memory.
                if (dir == null || entry.isDirectory()) {
                    continue;
                }
                // Canonical paths resolve "..": under dir /d an entry "../x" resolves to /x, which
                // lacks the "/d/" prefix, so the whole unzip fails with an IOException.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("illegal entry " + entry.getName());
                }
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes.toByteArray());
            }
        }
        return entries;
    }
}
