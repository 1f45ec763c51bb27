/*
 * Sends POST requests with a JSON body and plain GET requests over HttpURLConnection, with a
 * 5-second connect timeout and a 30-second read timeout. Both methods share one reader that
 * returns the body only for 2xx replies. The POST method turns every failure into an empty string.
 * GET keeps the cases apart: a non-2xx reply gives an empty array and a thrown error gives null.
 */
package com.cloudstore.dev.api.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http请求
 */
public class HttpManager {

    /**
     * 以json为请求体POST到url，返回响应内容；连接失败或非2xx响应时返回空字符串
     */
    public String postJsonDataSSL(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // Closing the output stream finishes sending the body before the response code is
            // requested in read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            byte[] body = read(conn);
            return body == null ? "" : new String(body, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * GET请求：返回2xx响应的内容，其它响应为空数组，无法连接时为null
     */
    public byte[] get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            byte[] body = read(conn);
            return body == null ? new byte[0] : body;
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] read(HttpURLConnection conn) throws Exception {
        // Integer division by 100 maps every status from 200 to 299 onto 2. So 204 passes with an
        // empty body, while 301 or 404 return null.
        if (conn.getResponseCode() / 100 != 2) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, and the loop stops on any value that is not
            // positive.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toByteArray();
    }
}
