/*
 * Moves applications between systems as a zip holding one apps.json entry. The entry is a JSON
 * array with one object per application, holding its folder rows, its segment rows joined to their
 * current source, and optionally its type. build writes such a zip as a system file, importCheck
 * lists the top-level folders of a stored file and whether they already exist, and importZip
 * replaces each application and rebuilds its rows with the same ids.
 */
package com.cloudstore.ecode.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cloudstore.dev.dao.CodeFolderDao;
import com.cloudstore.dev.util.DESUtil;
import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.dev.util.FileUtils;
import com.cloudstore.ecode.bean.Folder;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;

/**
 * 应用导出包（zip中的apps.json）的生成、检查及导入
 */
public class ExportDao {

    private static final String ENTRY = "apps.json";
    /**
     * Used both in SQL and as map and JSON keys, and split on ", ", so the exact comma-space
     * separator matters.
     */
    private static final String FOLDER_COLUMNS = "id, name, parentid, attribute, typeid, appid, islocked, grand, showorder";
    /**
     * Must match the unqualified names in the segment query, where content, compiledcontent and
     * encrypted come from the source code join.
     */
    private static final String SEGMENT_COLUMNS = "id, folderid, name, type, attribute, mark, content, compiledcontent, encrypted";

    /**
     * 导出应用（逗号分隔的id）为系统文件，返回其下载地址；加密时文件内容用DES加密，不保留应用id时去掉应用id，带类型时包含应用类型
     */
    public String build(String appIds, Folder folder) throws Exception {
        JSONArray apps = new JSONArray();
        // Empty tokens are dropped, and a null list exports an empty array. Each id is matched as
        // a root folder id.
        for (String appId : StringUtils.split(StringUtils.defaultString(appIds), ",")) {
            List<Map<String, Object>> folders = rows("select " + FOLDER_COLUMNS + " from cloudstore_codefolder where rootfolder = ? and deleted = 0", FOLDER_COLUMNS, appId);
            // Ids with no live folders are skipped silently.
            if (folders.isEmpty()) {
                continue;
            }
            List<Map<String, Object>> segments = rows("select s.id, s.folderid, s.name, s.type, s.attribute, s.mark, c.content, c.compiledcontent, c.encrypted"
                    + " from cloudstore_codesegment s join cloudstore_sourcecode c on c.id = s.attachmentid where s.rootfolder = ? and s.deleted = 0", SEGMENT_COLUMNS, appId);
            for (Map<String, Object> f : folders) {
                // Without keepAppId the appid becomes "" in the export.
                f.put("appid", folder.isKeepAppId() ? f.get("appid") : "");
                f.put("islocked", folder.isLockFlag() ? "y" : f.get("islocked"));
            }
            for (Map<String, Object> s : segments) {
                // Content already marked encrypted is left as it is, so it is never encrypted
                // twice. Otherwise the text is URL-encoded before DES, so reading it back needs
                // decrypt followed by URL-decode; compiled output is dropped.
                if (folder.isLockFlag() && !"y".equals(s.get("encrypted"))) {
                    s.put("content", DESUtil.getInstance().encrypt(URLEncoder.encode((String) s.get("content"), "UTF-8")));
                    s.put("compiledcontent", "");
                    s.put("encrypted", "y");
                }
            }
            JSONObject app = new JSONObject();
            app.put("folders", folders);
            app.put("segments", segments);
            if (folder.isWithType()) {
                // The subquery gives at most the type of the root folder, so the list has zero or
                // one row.
                app.put("types", rows("select id, name, parentid from cloudstore_foldertype where id = (select typeid from cloudstore_codefolder where id = ?)", "id, name, parentid", appId));
            }
            apps.add(app);
        }
        byte[] zip = FileUtils.zip(Collections.singletonMap(ENTRY, JSON.toJSONString(apps).getBytes("UTF-8")));
        // The result is the download prefix followed by the new file id, for example ending in
        // fileid=42.
        return EcodeUtil.getDownloadPath() + EcodeUtil.saveFile("ecode_" + EcodeUtil.unId() + ".zip", zip);
    }

    private List<Map<String, Object>> rows(String sql, String columns, Object... params) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, params);
        while (rs.next()) {
            Map<String, Object> row = new HashMap<String, Object>();
            for (String column : columns.split(", ")) {
                // Every value is read with getString, so numbers end up as strings in the JSON.
                row.put(column, rs.getString(column));
            }
            rows.add(row);
        }
        return rows;
    }

    private JSONArray read(File zip) throws Exception {
        // The archive is only read in memory (null dir). If apps.json is missing the lookup is
        // null and this throws.
        return JSON.parseArray(new String(FileUtils.unzip(Files.readAllBytes(zip.toPath()), null).get(ENTRY), "UTF-8"));
    }

    /**
     * 读取导出的系统文件，列出其中的应用及本系统是否已存在
     */
    public List<Map<String, Object>> importCheck(int fileId) throws Exception {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select filerealpath from imagefile where imagefileid = ?", fileId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // An unknown file id gives an empty list.
        if (!rs.next()) {
            return list;
        }
        for (Object app : read(new File(rs.getString("filerealpath")))) {
            for (Object f : ((JSONObject) app).getJSONArray("folders")) {
                JSONObject folder = (JSONObject) f;
                // Only top-level folders are reported; exists means a live folder with the same id
                // is already present.
                if ("root".equals(folder.getString("parentid"))) {
                    rs.executeQuery("select 1 from cloudstore_codefolder where id = ? and deleted = 0", folder.getString("id"));
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("id", folder.getString("id"));
                    item.put("name", folder.getString("name"));
                    item.put("appId", folder.getString("appid"));
                    item.put("exists", rs.next());
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * 导入导出包中的应用，已存在的应用被替换
     */
    public void importZip(File zip) throws Exception {
        RecordSet rs = new RecordSet();
        for (Object a : read(zip)) {
            JSONObject app = (JSONObject) a;
            String root = "";
            for (Object f : app.getJSONArray("folders")) {
                // The root is the id of the last folder whose parent is "root"; "" if none.
                root = "root".equals(((JSONObject) f).getString("parentid")) ? ((JSONObject) f).getString("id") : root;
            }
            // The existing application with this root is removed first, so the inserts below can
            // reuse the exported ids; this is what replacing means.
            new CodeFolderDao().delPlugin(root);
            for (Object f : app.getJSONArray("folders")) {
                JSONObject folder = (JSONObject) f;
                // Nine exported columns plus rootfolder, which values appends as the tenth
                // parameter.
                rs.executeUpdate("insert into cloudstore_codefolder (" + FOLDER_COLUMNS + ", rootfolder) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        values(folder, FOLDER_COLUMNS, root));
            }
            for (Object s : app.getJSONArray("segments")) {
                JSONObject segment = (JSONObject) s;
                rs.executeUpdate("insert into cloudstore_codesegment (id, folderid, name, type, attribute, mark, rootfolder) values (?, ?, ?, ?, ?, ?, ?)",
                        values(segment, "id, folderid, name, type, attribute, mark", root));
                // The exported segment id becomes the segmentid of the new source row.
                rs.executeUpdate("insert into cloudstore_sourcecode (segmentid, content, compiledcontent, encrypted) values (?, ?, ?, ?)",
                        values(segment, "id, content, compiledcontent, encrypted", null));
                // Points the segment at the newest source row for it, the one just inserted, since
                // the insert does not return its generated id.
                rs.executeUpdate("update cloudstore_codesegment set attachmentid = (select max(id) from cloudstore_sourcecode where segmentid = ?) where id = ?",
                        segment.getString("id"), segment.getString("id"));
            }
            // Exports made without types have no "types" key, and nothing is imported then.
            // Delete-then-insert overwrites a type with the same id.
            for (Object t : app.getJSONArray("types") == null ? new JSONArray() : app.getJSONArray("types")) {
                rs.executeUpdate("delete from cloudstore_foldertype where id = ?", ((JSONObject) t).getString("id"));
                rs.executeUpdate("insert into cloudstore_foldertype (id, name, parentid) values (?, ?, ?)", values((JSONObject) t, "id, name, parentid", null));
            }
        }
    }

    /**
     * Values follow the column order, and a key that is absent gives null. A non-null last value
     * is appended to fill the final placeholder.
     */
    private Object[] values(JSONObject row, String columns, String last) {
        List<Object> values = new ArrayList<Object>();
        for (String column : columns.split(", ")) {
            values.add(row.getString(column));
        }
        if (last != null) {
            values.add(last);
        }
        return values.toArray();
    }
}
