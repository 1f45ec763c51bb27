/*
 * Builds a function source file, packs it as a store package and imports it twice to check that a
 * second import is rejected. It then replaces the body with overwriteFunction, exports the
 * function and re-imports the export to check that the id is unchanged. The steps share one
 * function id and must run in this order.
 */
package com.module.mobilemode.util;

import static org.junit.Assert.assertEquals;

import com.api.cloudstore.Call;
import com.cloudstore.dev.util.FileUtils;
import com.module.mobilemode.handler.FunctionHandler;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ImpExpMobilemodeFunctionUtilTest {

    private static Map<?, ?> first(Map<String, Object> result) {
        return (Map<?, ?>) ((List<?>) result.get("datas")).get(0);
    }

    @Test
    public void functionsAreImportedOnceUnlessOverwrittenAndExportedBack() throws Exception {
        File folder = new File(MobilemodeCloudstoreUtil.CLOUDSTORE_EXPORT_PATH, "fn-src/datas");
        FileUtils.write(new File(folder, "f.js"), "function sum(a, b) { return a + b; }");
        // The package zips fn-src, the parent of datas, matching the layout that exports produce.
        String pack = ImpExpMobilemodeAppUtilTest.storePackage(folder.getParent());
        Map<?, ?> added = first(ImpExpMobilemodeFunctionUtil.importFunction(pack));
        assertEquals(1, added.get("status"));
        assertEquals("sum", added.get("name"));
        // Importing the same function again returns status 2 instead of adding a copy.
        assertEquals(2, first(ImpExpMobilemodeFunctionUtil.importFunction(pack)).get("status"));

        FileUtils.write(new File(folder, "f.js"), "function sum(a, b) { return b + a; }");
        pack = ImpExpMobilemodeAppUtilTest.storePackage(folder.getParent());
        // overwriteFunction replaces the existing body, which the export below shows as "b + a".
        assertEquals(1, first(ImpExpMobilemodeFunctionUtil.overwriteFunction(pack)).get("status"));
        String id = (String) added.get("id");
        assertEquals("mobileModeFunction", Call.one("select attribute v from cloudstore_codefolder where name = 'sum'"));

        Map<String, Object> exported = ImpExpMobilemodeFunctionUtil.getFunctionExportPath(id, 7);
        File js = new File((String) exported.get("path"), exported.get("uuid") + "/datas/function.js");
        assertEquals("function sum(a, b) { return b + a; }", FileUtils.read(js));
        // Re-importing the exported package resolves to the existing function id, and getFunById
        // still reports the sign "sum".
        assertEquals(id, first(ImpExpMobilemodeFunctionUtil.importFunction(ImpExpMobilemodeAppUtilTest.storePackage(js.getParentFile().getParent()))).get("id"));
        assertEquals("sum", FunctionHandler.getInstance().getFunById(id, 7).getSign());

        // An empty id is rejected with status 0 and a message.
        Map<String, Object> empty = ImpExpMobilemodeFunctionUtil.getFunctionExportPath("", 7);
        assertEquals(0, empty.get("status"));
        assertEquals("id不能为空", empty.get("msg"));
    }
}
