/*
 * Performs a blocking HTTP GET or POST with 15-second connect and read timeouts and returns the
 * response body as UTF-8 text. Parameters go into the URL query for GET and into a form-encoded
 * body for POST. Any status of 400 or above becomes a protocol exception carrying that status and
 * the error body.
 */
package com.ixnezo.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http请求。
 */
public class Utility {
    private static final int TIMEOUT_MS = 15000;

    /**
     * 以GET或POST发送请求, 返回响应内容
     *
     * @throws DsProtocolException 服务器返回错误状态
     */
    public static String openUrl(Context context, String url, String method, HttpParameters params)
            throws DsProtocolException, IOException {
        // Any method other than POST, in any letter case, is sent as GET.
        boolean post = "POST".equalsIgnoreCase(method);
        String query = params != null ? params.encode() : "";
        String target = !post && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(query.getBytes("UTF-8"));
                os.close();
            }
            int code = conn.getResponseCode();
            // Error responses are read from the error stream, which may be null; read then yields
            // an empty body.
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = read(is);
            if (code >= 400) {
                throw new DsProtocolException(code, body);
            }
            return body;
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = is.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        is.close();
        return bos.toString("UTF-8");
    }
}
