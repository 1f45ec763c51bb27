package com.cloudstore.ecode.dao;

import com.cloudstore.dev.bean.CodeSegment;
import com.cloudstore.dev.dao.CodeEditDao;
import com.cloudstore.dev.dao.CodeFolderDao;
import com.cloudstore.dev.dao.CodeSegmentDao;
import com.cloudstore.dev.entry.AuthorityManager;
import com.cloudstore.dev.exception.EcodeException;
import com.cloudstore.dev.service.impl.ExceptionEnum;
import com.cloudstore.dev.util.EcodeUtil;

import java.util.ArrayList;
import java.util.Arrays;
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
        return Arrays.asList(permissions).contains(new AuthorityManager().hasRightByFolder(rootFolder, user));
    }

    public boolean deleteFile(String id, User user) {
        if (!hasRight(new CodeSegmentDao().getRootFolder(id), user, "configuration", "deletable")) {
            return false;
        }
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
        if (StringUtils.isBlank(name) || !SecurityMethodUtil.isValidPath(name) || !SecurityMethodUtil.isValidPath(parentId)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
        }
        String id = UUID.randomUUID().toString().replace("-", "");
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
        for (int i = 0; i < ids.size(); i++) {
            rs.executeQuery("select id from cloudstore_codefolder where parentid = ?", ids.get(i));
            while (rs.next()) {
                ids.add(rs.getString("id"));
            }
        }
        for (String id : ids) {
            rs.executeUpdate("update cloudstore_codefolder set deleted = 1, modifytime = current_timestamp where id = ?", id);
            rs.executeUpdate("update cloudstore_codesegment set deleted = 1, modifytime = current_timestamp where folderid = ?", id);
        }
        return true;
    }

    public boolean releaseApi(String appId, User user) {
        throw new UnsupportedOperationException("area C");
    }

    public boolean cancelReleaseApi(String appIds, User user) {
        throw new UnsupportedOperationException("area C");
    }

    public String copyFolder(String folderId, String targetId, boolean keepName, User user, boolean gray) {
        throw new UnsupportedOperationException("area C");
    }

    public static List<Map<String, Object>> edesignList() {
        throw new UnsupportedOperationException("area C");
    }
}
