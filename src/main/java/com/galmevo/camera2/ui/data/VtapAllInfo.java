/*
 * Bundles video info, video statistics and a VtapPicture; the constructor allocates all three, so
 * the getters return non-null objects unless a caller reassigns the public fields.
 */
package com.galmevo.camera2.ui.data;

import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;

/**
 * 本地录像相关数据
 *
 */
public class VtapAllInfo {
    public ClibVideoInfo mVideoInfo;
    public ClibVideoStat mVideoStat;
    public VtapPicture mVtapPic;
    
    public VtapAllInfo() {
        mVtapPic = new VtapPicture();
        mVideoInfo = new ClibVideoInfo();
        mVideoStat = new ClibVideoStat();
    }
    
    public ClibVideoInfo getVideoInfo() {
        return mVideoInfo;
    }
    
    public ClibVideoStat getVideoStat() {
        return mVideoStat;
    }

    public VtapPicture getVtapPic() {
        return mVtapPic;
    }
}
