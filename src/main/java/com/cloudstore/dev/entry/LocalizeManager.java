/*
 * Copies the released output for the given comma-separated app ids from ReleaseManager.releaseDir
 * into a new folder cloudstore/localize/<unId> under the system root and returns its absolute
 * path.
 */
package com.cloudstore.dev.entry;

import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.dev.util.FileUtils;
import com.cloudstore.ecode.cmd.ReleaseManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

import weaver.security.util.SecurityMethodUtil;

/**
 * 已发布文件本地化
 */
public class LocalizeManager {

    /**
     * 将应用（逗号分隔的id）已发布的文件复制到系统根路径下新的本地化文件夹，返回该文件夹路径
     */
    public static String localizePath(String appIds) throws IOException {
        File target = new File(EcodeUtil.getRootPath() + "cloudstore/localize/" + EcodeUtil.unId());
        // The folder is created even when no id matches, so an empty or null id list still returns
        // the path of an empty folder.
        target.mkdirs();
        for (String appId : StringUtils.split(StringUtils.defaultString(appIds), ",")) {
            File released = new File(ReleaseManager.releaseDir(), appId);
            // An id is copied only if SecurityMethodUtil.isValidPath accepts it and a directory of
            // that name exists in the release folder; other ids are skipped.
            if (SecurityMethodUtil.isValidPath(appId) && released.isDirectory()) {
                FileUtils.copy(released, target);
            }
        }
        return target.getAbsolutePath();
    }
}
