/*
 * Exposes the ecode module's administrative and runtime HTTP endpoints under the /ecode path, each
 * returning a JSON string built from a per-request map. Nearly every handler has the same shape:
 * seed status and api_status as true, resolve the caller through HrmUserVarify, and reply with
 * hasRight=false when EcodeUtil.checkUser, isAdmin or a named right fails; otherwise it delegates
 * to a DAO, manager or service and records the outcome. Most switches are stored through
 * EcodeManager.setValue under a type/key pair such as system/fixedVersion, and sync reads those
 * same pairs back on every call. Each handler catches its own exceptions and turns them into
 * api_status=false plus an ExceptionEnum code and message.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.cloudstore.dev.constant.PathConst;
import com.cloudstore.dev.dao.AuthDao;
import com.cloudstore.dev.dao.CodeFolderDao;
import com.cloudstore.dev.dao.CodeSegmentDao;
import com.cloudstore.dev.dao.FixVersionDao;
import com.cloudstore.dev.dao.SourceCodeDao;
import com.cloudstore.dev.entry.AuthorityManager;
import com.cloudstore.dev.entry.CusDatasManager;
import com.cloudstore.dev.entry.EcodeManager;
import com.cloudstore.dev.entry.LicenseManager;
import com.cloudstore.dev.entry.LocalizeManager;
import com.cloudstore.dev.entry.PagingManager;
import com.cloudstore.dev.entry.PluginManager;
import com.cloudstore.dev.entry.TreeType;
import com.cloudstore.dev.exception.EcodeException;
import com.cloudstore.dev.service.impl.CodingService;
import com.cloudstore.dev.service.impl.ExceptionEnum;
import com.cloudstore.dev.service.impl.SyncService;
import com.cloudstore.dev.util.DESUtil;
import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.dev.util.FileUtils;
import com.cloudstore.dev.util.LicenseUtil;
import com.cloudstore.ecode.bean.Folder;
import com.cloudstore.ecode.cmd.EcodeInit;
import com.cloudstore.ecode.cmd.ReleaseManager;
import com.cloudstore.ecode.dao.ExportDao;
import com.cloudstore.ecode.dao.ReleaseDao;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.general.Util;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;
import weaver.hrm.company.DepartmentComInfo;
import weaver.hrm.company.SubCompanyComInfo;
import weaver.hrm.resource.ResourceComInfo;
import weaver.systeminfo.SystemEnv;

/**
 * Holds no instance fields, so nothing is shared between requests inside this class; all state
 * that outlives a request sits behind EcodeManager, the DAOs, the database and the file system.
 */
@Path("/ecode")
public class EcodeApi {

    /**
     * Page-facing startup call that reports which init script and stylesheet the caller should
     * load and, for a logged-in user, a profile block plus the fixedVersion value. It skips
     * checkUser, so anonymous callers reach it and get only the init resources and a version from
     * EcodeUtil.unId().
     */
    @GET
    @Path("/sync")
    @Produces({MediaType.TEXT_PLAIN})
    public String sync(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // In this handler status stays true on every path, and api_status is the real success
        // flag; both are put first so they are present even on the early return for anonymous
        // callers.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            // The showEdesign cookie is found by name, and the loop never breaks, so if several
            // cookies share that name the last one wins.
            Cookie[] cookies=request.getCookies();
            String showEdesign="";
            if(cookies != null){
                for(Cookie cookie:cookies){
                    if("showEdesign".equals(cookie.getName())){
                        showEdesign=cookie.getValue();
                    }
                }
            }
            // When system/blockCode is exactly "y", no init keys are added at all; any other
            // stored value, including null, falls through to the per-user checks.
            String blockCode = EcodeManager.getValue("system", "blockCode");
            if(!"y".equals(blockCode)){
                // checkBlockCode chooses the fixed blockInit files instead of the released ones,
                // but those paths are added only for a logged-in user, so an anonymous caller in
                // this branch gets no init keys.
                boolean flag = ReleaseManager.checkBlockCode(user);
                if(flag){
                    if(user != null){
                        result.put("blockCode",true);
                        result.put("defaultJs","/cloudstore/dev/blockInit/init.js");
                        result.put("defaultCss","/cloudstore/dev/blockInit/init.css");
                    }
                }else{
                    // Design mode is requested only when a user exists and the cookie is literally
                    // "true"; for example, the cookie value "TRUE" or no login both give false.
                    boolean designStatus = false;
                    if(user != null && "true".equals(showEdesign)){
                        designStatus = true;
                    }
                    // Only the suffix picks the key: a path ending in .js fills initJs, one ending
                    // in .css fills initCss, and anything else is ignored. A later match
                    // overwrites an earlier one, so with two .js entries only the last is
                    // returned.
                    List<String> urlList = ReleaseManager.initListForUser(user,designStatus);
                    for(String s:urlList){
                        if(s.trim().endsWith(".js")){
                            result.put("initJs",s);
                        }else if(s.trim().endsWith(".css")){
                            result.put("initCss",s);
                        }
                    }
                }
            }
            // Anonymous callers stop here with the init keys and a fixedVersion from unId, and
            // receive no _data block.
            if(user == null){
                result.put("fixedVersion", EcodeUtil.unId());
                return JSON.toJSONString(result);
            }
            // _data carries the platform and module versions, the caller's HR profile and the
            // edesign list.
            Map<String, Object> datas = new HashMap<String, Object>();
            Map<String, Object> cloudstore = new HashMap<String, Object>();
            cloudstore.put("_ecologyVersion", EcodeUtil.ecologyVersion());
            cloudstore.put("_ecodeVersion", EcodeUtil.ecodeVersion());
            datas.put("_cloudstore", cloudstore);
            Map<String, Object> userData = new HashMap<String, Object>();
            ResourceComInfo resourceComInfo = new ResourceComInfo();
            DepartmentComInfo departmentComInfo = new DepartmentComInfo();
            SubCompanyComInfo subCompanyComInfo = new SubCompanyComInfo();
            // The UID is used as an int only for FixVersionDao, and as a string for every ComInfo
            // lookup.
            int userId = user.getUID();
            String uid = String.valueOf(userId);
            userData.put("id", uid);
            userData.put("resourceId", uid);
            userData.put("loginId", resourceComInfo.getLoginID(uid));
            userData.put("firstName", resourceComInfo.getFirstname(uid));
            userData.put("lastName", resourceComInfo.getLastname(uid));
            userData.put("resourceName", resourceComInfo.getResourcename(uid));
            // Department and subcompany details are resolved in a second step from the ids stored
            // on the resource record, not from the User object.
            String departId = resourceComInfo.getDepartmentID(uid);
            String subComId = resourceComInfo.getSubCompanyID(uid);
            userData.put("departmentId", departId);
            userData.put("departmentName", departmentComInfo.getDepartmentname(departId));
            userData.put("departmentMark", departmentComInfo.getDepartmentmark(departId));
            userData.put("subCompanyId", subComId);
            userData.put("subCompanyName", subCompanyComInfo.getSubCompanyname(subComId));
            userData.put("secLevel", resourceComInfo.getSeclevel(uid));
            datas.put("_user", userData);
            // _edesign is always filled from ReleaseDao.edesignList for a logged-in user, whatever
            // the showEdesign cookie says.
            datas.put("_edesign", ReleaseDao.edesignList());
            result.put("_data", datas);
            // With system/fixedVersion = "y", a non-blank cacheVersion is used for everyone; if it
            // is blank, FixVersionDao supplies a per-user value. With the switch off, each call
            // returns a new unId. For example, once initCache has stored cacheVersion "123", every
            // user receives 123. A non-numeric cacheVersion makes Integer.valueOf throw, and the
            // handler ends in the catch with api_status false.
            boolean fixedVersion = "y".equals(EcodeManager.getValue("system", "fixedVersion"));
            result.put("fixedVersionSwitch", fixedVersion);
            if (fixedVersion) {
                String cacheVersion = EcodeManager.getValue("system", "cacheVersion");
                if (StringUtils.isNotBlank(cacheVersion)) {
                    result.put("fixedVersion", Integer.valueOf(cacheVersion));
                } else {
                    result.put("fixedVersion", FixVersionDao.getVersion(userId));
                }
            } else {
                result.put("fixedVersion", EcodeUtil.unId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 初始化fixedVersion
     *
     * @param request
     * @param response
     * @return
     */
    @POST
    @Path("/initCache")
    @Produces({MediaType.TEXT_PLAIN})
    public String initCache(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // Existing comment aside, this handler stores the switch that sync reads to decide between
        // a shared version, per-user versions and a new value on each call.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            // A failed check returns at once with api_status still true and hasRight false, so
            // clients must read hasRight as well as api_status.
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // value=y turns fixed versioning on and stores a new cacheVersion from unId. value=n
            // clears FixVersionDao and then switches off. Any other value, including a missing
            // one, changes nothing but still reports success.
            String value = request.getParameter("value");
            if ("y".equals(value)) {
                // fixedVersion is written before cacheVersion, so a sync that runs between the two
                // writes sees the switch on and reads the cacheVersion stored at that moment.
                EcodeManager.setValue("system", "fixedVersion", value);
                EcodeManager.setValue("system", "cacheVersion", String.valueOf(EcodeUtil.unId()));
            } else if ("n".equals(value)) {
                FixVersionDao.clear();
                EcodeManager.setValue("system", "fixedVersion", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * Admin-only utility that either builds an export package or checks an import file, depending
     * on flag. Every call that gets past the check, even one with no recognised flag, ends by
     * running EcodeInit.initAppId.
     */
    @GET
    @Path("/test")
    @Produces({MediaType.TEXT_PLAIN})
    public String test(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            String flag = request.getParameter("flag");
            if ("export".equals(flag)) {
                // Each export option is a y/n parameter copied onto a Folder, which here only
                // carries options into ExportDao.build; anything other than exactly "y" means
                // false.
                String appIds = request.getParameter("folderIds");
                boolean isLock = "y".equals(request.getParameter("islocked"));
                boolean keepAppId = "y".equals(request.getParameter("keepAppId"));
                boolean withType = "y".equals(request.getParameter("withType"));
                Folder folder = new Folder();
                folder.setLockFlag(isLock);
                folder.setKeepAppId(keepAppId);
                folder.setWithType(withType);
                result.put("url", new ExportDao().build(appIds, folder));
            } else if ("importCheck".equals(flag)) {
                // For importCheck the folderIds parameter carries a single file id, parsed with
                // Util.getIntValue before it is passed to ExportDao.importCheck.
                int fileId = Util.getIntValue(request.getParameter("folderIds"));
                result.put("datas", new ExportDao().importCheck(fileId));
            }
            // initAppId runs after either branch and also when neither ran; if the export or the
            // check throws, it is skipped.
            new EcodeInit().initAppId();
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * Returns translated labels for the caller's language plus a short language code. No admin
     * check is made, and on failure nothing beyond the two status flags is added.
     */
    @GET
    @Path("/multilang")
    @Produces({MediaType.TEXT_PLAIN})
    public String multilang(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);

        try {
            User user = HrmUserVarify.getUser(request, response);
            Map<String, String> labels = new HashMap<>();
            if (user != null) {
                // Labels are filled only for a logged-in user; each id from
                // EcodeUtil.multiLabelIds becomes a string key, so id 123 maps "123" to its text
                // in the user's language.
                List<Integer> labelIdList = EcodeUtil.multiLabelIds();
                for (Integer i : labelIdList) {
                    String name = SystemEnv.getHtmlLabelName(i, user.getLanguage());
                    labels.put(String.valueOf(i), name);
                }
            }
            String language = "";
            // A null user counts as language 0 and hits the default branch. Only 7, 8 and 9 map to
            // ZH, EN and ZH_CP; any other language leaves the code empty.
            switch (user == null ? 0 : user.getLanguage()) {
                case 7:
                    language = "ZH";
                    break;
                case 8:
                    language = "EN";
                    break;
                case 9:
                    language = "ZH_CP";
                    break;
                default:
                    break;
            }
            result.put("language", language);
            result.put("labels", labels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }


    /**
     * 入库
     *
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("/save")
    @Produces({MediaType.TEXT_PLAIN})
    public String save(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // Any logged-in user, not only one passing checkUser, can trigger CusDatasManager.save.
        // The catch only prints, so the reply carries api_status true even when save throws.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (user != null) {
                new CusDatasManager().save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 获取配置压缩包
     *
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("/saveZip")
    @Produces({MediaType.TEXT_PLAIN})
    public String saveZip(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (user != null) {
                // The URL is the download path with the numeric id from saveZip appended directly:
                // a prefix P and id 42 give P42, with no separator added. Anonymous callers get no
                // url key.
                int id = new CusDatasManager().saveZip();
                String url = EcodeUtil.getDownloadPath() + id;
                result.put("url", url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 批量取消发布
     *
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("/cancelRelease")
    @Produces({MediaType.TEXT_PLAIN})
    public String cancelRelease(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // Each folder id that CodeFolderDao reports as released is cancelled one at a time
            // through a new ReleaseDao. An exception on one id stops the loop, leaving earlier ids
            // cancelled and later ones untouched.
            CodeFolderDao folderDao = new CodeFolderDao();
            List<String> idList = folderDao.releasedIds();
            for (String id : idList) {
                new ReleaseDao().cancelReleaseApi(id, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/datakey")
    @Produces({MediaType.TEXT_PLAIN})
    public String datakey(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // Writes the type/key/value triple straight into EcodeManager, so this one call can
            // set any switch the other handlers manage, such as system/blockCode or
            // system/fixedVersion. Parameters are passed as received, including null when absent.
            String datatype = request.getParameter("datatype");
            String datakey = request.getParameter("datakey");
            String datavalue = request.getParameter("datavalue");
            EcodeManager.setValue(datatype, datakey, datavalue);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 初始化所有配置文件夹
     *
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("/initAllConfFolder")
    @Produces({MediaType.TEXT_PLAIN})
    public String initAllConfFolder(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // Delegates entirely to CodeFolderDao.initAllConfFolder; the handler adds only the
            // permission check and the standard error mapping.
            CodeFolderDao folderDao = new CodeFolderDao();
            folderDao.initAllConfFolder();
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    @GET
    @Path("/reinitializeConfigLoad")
    @Produces({MediaType.TEXT_PLAIN})
    public String reinitializeConfigLoad(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            CodeFolderDao folderDao = new CodeFolderDao();
            RecordSet rs = new RecordSet();
            // Flags every configLoad.js and configLoad_default.js segment with attribute config or
            // non-code as deleted before initAllConfLoad regenerates them. Rows are flagged, not
            // removed.
            String sql = "update cloudstore_codesegment set deleted = 1 where " +
                "(attribute = 'config' or attribute = 'non-code') and (name = 'configLoad.js' or name = 'configLoad_default.js')";
            rs.executeUpdate(sql);
            folderDao.initAllConfLoad();
            // config/init is set to y only after both earlier steps succeed; if either throws, the
            // flag keeps its previous value.
            EcodeManager.setValue("config", "init", "y");
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 初始化根目录
     *
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("/initRootFolder")
    @Produces({MediaType.TEXT_PLAIN})
    public String initRootFolder(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // Wall-clock time around initRootFolder is reported as text such as "350ms"; the timer
            // covers only the DAO call, not the permission check.
            long start = System.currentTimeMillis();
            new CodeSegmentDao().initRootFolder();
            long end = System.currentTimeMillis();
            result.put("initTime", (end - start) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 扫描升级包
     *
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("/scanUpgradePackage")
    @Produces({MediaType.TEXT_PLAIN})
    public String scanUpgradePackage(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // Same timing pattern as initRootFolder, reported under the same initTime key, here
            // for PluginManager.scanUpgradePackage.
            long start = System.currentTimeMillis();
            new PluginManager().scanUpgradePackage();
            long end = System.currentTimeMillis();
            result.put("initTime", (end - start) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    @GET
    @Path("/autoMergeConfig")
    @Produces({MediaType.TEXT_PLAIN})
    public String autoMergeConfig(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // No request parameters reach CodingService.autoMergeConfig; the handler only gates
            // and maps errors.
            CodingService service = new CodingService();
            service.autoMergeConfig();
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/generate")
    @Produces({MediaType.TEXT_PLAIN})
    public String generate(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // A non-blank appId releases just that app through ReleaseDao.releaseApi; a missing or
            // blank one releases everything through SyncService.releaseAll.
            String appId = request.getParameter("appId");
            if(StringUtils.isNotBlank(appId)){
                new ReleaseDao().releaseApi(appId, user);
            }else{
                SyncService service = new SyncService();
                service.releaseAll();
            }
        } catch (EcodeException e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", e.getExceptionEnum().getCode());
            result.put("msg", e.getExceptionEnum().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    /**
     * 返回附件的原文和解密后的内容
     *
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("/allAttachment")
    @Produces({MediaType.TEXT_PLAIN})
    public String allAttachment(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // Reads one cloudstore_sourcecode row by attachId through a bound parameter and
            // returns both the stored text and the readable text.
            int id = Util.getIntValue(request.getParameter("attachId"));
            RecordSet rs = new RecordSet();
            String sql = "select content,encrypted from cloudstore_sourcecode where id = ?";

            rs.executeQuery(sql, id);
            if (rs.next()) {
                String content = rs.getString("content");
                result.put("originContent", content);
                String encrypted = rs.getString("encrypted");
                // Only rows flagged y, in any case, are decrypted with DESUtil and then
                // URL-decoded as UTF-8, in that order. For unencrypted rows, resContent equals
                // originContent.
                if (StringUtils.equalsIgnoreCase("y", encrypted)) {
                    content = DESUtil.getInstance().decrypt(content);
                    content = URLDecoder.decode(content, "UTF-8");
                }
                result.put("resContent", content);
            }
            // datas is added even when no row matched, from EcodeManager.find with the same id.
            result.put("datas", EcodeManager.find(id));
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 删除数据库所有id<=0的sourcecode的内容
     *
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("/repaire0attach")
    @Produces({MediaType.TEXT_PLAIN})
    public String repaire0attach(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);

        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            RecordSet rs = new RecordSet();
            // Removes every cloudstore_sourcecode row whose id is zero or negative in a single
            // statement; rows with positive ids are never touched.
            String sql = "delete from cloudstore_sourcecode where id <= 0";
            rs.executeUpdate(sql);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    @GET
    @Path("/list0attach")
    @Produces({MediaType.TEXT_PLAIN})
    public String list0attach(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);

        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            RecordSet rs = new RecordSet();
            int id = Util.getIntValue(request.getParameter("attachId"));
            String sql = "select * from cloudstore_sourcecode where id <= 0";
            rs.executeQuery(sql,id);
            List<Map<String,Object>> list = new ArrayList<>();
            // Each row with id <= 0 becomes a map of id, readable content and the raw encrypted
            // flag. Encrypted rows are decrypted and URL-decoded as in allAttachment.
            while (rs.next()){
                Map<String,Object> map = new HashMap<>(3);
                int rowId = rs.getInt("id");
                String content = rs.getString("content");
                result.put("originContent", content);
                String encrypted = rs.getString("encrypted");
                if (StringUtils.equalsIgnoreCase("y", encrypted)) {
                    content = DESUtil.getInstance().decrypt(content);
                    content = URLDecoder.decode(content, "UTF-8");
                }
                map.put("content",content);
                map.put("id",rowId);
                map.put("encrypted",encrypted);
                list.add(map);
            }
            result.put("datas",list);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    @GET
    @Path("/backAllAttachment")
    @Produces({MediaType.TEXT_PLAIN})
    public String backAllAttachment(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // backUpAllAttachNew returns a string that is passed through unchanged under
            // otherParams.
            SourceCodeDao dao = new SourceCodeDao();
            String res = dao.backUpAllAttachNew();
            result.put("otherParams",res);

        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/backAllAttachmentv2")
    @Produces({MediaType.TEXT_PLAIN})
    public String backAllAttachmentv2(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // Same as backAllAttachment except that deleteAllAttach runs first, so the backup
            // starts only after it returns; if the delete throws, no backup is attempted.
            SourceCodeDao dao = new SourceCodeDao();
            dao.deleteAllAttach();
            String res = dao.backUpAllAttachNew();
            result.put("otherParams",res);

        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/debug")
    @Produces({MediaType.TEXT_PLAIN})
    public String openDebug(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();

        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // debug=y, in any case, stores system/debug and immediately runs SyncService.generate.
            // debug=n only stores the flag, and any other value leaves both untouched.
            String debug = request.getParameter("debug");
            if("y".equalsIgnoreCase(debug)){
                EcodeManager.setValue("system","debug","y");
                SyncService syncService = new SyncService();
                syncService.generate();
            }else if("n".equalsIgnoreCase(debug)){
                EcodeManager.setValue("system","debug","n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/openScopeLimit")
    @Produces({MediaType.TEXT_PLAIN})
    public String openScopeLimit(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();

        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // Stores system/scopeLimit as lowercase y or n whatever case was sent; other values
            // are ignored and still reported as success.
            String scopeLimit = request.getParameter("scopeLimit");
            if("y".equalsIgnoreCase(scopeLimit)){
                EcodeManager.setValue("system","scopeLimit","y");
            }else if("n".equalsIgnoreCase(scopeLimit)){
                EcodeManager.setValue("system","scopeLimit","n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }
    @GET
    @Path("/listLicense")
    @Produces({MediaType.TEXT_PLAIN})
    public String listLicense(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            String ip = Util.null2String(request.getParameter("ip"));
            String licenseCode = Util.null2String(request.getParameter("licenseCode"));
            if(!ip.matches("^[0-9a-zA-Z\\.:]+$")){
                ip = "";
            }
            if(!licenseCode.matches("^[a-zA-Z0-9]{0,32}$")){
                licenseCode = "";
            }
            // No login or admin check is made in this handler; the list comes from
            // LicenseManager.getLicenseList called with null.
            LicenseManager licenseManager = new LicenseManager();
            List<Map<String,String>> list = licenseManager.getLicenseList(null);
            result.put("license", list);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/getLicenseInfo")
    @Produces({MediaType.TEXT_PLAIN})
    public String getLicenseInfo(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();

        result.put("status", true);
        result.put("api_status", true);
        try {
            // Combines the current license map from LicenseManager with the license list, cid,
            // company name and license code from LicenseUtil. Like listLicense, it checks no user.
            LicenseManager licenseManager = new LicenseManager();
            Map map = licenseManager.getLicense();
            result.put("license", map);
            result.put("licenseList",LicenseUtil.licenseList());

            result.put("cid", LicenseUtil.getCid());
            result.put("companyName", LicenseUtil.getCompanyName());
            result.put("licenseCode",LicenseUtil.getLicenseCode());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/dataAuthority")
    public String dataAuthority(@Context HttpServletRequest request, @Context HttpServletResponse response) {

        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("api_status", false);
        try {

            if (!EcodeUtil.checkUser(HrmUserVarify.getUser(request, response))) {
                result.put("api_status", true);
                result.put("hasRight", false);
                return result.toString();
            }
            String value = request.getParameter("value");
            // Only y or n, in any case, is stored, keeping the case that was sent, so "Y" is
            // stored as "Y". Other values are ignored but still reported as success.
            if("y".equalsIgnoreCase(value)||"n".equalsIgnoreCase(value)){
                EcodeManager.setValue("system","dataAuthority",value);
            }
            result.put("api_status", true);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
    @POST
    @Path("/setCache")
    public String setCache(@Context HttpServletRequest request, @Context HttpServletResponse response) {

        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("api_status", false);

        try {

            if (!EcodeUtil.checkUser(HrmUserVarify.getUser(request, response))) {
                result.put("api_status", true);
                result.put("hasRight", false);
                return result.toString();
            }
            // Same y/n rule as dataAuthority, here for system/fixedVersionSwitch. Any other value
            // throws INVALID_PARAMS, and because the catch only prints, the client gets api_status
            // false with no code or msg.
            String value = request.getParameter("value");
            if("y".equalsIgnoreCase(value)||"n".equalsIgnoreCase(value)){
                EcodeManager.setValue("system","fixedVersionSwitch",value);
            }else{
                throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
            }
            result.put("api_status", true);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * 获取ecode角色列表
     *
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("/ecodeSysList")
    @Produces({MediaType.TEXT_PLAIN})
    public String ecodeSysList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            // Gated by the CodingOnline:Front-end right rather than checkUser; the role map from
            // EcodeUtil.ecodeRoleList is returned under the key "date".
            if (!HrmUserVarify.checkUserRight("CodingOnline:Front-end", user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            Map<String, Object> map = EcodeUtil.ecodeRoleList();
            result.put("date", map);
        } catch (Exception e) {
            result.put("api_status", false);
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/openUpgrade")
    @Produces({MediaType.TEXT_PLAIN})
    public String openUpgrade(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);

        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // Stores autoUpgrade/init as lowercase y or n from the upgrade parameter, accepted in
            // any case; other values change nothing.
            String value = request.getParameter("upgrade");
            if (StringUtils.equalsIgnoreCase("y", value)) {
                EcodeManager.setValue("autoUpgrade", "init", "y");
            } else if (StringUtils.equalsIgnoreCase("n", value)) {
                EcodeManager.setValue("autoUpgrade", "init", "n");
            }
        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/localize")
    @Produces({MediaType.TEXT_PLAIN})
    public String localize(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // The raw appIds parameter is handed to LocalizeManager.localizePath, and the path it
            // returns is sent back unchanged.
            String appIds = request.getParameter("appIds");
            String localizePath = LocalizeManager.localizePath(appIds);
            result.put("localizePath", localizePath);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    @GET
    @Path("/upgradeEcode")
    @Produces({MediaType.TEXT_PLAIN})
    public String upgradeEcode(@Context HttpServletRequest request, @Context HttpServletResponse response){
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            // Only admin users may run the upgrade; the check uses isAdmin rather than checkUser.
            if(!user.isAdmin()){
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            String basePath = EcodeUtil.getRootPath();
            // Reachability is recorded in system/access4cs as y or n on every call, before any
            // version check, so a failed connection is remembered even though nothing is
            // downloaded.
            boolean accessToCloudstore = EcodeUtil.accessCloudstore();
            if(!accessToCloudstore){
                EcodeManager.setValue("system","access4cs","n");
                result.put("api_status", false);
                result.put("msg", ExceptionEnum.CONNECT_CS_ERROE.getMessage());
                result.put("code", ExceptionEnum.CONNECT_CS_ERROE.getCode());
                return JSON.toJSONString(result);
            }else{
                EcodeManager.setValue("system","access4cs","y");
            }if(accessToCloudstore){
                // When checkVersion returns true the files are downloaded: success replies
                // DOWNLOAD_RELOAD with api_status still true, and failure replies
                // DEMO_DOWNLOAD_FAIL. When it returns false the reply is NOT_NEED_UPGRADE with
                // api_status false.
                boolean flag = EcodeUtil.checkVersion(basePath);
                if (flag) {
                    boolean res = EcodeUtil.downLoadFile(basePath);
                    if(!res){
                        result.put("api_status", false);
                        result.put("msg", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getMessage());
                        result.put("code", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getCode());
                        return JSON.toJSONString(result);
                    }
                    result.put("msg", ExceptionEnum.DOWNLOAD_RELOAD.getMessage());
                    result.put("code", ExceptionEnum.DOWNLOAD_RELOAD.getCode());
                }else{
                    result.put("api_status", false);
                    result.put("msg", ExceptionEnum.NOT_NEED_UPGRADE.getMessage());
                    result.put("code", ExceptionEnum.NOT_NEED_UPGRADE.getCode());
                    return JSON.toJSONString(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/search")
    @Produces({MediaType.TEXT_PLAIN})
    public String search(@Context HttpServletRequest request, @Context HttpServletResponse response){
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request,response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            String key = request.getParameter("key");
            String type = request.getParameter("type");
            List<TreeType> list = null;
            PagingManager pagingManager = new PagingManager();
            // type picks the search: "dir" uses searchDir, "code" uses searchCode, and anything
            // else, including null, uses the general search.
            if("dir".equals(type)){
                list = pagingManager.searchDir(key);
            }else if("code".equals(type)){
                list = pagingManager.searchCode(key);
            }else{
                list = pagingManager.search(key);
            }

            // Results pass through AuthorityManager.checkPermission for this user before
            // returning, so even a caller passing checkUser sees only what that filter keeps.
            AuthorityManager authority = new AuthorityManager();
            list = authority.checkPermission(list,user);
            result.put("list", list);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    @POST
    @Path("/setReleasePath")
    @Produces({MediaType.TEXT_PLAIN})
    public String setReleasePath(@Context HttpServletRequest request, @Context HttpServletResponse response){
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // With status=y, the path must pass three checks before anything is written:
            // EcodeUtil.isValidPath, lying inside the root path after canonical resolution, and
            // being an existing directory. The first two failures throw ILLEGAL_PATH and the last
            // throws INVALID_PATH.
            String status = request.getParameter("status");
            String releasePath = request.getParameter("releasePath");
            if("y".equals(status)){
                // 校验路径的真实性和合法性
                if(StringUtils.isBlank(releasePath) || !EcodeUtil.isValidPath(releasePath)){
                    throw new EcodeException(ExceptionEnum.ILLEGAL_PATH);
                }
                // 非法路径，需要位于项目根路径之下
                String root = EcodeUtil.getRootPath();
                if(!isUnderRoot(releasePath, root)){
                    throw new EcodeException(ExceptionEnum.ILLEGAL_PATH);
                }
                // A path that does not exist, or one that names a plain file, fails isDirectory
                // and gives INVALID_PATH.
                File target = new File(releasePath);
                // 指定路径必须是文件夹
                if(!target.isDirectory()){
                    throw new EcodeException(ExceptionEnum.INVALID_PATH);
                }
                // 自定义配置路径变更日志记录
                String originPath = EcodeManager.releasePath();
                if(originPath!=null&&new File(originPath).exists()){
                    new BaseBean().writeLog("ecode自定义配置路径变更");
                    new BaseBean().writeLog("ecode自定义配置路径变更 原路径："+originPath);
                    new BaseBean().writeLog("ecode自定义配置路径变更 新路径："+releasePath);
                }
                // Every entry under the root's DEFAULT_CATEGORY folder is copied into the target
                // with FileUtils.copy before the setting is saved, so a copy error leaves the
                // stored releasePath unchanged.
                String from = EcodeUtil.getRootPath()+ PathConst.DEFAULT_CATEGORY;
                File[] files = new File(from).listFiles();
                if(files!=null) {
                    for (File f : files) {
                        FileUtils.copy(f, target);
                    }
                }
            }
            // Any status other than y skips validation and copying and passes releasePath and
            // status straight to setValueByStatus, which decides what is stored.
            EcodeManager.setValueByStatus("system","releasePath",releasePath,status);
        } catch (EcodeException e){
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", e.getExceptionEnum().getCode());
            result.put("msg", e.getExceptionEnum().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);

    }

    /**
     * Both paths are made canonical, which resolves .. segments and symbolic links, and are then
     * compared ignoring case. The root itself counts as inside; otherwise the target must start
     * with the root plus a separator, so with root /app, /app/conf passes while /app2 does not.
     */
    private static boolean isUnderRoot(String path, String root) throws IOException {
        String base = new File(root).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        if (target.equalsIgnoreCase(base)) {
            return true;
        }
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.toLowerCase().startsWith(prefix.toLowerCase());
    }

    @GET
    @Path("/themeAuthCheck")
    @Produces({MediaType.TEXT_PLAIN})
    public String themeAuthCheck(@Context HttpServletRequest request,
                                 @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("api_status", true);
        result.put("status", true);
        try {
            // getUser is called but no right is checked. authRemind's whole map is merged into the
            // response, and on failure remind is forced to "0".
            HrmUserVarify.getUser(request, response);
            String folderId = request.getParameter("folderId");
            AuthDao authDao = new AuthDao();
            Map res = authDao.authRemind(folderId);
            result.putAll(res);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("remind", "0");
        }
        return JSON.toJSONString(result);
    }



    /**
     * 删除插件
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("/delPlugin")
    @Produces({MediaType.TEXT_PLAIN})
    public String delPlugin(@Context HttpServletRequest request,
                                 @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("api_status", true);
        result.put("status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // Deletes the plugin for folderId through CodeFolderDao after the checkUser gate; a
            // failure only adds remind="0" and leaves api_status true.
            String folderId = request.getParameter("folderId");
            CodeFolderDao codeFolderDao = new CodeFolderDao();
            codeFolderDao.delPlugin(folderId);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("remind", "0");
        }
        return JSON.toJSONString(result);
    }

    /**
     * 获取默认或有效的应用列表及初始化文件列表
     * @param request
     * @param response
     * @return
     */
    @GET
    @Path("/initList")
    @Produces({MediaType.TEXT_PLAIN})
    public String initList(@Context HttpServletRequest request,
                            @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            // status=y asks ReleaseManager for the default app list and anything else for the
            // valid list. The init entry uses the one-argument initListForUser, unlike sync, which
            // also passes a design flag. No user check is made here.
            String status = request.getParameter("status");
            if("y".equals(status)){
                result.put("list", ReleaseManager.defaultAppIdListForUser(user));
            }else{
                result.put("list", ReleaseManager.validAppIdListForUser(user));
            }
            result.put("init",ReleaseManager.initListForUser(user));

        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    @GET
    @Path("/blockReleaseCode")
    @Produces({MediaType.TEXT_PLAIN})
    public String blockReleaseCode(@Context HttpServletRequest request, @Context HttpServletResponse response){
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            // Admin-only. dataValue is stored as system/blockCode before the init files are
            // rewritten, and sync reads that key on every call.
            if (!user.isAdmin()) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            String value = request.getParameter("dataValue");
            EcodeManager.setValue("system", "blockCode", value);
            // With y, the js init file is rewritten to hold only ecodeSDKContent and weaJsContent,
            // each followed by a newline and each skipped when blank, and the css init is written
            // empty. Any other value re-releases both init files through
            // ReleaseManager.releaseInit.
            if("y".equals(value)){
                StringBuilder init = new StringBuilder();
                String ecodeSDKContent = CodingService.ecodeSDKContent();
                String weaJs = CodingService.weaJsContent();
                if(StringUtils.isNotBlank(ecodeSDKContent)){
                    init.append(ecodeSDKContent).append("\n");
                }
                if(StringUtils.isNotBlank(weaJs)){
                    init.append(weaJs).append("\n");
                }
                ReleaseManager.autoWriteInit("js",init.toString(),false);
                ReleaseManager.autoWriteInit("css","",false);
            }else{
                ReleaseManager.releaseInit("js");
                ReleaseManager.releaseInit("css");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

}
