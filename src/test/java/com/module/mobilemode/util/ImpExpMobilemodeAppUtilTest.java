/*
 * Exports two mobile apps, one renamed and one keeping its name, then packs both exports into one
 * store package. It imports that package for another subcompany and checks that each app comes
 * back as a new app with its name, description and code folder. storePackage is shared with the
 * function import tests.
 */
package com.module.mobilemode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.api.cloudstore.Call;
import com.cloudstore.dev.util.FileUtils;
import com.weaver.formmodel.util.FileHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import weaver.hrm.User;

public class ImpExpMobilemodeAppUtilTest {

    /** Packs export folders (each holding datas/) as a store package: pkg/ with one zip each. */
    static String storePackage(String... exportFolders) throws Exception {
        // The LinkedHashMap keeps the "pkg/" directory entry ahead of the module zips, and unique
        // temp-file names stop the entries from overwriting each other.
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("pkg/", new byte[0]);
        for (String folder : exportFolders) {
            File inner = File.createTempFile("module", ".zip");
            FileHelper.zipDir(folder, inner.getPath());
            entries.put("pkg/" + inner.getName(), Files.readAllBytes(inner.toPath()));
        }
        File outer = File.createTempFile("store", ".zip");
        Files.write(outer.toPath(), FileUtils.zip(entries));
        return outer.getPath();
    }

    @Test
    public void exportedAppsComeBackAsNewAppsWithTheirNames() throws Exception {
        Call.sql("insert into mobileappbaseinfo (appname, descriptions, subcompanyid) values ('Sales', 'orders', 20), ('Stock', '', 20)");
        String sales = Call.one("select id v from mobileappbaseinfo where appname = 'Sales'");
        String stock = Call.one("select id v from mobileappbaseinfo where appname = 'Stock'");
        // A new name is written into the export; an empty name leaves Stock with its own name
        // after import.
        Map<String, Object> one = ImpExpMobilemodeAppUtil.getAppExportPath(Integer.parseInt(sales), "Sales Pro");
        Map<String, Object> two = ImpExpMobilemodeAppUtil.getAppExportPath(Integer.parseInt(stock), "");
        assertEquals(1, one.get("status"));
        File datas = new File((String) one.get("path"), one.get("uuid") + "/datas");
        assertTrue(FileUtils.read(new File(datas, "mobileappbaseinfo.xml")).contains("value=\"Sales Pro\""));
        // The datas folder holds only mobileappbaseinfo.xml.
        assertEquals(1, datas.list().length);

        // Each export folder becomes its own zip inside pkg/, and the import creates one new app
        // per zip under subcompany 30, each reporting status 1.
        Map<String, Object> result = ImpExpMobilemodeAppUtil.importApp(storePackage(new File(datas.getParent()).getPath(),
                new File((String) two.get("path"), (String) two.get("uuid")).getPath()), new User(1, "sysadmin", "sysadmin", true), 30);
        List<?> apps = (List<?>) result.get("datas");
        assertEquals(2, apps.size());
        for (Object app : apps) {
            assertEquals(1, ((Map<?, ?>) app).get("status"));
        }
        // The description from the original row carries over to the new app.
        assertEquals("orders", Call.one("select descriptions v from mobileappbaseinfo where appname = 'Sales Pro' and subcompanyid = 30"));
        assertEquals("1", Call.one("select count(*) v from mobileappbaseinfo where appname = 'Stock' and subcompanyid = 30"));
        assertEquals("mobileModeApp", Call.one("select attribute v from cloudstore_codefolder where name = 'Sales Pro'"));
        // Exporting an id with no app gives status 0.
        assertEquals(0, ImpExpMobilemodeAppUtil.getAppExportPath(99999, "none").get("status"));
    }
}
