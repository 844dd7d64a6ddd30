/*
 * Full-screen landscape player for one local MP4 recording of a camera. showThisPage puts the file
 * path and camera serial into the extras and starts this fragment in a SimpleActivity. initDatas
 * reads them back, and initView gives the path to the video view. Playback starts 300 ms after
 * each onStart. The back button finishes the page, and the capture button takes a frame from the
 * file and saves it to the outer store through VideoHelper.
 */
package com.galmevo.camera2.ui.fragment;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.camera2.R;
import com.galmevo.camera2.ui.utils.VideoHelper;
import com.galmevo.camera2.ui.view.SimpleVideoView;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;

import java.io.IOException;

public class CameraLandLocalVideoViewFragment extends BaseFragment implements
        KitEventHandler {
    public final static String KEY_MP4_PATH = "path";
    public final static String KEY_CAMERA_SN = "sn";

    private SimpleVideoView mSimpleVideoView;
    private ImageView mImgBack;
    private ImageView mImgCapture;
    private String mMp4Path;
    private IFileStore mFileStore;
    private long mSn;

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitleStatusBarVisibility(false);
        // This outer store is later passed to VideoHelper.onCapture, which itself selects the
        // outer root and the serial's pictures directory before writing.
        mFileStore = StoreManager.getInstance().getCustomFileInterface(
                StoreDir.OUTER);
    }

    @Override
    protected boolean initDatas() {
        mMp4Path = mExtra.getString(KEY_MP4_PATH);
        // A missing serial defaults to 0, so captures then go under the directory for serial 0.
        mSn = mExtra.getLong(KEY_CAMERA_SN, 0);
        return true;
    }

    @Override
    protected void initView() {
        mSimpleVideoView = (SimpleVideoView) findViewById(R.id.svv_camr2);
        // The same path string serves both as the playback URI here and as the data source for
        // frame capture in getVideoThumb.
        mSimpleVideoView.setVideoUri(Uri.parse(mMp4Path));
        mImgBack = (ImageView) mSimpleVideoView
                .findViewById(R.id.imgv_camr2_back);
        mImgCapture = (ImageView) mSimpleVideoView
                .findViewById(R.id.btn_camr2_capture);

        setOnClickListener(mImgBack, mImgCapture);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.camr2_fragment_local_record);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The play button is pressed from code 300 ms after onStart, so playback begins on its own
        // each time the page starts.
        postDelay(new Runnable() {

            @Override
            public void run() {
                mSimpleVideoView.onClickPlayBtn();
            }
        }, 300);

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        CommSoundHelper.getInstance().playSound(1);
        int viewId = v.getId();
        if (viewId == R.id.imgv_camr2_back) {

            finish();

        } else if (viewId == R.id.btn_camr2_capture) {

            getVideoThumb();
        }
    }

    public void getVideoThumb() {
        // Opens the MP4 with MediaMetadataRetriever and takes a frame with getFrameAtTime. The
        // finally block releases the retriever even if setDataSource throws, in which case the
        // exception still propagates. If no frame is returned, onCapture skips saving and shows
        // the failure toast.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            mmr.setDataSource(mMp4Path);
            bitmap = mmr.getFrameAtTime();
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        VideoHelper.onCapture(mFileStore, this, bitmap, mSn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSimpleVideoView.suspend();
    }

    @Override
    public void onKitEventReceived(int kitEventType, int eventId, int clibhandle) {

    }

    public static void showThisPage(@NonNull BaseFragment fragment, long sn,
            String mp4Path) {
        Bundle extra = new Bundle();
        extra.putString(KEY_MP4_PATH, mp4Path);
        extra.putLong(KEY_CAMERA_SN, sn);
        // Besides the path and serial, the bundle carries a true value under the
        // bf.k.orientation.land key for the started page.
        extra.putBoolean("bf.k.orientation.land", true);
        SimpleActivity.startFragment(fragment.getContext(),
                CameraLandLocalVideoViewFragment.class.getName(), extra);
    }
}
