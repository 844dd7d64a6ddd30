/*
 * Plays back recordings stored on a camera's TF card and lets the user seek along a time scale.
 * onStart attaches tapePicSoundEventHook to the "wukit_ue_proc_thread" processor and asks the
 * device for its recording list. Kit events then drive the page: the list result picks a start
 * time and calls startVtap, each picture event pulls the frame and stream stats from the hook, and
 * sound events feed AudioPlayer. mCurTime, taken once in initField, anchors the scale so positions
 * and times convert through RecordTimeFormatUtil. onStop stops playback and detaches the hook, and
 * pause/resume switch event registration off and on.
 */
package com.galmevo.camera2.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.camera2.Camera2TapePicSoundEventHook;
import com.galmevo.camera2.R;
import com.galmevo.camera2.data.ClibCamera;
import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.data.ClibVideoTapeInfo;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.data.VtapAllInfo;
import com.galmevo.camera2.ui.data.VtapPicture;
import com.galmevo.camera2.ui.utils.AudioPlayer;
import com.galmevo.camera2.ui.utils.RecordTimeFormatUtil;
import com.galmevo.camera2.ui.utils.VideoHelper;
import com.galmevo.camera2.ui.view.timescale.BaseScaleView;
import com.galmevo.camera2.ui.view.timescale.HorizontalScaleScrollView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * TF卡摄像头录像浏览页面
 *
 */
public class CameraLandTFVideoFragment extends BaseFragment implements KitEventHandler{

	/**
	 * Step added to mPlayTime when event 1557 arrives, so playback is requested again from a later
	 * point, e.g. 1000 becomes 1060.
	 */
	private static final int VTAP_ERR_DELAY_TIME = 60;
	// 图像回调钩子
	private Camera2TapePicSoundEventHook tapePicSoundEventHook = null;
	private AudioPlayer mAudio_player = null;

    /**
     * Segments from the last list query; getPicture treats the first entry's begin time and the
     * last entry's end as the playable range.
     */
    private ClibVideoTapeInfo[] mVtapInfos = null;
	/**
	 * Last non-null frame shown; capture and touch seeking both require it, so neither does
	 * anything before the first frame arrives.
	 */
	private Bitmap mCurBitmap = null;
	private CameraDev mCameraDev = null;
	private ClibCamera mClibCamera = null;
	private ClibVideoInfo mVideoInfo = null;
	private ClibVideoStat mVideoStat = null;
	/**
	 * mCurTime stays fixed after initField and is the scale's reference time; mPlayTime is the
	 * time of the current or requested frame.
	 */
	private int mCurTime, mPlayTime;
	private IFileStore mFileStore; // 文件管理

	private ImageView mImgBack, mImgShot, mImgPlay;
	private TextView mTxtSpeed, mTxtFps, mTxtCenter, mTxtDate;
	private HorizontalScaleScrollView mHorizontalScale;

	/**
	 * 获取图片数据
	 */
	private void getPicture() {
		// Null means the hook has nothing yet, so the views and stats are left unchanged.
		VtapAllInfo info = tapePicSoundEventHook.getVtapAllInfo();
		if (info == null)
			return;
		VtapPicture picture = info.getVtapPic();
		this.mVideoStat = info.getVideoStat(); // 获取码率、fps、是否是TCP等数据
		this.mVideoInfo = info.getVideoInfo();
		getPicture(picture);
		showState();
	}

    /**
     * 进行截图操作
     */
    private void onClickCapture(){
        // checkVideoValidToast runs first, so its toast shows only for missing or unestablished
        // video info; the SD card, device and bitmap checks fail silently.
        if(checkVideoValidToast() && FileHelper.isSDAvailable() && mCameraDev != null && mCurBitmap != null){
            VideoHelper.onCapture(mFileStore, this, mCurBitmap, mCameraDev.getSn());
        }
    }

	/**
	 * 显示状态栏信息
	 */
	private void showState() {
		this.mTxtSpeed.setText(VideoHelper.formatBitrate(mVideoStat.getBitRate())); // 显示码率
		if(mVideoStat.isTcp()) // 以字体颜色标示是TCP还是UDP格式
			this.mTxtSpeed.setTextColor(ThemeManager.getColor(R.color.camr2_quality_tcp));
		else
			this.mTxtSpeed.setTextColor(ThemeManager.getColor(R.color.camr2_quality_udp));
		this.mTxtFps.setText(mVideoStat.mFps + " FPS");
	}

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        // The click sound at the end plays for every view routed here, including ids matched by
        // neither branch.
        super.baseViewOnClickListerCallBack(view);

        int id = view.getId();
        if (id == R.id.imgv_camr2_capture) {
            onClickCapture();
        } else if (id == R.id.imgv_camr2_back) {
            finish();
        }
        CommSoundHelper.getInstance().playSound(1);
    }

	/**
	 * 检查视频状态,有效或无效提示对应的Toast
	 */
	protected boolean checkVideoValidToast(){
		// False when no video info has arrived yet or the link is not established; the caller then
		// skips its action.
		if(this.mVideoInfo == null || !this.mVideoInfo.hasEstablish()){
            // 提示无画面，不再截图
            AlertToast.showAlert(this, ThemeManager.getString(R.string.camr2_ctrl_info_no_img));
            return false;

        }
        return true;
	}

	/**
	 * 获取图片，如果是历时录像，会通过事件上来
	 * 
	 * @param picture
	 *            图片数据
	 */
	public void getPicture(VtapPicture picture) {
		if (picture == null)
			return;
		// mPlayTime is updated before the range check, so a dropped frame still moves the time
		// that event 1557 advances from.
		mPlayTime = picture.mPicTime;

		if (mVtapInfos != null && mVtapInfos.length > 0) {
			// 判断时间是否超过范围了
			ClibVideoTapeInfo info = mVtapInfos[mVtapInfos.length - 1];
			if (info == null)
				return;

			// Drops frames outside the listed recordings; e.g. first begins at 1000, last begins
			// at 5000 lasting 600, so only 1000 to 5600 pass. With no list yet, every frame
			// passes.
			if (mPlayTime < mVtapInfos[0].getBeginTime() || mPlayTime > info.getBeginTime() + info.getDuration()) {
				return;
			}
		}

		// A picture without a bitmap shows the loading text and keeps the previous frame in
		// mCurBitmap.
		if (picture.mBitmap == null) {
			this.mTxtCenter.setText(getString(R.string.camr2_ctrl_info_loading));
			this.mTxtCenter.setVisibility(View.VISIBLE);
			return;
		} else {
			this.mCurBitmap = picture.mBitmap;
			this.mTxtCenter.setVisibility(View.GONE);
			this.mImgPlay.setImageBitmap(mCurBitmap);
			// Position 172800 stands for mCurTime; e.g. a frame 3600 before mCurTime gives 172800
			// - 3600 = 169200.
			int pos = 3600 * 48 - (mCurTime - mPlayTime);
			this.mHorizontalScale.setCurScale(pos);
		}
	}

	@Override
	protected boolean initDatas() {
		// 获取cameraDev中的ClibCamera
		BaseDev mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
		// Setup fails when the handle does not resolve to a CameraDev; mClibCamera is then left
		// unset.
		if (mBaseDev == null || !(mBaseDev instanceof CameraDev)) {
			return false;
		}
		mCameraDev = (CameraDev) mBaseDev;
		if (mCameraDev == null) {
			return false;
		}
		mClibCamera = mCameraDev.getCameraInfo();
		return true;
	}

	@Override
	protected void initField() {
		// 获取图像回调钩子
		tapePicSoundEventHook = new Camera2TapePicSoundEventHook();
		tapePicSoundEventHook.registerCareEvent(0, 203, 203);

		mAudio_player = AudioPlayer.getInstance();

        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);

		mCurTime = SysUtils.Time.getUtcTime();
		this.mCtrlBarHelper.setVisibility(false);
		// Starts at the current time and is replaced by event 1554 or by the next frame.
		mPlayTime = SysUtils.Time.getUtcTime();

	}

	@Override
	protected void initView() {
		this.mImgBack = (ImageView) findViewById(R.id.imgv_camr2_back);
		this.mTxtSpeed = (TextView) findViewById(R.id.txt_camr2_speed);
		this.mTxtCenter = (TextView) findViewById(R.id.txt_camr2_cneter);
		this.mTxtFps = (TextView) findViewById(R.id.txt_camr2_fps);
		this.mImgPlay = (ImageView) findViewById(R.id.imgv_show_picture);
		this.mImgShot = (ImageView) findViewById(R.id.imgv_camr2_capture);
		this.mTxtDate = (TextView) findViewById(R.id.imgv_camr2_time);
		this.mHorizontalScale = (HorizontalScaleScrollView) findViewById(R.id.horizontalScale);
		// The scale is anchored to mCurTime and sits at position 0 until the first frame moves it.
		this.mHorizontalScale.setCurTime(mCurTime);
		this.mHorizontalScale.setCurScale(0);

		this.mHorizontalScale.setOnScrollListener(new BaseScaleView.OnScrollListener() {

			@Override
			public void onScaleScroll(int pos) {
				// Turns a scrolled position back into a date for the label, using the same
				// mCurTime anchor as the seek below.
				mTxtDate.setText(RecordTimeFormatUtil.getTimeFormat(mCurTime, pos));
			}
		});

		this.mHorizontalScale.setTouchOnScrollListener(new BaseScaleView.OnTouchScrollListener() {

			@Override
			public void onTouchScaleScroll(int pos) {
                // Only touch scrolls seek: the position becomes an absolute start time and
                // startVtap restarts playback there.
                if(checkVideoValidToast() && FileHelper.isSDAvailable() && mCameraDev != null && mCurBitmap != null){
                    // 换算出所需要的时间
                    int startTime = RecordTimeFormatUtil.getTime(mCurTime, pos);
                    // 重置播放时间点并播放录像
                    mCameraDev.startVtap(startTime);
                }
			}

		});
		setOnClickListener(mImgBack, mImgShot);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Events are heard only while resumed, so results that arrive while paused are not
		// handled.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// The 1500–1599 range holds every event handled below; it is registered on the fragment's
		// handle and, once the device is known, on the camera's handle too.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1500, 1599);
		
		if (mCameraDev != null) {
			ShareData.sKitEventDispatcher.registerEvent(this, mCameraDev.getCameraHandle(), 1500, 1599);
		}
	}

	@Override
	public void onKitEventReceived(int eventId, int errType, int serial) {
		UiUtils.Dev.logKitEvent(this, eventId, errType, serial);
		switch (eventId) {
			// A new frame is ready in the hook.
			case 1502:
				getPicture();
				break;
			case 1503:
				// Sound goes to the shared AudioPlayer instance, the same one held in
				// mAudio_player.
				ClibSoundData soundData = tapePicSoundEventHook.getVtapSound();
				AudioPlayer.getInstance().putSoundData(soundData);
				break;

			case 1557:
				// Moves VTAP_ERR_DELAY_TIME past the last frame time before asking for playback
				// again.
				mPlayTime += VTAP_ERR_DELAY_TIME;
				/*
				 * 到下一个时间点请求回放的视频
				 */
				mCameraDev.startVtap(mPlayTime);
                break;
            case 1554:
                // List result for the query from onStart; replacing mVtapInfos also resets the
                // range getPicture accepts.
                mVtapInfos = mCameraDev.queryVtapListDatas();
                if (mVtapInfos != null && mVtapInfos.length > 0) {
                    mHorizontalScale.setTapeInfo(mVtapInfos);
                    // 获取最后的时间，作为当前时间
                    for (ClibVideoTapeInfo first : mVtapInfos) {
                        for (ClibVideoTapeInfo sec : mVtapInfos) {
                            if (first.getBeginTime() >= sec.getBeginTime()) {
                                mPlayTime = first.getBeginTime();
                            }
                        }
                    }
                    mCameraDev.startVtap(mPlayTime);
                } else {
                    // A null or empty list shows the "no record" text and starts no playback.
                    this.mTxtCenter.setText(getString(R.string.camr2_tape_video_no_record));
                    this.mTxtCenter.setVisibility(View.VISIBLE);
                }
                break;
            case 1555:
                // Failure only shows the message; mVtapInfos keeps its earlier value.
                this.mTxtCenter.setText(getString(R.string.camr2_tape_get_record_failed));
                this.mTxtCenter.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

	@Override
	public void onStart() {
		super.onStart();

		// 注册回调钩子
		BaseClibEventProc clibEventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
		// The hook is attached before the list query, so it is in place when playback begins.
		if (clibEventProc != null) {
			clibEventProc.addEventHook(tapePicSoundEventHook);
		}
		
		// 发起TF卡录像查询任务
		if (mCameraDev != null) {
			// The answer comes back in onKitEventReceived as 1554 (list) or 1555 (failure).
			mCameraDev.queryVtapList(0);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mCameraDev != null) {
			// Playback stops before the hook is detached.
			mCameraDev.stopVtap();
		}
		// 将tapePicSoundEventHook从事件处理中心移除
		BaseClibEventProc clibEventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
		if (clibEventProc != null) {
			// Detached by name, matching the instance added in onStart.
			clibEventProc.removeEventHook(tapePicSoundEventHook.name());
		}
	}
    
	@Override
	protected void setContent() {
		setContentView(R.layout.camr2_fragment_video_tf_land);
	}

}
