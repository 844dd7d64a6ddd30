/*
 * Lists the slave's available key icons in a four-column grid and assigns the one tapped to a
 * single key. The key id comes from the start extras (0 if absent), and the device comes from the
 * handle. Each refresh rebuilds the list and flags the icon the key currently uses. Tapping an
 * icon writes its resource id to the slave for that key, then closes the page with RESULT_OK.
 */
package com.galmevo.scpn.ui.cp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.ui.cp.data.ScpnCpSelectKeyIconData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ScpnCpSelectKeyIconFragment extends BaseListFragment {
	private static final int DF_GRID_NUM = 4;
	
	public static final String KEY_KEYID = "scrm.key.id";
	
	private List<ScpnCpSelectKeyIconData> mHolderDataList = new ArrayList<>();
	private ScpnCpSlave mSlave;
	
	private byte mKeyId;
	
	private IItemClickListener mIconClickListener = null;
	/**
	 * One listener is created lazily and shared by every grid item, so rebuilding the list does
	 * not create new listeners.
	 */
	private IItemClickListener buildIconClickListener() {
		if (mIconClickListener == null) {
			mIconClickListener = new IItemClickListener<ScpnCpSelectKeyIconData>() {
				@Override
				public void onItemClick(View item, ScpnCpSelectKeyIconData clickData) {
					onClickIcon(clickData);
				}
			};
		}
		return mIconClickListener;
	}
	
	private void onClickIcon(ScpnCpSelectKeyIconData clickData) {
		if (mSlave != null) {
			// If the slave was never found, nothing is stored and the page stays open with no
			// result set.
			mSlave.setKeyIconResId(mKeyId, clickData.mIconResId);
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	}

    /**
     * 显示当前页面
     * @param handle 设备句柄
     */
    public static void showThisPage(Context context, int handle, byte keyId) {
        Bundle bn = new Bundle();
        bn.putInt("bf.k.handle", handle);
        bn.putByte(KEY_KEYID, keyId);

        SimpleActivity.startFragment(context, ScpnCpSelectKeyIconFragment.class, bn);
    }

	@Override
	protected boolean initDatas() {
		ScpnCpSlave slave = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
		if (slave != null) {
			mSlave = slave;
			return true;
		} else {
			return mSlave == null ? false : true;
		}
	}
	
	@Override
	protected void initField() {
		mKeyId = mExtra.getByte(KEY_KEYID, (byte)0);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle(getStringSafely(R.string.scpn_cp_select_key_icon));
		setAdapter(SimpleAdapterHelper.recyclerAdapter());
		GridLayoutManager gridManager = new GridLayoutManager(getActivity(), DF_GRID_NUM); 
		gridManager.setSpanSizeLookup(new SimpleGridSpan(mRecyclerAdapter, DF_GRID_NUM));
		setLayoutManager(gridManager);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// The list is rebuilt from empty on every refresh so that repeated refreshes do not add
		// duplicate items.
		mHolderDataList.clear();
		if (mSlave == null) {
			return;
		}
		int keyIcon = mSlave.getKeyIconResId(mKeyId);
		int[] resIds = mSlave.getKeyIconResIds();
		if (resIds != null) {
			for (int i = 1; i <= resIds.length; i++) {
				ScpnCpSelectKeyIconData keyIconData = 
						new ScpnCpSelectKeyIconData(mKeyId, resIds[i - 1], resIds[i - 1] == keyIcon);
				keyIconData.mItemClickListener = buildIconClickListener();
				mHolderDataList.add(keyIconData);
			}
			updateListDatas(mHolderDataList);
		}
	}
}
