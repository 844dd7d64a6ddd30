/*
 * Lists the vase lamp's preset light scenes and switches the lamp to the scene the user taps.
 * initRes loads scene names, animation resources and per-row colours as parallel arrays indexed by
 * row. The adapter builds each row from these arrays and passes taps to sendCom. IndexToModeId
 * maps a row to a lamp modeId and modeIdToIndex maps it back, so device events that re-read the
 * state move the highlighted row (curSelectedItem).
 */
package com.galmevo.rf;

import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeScenceActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RFGWVaseLedScenceActivity extends BaseActivity {
	/**
	 * Holds one scene's animation, decoded at construction from a raw resource. The stream is
	 * closed even if decoding throws.
	 */
	private class GridData {
		public int imgRes;
		public String desc;
		public boolean selected;
		public Movie mMovie;

		public GridData(int imgRes, String desc, boolean selected) {
			this.imgRes = imgRes;
			this.desc = desc;
			this.selected = selected;
			InputStream is = getResources().openRawResource(imgRes);
			try {
				mMovie = Movie.decodeStream(is);
			} finally {
				MyUtils.closeIO(is);
			}
		}
	}

	private class LightScenceAdapter extends BaseAdapter
	{
		public LightScenceAdapter() {
		}

		@Override
		public int getCount() {
			// The row count comes from the string array. getView also indexes icColor and
			// barColors, and initRes reads desc for each of the seven images, so the array must
			// hold exactly seven names.
			return desc.length;
		}

		@Override
		public Object getItem(int position) {
			return desc[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LedeScenceActivity.ScenceListHolder holder = new LedeScenceActivity.ScenceListHolder(RFGWVaseLedScenceActivity.this);
			holder.initContent(icColor[position], barColors[position], desc[position]);
			// Only the row equal to curSelectedItem is highlighted. With the initial -1, no row
			// is.
			holder.setSelected(curSelectedItem == position);
			// Copied into a final local so the click listener keeps this row's position.
			final int mPos = position;
			holder.setItemClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendCom(mPos);
				}
			});
			return holder.getRootView();
		}
	}

	private ListView listView = null;
	private LightScenceAdapter scenceAdapter;

	private int handle = 0;
	private boolean isShowTitle = false;
	/** 列表背景色 */
	private int listBGColor = 0xFF191919;

	/** 灯效说明 */
	private String[] desc;
	/** 图片资源 */
	private int[] imgs;
	/** 图标背景色 */
	private int[] icColor;
	/** Grid数据 */
	private List<GridData> gridDatas;
	/** 图片与文字padding */
	private int imgPadding;
	/** 当前选择的模式下标 */
	private int curSelectedItem = -1;
	private int selectedColor;
	/** 正方形的边长 */
	private int cornorSize;
	/** 灯效条颜色 */
	private int[][] barColors;


	private DevInfo mDevInfo = null;
	/** LED灯状态:RGB、亮度、模式 */
	private RFLightState mLightState = null;

	private void getExtraData() {
		Bundle datas = getIntent().getExtras();
		if (null != datas) {
			handle = datas.getInt("handle");
			// ShowTitle defaults to true when extras exist without the key. With no extras at all,
			// isShowTitle stays false.
			isShowTitle = datas.getBoolean("ShowTitle", true);
		}
	}

	/**
	 * 初始化设备数据
	 * @return 是否正确初始化
	 */
	private boolean initDevInfo() {
		mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != mDevInfo && null != mDevInfo.com_udp_info) {
			RFDevGwInfo devGwInfo = (RFDevGwInfo) mDevInfo.com_udp_info.device_info;
			if (null != devGwInfo && null != devGwInfo.hpinfo)
				mLightState = devGwInfo.hpinfo.lamp_stat;
		}
		// Unlike the colour page, no blank state is created here, so a failed first lookup returns
		// false.
		return null != mLightState;
	}

	private void initRes() {
		desc = getResources().getStringArray(R.array.gw_vase_light_scence);
		imgs = new int[] { R.drawable.airplug_rf_light_sc_bright, R.drawable.airplug_rf_light_sc_moon,
				R.drawable.airplug_rf_light_sc_read, R.drawable.airplug_rf_light_sc_cold,
				R.drawable.airplug_rf_light_sc_warm, R.drawable.airplug_rf_light_sc_cute,
				R.drawable.airplug_rf_light_sc_cool };

		gridDatas = new ArrayList<GridData>();
		for (int i = 0; i < imgs.length; i++) {
			GridData d = new GridData(imgs[i], desc[i], false);
			gridDatas.add(d);
		}

		imgPadding = getResources().getDimensionPixelSize(R.dimen.padding_big); // 间隔
		selectedColor = getResources().getColor(R.color.warm_yellow); // 被选中的字体颜色
		cornorSize = getResources().getDimensionPixelSize(R.dimen.space_main_mid); // 被选中的4个角的大小

		// One colour list per scene row, in the same order as imgs and desc. icColor holds each
		// row's icon colour in the same order.
		barColors = new int[][] {
				{ 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFFFF00FF, 0xFF00FFFF },
				{ 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF },
				{ 0xFFFF0084, 0xFFFF0084 },
				{ 0xFFFF4081, 0xFFAF40FF, 0xFF40E9FF, 0xFFFAA755, 0xFFFF4340 },
				{ 0xFF00DBDC, 0xFFFF00FF },
				{ 0xFF9C171B, 0xFF081BA9 },
				{ 0xFFFF4081, 0xFF1F40FF, 0xFF40E9FF, 0xFFFAA755, 0xFFFF4340 }
		};
		icColor = new int[] { 0xFFFF0000, 0xFFFF0000, 0xFFFF0084, 0xFFFF4081, 0xFF00DBDC, 0xFF9C171B, 0xFFFF4081 };
	}

	/** 模式下标转为模式ID */
	private int IndexToModeId(int index) {
		// Row 0 and any index outside 1..6 give 71. Rows 1..6 give 65..70, so row 3 gives 67.
		if(index == 0)
			return 71;
		else if(index < 1 || index >= 7)
			return 71;
		else 
			return index+64;
	}

	/** 模式ID转为模式下标 */
	private int modeIdToIndex(int modeId) {
		// Ids 65..70 give rows 1..6, so 67 maps back to row 3. Id 71 and every other id, including
		// the 7 set by the colour page, give row 0.
		if(modeId >= 65 && modeId < 71)
			return modeId-64;
		else 
			return 0;
	}

	/**
	 * 界面数据刷新
	 */
	private void refreshUI() {
		if(!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}

		// The adapter may not exist yet, so the list is redrawn only after initSubView has created
		// it.
		curSelectedItem = modeIdToIndex(mLightState.modeId);
		
		if (null != scenceAdapter)
			scenceAdapter.notifyDataSetChanged();
	}

	private void sendCom(int index) {
		// Refuses to send when the device is offline or no state was ever read, and shows the
		// offline notice instead.
		if(null == mLightState || null == mDevInfo || !mDevInfo.is_online) {
			AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		// Changes the shared lamp state in place and always turns the lamp on along with the new
		// mode. The other fields are sent as last read.
		mLightState.modeId = IndexToModeId(index);
		mLightState.power = true;
		int ret = CLib.clHpGwLampCtrl(handle, mLightState);
		Log.Activity.i("zzz chose item, modeId : " + mLightState.modeId + " ,desc = " + desc[index] + " ,ret = " + ret);
		// A non-zero return is shown to the user through CLib.showRSErro.
		if(ret != 0){
			CLib.showRSErro(getBaseContext(), ret);
		}
	}

	@Override
	protected void CallbackHandler(int arg0, int arg1, int errId) {
		super.CallbackHandler(arg0, arg1, errId);
		// These events re-read the state and move the highlight to match the device's mode.
		switch (arg0) {
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 11 :
				refreshUI();
				break;
			default :
				break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		// Dereferences listView, which onCreate creates only after super.onCreate returns.
		scenceAdapter = new LightScenceAdapter();
		listView.setAdapter(scenceAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both run before super.onCreate, so the title flag and scene arrays are set before the
		// base class starts.
		getExtraData(); // 取得其他Activity跳转过来携带的数据
		initRes(); // 数据初使化
		super.onCreate(savedInstanceState);

		FrameLayout layout = new FrameLayout(this);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(0xFF000000);

		listView = new ListView(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// The selector uses the list's own background colour, so pressed rows do not change shade.
		listView.setSelector(new ColorDrawable(listBGColor));
		listView.setBackgroundColor(listBGColor);

		layout.addView(listView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		setContentView(layout);
		setStatusErrFullScreenEnabled(true); // 设置灯处于离线时全屏
		setTitleVisibility(isShowTitle); // 标题栏
	}
}
