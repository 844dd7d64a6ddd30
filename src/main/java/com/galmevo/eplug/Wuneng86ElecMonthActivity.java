/*
 * Shows a device's electricity use: a total summed from its monthly records, the current power,
 * current and voltage, and a 122-point curve of daily use. The device data is looked up by the
 * handle passed in the intent, on start and on each of the events listed in CallbackHandler, and
 * each refresh rebuilds the text fields and the curve. While the screen is resumed, a handler asks
 * the device for new usage data every 5 seconds, and this stops on pause. X axis labels are built
 * once per start and Y axis labels each time the curve is rebuilt. Both label sets share
 * mAxisData, which is cleared before each use. The detail icon opens the monthly list for the same
 * handle.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFWuneng86BoxElecItem;
import com.ixnezo.clib.RFWuneng86BoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CustomCurveChartView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 五恒系 86 盒月用电界面
 * 
 */
public class Wuneng86ElecMonthActivity extends BaseActivity {
	/**
	 * Polling period in milliseconds, passed to postDelayed.
	 */
	private static final int DELAY_TIMER_QUERY = 5000;

	// x 轴坐标数量
	private static final int X_COUNT = 5;

	// 固定 Y 轴有 4 条坐标
	private static final int Y_COUNT = 4;
	
	// 合并规则(三天合为一条数据)
	private static final int MERGE_COUNT = 3;

	// 曲线的点数(一天一个点)
	private static final int DAY_MAX = 122;

	/** 用电显示(合) */
	private TextView mTxtElecTotal = null;
	/** 功率 */
	private TextView mTxtElecW = null;
	/** 功率单位 */
	private TextView mTxtElecWUnit = null;
	/** 电流 */
	private TextView mTxtElecA = null;
	/** 电压 */
	private TextView mTxtElecV = null;
	/** 跳转月用电详情界面 */
	private ImageView mImgvDetail = null;
	/** 曲线 */
	private CustomCurveChartView mCccvElecMonth = null;

	/** 此界面页面的handle */
	private int handle = 0;
	/** 五恒 CLIB 对象 */
	private Slave mSlave = null;
	/** 五恒系 86 盒结构体对象 */
	private RFWuneng86BoxInfo box86Info = null;
	/** 用电数据(曲线用) */
	private List<RFWuneng86BoxElecItem> mElecData = new ArrayList<>();
	/** 坐标系 LIST */
	private List<String> mAxisData = new ArrayList<>();
	/** UI 异步显示 */
	private Handler mHandler = new Handler();
	/** 定时查询用电信息 */
	private Runnable mQueryPowerTask = new Runnable() {
		@Override
		public void run() {
			// The return code is only logged, so a failed query still schedules the next one.
			int ret = CLib.Clwuneng86BoxQueryElec(handle);
			Log.Activity.i("zzzccc query wuneng 86 box elec, ret : " + ret);
			// Reposting itself keeps the loop running until prepareToQuery removes the callback.
			mHandler.postDelayed(mQueryPowerTask, DELAY_TIMER_QUERY);
		}
	};

	/** 解析传递的额外数据 */
	private void getExtraDatas() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If the intent has no handle, it stays 0.
			handle = extras.getInt("handle");
		}
	}

	/** 跳转到月用电列表界面 */
	private void gotoElecMonthPage() {
		Intent intent = new Intent(this, Wuneng86ElecMonthListActivity.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}

	/** 设置数据 */
	private void initData() {
		// 总用电显示
		if (null != box86Info && null != box86Info.ele) {
			// 对月用电信息遍历累加
			int elecTotal = 0;
			// Only valid monthly items count. Values are in thousandths, so items of 1500 and 2500
			// show as 4.
			if (null != box86Info.ele.month_ele) {
				for (RFWuneng86BoxElecItem item : box86Info.ele.month_ele) {
					if (item.isValid()) {
						elecTotal += item.ele;
					}
				}
			}
			// 显示总用电信息
			mTxtElecTotal.setText(MyUtils.getPower(elecTotal / 1000f));

			// 日用电信息,如果有数据就放起来
			if (null != box86Info.ele.day_ele) {
				// The list is only cleared when day_ele exists, so a missing array keeps the
				// previous days on the curve.
				mElecData.clear();
				for (RFWuneng86BoxElecItem item : box86Info.ele.day_ele) {
					if (item.isValid()) {
						mElecData.add(item.deepCloneToNewObject());
					}
				}
				// 按时间戳排序
				Collections.sort(mElecData);
			}
		}

		if (null != box86Info && null != box86Info.ele) {
			// 功率显示
			mTxtElecW.setText(MyUtils.getCurPower(box86Info.ele.power));
			// Picks the unit that matches how getCurPower formatted the same value.
			if (MyUtils.isPowerKW(box86Info.ele.power)) {
				mTxtElecWUnit.setText(getString(R.string.wuneng_86_kw));
			} else {
				mTxtElecWUnit.setText(getString(R.string.wuneng_86_w));
			}
			// 电流显示
			mTxtElecA.setText(MyUtils.formatFloat("0.#", box86Info.ele.ele / 1000f));
			// 电压显示
			mTxtElecV.setText(MyUtils.formatFloat("0.#", box86Info.ele.val / 1000f));
		}
	}

	/** 获取本界面关联的设备 */
	private boolean initDevInfo() {
		boolean ret = false;
		// The slave is looked up again on each refresh. box86Info is only replaced when the
		// private data has the expected type, and callers skip drawing when this returns false.
		mSlave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (null != mSlave && null != mSlave.rfdev && mSlave.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo) {
			box86Info = (RFWuneng86BoxInfo) mSlave.rfdev.dev_priv_data;
			ret = true;
		}
		return ret;
	}

	/** 初始化或刷新用电曲线(最多 DAY_MAX 个点) */
	private void initOrRefreshCurve() {
		// With no daily data the chart is left as it was. Neither axis nor data is set.
		if (mElecData.isEmpty()) {
			return;
		}
		Calendar calendar = Calendar.getInstance();

		// Both this value and each item are pinned to 8:00:00 on their own day, so their
		// difference rounds to whole days.
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		// 今天 8 点的时间戳
		int timeTodayInSec = (int) (calendar.getTimeInMillis() / 1000);

		// 用电
		float[] eleData = new float[DAY_MAX];
		int maxEleValue = 0;
		for (RFWuneng86BoxElecItem item : mElecData) {
			// 获取数据的时间
			calendar.setTimeInMillis(item.timestamp * 1000L);
			// 设置为当日 8 点,便于按整天求差
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			// 按整天计算出数据在曲线中的位置
			int eachTimeInSec = (int) (calendar.getTimeInMillis() / 1000);
			// Today maps to index 121 and yesterday to 120. An item 3 days old has a difference of
			// 259200 s, which is 3 days, so its index is 122 - 3 - 1 = 118. Rounding absorbs 23-
			// or 25-hour days around clock changes. Items 122 or more days old give a negative
			// index.
			int index = DAY_MAX - Math.round((timeTodayInSec - eachTimeInSec) / (60 * 60 * 24f)) - 1;

			// 超过范围,则抛弃
			if (index >= 0 && index < DAY_MAX) {
				// Days with no item stay 0. If two items fall on the same day, the later one in
				// sorted order wins.
				eleData[index] = item.ele;

				// 求最大值
				maxEleValue = item.ele > maxEleValue ? item.ele : maxEleValue;
			}
		}
		// 刷新 Y 轴
		initYAxisData(maxEleValue / 1000f);
		// 刷新曲线
		mCccvElecMonth.setDataBaseValue(maxEleValue);
		// The base value is the raw maximum, while the Y labels show it divided by 1000.
		mCccvElecMonth.setChartData(eleData);
		mCccvElecMonth.prepareToDraw();
	}

	/** 初始化 X 轴坐标系 */
	private void initXAxisData() {
		// Five labels spread over the 122-day window. They start 121 days ago and step 122 / 4 =
		// 30 days, giving day -121, -91, -61 and -31, and then today, so the last gap is 31 days.
		mAxisData.clear();

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("M.d", Locale.getDefault());

		// 从 DAY_MAX - 1 天前的日期开始(第一个点)
		calendar.add(Calendar.DATE, -(DAY_MAX - 1));

		// x 轴坐标数据数据
		for (int i = 0; i < X_COUNT - 1; i++) {
			mAxisData.add(dateFormat.format(calendar.getTime()));
			calendar.add(Calendar.DATE, DAY_MAX / 4);
		}
		// 今天
		calendar.setTime(new Date());
		// Today is set directly instead of stepped, so the last label always matches the newest
		// curve point.
		mAxisData.add(dateFormat.format(calendar.getTime()));

		// 设置坐标系
		mCccvElecMonth.setXAxis(mAxisData.toArray(new String[0]));
	}

	/** 初始化 Y 轴坐标系刻度值 */
	private void initYAxisData(float maxElecValue) {
		mAxisData.clear();
		// A maximum of zero gives a single "0" label instead of four equal ones.
		if (0 != maxElecValue) {
			// With a maximum of 9, the step is 3, which gives 9, 6, 3, 0. These are reversed to 0,
			// 3, 6, 9, running bottom to top. Leftover float error below zero shows as 0.
			float step = maxElecValue / (Y_COUNT - 1);
			for (int i = 0; i < Y_COUNT; i++) {
				mAxisData.add(MyUtils.formatFloat("0.###", Math.max(0f, maxElecValue)));
				maxElecValue -= step;
			}
			Collections.reverse(mAxisData);
		} else {
			mAxisData.add("0");
		}

		// 设置单位
		mCccvElecMonth.setYAxisUnit(getString(R.string.wuneng_86_curve_unit));
		// 设置坐标系
		mCccvElecMonth.setYAxis(mAxisData.toArray(new String[0]));
	}

	/** 合并取平均值 */
	private float[] mergeEleData(float[] eleSrc) {
		// 合并后数据数量
		int count = eleSrc.length / MERGE_COUNT;
		// 除不尽的情况,要多一个点
		count = eleSrc.length % MERGE_COUNT != 0 ? count + 1 : count;

		// 初始化
		float[] eleDst = new float[count];

		// 遍历取平均值
		int index = 0;
		float sum = 0;
		// Every MERGE_COUNT values are summed and averaged. With 7 inputs, indexes 0–2 and 3–5
		// become two averages, and index 6 is left in sum.
		for (int i = 0; i < eleSrc.length; i++) {
			if ((i + 1) % MERGE_COUNT == 0) {
				sum += eleSrc[i];
				eleDst[index++] = sum / MERGE_COUNT;
				sum = 0;
			} else {
				sum += eleSrc[i];
			}
		}

		// Only true when the length isn't a multiple of MERGE_COUNT. The leftover is then averaged
		// over its own count, for example 7 % 3 = 1. Empty input returns an empty array.
		if (index < eleDst.length) {
			// 计算残留变量的平均值
			eleDst[index++] = sum / (eleSrc.length % MERGE_COUNT);
		}

		return eleDst;
	}

	/** 准备开启/取消定时查询任务 */
	private void prepareToQuery(boolean doQuery) {
		// Removing first stops repeated resumes from starting two loops at once.
		mHandler.removeCallbacks(mQueryPowerTask);
		if (doQuery) {
			// 启动轮询任务
			mHandler.post(mQueryPowerTask);
		}
	}

	/** 刷新用 UI 界面 */
	private void refreshUI() {
		// Curve and texts are only touched when the device data is found.
		if (initDevInfo()) {
			initData();
			initOrRefreshCurve();
		}
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			// The refresh runs before checkStatus so that it gets the slave just looked up.
			refreshUI();
			checkStatus(event, objHandle, mSlave);
			break;

		default:
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.imgv_elec_detail) {
			gotoElecMonthPage();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mTxtElecTotal = (TextView) subFindViewById(R.id.txt_elec_total);
		mTxtElecW = (TextView) subFindViewById(R.id.txt_elec_w);
		mTxtElecWUnit = (TextView) subFindViewById(R.id.txt_elec_w_unit);
		mTxtElecA = (TextView) subFindViewById(R.id.txt_elec_a);
		mTxtElecV = (TextView) subFindViewById(R.id.txt_elec_v);
		mImgvDetail = (ImageView) subFindViewById(R.id.imgv_elec_detail);
		// The chart view must exist before onStart, which sets its axes.
		mCccvElecMonth = (CustomCurveChartView) subFindViewById(R.id.cccv_elec_month_two);

		mImgvDetail.setColorFilter(getResources().getColor(R.color.black_40), PorterDuff.Mode.SRC_IN);
		setSubViewOnClickListener(mImgvDetail);
		
		mCccvElecMonth.setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle must be read before anything looks up the device.
		getExtraDatas();
		setContentView(R.layout.activity_wuneng_86_elec);
		setTitleVisibility(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		prepareToQuery(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		prepareToQuery(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// X labels are rebuilt on each start so their dates follow the current day, and the curve
		// refresh then uses the same day boundaries.
		initXAxisData();
		refreshUI();
	}
}
