/*
 * JUnit tests for EcodeApi covering system switches kept through EcodeManager, release generation
 * and withdrawal, and the release path and localizing. They also cover the sync answer, store
 * upgrades, app export and import, custom data, attachment repair and backup, and licence listing.
 * They reuse Call's users and CodingOnlineApiTest's app and release helpers, so the users and the
 * generated release folder are shared. Switches a test changes are set back in finally blocks or
 * at its end, so the defaults other tests check still hold.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cloudstore.dev.entry.EcodeManager;
import com.cloudstore.dev.service.impl.ExceptionEnum;
import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.dev.util.FileUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class EcodeApiTest {

    /**
     * JUnit creates a new instance per test method, so each test gets a fresh api and response.
     */
    private final EcodeApi api = new EcodeApi();
    private final MockHttpServletResponse resp = new MockHttpServletResponse();

    @Test
    public void datakeyStoresSettingForRightHoldersOnly() {
        // dev and sysadmin may set a key. plain, an anonymous request and an unknown login are all
        // refused and leave the value at v2.
        assertTrue(json(api.datakey(req("dev", "datatype", "t", "datakey", "k", "datavalue", "v1"), resp)).getBooleanValue("api_status"));
        assertEquals("v1", EcodeManager.getValue("t", "k"));
        api.datakey(req("sysadmin", "datatype", "t", "datakey", "k", "datavalue", "v2"), resp);
        assertEquals("v2", EcodeManager.getValue("t", "k"));
        for (String who : new String[] {"plain", null, "nobody"}) {
            JSONObject answer = json(api.datakey(req(who, "datatype", "t", "datakey", "k", "datavalue", "v3"), resp));
            assertFalse(answer.getBooleanValue("hasRight"));
        }
        assertEquals("v2", EcodeManager.getValue("t", "k"));
        // A key that was never set reads back as null.
        assertNull(EcodeManager.getValue("t", "unset"));
    }

    @Test
    public void openUpgradeSetsTheSwitchThatGetSwitchAnswers() {
        CodingOnlineApi coding = new CodingOnlineApi();
        // The switch starts at n. Y turns it on as y, and any other value leaves it unchanged.
        assertEquals("n", json(coding.getSwitch(req("dev"), resp)).getString("data"));
        api.openUpgrade(req("dev", "upgrade", "Y"), resp);
        assertEquals("y", json(coding.getSwitch(req("dev"), resp)).getString("data"));
        api.openUpgrade(req("dev", "upgrade", "other"), resp);
        // The switch is kept under type autoUpgrade and key init.
        assertEquals("y", EcodeManager.getValue("autoUpgrade", "init"));
        api.openUpgrade(req("dev", "upgrade", "n"), resp);
        assertEquals("n", json(coding.getSwitch(req("dev"), resp)).getString("data"));
    }

    @Test
    public void openScopeLimitSetsTheSwitch() {
        api.openScopeLimit(req("dev", "scopeLimit", "y"), resp);
        assertEquals("y", EcodeManager.getValue("system", "scopeLimit"));
        api.openScopeLimit(req("dev", "scopeLimit", "n"), resp);
        assertEquals("n", EcodeManager.getValue("system", "scopeLimit"));
    }

    @Test
    public void dataAuthorityKeepsItsValueForOtherInput() {
        // maybe leaves dataAuthority at y, and plain is refused without changing it.
        assertTrue(json(api.dataAuthority(req("dev", "value", "y"), resp)).getBooleanValue("api_status"));
        api.dataAuthority(req("dev", "value", "maybe"), resp);
        assertEquals("y", EcodeManager.getValue("system", "dataAuthority"));
        assertFalse(json(api.dataAuthority(req("plain", "value", "n"), resp)).getBooleanValue("hasRight"));
        assertEquals("y", EcodeManager.getValue("system", "dataAuthority"));
    }

    @Test
    public void setCacheRefusesOtherValues() {
        // setCache accepts n, refuses x with api_status false and no change, and an anonymous
        // request lacks the right.
        assertTrue(json(api.setCache(req("dev", "value", "n"), resp)).getBooleanValue("api_status"));
        assertEquals("n", EcodeManager.getValue("system", "fixedVersionSwitch"));
        assertFalse(json(api.setCache(req("dev", "value", "x"), resp)).getBooleanValue("api_status"));
        assertEquals("n", EcodeManager.getValue("system", "fixedVersionSwitch"));
        assertFalse(json(api.setCache(req(null, "value", "y"), resp)).getBooleanValue("hasRight"));
    }

    @Test
    public void initCacheTurnsFixedVersionsOnWithFreshVersionAndOffClearingThem() {
        // Each y issues a new cacheVersion. n turns fixed versions off and empties
        // ecode_fixversion, which here holds the row added for user 2.
        api.initCache(req("dev", "value", "y"), resp);
        String first = EcodeManager.getValue("system", "cacheVersion");
        api.initCache(req("dev", "value", "y"), resp);
        assertEquals("y", EcodeManager.getValue("system", "fixedVersion"));
        assertNotEquals(first, EcodeManager.getValue("system", "cacheVersion"));
        sql("merge into ecode_fixversion key(userid) values (2, 42)");
        api.initCache(req("dev", "value", "n"), resp);
        assertEquals("n", EcodeManager.getValue("system", "fixedVersion"));
        assertEquals("0", one("select count(*) v from ecode_fixversion"));
    }

    @Test
    public void initRootFolderRecomputesTheAppOfEveryFolderAndFile() {
        String app = CodingOnlineApiTest.folder("r-app", null);
        String sub = CodingOnlineApiTest.folder("r-sub", app);
        String file = CodingOnlineApiTest.addFile("sysadmin", sub, "a.js", "js", "").getString("id");
        // Both stored links are broken on purpose. initRootFolder rebuilds each from the folder
        // tree and reports its duration ending in ms.
        sql("update cloudstore_codefolder set rootfolder = 'wrong' where id = ?", sub);
        sql("update cloudstore_codesegment set rootfolder = null where id = ?", file);
        assertTrue(json(api.initRootFolder(req("dev"), resp)).getString("initTime").endsWith("ms"));
        assertEquals(app, one("select rootfolder v from cloudstore_codefolder where id = ?", sub));
        assertEquals(app, one("select rootfolder v from cloudstore_codesegment where id = ?", file));
    }

    @Test
    public void generateReleasesOneAppOrRegeneratesAllReleased() throws Exception {
        String app = CodingOnlineApiTest.app("g-one");
        // With an appId, one app is released and its css lands in init.css. Without one, every
        // released app is written again, so the deleted a.css comes back.
        assertTrue(json(api.generate(req("dev", "appId", app), resp)).getBooleanValue("api_status"));
        assertEquals("released", one("select status v from cloudstore_codefolder where id = ?", app));
        assertTrue(CodingOnlineApiTest.released("init.css").contains(".g-one{}"));
        new File(EcodeUtil.getRootPath() + "cloudstore/release/" + app + "/a.css").delete();
        api.generate(req("dev"), resp);
        assertEquals(".g-one{}", CodingOnlineApiTest.released(app, "a.css"));
        // Unknown ids and grand apps without authorization get the same refusals as release.
        assertEquals(ExceptionEnum.RELEASE_FORBIDDEN.getCode(), json(api.generate(req("dev", "appId", "nope"), resp)).getIntValue("code"));
        sql("update cloudstore_codefolder set grand = 'y' where id = ?", app);
        assertEquals(ExceptionEnum.AUTH_NOT_EXIST.getCode(), json(api.generate(req("dev", "appId", app), resp)).getIntValue("code"));
    }

    @Test
    public void debugKeepsConsoleOutputInReleasedFiles() {
        String app = CodingOnlineApiTest.app("g-debug");
        CodingOnlineApiTest.release(app);
        // Turning debug on rewrites the already released files at once, with console calls kept.
        api.openDebug(req("dev", "debug", "y"), resp);
        assertEquals("console.log(1);var gdebug=1;", CodingOnlineApiTest.released(app, "g-debug-lib", "a.js"));
        api.openDebug(req("dev", "debug", "n"), resp);
        // With debug off, console.log and console.info are replaced wherever they appear,
        // including inside an if and in a comma expression, and nothing else in the text changes.
        String code = "if (window.verbose) console.log(\"beta\");\nwindow.betaInit();\nconsole.info(\"x\"), window.betaAfter();";
        CodingOnlineApiTest.addFile("sysadmin", app, "b.js", "js", code);
        CodingOnlineApiTest.release(app);
        assertEquals("Function.prototype(1);var gdebug=1;", CodingOnlineApiTest.released(app, "g-debug-lib", "a.js"));
        assertEquals(code.replace("console.log", "Function.prototype").replace("console.info", "Function.prototype"), CodingOnlineApiTest.released(app, "b.js"));
    }

    @Test
    public void setReleasePathMovesReleasingUnderTheRootOnly() throws Exception {
        String app = CodingOnlineApiTest.app("g-path");
        CodingOnlineApiTest.release(app);
        File custom = new File(EcodeUtil.getRootPath() + "custom" + EcodeUtil.unId());
        File plainFile = new File(EcodeUtil.getRootPath() + "plain.txt");
        FileUtils.write(plainFile, "x");
        // A path outside the root gives ILLEGAL_PATH and a regular file gives INVALID_PATH. An
        // existing folder under the root is accepted.
        assertEquals(ExceptionEnum.ILLEGAL_PATH.getCode(), json(api.setReleasePath(req("dev", "status", "y", "releasePath", "/tmp"), resp)).getIntValue("code"));
        assertEquals(ExceptionEnum.INVALID_PATH.getCode(), json(api.setReleasePath(req("dev", "status", "y", "releasePath", plainFile.getPath()), resp)).getIntValue("code"));
        custom.mkdirs();
        try {
            // Accepting the path copies the already released app there, later releases go there
            // too, and sync's initJs then points at the folder's route under the root.
            assertTrue(json(api.setReleasePath(req("dev", "status", "y", "releasePath", custom.getPath()), resp)).getBooleanValue("api_status"));
            assertTrue(new File(custom, app + "/a.css").exists());
            String other = CodingOnlineApiTest.app("g-path2");
            CodingOnlineApiTest.release(other);
            assertTrue(new File(custom, other + "/a.css").exists());
            assertTrue(json(api.sync(req("dev"), resp)).getString("initJs").startsWith("/custom"));
        } finally {
            // Status n drops the custom path, which then reads as null.
            api.setReleasePath(req("dev", "status", "n"), resp);
        }
        assertNull(EcodeManager.releasePath());
    }

    @Test
    public void localizeCopiesReleasedFilesIntoANewFolder() {
        String app = CodingOnlineApiTest.app("g-local");
        CodingOnlineApiTest.release(app);
        // Unknown ids in the comma list are skipped, and the answer names the folder the released
        // files were copied into.
        String path = json(api.localize(req("dev", "appIds", app + ",nope"), resp)).getString("localizePath");
        assertEquals(".g-local{}", FileUtils.read(new File(path, app + "/a.css")));
    }

    @Test
    public void syncAnswersInitFilesUserDataAndFixedVersion() throws Exception {
        // The sdk file is written first because the per-user init.js built under scope limit
        // starts with it.
        FileUtils.write(new File(EcodeUtil.getRootPath() + "cloudstore/dev/ecodeSDK.js"), "/*sdk*/");
        String open = CodingOnlineApiTest.app("s-open");
        String scoped = CodingOnlineApiTest.app("s-scoped");
        CodingOnlineApiTest.release(open);
        CodingOnlineApiTest.release(scoped);
        // open is scoped to department 10, and scoped to user 3, the plain user.
        sql("insert into ecode_appscope (appid, objtype, objid, seclevelmin, seclevelmax) values (?, 'department', 10, 0, 100)", open);
        sql("insert into ecode_appscope (appid, objtype, objid, seclevelmin, seclevelmax) values (?, 'user', 3, 0, 100)", scoped);
        // Fixed versions are allowed and then turned off, yet sync still answers a fixedVersion
        // key.
        api.setCache(req("dev", "value", "y"), resp);
        api.initCache(req("dev", "value", "n"), resp);

        JSONObject sync = json(api.sync(req("dev"), resp));
        assertEquals("/cloudstore/release/init.js", sync.getString("initJs"));
        assertEquals("dev", sync.getJSONObject("_data").getJSONObject("_user").getString("loginId"));
        assertTrue(sync.containsKey("fixedVersion"));
        // An anonymous sync answer has exactly three keys.
        assertEquals(1, json(api.sync(req(null), resp)).size() - 2);

        // With scope limit on, dev gets its own init.js: sdk first, the department-scoped app
        // included, the app scoped to user 3 left out. initList for plain lists only the app
        // scoped to it, and with status y the list also holds the other one.
        api.openScopeLimit(req("dev", "scopeLimit", "y"), resp);
        try {
            String js = json(api.sync(req("dev"), resp)).getString("initJs");
            String own = CodingOnlineApiTest.released(js.substring("/cloudstore/release/".length()));
            assertTrue(own.startsWith("/*sdk*/") && own.contains("var sopen=1;") && !own.contains("var sscoped=1;"));
            JSONObject list = json(api.initList(req("plain"), resp));
            assertEquals(Arrays.asList(scoped), list.getJSONArray("list"));
            assertTrue(json(api.initList(req("plain", "status", "y"), resp)).getJSONArray("list").contains(open));
        } finally {
            api.openScopeLimit(req("dev", "scopeLimit", "n"), resp);
        }
        // A blockCode entry keyed by dev's id 2 makes sync flag it, and it is set back to n for
        // later tests.
        api.datakey(req("dev", "datatype", "blockCode", "datakey", "2", "datavalue", "y"), resp);
        assertTrue(json(api.sync(req("dev"), resp)).getBooleanValue("blockCode"));
        api.datakey(req("dev", "datatype", "blockCode", "datakey", "2", "datavalue", "n"), resp);
    }

    @Test
    public void blockReleaseCodeWritesTheSdkAloneAndBack() throws Exception {
        FileUtils.write(new File(EcodeUtil.getRootPath() + "cloudstore/dev/ecodeSDK.js"), "/*sdk*/");
        String app = CodingOnlineApiTest.app("k-block");
        CodingOnlineApiTest.release(app);
        // Only sysadmin may block. While blocked, a release writes init.js with the sdk alone and
        // an empty init.css. Unblocking writes the app's code back without a new release.
        assertFalse(json(api.blockReleaseCode(req("dev", "dataValue", "y"), resp)).getBooleanValue("hasRight"));
        api.blockReleaseCode(req("sysadmin", "dataValue", "y"), resp);
        CodingOnlineApiTest.release(app);
        assertEquals("/*sdk*/", CodingOnlineApiTest.released("init.js").trim());
        assertEquals("", CodingOnlineApiTest.released("init.css"));
        api.blockReleaseCode(req("sysadmin", "dataValue", "n"), resp);
        assertTrue(CodingOnlineApiTest.released("init.js").contains("var kblock=1;"));
    }

    @Test
    public void cancelReleaseWithdrawsEveryApp() {
        String app = CodingOnlineApiTest.app("x-cancel");
        CodingOnlineApiTest.release(app);
        // Cancelling leaves no folder with status released and removes the app's code from
        // init.js.
        api.cancelRelease(req("dev"), resp);
        assertEquals("0", one("select count(*) v from cloudstore_codefolder where status = 'released'"));
        assertFalse(CodingOnlineApiTest.released("init.js").contains("var xcancel=1;"));
    }

    @Test
    public void searchFindsFoldersAndFilesTheUserMaySee() {
        String open = CodingOnlineApiTest.folder("q-open", null);
        CodingOnlineApiTest.addFile("sysadmin", open, "q-file.js", "js", "");
        String hidden = CodingOnlineApiTest.folder("q-hidden", null);
        CodingOnlineApiTest.addFile("sysadmin", hidden, "q-file2.js", "js", "");
        // dev holds readonly on q-open only. Type dir finds that folder, type code finds its file,
        // and no type finds both, while sysadmin sees all four entries.
        sql("insert into ecode_permission (folderid, objecttype, objectid, permission) values (?, 'user', '2', 'readonly')", open);
        assertEquals(1, json(api.search(req("dev", "key", "q-", "type", "dir"), resp)).getJSONArray("list").size());
        assertEquals("q-file.js", json(api.search(req("dev", "key", "q-", "type", "code"), resp)).getJSONArray("list").getJSONObject(0).getString("name"));
        assertEquals(2, json(api.search(req("dev", "key", "q-"), resp)).getJSONArray("list").size());
        assertEquals(4, json(api.search(req("sysadmin", "key", "q-"), resp)).getJSONArray("list").size());
    }

    @Test
    public void ecodeSysListAndMultilang() {
        // The answer keeps roles per right under the key date, and plain gets no such key.
        JSONObject roles = json(api.ecodeSysList(req("dev"), resp)).getJSONObject("date");
        assertEquals("coders", roles.getJSONArray("CodingOnline:Front-end").getJSONObject(0).getString("rolesMark"));
        assertFalse(json(api.ecodeSysList(req("plain"), resp)).containsKey("date"));
        sql("merge into ecode_label key(labelid) values (501)");
        // Label 501 has text for languages 8 and 7. dev's answer takes the language 7 text and
        // reports ZH.
        sql("insert into htmllabelinfo values (501, 'Save', 8), (501, '保存', 7)");
        JSONObject lang = json(api.multilang(req("dev"), resp));
        assertEquals("保存", lang.getJSONObject("labels").getString("501"));
        assertEquals("ZH", lang.getString("language"));
    }

    private static File storeWith(String version) throws Exception {
        // A unique folder per call keeps the stores of separate tests apart. Each store serves a
        // version file and a zip holding VERSION_FILE with the same version.
        File store = new File(EcodeUtil.getRootPath() + "store" + EcodeUtil.unId());
        FileUtils.write(new File(store, "ecode/version"), version);
        Map<String, byte[]> zip = Collections.singletonMap(EcodeUtil.VERSION_FILE, version.getBytes());
        Files.write(new File(store, "ecode/ecode.zip").toPath(), FileUtils.zip(zip));
        return store;
    }

    @Test
    public void upgradeEcodeDownloadsANewerPackageFromTheStore() throws Exception {
        // With no store, the upgrade answers CONNECT_CS_ERROE and records access4cs as n.
        JSONObject offline = json(api.upgradeEcode(req("sysadmin"), resp));
        assertEquals(ExceptionEnum.CONNECT_CS_ERROE.getCode(), offline.getIntValue("code"));
        assertEquals("n", EcodeManager.getValue("system", "access4cs"));
        File folder = storeWith("9.1");
        File zip = new File(folder, "ecode/ecode.zip");
        HttpServer store = Call.store(folder);
        try {
            // dev may not upgrade, and a missing package gives DEMO_DOWNLOAD_FAIL. Once the
            // package is restored, the download installs 9.1 and asks for a reload. After that,
            // the same version needs no upgrade.
            assertFalse(json(api.upgradeEcode(req("dev"), resp)).getBooleanValue("hasRight"));
            byte[] bytes = Files.readAllBytes(zip.toPath());
            zip.delete();
            assertEquals(ExceptionEnum.DEMO_DOWNLOAD_FAIL.getCode(), json(api.upgradeEcode(req("sysadmin"), resp)).getIntValue("code"));
            Files.write(zip.toPath(), bytes);
            assertEquals(ExceptionEnum.DOWNLOAD_RELOAD.getCode(), json(api.upgradeEcode(req("sysadmin"), resp)).getIntValue("code"));
            assertEquals("9.1", EcodeUtil.ecodeVersion());
            assertEquals(ExceptionEnum.NOT_NEED_UPGRADE.getCode(), json(api.upgradeEcode(req("sysadmin"), resp)).getIntValue("code"));
        } finally {
            Call.stop(store);
        }
    }

    @Test
    public void exportedAppsAreCheckedImportedFromUpgradePackagesAndRemoved() throws Exception {
        String app = CodingOnlineApiTest.app("e-export");
        // appid is cleared so the test can see the export fill it with the folder id.
        sql("update cloudstore_codefolder set appid = null where id = ?", app);
        String url = json(api.test(req("dev", "flag", "export", "folderIds", app, "islocked", "y"), resp)).getString("url");
        assertEquals(app, one("select appid v from cloudstore_codefolder where id = ?", app));
        // The url is the download path followed by the imagefile id.
        String fileId = url.substring(EcodeUtil.getDownloadPath().length());
        // The check finds the app by name and reports it as existing. Its appId is empty unless
        // the export used keepAppId y.
        JSONObject check = json(api.test(req("dev", "flag", "importCheck", "folderIds", fileId), resp)).getJSONArray("datas").getJSONObject(0);
        assertEquals("e-export", check.getString("name"));
        assertTrue(check.getBooleanValue("exists"));
        assertEquals("", check.getString("appId"));
        String kept = json(api.test(req("dev", "flag", "export", "folderIds", app, "keepAppId", "y"), resp)).getString("url");
        JSONObject keptCheck = json(api.test(req("dev", "flag", "importCheck", "folderIds", kept.substring(EcodeUtil.getDownloadPath().length())), resp));
        assertEquals(app, keptCheck.getJSONArray("datas").getJSONObject(0).getString("appId"));

        File upgrade = new File(EcodeUtil.getRootPath() + "cloudstore/upgrade/e.zip");
        upgrade.getParentFile().mkdirs();
        // The exported zip is copied into the upgrade folder, where scanUpgradePackage picks it up
        // later.
        Files.copy(new File(one("select filerealpath v from imagefile where imagefileid = ?", fileId)).toPath(), upgrade.toPath());
        CodingOnlineApiTest.release(app);
        // A folder id of . removes nothing. The real id deletes the row and takes the app's css
        // out of init.css, so the import check then reports the app as missing.
        api.delPlugin(req("dev", "folderId", "."), resp);
        assertEquals(".e-export{}", CodingOnlineApiTest.released(app, "a.css"));
        api.delPlugin(req("dev", "folderId", app), resp);
        assertNull(one("select id v from cloudstore_codefolder where id = ?", app));
        assertFalse(CodingOnlineApiTest.released("init.css").contains(".e-export{}"));
        assertFalse(json(api.test(req("dev", "flag", "importCheck", "folderIds", fileId), resp)).getJSONArray("datas").getJSONObject(0).getBooleanValue("exists"));

        // Scanning imports the package again, and the app comes back locked because it was
        // exported with islocked y.
        assertTrue(json(api.scanUpgradePackage(req("dev"), resp)).getString("initTime").endsWith("ms"));
        assertEquals("y", one("select islocked v from cloudstore_codefolder where id = ?", app));
        String attachment = one("select c.id v from cloudstore_sourcecode c join cloudstore_codesegment s on s.attachmentid = c.id where s.rootfolder = ? and s.name = 'a.css'", app);
        // resContent holds the imported css and originContent differs from it, with the segment's
        // name in datas. Releasing again writes the css back out.
        JSONObject shown = json(api.allAttachment(req("dev", "attachId", attachment), resp));
        assertEquals(".e-export{}", shown.getString("resContent"));
        assertNotEquals(".e-export{}", shown.getString("originContent"));
        assertEquals("a.css", shown.getJSONObject("datas").getString("name"));
        CodingOnlineApiTest.release(app);
        assertEquals(".e-export{}", CodingOnlineApiTest.released(app, "a.css"));
    }

    @Test
    public void customDataIsStoredAndZipped() throws Exception {
        FileUtils.write(new File(EcodeUtil.getRootPath() + "cloudstore/dev/cusdatas/theme/a.json"), "{}");
        // save stores each file under cusdatas as a row keyed by its relative path, and saveZip
        // packs the rows under the same paths.
        api.save(req("dev"), resp);
        assertEquals("{}", one("select content v from ecode_cusdatas where path = 'theme/a.json'"));
        String url = json(api.saveZip(req("dev"), resp)).getString("url");
        String path = one("select filerealpath v from imagefile where imagefileid = ?", url.substring(EcodeUtil.getDownloadPath().length()));
        assertTrue(FileUtils.unzip(Files.readAllBytes(new File(path).toPath()), null).containsKey("theme/a.json"));
    }

    @Test
    public void attachmentsAtOrBelowZeroAreListedAndRemovedAndAllAreBackedUp() {
        // Rows with ids 0 and -1 both count as attachments at or below zero, and repaire0attach
        // leaves none.
        sql("insert into cloudstore_sourcecode (id, content, encrypted) values (0, 'zero', 'n'), (-1, 'minus', 'n')");
        JSONArray zero = json(api.list0attach(req("dev"), resp)).getJSONArray("datas");
        assertEquals(2, zero.size());
        assertTrue(zero.toString().contains("\"id\":-1"));
        api.repaire0attach(req("dev"), resp);
        assertEquals(0, json(api.list0attach(req("dev"), resp)).getJSONArray("datas").size());

        // Each backAllAttachment call appends a full copy, so two calls give twice the row count.
        // The v2 call leaves exactly one copy and reports the count in otherParams.
        api.backAllAttachment(req("dev"), resp);
        api.backAllAttachment(req("dev"), resp);
        String count = one("select count(*) v from cloudstore_sourcecode");
        assertEquals(2 * Integer.parseInt(count), Integer.parseInt(one("select count(*) v from cloudstore_sourcecode_bak")));
        assertTrue(json(api.backAllAttachmentv2(req("dev"), resp)).getString("otherParams").contains(count));
        assertEquals(count, one("select count(*) v from cloudstore_sourcecode_bak"));
    }

    @Test
    public void licenceInformationIsListed() {
        sql("insert into license values ('ACME', 'c-1', 'L1', '9')");
        // Licence rows are listed and read without a login.
        assertEquals("ACME", json(api.listLicense(req(null), resp)).getJSONArray("license").getJSONObject(0).getString("companyname"));
        JSONObject info = json(api.getLicenseInfo(req(null), resp));
        assertEquals("c-1", info.getString("cid"));
        assertEquals("L1", info.getString("licenseCode"));
    }
}
