/*
 * Tests EcodePermissionApi grants, each tying a user, role or department to either one app folder
 * or a folder type, with a permission level. add and list run as "dev", while update and delete
 * are driven directly with chosen users. The tests check parameter validation, resolving object
 * names, rights on update, deleting several ids at once, role and user search, and which folders
 * each kind of user may list.
 */
package com.api.cloudstore;

import static com.api.cloudstore.Call.json;
import static com.api.cloudstore.Call.one;
import static com.api.cloudstore.Call.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cloudstore.dev.service.impl.ExceptionEnum;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class EcodePermissionApiTest {

    private final EcodePermissionApi api = new EcodePermissionApi();
    private final MockHttpServletResponse resp = new MockHttpServletResponse();

    private JSONObject add(String... params) {
        return json(api.add(req("dev", params), resp));
    }

    private JSONArray list(String... params) {
        return json(api.list(req("dev", params), resp)).getJSONArray("datas");
    }

    @Test
    public void grantsAreAddedListedWithNamesUpdatedAndDeleted() {
        String app = CodingOnlineApiTest.folder("p-app", null);
        assertTrue(add("folderId", app, "objectType", "user", "objectId", "2", "permission", "readonly").getBooleanValue("api_status"));
        add("folderId", app, "objectType", "role", "objectId", "5", "permission", "editable");
        // A grant needs exactly one target: giving both folderId and typeId, or neither, returns
        // INVALID_PARAMS.
        assertEquals(ExceptionEnum.INVALID_PARAMS.getCode(), add("folderId", app, "typeId", "t", "objectType", "user").getIntValue("code"));
        assertEquals(ExceptionEnum.INVALID_PARAMS.getCode(), add("objectType", "user").getIntValue("code"));

        JSONArray grants = list("folderId", app, "pageNum", "1", "pageSize", "10");
        assertEquals(2, grants.size());
        // Grants come back in insertion order with resolved names: user 2 is "Devon" and role 5 is
        // "Coders".
        assertEquals("Devon", grants.getJSONObject(0).getString("objectName"));
        assertEquals("Coders", grants.getJSONObject(1).getString("objectName"));

        String id = grants.getJSONObject(0).getString("id");
        // dev gets hasRight false and the row stays "readonly"; sysadmin's update is stored. An
        // unknown id or a missing permission gives INVALID_PARAMS.
        assertEquals(Boolean.FALSE, json(api.update(req("dev", "id", id, "permission", "deletable"), resp)).get("hasRight"));
        assertEquals("readonly", one("select permission v from ecode_permission where id = ?", id));
        assertTrue(json(api.update(req("sysadmin", "id", id, "permission", "deletable"), resp)).getBooleanValue("api_status"));
        assertEquals("deletable", one("select permission v from ecode_permission where id = ?", id));
        assertEquals(ExceptionEnum.INVALID_PARAMS.getCode(), json(api.update(req("sysadmin", "id", "99999", "permission", "x"), resp)).getIntValue("code"));
        assertEquals(ExceptionEnum.INVALID_PARAMS.getCode(), json(api.update(req("sysadmin", "id", id), resp)).getIntValue("code"));

        // ids is a comma-separated list, so both grants are removed in one call.
        api.delete(req("dev", "ids", id + "," + grants.getJSONObject(1).getString("id")), resp);
        assertEquals(0, list("folderId", app).size());
    }

    @Test
    public void rolesAndUsersAreListed() {
        // Without flag=all only one role ("coders") is listed; flag=all lists at least two, and a
        // rolesMark filter with no match gives 0.
        JSONObject front = json(api.roleList(req("dev"), resp));
        assertEquals(1, front.getIntValue("count"));
        assertEquals("coders", front.getJSONArray("datas").getJSONObject(0).getString("rolesMark"));
        assertTrue(json(api.roleList(req("dev", "flag", "all"), resp)).getIntValue("count") >= 2);
        assertEquals(0, json(api.roleList(req("dev", "flag", "all", "rolesMark", "zzz"), resp)).getIntValue("count"));
        // userName matches part of a name: "evo" finds only the dev login.
        JSONObject users = json(api.userList(req("dev", "userName", "evo"), resp));
        assertEquals("dev", users.getJSONArray("datas").getJSONObject(0).getString("loginId"));
        assertEquals(1, users.getIntValue("count"));
    }

    @Test
    public void folderListShowsAdministratorsEveryAppAndOthersTheirGrants() {
        String mine = CodingOnlineApiTest.folder("p-mine", null);
        String typed = CodingOnlineApiTest.folder("p-typed", null);
        CodingOnlineApiTest.folder("p-other", null);
        Call.sql("update cloudstore_codefolder set typeid = 'pt' where id = ?", typed);
        // dev sees p-mine through this department grant and p-typed through the type grant for
        // user 2, giving a count of 2. p-other has no grant, so only sysadmin sees all 3, and
        // "plain" gets no count.
        add("folderId", mine, "objectType", "department", "objectId", "10", "permission", "readonly");
        add("typeId", "pt", "objectType", "user", "objectId", "2", "permission", "readonly");
        JSONObject dev = json(api.folderlist(req("dev", "folderName", "p-", "pageSize", "10"), resp));
        assertEquals(2, dev.getIntValue("count"));
        assertEquals(3, json(api.folderlist(req("sysadmin", "folderName", "p-"), resp)).getIntValue("count"));
        assertFalse(json(api.folderlist(req("plain"), resp)).containsKey("count"));
    }
}
