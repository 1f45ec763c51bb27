/*
 * Edits, deletes, copies and publishes application files and folders. Write operations first check
 * the user's level on the root folder and return false when it does not qualify. Deletes only set
 * a deleted flag; folder deletes and copies walk the subtree breadth-first; publishing and
 * withdrawing both end by rebuilding the init files through ReleaseManager.
 */
package com.cloudstore.ecode.dao;

import com.cloudstore.dev.bean.CodeSegment;
import com.cloudstore.dev.dao.CodeEditDao;
import com.cloudstore.dev.dao.CodeFolderDao;
import com.cloudstore.dev.dao.AuthDao;
import com.cloudstore.dev.dao.CodeSegmentDao;
import com.cloudstore.dev.entry.AuthorityManager;
import com.cloudstore.dev.exception.EcodeException;
import com.cloudstore.dev.service.impl.ExceptionEnum;
import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.dev.util.FileUtils;
import com.cloudstore.ecode.cmd.ReleaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.hrm.User;
import weaver.security.util.SecurityMethodUtil;

/**
 * 文件、文件夹的增删改及发布
 */
public class ReleaseDao {

    /**
     * 用户对应用是否拥有其中一种权限
     */
    private boolean hasRight(String rootFolder, User user, String... permissions) {
        // The user's single permission level on the root folder must equal one of the listed
        // names.
        return Arrays.asList(permissions).contains(new AuthorityManager().hasRightByFolder(rootFolder, user));
    }

    public boolean deleteFile(String id, User user) {
        if (!hasRight(new CodeSegmentDao().getRootFolder(id), user, "configuration", "deletable")) {
            return false;
        }
        // Soft delete: the row stays and is marked deleted with a new modify time.
        return new RecordSet().executeUpdate("update cloudstore_codesegment set deleted = 1, modifytime = current_timestamp where id = ?", id);
    }

    public boolean markFile(String id, String type, User user) {
        if (!hasRight(new CodeSegmentDao().getRootFolder(id), user, "configuration", "deletable", "editable")) {
            return false;
        }
        return new RecordSet().executeUpdate("update cloudstore_codesegment set mark = ? where id = ?", type, id);
    }

    /**
     * 保存文件内容为新版本；加密锁定的应用不能保存，只读或无权限的用户不能保存（md文件可由拥有md权限的用户保存）
     */
    public boolean updateFile(HttpServletRequest request, User user) {
        String id = request.getParameter("id");
        CodeSegment segment = new CodeSegmentDao().get(id);
        if (segment == null) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        // The lock check comes before the rights check, so a locked application throws for every
        // user instead of returning false.
        if (new CodeFolderDao().islocked(segment.getRootFolder())) {
            throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
        }
        if (!hasRight(segment.getRootFolder(), user, "configuration", "deletable", "editable")
                && !("md".equalsIgnoreCase(segment.getType()) && EcodeUtil.checkMdRight(user))) {
            return false;
        }
        new CodeEditDao().saveVersion(id, request.getParameter("content"), request.getParameter("compiledContent"), user.getUID());
        return true;
    }

    /**
     * 新建文件夹，parentId为空或root时新建应用
     */
    public boolean addFolder(HttpServletRequest request, User user) {
        String name = request.getParameter("name");
        String parentId = StringUtils.defaultIfEmpty(request.getParameter("parentId"), "root");
        // A missing parentId means a new application. Both the name and the parent id must pass
        // the platform's path validation.
        if (StringUtils.isBlank(name) || !SecurityMethodUtil.isValidPath(name) || !SecurityMethodUtil.isValidPath(parentId)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        // A new application is its own root; a subfolder inherits the root of its parent, and an
        // unknown parent gives a blank root and INVALID_PARAMS.
        String rootFolder = "root".equals(parentId) ? id : new CodeFolderDao().getRootFolder(parentId);
        if (StringUtils.isBlank(rootFolder)) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        return new RecordSet().executeUpdate("insert into cloudstore_codefolder (id, name, parentid, rootfolder, attribute, userid, typeid, clientip)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?)", id, name, parentId, rootFolder,
                StringUtils.defaultIfEmpty(request.getParameter("attribute"), "system"), user.getUID(),
                request.getParameter("typeId"), EcodeUtil.clientIp(request));
    }

    /**
     * 逻辑删除文件夹及其下所有文件夹、文件
     */
    public boolean deleteFolder(String folderId, User user) {
        if (!hasRight(new CodeFolderDao().getRootFolder(folderId), user, "configuration", "deletable")) {
            return false;
        }
        RecordSet rs = new RecordSet();
        List<String> ids = new ArrayList<String>();
        ids.add(folderId);
        // The list grows while it is walked, so this index loop visits the whole subtree
        // breadth-first: A with children B and C, where B has D, gives [A, B, C, D]. Children
        // already marked deleted are collected too.
        for (int i = 0; i < ids.size(); i++) {
            rs.executeQuery("select id from cloudstore_codefolder where parentid = ?", ids.get(i));
            while (rs.next()) {
                ids.add(rs.getString("id"));
            }
        }
        // Updates happen only after collection, because the shared RecordSet would otherwise lose
        // the query results being read.
        for (String id : ids) {
            rs.executeUpdate("update cloudstore_codefolder set deleted = 1, modifytime = current_timestamp where id = ?", id);
            rs.executeUpdate("update cloudstore_codesegment set deleted = 1, modifytime = current_timestamp where folderid = ?", id);
        }
        return true;
    }

    /**
     * 发布应用并重新生成init文件
     */
    public boolean releaseApi(String appId, User user) {
        CodeFolderDao folderDao = new CodeFolderDao();
        if (!folderDao.allowRelease(appId)) {
            throw new EcodeException(ExceptionEnum.RELEASE_FORBIDDEN);
        }
        // Applications flagged grand also need authorization from AuthDao.
        if (folderDao.isGrand(appId) && !new AuthDao().allowRelease(appId)) {
            throw new EcodeException(ExceptionEnum.AUTH_NOT_EXIST);
        }
        new CodeEditDao().releaseFolder(appId, null, user.getUID());
        // Rebuilding also deletes the per-user init files, so they are regenerated with the new
        // output.
        ReleaseManager.releaseInit();
        return true;
    }

    /**
     * 撤回发布（多个应用id以逗号分隔）：删除已发布的文件并重新生成init文件
     */
    public boolean cancelReleaseApi(String appIds, User user) {
        RecordSet rs = new RecordSet();
        // Empty tokens are skipped. An invalid id throws after the earlier ids were already
        // withdrawn, and the init files are then not rebuilt.
        for (String appId : StringUtils.split(StringUtils.defaultString(appIds), ",")) {
            if (!SecurityMethodUtil.isValidPath(appId)) {
                throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            }
            // An empty status drops the application from the released queries; its published
            // folder is deleted as well.
            rs.executeUpdate("update cloudstore_codefolder set status = '', modifytime = current_timestamp where id = ?", appId);
            FileUtils.delete(new File(ReleaseManager.releaseDir(), appId));
        }
        ReleaseManager.releaseInit();
        return true;
    }

    /**
     * 复制文件夹及其下所有文件夹、文件到目标文件夹下（为空时作为应用），返回新文件夹id；
     * keepName为false时名称加后缀，gray为true时新文件夹是源文件夹的灰度目录
     */
    public String copyFolder(String folderId, String targetId, boolean keepName, User user, boolean gray) {
        String parentId = StringUtils.defaultIfEmpty(targetId, "root");
        RecordSet rs = new RecordSet();
        rs.executeQuery("select name from cloudstore_codefolder where id = ? and deleted = 0", folderId);
        if (!rs.next()) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        // The suffix is "_gray" or "_copy" unless keepName is set.
        String name = keepName ? rs.getString("name") : rs.getString("name") + (gray ? "_gray" : "_copy");
        // Maps old folder ids to new random 32-character ids, in insertion order.
        Map<String, String> ids = new LinkedHashMap<String, String>();
        ids.put(folderId, UUID.randomUUID().toString().replace("-", ""));
        String root = "root".equals(parentId) ? ids.get(folderId) : new CodeFolderDao().getRootFolder(parentId);
        // Only the top copy carries gray, sourceid (the copied folder), appid, grand and islocked.
        // sourceid is what validAppIdListForUser uses to hide the original behind a visible gray
        // copy.
        rs.executeUpdate("insert into cloudstore_codefolder (id, name, parentid, rootfolder, attribute, userid, typeid, gray, sourceid, appid, grand, islocked)"
                + " select ?, ?, ?, ?, attribute, ?, typeid, ?, ?, appid, grand, islocked from cloudstore_codefolder where id = ?",
                ids.get(folderId), name, parentId, root, user.getUID(), gray ? "y" : "n", folderId, folderId);
        List<String> olds = new ArrayList<String>(ids.keySet());
        Map<String, String> parents = new HashMap<String, String>();
        // Breadth-first as in deleteFolder, but live folders only; parents records each child's
        // old parent, so its copy can be attached to the parent's new id.
        for (int i = 0; i < olds.size(); i++) {
            rs.executeQuery("select id from cloudstore_codefolder where parentid = ? and deleted = 0", olds.get(i));
            while (rs.next()) {
                olds.add(rs.getString("id"));
                parents.put(rs.getString("id"), olds.get(i));
                ids.put(rs.getString("id"), UUID.randomUUID().toString().replace("-", ""));
            }
            // Index 0 is the top folder, already inserted above.
            if (i > 0) {
                rs.executeUpdate("insert into cloudstore_codefolder (id, name, parentid, rootfolder, attribute, userid, typeid)"
                        + " select ?, name, ?, ?, attribute, ?, typeid from cloudstore_codefolder where id = ?",
                        ids.get(olds.get(i)), ids.get(parents.get(olds.get(i))), root, user.getUID(), olds.get(i));
            }
            // Segment ids are collected before any insert, because the inserts reuse the same
            // RecordSet and would discard the query results.
            rs.executeQuery("select id from cloudstore_codesegment where folderid = ? and deleted = 0", olds.get(i));
            List<String> segments = new ArrayList<String>();
            while (rs.next()) {
                segments.add(rs.getString("id"));
            }
            for (String segment : segments) {
                String id = UUID.randomUUID().toString().replace("-", "");
                rs.executeUpdate("insert into cloudstore_codesegment (id, folderid, rootfolder, name, type, attribute, mark, userid)"
                        + " select ?, ?, ?, name, type, attribute, mark, ? from cloudstore_codesegment where id = ?",
                        id, ids.get(olds.get(i)), root, user.getUID(), segment);
                // Only the current version, the one attachmentid points to, is copied.
                rs.executeUpdate("insert into cloudstore_sourcecode (segmentid, content, compiledcontent, encrypted, userid)"
                        + " select ?, content, compiledcontent, encrypted, ? from cloudstore_sourcecode where id = (select attachmentid from cloudstore_codesegment where id = ?)",
                        id, user.getUID(), segment);
                // Links the new segment to the source row just inserted, its newest one.
                rs.executeUpdate("update cloudstore_codesegment set attachmentid = (select max(id) from cloudstore_sourcecode where segmentid = ?) where id = ?", id, id);
            }
        }
        return ids.get(folderId);
    }

    /**
     * 已发布的应用列表
     */
    public static List<Map<String, Object>> edesignList() {
        // Unlike the default init list, gray applications are included here and marked by their
        // gray value.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id, name, appid, gray from cloudstore_codefolder where parentid = 'root' and deleted = 0 and status = 'released' order by showorder, createtime");
        while (rs.next()) {
            Map<String, Object> app = new HashMap<String, Object>();
            app.put("id", rs.getString("id"));
            app.put("name", rs.getString("name"));
            app.put("appId", rs.getString("appid"));
            app.put("gray", rs.getString("gray"));
            list.add(app);
        }
        return list;
    }
}
