/*
 * Lists the last 12 months, newest first, with each month's usage read from the device's month_ele
 * array, which is indexed by calendar month. Each row is marked as having a detail page only when
 * its month lies within the last 122 days and its usage is above zero. Rows are rebuilt on start
 * and on the events listed in CallbackHandler. Tapping a row that has a detail page opens the
 * detail screen with the handle, month (1–12), year and usage, and any other tap shows a toast.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.clib.RFWuneng86BoxElecItem;
import com.ixnezo.clib.RFWuneng86BoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 五恒系 86 盒月用电列表 */
public class Wuneng86ElecMonthListActivity extends BaseActivity
		implements IItemClickListener<Wuneng86Holder.Wuneng86HolderData> {
	/** 显示的最大月数 */
	private static final int MONTH_SIZE = 12;

	/** 存储日用电的最大天数 */
	private static final int DAY_MAX_SIZE = 122;

	/** RECYCLE VIEW */
	private RecyclerView mRecyclerView = null;

	/** 此界面页面的handle */
	private int handle = 0;

	/** RECYCLE 适配器 */
	private SimpleRecyclerAdapter mAdapter;

	/** RECYCLE DATAS */
	private List<BaseHolderData> mDatas = new ArrayList<>();
	/** 当前时间(用于动态管理UI) */
	private Calendar mCalendar = Calendar.getInstance();

	/** 五恒 CLIB 对象 */
	private Slave mSlave = null;
	/** 五恒系 86 盒结构体对象 */
	private RFWuneng86BoxInfo box86Info = null;
	
	/** 解析传递的额外数据 */
	private void getExtraDatas() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle");
		}
	}

	/**
	 * 获取月用电
	 * 
	 * @param position
	 *            月份,0~11 代表 1~12 月
	 * @return 月用电
	 */
	private float getMonthElec(int position) {
		int elec = 0;
		if (null != box86Info && null != box86Info.ele && null != box86Info.ele.month_ele
				&& box86Info.ele.month_ele.length > 0) {
			RFWuneng86BoxElecItem[] items = box86Info.ele.month_ele;
			// A position outside the array, or an invalid item, gives 0. The value is in
			// thousandths, so 2500 becomes 2.5.
			if (position >= 0 && position < items.length) {
				RFWuneng86BoxElecItem item = items[position];
				if (item.isValid()) {
					elec = item.ele;
				}
			}
		}
		return elec / 1000f;
	}

	/**
	 * 本地判断是否有月用电详情
	 * 
	 * @param month
	 *            月数,0~11 代表 1~12 月
	 * @return 
	 * <b>true:</b> 代表有详情
	 * <b>false:</b> 代表无详情
	 */
	private boolean hasDetailElec(int month) {
		// The window runs from the month 122 days ago up to the current month. In February (1),
		// 122 days back is October (9) of last year, so the years differ and months 9, 10, 11, 0
		// and 1 pass. In August (7) the start is April (3) of the same year, so months 3–7 pass.
		boolean hasDetail = true;
		// 获取今年和当前月
		Calendar cur = Calendar.getInstance();
		int curYear = cur.get(Calendar.YEAR);
		int curMonth = cur.get(Calendar.MONTH);

		// 获取 DAY_MAX_SIZE 天前的年份和月份
		cur.add(Calendar.DATE, -DAY_MAX_SIZE);
		int latestYear = cur.get(Calendar.YEAR);
		int lastMonth = cur.get(Calendar.MONTH);
		if (curYear == latestYear) {
			hasDetail = month >= lastMonth && month <= curMonth;
		} else {
			hasDetail = month >= lastMonth || month <= curMonth;
		}

		return hasDetail;
	}

	/** 初始化数据 */
	private void initDatas() {
		mDatas.clear();
		// Reset to now on each build, then stepped back one month per row. Adding −1 month clamps
		// the day, so the month is always the previous one.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		
		for (int i = 0; i < MONTH_SIZE; i++) { 
			Wuneng86Holder.Wuneng86HolderData holderData = new Wuneng86Holder.Wuneng86HolderData();
			int month = mCalendar.get(Calendar.MONTH);
			holderData.month = month + 1;
			holderData.elecValue = getMonthElec(month);
			// A month inside the window with zero usage still gets no detail page.
			holderData.hasDetail = hasDetailElec(month) && holderData.elecValue > 0;
			// The year is read after stepping, so in January the December row carries last year.
			holderData.year = mCalendar.get(Calendar.YEAR); 
			holderData.setOnItemClickListener(this);
			mDatas.add(holderData);
			
			mCalendar.add(Calendar.MONTH, -1);
		}
		
	}

	/** 获取本界面关联的设备 */
	private boolean initDevInfo() {
		boolean ret = false;
		mSlave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (null != mSlave && null != mSlave.rfdev && mSlave.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo) {
			box86Info = (RFWuneng86BoxInfo) mSlave.rfdev.dev_priv_data;
			ret = true;
		}
		return ret;
	}

	/** 刷新用 UI 界面 */
	private void refreshUI() {
		if (initDevInfo()) {
			initDatas();
			// The adapter is only updated when the device is found, so a failed lookup keeps the
			// old rows.
			mAdapter.updateData(mDatas);
			mAdapter.notifyDataSetChanged();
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
			refreshUI();
			checkStatus(event, objHandle, mSlave);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraDatas();
		// The list is the whole content view, and the adapter is attached here so refreshUI can
		// use it in onStart.
		mRecyclerView = new RecyclerView(this);
		mRecyclerView.setBackgroundResource(R.color.white);
		setContentView(mRecyclerView);
		setTitleVisibility(true);
		setTitle(getString(R.string.wuneng_86_title_month));
		
		mAdapter = new SimpleRecyclerAdapter();
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setItemAnimator(null);
		mRecyclerView.addItemDecoration(new SimpleItemDecoration(this, 1.0f));
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshUI();
	}

	@Override
	public void onItemClick(View view, Wuneng86Holder.Wuneng86HolderData data) {
		// A null row or one without detail only shows the toast.
		if (null != data && data.hasDetail) {
			Intent intent = new Intent();
			intent.setClass(this, Wuneng86EachMonthElecDetailActivity.class);
			intent.putExtra("handle", handle);
			intent.putExtra("month", data.month);
			intent.putExtra("year", data.year);
			intent.putExtra("ele", data.elecValue);
			startActivity(intent);
		} else {
			AlertToast.showAlert(this, getString(R.string.wuneng_86_no_detail));
		}
	}
}
