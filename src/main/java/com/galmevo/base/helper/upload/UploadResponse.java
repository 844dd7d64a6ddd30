/*
 * Holds the JSON reply to an upload, mapped field by field through fastjson names, and derives
 * from it the stored file name, a time-stamped URL and a success flag.
 */
package com.galmevo.base.helper.upload;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

/**
 * 功能: 上传请求响应结果
 *
 */
public class UploadResponse implements Serializable {
    private static final String ERROR_DESC_SUCCESS = "success";
    private static final long serialVersionUID = 100000000000L;

    @JSONField(name = "result")
    public String result = null;

    @JSONField(name = "error")
    public String errorDesc = null;

    @JSONField(name = "url")
    public String url = null;

    @JSONField(name = "file_stamptime")
    public long timeStamp = 0;




    /**
     * Takes the text after the last slash: for url "a/b/c.png" the index is 3 and the result is
     * "c.png". A trailing slash gives "", as does a url without a slash or an empty one.
     */
    public String getFileName() {
        if (!SysUtils.Text.isEmpty(url)) {
            int index = url.lastIndexOf("/");
            if (index != -1 && index < url.length()) {
                return url.substring(index + 1);
            }
        }
        return "";
    }

    public String getResponseUrl() {
        // Appends the time stamp as a query parameter, e.g. url "x/y.png" with timeStamp 17 gives
        // "x/y.png?t=17".
        return url + "?t=" + timeStamp;
    }

    /**
     * Kept out of JSON output. Any one of these qualifies: result "true" (case ignored, null
     * counts as false), a non-empty url, or error "success". In every case timeStamp must also be
     * above zero.
     */
    @JSONField(serialize = false)
    public boolean isSuccessful() {
        boolean resultSuccess = Boolean.valueOf(result);
        if (resultSuccess) {
            return timeStamp > 0;
        }
        if (!TextUtils.isEmpty(url)) {
            return timeStamp > 0;
        }
        if (ERROR_DESC_SUCCESS.equals(errorDesc)) {
            return timeStamp > 0;
        }
        return false;
    }

    @Override
    public String toString() {
        return "UploadResponse{" +
                "result='" + result + '\'' +
                ", errorDesc='" + errorDesc + '\'' +
                ", url='" + url + '\'' +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
