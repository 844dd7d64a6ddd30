/*
 * Holder that groups one video's info, statistics and an optional Bitmap; the constructor creates
 * the info and stat objects, while mBitmap stays null until a caller assigns it.
 */
package com.galmevo.camera2.ui.data;

import android.graphics.Bitmap;

import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;

public class VideoAllInfo {
    public ClibVideoInfo mVideoInfo;
    public ClibVideoStat mVideoStat;
    public Bitmap mBitmap;
    
    public VideoAllInfo() {
        mVideoInfo = new ClibVideoInfo();
        mVideoStat = new ClibVideoStat();
    }
    
    public ClibVideoInfo getVideoInfo() {
        return mVideoInfo;
    }
    
    public ClibVideoStat getVideoStat() {
        return mVideoStat;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
