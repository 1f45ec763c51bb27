package com.api.cloudstore;

import static com.api.cloudstore.Call.json;
import static com.api.cloudstore.Call.one;
import static com.api.cloudstore.Call.req;
import static com.api.cloudstore.Call.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.cloudstore.dev.service.impl.ExceptionEnum;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class CodingOnlineApiTest {

    static final CodingOnlineApi API = new CodingOnlineApi();
    static final MockHttpServletResponse RESP = new MockHttpServletResponse();

    static {
        // "writer" holds only the md right.
        sql("merge into hrmresource key(id) values (4, 'writer', 'W', 'Writer', 11, 20, 10, 7)");
        sql("merge into hrmroles key(id) values (6, 'writers', 'Writers')");
        sql("merge into hrmrolemembers key(id) values (2, 6, 4, 0)");
        sql("merge into systemrightroles key(id) values (2, 2399, 6)");
    }

    /** Creates a folder through the API and answers its id. */
    static String folder(String name, String parentId) {
        assertTrue(json(API.addFolder(req("sysadmin", "name", name, "parentId", parentId), RESP)).getBooleanValue("api_status"));
        return one("select id v from cloudstore_codefolder where name = ?", name);
    }

    static JSONObject addFile(String who, String folderId, String name, String type, String content) {
        return json(API.addFile(req(who, "folderId", folderId, "type", type, "name", name, "content", content), RESP));
    }

    static void grant(String folderId, int userId, String permission) {
        sql("delete from ecode_permission where folderid = ? and objectid = ?", folderId, String.valueOf(userId));
        sql("insert into ecode_permission (folderid, objecttype, objectid, permission) values (?, 'user', ?, ?)", folderId, String.valueOf(userId), permission);
    }

    @Test
    public void addFolderMakesAppsAndSubFolders() {
        String app = folder("b-app", null);
        String sub = folder("b-sub", app);
        assertEquals("root", one("select parentid v from cloudstore_codefolder where id = ?", app));
        assertEquals(app, one("select rootfolder v from cloudstore_codefolder where id = ?", sub));
        assertEquals(ExceptionEnum.ILLEGAL_PARAMS.getCode(), json(API.addFolder(req("sysadmin", "name", "x/y"), RESP)).getIntValue("code"));
        assertFalse(json(API.addFolder(req("plain", "name", "nope"), RESP)).getBooleanValue("hasRight"));
    }

    @Test
    public void addFileThenReadItAndItsVersions() {
        String app = folder("b-files", null);
        JSONObject added = addFile("dev", app, "index.js", "js", "let a = 1;");
        String id = added.getString("id");
        assertTrue(added.getIntValue("attachmentId") > 0);
        assertEquals("let a = 1;", json(API.getOne(req("dev", "id", id), RESP)).getJSONObject("data").getString("content"));
        assertEquals(ExceptionEnum.ILLEGAL_PARAMS.getCode(), addFile("dev", app, "../x.js", "js", "").getIntValue("code"));
        assertEquals(ExceptionEnum.ILLEGAL_PARAMS.getCode(), addFile("dev", "a/b", "x.js", "js", "").getIntValue("code"));
        assertFalse(addFile("writer", app, "x.js", "js", "").getBooleanValue("hasRight"));
        assertTrue(addFile("writer", app, "readme.md", "md", "# hi").getBooleanValue("api_status"));
        assertFalse(addFile("plain", app, "readme.md", "md", "# hi").getBooleanValue("hasRight"));

        grant(app, 2, "editable");
        assertTrue(json(API.updateFile(req("dev", "id", id, "content", "let a = 2;"), RESP)).getBooleanValue("api_status"));
        JSONObject complete = json(API.getOneWithAllVersion(req("dev", "id", id), RESP)).getJSONObject("data");
        assertEquals("let a = 2;", complete.getString("content"));
        assertEquals(2, complete.getJSONArray("versions").size());
        assertEquals("let a = 1;", complete.getJSONArray("versions").getJSONObject(0).getString("content"));
    }

    @Test
    public void updateFileAndUpdateNameNeedAnUnlockedAppAndAnEditingPermission() {
        String app = folder("b-perm", null);
        String id = addFile("sysadmin", app, "a.js", "js", "1").getString("id");
        assertFalse(json(API.updateFile(req("dev", "id", id, "content", "2"), RESP)).getBooleanValue("api_status"));
        assertFalse(json(API.updateFileName(req("dev", "id", id, "name", "b.js"), RESP)).getBooleanValue("hasRight"));
        grant(app, 2, "readonly");
        assertFalse(json(API.updateFile(req("dev", "id", id, "content", "2"), RESP)).getBooleanValue("api_status"));
        assertFalse(json(API.updateFileName(req("dev", "id", id, "name", "b.js"), RESP)).getBooleanValue("hasRight"));
        grant(app, 2, "deletable");
        JSONObject renamed = json(API.updateFileName(req("dev", "id", id, "name", "b.js"), RESP));
        assertTrue(renamed.getIntValue("attachmentId") > 0);
        assertEquals("b.js", one("select name v from cloudstore_codesegment where id = ?", id));

        sql("update cloudstore_codefolder set islocked = 'y' where id = ?", app);
        assertEquals(ExceptionEnum.LOCKED_FOLDER.getCode(), json(API.updateFile(req("dev", "id", id, "content", "3"), RESP)).getIntValue("code"));
        assertEquals(ExceptionEnum.LOCKED_FOLDER.getCode(), json(API.updateFileName(req("dev", "id", id, "name", "c.js"), RESP)).getIntValue("code"));
        assertEquals(ExceptionEnum.LOCKED_FOLDER.getCode(), json(API.updateFolderName(req("sysadmin", "folderId", app, "name", "c"), RESP)).getIntValue("code"));
        assertEquals("1", json(API.getOne(req("dev", "id", id), RESP)).getJSONObject("data").getString("content"));
    }

    @Test
    public void markAndDeleteFile() {
        String app = folder("b-mark", null);
        String id = addFile("sysadmin", app, "a.js", "js", "1").getString("id");
        grant(app, 2, "editable");
        assertTrue(json(API.markFile(req("dev", "id", id, "type", "star"), RESP)).getBooleanValue("api_status"));
        assertEquals("star", json(API.getOne(req("dev", "id", id), RESP)).getJSONObject("data").getString("mark"));
        assertFalse(json(API.logicalDeleteFile(req("dev", "id", id), RESP)).getBooleanValue("api_status"));
        assertTrue(json(API.logicalDeleteFile(req("sysadmin", "id", id), RESP)).getBooleanValue("api_status"));
        assertNull(json(API.getOne(req("dev", "id", id), RESP)).get("data"));
    }

    @Test
    public void renameToppingGetAndDeleteFolder() {
        String first = folder("b-first", null);
        String second = folder("b-second", null);
        String sub = folder("b-inner", second);
        String file = addFile("sysadmin", sub, "a.js", "js", "1").getString("id");
        grant(second, 2, "editable");
        assertFalse(json(API.updateFolderName(req("dev", "folderId", first, "name", "x"), RESP)).getBooleanValue("hasRight"));
        assertTrue(json(API.updateFolderName(req("dev", "folderId", second, "name", "b-renamed"), RESP)).getBooleanValue("api_status"));
        assertEquals("b-renamed", json(API.getFolder(req("dev", "folderId", second), RESP)).getJSONObject("data").getString("name"));

        API.toppingFolder(req("dev", "folderId", second), RESP);
        assertEquals(second, one("select id v from cloudstore_codefolder where parentid = 'root' order by showorder limit 1"));
        assertFalse(one("select showorder v from cloudstore_codefolder where id = ?", first).equals(one("select showorder v from cloudstore_codefolder where id = ?", second)));

        assertFalse(json(API.logicalDeleteFolder(req("dev", "folderId", second), RESP)).getBooleanValue("api_status"));
        assertTrue(json(API.logicalDeleteFolder(req("sysadmin", "folderId", second), RESP)).getBooleanValue("api_status"));
        assertEquals("1", one("select deleted v from cloudstore_codefolder where id = ?", sub));
        assertNull(json(API.getOne(req("dev", "id", file), RESP)).get("data"));
    }

    @Test
    public void permissionComesFromDepartmentRoleOrAppType() {
        String app = folder("b-grants", null);
        String id = addFile("sysadmin", app, "a.js", "js", "1").getString("id");
        sql("update cloudstore_codefolder set typeid = 'tp' where id = ?", app);
        sql("insert into ecode_permission (typeid, objecttype, objectid, permission) values ('tp', 'department', '10', 'readonly')");
        assertFalse(json(API.updateFile(req("dev", "id", id, "content", "2"), RESP)).getBooleanValue("api_status"));
        sql("insert into ecode_permission (folderid, objecttype, objectid, permission) values (?, 'role', '5', 'editable')", app);
        assertTrue(json(API.updateFile(req("dev", "id", id, "content", "2"), RESP)).getBooleanValue("api_status"));
    }
}
