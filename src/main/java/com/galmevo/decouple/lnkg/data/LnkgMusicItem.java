/*
 * A serializable track record with its id, name, album and duration.
 */
package com.galmevo.decouple.lnkg.data;

import java.io.Serializable;

public class LnkgMusicItem implements Serializable {
    // 音乐ID
    public int mId;
    // 音乐名称
    public String mName;
    // 专辑
    public String mAlbum;
    // 时长
    public long mDuration;

}
