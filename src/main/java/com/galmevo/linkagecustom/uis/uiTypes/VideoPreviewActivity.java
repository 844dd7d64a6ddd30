/*
 * Shows the live picture and the horizontal and vertical angles of the device whose handle arrives
 * in the launching intent, and lets the user turn it with arrow taps or flings on the centre
 * control. onResume calls refreshData, which starts the video and reads the angles.
 * CallbackHandler then sends picture events to showVideo and angle events to showRecord.
 * mCurHorAngle and mCurVerAngle are shared state: showRecord loads them from VideoInfo, clicks and
 * flings change them and send them with ClVideoSetRollPos, and the OK button returns them to the
 * caller. showRecord and showVideo use views looked up in initSubView, so they depend on it having
 * run first.
 */
package com.galmevo.linkagecustom.uis.uiTypes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.uis.view.CustomLnkgVideoControlView;

import java.util.ArrayList;

public class VideoPreviewActivity extends BaseActivity {
	private LnkgCustomRuleConfigItemExport export;
	/**
	 * Each max degree is divided by this to get the angle change for a fling across the full
	 * control. For example, an lr_degree_max of 170 gives 56 by integer division.
	 */
	private static final int STEP_NUM=3;//分隔个数
	private ImageView mHorImg;
	private ImageView mVerImg;
	private CustomLnkgVideoControlView mControlView;
	private ImageView mImgLeft;
	private ImageView mImgRight;
	private ImageView mImgTop;
	private ImageView mImgBottom;
	private byte[] jpgdata;
	private ImageView mPreView;
	private Bitmap bitmap_backup;
	private TextView text_laoding;//显示下载中
	private VideoInfo video_info;
	/**
	 * Stays 0 when the intent has no extras. refreshData then starts nothing, and setViewStatus
	 * shows the no-image toast.
	 */
	private int slave_handle;

	private short mCurHorAngle = 0;//当前左右角度
	private short mCurVerAngle = 0;//当前上下角度
	private int mLRStepLength;//相机左右移动的步长
	private int mUDStepLength;//相机上下移动的步长
	private GestureDetector mGestureDetector;
	private TextView mHorizAngle;//左右角度
	private TextView mVerticalAngle;//上下角度
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_preview);
		getIntentExtra();
		mGestureDetector = new GestureDetector(this, new MyOnGestureListener());

	}

	/**
	 * The title comes from export.config_name when both are present, otherwise from the default
	 * string. The OK button stores the result before finishing, so that the caller receives it.
	 */
	private void getIntentExtra(){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			slave_handle = bundle.getInt("handle");
			export = (LnkgCustomRuleConfigItemExport) bundle.getSerializable("serializable_export");
		}
		if(null != export && null != export.config_name){
			setTitle(export.config_name.title);
		} else {
			setTitle(getString(R.string.param_settings_title));
		}
		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
			public void onClick(View arg0) {
				pageBackAction();
				finish();
			}
		});
	}
	/**
	 * The current angles go out as a two-element list under "key.arr" with result code 10002:
	 * horizontal first, then vertical.
	 */
	private void pageBackAction() {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		ArrayList<Integer> arr_cur= new ArrayList<Integer>();
		arr_cur.clear();
		arr_cur.add((int)mCurHorAngle);
		arr_cur.add((int)mCurVerAngle);
		bundle.putIntegerArrayList("key.arr", arr_cur);
		data.putExtras(bundle);
		setResult(10002, data);
	}

	@Override
	protected void CallbackHandler(int cmd, int hid, int ret) {
		super.CallbackHandler(cmd, hid, ret);
		switch (cmd) {
			// 视频画面数据
			case 202:
				showVideo();
				break;
			// 云台信息数据
			case 210:
				showRecord();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Video is started again on every resume, not only on the first creation.
		refreshData();
	}

	/**
	 * The angles are read right after starting rather than waiting for the info callback, so the
	 * angle labels fill in at once.
	 */
	private void refreshData() {
		if(slave_handle!=0) {
			CLib.ClVideoStart(slave_handle, slave_handle);
			showRecord();
		}
	}

	/**
	 * Any angles changed locally but not yet reported back are overwritten by the device values.
	 * The step lengths are recomputed from the current maxima on each call.
	 */
	private void showRecord() {
		video_info = CLib.ClVideoGetInfo(slave_handle, PlugTimer.getZone());
		if(video_info!=null) {
			mCurHorAngle = video_info.lr_degree;
			mCurVerAngle = video_info.ud_degree;
			mLRStepLength = video_info.lr_degree_max/STEP_NUM;
			mUDStepLength = video_info.ud_degree_max/STEP_NUM;
			String text_horz_degree="";
			// Zero counts as right. For example, -30 shows the left label followed by 30.
			// Vertically, positive shows up and zero or negative shows down. Both labels use the
			// same format string.
			if(mCurHorAngle < 0) {
				text_horz_degree=getString(R.string.eq_tv_left)+Math.abs(mCurHorAngle);
			} else {
				text_horz_degree=getString(R.string.eq_tv_right)+Math.abs(mCurHorAngle);
			}
			mHorizAngle.setText(getString(R.string.video_preview_horizontal_angle,text_horz_degree));
			String text_vert_degree="";
			if(mCurVerAngle > 0) {
				text_vert_degree=getString(R.string.eq_tv_up)+Math.abs(mCurVerAngle);
			} else {
				text_vert_degree=getString(R.string.eq_tv_down)+Math.abs(mCurVerAngle);
			}
			mVerticalAngle.setText(getString(R.string.video_preview_horizontal_angle,text_vert_degree));
		}
	}

	/**
	 * If no data arrives or the bytes fail to decode as an image, nothing changes and the last
	 * frame stays shown.
	 */
	private void showVideo(){
		jpgdata = CLib.ClVideoGetPicture(slave_handle);
		if (jpgdata != null) {
			bitmap = BitmapFactory.decodeByteArray(jpgdata, 0, jpgdata.length);
			if(bitmap!=null) {
				// The previous frame is recycled once the new one has decoded, so a frame that fails
				// to decode leaves it on screen; bitmap_backup always tracks the frame on screen.
				if (bitmap_backup!=null&&!bitmap_backup.isRecycled()) {
					bitmap_backup.recycle();
					bitmap_backup=null;
				}
				// The first decoded frame swaps the loading text for the preview. setViewStatus
				// and onFling use the loading text's visibility to tell whether any frame has
				// arrived.
				if(text_laoding.getVisibility()==View.VISIBLE) {
					text_laoding.setVisibility(View.GONE);
					mPreView.setVisibility(View.VISIBLE);
				}
				mPreView.setImageBitmap(bitmap);
				bitmap_backup=bitmap;
			}
		}
	}

	/**
	 * The preview starts hidden behind the loading text, and the arrows start in their default
	 * tint. Touches on the centre control and the arrows go to baseOnTouchListenerCallBack, and
	 * clicks on the arrows go to baseViewOnClickListerCallBack.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		mPreView= (ImageView) subFindViewById(R.id.video_preview_screen);
		text_laoding = (TextView) subFindViewById(R.id.video_preview_loading);
		mHorizAngle = (TextView) subFindViewById(R.id.video_angle_hor_text);
		mVerticalAngle = (TextView) subFindViewById(R.id.video_angle_ver_text);
		mControlView = (CustomLnkgVideoControlView) subFindViewById(R.id.video_preview_control_center);
		mHorImg = (ImageView) subFindViewById(R.id.video_preview_control_hor_img);
		mVerImg = (ImageView) subFindViewById(R.id.video_preview_control_ver_img);
		mImgLeft = (ImageView) subFindViewById(R.id.video_preview_control_left);
		mImgRight = (ImageView) subFindViewById(R.id.video_preview_control_right);
		mImgTop = (ImageView) subFindViewById(R.id.video_preview_control_top);
		mImgBottom = (ImageView) subFindViewById(R.id.video_preview_control_bottom);
		mHorImg.setColorFilter(getResources().getColor(R.color.white_60));
		mVerImg.setColorFilter(getResources().getColor(R.color.white_60));
		mImgLeft.setColorFilter(getResources().getColor(R.color.custom_video_def_circal));
		mImgRight.setColorFilter(getResources().getColor(R.color.custom_video_def_circal));
		mImgTop.setColorFilter(getResources().getColor(R.color.custom_video_def_circal));
		mImgBottom.setColorFilter(getResources().getColor(R.color.custom_video_def_circal));

		setSubViewOnTouchListener(mControlView);

		setSubViewOnTouchListener(mImgLeft);
		setSubViewOnTouchListener(mImgRight);
		setSubViewOnTouchListener(mImgTop);
		setSubViewOnTouchListener(mImgBottom);

		setOnClickListner(mImgLeft, mImgRight, mImgTop, mImgBottom);

		mPreView.setVisibility(View.GONE);
		text_laoding.setVisibility(View.VISIBLE);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v instanceof ImageView) {
			if(v==mImgLeft){
				mCurHorAngle -= 5;
			}else if(v==mImgBottom){
				mCurVerAngle -= 5;
			}else if(v==mImgRight){
				mCurHorAngle += 5;
			}else if(v==mImgTop){
				mCurVerAngle += 5;
			}
			CLib.ClVideoSetRollPos(slave_handle, mCurHorAngle, mCurVerAngle);
		}
	}

	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
		super.baseOnTouchListenerCallBack(v, event);
		if(v==mControlView){
			mGestureDetector.onTouchEvent(event);
		} else if(v==mImgLeft){
			setViewStatus(v,event);
		}else if(v==mImgTop){
			setViewStatus(v,event);
		}else if(v==mImgRight){
			setViewStatus(v,event);
		}else if(v==mImgBottom){
			setViewStatus(v,event);
		}
	}

	/**
	 * Nothing happens until showRecord has loaded video_info. If there is no handle or no frame
	 * yet, every touch event shows the toast. Otherwise the arrow turns white on press and goes
	 * back to the default tint on release.
	 */
	private void setViewStatus(View v,MotionEvent event){
		if(video_info!=null) {
			if (slave_handle == 0 || text_laoding.getVisibility() == View.VISIBLE) {
				AlertToast.showAlert(this,getString(R.string.video_no_image));
			} else {
				if(v instanceof ImageView){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						((ImageView)v).setColorFilter(getResources().getColor(R.color.white));
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						((ImageView)v).setColorFilter(getResources().getColor(R.color.custom_video_def_circal));
					}
				}
			}
		}
	}

	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling must move at least 20 px horizontally to be handled at all, so a swipe that
			// is mostly vertical changes neither angle.
			if(Math.abs(e1.getX()-e2.getX())<20){
				return true;
			}
			if(video_info==null){
				return true;
			}
			if(text_laoding!=null&&text_laoding.getVisibility()==View.VISIBLE){
				AlertToast.showAlert(VideoPreviewActivity.this,getString(R.string.video_no_image));
				return true;
			}
			int height = mControlView.getHeight();
			int width = mControlView.getWidth();
			Log.Video.w("onFling: e1x=" + e1.getX() + ", e2x=" + e2.getX() + ", diffx=" + (e1.getX()-e2.getX()));
			Log.Video.w("onFling: e1y=" + e1.getY() + ", e2y=" + e2.getY() + ", diffy=" + (e1.getY()-e2.getY()));
			// Drag distance as a fraction of the control size is scaled by the step length and
			// truncated by the short cast. For example, a width of 1000, x from 700 to 200, and a
			// step of 60 give 500/1000*60 = 30, so a leftward swipe adds 30. Similarly, an upward
			// swipe of 500 on a height of 1000 with a step of 30 subtracts 15 from the vertical
			// angle.
			if(Math.abs(e1.getX()-e2.getX())>10){
				mCurHorAngle+=(short)((e1.getX()-e2.getX())/width*mLRStepLength);
			}
			if(Math.abs(e1.getY()-e2.getY())>10){
				mCurVerAngle-=(short)((e1.getY()-e2.getY())/height*mUDStepLength);
			}
			CLib.ClVideoSetRollPos(slave_handle, mCurHorAngle, mCurVerAngle);
			// The value returned by the detector is not used by baseOnTouchListenerCallBack.
			return false;
		}
	}

}
