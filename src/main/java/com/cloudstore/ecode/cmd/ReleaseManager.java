/*
 * Builds the init scripts and styles that load every released application, and works out which
 * applications a user sees. init.js and init.css are made by joining the SDK text with the
 * application files found under the release directory. A user whose visible set differs from the
 * default gets files named from a hash of that set; they are created on first request and removed
 * by releaseInit whenever publishing changes, so they are then rebuilt lazily.
 */
package com.cloudstore.ecode.cmd;

import com.cloudstore.dev.constant.PathConst;
import com.cloudstore.dev.dao.CodeFolderDao;
import com.cloudstore.dev.entry.EcodeManager;
import com.cloudstore.dev.service.impl.CodingService;
import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.dev.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import weaver.conn.RecordSet;
import weaver.hrm.User;

/**
 * init文件（加载所有已发布应用的js、css）的生成，及用户可见的应用
 */
public class ReleaseManager {

    /** 已发布且未删除的应用 */
    private static final String RELEASED = "select f.id, f.sourceid from cloudstore_codefolder f where f.parentid = 'root' and f.deleted = 0 and f.status = 'released'";

    /**
     * 发布文件夹：自定义发布路径开启时为该路径，否则为系统根路径下的默认目录
     */
    public static File releaseDir() {
        String custom = EcodeManager.releasePath();
        // A null release path means the custom path is off.
        return new File(custom != null ? custom : EcodeUtil.getRootPath() + PathConst.DEFAULT_CATEGORY);
    }

    /**
     * 是否屏蔽该用户的已发布代码（配置项 blockCode/用户id 为y）
     */
    public static boolean checkBlockCode(User user) {
        // The key is the numeric user id as text; a null user is never blocked.
        return user != null && "y".equals(EcodeManager.getValue("blockCode", String.valueOf(user.getUID())));
    }

    public static List<String> initListForUser(User user) {
        return initListForUser(user, false);
    }

    /**
     * 用户的init文件地址；可见的应用与默认的不同时，生成该用户可见应用的init文件；设计模式下包含灰度应用
     */
    public static List<String> initListForUser(User user, boolean designStatus) {
        List<String> urls = new ArrayList<String>();
        // A null user gets no URLs and no files are written.
        if (user == null) {
            return urls;
        }
        // Design mode takes every released id from CodeFolderDao, gray ones included, instead of
        // filtering by scope.
        List<String> appIds = designStatus ? new CodeFolderDao().releasedIds() : validAppIdListForUser(user);
        String name = "init";
        // Lists are compared in order. An equal list reuses the shared init files; otherwise a
        // name-based UUID of the list text, for example "[a, b]", minus its dashes gives a
        // 32-character suffix, so users with the same set share one file.
        if (!appIds.equals(defaultAppIdListForUser(user))) {
            name = "init_" + UUID.nameUUIDFromBytes(appIds.toString().getBytes()).toString().replace("-", "");
        }
        String route = EcodeManager.releaseRoute(EcodeManager.releasePath());
        for (String type : Arrays.asList("js", "css")) {
            File file = new File(releaseDir(), name + "." + type);
            // Existing files are reused as they are; after publishing changes, releaseInit deletes
            // the init_ files so they are rebuilt here.
            if (!file.exists()) {
                write(file, content(type, appIds), false);
            }
            urls.add(route + file.getName());
        }
        return urls;
    }

    /**
     * 默认加载的应用：所有已发布的非灰度应用
     */
    public static List<String> defaultAppIdListForUser(User user) {
        List<String> ids = new ArrayList<String>();
        RecordSet rs = new RecordSet();
        // Gray applications are left out, in the same order as the per-user list, so the equality
        // check in initListForUser only differs when visibility really differs.
        rs.executeQuery(RELEASED + " and f.gray <> 'y' order by f.showorder, f.createtime");
        while (rs.next()) {
            ids.add(rs.getString("id"));
        }
        return ids;
    }

    /**
     * 用户可见的已发布应用：灰度应用及开启作用域限制时的应用须在其作用范围内；可见灰度应用的原应用不再加载
     */
    public static List<String> validAppIdListForUser(User user) {
        List<String> ids = new ArrayList<String>();
        if (user == null) {
            return ids;
        }
        // When scope limiting is on, ordinary applications also need a matching scope row.
        boolean scopeLimit = "y".equals(EcodeManager.getValue("system", "scopeLimit"));
        RecordSet rs = new RecordSet();
        // Parameters in order: the scope flag, security level, user id, department, first
        // subcompany, and user id again for role membership. A row passes when it is non-gray with
        // scope limiting off, or when a scope row covers the user's level and matches everyone,
        // the user, the department, the subcompany or one of the user's roles.
        rs.executeQuery(RELEASED + " and (f.gray <> 'y' and ? <> 'y' or exists (select 1 from ecode_appscope s where s.appid = f.id"
                + " and ? between s.seclevelmin and s.seclevelmax and (s.objtype = 'all' or s.objtype = 'user' and s.objid = ?"
                + " or s.objtype = 'department' and s.objid = ? or s.objtype = 'subcompany' and s.objid = ?"
                + " or s.objtype = 'role' and s.objid in (select roleid from hrmrolemembers where resourceid = ?)))) order by f.showorder, f.createtime",
                scopeLimit ? "y" : "n", user.getSeclevel(), user.getUID(), user.getUserDepartment(), user.getUserSubCompany1(), user.getUID());
        List<String> sources = new ArrayList<String>();
        while (rs.next()) {
            ids.add(rs.getString("id"));
            sources.add(rs.getString("sourceid"));
        }
        // A visible gray copy replaces its original: if gray app G has sourceid A and both are
        // visible, A is dropped and only G loads.
        ids.removeAll(sources);
        return ids;
    }

    /**
     * 写默认的init文件
     */
    public static void autoWriteInit(String type, String content, boolean append) {
        write(new File(releaseDir(), "init." + type), content, append);
    }

    private static void write(File file, String content, boolean append) {
        try {
            // Append mode reads the current text first, and a missing file reads as ""; IO
            // failures become unchecked.
            FileUtils.write(file, append ? FileUtils.read(file) + content : content);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 重新生成js及css的init文件
     */
    public static void releaseInit() {
        releaseInit("js");
        releaseInit("css");
    }

    /**
     * 重新生成默认的init文件（屏蔽已发布代码时不含应用）及屏蔽代码时使用的init文件，并清除按用户生成的init文件
     */
    public static void releaseInit(String type) {
        boolean blocked = "y".equals(EcodeManager.getValue("system", "blockCode"));
        // With blocking on, the default file holds only the SDK part for js and nothing for css.
        autoWriteInit(type, content(type, blocked ? new ArrayList<String>() : defaultAppIdListForUser(null)), false);
        // The block variant is always written without applications, so that it is ready whenever
        // blocking applies to a user.
        write(new File(EcodeUtil.getRootPath() + "cloudstore/dev/blockInit/init." + type), content(type, new ArrayList<String>()), false);
        // Only per-user files of this type are removed, which forces initListForUser to rebuild
        // them with the current content.
        File[] files = releaseDir().listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().startsWith("init_") && file.getName().endsWith("." + type)) {
                file.delete();
            }
        }
    }

    /**
     * init文件内容：js为SDK内容加上各应用的js文件，css为各应用的css文件
     */
    private static String content(String type, List<String> appIds) {
        StringBuilder init = new StringBuilder();
        if ("js".equals(type)) {
            // Only the js file starts with the SDK and the wea js text; css gets application files
            // alone.
            init.append(CodingService.ecodeSDKContent()).append("\n").append(CodingService.weaJsContent()).append("\n");
        }
        for (String appId : appIds) {
            // Each application's output is read from a folder named by its id in the release
            // directory.
            append(init, new File(releaseDir(), appId), "." + type);
        }
        return init.toString();
    }

    private static void append(StringBuilder init, File dir, String suffix) {
        File[] files = dir.listFiles();
        // A missing application folder contributes nothing.
        if (files == null) {
            return;
        }
        // Sorting by path keeps the concatenation order the same across runs and platforms.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                append(init, file, suffix);
            } else if (file.getName().endsWith(suffix)) {
                init.append(FileUtils.read(file)).append("\n");
            }
        }
    }
}
