/*
 * Exposes the ecode online code-editing back end as JAX-RS endpoints under /cloudstore/ecode, each
 * returning a JSON string that fastjson builds from a HashMap. Every handler follows the same
 * path. It resolves the logged-in User from the servlet request and response, gates on
 * EcodeUtil.checkUser (some handlers also accept admins or checkMdRight), and reads request
 * parameters. Some handlers then screen those parameters with SecurityMethodUtil.isValidPath and
 * with folder lock and permission checks. The work is delegated to a DAO, ReleaseDao,
 * CodingService, PagingManager or EcodeManager, and no state is kept between calls because each
 * request creates its own objects. Failures never escape a handler: status stays true, api_status
 * becomes false, and code and msg come from the EcodeException's enum or from ExceptionEnum.ERROR,
 * while a refused user gets hasRight false instead.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cloudstore.dev.api.util.HttpManager;
import com.cloudstore.dev.bean.CodeSegment;
import com.cloudstore.dev.bean.EdesignAppScope;
import com.cloudstore.dev.bean.Folder;
import com.cloudstore.dev.dao.CodeEditDao;
import com.cloudstore.dev.dao.CodeFolderDao;
import com.cloudstore.dev.dao.CodeSegmentDao;
import com.cloudstore.dev.dao.EdesignDao;
import com.cloudstore.dev.dao.FolderTypeDao;
import com.cloudstore.dev.entry.AuthorityManager;
import com.cloudstore.dev.entry.DemoManager;
import com.cloudstore.dev.entry.EcodeManager;
import com.cloudstore.dev.entry.PagingManager;
import com.cloudstore.dev.exception.EcodeException;
import com.cloudstore.dev.service.impl.CodingService;
import com.cloudstore.dev.service.impl.ExceptionEnum;
import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.ecode.dao.ReleaseDao;

import java.util.ArrayList;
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
import weaver.security.util.SecurityMethodUtil;

/**
 * Every method path below is appended to this base, so getOne answers /cloudstore/ecode/one;
 * responses are declared text/plain even though the body is JSON text.
 */
@Path("/cloudstore/ecode")
public class CodingOnlineApi {


	/**
	 * 根据code的id获取单个code的信息
	 * @param request
	 * @param response
	 * @return
	 */
    @GET
	@Path("/one")
	@Produces({MediaType.TEXT_PLAIN})
	public String getOne(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// Both flags start true; a successful read leaves them unchanged and adds data, and a
		// refused user gets hasRight false with the flags still as set here.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			// Admins skip the role check entirely; other users need either checkUser or
			// checkMdRight to pass, and the second check below narrows what a user admitted by
			// checkMdRight alone may read.
			if (!user.isAdmin()) {
				if (!EcodeUtil.checkUser(user) 
						&& !EcodeUtil.checkMdRight(user)) {
					result.put("hasRight", false);
					return JSON.toJSONString(result);
				}
			}
			String id = request.getParameter("id");
			CodeSegmentDao segmentDao = new CodeSegmentDao();
			CodeSegment code = segmentDao.get(id);
			// This check applies only to a found segment and a non-admin without checkUser, that
			// is, a user admitted by checkMdRight alone. Such a user may read segments of type md
			// in any letter case, or any segment whose root folder gives them a non-empty
			// permission from hasRightByFolder. A null segment skips this check and is returned as
			// null data.
			if (code != null && !user.isAdmin() && !EcodeUtil.checkUser(user) && !"md".equalsIgnoreCase(code.getType())
					&& new AuthorityManager().hasRightByFolder(code.getRootFolder(), user).isEmpty()) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			result.put("data", code);
		} catch (Exception e) {
			// Any failure keeps status true and reports it through api_status false with the
			// generic ERROR code and message, so clients must test api_status rather than status.
			e.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	
	/**
	 * 获取单个完整的数据
	 * @param request
	 * @param response
	 * @return
	 */
    @GET
	@Path("/complete")
	@Produces({MediaType.TEXT_PLAIN})
	public String getOneWithAllVersion(
			@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			// Unlike getOne, only checkUser grants access here; admins and md-right users who fail
			// it are refused with hasRight false.
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String id = request.getParameter("id");
			CodeEditDao codeEditDao = new CodeEditDao();
			CodeSegment codeSegment = codeEditDao.selectCompleteSegmentById(id);
			result.put("data", codeSegment);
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
	 * 新建文件
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/addFile")
	@Produces({MediaType.TEXT_PLAIN})
	public String addFile(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			// type is read before the gate because it decides access. A checkUser user may create
			// any type, while a user without it needs checkMdRight and type md in any case: type
			// MD with md right passes, while any other type is refused.
			String type = request.getParameter("type");
			if (!EcodeUtil.checkUser(user)) {
				if (!EcodeUtil.checkMdRight(user) 
						|| !"md".equalsIgnoreCase(type)) {
					result.put("hasRight", false);
					return JSON.toJSONString(result);
				}
			}
			String folderId = request.getParameter("folderId");
			String name = request.getParameter("name");
			String content = request.getParameter("content");
			String compiledContent = request.getParameter("compiledContent");
			String clientIp = EcodeUtil.clientIp(request);
			// folderId, name and type must pass isValidPath before anything is written, while
			// content and compiledContent are stored as given. A failure throws ILLEGAL_PARAMS,
			// which the EcodeException branch turns into that enum's code and message.
			if (!SecurityMethodUtil.isValidPath(folderId) 
					|| !SecurityMethodUtil.isValidPath(name)) {
				throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
			} 
			if (!SecurityMethodUtil.isValidPath(type)) {
				throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
			}
			// The DAO receives everything in one map keyed by field name, including the caller's
			// UID and client IP.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("folderId", folderId);
			params.put("userId", user.getUID());
			params.put("type", type);
			params.put("name", name);
			params.put("content", content);
			params.put("compiledContent", compiledContent);
			params.put("clientIp", clientIp);
			CodeEditDao codeEditDao = new CodeEditDao();
			// addFile returns the new segment's id, which is then used to look up its attachment
			// id; both values are put into the response.
			String id = codeEditDao.addFile(params);
			int attachmentId = codeEditDao.getAttachmentId(id);
			result.put("attachmentId", attachmentId);
			result.put("id", id);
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
	 * 逻辑删除文件
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/logicalDeleteFile")
	@Produces({MediaType.TEXT_PLAIN})
	public String logicalDeleteFile(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String id = request.getParameter("id");
			// The id goes to ReleaseDao.deleteFile as received, and its return value replaces the
			// initial api_status, so a false from the DAO reports failure without any code or msg.
			result.put("api_status", new ReleaseDao().deleteFile(id, user));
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
	 * 文件标记
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/markFile")
	@Produces({MediaType.TEXT_PLAIN})
	public String markFile(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String id = request.getParameter("id");
			String type = request.getParameter("type");
			// The id and type are passed through together. The DAO's result becomes api_status,
			// and an EcodeException thrown by the DAO is reported with that enum's code.
			result.put("api_status", new ReleaseDao().markFile(id, type, user));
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
	 * 文件夹置顶
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/topping")
	@Produces({MediaType.TEXT_PLAIN})
	public String toppingFolder(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String folderId = request.getParameter("folderId");
			// Only the format of folderId is checked here; a valid id is handed to
			// CodeFolderDao.topping, and success is reported by leaving api_status true.
			if (!SecurityMethodUtil.isValidPath(folderId)) {
				throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
			}
			CodeFolderDao folderDao = new CodeFolderDao();
			folderDao.topping(folderId);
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
	 * 增量初始化配置项
	 * @param request
	 * @param response
	 * @return
	 */
    @GET
	@Path("/initConfig")
	@Produces({MediaType.TEXT_PLAIN})
	@Deprecated
	public String initConfig(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String config = request.getParameter("config");
			CodingService service = new CodingService();
			// Only the exact strings y and n trigger an action: y merges the configuration and n
			// recovers it. Any other value, including a missing parameter, does neither.
			if ("y".equals(config)) {
				service.autoMergeConfig();
			} else if ("n".equals(config)) {
				service.autoRecoverConfig();
			}
			// updateSync runs after every request that does not throw, whatever config was, so a
			// call with no config still triggers it.
			EcodeManager.updateSync();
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
	 * 获取自动更新标志
	 * @param request
	 * @param response
	 * @return
	 */
    @GET
	@Path("/getSwitch")
	@Produces({MediaType.TEXT_PLAIN})
	public String getSwitch(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			// The autoUpgrade value in the init group is reported as stored, with n substituted
			// when it is null or blank.
			String value = EcodeManager.getValue("autoUpgrade", "init");
			if (StringUtils.isBlank(value)) {
				value = "n";
			}
			result.put("data", value);
		} catch (Exception e) {
			// This catch does not touch status, which is still true from the start of the method.
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
			e.printStackTrace();
		}
		return JSON.toJSONString(result);
	}

	
	/**
	 * 更新文件名称
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/updateName")
	@Produces({MediaType.TEXT_PLAIN})
	public String updateFileName(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String id = request.getParameter("id");
			String name = request.getParameter("name");
			// Both id and name are checked before any lookup. The root folder is then resolved
			// from the segment id, so lock and permission are judged at the top folder.
			if (!SecurityMethodUtil.isValidPath(id) 
					|| !SecurityMethodUtil.isValidPath(name)) {
				throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
			}
			AuthorityManager authorityManager = new AuthorityManager();
			CodeEditDao codeEditDao = new CodeEditDao();
			CodeSegmentDao segmentDao = new CodeSegmentDao();
			CodeFolderDao folderDao = new CodeFolderDao();
			String rootFolder = segmentDao.getRootFolder(id);
			// The lock check comes before the permission check, so a locked root folder yields
			// LOCKED_FOLDER even for a user who would otherwise be refused with hasRight false.
			if (folderDao.islocked(rootFolder)) {
				throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
			}
			String permission = authorityManager.hasRightByFolder(rootFolder, user);
			// Any permission other than blank or readonly allows the rename; readonly users and
			// users with no right on the root folder get hasRight false.
			if (StringUtils.isBlank(permission) 
					|| "readonly".equals(permission)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			Map<String, Object> params = new HashMap<>(5);
			params.put("id", id);
			params.put("name", name);
			params.put("userId", user.getUID());
			params.put("clientIp", EcodeUtil.clientIp(request));
			// updateName takes the same kind of parameter map as addFile and returns the
			// attachment id, which is echoed to the client; status and api_status are then set
			// again to the values they already had.
			int attachmentId = codeEditDao.updateName(params);
			result.put("attachmentId", attachmentId);
			result.put("status", true);
			result.put("api_status", true);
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
	 * 保存文件
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/updateFile")
	@Produces({MediaType.TEXT_PLAIN})
	public String updateFile(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		// Unlike the other handlers, api_status starts false, so it becomes true only through the
		// value returned by ReleaseDao.updateFile.
		result.put("api_status", false);
		try {
			User user = HrmUserVarify.getUser(request, response);
			// checkUser or checkMdRight admits the user, and the whole request is then handed to
			// ReleaseDao.updateFile, which reads its own parameters.
			if (!EcodeUtil.checkUser(user) 
					&& !EcodeUtil.checkMdRight(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			result.put("api_status", new ReleaseDao().updateFile(request, user));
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
		// status is set after the try/catch, so every path that reaches the end reports status
		// true, whether it succeeded or failed; the early hasRight return still has true from the
		// start.
		result.put("status", true);
		return JSON.toJSONString(result);
	}

	
	/**
	 * 新建文件夹
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/addFolder")
	@Produces({MediaType.TEXT_PLAIN})
	public String addFolder(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			// This is the same gate as getOne: admins pass and others need checkUser or
			// checkMdRight. The request itself goes to ReleaseDao.addFolder, whose result becomes
			// api_status.
			if (!user.isAdmin()) {
				if (!EcodeUtil.checkUser(user) 
						&& !EcodeUtil.checkMdRight(user)) {
					result.put("hasRight", false);
					return JSON.toJSONString(result);
				}
			}
			result.put("api_status", new ReleaseDao().addFolder(request, user));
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
	 * 更新文件夹名称
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/updateFolderName")
	@Produces({MediaType.TEXT_PLAIN})
	public String updateFolderName(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String folderId = request.getParameter("folderId");
			String name = request.getParameter("name");
			if (!SecurityMethodUtil.isValidPath(folderId) 
					|| !SecurityMethodUtil.isValidPath(name)) {
				throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
			}
			CodeFolderDao folderDao = new CodeFolderDao();
			AuthorityManager authorityManager = new AuthorityManager();
			// Lock and permission are judged at the folder's root folder. The lock is checked
			// first, so a locked tree reports LOCKED_FOLDER before rights are looked at.
			String rootFolder = folderDao.getRootFolder(folderId);
			if (folderDao.islocked(rootFolder)) {
				throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
			}
			String permission = authorityManager.hasRightByFolder(rootFolder, user);
			// This is an allow list: only configuration, deletable or editable permit a rename,
			// while readonly, blank, null or any unknown value gets hasRight false.
			if (!"configuration".equals(permission) 
					&& !"deletable".equals(permission) 
					&& !"editable".equals(permission)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			// The rename records the caller's UID and client IP alongside the new name; no value
			// is returned, so success is the untouched api_status true.
			folderDao.updateFolderName(folderId, name, user.getUID(), EcodeUtil.clientIp(request));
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
	 * 逻辑删除文件夹
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/logicalDeleteFolder")
	@Produces({MediaType.TEXT_PLAIN})
	public String logicalDeleteFolder(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String folderId = request.getParameter("folderId");
			// folderId goes to ReleaseDao.deleteFolder as received, and its result becomes
			// api_status.
			result.put("api_status", new ReleaseDao().deleteFolder(folderId, user));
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
	 * 发布代码模块
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/release")
	@Produces({MediaType.TEXT_PLAIN})
	public String release(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String folderId = request.getParameter("folderId");
			// Publishing is done by ReleaseDao.releaseApi for the given folderId, and its result
			// is reported as api_status.
			result.put("api_status", new ReleaseDao().releaseApi(folderId, user));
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
	 * 获取发布历史
	 * @param request
	 * @param response
	 * @return
	 */
	@GET
	@Path("/releaseList")
	@Produces({MediaType.TEXT_PLAIN})
	public String releaseList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			// The encoding is set before the first parameter read below, so that folderName and
			// the other text parameters decode as UTF-8.
			request.setCharacterEncoding("UTF-8");
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			// pageNum and pageSize fall back to 1 and 10, the defaults passed to Util.getIntValue.
			int pageNum = Util.getIntValue(request.getParameter("pageNum"), 1);
			int pageSize = Util.getIntValue(request.getParameter("pageSize"), 10);
			String status = request.getParameter("status");
			String folderName = request.getParameter("folderName");
			String typeId = request.getParameter("typeId");
			String folderId = request.getParameter("folderId");
			// The Folder serves as a filter object for PagingManager: parentId root and attribute
			// system are fixed, while id and name come from the request.
			Folder folder = new Folder();
			folder.setId(folderId);
			folder.setName(folderName);
			folder.setParentId("root");
			folder.setAttribute("system");
			// A missing or blank status filters to released folders. Any non-blank status,
			// whatever its text, sets an empty status instead, so status=released and status=x
			// both give the empty string.
			if (StringUtils.isBlank(status)) {
				status = "released";
			} else {
				status = "";
			}
			folder.setStatus(status);
			FolderTypeDao typeDao = new FolderTypeDao();
			// FolderTypeDao expands the type id into a list of ids. The type filter is set only
			// when that list is non-null and non-empty; otherwise the folder carries no type
			// filter.
			List<String> subIdList = typeDao.getTypeIdList(typeId);
			if (subIdList != null && subIdList.size() > 0) {
				folder.setTypeIds(subIdList);
			}
			PagingManager manager = new PagingManager();
			Map map = manager.releaseList(folder, pageNum, pageSize);
			// The paging result is merged into the response, so any status or api_status key it
			// carries overwrites the values set at the start.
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
	 * 撤回
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/deleteReleaseFile")
	@Produces({MediaType.TEXT_PLAIN})
	public String deleteReleaseFile(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			// The parameter is named folderIds; its raw value is passed to cancelReleaseApi, whose
			// result becomes api_status.
			String appId = request.getParameter("folderIds");
			result.put("api_status", new ReleaseDao().cancelReleaseApi(appId, user));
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
	 * 判断管理员
	 * 获取云商店升级信息
	 * 
	 */
	@GET
	@Path("/sysInfo")
	@Produces({MediaType.TEXT_PLAIN})
	public String sysInfo(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			// This is the same access gate as getOne; after it, the local settings are collected
			// into the result before the cloud store is contacted, so they are present even when
			// that later part fails.
			if (!user.isAdmin()) {
				if (!EcodeUtil.checkUser(user) 
						&& !EcodeUtil.checkMdRight(user)) {
					result.put("hasRight", false);
					return JSON.toJSONString(result);
				}
			}
			
			// 发布路径
			String releasePath = EcodeManager.releasePath();
			
			String dataAuthority = EcodeManager.getValue("system", "dataAuthority");
			result.put("dataAuthority", dataAuthority);
			
			// 拉取数据先从数据库读取
			String readdbfirst = EcodeManager.getValue("system", "readdbfirst");
			result.put("readdbfirst", readdbfirst);
			// 是否屏蔽原数据初始化
			String shieldInit = EcodeManager.getValue("system", "shieldInit");
			result.put("shieldInit", shieldInit);
			// 作用域是否限制
			String scopeLimit = EcodeManager.getValue("system", "scopeLimit");
			// scopeLimit defaults to n when blank, whereas dataAuthority, readdbfirst and
			// shieldInit above are reported even when null.
			scopeLimit = StringUtils.isBlank(scopeLimit) ? "n" : scopeLimit;
			result.put("scopeLimit", scopeLimit);
			// 是否开启调试
			result.put("debug", EcodeManager.filterConsole());
			// 发布路径
			result.put("releasePath", releasePath);
			result.put("releasePathSwitch", StringUtils.isNotBlank(releasePath));
			// releaseRoute is derived by EcodeManager from the same releasePath, and
			// releasePathSwitch is true only when that path is not blank.
			result.put("releaseRoute", EcodeManager.releaseRoute(releasePath));
			// 判断是否是管理员
			result.put("isAdmin", EcodeUtil.isAdmin(user));
			
			String fixedVersionSwitch = EcodeManager.getValue("system", "fixedVersion");
			// Only a null fixedVersion is replaced: it becomes y and is also saved through
			// EcodeManager.setValue. An empty string is kept as it is.
			if (fixedVersionSwitch == null) {
				fixedVersionSwitch = "y";
				EcodeManager.setValue("system", "fixedVersion", fixedVersionSwitch);
			}
			String blockCode = EcodeManager.getValue("system", "blockCode");
			// blockCode defaults to n only when null, and that default is not saved; an empty
			// value is reported unchanged.
			if (blockCode == null) {
				blockCode = "n";
			}
			result.put("blockCode", blockCode);
			// 固定版本开关
			result.put("fixedVersionSwitch", fixedVersionSwitch);
			// 禁止编辑已发布的代码
			String editCode = EcodeManager.getValue("system", "forbbidenEditReleaseCode");
			// For forbbidenEditReleaseCode, both null and blank become n.
			if (StringUtils.isBlank(editCode)) {
				result.put("forbbidenEditReleaseCode", "n");
			} else {
				result.put("forbbidenEditReleaseCode", editCode);
			}
			
			// The cloud store call posts the JSON body {"cloudstore":"ecode"} over SSL to the
			// /v5/support/ecCoding path under EcodeUtil.cloudstoreUrl().
			Map<String, Object> params = new HashMap<String, Object>(5);
			params.put("cloudstore", "ecode");
			String url = EcodeUtil.cloudstoreUrl() + "/v5/support/ecCoding";
			boolean cloudAccess = EcodeUtil.accessCloudstore();
			result.put("cloudstoreAccessible", cloudAccess);
			// When the cloud store is not reachable, or below when it answers blank, mainSwitch is
			// set to n and the local settings are returned with api_status true.
			if (!cloudAccess) {
				result.put("mainSwitch", "n");
				return JSON.toJSONString(result);
			}
			HttpManager httpManager = new HttpManager();
			String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
			if (StringUtils.isBlank(datas)) {
				result.put("mainSwitch", "n");
				return JSON.toJSONString(result);
			}
			try {
				// The sysInfo field arrives as text and is parsed again into an object. If that
				// parse throws, the exception is swallowed and the field stays as the server sent
				// it.
				JSONObject json = JSON.parseObject(datas);
				// 兼容老不使用array存系统信息
				try {
					String sysInfo = json.getString("sysInfo");
					json.put("sysInfo", JSONArray.parseObject(sysInfo));
				} catch (Exception e1) {
					
				}
				// Every field of the server's reply is copied over the local result, so a reply
				// key with the same name replaces the local value; api_status and status are then
				// forced true.
				result.putAll(json);
				result.put("api_status", true);
				result.put("status", true);
				return JSON.toJSONString(result);
			} catch (Exception e) {
				e.printStackTrace();
				// If the reply cannot be parsed as a JSON object, DemoManager.autoUpdate runs for
				// this user and the method falls through to return the local settings without
				// mainSwitch.
				DemoManager.autoUpdate(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An error before the reply is handled reports api_status false and forces isAdmin
			// false, keeping whatever settings were already put into the result.
			result.put("api_status", false);
			result.put("isAdmin", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * 获取文件夹信息
	 * @param request
	 * @param response
	 * @return
	 */
    @POST
	@Path("/getFolder")
	@Produces({MediaType.TEXT_PLAIN})
	public String getFolder(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			// The folderId parameter is passed as received to CodeFolderDao.getFolder, and the
			// returned Folder is serialized as data; only checkUser is required.
			String appId = request.getParameter("folderId");
			result.put("data", new CodeFolderDao().getFolder(appId));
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
	 * 灰度发布：复制文件夹为灰度目录，并在无授权时添加全员授权
	 * @param request
	 * @param response
	 * @return
	 */
    @GET
	@Path("/grayRelease")
	@Produces({MediaType.TEXT_PLAIN})
	public String grayRelease(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String folderId = request.getParameter("folderId");
			String targetId = request.getParameter("targetId");
			// 判断是否已存在灰度发布
			CodeFolderDao folderDao = new CodeFolderDao();
			// A non-blank result from findGrayFolder means the folder already has a gray copy, and
			// the request is refused with GRAY_RELEASE_FAILD before anything is copied.
			String grayFolder = folderDao.findGrayFolder(folderId);
			// 当前目录之下有一个灰度目录
			if (!StringUtils.isBlank(grayFolder)) {
				result.put("api_status", false);
				result.put("code", ExceptionEnum.GRAY_RELEASE_FAILD.getCode());
				result.put("msg", ExceptionEnum.GRAY_RELEASE_FAILD.getMessage());
				return JSON.toJSONString(result);
			}
			// 当前发布的目录是不是灰度发布
			Folder folderById = folderDao.getFolder(folderId);
			// A folder that is itself a gray copy, with gray equal to y, cannot be gray-released
			// again; a blank gray is read as n.
			String gray = folderById.getGray();
			gray = StringUtils.isBlank(gray) ? "n" : gray;
			if (StringUtils.isNotBlank(gray) 
					&& "y".equals(gray)) {
				result.put("api_status", false);
				result.put("code", ExceptionEnum.GRAY_RELEASE_FAILD.getCode());
				result.put("msg", ExceptionEnum.GRAY_RELEASE_FAILD.getMessage());
				return JSON.toJSONString(result);
			}
			
			// 拷贝后生成的目录是灰度发布目录
			String id = new ReleaseDao().copyFolder(folderId, targetId, false, user, true);
			// 进行授权
			EdesignAppScope scope = new EdesignAppScope();
			// The scope query uses the source folderId, and the all-users scope below is added for
			// that same folder, not for the copied id. A missing count entry in the scopeList
			// result makes the Integer unboxing throw, which lands in the generic error branch.
			scope.setAppId(folderId);
			Map<String, Object> map = new PagingManager().scopeList(1, 10, scope, user);
			int count = (Integer) map.get("count");
			// A scope is added only when none exists: object type all, security level range 0 to
			// 100 and every id field zeroed, saved through EdesignDao.addScopes.
			if (count <= 0) {
				List<EdesignAppScope> list = new ArrayList<EdesignAppScope>();
				scope.setObjType("all");
				scope.setSecLevelMin(0);
				scope.setSecLevelMax(100);
				scope.setMainId(0);
				scope.setUserId(0);
				scope.setId(0);
				scope.setObjId(0);
				scope.setRoleJobLevel(0);
				scope.setJobDepSubId(0);
				list.add(scope);
				EdesignDao dao = new EdesignDao();
				dao.addScopes(list, user);
			}
			
			// Success depends only on copyFolder returning a non-blank id; that id is returned as
			// appId, and a blank id gives api_status false with no code or msg.
			result.put("api_status", StringUtils.isNotBlank(id));
			result.put("appId", id);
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
