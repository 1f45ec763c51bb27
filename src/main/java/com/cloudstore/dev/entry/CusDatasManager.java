/*
 * Mirrors the files under cloudstore/dev/cusdatas in the system root into ecode_cusdatas, keyed by
 * relative path, and packs those rows back into a zip saved through EcodeUtil.saveFile. save walks
 * directories recursively, building paths such as "sub/a.json" from the folder prefix. saveZip
 * reads the rows back in path order.
 */
package com.cloudstore.dev.entry;

import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.dev.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import weaver.conn.RecordSet;

/**
 * 自定义数据：系统根路径下 cloudstore/dev/cusdatas 中的文件
 */
public class CusDatasManager {

    private static final String FOLDER = "cloudstore/dev/cusdatas/";

    /**
     * 将自定义数据文件存入数据库
     */
    public void save() throws IOException {
        save(new File(EcodeUtil.getRootPath() + FOLDER), "");
    }

    private void save(File dir, String prefix) throws IOException {
        // listFiles returns null when dir is missing or is not a directory; that case is treated
        // as empty, so a missing folder saves nothing.
        File[] files = dir.listFiles();
        RecordSet rs = new RecordSet();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                save(file, prefix + file.getName() + "/");
                continue;
            }
            // Deleting before inserting replaces any earlier copy of the same path, so repeated
            // saves keep one row per file; rows for files removed from disk stay.
            rs.executeUpdate("delete from ecode_cusdatas where path = ?", prefix + file.getName());
            rs.executeUpdate("insert into ecode_cusdatas (path, content) values (?, ?)", prefix + file.getName(), FileUtils.read(file));
        }
    }

    /**
     * 将数据库中的自定义数据打包为系统文件，返回文件id
     */
    public int saveZip() throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select path, content from ecode_cusdatas order by path");
        while (rs.next()) {
            // Content is encoded as UTF-8, and the LinkedHashMap keeps the sorted path order for
            // the zip entries.
            entries.put(rs.getString("path"), rs.getString("content").getBytes("UTF-8"));
        }
        return EcodeUtil.saveFile("cusdatas.zip", FileUtils.zip(entries));
    }
}
