/*
 * Static helpers shared by the ecode code. They check permissions through right codes, read the
 * client address, hand out process-wide integer ids and resolve the system root path that every
 * file location is built on. Other helpers read versions, labels and role assignments from the
 * database and store files as system files. The rest reach the cloud store to compare versions and
 * unpack an upgrade archive through FileUtils.unzip.
 */
package com.cloudstore.dev.util;

import com.cloudstore.dev.api.util.HttpManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 * ecode通用工具
 */
public class EcodeUtil {

    /** ecode版本文件，相对系统根路径 */
    public static final String VERSION_FILE = "cloudstore/dev/version.txt";

    /**
     * Starts at the current epoch seconds and is raised atomically by one per call, so ids handed
     * out within one process never repeat, even across threads.
     */
    private static final AtomicInteger ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    /**
     * 在线编码权限：管理员或拥有CodingOnline:Front-end权限
     */
    public static boolean checkUser(User user) {
        return HrmUserVarify.checkUserRight("CodingOnline:Front-end", user);
    }

    /**
     * 编辑md文件的权限
     */
    public static boolean checkMdRight(User user) {
        return HrmUserVarify.checkUserRight("CodingOnline:Markdown", user);
    }

    /**
     * ecode模块管理员
     */
    public static boolean isAdmin(User user) {
        return HrmUserVarify.checkUserRight("CodingOnline:Admin", user);
    }

    public static String clientIp(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtils.isBlank(ip)) {
            return request.getRemoteAddr();
        }
        // Only the first entry of a proxy chain is kept: a header of "a, b" gives "a". A blank or
        // missing header falls back to the socket address.
        return ip.split(",")[0].trim();
    }

    /**
     * 生成一个不重复的整数id
     */
    public static int unId() {
        return ID.incrementAndGet();
    }

    /**
     * 系统根路径，以路径分隔符结尾
     */
    public static String getRootPath() {
        // The default is relative to the working directory. A configured value without a trailing
        // separator gets one added, so "root" becomes "root/" on Unix, and callers can append
        // relative paths directly.
        String root = System.getProperty("ecology.root", "target" + File.separator + "ecology" + File.separator);
        return root.endsWith(File.separator) || root.endsWith("/") ? root : root + File.separator;
    }

    /**
     * 路径中不能有上级目录及非法字符
     */
    public static boolean isValidPath(String path) {
        // Null fails. So does any ".." anywhere, and any of * ? " < > | or a NUL character;
        // "a/../b" is rejected and "a/b.js" passes.
        return path != null && !path.contains("..") && !path.matches(".*[*?\"<>|\\x00].*");
    }

    /**
     * 系统版本
     */
    public static String ecologyVersion() {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select cversion from license");
        // Only the first row of the license table is used; with no row the result is empty.
        return rs.next() ? rs.getString("cversion") : "";
    }

    /**
     * ecode版本，记录在系统根路径下的版本文件中
     */
    public static String ecodeVersion() {
        // A missing or unreadable version file yields an empty string, because FileUtils.read
        // swallows the IOException.
        return FileUtils.read(new File(getRootPath() + VERSION_FILE)).trim();
    }

    /**
     * ecode使用的多语言标签id
     */
    public static List<Integer> multiLabelIds() {
        List<Integer> ids = new ArrayList<Integer>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select labelid from ecode_label order by labelid");
        while (rs.next()) {
            ids.add(rs.getInt("labelid"));
        }
        return ids;
    }

    /**
     * ecode的权限及拥有各权限的角色
     */
    public static Map<String, Object> ecodeRoleList() {
        // Insertion order keeps the rights in rightid order. Because of the inner joins, a right
        // with no role assigned is absent rather than mapped to an empty list.
        Map<String, Object> rights = new LinkedHashMap<String, Object>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select d.rightdetail, r.id, r.rolesmark, r.rolesname from systemrightdetail d join systemrightroles sr on sr.rightid = d.rightid"
                + " join hrmroles r on r.id = sr.roleid where d.rightdetail like 'CodingOnline:%' order by d.rightid, r.id");
        while (rs.next()) {
            Map<String, Object> role = new HashMap<String, Object>();
            role.put("roleId", rs.getInt("id"));
            role.put("rolesMark", rs.getString("rolesmark"));
            role.put("rolesName", rs.getString("rolesname"));
            ((List<Object>) rights.computeIfAbsent(rs.getString("rightdetail"), k -> new ArrayList<Object>())).add(role);
        }
        return rights;
    }

    /**
     * 云商店地址
     */
    public static String cloudstoreUrl() {
        return System.getProperty("cloudstore.url", "https://appstore.example");
    }

    /**
     * 系统文件的下载地址，后接文件id
     */
    public static String getDownloadPath() {
        return "/weaver/weaver.file.FileDownload?fileid=";
    }

    /**
     * 保存为系统文件（系统根路径下的文件及文件表中的记录），返回文件id
     */
    public static int saveFile(String name, byte[] content) throws IOException {
        // Each call gets its own directory named by unId, so two files with the same name never
        // overwrite each other.
        File file = new File(getRootPath() + "filesystem/ecode/" + unId() + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        RecordSet rs = new RecordSet();
        rs.executeUpdate("insert into imagefile (imagefilename, filerealpath) values (?, ?)", name, file.getAbsolutePath());
        // The id is read back as the highest id stored for this exact absolute path, which the
        // unique directory makes specific to this call.
        rs.executeQuery("select max(imagefileid) id from imagefile where filerealpath = ?", file.getAbsolutePath());
        rs.next();
        return rs.getInt("id");
    }

    /**
     * 云商店能否连接
     */
    public static boolean accessCloudstore() {
        // Reachable means any non-null response body.
        return new HttpManager().get(cloudstoreUrl()) != null;
    }

    /**
     * 云商店上的ecode版本与本地（basePath下的版本文件）不同时需要升级
     */
    public static boolean checkVersion(String basePath) {
        byte[] version = new HttpManager().get(cloudstoreUrl() + "/ecode/version");
        String latest = version == null ? "" : new String(version, StandardCharsets.UTF_8).trim();
        // An empty or unreachable remote version always gives false. When the local file is
        // missing it reads as "", so any non-empty remote version gives true.
        return !latest.isEmpty() && !latest.equals(FileUtils.read(new File(basePath + VERSION_FILE)).trim());
    }

    /**
     * 下载云商店的ecode升级包并解压到basePath
     */
    public static boolean downLoadFile(String basePath) {
        byte[] zip = new HttpManager().get(cloudstoreUrl() + "/ecode/ecode.zip");
        if (zip == null || zip.length == 0) {
            return false;
        }
        try {
            // A traversal entry or I/O error makes this return false, but entries already written
            // before the failure stay on disk.
            FileUtils.unzip(zip, new File(basePath));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
