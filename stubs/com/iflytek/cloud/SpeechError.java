/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud, which no registry serves), called members
 * only. An error reported to a listener: its code and description.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mCode;

    public SpeechError(int code, String description) {
        super(description);
        mCode = code;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
