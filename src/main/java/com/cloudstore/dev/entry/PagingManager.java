package com.cloudstore.dev.entry;

import com.cloudstore.dev.bean.EcodeBlock;
import com.cloudstore.dev.bean.EdesignAppScope;
import com.cloudstore.dev.bean.Folder;
import com.cloudstore.dev.bean.HrmRole;
import com.cloudstore.dev.bean.Permission;
import java.util.List;
import java.util.Map;
import weaver.hrm.User;

/**
 * 分页列表
 */
public class PagingManager {

    public Map<String, Object> releaseList(Folder folder, int num, int size) {
        throw new UnsupportedOperationException("area C");
    }

    public Map<String, Object> scopeList(int num, int size, EdesignAppScope scope, User user) {
        throw new UnsupportedOperationException("area C");
    }

    public Map<String, Object> releaseListAuthorized(Folder folder, User user, int num, int size) {
        throw new UnsupportedOperationException("area D");
    }

    public Map<String, Object> permissionList(Permission permission, int num, int size) {
        throw new UnsupportedOperationException("area D");
    }

    public Map<String, Object> roleList(HrmRole role, int num, int size) {
        throw new UnsupportedOperationException("area D");
    }

    public Map<String, Object> userList(String name, int num, int size) {
        throw new UnsupportedOperationException("area D");
    }

    public Map<String, Object> blockList(int num, int size, EcodeBlock block, User user) {
        throw new UnsupportedOperationException("area D");
    }

    public List<TreeType> search(String key) {
        throw new UnsupportedOperationException("area D");
    }

    public List<TreeType> searchDir(String key) {
        throw new UnsupportedOperationException("area D");
    }

    public List<TreeType> searchCode(String key) {
        throw new UnsupportedOperationException("area D");
    }
}
