package com.cloudstore.dev.entry;

import java.util.List;
import weaver.hrm.User;

/**
 * 应用权限
 */
public class AuthorityManager {

    public String hasRightByFolder(String rootFolder, User user) {
        throw new UnsupportedOperationException("area B");
    }

    public List<TreeType> checkPermission(List<TreeType> list, User user) {
        throw new UnsupportedOperationException("area D");
    }
}
