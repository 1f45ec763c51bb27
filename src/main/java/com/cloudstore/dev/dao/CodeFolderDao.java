/*
 * Manages the folder tree that holds each app's code. A top-level folder is the app itself, and
 * every folder stores its app's id in rootfolder. Besides reading, renaming and ordering folders,
 * it gives each app a config folder holding configLoad.js and configLoad_default.js, whose text is
 * built by configContent. It also deletes an app together with its files, versions and released
 * output. Config files are created and replaced through CodeEditDao, so every change becomes a new
 * version.
 */
package com.cloudstore.dev.dao;

import com.alibaba.fastjson.JSON;
import com.cloudstore.dev.bean.Folder;

import com.cloudstore.dev.util.FileUtils;
import com.cloudstore.ecode.cmd.ReleaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import weaver.conn.RecordSet;
import weaver.security.util.SecurityMethodUtil;

/**
 * 代码文件夹（parentid为root的文件夹即应用）
 */
public class CodeFolderDao {

    /**
     * 置顶：排在同级文件夹的最前面
     */
    public void topping(String folderId) {
        // Takes the smallest showorder among the siblings and subtracts one. For example, siblings
        // at 0, 3 and 5 put the folder at -1. The folder itself is counted in the minimum, so
        // topping it again lowers it further.
        new RecordSet().executeUpdate("update cloudstore_codefolder set showorder = (select min(showorder) - 1 from cloudstore_codefolder"
                + " where parentid = (select parentid from cloudstore_codefolder where id = ?)) where id = ?", folderId, folderId);
    }

    public boolean islocked(String folderId) {
        // getFolder never returns null, so an unknown id gives false rather than an error.
        return "y".equals(getFolder(folderId).getIslocked());
    }

    public String getRootFolder(String folderId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select rootfolder from cloudstore_codefolder where id = ?", folderId);
        // Empty string when the folder does not exist.
        return rs.next() ? rs.getString("rootfolder") : "";
    }

    public void updateFolderName(String folderId, String name, int userId, String clientIp) {
        new RecordSet().executeUpdate("update cloudstore_codefolder set name = ?, userid = ?, clientip = ?, modifytime = current_timestamp where id = ?",
                name, userId, clientIp, folderId);
    }

    /**
     * 获取文件夹，不存在时返回空的文件夹
     */
    public Folder getFolder(String folderId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select * from cloudstore_codefolder where id = ?", folderId);
        return rs.next() ? toFolder(rs) : new Folder();
    }

    public static Folder toFolder(RecordSet rs) {
        Folder folder = new Folder();
        folder.setId(rs.getString("id"));
        folder.setName(rs.getString("name"));
        folder.setParentId(rs.getString("parentid"));
        folder.setAttribute(rs.getString("attribute"));
        folder.setUserid(rs.getInt("userid"));
        folder.setTypeId(rs.getString("typeid"));
        folder.setAppId(rs.getString("appid"));
        folder.setStatus(rs.getString("status"));
        folder.setGray(rs.getString("gray"));
        folder.setIslocked(rs.getString("islocked"));
        folder.setShowOrder(rs.getInt("showorder"));
        folder.setCreateTime(rs.getString("createtime"));
        folder.setModifyTime(rs.getString("modifytime"));
        return folder;
    }

    /** 配置文件：应用的配置项及默认配置项 */
    public static final List<String> CONFIG_FILES = Arrays.asList("configLoad.js", "configLoad_default.js");

    /**
     * 配置文件的内容：以应用id登记配置项（json）的js语句，默认配置项的应用id前加default_
     */
    public static String configContent(String appId, Map<String, Object> items) {
        // For example, appId abc with items {"x":1} gives window["ecodeConfig_abc"] = {"x":1};
        return "window[\"ecodeConfig_" + appId + "\"] = " + JSON.toJSONString(items) + ";";
    }

    /**
     * 替换配置文件的内容（保存为新版本），配置文件不存在时返回false
     */
    public boolean configUpdate(String id, String content) {
        RecordSet rs = new RecordSet();
        // Only non-deleted files whose attribute is config or non-code can be replaced this way.
        rs.executeQuery("select 1 from cloudstore_codesegment where id = ? and deleted = 0 and attribute in ('config', 'non-code')", id);
        if (!rs.next()) {
            return false;
        }
        // Saved with no compiled content and user id 0.
        new CodeEditDao().saveVersion(id, content, null, 0);
        return true;
    }

    public void initAllConfFolder() {
        initAllConfLoad();
    }

    /**
     * 为每个应用补齐配置文件夹及其中缺少的配置文件
     */
    public void initAllConfLoad() {
        RecordSet rs = new RecordSet();
        for (String appId : appIds()) {
            // Reuses an existing config folder of the app; otherwise a new id is generated.
            rs.executeQuery("select id from cloudstore_codefolder where parentid = ? and attribute = 'config' and deleted = 0", appId);
            String folderId = rs.next() ? rs.getString("id") : UUID.randomUUID().toString().replace("-", "");
            // When the lookup counted no rows, the generated id is inserted as a folder named
            // config directly under the app, with rootfolder set to the app id.
            if (rs.getCounts() == 0) {
                rs.executeUpdate("insert into cloudstore_codefolder (id, name, parentid, rootfolder, attribute, userid) values (?, 'config', ?, ?, 'config', 0)",
                        folderId, appId, appId);
            }
            for (String name : CONFIG_FILES) {
                // Only missing files are created, so running this again adds nothing for an app
                // that is already set up.
                if (new CodeSegmentDao().configId(appId, name).isEmpty()) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("folderId", folderId);
                    params.put("name", name);
                    params.put("type", "js");
                    params.put("attribute", "config");
                    params.put("userId", 0);
                    // configLoad.js registers under the app id, and configLoad_default.js under
                    // default_ followed by the app id. Both start with an empty item map, which
                    // serializes as {}.
                    params.put("content", configContent(name.equals(CONFIG_FILES.get(0)) ? appId : "default_" + appId, new HashMap<String, Object>()));
                    new CodeEditDao().addFile(params);
                }
            }
        }
    }

    /**
     * 未删除的应用id，condition为附加的查询条件
     */
    private List<String> appIds(String condition) {
        List<String> ids = new ArrayList<String>();
        RecordSet rs = new RecordSet();
        // condition is appended as-is, so it must begin with a space and "and". Results are
        // ordered by showorder, then by createtime.
        rs.executeQuery("select id from cloudstore_codefolder where parentid = 'root' and deleted = 0" + condition + " order by showorder, createtime");
        while (rs.next()) {
            ids.add(rs.getString("id"));
        }
        return ids;
    }

    public List<String> appIds() {
        return appIds("");
    }

    /**
     * 应用的灰度目录id，没有时为空
     */
    public String findGrayFolder(String folderId) {
        RecordSet rs = new RecordSet();
        // A gray folder is found through its sourceid pointing at the given folder; only the first
        // match is returned.
        rs.executeQuery("select id from cloudstore_codefolder where sourceid = ? and gray = 'y' and deleted = 0", folderId);
        return rs.next() ? rs.getString("id") : "";
    }

    public List<String> releasedIds() {
        return appIds(" and status = 'released'");
    }

    /**
     * 只有存在且未删除的应用可以发布
     */
    public boolean allowRelease(String appId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select 1 from cloudstore_codefolder where id = ? and parentid = 'root' and deleted = 0", appId);
        // Unlike AuthDao.allowRelease, this checks only that the id is a live top-level folder.
        return rs.next();
    }

    /**
     * 应用是否需要授权
     */
    public boolean isGrand(String appId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select grand from cloudstore_codefolder where id = ?", appId);
        // Only the exact value "y" counts; a missing folder gives false.
        return rs.next() && "y".equals(rs.getString("grand"));
    }

    /**
     * 删除插件：应用及其下所有文件夹、文件、附件和已发布的文件
     */
    public void delPlugin(String folderId) {
        RecordSet rs = new RecordSet();
        // Versions are deleted before files because this subquery finds them through the file
        // rows.
        rs.executeUpdate("delete from cloudstore_sourcecode where segmentid in (select id from cloudstore_codesegment where rootfolder = ?)", folderId);
        rs.executeUpdate("delete from cloudstore_codesegment where rootfolder = ?", folderId);
        // Removes the app row itself plus every folder whose rootfolder is the app.
        rs.executeUpdate("delete from cloudstore_codefolder where rootfolder = ? or id = ?", folderId, folderId);
        // The released directory is removed only when the id passes
        // SecurityMethodUtil.isValidPath.
        if (SecurityMethodUtil.isValidPath(folderId)) {
            FileUtils.delete(new File(ReleaseManager.releaseDir(), folderId));
        }
        // releaseInit runs whether or not a directory was removed.
        ReleaseManager.releaseInit();
    }
}
