/*
 * A screen that pairs the current curtain motor with one other motor. onCreate reads the device
 * handle, and onResume or the callback events 1, 2, 3 and 11 run refreshData. refreshData resolves
 * the device as an RF slave or a Wi-Fi device, lists the bindable candidates and preselects the
 * existing partner. Tapping a row toggles the selection through doSelect, and "try" drives that
 * motor. The complete button sends a bind command to both motors with the same magic number and
 * opposite indexes. It returns RESULT_OK only when both commands return 0.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class ZhCurtainBindDevActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * This is the device handle from the intent extras; it stays 0 when there are no extras or no
	 * "handle" key.
	 */
	private int mHandle;
	/**
	 * The chosen partner. Each refresh sets it to the stored partner, and null means nothing is
	 * selected, which blocks the complete button.
	 */
	private DevInfo mBindDev;
	private ListView mLvDevs;
	private List<DevInfo> mBindableDev;
	private BindDevAdapter mAdapter;
	private DevInfo mCurDev;
	/**
	 * The last tapped row position, which lets doSelect tell a repeat tap on the same row from a
	 * new one.
	 */
	private int mLastIndex = -1;
	/**
	 * Set in refreshData when the handle resolves to an RF slave object; it chooses between
	 * ClZhMotorBind and ClZhclBind.
	 */
	private boolean isRFDev = false;

	public ZhCurtainBindDevActivity() {
		this.mBindableDev = new ArrayList<>();
	}

	private void addTittleBtn() {

		cleranTitleButton();
		addTitleButton(getString(R.string.common_complete),
				new View.OnClickListener() {
					public void onClick(View v) {
						if (!PermissionManager.checkPermission(2101)) {
							return;
						}

						if (mBindDev == null) {
							AlertToast.showShortAlert(ZhCurtainBindDevActivity.this, getString(R.string.curtain_sel_bind_dev_tip));
							return;
						}

						ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(mCurDev.handle);
						DevInfo bindDev = ZhCurtainDevUtils.findBindDev(mCurDev.handle, motor.magic, motor.type);
						// Binding again to the motor that is already the stored partner is
						// refused, with the match made by handle.
						if (bindDev != null && bindDev.handle == mBindDev.handle) {
							AlertToast.showCenterTips(ZhCurtainBindDevActivity.this, getString(R.string.curtain_bind_dev_repeat), 3000);
							return;
						}

						// Both motors get this same number, taken from the current device's
						// serial; see getMagicNumber.
						int magicNumber = ZhCurtainDevUtils.getMagicNumber(mCurDev.sn);
						// the partner motor takes the other index
						byte i = motor.index == 0 ? (byte) 1 : (byte) 0;
						int ret = -1;
						int ret2 = -1;
						// The partner is bound first and then the current motor, and both calls
						// run even if the first fails. For example, if the current motor has index
						// 0, the partner is sent index 1 and the current motor index 0.
						if (isRFDev) {
							ret = CLib.ClZhMotorBind(mBindDev.handle, magicNumber, i, motor.type);
						} else {
							ret = CLib.ClZhclBind(mBindDev.handle, magicNumber, i, motor.type);
						}
						if (isRFDev) {

							ret2 = CLib.ClZhMotorBind(mCurDev.handle, magicNumber, motor.index, motor.type);
						} else {
							ret2 = CLib.ClZhclBind(mCurDev.handle, magicNumber, motor.index, motor.type);
						}
						if (ret2 == 0 && ret == 0) {
							// RESULT_OK is only set when both bind calls returned 0.
							ZhCurtainBindDevActivity.this.setResult(Activity.RESULT_OK);
							finish();
						} else {
							AlertToast.showAlert(ZhCurtainBindDevActivity.this, getString(R.string.common_fail));
						}

					}

				});

	}

	private void getExtras() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.mHandle = extras.getInt("handle");
		}

	}

	private void refreshData() {
		// The list is rebuilt on every refresh; the adapter holds this same list object, so
		// notifyDataSetChanged is enough to show the new contents.
		this.mBindableDev.clear();
		// A handle that resolves to an Obj is treated as an RF slave and wrapped in a virtual
		// DevInfo; otherwise it is looked up as a Wi-Fi device.
		Obj obj = UserManager.getObjByHandle(this.mHandle, this.isPhoneUser);

		if (obj != null) {
			isRFDev = true;
			mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(this.mHandle, obj.dev_info);
		} else {
			isRFDev = false;
			mCurDev = MyUtils.getDevByHandle(this.mHandle, this.isPhoneUser);

		}
		if (mCurDev != null) {
			ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(mCurDev.handle);
			List<DevInfo> devList = ZhCurtainDevUtils.findAllBindableDev(mCurDev.handle, motor.type);
			// Every refresh, including one set off by a callback event, resets the selection to
			// the stored partner, or to null if there is none.
			this.mBindDev = ZhCurtainDevUtils.findBindDev(mCurDev.handle, motor.magic, motor.type);
			this.mBindableDev.addAll(devList);
			// With no candidates, the list is hidden and the title button is removed, so no bind
			// can start.
			if (mBindableDev.isEmpty()) {
				showNoDevTips();
				cleranTitleButton();
			} else {
				addTittleBtn();
				// The adapter is created once and bound to mLvDevs, which initSubView must already
				// have set; later refreshes only redraw it.
				if (this.mAdapter == null) {
					this.mAdapter = new ZhCurtainBindDevActivity.BindDevAdapter(this, this.mBindableDev);
					this.mLvDevs.setAdapter(this.mAdapter);
				} else {
					this.mAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	private void showNoDevTips() {
		this.mLvDevs.setVisibility(View.GONE);
		String msg = getString(R.string.curtain_no_bindable_dev_tip);
		AlertToast.showCenterTips(this, msg);
	}

	@Override
	protected void CallbackHandler(int arg0, int arg1, int arg2) {
		super.CallbackHandler(arg0, arg1, arg2);
		Log.Activity.d("curtain event:" + arg0);
		// Only these event codes rebuild the list and run checkStatus; all others go only to the
		// base handler.
		switch (arg0) {
		case 1:
		case 2:
		case 3:
		case 11: {
			refreshData();
			checkStatus(arg0, arg1, mCurDev);
			break;

		}
		default:
			break;
		}

	}

	protected void initSubView() {
		this.setTitle(R.string.curtain_page_bind_dev);
		this.mLvDevs = (ListView) this.findViewById(R.id.lv_curtain_bind_dev);
		this.mLvDevs.setOnItemClickListener(this);
	}

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The handle is read before the layout is set so that refreshData, run from onResume, has
		// it ready.
		this.getExtras();
		this.setContentView(R.layout.activity_curtain_bind_dev);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// This selects directly, without toggling or updating mLastIndex; row taps also go through
		// doSelect via the container listener.
		this.mBindDev = this.mBindableDev.get(arg2);
	}

	protected void onPause() {
		super.onPause();
		// Clears any center tip, such as the no-device tip, so it does not stay after the screen
		// leaves.
		AlertToast.cancelTips();
	}

	protected void onResume() {
		super.onResume();
		this.refreshData();
	}

	private class BindDevAdapter extends ArrayAdapter<DevInfo> {
		private Context mContext;

		public BindDevAdapter(Context context, List<DevInfo> data) {
			super(context, R.layout.layout_curtain_bind_dev_item, data);
			this.mContext = context;
		}

		private void doSelect(int position) {
			// A repeat tap on the selected row clears the selection. For example, tapping row 2
			// selects it, a second tap clears it, and a third selects it again; mLastIndex is
			// updated every time.
			if (ZhCurtainBindDevActivity.this.mBindDev != null
					&& ZhCurtainBindDevActivity.this.mLastIndex == position) {
				ZhCurtainBindDevActivity.this.mBindDev = null;
			} else {
				ZhCurtainBindDevActivity.this.mBindDev = (ZhCurtainBindDevActivity.this.mBindableDev.get(position));
			}

			ZhCurtainBindDevActivity.this.mLastIndex = position;
			// A full redraw moves the selected flag image to the new row.
			ZhCurtainBindDevActivity.this.mAdapter.notifyDataSetChanged();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;
			// A new row inflates its layout and caches its views in a ViewHolder; a recycled row
			// reuses the cached holder from its tag.
			if (v == null) {
				v = LayoutInflater.from(this.mContext)
						.inflate(
								R.layout.layout_curtain_bind_dev_item,
								parent,
								false);
				holder = new ViewHolder();
				holder.mTvName = (TextView) v
						.findViewById(R.id.tv_curtain_bind_dev_name);
				holder.mTvTry = (TextView) v
						.findViewById(R.id.tv_curtain_bind_dev_try);
				holder.mTvNoType = (TextView) v
						.findViewById(R.id.tv_curtain_bind_no_select_type);
				holder.mIvFlag = (ImageView) v
						.findViewById(R.id.iv_curtain_bind_selected_flag);
				holder.mBar = v.findViewById(R.id.rl_curtain_bind_item_container);
				v.setTag(holder);
			} else {
				holder = (ZhCurtainBindDevActivity.BindDevAdapter.ViewHolder) v
						.getTag();
			}

			final DevInfo dev = this.getItem(position);
			ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(dev.handle);
			holder.mTvName
					.setText(ZhCurtainDevUtils.getShowNameByType(dev));
			// Selection is compared by handle, not by object, so a DevInfo rebuilt by a refresh
			// still shows as selected.
			if (ZhCurtainBindDevActivity.this.mBindDev != null
					&& dev.handle == ZhCurtainBindDevActivity.this.mBindDev.handle) {
				holder.mIvFlag
						.setImageResource(R.drawable.img_group_dev_select);
			} else {
				holder.mIvFlag
						.setImageResource(R.drawable.img_group_dev_unselect);
			}

			// motor type not yet chosen
			if (motor.type != 0 && motor.type != 1) {
				holder.mTvNoType.setVisibility(View.VISIBLE);
			} else {
				holder.mTvNoType.setVisibility(View.GONE);
			}

			holder.mTvTry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.Activity.d("点击试一试  position:" + position);
					// 确定马达
					ZhMotorInfo motor = ZhCurtainDevUtils
							.getMotorInfo(dev.handle);

					if (motor != null) {
						if (motor.getPercent() != 0) {
							CLib.ClZhMotorSetState(dev.handle, (byte) 1);
						} else {
							CLib.ClZhMotorSetState(dev.handle, (byte) 0);
						}
					}

				}
			});
			// The row container carries the select action, and the "try" text has its own
			// listener.
			holder.mBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doSelect(position);
				}
			});
			return v;
		}

		/**
		 * Caches the row's child views so that recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public TextView mTvName;
			public ImageView mIvFlag;
			public TextView mTvTry;
			public TextView mTvNoType;
			public View mBar;
		}
	}
}
