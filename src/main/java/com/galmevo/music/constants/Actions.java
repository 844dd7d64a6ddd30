/*
 * String action names that carry music playback commands (play, pause, stop, next, previous, mode)
 * plus one status-bar action.
 */
package com.galmevo.music.constants;

// 拦截action定义
public interface Actions {

    /**
     * This is the only action without the service-qualified prefix that the other six share.
     */
    public static final String ACTION_STATUS_BAR = "music.STATUS_BAR_ACTIONS";
    public static final String ACTION_NEXT  = "com.ixnezo.pad.MusicService.NEXT";
    public static final String ACTION_PREVIOUS = "com.ixnezo.pad.MusicService.PREVIOUS";
    public static final String ACTION_PLAY  = "com.ixnezo.pad.MusicService.PLAY";
    public static final String ACTION_PAUSE = "com.ixnezo.pad.MusicService.PAUSE";
    public static final String ACTION_STOP  = "com.ixnezo.pad.MusicService.STOP";
    public static final String ACTION_MODE  = "com.ixnezo.pad.MusicService.MODE";
}
