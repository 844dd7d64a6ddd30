/*
 * Distinct request codes that tell apart the results returned to an activity.
 */
package com.galmevo.music.constants;

public interface RequestCode {
    //权限设置
    public static final int REQUEST_WRITE_SETTINGS = 0x0;
    //创建专辑
    public static final int REQUEST_ALBUM = 0x01;
    public static final int REQUEST_CORP = 0x02;
}
