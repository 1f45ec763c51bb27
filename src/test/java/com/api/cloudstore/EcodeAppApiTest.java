/*
 * Exercises EcodeAppApi and EcodeApi against live tables through the Call helpers, each request
 * built as a named user ("dev", "sysadmin" or "plain") with alternating parameter names and
 * values. The first test walks an app's config through a fixed order: folder initialization,
 * segment updates, reading, merging, resetting with initConfig and finally reinitializing
 * configLoad.js. Each later step relies on the state the earlier ones left behind. The other tests
 * check that authorization keys are stable and that authorization calls depend on a reachable
 * store server and on rows in ecode_auth.
 */
package com.api.cloudstore;

import static com.api.cloudstore.Call.json;
import static com.api.cloudstore.Call.one;
import static com.api.cloudstore.Call.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.cloudstore.dev.entry.EcodeManager;
import com.cloudstore.dev.service.impl.ExceptionEnum;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class EcodeAppApiTest {

    private final EcodeAppApi api = new EcodeAppApi();
    private final MockHttpServletResponse resp = new MockHttpServletResponse();

    /**
     * Only segments with deleted = 0 count, so after reinitializeConfigLoad flags the old row this
     * lookup returns the id of the newly created segment.
     */
    private String configId(String app, String name) {
        return one("select id v from cloudstore_codesegment where rootfolder = ? and name = ? and deleted = 0", app, name);
    }

    private JSONObject update(String app, String name, String json) {
        // configUpdate takes the whole script, not bare JSON: app "x" with {"a":1} becomes
        // window["ecodeConfig_x"] = {"a":1};.
        String content = "window[\"ecodeConfig_" + app + "\"] = " + json + ";";
        return json(api.configUpdate(req("dev", "id", configId(app, name), "appId", app, "content", content), resp));
    }

    private JSONObject config(String app) {
        // The merged settings sit under "config"; a size of 0 means the app has no config keys.
        return json(api.configGet(req("dev", "appId", app), resp)).getJSONObject("config");
    }

    @Test
    public void configurationIsReadUpdatedMergedRecoveredAndReinitialized() {
        EcodeApi ecode = new EcodeApi();
        String one = CodingOnlineApiTest.app("f-one");
        String two = CodingOnlineApiTest.app("f-two");
        assertTrue(json(ecode.initAllConfFolder(req("dev"), resp)).getBooleanValue("api_status"));
        // The second call lets the count below prove that repeated initialization leaves exactly
        // one config folder per app.
        ecode.initAllConfFolder(req("dev"), resp);
        assertEquals("1", one("select count(*) v from cloudstore_codefolder where parentid = ? and attribute = 'config'", two));
        assertEquals(0, config(two).size());

        for (String app : new String[] {one, two}) {
            assertTrue(update(app, "configLoad_default.js", "{\"a\":1,\"b\":2}").getBooleanValue("api_status"));
            // Both files set "a", and config(one) reading 5 shows that configLoad.js overrides
            // configLoad_default.js, while "b" = 2 is still taken from the default file.
            update(app, "configLoad.js", "{\"a\":5}");
        }
        assertEquals(5, config(one).getIntValue("a"));
        assertTrue(CodingOnlineApiTest.released(one, "config", "configLoad.js").contains("{\"a\":5}"));
        // An id with no matching segment gives ExceptionEnum.ERROR rather than creating a segment.
        JSONObject unknown = json(api.configUpdate(req("dev", "id", "nope", "appId", one, "content", "x"), resp));
        assertEquals(ExceptionEnum.ERROR.getCode(), unknown.getIntValue("code"));

        ecode.autoMergeConfig(req("dev"), resp);
        assertEquals(5, config(one).getIntValue("a"));
        assertEquals(2, config(two).getIntValue("b"));

        String version = EcodeManager.getValue("system", "cacheVersion");
        // After initConfig with config "n", "a" falls back to the default file's 1, "b" stays 2
        // and the system cacheVersion changes.
        new CodingOnlineApi().initConfig(req("dev", "config", "n"), resp);
        assertEquals(1, config(one).getIntValue("a"));
        assertEquals(2, config(two).getIntValue("b"));
        assertNotEquals(version, EcodeManager.getValue("system", "cacheVersion"));

        String old = configId(one, "configLoad.js");
        // The old configLoad.js row is flagged deleted = 1 and a new empty one takes its place, so
        // the config is empty and config/init is set to "y".
        assertTrue(json(ecode.reinitializeConfigLoad(req("dev"), resp)).getBooleanValue("api_status"));
        assertEquals("1", one("select deleted v from cloudstore_codesegment where id = ?", old));
        assertNotEquals(old, configId(one, "configLoad.js"));
        assertEquals(0, config(one).size());
        assertEquals("y", EcodeManager.getValue("config", "init"));
        // A user without rights gets no "config" key at all.
        assertFalse(json(api.configGet(req("plain", "appId", one), resp)).containsKey("config"));
    }

    @Test
    public void keysAreStableAndDifferPerApp() {
        // authKey returns the same key for dev and sysadmin. generateAppKey reproduces a1's key
        // for a2 only when initialAppId is a1; otherwise a2 gets a different key.
        String key = json(api.authKey(req("dev"), resp)).getString("authKey");
        assertEquals(key, json(api.authKey(req("sysadmin"), resp)).getString("authKey"));
        String app = json(api.generateAppKey(req("dev", "appId", "a1"), resp)).getString("authKey");
        assertEquals(app, json(api.generateAppKey(req("dev", "appId", "a2", "initialAppId", "a1"), resp)).getString("authKey"));
        assertNotEquals(app, json(api.generateAppKey(req("dev", "appId", "a2"), resp)).getString("authKey"));
    }

    @Test
    public void authorizationsNeedTheStoreAndRemindWhenMissing() throws Exception {
        String before = one("select count(*) v from ecode_auth");
        JSONObject answer = json(api.authorized(req("dev", "authCode", "free"), resp));
        // With no store server listening, authorized returns CONNECT_CS_ERROE and tmpAuth reports
        // failure.
        assertEquals(ExceptionEnum.CONNECT_CS_ERROE.getCode(), answer.getIntValue("code"));
        assertFalse(json(api.tmpAuth(req("dev", "authCode", "free"), resp)).getBooleanValue("api_status"));
        // The local store serves from target/, so the same code now reaches it and fails with
        // AUTH_FAILED. The finally block stops the server so later requests cannot hit it, and
        // ecode_auth keeps its earlier row count.
        HttpServer store = Call.store(new File("target"));
        try {
            assertEquals(ExceptionEnum.AUTH_FAILED.getCode(), json(api.authorized(req("dev", "authCode", "free"), resp)).getIntValue("code"));
        } finally {
            Call.stop(store);
        }
        assertEquals(before, one("select count(*) v from ecode_auth"));

        String app = CodingOnlineApiTest.folder("a-grand", null);
        // A folder with grand = 'y' and appid store-a gets remind "1" until an ecode_auth row of
        // type submitApp exists for store-a; after that authList includes it.
        Call.sql("update cloudstore_codefolder set grand = 'y', appid = 'store-a' where id = ?", app);
        EcodeApi ecode = new EcodeApi();
        assertEquals("1", json(ecode.themeAuthCheck(req("dev", "folderId", app), resp)).getString("remind"));
        Call.sql("insert into ecode_auth (appid, authcode, type, userid) values ('store-a', 'c', 'submitApp', 1)");
        assertEquals("0", json(ecode.themeAuthCheck(req("dev", "folderId", app), resp)).getString("remind"));
        assertTrue(json(api.authList(req("dev"), resp)).getJSONArray("datas").toString().contains("store-a"));
    }
}
