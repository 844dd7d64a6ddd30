/*
 * Plain mutable record of a local MP4 file with its name, duration and size strings and a bitmap.
 */
package com.galmevo.camera2.ui.data;

import android.graphics.Bitmap;

import java.io.File;

public class VideoLocalMp4Info {
    public File mFile;
    public String mName;
    public String mDuration;
    public String mSize;
    public Bitmap mBitmapAcr;
}
