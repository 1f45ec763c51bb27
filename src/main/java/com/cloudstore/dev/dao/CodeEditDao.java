/*
 * Edits code files as an append-only version history. Each save inserts a cloudstore_sourcecode
 * row and points the file's attachmentid at it, so the file shows its latest version while older
 * ones stay readable. addFile creates the file row and then its first version, and
 * selectCompleteSegmentById returns a file with every version. releaseFolder rebuilds an app's
 * release directory from the current versions and reconstructs each file's relative path from the
 * folder tree.
 */
package com.cloudstore.dev.dao;

import com.cloudstore.dev.bean.CodeSegment;
import com.cloudstore.dev.exception.EcodeException;
import com.cloudstore.dev.service.impl.ExceptionEnum;

import com.cloudstore.dev.entry.EcodeManager;
import com.cloudstore.dev.util.DESUtil;
import com.cloudstore.dev.util.FileUtils;
import com.cloudstore.ecode.cmd.ReleaseManager;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;

/**
 * 代码文件编辑，每次保存生成一个新版本（附件）
 */
public class CodeEditDao {

    /**
     * 获取文件及其所有保存过的版本
     */
    public CodeSegment selectCompleteSegmentById(String id) {
        // Reuses CodeSegmentDao.get, so a deleted or unknown id returns null before any version is
        // read.
        CodeSegment segment = new CodeSegmentDao().get(id);
        if (segment == null) {
            return null;
        }
        List<CodeSegment> versions = new ArrayList<CodeSegment>();
        RecordSet rs = new RecordSet();
        // Ordered by id, so versions run from oldest to newest.
        rs.executeQuery("select * from cloudstore_sourcecode where segmentid = ? order by id", id);
        while (rs.next()) {
            CodeSegment version = new CodeSegment();
            version.setAttachmentId(rs.getInt("id"));
            version.setContent(rs.getString("content"));
            version.setCompiledContent(rs.getString("compiledcontent"));
            version.setUserid(rs.getInt("userid"));
            version.setCreateTime(rs.getString("createtime"));
            versions.add(version);
        }
        segment.setVersions(versions);
        return segment;
    }

    /**
     * 新建文件，返回文件id
     */
    public String addFile(Map<String, Object> params) {
        RecordSet rs = new RecordSet();
        // The target folder must exist and must not be deleted. Its rootfolder is copied so that
        // the new file belongs to the same app.
        rs.executeQuery("select rootfolder from cloudstore_codefolder where id = ? and deleted = 0", params.get("folderId"));
        if (!rs.next()) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        // rootfolder is read from the lookup row while the arguments are evaluated, before the
        // update reuses rs. The attribute defaults to "code" when the caller gives none.
        rs.executeUpdate("insert into cloudstore_codesegment (id, folderid, rootfolder, name, type, attribute, userid, clientip) values (?, ?, ?, ?, ?, ?, ?, ?)",
                id, params.get("folderId"), rs.getString("rootfolder"), params.get("name"), params.get("type"),
                params.containsKey("attribute") ? params.get("attribute") : "code", params.get("userId"), params.get("clientIp"));
        // The first version is saved as soon as the row exists, so attachmentid is set from the
        // start.
        saveVersion(id, params.get("content"), params.get("compiledContent"), params.get("userId"));
        return id;
    }

    /**
     * 保存文件内容为新版本，并作为文件的当前附件
     */
    public int saveVersion(String id, Object content, Object compiledContent, Object userId) {
        RecordSet rs = new RecordSet();
        rs.executeUpdate("insert into cloudstore_sourcecode (segmentid, content, compiledcontent, userid) values (?, ?, ?, ?)",
                id, content, compiledContent, userId);
        // Treats the highest id for this file as the row just inserted. This holds only while ids
        // increase and no other save for the same file lands in between.
        rs.executeQuery("select max(id) id from cloudstore_sourcecode where segmentid = ?", id);
        rs.next();
        int attachmentId = rs.getInt("id");
        rs.executeUpdate("update cloudstore_codesegment set attachmentid = ?, modifytime = current_timestamp where id = ?", attachmentId, id);
        return attachmentId;
    }

    public int getAttachmentId(String id) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select attachmentid from cloudstore_codesegment where id = ?", id);
        // -1 means the file id is unknown.
        return rs.next() ? rs.getInt("attachmentid") : -1;
    }

    /**
     * 文件重命名，返回文件的附件id
     */
    public int updateName(Map<String, Object> params) {
        new RecordSet().executeUpdate("update cloudstore_codesegment set name = ?, userid = ?, clientip = ?, modifytime = current_timestamp where id = ?",
                params.get("name"), params.get("userId"), params.get("clientIp"), params.get("id"));
        // Renaming creates no new version, so the current attachment id is returned unchanged.
        return getAttachmentId((String) params.get("id"));
    }

    /**
     * 发布应用：将应用的文件（有编译内容时为编译内容）按目录结构写入发布文件夹（releasePath为空时为默认发布文件夹），并标记为已发布；
     * 未开启调试时将js中的console输出调用换为空函数
     */
    public void releaseFolder(String appId, String releasePath, int userId) {
        // A null releasePath falls back to ReleaseManager.releaseDir(). In both cases the app's
        // directory is named by appId.
        File appDir = new File(releasePath == null ? ReleaseManager.releaseDir() : new File(releasePath), appId);
        // Deleting first makes sure files removed from the app also disappear from the release.
        FileUtils.delete(appDir);
        appDir.mkdirs();
        RecordSet rs = new RecordSet();
        Map<String, String[]> folders = new HashMap<String, String[]>();
        rs.executeQuery("select id, parentid, name from cloudstore_codefolder where rootfolder = ? and deleted = 0", appId);
        while (rs.next()) {
            // Maps folder id to {parent id, name}, used to build paths upward.
            folders.put(rs.getString("id"), new String[] {rs.getString("parentid"), rs.getString("name")});
        }
        // Console calls are kept only when filterConsole returns "y".
        boolean debug = "y".equals(EcodeManager.filterConsole());
        rs.executeQuery("select s.folderid, s.name, s.type, c.content, c.compiledcontent, c.encrypted from cloudstore_codesegment s"
                + " join cloudstore_sourcecode c on c.id = s.attachmentid where s.rootfolder = ? and s.deleted = 0", appId);
        try {
            while (rs.next()) {
                String path = rs.getString("name");
                // Prefixes folder names until it reaches the app folder or an unknown id. For
                // example, a.js in folder js, under folder src, under the app, becomes
                // src/js/a.js.
                for (String folderId = rs.getString("folderid"); !appId.equals(folderId) && folders.containsKey(folderId); folderId = folders.get(folderId)[0]) {
                    path = folders.get(folderId)[1] + "/" + path;
                }
                // Compiled content wins when it is non-empty; otherwise the source is used.
                String content = StringUtils.defaultIfEmpty(rs.getString("compiledcontent"), rs.getString("content"));
                if ("y".equals(rs.getString("encrypted"))) {
                    // Rows marked encrypted are decrypted by DESUtil and then URL-decoded as
                    // UTF-8.
                    content = URLDecoder.decode(DESUtil.getInstance().decrypt(content), "UTF-8");
                }
                if (!debug && "js".equalsIgnoreCase(rs.getString("type"))) {
                    // The lookbehind skips names such as myconsole.log, and only log, debug and
                    // info are replaced. For example, console.log(x) becomes
                    // Function.prototype(x), a call that does nothing.
                    content = content.replaceAll("(?<![\\w$])console\\.(log|debug|info)\\(", "Function.prototype(");
                }
                FileUtils.write(new File(appDir, path), content);
            }
        } catch (Exception e) {
            // Any write or decrypt failure aborts the release as an unchecked exception. This
            // happens before the status is set to released, so the directory can be left partly
            // written.
            throw new RuntimeException(e);
        }
        rs.executeUpdate("update cloudstore_codefolder set status = 'released', modifytime = current_timestamp where id = ?", appId);
    }
}
