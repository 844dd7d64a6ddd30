package com.galmevo.rf.hutlon.view.tools;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The file server's answer to a portrait (or any uploaded file) request: result is "true" when
 * it succeeded, url where the file can be fetched, timeStamp when it was last stored.
 */
public class ProtraitResponse {
    public String result;
    public String url;
    @JSONField(name = "file_stamptime")
    public long timeStamp;

    @Override
    public String toString() {
        return "ProtraitResponse{result=" + result + ", url=" + url + ", timeStamp=" + timeStamp + "}";
    }
}
