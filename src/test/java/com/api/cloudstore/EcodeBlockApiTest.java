/*
 * Checks that code blocks belong to the user who adds them: blockList shows only the caller's
 * blocks and deleteBlock removes only the caller's own. A user without rights is refused by
 * addBlock, and the endpoints that change data must carry @POST.
 */
package com.api.cloudstore;

import static com.api.cloudstore.Call.json;
import static com.api.cloudstore.Call.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class EcodeBlockApiTest {

    private final EcodeBlockApi api = new EcodeBlockApi();
    private final MockHttpServletResponse resp = new MockHttpServletResponse();

    @Test
    public void usersAddListAndDeleteTheirOwnBlocks() throws Exception {
        api.addBlock(req("dev", "name", "loop", "content", "for(;;){}"), resp);
        // The sysadmin's block is left out of dev's list, so dev's count is 1.
        api.addBlock(req("sysadmin", "name", "admin", "content", "x"), resp);
        JSONObject list = json(api.blockList(req("dev"), resp));
        assertEquals(1, list.getIntValue("count"));
        String id = list.getJSONArray("datas").getJSONObject(0).getString("id");
        assertEquals("for(;;){}", list.getJSONArray("datas").getJSONObject(0).getString("content"));
        // sysadmin cannot delete dev's block, so the count stays 1 until dev deletes it.
        api.deleteBlock(req("sysadmin", "ids", id), resp);
        assertEquals(1, json(api.blockList(req("dev"), resp)).getIntValue("count"));
        api.deleteBlock(req("dev", "ids", id), resp);
        assertEquals(0, json(api.blockList(req("dev"), resp)).getIntValue("count"));
        // "plain" gets hasRight false instead of a new block.
        assertFalse(json(api.addBlock(req("plain", "name", "n"), resp)).getBooleanValue("hasRight"));
        // Reflection confirms that both data-changing endpoints accept only POST.
        for (String changes : new String[] {"addBlock", "deleteBlock"}) {
            assertTrue(EcodeBlockApi.class.getMethod(changes, HttpServletRequest.class, HttpServletResponse.class).isAnnotationPresent(POST.class));
        }
    }
}
