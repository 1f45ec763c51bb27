package com.cloudstore.ecode.cmd;

import java.util.List;
import weaver.hrm.User;

/**
 * init文件的生成及用户可见的应用
 */
public class ReleaseManager {

    public static boolean checkBlockCode(User user) {
        throw new UnsupportedOperationException("area C");
    }

    public static List<String> initListForUser(User user, boolean designStatus) {
        throw new UnsupportedOperationException("area C");
    }

    public static List<String> initListForUser(User user) {
        throw new UnsupportedOperationException("area C");
    }

    public static List<String> defaultAppIdListForUser(User user) {
        throw new UnsupportedOperationException("area C");
    }

    public static List<String> validAppIdListForUser(User user) {
        throw new UnsupportedOperationException("area C");
    }

    public static void autoWriteInit(String type, String content, boolean append) {
        throw new UnsupportedOperationException("area C");
    }

    public static void releaseInit(String type) {
        throw new UnsupportedOperationException("area C");
    }
}
