package com.cloudstore.ecode.dao;

import javax.servlet.http.HttpServletRequest;
import java.util.List;
import java.util.Map;
import weaver.hrm.User;

/**
 * 文件、文件夹的增删改及发布
 */
public class ReleaseDao {

    public boolean deleteFile(String id, User user) {
        throw new UnsupportedOperationException("area B");
    }

    public boolean markFile(String id, String type, User user) {
        throw new UnsupportedOperationException("area B");
    }

    public boolean updateFile(HttpServletRequest request, User user) {
        throw new UnsupportedOperationException("area B");
    }

    public boolean addFolder(HttpServletRequest request, User user) {
        throw new UnsupportedOperationException("area B");
    }

    public boolean deleteFolder(String folderId, User user) {
        throw new UnsupportedOperationException("area B");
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
