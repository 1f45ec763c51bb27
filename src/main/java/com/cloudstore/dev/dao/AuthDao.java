/*
 * Records app authorizations. authorized posts the code, this system's key and the type to the
 * cloud store's authorize endpoint, and it inserts an ecode_auth row only when the reply has a
 * true status and names an appId. appList reads those rows back in insertion order. allowRelease
 * and authRemind combine the rows with the app folder's grand flag to decide whether a reminder is
 * due.
 */
package com.cloudstore.dev.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cloudstore.dev.api.util.HttpManager;
import com.cloudstore.dev.entry.AppAuthManager;
import com.cloudstore.dev.exception.EcodeException;
import com.cloudstore.dev.service.impl.ExceptionEnum;
import com.cloudstore.dev.util.EcodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;

/**
 * 应用授权：授权码由云商店校验，通过后才保存
 */
public class AuthDao {

    /**
     * 将授权码及本系统的key发给云商店校验；云商店无法连接或未通过时不保存并报错
     */
    public void authorized(String authCode, String type, int userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("authCode", authCode);
        params.put("authKey", new AppAuthManager().authKey());
        params.put("type", type);
        String answer = new HttpManager().postJsonDataSSL(EcodeUtil.cloudstoreUrl() + "/api/ecode/authorize", JSON.toJSONString(params));
        // postJsonDataSSL returns "" on any network error or non-2xx reply, so a blank answer
        // means the store could not be reached.
        if (StringUtils.isBlank(answer)) {
            throw new EcodeException(ExceptionEnum.CONNECT_CS_ERROE);
        }
        JSONObject json = JSON.parseObject(answer);
        // The stored appId comes from the reply, not from the caller, which ties the grant to the
        // app the store validated.
        if (!json.getBooleanValue("status") || StringUtils.isBlank(json.getString("appId"))) {
            throw new EcodeException(ExceptionEnum.AUTH_FAILED);
        }
        new RecordSet().executeUpdate("insert into ecode_auth (appid, authcode, type, userid) values (?, ?, ?, ?)",
                json.getString("appId"), authCode, type, userId);
    }

    public List<Map<String, Object>> appList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select * from ecode_auth order by id");
        while (rs.next()) {
            Map<String, Object> auth = new HashMap<String, Object>();
            auth.put("appId", rs.getString("appid"));
            auth.put("authCode", rs.getString("authcode"));
            auth.put("type", rs.getString("type"));
            auth.put("userId", rs.getInt("userid"));
            auth.put("createTime", rs.getString("createtime"));
            list.add(auth);
        }
        return list;
    }

    /**
     * remind为1：应用需要授权而没有授权
     */
    public Map<String, Object> authRemind(String folderId) {
        Map<String, Object> result = new HashMap<String, Object>();
        // "1" only when the folder is flagged as needing authorization and no matching ecode_auth
        // row exists. For example, grand "y" with no row gives "1", and any other grand value
        // gives "0".
        result.put("remind", new CodeFolderDao().isGrand(folderId) && !allowRelease(folderId) ? "1" : "0");
        return result;
    }

    /**
     * 应用是否已授权
     */
    public boolean allowRelease(String appId) {
        RecordSet rs = new RecordSet();
        // The parameter is a folder id; the join matches that folder's appid column against the
        // authorized appid.
        rs.executeQuery("select 1 from ecode_auth a join cloudstore_codefolder f on a.appid = f.appid where f.id = ?", appId);
        return rs.next();
    }
}
