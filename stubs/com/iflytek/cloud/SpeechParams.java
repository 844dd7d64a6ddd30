/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud, which no registry serves), called members
 * only. The parameters an engine is given with setParameter:
 * "params" with null clears them all.
 */
package com.iflytek.cloud;

import java.util.HashMap;

class SpeechParams {
    private final HashMap<String, String> mParams = new HashMap<String, String>();

    boolean set(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }
}
