/*
 * Manages permission records that tie an object (objectId, objectType, permission) to either a
 * folder or a folder type. It also supplies the role, user and folder lists used when choosing
 * what to grant. List endpoints build a filter bean and merge the map returned by PagingManager
 * into the response. Write endpoints fill a Permission bean and call PermissionDao. All handlers
 * share the same envelope: status and api_status true, hasRight false on a refused user, and code
 * and msg on failure. update rejects non-admins, and folderlist uses EcodeUtil.isAdmin to choose
 * between the full and the authorized listing.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.cloudstore.dev.bean.Folder;
import com.cloudstore.dev.bean.HrmRole;
import com.cloudstore.dev.bean.Permission;
import com.cloudstore.dev.dao.FolderTypeDao;
import com.cloudstore.dev.dao.PermissionDao;
import com.cloudstore.dev.entry.PagingManager;
import com.cloudstore.dev.exception.EcodeException;
import com.cloudstore.dev.service.impl.ExceptionEnum;
import com.cloudstore.dev.util.EcodeUtil;

import java.util.HashMap;
import java.util.List;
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

import weaver.general.Util;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

@Path("/ecode/permission")
public class EcodePermissionApi {

    /**
     * Pages the permission records matching folderId and typeId. Both are set on the filter as
     * given, even when null.
     */
    @GET
    @Path("/list")
    @Produces(MediaType.TEXT_PLAIN)
    public String list(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String folderId = request.getParameter("folderId");
            String typeId = request.getParameter("typeId");
            // Uses the single-argument getIntValue with no explicit default, unlike the other list
            // handlers, which pass 1 and 10.
            int num = Util.getIntValue(request.getParameter("pageNum"));
            int size = Util.getIntValue(request.getParameter("pageSize"));

            Permission permission = new Permission();
            permission.setFolderId(folderId);
            permission.setTypeId(typeId);

            PagingManager pagingManager = new PagingManager();
            Map map = pagingManager.permissionList(permission, num, size);
            result.putAll(map);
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
     * Pages roles, optionally filtered by rolesMark and roleId, with page defaults of 1 and 10.
     */
    @GET
    @Path("/roleList")
    @Produces(MediaType.TEXT_PLAIN)
    public String roleList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            int num = Util.getIntValue(request.getParameter("pageNum"), 1);
            int size = Util.getIntValue(request.getParameter("pageSize"), 10);
            // roleId defaults to -1, and only a positive value is set on the filter, so a missing,
            // zero or negative roleId means no role filter.
            int roleId = Util.getIntValue(request.getParameter("roleId"), -1);
            String flag = request.getParameter("flag");
            String rolesMark = request.getParameter("rolesMark");

            HrmRole role = new HrmRole();
            role.setRolesMark(rolesMark);
            if (roleId > 0) {
                role.setRoleId(roleId);
            }
            // Any flag other than exactly "all" (case-sensitive; null included) sets the fixed
            // right id 2398 on the filter. Only flag=all lists without it.
            if (!"all".equals(flag)) {
                role.setRightId(2398);
            }

            PagingManager pagingManager = new PagingManager();
            Map map = pagingManager.roleList(role, num, size);
            result.putAll(map);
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
     * Pages users by the userName parameter, which is passed as-is and may be null. The catch
     * block leaves status at its initial true.
     */
    @POST
    @Path("/userList")
    @Produces(MediaType.TEXT_PLAIN)
    public String userList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            int num = Util.getIntValue(request.getParameter("pageNum"), 1);
            int size = Util.getIntValue(request.getParameter("pageSize"), 10);
            String userName = request.getParameter("userName");

            PagingManager pagingManager = new PagingManager();
            Map map = pagingManager.userList(userName, num, size);
            result.putAll(map);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }

        return JSON.toJSONString(result);
    }

    /**
     * Pages the folders the permission screen can target, filtered by id, name and folder type.
     */
    @GET
    @Path("/folderlist")
    @Produces(MediaType.TEXT_PLAIN)
    public String folderlist(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            int num = Util.getIntValue(request.getParameter("pageNum"), 1);
            int size = Util.getIntValue(request.getParameter("pageSize"), 10);
            String folderName = request.getParameter("folderName");
            String typeId = request.getParameter("typeId");
            String folderId = request.getParameter("folderId");


            // Besides the caller's id and name filters, the bean always pins parentId to "root",
            // attribute to "system" and userid to the caller's UID.
            Folder folder = new Folder();
            folder.setId(folderId);
            folder.setName(folderName);
            folder.setParentId("root");
            folder.setAttribute("system");
            folder.setUserid(user.getUID());

            FolderTypeDao typeDao = new FolderTypeDao();
            // typeId is expanded to a list of type ids through FolderTypeDao. The list is applied
            // only when non-null and non-empty, so an unknown or blank typeId leaves typeIds unset
            // rather than filtering to nothing.
            List<String> subIdList = typeDao.getTypeIdList(typeId);
            if (subIdList != null && subIdList.size() > 0) {
                folder.setTypeIds(subIdList);
            }

            Map map = null;
            PagingManager pagingManager = new PagingManager();
            // Admins get releaseList over all matching folders. Everyone else goes through
            // releaseListAuthorized, which also receives the user.
            if (EcodeUtil.isAdmin(user)) {
                map = pagingManager.releaseList(folder, num, size);
            } else {
                map = pagingManager.releaseListAuthorized(folder, user, num, size);
            }
            result.putAll(map);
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
     * Creates one permission record attached to either a folder or a type, never both.
     */
    @POST
    @Path("/add")
    @Produces(MediaType.TEXT_PLAIN)
    public String add(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String folderId = request.getParameter("folderId");
            String typeId = request.getParameter("typeId");
            String objectId = request.getParameter("objectId");
            String objectType = request.getParameter("objectType");
            String permission = request.getParameter("permission");

            // Exactly one of folderId and typeId must be non-blank. For example, folderId=f1 with
            // typeId="" passes; both blank, or f1 with t1, throws INVALID_PARAMS, which the
            // EcodeException branch reports with its own code.
            if (StringUtils.isBlank(folderId) && StringUtils.isBlank(typeId)) {
                throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
            }
            if (StringUtils.isNotBlank(folderId) && StringUtils.isNotBlank(typeId)) {
                throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
            }

            // objectId, objectType and permission are not checked here and are stored as given,
            // null included.
            Permission per = new Permission();
            per.setFolderId(folderId);
            per.setTypeId(typeId);
            per.setObjectId(objectId);
            per.setObjectType(objectType);
            per.setPermission(permission);

            PermissionDao dao = new PermissionDao();
            dao.add(per);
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
     * Changes the permission value or object of an existing record and is restricted to admins.
     */
    @POST
    @Path("/update")
    @Produces(MediaType.TEXT_PLAIN)
    public String update(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            if (EcodeUtil.isAdmin(user)) {

                // Both checks below run only for admins; a non-admin skips them and reaches the
                // hasRight branch.
                int id = Util.getIntValue(request.getParameter("id"));
                String permission = request.getParameter("permission");
                String objectId = request.getParameter("objectId");

                // Rejects any id of zero or below with INVALID_PARAMS.
                if (id <= 0) {
                    throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
                }

                // At least one of permission and objectId must be non-blank. The blank one is
                // still set on the bean as given, and PermissionDao.update decides how to treat
                // it.
                if (StringUtils.isBlank(permission) && StringUtils.isBlank(objectId)) {
                    throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
                }

                Permission per = new Permission();
                per.setId(id);
                per.setPermission(permission);
                per.setObjectId(objectId);

                PermissionDao dao = new PermissionDao();
                dao.update(per);
            } else {
                // A non-admin gets hasRight false without an exception, so status and api_status
                // both stay true.
                result.put("hasRight", false);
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
     * Passes the raw ids parameter to PermissionDao.delete. There is no EcodeException branch, so
     * every failure is reported with the generic ERROR code and message.
     */
    @POST
    @Path("/delete")
    @Produces(MediaType.TEXT_PLAIN)
    public String delete(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String ids = request.getParameter("ids");
            PermissionDao dao = new PermissionDao();
            dao.delete(ids);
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
