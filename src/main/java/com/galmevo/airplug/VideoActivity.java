/*
 * Shows a camera's live picture in an image view. Video is requested in onResume and the latest
 * frame is drawn right away, then again on each device callback for this handle. A frame that is
 * missing or fails to decode leaves the previous image on screen.
 */
package com.galmevo.airplug;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;

/**
 * 摄像头的实时画面：打开页面时开始视频，设备每有新画面时取出显示，参数"handle"
 */
public class VideoActivity extends BaseActivity {
    protected int mHandle;
    private ImageView mImgVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = getIntent().getIntExtra("handle", 0);
        mImgVideo = new ImageView(this);
        mImgVideo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(mImgVideo);
        setTitle(getString(R.string.watch_video));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so returning to the page requests the video again.
        CLib.ClVideoStart(mHandle, 0);
        showPicture();
    }

    private void showPicture() {
        byte[] pic = CLib.ClVideoGetPicture(mHandle);
        // An empty or null frame is skipped, and a failed decode returns null and is skipped as
        // well.
        if (pic != null && pic.length > 0) {
            Bitmap bmp = BitmapFactory.decodeByteArray(pic, 0, pic.length);
            if (bmp != null) {
                mImgVideo.setImageBitmap(bmp);
            }
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int errCode) {
        super.CallbackHandler(event, handle, errCode);
        if (handle == mHandle) {
            showPicture();
        }
    }
}
