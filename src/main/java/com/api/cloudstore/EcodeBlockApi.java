/*
 * Serves the code-block endpoints under /ecode/block for paging, adding and removing blocks. Each
 * handler checks the session user, then delegates to PagingManager or EcodeBlockDao and returns
 * the response map as a fastjson string. This resource sets only api_status, never status. A
 * refused user gets api_status false as well as hasRight false, so here api_status alone signals
 * both refusal and failure.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.cloudstore.dev.bean.EcodeBlock;
import com.cloudstore.dev.dao.EcodeBlockDao;
import com.cloudstore.dev.entry.PagingManager;
import com.cloudstore.dev.service.impl.ExceptionEnum;
import com.cloudstore.dev.util.EcodeUtil;
import weaver.general.Util;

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

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 * 功能代码块网络接口
 */
@Path("/ecode/block")
public class EcodeBlockApi {

    /**
     * Passes 1 and 10 to Util.getIntValue as the fallback page number and page size. An empty
     * EcodeBlock goes to PagingManager.blockList as the filter, together with the user.
     */
    @GET
    @Path("/blockList")
    @Produces(MediaType.TEXT_PLAIN)
    public String blockList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                // Unlike the app and permission resources, a refused user also flips api_status to
                // false.
                result.put("api_status", false);
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            int num = Util.getIntValue(request.getParameter("pageNum"), 1);
            int size = Util.getIntValue(request.getParameter("pageSize"), 10);

            EcodeBlock block = new EcodeBlock();
            PagingManager pagingManager = new PagingManager();
            // putAll merges the paging result's keys into the top level of the response, beside
            // api_status.
            result.putAll(pagingManager.blockList(num, size, block, user));
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }

        return JSON.toJSONString(result);
    }

    @POST
    @Path("/addBlock")
    @Produces(MediaType.TEXT_PLAIN)
    public String addBlock(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("api_status", false);
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            // The whole request is handed to the DAO, which reads its own parameters. On success
            // the response holds only api_status true.
            EcodeBlockDao blockDao = new EcodeBlockDao();
            blockDao.addBlock(request, user);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }

        return JSON.toJSONString(result);
    }

    @POST
    @Path("/deleteBlock")
    @Produces(MediaType.TEXT_PLAIN)
    public String deleteBlock(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("api_status", false);
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            // The ids string is passed through unparsed; any splitting or validation of it happens
            // inside removeBlock, which also receives the user.
            String ids = request.getParameter("ids");
            EcodeBlockDao blockDao = new EcodeBlockDao();
            blockDao.removeBlock(ids, user);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }

        return JSON.toJSONString(result);
    }

}
