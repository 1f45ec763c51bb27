/*
 * Reads code files together with their current version by joining cloudstore_codesegment to the
 * cloudstore_sourcecode row that attachmentid names. It also looks up an app's config files by
 * name. initRootFolder recomputes which app every folder and file belongs to from the parent
 * links. configJson extracts the JSON object from the js text of a config file, text that
 * CodeFolderDao.configContent writes in the form window[...] = {...};.
 */
package com.cloudstore.dev.dao;

import com.alibaba.fastjson.JSON;
import com.cloudstore.dev.bean.CodeSegment;

import java.util.HashMap;
import java.util.Map;

import weaver.conn.RecordSet;

/**
 * 代码文件
 */
public class CodeSegmentDao {

    /**
     * 获取未删除的文件及其当前内容
     */
    public CodeSegment get(String id) {
        RecordSet rs = new RecordSet();
        // The left join keeps a file that has no saved version; its content and compiledcontent
        // then come back empty.
        rs.executeQuery("select s.*, c.content, c.compiledcontent from cloudstore_codesegment s"
                + " left join cloudstore_sourcecode c on c.id = s.attachmentid where s.id = ? and s.deleted = 0", id);
        return rs.next() ? toSegment(rs) : null;
    }

    /**
     * Expects the columns of the joined query, including content and compiledcontent.
     */
    static CodeSegment toSegment(RecordSet rs) {
        CodeSegment segment = new CodeSegment();
        segment.setId(rs.getString("id"));
        segment.setFolderId(rs.getString("folderid"));
        segment.setRootFolder(rs.getString("rootfolder"));
        segment.setName(rs.getString("name"));
        segment.setType(rs.getString("type"));
        segment.setAttribute(rs.getString("attribute"));
        segment.setAttachmentId(rs.getInt("attachmentid"));
        segment.setMark(rs.getString("mark"));
        segment.setContent(rs.getString("content"));
        segment.setCompiledContent(rs.getString("compiledcontent"));
        segment.setUserid(rs.getInt("userid"));
        segment.setCreateTime(rs.getString("createtime"));
        segment.setModifyTime(rs.getString("modifytime"));
        return segment;
    }

    public String getRootFolder(String id) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select rootfolder from cloudstore_codesegment where id = ?", id);
        return rs.next() ? rs.getString("rootfolder") : "";
    }

    /**
     * 重新计算所有文件夹及文件所属的应用（根目录）
     */
    public void initRootFolder() {
        RecordSet rs = new RecordSet();
        Map<String, String> parents = new HashMap<String, String>();
        rs.executeQuery("select id, parentid from cloudstore_codefolder");
        while (rs.next()) {
            parents.put(rs.getString("id"), rs.getString("parentid"));
        }
        for (String id : parents.keySet()) {
            String root = id;
            // Walks up the parent links until it finds a folder whose parent is root or is
            // unknown; capping depth at the folder count stops cycles. For example, src under app
            // under root gives app for src, and an app maps to itself.
            for (int depth = 0; parents.containsKey(root) && !"root".equals(parents.get(root)) && depth < parents.size(); depth++) {
                root = parents.get(root);
            }
            rs.executeUpdate("update cloudstore_codefolder set rootfolder = ? where id = ?", root, id);
        }
        // Runs after all folders are updated, so each file copies its folder's new rootfolder. A
        // file whose folder is missing gets null.
        rs.executeUpdate("update cloudstore_codesegment s set rootfolder = (select f.rootfolder from cloudstore_codefolder f where f.id = s.folderid)");
    }

    /**
     * 应用的配置项（configLoad.js中的json），没有时为空
     */
    public Map<String, Object> configJson(String appId) {
        return configJson(appId, CodeFolderDao.CONFIG_FILES.get(0));
    }

    public Map<String, Object> configJson(String appId, String name) {
        String content = config(appId, name, "content");
        // Keeps the text from the first { to the last }. For example, window["ecodeConfig_a"] =
        // {"k":1}; yields {"k":1}. Text with no { gives an empty map, and that includes a missing
        // file, whose content is "".
        int start = content.indexOf('{');
        return start < 0 ? new HashMap<String, Object>() : JSON.parseObject(content.substring(start, content.lastIndexOf('}') + 1));
    }

    /**
     * 应用的配置文件id，没有时为空
     */
    public String configId(String appId, String name) {
        return config(appId, name, "id");
    }

    private String config(String appId, String name, String column) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select s.id, c.content from cloudstore_codesegment s left join cloudstore_sourcecode c on c.id = s.attachmentid"
                + " where s.rootfolder = ? and s.name = ? and s.deleted = 0 and s.attribute in ('config', 'non-code')", appId, name);
        // Only the first match is used. column is either id or content, so both lookups share this
        // query.
        return rs.next() ? rs.getString(column) : "";
    }
}
