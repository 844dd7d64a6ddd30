/*
 * Collects request parameters in insertion order and turns them into a URL-encoded query string.
 */
package com.ixnezo.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * http请求的参数, 保持加入的顺序。
 */
public class HttpParameters {
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

    public void add(String key, String value) {
        // Adding a key that already exists replaces its value but keeps its original position.
        mParams.put(key, value);
    }

    public int size() {
        return mParams.size();
    }

    /** 编码为 a=1&b=2 的形式 */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // A null value encodes as an empty string, so key b with a null value gives b=.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() != null ? e.getValue() : "", "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                // Java guarantees UTF-8 support, so this unencoded fallback is not expected to
                // run.
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }
}
