/*
 * Shows a camera's live picture and status overlay, and handles the talk, mute, flip, quality,
 * PTZ, capture and local recording controls. Frame and sound kit events (1502, 1503) read data
 * from an event hook that onStart adds to the event thread and onStop removes. getPicture stores
 * mVideoInfo and mVideoStat from each frame, and checkVideoValidToast uses mVideoInfo to block
 * controls until video is established. Picture touches go first to a GestureDetector, which turns
 * flings into PTZ rolls, then to onTouchImage, which turns taps into overlay toggles. initDatas
 * resolves the CameraDev from mHandle; kit events are registered on resume and unregistered on
 * pause.
 */
package com.galmevo.camera2.ui.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.camera2.Camera2VideoPicSoundEventHook;
import com.galmevo.camera2.R;
import com.galmevo.camera2.data.ClibCamera;
import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.data.VideoAllInfo;
import com.galmevo.camera2.ui.utils.AudioPlayer;
import com.galmevo.camera2.ui.utils.AudioRecorder;
import com.galmevo.camera2.ui.utils.VideoHelper;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.io.File;

public class CameraBaseControlFragment extends BaseFragment implements KitEventHandler {
	/**
	 * Read in onCreate with a default of true; initDatas then overwrites mIsSupportPtz from the
	 * camera info when that info is available.
	 */
	public static final String KEY_IS_SUPPORT_PTZ	= "isSupportPtz";	// 标记是否支持PTZ
	
	private static final int BITMAP_ROTATE_DEGREE	= 180;	// 图片翻转180度
	/**
	 * A fling must move more than this many pixels on at least one axis to send a PTZ command; a
	 * shorter move on both axes counts as a tap.
	 */
	private static final int PTZ_MOVE_VAILD_PX		= 50;	// 滑动图片时有效px值
	private static final int START_PLAY_DURING		= 60;	// 开始播放的时长
	
	protected ImageView 	mImgPlay;	// 视频窗体
	protected ImageView 	mImgPeople;	// 在线人数图标
	protected TextView  	mTxtPeople;	// 在线人数
	protected TextView  	mTxtSpeed;	// 码流数量
	protected TextView  	mTxtCenter;	// 中央提示
	protected TextView		mTxtQua;	// 清晰度
	protected ImageView 	mImgFlip;	// 翻转
	protected ImageView 	mImgSpeak;	// 对讲
	protected ImageView 	mImgShot;	// 拍照
	protected ImageView 	mImgMute;	// 静音
	private PopMenu			mPopQuality = null;	// 清晰度弹窗
	protected PopMenu		mMenu = null;	// 弹窗菜单
	private String[]		mStrs264;		// 264清晰度名称
	private String[]		mStrsJpg;		// Jpeg清晰度名称
	private Camera2VideoPicSoundEventHook mVideoPicSoundEventHook = null; // 图片事件 钩子
	/**
	 * The frame last shown, after any local rotation; capture and saveLastFrame both use it, so
	 * neither does anything before the first frame arrives.
	 */
	protected Bitmap		mCurBitmap = null;
	protected CameraDev 	mCameraDev = null;
	protected ClibCamera	mClibCamera = null;
	/**
	 * Null until getPicture receives the first hook frame, so every guarded control shows the
	 * no-image toast until then.
	 */
	protected ClibVideoInfo	mVideoInfo = null;
	protected ClibVideoStat	mVideoStat = null;
	protected boolean		mIsSupportPtz;	// 是否支持ptz
	private AudioPlayer		mAudioPlayer = null;
	private AudioRecorder	mAudioRecorder = null;
	private GestureDetector	mDetector = null;	// PTZ
	/**
	 * Used only when the camera cannot flip itself; showPicture then rotates each frame 180
	 * degrees while this is true.
	 */
	private boolean			mFlip = false;		// 是否翻转
	protected boolean		mIsPtzMove = false;	// 是否是拖动画面
	protected boolean		mIsShowViewVisible = false; // 信息视图是否可见
	/**
	 * True between a talk press and its release, so incoming frames leave the talk hint visible.
	 */
	private boolean			mIsTouchSpeek = false;
	protected boolean		mIsLocalRecord = false; // 是否处于文件录像状态
	/**
	 * Set only when a recording starts, so the stop call builds the same "<millis>.mp4" name as
	 * the start call.
	 */
	private long			mCurTimeMill;		// 时间戳
	protected int			mColorRed;
	protected int			mColorGray;
	private IFileStore		mFileStore;			// 文件存储对象
	
	/**
	 * doRefresh runs refreshPageUi(true), which resolves the device again; doAction runs
	 * refreshPageUi(), which updates the title. Kit event 4 reaches this handler through
	 * doCmdRefresh.
	 */
	protected CommCmdHandler mCmdHandler = new CommCmdHandler() {
		@Override
		public void doRefresh() {
			refreshPageUi(true);
		}
		@Override
		public void doAction(int actionType, boolean result, Object param) {
			refreshPageUi();
		}
	};
	
	/**
	 * Turns a swipe on the picture into one doPtzRoll call, with separate horizontal and vertical
	 * components.
	 */
	class MyPtzOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // 处理划动事件
        	if (!checkVideoValidToast())
        		return true;
        	if (mCameraDev == null || !mClibCamera.isSupportPtz())
        		return true;

        	// 点击移动
        	if (Math.abs(e1.getX()-e2.getX()) < PTZ_MOVE_VAILD_PX &&
        			Math.abs(e1.getY()-e2.getY()) < PTZ_MOVE_VAILD_PX	) {
        		// Both deltas within 50 px: no PTZ command is sent and mIsPtzMove stays false, so
        		// the release still toggles the overlay as a tap.
        		return true;
        	}
        	
        	// 移动方向
        	int dir = 0;
        	// Deltas are start minus end. A swipe from x=300 to x=200 gives 100 > 50, so dir is 2;
        	// a rightward swipe of more than 50 px gives 1; anything within 50 px leaves 0.
        	if (e1.getX()-e2.getX() > PTZ_MOVE_VAILD_PX) {
        		dir = 2;
        	} else if (e1.getX()-e2.getX() < -PTZ_MOVE_VAILD_PX) {
        		dir = 1;
        	}
        	
        	// 上下移动
        	int tilt = 0;
        	// Same rule on the vertical axis: start y above end y by more than 50 px gives 4, the
        	// reverse gives 3, otherwise 0, so a diagonal swipe sends both components.
        	if (e1.getY()-e2.getY() > PTZ_MOVE_VAILD_PX) {
        		tilt = 4;
        	} else if (e1.getY()-e2.getY() < -PTZ_MOVE_VAILD_PX) {
        		tilt = 3;
        	}
        	
        	mCameraDev.doPtzRoll(dir, tilt);
        	// This flag makes onTouchImage skip toggling the info views, so a drag is not also
        	// treated as a tap on the picture.
        	mIsPtzMove = true;
            // baseViewOnTouchListenerCallBack ignores the detector's result, so this value does
            // not change whether the touch is consumed.
            return false;
        }
    }
	
	private void onClickFlip() {
    	if (!checkVideoValidToast())
    		return;
    	
		if (mClibCamera.isSupportFlip()) {	// 支持对图像翻转，则调用翻转接口
			mCameraDev.flipVideo();
		} else { // 不支持翻转，则由本地进行图像翻转，达到翻转效果
			// Only the flag changes here; showPicture applies the rotation to each later frame.
			mFlip = !mFlip;
		}
	}
	
	private void onClickMute() {
    	if (!checkVideoValidToast())
    		return;
    	
		if (mAudioPlayer!=null) {
			// The icon is chosen by reading the mute state back from the player after setting it,
			// so it shows the player's actual state.
			mAudioPlayer.setMute(!mAudioPlayer.getMute());
			mImgMute.setImageResource(mAudioPlayer.getMute() ? R.drawable.camr2_mute : R.drawable.camr2_voice);
		}
	}
	
	private void onClickQuality() {
    	if (!checkVideoValidToast() || mCameraDev == null || mVideoStat == null) {
    		return;
    	}
		// The menu is built once, from the codec reported at first click; the item handler picks
		// the array again from the codec current at click time.
		if (mPopQuality == null) {
			// PopMenu 条目点击监听
			PopMenuItemClickListener listener = new PopMenuItemClickListener() {
				@Override
				public void onItemClick(String name) {
					String[] strs = mVideoInfo.isH264()?mStrs264:mStrsJpg;
					// The chosen label is mapped back to its index in the array, and that index is
					// sent as the quality with zero for the other three values.
					int index = VideoHelper.getIndexOfStrs(name, strs);
					mCameraDev.setQualityFps(index, 0, 0, 0);
				}
			};
			mPopQuality = new PopMenu(getActivity(), listener);
			// 添加PopMenu 条目
			if (mVideoInfo.isH264()) {
				for (int i=0; i<mStrs264.length; ++i) {
					// 当前视频流清晰度数组下标 在范围内，则添加该子项到清晰度窗体
					if (mStrs264.length > mVideoStat.getQuality()) {
						mPopQuality.addItem(new PopMenuItem(0, mStrs264[i]));
					}
				}
			} else {
				for (int i=0; i<mStrsJpg.length; ++i) {
					if (mStrsJpg.length > mVideoStat.getQuality()) {
						mPopQuality.addItem(new PopMenuItem(0, mStrsJpg[i]));
					}
				}
			}
			mPopQuality.setPopType(2);
		}
		
		// A second click on the quality label closes the open menu instead of showing it again.
		if (mPopQuality.isShowing()) {
			mPopQuality.dismiss();
		} else {
			mPopQuality.showAbove(mTxtQua);
		}
	}
	
	private void onClickVideo() {
		if (mIsPtzMove) 	// PTZ moving
			return;
		
		mIsShowViewVisible = !mIsShowViewVisible;
		// 设置图片上面动画View的可见性
		setAllViewsVisible(mIsShowViewVisible?View.VISIBLE:View.GONE);
	}
	
	/**
	 * The detector runs before this method, so a fling has already set mIsPtzMove when ACTION_UP
	 * arrives; that release only clears the flag, and a plain release toggles the overlay once
	 * video is established.
	 */
	private void onTouchImage(View view, MotionEvent motionEvent) {
		// 释放并且显示
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			if (mIsPtzMove) {
				mIsPtzMove = false;
			} else {
				if (mVideoInfo != null && mVideoInfo.hasEstablish()) {
					setAllViewsVisible(mIsShowViewVisible?View.GONE:View.VISIBLE);
					mIsShowViewVisible =!mIsShowViewVisible;
				}
			}
		}
	}

	/**
	 * On press, speak rights are requested before the recorder thread starts; on release, the
	 * recorder stops before the rights are released. Any other action, such as a move, returns
	 * before mIsTouchSpeek changes.
	 */
	private void cmdTalk(MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (mAudioRecorder!=null && !mAudioRecorder.isRecording()) {
				mCameraDev.requestAudioSpeak();	// 对设备请求 对讲 权限
				mAudioRecorder.startRecording(mCameraDev);	// 录音线程开始
			}
			mTxtCenter.setText(getString(R.string.camr2_ctrl_bottom_talk_up));
			mTxtCenter.setVisibility(View.VISIBLE);
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			if (mAudioRecorder!=null && mAudioRecorder.isRecording()) {
				mAudioRecorder.stopRecording();	// 录音线程结束
				mCameraDev.releaseAudioSpeak(); // 对设备释放 对讲 权限
			}
			mTxtCenter.setText(getString(R.string.camr2_ctrl_bottom_talk));
			mTxtCenter.setVisibility(View.GONE);
		} else {
			return;
		}
		mIsTouchSpeek = motionEvent.getAction() == MotionEvent.ACTION_DOWN;
	}
	
	public boolean onTouchSpeek(View view, MotionEvent motionEvent) {
		if (!checkVideoValidToast() || mCameraDev == null) {
			return false;
		}
		
		// Without record permission this touch only starts the permission request and is not
		// passed to cmdTalk, so the user must press again after granting.
		if (!WuPermission.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
			WuPermission.with(this).permission(Manifest.permission.RECORD_AUDIO).start();
			
			return true;
		}
		
		cmdTalk(motionEvent);
		return false;
	}
	
	// 抓拍获取图片
	private void getPicture() {
		// The hook holds the newest frame data; when it has none, the picture and state stay
		// unchanged.
		VideoAllInfo info = mVideoPicSoundEventHook.getVideoAllInfo();
		if ( null == info )
			return;
		
		Bitmap bitmap = info.getBitmap();
		// Updating these two fields is what enables the controls that call checkVideoValidToast.
		mVideoStat = info.getVideoStat();
		mVideoInfo = info.getVideoInfo();
		showPicture(bitmap);
		showState();
	}
	
	public void showPicture(Bitmap bitmap) {
		// A null frame shows the loading hint and keeps the previous picture.
		if (null == bitmap) {
			mTxtCenter.setText(getString(R.string.camr2_ctrl_info_loading));
			mTxtCenter.setVisibility(View.VISIBLE);
			return;
		}
		// While talk is active the centre hint stays visible. Incoming frames would otherwise hide
		// it. The flag is set on a talk press and cleared on its release.
		if (!mIsTouchSpeek) {
			mTxtCenter.setVisibility(View.GONE);
		}
		if (mClibCamera == null) {
			return;
		}
		
		// Local rotation uses a new filtered bitmap the size of the source, rotated about its
		// origin by 180 degrees.
		if (!mClibCamera.isSupportFlip()) {
			if (mFlip) {
			    Matrix matrix = new Matrix();   
			    matrix.reset();   
			    matrix.setRotate(BITMAP_ROTATE_DEGREE);  
			    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
			}
		}
		
		mCurBitmap = bitmap;
		if (mCurBitmap != null) {
			mImgPlay.setImageBitmap(bitmap);
		}
	}
	
	/** 显示设备实时状态 在 在线人数 和 流量 显示处*/
	protected void showState() {
		// Returns before the stream is established; the mVideoStat reads below rely on getPicture
		// having set it together with mVideoInfo.
		if (null == mVideoInfo || !mVideoInfo.hasEstablish()) {
			return;
		}
		
		if (mAudioPlayer != null) {
			mImgMute.setImageResource(mAudioPlayer.getMute() ? R.drawable.camr2_mute : R.drawable.camr2_voice);
		}
		
		// A custom quality shows a fixed label. Otherwise the index must fit both arrays before
		// either is read: quality 2 needs at least three entries in each array.
		if (mVideoStat.isCustomQuality()) {
			mTxtQua.setText(ThemeManager.getString(R.string.camr2_ctrl_bottom_quality_custom));
		} else if (mStrs264.length > mVideoStat.getQuality() && mStrsJpg.length > mVideoStat.getQuality()) {
			// 视频流清晰度数组下标 在范围内
			String qua = mVideoInfo.isH264() ? mStrs264[mVideoStat.getQuality()] : mStrsJpg[mVideoStat.getQuality()];
			mTxtQua.setText(qua);
		}
		// 码流
		mTxtSpeed.setText(VideoHelper.formatBitrate(mVideoStat.getBitRate()));
		// TCP 或者 UDP流
		setTxtsColor(mVideoStat.isTcp()?getColor(R.color.camr2_quality_tcp):
			getColor(R.color.camr2_quality_udp), mTxtSpeed);
		
		mTxtPeople.setText(String.valueOf(mVideoStat.mClientCount));
	}
	
	/**
	 * Shows a toast and returns false while mVideoInfo is null or not established; the user
	 * controls call this before doing anything else.
	 */
	protected boolean checkVideoValidToast() {
		if (mVideoInfo == null || !mVideoInfo.hasEstablish()) {
			AlertToast.showAlert(this, ThemeManager.getString(R.string.camr2_tape_video_no_image));
			return false;
		}
		return true;
	}
	
	@Override
	protected boolean initDatas() {
		// The device is looked up by mHandle; a missing device or one that is not a CameraDev
		// fails and leaves the previous fields unchanged. This runs again on every
		// refreshPageUi(true).
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		if (dev != null && dev instanceof CameraDev) {
			mCameraDev = (CameraDev) dev;
		} else {
			return false;
		}

		if (mCameraDev == null) {
			return false;
		}
		
		// 是否支持PTZ
		mClibCamera = mCameraDev.getCameraInfo();
		if (mClibCamera != null) {
			// Replaces the value read from the extras in onCreate.
			mIsSupportPtz = mClibCamera.isSupportPtz();
		}
		
		return true;
	}
	
	@Override
	protected void setContent() {
		
	}
	
	@Override
	protected void initField() {
		// The same hook instance is registered in onStart, unregistered by name in onStop, and
		// read by getPicture and by the sound event.
		mVideoPicSoundEventHook = new Camera2VideoPicSoundEventHook();
		
		mCtrlBarHelper.setTitleStatusBarVisibility(true);
		// The detector is fed only by touches on the picture.
		mDetector = new GestureDetector(getContext(), new MyPtzOnGestureListener());
		// The recorder and player are shared singletons obtained through getInstance, and onStop
		// stops and releases them.
		mAudioRecorder = AudioRecorder.getInstance();
		mAudioPlayer = AudioPlayer.getInstance();
		
		mStrs264 = getStringArray(R.array.camr2_qualitys_264);
		mStrsJpg = getStringArray(R.array.camr2_qualitys_jpg);
		mColorRed = ThemeManager.getColor(R.color.comm_red);
		mColorGray = ThemeManager.getColor(R.color.comm_white_60);
		// Shared by recording, capture and last-frame storage; onClickLocalRecord changes its root
		// and directory before creating a file.
		mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
	}
	
	@Override
	protected void initView() {
		mImgPlay = (ImageView) findViewById(R.id.imgv_show_picture);
		mImgPeople = (ImageView) findViewById(R.id.imgv_camr2_people);
		mTxtPeople = (TextView) findViewById(R.id.txt_camr2_people);
		mTxtSpeed = (TextView) findViewById(R.id.txt_camr2_speed);
		mTxtCenter = (TextView) findViewById(R.id.txt_camr2_cneter);
		mTxtQua = (TextView) findViewById(R.id.imgv_camr2_qua);
		mImgFlip = (ImageView) findViewById(R.id.imgv_camr2_flip);
		mImgSpeak = (ImageView) findViewById(R.id.imgv_camr2_speech);
		mImgShot = (ImageView) findViewById(R.id.imgv_camr2_cap);
		mImgMute = (ImageView) findViewById(R.id.imgv_camr2_mute);

		// Clicks go to baseViewOnClickListerCallBack and touches go to
		// baseViewOnTouchListenerCallBack.
		setOnClickListener(mTxtQua, mImgFlip, mImgShot, mImgMute);
		setOnTouchListener(mImgPlay, mImgSpeak);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		// The click sound plays for every registered view before the id is dispatched.
		CommSoundHelper.getInstance().playSound(1);
		int id = v.getId();
        if (id == R.id.imgv_camr2_qua) {
			onClickQuality();
		} else if (id == R.id.imgv_camr2_flip) {
			onClickFlip();
		} else if (id == R.id.imgv_camr2_mute) {
			onClickMute();
		}
	}
	
	@Override
    protected boolean baseViewOnTouchListenerCallBack(View v, MotionEvent event) {
        // This returns true for the talk button and the picture, so their touch events are
        // consumed here.
        boolean handle = false;
        int id = v.getId();
        super.baseViewOnTouchListenerCallBack(v, event);
        
        if (id == R.id.imgv_show_picture) {
            // The detector must see the event before onTouchImage so that mIsPtzMove is already
            // set when the release is handled.
            mDetector.onTouchEvent(event);
            onTouchImage(v, event);
            handle = true;
        } else if (id == R.id.imgv_camr2_speech) {
            // The talk result is ignored and the touch is consumed, so the later release still
            // reaches this view and stops the recording.
            onTouchSpeek(v, event);
            handle = true;
        }
        return handle;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The event thread is found by name; if it is absent, no hook is added and no frames or
		// sound are read.
		BaseClibEventProc eventThread = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
		if (eventThread != null) {	// 注册 获取图片
			eventThread.addEventHook(mVideoPicSoundEventHook);
		}
		
		if (mCameraDev != null) {
			// Video and playback start only once a device has been resolved, which lets onStop
			// stop them under the same check.
			mCameraDev.startVideo();
			mAudioPlayer.startPlaying();
		}
		
		// The overlay starts hidden; a tap on an established picture shows it.
		setAllViewsVisible(View.GONE);
		
        // 显示最后一帧图片
        showLastFrame();
	}
	
	@Override
	public void onStop() {
		super.onStop();

		if (mCameraDev != null) {
			// Stops video and playback, releases the player, ends any running talk session, then
			// saves the frame still held in mCurBitmap.
			mCameraDev.stopVideo();
			mAudioPlayer.stopPlaying();
			mAudioPlayer.releaseAll(); // 播放器释放所有音频资源
			if(mAudioRecorder.isRecording()) { // 对讲线程停止
				mAudioRecorder.stopRecording();
				mCameraDev.releaseAudioSpeak(); // 对设备释放 对讲 权限
			}
			saveLastFrame();
		}
		
		BaseClibEventProc eventThread = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
		if (eventThread != null) { // 反注册 获取图片
			eventThread.removeEventHook(mVideoPicSoundEventHook.name());
		}
	}
	
	/**
	 * Both back paths save the current frame, which showLastFrame reads on the next start.
	 */
	@Override
	public boolean onBackPressed() {
        // 保存最后一帧图片
        saveLastFrame();
        
	    return super.onBackPressed();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // A repeat count of 0 limits the save to the first back key event while the key is held.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        saveLastFrame(); // 保存最后一帧图片
	    }
	    
	    return super.onKeyDown(keyCode, event);
	};
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// mExtra is read only after super.onCreate; when the key is missing, PTZ counts as
		// supported.
		super.onCreate(savedInstanceState);
		// 是否支持PTZ
		mIsSupportPtz = mExtra.getBoolean(KEY_IS_SUPPORT_PTZ, true);
	}
	
	@Override
	public void onCompatResume() {
		// Listens on the page handle for event types 0–99 and 1500–1599, and on the camera handle
		// for 1500–1599; onCompatPause removes all of them in one call.
		super.onCompatResume();
		// 监听SDK事件
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 
				0, 99);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 
				1500, 1599);
		if(mCameraDev!=null) {
			ShareData.sKitEventDispatcher.registerEvent(this, mCameraDev.getCameraHandle(), 
					1500, 1599);
		}
	}
	
	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// 反监听SDK事件
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}
	
	@Override
	public void onKitEventReceived(int type, int param1, int param2) {
		// log_event_recve
		UiUtils.Dev.logKitEvent(this, type, param1, param2);
		
		// Type 4 refreshes the page, 1551 shows the talking toast, 1557 restarts video, 1502 reads
		// a frame and 1503 passes sound to the player.
		switch (type) {
		case 4:
			mCmdHandler.doCmdRefresh();
			break;
		case 1551:
			// 正在对讲通知
			AlertToast.showAlertCenter(getContext(), ThemeManager.getString(R.string.camr2_ctrl_info_talking));
			break;
		case 1557:
			if (mCameraDev != null) {
				mCameraDev.startVideo();	// 开始接受视频流
			}
			break;
		case 1502:
			// 视频Hook
			getPicture();
			break;
		case 1503:
			// 音频Hook
			ClibSoundData Sound = mVideoPicSoundEventHook.getVtapSound();
			AudioPlayer.getInstance().putSoundData(Sound);
			break;
		default:
			break;
		}
	}

	/**
	 * After the base refresh, sets the title from the device's display name; doAction calls this.
	 */
	public void refreshPageUi() {
		super.refreshPageUi();
		// 设置名称
		mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mCameraDev));
	}
	
	@Override
	protected void refreshPageUi(boolean refresh) {
		// Resolves the device again first; if that fails, the base refresh is skipped.
		if(!initDatas()) {
			return;
		}
		// 刷新界面
		super.refreshPageUi(refresh);
	}
	
	protected void setViewGone(View view) {
		if (view!=null) {
			// Only visible views are hidden; INVISIBLE ones are left as they are.
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	protected void setViewVisiGoneChange(View view) {
		if (view == null)
			return;
		
		// A VISIBLE view becomes GONE; GONE or INVISIBLE becomes VISIBLE.
		int visi = view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		view.setVisibility(visi);
	}
	
	protected void setViewsGone(View...views) {
		if (views == null)
			return;
		
		for (View view:views) {
			setViewGone(view);
		}
	}
	
	/**
	 * The overlay is the people count, its icon and the bit rate; the quality label and buttons
	 * are not affected.
	 */
	protected void setAllViewsVisible(int visible) {
		mTxtPeople.setVisibility(visible);
		mTxtSpeed.setVisibility(visible);
		mImgPeople.setVisibility(visible);
	}
	
	protected void setTxtsColor(int color, TextView...views) {
		for (TextView view : views) {
			view.setTextColor(color);
		}
	}
	
	private void gotoLocalRecordPage() {
		Bundle bundle = new Bundle();
		// The handle is passed under "bf.k.handle" so the opened page resolves the same device.
		bundle.putInt("bf.k.handle", getHandle());
		SimpleActivity.startFragment(getContext(), CameraLocalRecordListFragment.class.getName(), bundle);
	}
	
	private void gotoTFRecordPage() {
		Bundle bundle = new Bundle();
		bundle.putInt("bf.k.handle", getHandle());
		// The TF record page also gets the landscape flag.
		bundle.putBoolean("bf.k.orientation.land", true);
		SimpleActivity.startFragment(getContext(), CameraLandTFVideoFragment.class.getName(), bundle);
	}
	
	protected void showPopMenu(View view) {
		// Built once; mPopMenuListener matches the item labels by text.
		if (mMenu == null) {
			mMenu = new PopMenu(getActivity());
			mMenu.addItem(new PopMenuItem(ThemeManager.getString(R.string.camr2_tf_record)));
			mMenu.addItem(new PopMenuItem(ThemeManager.getString(R.string.camr2_local_record)));
			mMenu.addItem(new PopMenuItem(ThemeManager.getString(R.string.camr2_dev_info)));
			mMenu.setOnItemClickListener(mPopMenuListener);
		}
		
		if (mMenu.isShowing()) {
			mMenu.dismiss();
		} else {
			mMenu.show(view);
		}
	}
	
	/**
	 * 本地录制
	 */
	protected void onClickLocalRecord(Fragment fragment) {
		if (!checkVideoValidToast() || mCameraDev == null || mVideoStat == null)
			return;

		if (!WuPermission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			WuPermission.with(fragment).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).start();
		}

		// Recordings go under the outer root, in a directory keyed by the device serial number and
		// "camera/records".
		mFileStore.setRootDir(StoreDir.OUTER);
		mFileStore.changeDir(FileHelper.DIR_FMWK_SN,  String .valueOf(mCameraDev.getSn()), "camera/records");
		if (!mIsLocalRecord) {
			mCurTimeMill = System.currentTimeMillis();
		}
        File file = FileHelper.createNewFile(mFileStore, mCurTimeMill + ".mp4");
		if (file != null) {
			// The call starts recording when mIsLocalRecord is false and stops it when true; the
			// flag flips only if the file was created, so a failed creation leaves the state
			// unchanged.
			mCameraDev.setLocalVideoRecord(file.getAbsolutePath(), !mIsLocalRecord);
			mIsLocalRecord = !mIsLocalRecord;
		} else {
			Log.Camera.e("create file fail");
		}
	}
	
	protected void onClickCapture(Fragment fragment) {
		if (!checkVideoValidToast() || !FileHelper.isSDAvailable())
			return;
		
		// Capture saves mCurBitmap, so it includes any local flip rotation.
		if (mCameraDev != null && mCurBitmap != null) {
			VideoHelper.onCapture(mFileStore, fragment, mCurBitmap, mCameraDev.getSn());
		}
	}
	
	protected PopMenuItemClickListener mPopMenuListener = new PopMenuItemClickListener() {
		@Override
		public void onItemClick(String name) {
			// Items are matched by their label text, so these strings must be the same ones used
			// to build mMenu.
			if (ThemeManager.getString(R.string.camr2_tf_record).equals(name)) {
				gotoTFRecordPage();
			} else if (ThemeManager.getString(R.string.camr2_local_record).equals(name)) {
				gotoLocalRecordPage();
			} else if (ThemeManager.getString(R.string.camr2_dev_info).equals(name)) {
				Bundle bundle = new Bundle();
				bundle.putInt("bf.k.handle", mHandle);
				UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bundle);
			}
		}
	};
	
	/** 显示最后一帧图片*/
    private void showLastFrame() {
        if (mCameraDev == null)
            return;
        
        // The frame stored under the device serial number is shown as a placeholder until live
        // frames replace it.
        Bitmap bitmap = VideoHelper.getLastFrame(mFileStore, this, mCameraDev.getSn());
        if (bitmap != null) {
            mImgPlay.setImageBitmap(bitmap);
        }
    }
    
    /** 保存最后一帧图片*/
    private void saveLastFrame() {
        // Nothing is saved until a live frame has been shown.
        if (mCameraDev == null || mCurBitmap == null)
            return;
        
        VideoHelper.saveLastFrame(mFileStore, this, mCurBitmap, mCameraDev.getSn());
    }
}
