/*
 * JUnit tests for CodingOnlineApi, driven through mock requests as sysadmin, dev (right held
 * through role 5), plain (no right) and writer (md right only). All tests share one API object,
 * one response object and one database. Each test therefore uses folder names with its own prefix
 * and looks ids up by name. Helpers create apps, files and per-user grants. The release tests read
 * the generated files under the release folder to check what was written.
 */
package com.api.cloudstore;

import static com.api.cloudstore.Call.json;
import static com.api.cloudstore.Call.one;
import static com.api.cloudstore.Call.req;
import static com.api.cloudstore.Call.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.cloudstore.dev.service.impl.ExceptionEnum;
import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.dev.util.FileUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class CodingOnlineApiTest {

    /**
     * One instance and one response serve every call; the tests read only the returned JSON
     * string, never RESP.
     */
    static final CodingOnlineApi API = new CodingOnlineApi();
    static final MockHttpServletResponse RESP = new MockHttpServletResponse();

    static {
        // "writer" holds only the md right.
        sql("merge into hrmresource key(id) values (4, 'writer', 'W', 'Writer', 11, 20, 10, 7)");
        // Role 6 holds right 2399 and user 4 is its member, which gives writer that right alone.
        sql("merge into hrmroles key(id) values (6, 'writers', 'Writers')");
        sql("merge into hrmrolemembers key(id) values (2, 6, 4, 0)");
        sql("merge into systemrightroles key(id) values (2, 2399, 6)");
    }

    /** Creates a folder through the API and answers its id. */
    static String folder(String name, String parentId) {
        // Adds the folder as sysadmin and then reads the id back by name. Names must therefore be
        // unique across all tests, or an arbitrary matching row is returned.
        assertTrue(json(API.addFolder(req("sysadmin", "name", name, "parentId", parentId), RESP)).getBooleanValue("api_status"));
        return one("select id v from cloudstore_codefolder where name = ?", name);
    }

    static JSONObject addFile(String who, String folderId, String name, String type, String content) {
        // Returns the whole answer so callers can check id, attachmentId, code or hasRight.
        return json(API.addFile(req(who, "folderId", folderId, "type", type, "name", name, "content", content), RESP));
    }

    static void grant(String folderId, int userId, String permission) {
        // Deleting first keeps a single grant per folder and user, so a later grant replaces an
        // earlier one instead of adding to it.
        sql("delete from ecode_permission where folderid = ? and objectid = ?", folderId, String.valueOf(userId));
        sql("insert into ecode_permission (folderid, objecttype, objectid, permission) values (?, 'user', ?, ?)", folderId, String.valueOf(userId), permission);
    }

    @Test
    public void addFolderMakesAppsAndSubFolders() {
        // A null parentId makes a top-level app whose parentid is root. A child folder records
        // that app as its rootfolder.
        String app = folder("b-app", null);
        String sub = folder("b-sub", app);
        assertEquals("root", one("select parentid v from cloudstore_codefolder where id = ?", app));
        assertEquals(app, one("select rootfolder v from cloudstore_codefolder where id = ?", sub));
        // A slash in a folder name is refused with ILLEGAL_PARAMS, and plain may not add folders
        // at all.
        assertEquals(ExceptionEnum.ILLEGAL_PARAMS.getCode(), json(API.addFolder(req("sysadmin", "name", "x/y"), RESP)).getIntValue("code"));
        assertFalse(json(API.addFolder(req("plain", "name", "nope"), RESP)).getBooleanValue("hasRight"));
    }

    @Test
    public void addFileThenReadItAndItsVersions() {
        String app = folder("b-files", null);
        // dev may add js files here without a folder grant. The answer carries the new segment id
        // and a positive attachment id.
        JSONObject added = addFile("dev", app, "index.js", "js", "let a = 1;");
        String id = added.getString("id");
        assertTrue(added.getIntValue("attachmentId") > 0);
        assertEquals("let a = 1;", json(API.getOne(req("dev", "id", id), RESP)).getJSONObject("data").getString("content"));
        // A path-like name, a folder id containing a slash and an empty name are all refused with
        // ILLEGAL_PARAMS.
        assertEquals(ExceptionEnum.ILLEGAL_PARAMS.getCode(), addFile("dev", app, "../x.js", "js", "").getIntValue("code"));
        assertEquals(ExceptionEnum.ILLEGAL_PARAMS.getCode(), addFile("dev", "a/b", "x.js", "js", "").getIntValue("code"));
        assertEquals(ExceptionEnum.ILLEGAL_PARAMS.getCode(), addFile("dev", app, "", "js", "").getIntValue("code"));
        // writer may add and read md files but may neither add nor read js, while plain can add
        // neither.
        assertFalse(addFile("writer", app, "x.js", "js", "").getBooleanValue("hasRight"));
        String readme = addFile("writer", app, "readme.md", "md", "# hi").getString("id");
        assertEquals("# hi", json(API.getOne(req("writer", "id", readme), RESP)).getJSONObject("data").getString("content"));
        assertEquals(Boolean.FALSE, json(API.getOne(req("writer", "id", id), RESP)).get("hasRight"));
        assertFalse(addFile("plain", app, "readme.md", "md", "# hi").getBooleanValue("hasRight"));

        // The grant lets dev edit the app. After one update, getOneWithAllVersion lists two
        // versions, with the original content at index 0.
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
        // With no grant, and later with only readonly, dev can neither change nor rename the
        // sysadmin's file.
        assertFalse(json(API.updateFile(req("dev", "id", id, "content", "2"), RESP)).getBooleanValue("api_status"));
        assertFalse(json(API.updateFileName(req("dev", "id", id, "name", "b.js"), RESP)).getBooleanValue("hasRight"));
        grant(app, 2, "readonly");
        assertFalse(json(API.updateFile(req("dev", "id", id, "content", "2"), RESP)).getBooleanValue("api_status"));
        assertFalse(json(API.updateFileName(req("dev", "id", id, "name", "b.js"), RESP)).getBooleanValue("hasRight"));
        // deletable is enough to rename, and the rename answer carries a positive attachment id.
        grant(app, 2, "deletable");
        JSONObject renamed = json(API.updateFileName(req("dev", "id", id, "name", "b.js"), RESP));
        assertTrue(renamed.getIntValue("attachmentId") > 0);
        assertEquals("b.js", one("select name v from cloudstore_codesegment where id = ?", id));

        // Once the app is locked, dev's file edits and sysadmin's folder rename all get
        // LOCKED_FOLDER. The content is still 1 because every update in this test was refused or
        // locked out.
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
        // editable allows marking but not deleting. Only sysadmin's logical delete succeeds, after
        // which getOne answers no data.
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
        // The grant covers second only, so dev's rename of first is refused.
        grant(second, 2, "editable");
        assertFalse(json(API.updateFolderName(req("dev", "folderId", first, "name", "x"), RESP)).getBooleanValue("hasRight"));
        assertTrue(json(API.updateFolderName(req("dev", "folderId", second, "name", "b-renamed"), RESP)).getBooleanValue("api_status"));
        assertEquals("b-renamed", json(API.getFolder(req("dev", "folderId", second), RESP)).getJSONObject("data").getString("name"));

        // Topping moves second ahead of the other root folders by showorder and leaves the two
        // apps with distinct orders.
        API.toppingFolder(req("dev", "folderId", second), RESP);
        assertEquals(second, one("select id v from cloudstore_codefolder where parentid = 'root' order by showorder limit 1"));
        assertFalse(one("select showorder v from cloudstore_codefolder where id = ?", first).equals(one("select showorder v from cloudstore_codefolder where id = ?", second)));

        // editable dev may not delete the folder. sysadmin's delete marks the subfolder deleted as
        // well and hides the file beneath it.
        assertFalse(json(API.logicalDeleteFolder(req("dev", "folderId", second), RESP)).getBooleanValue("api_status"));
        assertTrue(json(API.logicalDeleteFolder(req("sysadmin", "folderId", second), RESP)).getBooleanValue("api_status"));
        assertEquals("1", one("select deleted v from cloudstore_codefolder where id = ?", sub));
        assertNull(json(API.getOne(req("dev", "id", file), RESP)).get("data"));
    }

    @Test
    public void permissionComesFromDepartmentRoleOrAppType() {
        String app = folder("b-grants", null);
        String id = addFile("sysadmin", app, "a.js", "js", "1").getString("id");
        // The type-level department grant is only readonly, so the update fails. A role grant on
        // the app for role 5, which Call's rows give to dev, makes it succeed.
        sql("update cloudstore_codefolder set typeid = 'tp' where id = ?", app);
        sql("insert into ecode_permission (typeid, objecttype, objectid, permission) values ('tp', 'department', '10', 'readonly')");
        assertFalse(json(API.updateFile(req("dev", "id", id, "content", "2"), RESP)).getBooleanValue("api_status"));
        sql("insert into ecode_permission (folderid, objecttype, objectid, permission) values (?, 'role', '5', 'editable')", app);
        assertTrue(json(API.updateFile(req("dev", "id", id, "content", "2"), RESP)).getBooleanValue("api_status"));
    }

    static String released(String... path) {
        // Reads a generated file below cloudstore/release under the root path, joining the parts
        // with slashes.
        return FileUtils.read(new File(EcodeUtil.getRootPath() + "cloudstore/release/" + String.join("/", path)));
    }

    /** An app holding lib/a.js and a.css, with a marker in each. */
    static String app(String name) {
        String app = folder(name, null);
        String lib = folder(name + "-lib", app);
        // The variable name is the app name without hyphens: c-one yields var cone=1, and this
        // marker is what the tests look for in init.js.
        addFile("sysadmin", lib, "a.js", "js", "console.log(1);var " + name.replace("-", "") + "=1;");
        addFile("sysadmin", app, "a.css", "css", "." + name + "{}");
        return app;
    }

    static JSONObject release(String appId) {
        // Releases the app as dev and returns the parsed answer.
        return json(API.release(req("dev", "folderId", appId), RESP));
    }

    @Test
    public void releaseWritesTheAppAndInitFilesAndWithdrawRemovesThem() {
        String one = app("c-one");
        String two = app("c-two");
        assertTrue(release(one).getBooleanValue("api_status"));
        assertTrue(release(two).getBooleanValue("api_status"));
        // Released js has console.log rewritten to Function.prototype. init.js gathers the js of
        // every released app, and init.css gathers their css.
        assertEquals("Function.prototype(1);var cone=1;", released(one, "c-one-lib", "a.js"));
        assertTrue(released("init.js").contains("var cone=1;") && released("init.js").contains("var ctwo=1;"));
        assertTrue(released("init.css").contains(".c-two{}"));

        // The default listing holds released apps only, and folderName matches part of the name,
        // so c-t finds c-two but not c-one.
        JSONObject list = json(API.releaseList(req("dev", "folderName", "c-t"), RESP));
        assertEquals(1, list.getIntValue("count"));
        assertEquals(two, list.getJSONArray("datas").getJSONObject(0).getString("id"));

        // Withdrawing deletes the app's release folder and its part of init.js. Afterwards the app
        // is listed only under status all.
        assertTrue(json(API.deleteReleaseFile(req("dev", "folderIds", one), RESP)).getBooleanValue("api_status"));
        assertFalse(new File(EcodeUtil.getRootPath() + "cloudstore/release/" + one).exists());
        assertFalse(released("init.js").contains("var cone=1;"));
        assertEquals(0, json(API.releaseList(req("dev", "folderId", one), RESP)).getIntValue("count"));
        assertEquals(1, json(API.releaseList(req("dev", "folderId", one, "status", "all"), RESP)).getIntValue("count"));
    }

    @Test
    public void releaseListFiltersByTypeWithSubTypesAndPages() {
        // Type ct takes in its sub-type ct-sub but not other, so count is 2. count is the total,
        // while datas holds only the single row of page 2 at page size 1.
        sql("merge into cloudstore_foldertype key(id) values ('ct', 'Top', null), ('ct-sub', 'Sub', 'ct'), ('other', 'Other', null)");
        String[] apps = {app("c-t1"), app("c-t2"), app("c-t3")};
        sql("update cloudstore_codefolder set typeid = 'ct' where id = ?", apps[0]);
        sql("update cloudstore_codefolder set typeid = 'ct-sub' where id = ?", apps[1]);
        sql("update cloudstore_codefolder set typeid = 'other' where id = ?", apps[2]);
        JSONObject page = json(API.releaseList(req("dev", "typeId", "ct", "status", "all", "pageSize", "1", "pageNum", "2"), RESP));
        assertEquals(2, page.getIntValue("count"));
        assertEquals(1, page.getJSONArray("datas").size());
    }

    @Test
    public void releaseIsRefusedForUnknownAppsAndAppsLackingAuthorization() {
        // An unknown folder id gives RELEASE_FORBIDDEN. An app marked grand needs an ecode_auth
        // row of type submitApp for its appid before it may be released.
        assertEquals(ExceptionEnum.RELEASE_FORBIDDEN.getCode(), release("missing").getIntValue("code"));
        String app = app("c-grand");
        sql("update cloudstore_codefolder set grand = 'y', appid = 'store-1' where id = ?", app);
        assertEquals(ExceptionEnum.AUTH_NOT_EXIST.getCode(), release(app).getIntValue("code"));
        sql("insert into ecode_auth (appid, authcode, type, userid) values ('store-1', 'code', 'submitApp', 1)");
        assertTrue(release(app).getBooleanValue("api_status"));
    }

    @Test
    public void grayReleaseCopiesTheAppOnceAndGrantsAllUsers() {
        String app = app("c-gray");
        // The source is marked grand and locked so the test can check that the copy carries the
        // lock over.
        sql("update cloudstore_codefolder set grand = 'y', appid = 'store-g', islocked = 'y' where id = ?", app);
        JSONObject gray = json(API.grayRelease(req("dev", "folderId", app), RESP));
        String copy = gray.getString("appId");
        assertTrue(gray.getBooleanValue("api_status"));
        assertEquals("y", one("select gray v from cloudstore_codefolder where id = ?", copy));
        // The copy is flagged gray and holds the app's two files, and releasing the copy gets
        // AUTH_NOT_EXIST.
        assertEquals("2", one("select count(*) v from cloudstore_codesegment where rootfolder = ?", copy));
        assertEquals(ExceptionEnum.AUTH_NOT_EXIST.getCode(), release(copy).getIntValue("code"));
        assertEquals("y", one("select islocked v from cloudstore_codefolder where id = ?", copy));
        // The source app is opened to all users exactly once. A second gray release of it, or a
        // gray release of the copy, fails and adds no scope row.
        assertEquals("all", one("select objtype v from ecode_appscope where appid = ?", app));
        assertEquals(ExceptionEnum.GRAY_RELEASE_FAILD.getCode(), json(API.grayRelease(req("dev", "folderId", app), RESP)).getIntValue("code"));
        assertEquals(ExceptionEnum.GRAY_RELEASE_FAILD.getCode(), json(API.grayRelease(req("dev", "folderId", copy), RESP)).getIntValue("code"));
        assertEquals("1", one("select count(*) v from ecode_appscope where appid = ?", app));
    }

    @Test
    public void sysInfoMergesTheStoreAnswerAndUpgradesOnANonJsonOne() throws Exception {
        // With no store reachable, sysadmin is reported as admin, the store as inaccessible,
        // mainSwitch as its default n, and the release route as the default one.
        JSONObject offline = json(API.sysInfo(req("sysadmin"), RESP));
        assertTrue(offline.getBooleanValue("isAdmin"));
        assertFalse(offline.getBooleanValue("cloudstoreAccessible"));
        assertEquals("n", offline.getString("mainSwitch"));
        assertEquals("/cloudstore/release/", offline.getString("releaseRoute"));
        assertFalse(json(API.sysInfo(req("dev"), RESP)).getBooleanValue("isAdmin"));

        File store = new File(EcodeUtil.getRootPath() + "store-info");
        HttpServer server = Call.store(store);
        try {
            // With the store up but no file to serve, mainSwitch keeps its default.
            assertEquals("n", json(API.sysInfo(req("dev"), RESP)).getString("mainSwitch"));
            // The store's sysInfo field is itself a JSON string, and the answer holds it parsed
            // into an object.
            FileUtils.write(new File(store, "v5/support/ecCoding"), "{\"mainSwitch\":\"y\",\"sysInfo\":\"{\\\"v\\\":2}\"}");
            JSONObject online = json(API.sysInfo(req("dev"), RESP));
            assertTrue(online.getBooleanValue("cloudstoreAccessible"));
            assertEquals("y", online.getString("mainSwitch"));
            assertEquals(2, online.getJSONObject("sysInfo").getIntValue("v"));

            // A non-JSON store answer with version 7.7 on offer does not upgrade while the upgrade
            // switch is off. Once the switch is y, the next sysInfo call installs the package.
            FileUtils.write(new File(store, "v5/support/ecCoding"), "<html>");
            FileUtils.write(new File(store, "ecode/version"), "7.7");
            Files.write(new File(store, "ecode/ecode.zip").toPath(), FileUtils.zip(Collections.singletonMap(EcodeUtil.VERSION_FILE, "7.7".getBytes())));
            API.sysInfo(req("dev"), RESP);
            assertNotEquals("7.7", EcodeUtil.ecodeVersion());
            new EcodeApi().openUpgrade(req("dev", "upgrade", "y"), RESP);
            API.sysInfo(req("dev"), RESP);
            assertEquals("7.7", EcodeUtil.ecodeVersion());
        } finally {
            // Resetting cloudstore.url and the upgrade switch keeps later tests offline and with
            // the switch at n.
            Call.stop(server);
            new EcodeApi().openUpgrade(req("dev", "upgrade", "n"), RESP);
        }
    }
}
