/*
 * Serves the code-app endpoints under /ecode/app: authorization keys, authorization codes, the
 * list of authorized apps, and app configuration. Each handler resolves the session user through
 * HrmUserVarify and returns early when EcodeUtil.checkUser refuses it. Otherwise it hands the work
 * to a fresh AppAuthManager, AuthDao, CodeSegmentDao, CodeFolderDao or ReleaseDao and serializes a
 * HashMap to a plain-text JSON string with fastjson. Every response starts with status and
 * api_status set to true, and nothing is shared between calls. configUpdate is the only handler
 * with a required order of steps: it writes the config first and then releases the app.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.cloudstore.dev.dao.AuthDao;
import com.cloudstore.dev.dao.CodeFolderDao;
import com.cloudstore.dev.dao.CodeSegmentDao;
import com.cloudstore.dev.entry.AppAuthManager;
import com.cloudstore.dev.exception.EcodeException;
import com.cloudstore.dev.service.impl.ExceptionEnum;
import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.ecode.dao.ReleaseDao;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

@Path("/ecode/app")
public class EcodeAppApi {

    /**
     * Returns whatever AppAuthManager.authKey produces under the "authKey" key. There is only a
     * generic catch, so any failure is reported with the ExceptionEnum.ERROR code and message.
     */
    @GET
    @Path("/authKey")
    @Produces(MediaType.TEXT_PLAIN)
    public String authKey(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // The map is built before the try so that the early return and both catch paths write into
        // the same response object.
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            // A refused user gets status and api_status still true plus hasRight false, so callers
            // must read hasRight and not only api_status.
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            AppAuthManager authManager = new AppAuthManager();
            result.put("authKey", authManager.authKey());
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
     * Records the authCode request parameter against the caller's UID under the literal scope
     * "submitApp" via AuthDao.authorized. On success the response carries no payload beyond the
     * two status flags.
     */
    @GET
    @Path("/authorized")
    @Produces(MediaType.TEXT_PLAIN)
    public String authorized(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            // Read as-is, so a missing parameter reaches AuthDao as null.
            String authCode = request.getParameter("authCode");
            int userId = user.getUID();

            AuthDao authDao = new AuthDao();
            authDao.authorized(authCode, "submitApp", userId);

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
     * Identical to authorized except for the scope literal "submitDevelop", so a change to the
     * shared flow has to be made in both handlers.
     */
    @GET
    @Path("/tmpAuth")
    @Produces(MediaType.TEXT_PLAIN)
    public String tmpAuth(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String authCode = request.getParameter("authCode");
            int userId = user.getUID();

            AuthDao authDao = new AuthDao();
            authDao.authorized(authCode, "submitDevelop", userId);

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
     * Generates a key for an app id and returns it under "authKey", the same key name the authKey
     * endpoint uses.
     */
    @GET
    @Path("/generateAppKey")
    @Produces(MediaType.TEXT_PLAIN)
    public String generateAppKey(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String appId = request.getParameter("appId");
            String initialAppId = request.getParameter("initialAppId");
            // A non-blank initialAppId replaces appId; isNotBlank treats null, empty and
            // whitespace-only as blank. For example, appId=a1 with initialAppId=" " keeps a1,
            // while initialAppId=b2 sends b2 to generateAppKey.
            if (StringUtils.isNotBlank(initialAppId)) {
                appId = initialAppId;
            }

            AppAuthManager authManager = new AppAuthManager();
            result.put("authKey", authManager.generateAppKey(appId));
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
     * Returns AuthDao.appList under "datas". No request parameters are read.
     */
    @GET
    @Path("/authList")
    @Produces(MediaType.TEXT_PLAIN)
    public String authList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            AuthDao authDao = new AuthDao();
            result.put("datas", authDao.appList());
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
     * Loads the configuration map for the appId parameter from CodeSegmentDao.configJson. fastjson
     * nests it under "config" in the response.
     */
    @GET
    @Path("/config/get")
    @Produces(MediaType.TEXT_PLAIN)
    public String configGet(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String appId = request.getParameter("appId");
            CodeSegmentDao codeSegmentDao = new CodeSegmentDao();
            Map map = codeSegmentDao.configJson(appId);
            result.put("config", map);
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
     * Writes new config content to the record identified by id, then re-releases the app
     * identified by appId on behalf of the caller. Unlike the other handlers, its catch blocks
     * leave status as it was set at the start.
     */
    @POST
    @Path("/config/update")
    @Produces(MediaType.TEXT_PLAIN)
    public String configUpdate(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String id = request.getParameter("id");
            String appId = request.getParameter("appId");
            String content = request.getParameter("content");

            CodeFolderDao codeFolderDao = new CodeFolderDao();
            // A false return is turned into an EcodeException(ERROR). This skips the release step
            // and routes the failure through the EcodeException branch.
            boolean flag = codeFolderDao.configUpdate(id, content);
            if (!flag) {
                throw new EcodeException(ExceptionEnum.ERROR);
            }

            // Runs only after configUpdate returned true. If releaseApi throws, the handler does
            // not undo the config write, and the client still sees api_status false.
            ReleaseDao releaseDao = new ReleaseDao();
            releaseDao.releaseApi(appId, user);

        } catch (EcodeException e) {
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

}
