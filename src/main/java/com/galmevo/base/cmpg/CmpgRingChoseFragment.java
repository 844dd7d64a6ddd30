/*
 * Shows a checkable list of rings for one device and saves the checked ring for that device. The
 * list comes from the default rings when the type is 1, and from the system rings for any other
 * type. showThisPage puts the device sn and the type into the extras, and initDatas reads the ring
 * already stored for that sn so that it starts checked. While the page is resumed, mHandler is
 * registered with CommRingHelper, and a message whose what equals the type rebuilds the list.
 * Tapping a row previews that ring and moves the check mark; OK writes the checked ring back and
 * closes the page.
 */
package com.galmevo.base.cmpg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixnezo.xutils.sqlite.Selector;
import com.galmevo.base.R;
import com.galmevo.base.entity.RingItem;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleSelectData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmpgRingChoseFragment extends BaseListFragment implements
		IItemClickListener<BaseHolderData> {
	private static final String KEY_SN = "ring.chose.sn";
	private static final String KEY_TYPE = "ring.chose.type";
	/** 当前设备的sn */
	private long mCurrentSn = 0;
	/** 默认、系统铃声列表类型 */
	private int mCurrentType = 1;
	
	private String mRingUri = null;
	private IDBStore mRingDbHelper = null;
	
	private List<SimpleSelectData> mDataSource = new ArrayList<SimpleSelectData>();

	/**
	 * Only a message whose what equals mCurrentType is consumed and rebuilds the page; any other
	 * what returns false and is left to other handling.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == mCurrentType) {
				refreshPageUi();
				return true;
			}
			return false;
		}
	});

	@Override
	protected boolean initDatas() {
		// 读取当前设备保存的铃声
		RingItem ringInfo = (RingItem) mRingDbHelper.findFirst(Selector.from(RingItem.class).
				expr("c_sn", "=", mCurrentSn));
		// With no stored row for this sn, mRingUri stays null and refreshPageUi falls back to the
		// first ring of the list.
		if(ringInfo != null){
			mRingUri = ringInfo.uri;
		}
		return true;
	}
	
	@Override
	protected void initField() {
		// mExtra holds the bundle built by showThisPage; a missing type reads as 0, which selects
		// the system-ring list.
		mCurrentSn = mExtra.getLong(KEY_SN);
		mCurrentType = mExtra.getInt(KEY_TYPE);
		mRingDbHelper = StoreManager.getInstance().getDefaultDataBaseInterface();
		mCtrlBarHelper.setTitle(mCurrentType == 1 ? 
				ThemeManager.getString(R.string.bsvw_default_ring) : ThemeManager.getString(R.string.bsvw_local_ring));
		mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any preview still playing is stopped before saving, so it does not outlive the
				// page.
				CommRingHelper.getInstance().releaseMediaPlay();
				// 点击ok,保存当前选择的铃声
				RingItem checkedRing = checkSelectedItem();
				// With nothing checked the button does nothing and the page stays open.
				if (checkedRing != null) {
					// The sn is written onto the ring before saving so the stored row is tied to
					// this device.
					checkedRing.sn = mCurrentSn;
					// 保存到数据库
					CommRingHelper.getInstance().saveRingItem(mCurrentSn, checkedRing);
					finish();
				}
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		setItemDecoration(new SimpleItemDecoration(getContext()));
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// 释放媒体播放
		CommRingHelper.getInstance().releaseMediaPlay();
		CommRingHelper.getInstance().setHandler(null);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// 注册消息回调
		CommRingHelper.getInstance().setHandler(mHandler);
	}

	@Override
	public void onItemClick(View contentView, BaseHolderData data) {
		// The tapped ring becomes the selection and is previewed; then each row whose uri equals
		// it is checked and every other row is unchecked.
		mRingUri = ((RingItem)((SimpleSelectData)data).extraObj).uri;
		CommRingHelper.getInstance().playNormalRings(mRingUri, null);
		// 更新所有数据的勾选状态
		for (SimpleSelectData item : mDataSource) {
			item.setChecked(SysUtils.Text.equals(mRingUri, ((RingItem) item.extraObj).uri) ? 
					CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
		}
		updateListDatas(mDataSource);
	}
	
	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		List<RingItem> ringsList = new ArrayList<RingItem>();
		List<RingItem> allList = mCurrentType == 1 ? 
				CommRingHelper.getInstance().getDefaultRings() : CommRingHelper.getInstance().getSystemRings();
		ringsList.addAll(allList);
		// An empty source list leaves mDataSource as it was, and it is still pushed to the list
		// view below.
		if (!ringsList.isEmpty()) {
			// Example: with no stored ring and rings [A, B], mRingUri becomes A's uri, so A shows
			// checked.
			if (SysUtils.Text.isEmpty(mRingUri)) {
				mRingUri = ringsList.get(0).uri;
			}
			mDataSource.clear();
			for(RingItem ring : ringsList) {
				SimpleSelectData item = new SimpleSelectData();
				item.title = ring.name;
				item.desc = ring.lenDesc;
				item.extraObj = ring;
				item.setChecked(ring.uri.equals(mRingUri) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
				item.mItemClickListener = this;
				mDataSource.add(item);
			}
		}
		updateListDatas(mDataSource);
	}
	
	/** 检测当前勾选的条目*/
	private RingItem checkSelectedItem() {
		// Returns the first checked row's ring, or null when no row is checked.
		for(SimpleSelectData ringItem: mDataSource){
			if(ringItem.getChecked() == CheckState.ALL_CHECKED){
				return (RingItem)ringItem.extraObj;
			}
		}
		return null;
	}

	/** 显示该界面 */
	public static void showThisPage(BaseFragment src, int type, long sn) {
		// A type of 1 later selects the default rings; any other value selects the system rings.
		Bundle bundle = new Bundle();
		bundle.putLong(KEY_SN, sn);
		bundle.putInt(KEY_TYPE, type);
		SimpleActivity.startFragment(src.getContext(), CmpgRingChoseFragment.class, bundle);
	}
}
