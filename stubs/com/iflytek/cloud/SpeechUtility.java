/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud, which no registry serves), called members
 * only. The SDK's entry: created once with the app id
 * ("appid=..."). The stand-in only keeps the parameters; it reaches no service.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;
    private final String mParams;

    private SpeechUtility(String params) {
        mParams = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility(params);
        return sUtility;
    }
}
