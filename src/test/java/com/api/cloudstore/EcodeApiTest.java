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
import com.cloudstore.dev.entry.EcodeManager;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class EcodeApiTest {

    private final EcodeApi api = new EcodeApi();
    private final MockHttpServletResponse resp = new MockHttpServletResponse();

    @Test
    public void datakeyStoresSettingForRightHoldersOnly() {
        assertTrue(json(api.datakey(req("dev", "datatype", "t", "datakey", "k", "datavalue", "v1"), resp)).getBooleanValue("api_status"));
        assertEquals("v1", EcodeManager.getValue("t", "k"));
        api.datakey(req("sysadmin", "datatype", "t", "datakey", "k", "datavalue", "v2"), resp);
        assertEquals("v2", EcodeManager.getValue("t", "k"));
        for (String who : new String[] {"plain", null, "nobody"}) {
            JSONObject answer = json(api.datakey(req(who, "datatype", "t", "datakey", "k", "datavalue", "v3"), resp));
            assertFalse(answer.getBooleanValue("hasRight"));
        }
        assertEquals("v2", EcodeManager.getValue("t", "k"));
        assertNull(EcodeManager.getValue("t", "unset"));
    }

    @Test
    public void openUpgradeSetsTheSwitchThatGetSwitchAnswers() {
        CodingOnlineApi coding = new CodingOnlineApi();
        assertEquals("n", json(coding.getSwitch(req("dev"), resp)).getString("data"));
        api.openUpgrade(req("dev", "upgrade", "Y"), resp);
        assertEquals("y", json(coding.getSwitch(req("dev"), resp)).getString("data"));
        api.openUpgrade(req("dev", "upgrade", "other"), resp);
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
        assertTrue(json(api.dataAuthority(req("dev", "value", "y"), resp)).getBooleanValue("api_status"));
        api.dataAuthority(req("dev", "value", "maybe"), resp);
        assertEquals("y", EcodeManager.getValue("system", "dataAuthority"));
        assertFalse(json(api.dataAuthority(req("plain", "value", "n"), resp)).getBooleanValue("hasRight"));
        assertEquals("y", EcodeManager.getValue("system", "dataAuthority"));
    }

    @Test
    public void setCacheRefusesOtherValues() {
        assertTrue(json(api.setCache(req("dev", "value", "n"), resp)).getBooleanValue("api_status"));
        assertEquals("n", EcodeManager.getValue("system", "fixedVersionSwitch"));
        assertFalse(json(api.setCache(req("dev", "value", "x"), resp)).getBooleanValue("api_status"));
        assertEquals("n", EcodeManager.getValue("system", "fixedVersionSwitch"));
        assertFalse(json(api.setCache(req(null, "value", "y"), resp)).getBooleanValue("hasRight"));
    }

    @Test
    public void initCacheTurnsFixedVersionsOnWithFreshVersionAndOffClearingThem() {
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
        sql("update cloudstore_codefolder set rootfolder = 'wrong' where id = ?", sub);
        sql("update cloudstore_codesegment set rootfolder = null where id = ?", file);
        assertTrue(json(api.initRootFolder(req("dev"), resp)).getString("initTime").endsWith("ms"));
        assertEquals(app, one("select rootfolder v from cloudstore_codefolder where id = ?", sub));
        assertEquals(app, one("select rootfolder v from cloudstore_codesegment where id = ?", file));
    }
}
