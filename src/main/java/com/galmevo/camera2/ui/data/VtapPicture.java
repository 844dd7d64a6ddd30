package com.galmevo.camera2.ui.data;

import android.graphics.Bitmap;

/**
 * 本地录像的图片数据，断点记录播放的图片描述
 *
 */
public class VtapPicture {
    /** 绘制到界面中间的图片 */
    public Bitmap mBitmap;
    /** 图片的秒数*/
    public int mPicTime;
}
