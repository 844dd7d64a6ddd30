/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud, which no registry serves), called members
 * only. The speech understander, created with its parameters;
 * the app's own semantic engine does the understanding.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUnderstander {
    private final SpeechParams mParams = new SpeechParams();

    public static SpeechUnderstander createUnderstander(Context context, InitListener listener) {
        return new SpeechUnderstander();
    }

    public boolean setParameter(String key, String value) {
        return mParams.set(key, value);
    }
}
