/*
 * Holds one process-wide speech wakeup implementation, which callers install and later fetch.
 */
package com.galmevo.wukit.protocol.speech.wakeup;

import android.support.annotation.Nullable;

/**
 * <p>语音唤醒管理器</p>
 */

public final class WakeupManager {
    /** 语音唤醒实例 */
    private static SpeechWakeupInterface sWakeupImpl;

    @Nullable
    public static SpeechWakeupInterface getSpeechWakeUpImpl() {
        return sWakeupImpl;
    }

    /**
     * A null argument is ignored, so an installed implementation cannot be cleared, and the getter
     * returns null until one is set.
     */
    public static void setSpeechWakeUpImpl(SpeechWakeupInterface impl) {
        if (impl != null) {
            sWakeupImpl = impl;
        }
    }
}
