/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud, which no registry serves), called members
 * only. One dictation result, in the SDK's JSON form:
 * {"sn":1,"ls":true,"ws":[{"cw":[{"w":"word"}]}, ...]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mJson;

    public RecognizerResult(String json) {
        mJson = json;
    }

    public String getResultString() {
        return mJson;
    }
}
