package com.weaver.formmodel.util;

import com.weaver.formmodel.sysinterface.base.FileHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the host's mobile-mode file helpers, done with java.io and java.util.zip.
 */
public class FileHelper {

    public static void unZip(String zipPath, String targetPath) throws Exception {
        File target = new File(targetPath).getCanonicalFile();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(target, entry.getName()).getCanonicalFile();
                if (!file.getPath().startsWith(target.getPath() + File.separator)) {
                    throw new IOException("illegal zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Hands each file of dir whose name starts with prefix and ends with suffix to the handler,
     * going into sub-folders when recursive.
     */
    public static void eachFile(File dir, String prefix, String suffix, FileHandler handler, boolean recursive) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    eachFile(file, prefix, suffix, handler, true);
                }
            } else if (file.getName().startsWith(prefix) && file.getName().endsWith(suffix)) {
                handler.handle(file);
            }
        }
    }

    public static void recursiveRemoveDir(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            recursiveRemoveDir(file);
        }
        dir.delete();
    }

    public static String loadFile(String path, String charset) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), charset);
    }

    public static void writeFile(File dir, String name, String content) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), content.getBytes("UTF-8"));
    }

    /**
     * Zips the contents of dir, named relative to it.
     */
    public static void zipDir(String dir, String zipPath) throws Exception {
        new File(zipPath).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            add(zip, new File(dir), "");
        }
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                add(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        zip.write(buffer, 0, n);
                    }
                }
            }
            zip.closeEntry();
        }
    }
}
