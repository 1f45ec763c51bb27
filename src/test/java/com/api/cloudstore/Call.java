/*
 * Test helper that builds mock servlet requests, parses JSON answers, runs SQL through RecordSet
 * and starts a local app-store HTTP server. Its static block runs the first time any of its static
 * helpers is called. So every test that calls req already has the user, role and right rows it
 * inserts, and merge into keeps reruns from adding duplicates.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import appstore.AppStoreServer;

import java.io.File;

import org.springframework.mock.web.MockHttpServletRequest;

import weaver.conn.RecordSet;

/**
 * Builds a request as the platform hands it to a resource, and reads the JSON answer.
 */
public class Call {

    static {
        // A holder of the front-end right (through a role) and a user without it.
        sql("merge into hrmresource key(id) values (2, 'dev', 'Dev', 'Devon', 10, 20, 50, 7)");
        sql("merge into hrmresource key(id) values (3, 'plain', 'Plain', 'Paul', 11, 20, 10, 7)");
        sql("merge into hrmroles key(id) values (5, 'coders', 'Coders')");
        sql("merge into hrmrolemembers key(id) values (1, 5, 2, 0)");
        sql("merge into systemrightroles key(id) values (1, 2398, 5)");
    }

    /** A request signed in as loginid (none when null), with name/value pairs as parameters. */
    public static MockHttpServletRequest req(String loginid, String... params) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (loginid != null) {
            request.addHeader("loginid", loginid);
        }
        // Names and values alternate, and a trailing name without a value is dropped: req(u, "a",
        // "1", "b") sends only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        return request;
    }

    public static JSONObject json(String answer) {
        return JSON.parseObject(answer);
    }

    public static void sql(String sql, Object... params) {
        new RecordSet().executeUpdate(sql, params);
    }

    public static String one(String sql, Object... params) {
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, params);
        // Reads the column named v, so queries passed here must alias their result as v. No row
        // gives null.
        return rs.next() ? rs.getString("v") : null;
    }

    /** Starts the app-store stand-in over folder and points cloudstore.url at it; stop() it after. */
    public static HttpServer store(File folder) throws Exception {
        // Port 0 lets the system pick a free port, which is then written into cloudstore.url for
        // the code under test.
        HttpServer server = AppStoreServer.start(0, folder);
        System.setProperty("cloudstore.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static void stop(HttpServer server) {
        server.stop(0);
        // Points cloudstore.url back at loopback port 1, the address the offline checks in the
        // tests run against.
        System.setProperty("cloudstore.url", "http://127.0.0.1:1");
    }
}
