package com.galmevo.rf.hutlon.view.tools;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Asks a network time server for the current time, so that a date check does not rest on the
 * phone's own clock alone.
 */
public final class SntpClient {
    private static SntpClient sInstance = null;
    private long mTimeMs = 0;

    private SntpClient() {
    }

    public static synchronized SntpClient getInstance() {
        if (sInstance == null) {
            sInstance = new SntpClient();
        }
        return sInstance;
    }

    /**
     * Blocks while the time server answers, so call it off the UI thread. When no server answers,
     * the phone's clock stands in.
     * @return true when the time came from the server
     */
    public boolean requestTime() {
        long ntpTime = SysUtils.Time.requestNtpTime();
        if (ntpTime > 0) {
            mTimeMs = ntpTime;
            return true;
        }
        mTimeMs = System.currentTimeMillis();
        return false;
    }

    /** The time of the last {@link #requestTime()}, in milliseconds since 1970. */
    public long getTimeMs() {
        return mTimeMs;
    }
}
