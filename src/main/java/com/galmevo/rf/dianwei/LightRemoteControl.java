/*
 * Runs a remote-control panel for RF lights under one gateway. It has A, B, C, D, ALL and power
 * keys above a swipeable list of the gateway's slaves that are bound to the remote id passed in
 * the intent. Intent extras give the gateway handle and remote id; refreshListData, buildListData
 * and initPanelConfirmBtn rebuild the shared groupData/childData lists and per-key page styles
 * from the gateway's current objects, and showAllDev sorts them and notifies the adapter. Gateway
 * callbacks and onStart re-run that refresh. A handler re-queries the on-screen slaves every five
 * seconds between onStart/onResume and onPause. The fields localPower, isPowerClicked and
 * needNotRefreshSns decide whether a row shows panel-level or device-reported power.
 */
package com.galmevo.rf.dianwei;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.RFRmtCtrlKeyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.view.drawable.DottedLineDrawable;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightDelayPowerHelper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LightRemoteControl extends BaseActivity {
	/**
	 * Gates the extra error and debug logging throughout the class.
	 */
	private static boolean DEBUG = true;

	// 列表项默认高度，单位dp
	private static int LIST_ITEM_DP = 72;

	// 面板一些控件的资源
	private int normalPressedColor;
	private int lineColor;
	private int strokeWidth;
	/**
	 * Opacity on the 0-255 scale given to disabled A-D keys and to the power key while localPower
	 * is false; 255 restores full opacity.
	 */
	private int alpha = 102;

	// 所有面板控件
	private ImageView vCtrlA;
	private ImageView vCtrlB;
	private ImageView vCtrlC;
	private ImageView vCtrlD;
	private ImageView vCtrlALL;
	private ImageView vCtrlPower;

	private SwipeListView panelList;
	private ExpandAdapter listAdapter;
	/**
	 * groupData and childData are parallel: refreshListData adds at most one group label with one
	 * child list, and the adapter and holders index both directly by position.
	 */
	private List<String> groupData = new ArrayList<String>();
	private List<List<ListData>> childData = new ArrayList<List<ListData>>();

	private SoundUtls soundUtls;

	private int handle;
	private int rmtCtrlId;
	private int listItemHeight;
	private DevInfo gwDev;
	private RFRmtCtrlInfo rmtCtrlInfo;

	/**
	 * Keyed by slave handle; a value of 1 means that slave keeps its own reported power instead of
	 * localPower during buildListData. Set on row click or on a successful row power toggle, and
	 * cleared when the panel power key is pressed.
	 */
	private SparseIntArray needNotRefreshSns = new SparseIntArray();

	/**
	 * Panel-level power state, flipped by each sendCmd; while isPowerClicked is true it is copied
	 * into every matched slave not listed in needNotRefreshSns.
	 */
	private boolean localPower = true;
	/**
	 * Set by the power key and reset by each periodic query, so later refreshes show
	 * device-reported power again.
	 */
	private boolean isPowerClicked = false;
	/**
	 * While true, setLayout takes the arrow-plus-slide-buttons branch and sizes the swipe width
	 * from each row's editSet.
	 */
	private boolean isReplaceIswujia = true;

	/**
	 * Handles of slaves currently on screen, rebuilt by the scroll listener's storeHandles and
	 * read by queryRunnable.
	 */
	private ArrayList<Integer> visibleSlaves = new ArrayList<Integer>();
	private Handler queryHandler = new Handler();
	/**
	 * Re-posts itself every five seconds only while visibleSlaves is non-empty; if the list is
	 * empty at run time the chain ends until startQuery posts it again.
	 */
	private Runnable queryRunnable = new Runnable() {
		@Override
		public void run() {
			if (visibleSlaves.size() > 0) {
				int handles[] = new int[visibleSlaves.size()];
				for (int i = 0; i < visibleSlaves.size(); i++) {
					handles[i] = visibleSlaves.get(i).intValue();
				}
				isPowerClicked = false;// 自动查询时就把该标志位重置
				// Asks the gateway, identified by handle, to query the work state of just the
				// visible slave handles.
				CLib.ClRFGWDevWorkQuery(handle, handles);
				queryHandler.postDelayed(this, 5 * 1000);
			}
		}
	};

	/**
	 * A-D are 0-3 and double as indices into rmtCtrlInfo.key and isKeySupportDelay; ALL is 7,
	 * outside that range, so callers handle it by checking all four keys.
	 */
	public static final byte SF_REMOTE_GRO_A = 0;
	public static final byte SF_REMOTE_GRO_B = 1;
	public static final byte SF_REMOTE_GRO_C = 2;
	public static final byte SF_REMOTE_GRO_D = 3;
	public static final byte SF_REMOTE_GRO_ALL = 7;

	// 各按键对应面板的样式
	private int aPageStyle;
	private int bPageStyle;
	private int cPageStyle;
	private int dPageStyle;

	/**
	 * Returns null unless the slave's status is 2 and its private data is an RFLightState whose
	 * r_info contains an entry with remote_id equal to rmtCtrlId. The first matching entry decides
	 * the key. As a side effect, the slave's page type is ORed into that key's page style.
	 */
	private ListData buildListData(@NonNull Slave sl) {
		ListData rt = null;
		if (sl.status != 2) {
			return rt;
		}
		if ((sl.rfdev.dev_priv_data != null)
				&& (sl.rfdev.dev_priv_data instanceof RFLightState)) {
			RFLightState data = (RFLightState) sl.rfdev.dev_priv_data;
			Log.Activity.d("rf light,sn=" + sl.sn + ",lamp_type="
					+ data.lamp_type);
			if (data.r_info != null) {
				int matchIndex = -1;
				// Entries before the first match are logged as mismatches; the loop stops at the
				// first match.
				for (int p = 0; p < data.r_info.length; p++) {
					if (data.r_info[p].remote_id == rmtCtrlId) {
						matchIndex = p;
						break;
					} else {
						if (DEBUG) {
							Log.Activity.e("remote_id is not correct,sn="
									+ sl.sn + ",rmt_id="
									+ data.r_info[p].remote_id);
						}
					}
				}

				if (matchIndex != -1) {
					// A slave present in needNotRefreshSns yields true here and keeps its reported
					// power; any other slave takes localPower while the panel power key is in
					// effect.
					boolean needRef = (needNotRefreshSns
							.get(sl.handle, 0) != 0);
					if (!needRef) {
						if (isPowerClicked) {
							data.power = localPower;
						}
					}

					// Key ids outside 0-3, such as 7, fall to the default case in setEachPage and
					// add nothing to any page style.
					setPageStyle(data.lamp_type,
							data.r_info[matchIndex].getABCDKeyId());

					rt = new ListData(sl, data, data.r_info[matchIndex].getABCDKeyId());
				}
			} else {
				if (DEBUG) {
					Log.Activity.e("Slave RFLightState r_info is null");
				}
			}
		} else {
			if (DEBUG) {
				Log.Activity.e("Slave rfdev.dev_priv_data is null!");
			}
		}
		return rt;
	}

	private int getItemHeight() {
		return listItemHeight;
	}

	private void clearPageStyle() {
		this.aPageStyle = 0;
		this.bPageStyle = 0;
		this.cPageStyle = 0;
		this.dPageStyle = 0;
	}

	/**
	 * Converts the lamp type to a page type through RFLightState.getPageType before ORing it into
	 * the key's bucket.
	 */
	private void setPageStyle(int lamp_type, byte key_id) {
		int page_type = RFLightState.getPageType(lamp_type);
		setEachPage(page_type, key_id);
	}

	/**
	 * Example: two slaves on key B with page types 1 and 32 leave bPageStyle at 1 | 32 = 33, which
	 * the click handler maps to page type 7.
	 */
	private void setEachPage(int pageStyle, byte key_id) {
		switch (key_id) {
		case SF_REMOTE_GRO_A:
			aPageStyle |= pageStyle;
			break;
		case SF_REMOTE_GRO_B:
			bPageStyle |= pageStyle;
			break;
		case SF_REMOTE_GRO_C:
			cPageStyle |= pageStyle;
			break;
		case SF_REMOTE_GRO_D:
			dPageStyle |= pageStyle;
			break;
		default:
			break;
		}
	}

	/**
	 * Union of all four key styles, used when the ALL key opens its page.
	 */
	private int getAllPageStyle() {
		return aPageStyle | bPageStyle | cPageStyle | dPageStyle;
	}

	/**
	 * Without a bundle the activity finishes. handle and rmtCtrlId default to 0, and
	 * CallbackHandler ignores events while either is 0. Execution still returns to onCreate after
	 * finish().
	 */
	private void getExtraData() {
		Bundle bl = getIntent().getExtras();
		if (bl != null) {
			handle = bl.getInt("handle", 0);
			listItemHeight = bl.getInt("list_item_height",
					ScreenUtil.dp2px(this, LIST_ITEM_DP));
			rmtCtrlId = bl.getInt("remote_control_id", 0);
			if (DEBUG) {
				Log.Activity.d("handle=" + handle + ",listItemHeight="
						+ listItemHeight + ",rmtCtrlId=" + rmtCtrlId);
			}
		} else {
			Log.Activity.e("page extra data is null");
			finish();
		}
	}

	private void getResourceData() {
		// ARGB constants: a translucent white overlay for the pressed state and an opaque border
		// color.
		normalPressedColor = 0x50ffffff;
		lineColor = 0xff7eccef;
		// Panel border width is 0.5dp converted to pixels.
		strokeWidth = ScreenUtil.dp2px(this, 0.5f);
	}

	/**
	 * Builds a DottedLineDrawable with dotted lines off, a pressed-state overlay and solid borders
	 * on the requested sides, then attaches it to v.
	 */
	private void initPanelBackgroud(View v, boolean left, boolean top,
			boolean right, boolean bottom) {
		DottedLineDrawable panelB = new DottedLineDrawable(this);
		panelB.setDottedLineEnable(false);
		panelB.setStatePressed(true, normalPressedColor);
		panelB.setDrawDottedLine(left, top, right, bottom);
		panelB.setStrokeWidth(strokeWidth);
		panelB.setLineColor(lineColor);
		panelB.setTargetViewDrawable(v);

		// Makes the image view clickable so the pressed overlay shows and clicks reach the base
		// click callback.
		v.setClickable(true);
	}

	/**
	 * Finds this remote's info among the gateway's remote list by r_id. It enables each A-D key
	 * only when that key's real_count is non-zero; the ALL and power keys are not touched here.
	 * rmtCtrlInfo, once found, is also what the delay checks read.
	 */
	private void initPanelConfirmBtn() {
		if ((gwDev != null) && (gwDev.com_udp_info != null)
				&& (gwDev.com_udp_info.device_info != null)
				&& (gwDev.com_udp_info.device_info instanceof RFDevGwInfo)) {
			RFDevGwInfo devInfo = (RFDevGwInfo) (gwDev.com_udp_info.device_info);
			if (devInfo.rmtCtrlInfos != null) {
				for (RFRmtCtrlInfo r : devInfo.rmtCtrlInfos) {
					if (r.r_id == rmtCtrlId) {
						rmtCtrlInfo = r;
						break;
					}
				}

				if (rmtCtrlInfo != null) {
					// A
					setCtrlItemState(rmtCtrlInfo.key[0].real_count != 0,
							vCtrlA);
					// B
					setCtrlItemState(rmtCtrlInfo.key[1].real_count != 0,
							vCtrlB);
					// C
					setCtrlItemState(rmtCtrlInfo.key[2].real_count != 0,
							vCtrlC);
					// D
					setCtrlItemState(rmtCtrlInfo.key[3].real_count != 0,
							vCtrlD);
				} else {
					Log.Activity.e("can not find remote ctrl, rmt_id="
							+ rmtCtrlId);
				}
			}
		}
	}

	/**
	 * The index must be 0-3 and the key must exist. A key with no bound slave handles counts as
	 * supporting delay; otherwise RFLightDelayPowerHelper decides from the handles. Example: index
	 * 7 (ALL) fails the range check and returns false.
	 */
	private boolean isKeySupportDelay(int keyIndex) {
		boolean isKeySupportDelay = keyIndex >= 0 && keyIndex <= 3
				&& rmtCtrlInfo != null && rmtCtrlInfo.key[keyIndex] != null
				&& (rmtCtrlInfo.key[keyIndex].slave_handle == null
						|| rmtCtrlInfo.key[keyIndex].slave_handle.length == 0
						|| RFLightDelayPowerHelper
								.isSupportDelay(rmtCtrlInfo.key[keyIndex].slave_handle));
		return isKeySupportDelay;
	}

	/**
	 * The menu offers the delay setting only when every one of the four keys passes.
	 */
	private boolean isSupportDelay() {
		// 需要同时支持遥控面板所有开关
		boolean isSupportDelay = isKeySupportDelay(0)
				&& isKeySupportDelay(1) && isKeySupportDelay(2)
				&& isKeySupportDelay(3);
		return isSupportDelay;
	}

	/**
	 * support becomes false only when no device-type class is registered for RFLightDev; a slave
	 * that class does not claim is only logged, in debug mode.
	 */
	private boolean isSupportSlave(@NonNull Slave slave) {
		boolean support = true;
		WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(
				RFLightDev.class);
		if (devTypeClass == null) {
			support = false;
		} else if (!devTypeClass.isMyDev(slave.dev_type, slave.ext_type) && DEBUG) {
			Log.Activity.d("one not support slave, slave sn=" + slave.sn);
		}
		return support;
	}

	/**
	 * 刷新列表数据，根据gw下数据来刷新
	 */
	private void refreshListData() {
		// Re-reads the gateway on every refresh, so gwDev reflects the latest device list; a
		// missing or non-RF gateway ends the activity.
		gwDev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if ((gwDev == null) || !gwDev.isRFGwDev()) {
			if (DEBUG) {
				Log.Activity.e("error param or devinfo is null, handle="
						+ handle);
			}
			finish();
			return;
		}

		// Lists and page styles are cleared before rebuilding so slaves and key styles from a
		// previous refresh do not linger. The zero-slave return below leaves the list empty
		// without finishing.
		groupData.clear();
		childData.clear();
		clearPageStyle();
		if (gwDev.num_slave <= 0) {
			Log.Activity.e("gateway has no slave!");
			return;
		}

		Object o;
		Slave sl;
		ArrayList<Slave> slaves = new ArrayList<Slave>(gwDev.num_slave);
		// Scans the num_slave objs from idx_slave, skipping entries that are not Slave.
		for (int i = gwDev.idx_slave; i < gwDev.idx_slave + gwDev.num_slave; i++) {
			o = gwDev.objs[i];
			if (o instanceof Slave) {
				sl = (Slave) o;
				if (isSupportSlave(sl)) {
					slaves.add(sl);
				}
			}
		}

		if (slaves.size() > 0) {
			ArrayList<ListData> listData = new ArrayList<LightRemoteControl.ListData>(
					slaves.size());
			ListData data;
			for (Slave s : slaves) {
				data = buildListData(s);
				if (data != null) {
					listData.add(data);
				}
			}
			// One group with a fixed label; the group view ignores it and inflates an empty
			// layout.
			groupData.add("NonNull");
			childData.add(listData);
		}

		// Nothing bound to this remote: shows a toast and closes the page.
		if ((childData.size() == 0) || (childData.get(0).size() == 0)) {
			AlertToast.showAlertCenter(this, getString(R.string.rf_rmt_nolight));
			finish();
			return;
		}
	}

	/**
	 * Disabled keys are also dimmed to the alpha field so their state is visible.
	 */
	private void setCtrlItemState(boolean state, ImageView v) {
		v.setEnabled(state);
		if (state) {
			v.setAlpha(255);
		} else {
			v.setAlpha(alpha);
		}
	}

	/**
	 * The title comes from the name stored for this gateway serial and remote id, falling back to
	 * a generic string when empty.
	 */
	private void setTitleStr() {
		String title;
		title = RFRmtCtrlInfo.restorRmtName(
				gwDev != null ? gwDev.sn : 0L, rmtCtrlId);
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.remote_control);
		}
		setTitle(title);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		// Empty groupData means the last refresh found no usable slaves, so every key only shows
		// the offline toast.
		if (groupData.size() == 0) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}

		int key_id = -1;
		String title = getTitleString();
		int pageStyle = 0;
		if (v.getId() == R.id.lede_rmt_ctrl_a) {// A
			title = title + "-A";
			pageStyle = aPageStyle;
			key_id = SF_REMOTE_GRO_A;
		} else if (v.getId() == R.id.lede_rmt_ctrl_b) {// B
			title = title + "-B";
			pageStyle = bPageStyle;
			key_id = SF_REMOTE_GRO_B;
		} else if (v.getId() == R.id.lede_rmt_ctrl_c) {// C
			title = title + "-C";
			pageStyle = cPageStyle;
			key_id = SF_REMOTE_GRO_C;
		} else if (v.getId() == R.id.lede_rmt_ctrl_d) {// D
			title = title + "-D";
			pageStyle = dPageStyle;
			key_id = SF_REMOTE_GRO_D;
		} else if (v.getId() == R.id.lede_rmt_ctrl_all) {// ALL
			title = title + "-" + getString(R.string.rf_light_all);
			pageStyle = getAllPageStyle();
			key_id = SF_REMOTE_GRO_ALL;
		} else if (v.getId() == R.id.lede_rmt_ctrl_power) {// Power
			// 播放提示音
			soundUtls.playSound(1);
			// Clearing needNotRefreshSns lets localPower override every row on the next refresh.
			// key_id stays -1, so no page is opened after the command is sent.
			isPowerClicked = true;
			needNotRefreshSns.clear();
			sendCmd(SF_REMOTE_GRO_ALL);
		}

		if (key_id != -1) {
			int pageType;
			// 根据pageStyle获取相应的页面类型
			if ((pageStyle & 0x1) != 1) {
				pageType = 2;
			} else if (pageStyle == 16) {
				pageType = 5;
			} else if (pageStyle == 8) {
				pageType = 6;
			} else if (pageStyle == 33) {
				pageType = 7;
			} else if (pageStyle == 64) {
				pageType = 9;
			} else {
				pageType = 3;
			}

			// ALL supports delay only if all four keys do; a single key asks only for itself.
			boolean supportDelay = SF_REMOTE_GRO_ALL == key_id
					? (isKeySupportDelay(0) && isKeySupportDelay(1) && isKeySupportDelay(2) && isKeySupportDelay(3))
					: isKeySupportDelay(key_id);
			UIHelper.showRFLightPage(this, handle, rmtCtrlId, (byte) key_id,
					pageType, title, pageStyle, supportDelay);
		}
	}

	/**
	 * Ignores events until the intent parameters are known and initSubView has found the panel
	 * views. Event codes 1, 2, 3, 4 and 11 trigger a full list and panel refresh, a menu rebuild
	 * and checkStatus on the refreshed gateway.
	 */
	@Override
	protected void CallbackHandler(int what, int subtype, int hdl) {
		super.CallbackHandler(what, subtype, hdl);
		// 页面参数或控件未就绪时不处理
		if (handle == 0 || rmtCtrlId == 0 || vCtrlA == null) {
			return;
		}
		switch (what) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			showAllDev();
			initMoreMenu();
			checkStatus(what, subtype, gwDev);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新列表数据和面板按键状态
	 */
	private void showAllDev() {
		// refreshListData must run first because it sets gwDev, which initPanelConfirmBtn reads.
		refreshListData();
		initPanelConfirmBtn();

		for (List<ListData> l : childData) {
			// Online slaves sort before offline ones; ties are ordered by title through
			// MyUtils.compareTo.
			Collections.sort(l, new Comparator<ListData>() {

				@Override
				public int compare(ListData arg0, ListData arg1) {
					boolean itemAOnline = false, itemBOnline = false;
					itemAOnline = (arg0.slave != null && arg0.slave
							.isSlaveAllOnline());
					itemBOnline = (arg1.slave != null && arg1.slave
							.isSlaveAllOnline());
					int ret = 0;
					if (itemAOnline && !itemBOnline) {
						ret = -1;
					} else if (!itemAOnline && itemBOnline) {
						ret = 1;
					} else {
						ret = MyUtils.compareTo(arg0.title, arg1.title);
					}
					return ret;
				}
			});
		}
		// Expands every group so the child rows are shown, then notifies the adapter, which reads
		// the lists directly.
		int num = listAdapter.getGroupCount();
		for (int i = 0; i < num; i++) {
			panelList.expandGroup(i);
		}

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Serves views straight from groupData/childData without copying them, so any change to those
	 * lists needs notifyDataSetChanged.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child id is just the position, consistent with hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			View v;
			// Recycled rows reuse the ChildViewHolder stored in the view's tag; new rows inflate
			// dev_list_item and find their children once.
			if (convertView == null) {
				holder = new ChildViewHolder();
				v = getLayout(R.layout.dev_list_item);
				holder.initHolderView(v);
				v.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
				v = convertView;
			}

			AppStyleManager.setListItemClickSelectorStyle(
					LightRemoteControl.this, holder.bar);
			// Indices must be set before setSlideImges and setLayout, which read the row's data
			// and flat position through them.
			holder.setData(groupPosition, childPosition);

			ListData ld = childData.get(groupPosition).get(childPosition);

			holder.txt_desp_line2.setVisibility(View.GONE);
			holder.txt_desp_line3.setVisibility(View.VISIBLE);

			holder.setSlideImges(ld);// Slide images

			holder.btn_long_click.setVisibility(View.VISIBLE);
			holder.btn_long_click_area.setVisibility(View.VISIBLE);
			// The expand arrow drawable is tinted with the activity's main color.
			Drawable drawable = getResources().getDrawable(
					R.drawable.air_plug_led_expland);
			drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
			holder.btn_long_click.setBackgroundDrawable(drawable);
			holder.setArrowSlideClick();

			holder.upgradeTab.setVisibility(View.GONE);
			holder.upgradeClicker.setVisibility(View.GONE);
			holder.upgradeClicker.setClickable(false);

			// Passing false lays out the third description line, the one made visible above.
			holder.setLayout(v, false);

			holder.image.setImageRid(ld.icon);
			holder.image.setColors(ld.ic_color, ld.ic_color);
			holder.title.setText(ld.title);
			holder.txt_desp_line3.setText(ld.desc);

			holder.setBarClickNormal();

			// Example: group 0, child 3 gives view id 3.
			v.setId(groupPosition * 100 + childPosition);
			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groipPosition) {
			return groupData.get(groipPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Headers render as an empty layout, so only child rows carry content.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// set the body of group
			if (convertView == null) {
				convertView = getLayout(R.layout.list_empty);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Sizes every part of a row as a fraction of the item height, recomputed on each bind. Example
	 * with itemHeight 200 px: the icon is 130 px square with 33 px side margins, and each slide
	 * container is 240 px wide.
	 */
	private class ChildViewHolder {
		private final static float BOTTOM_PADDING_RATE = 0.25f;
		private final static float TOP_PADDING_RATE = 0.25f;
		private final static float TITLE_TEXT_RATE = 0.233f;
		private final static float DESC_TEXT_RATE = 0.183f;
		private final static float SLIDE_TEXT_SIZE = 0.14f;
		private final static float BUTTON_RATE = 0.4f;
		private final static float DEL_WIDTH_RATE = 1.2f;
		private final static float IMG_LEFT_MARGIN_RATE = 0.167f;
		private final static float IMG_RIGHT_MARGIN_RATE = 0.167f;
		private final static float IMG_RATE = 0.65f;
		private final static float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
		private final static float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
		private final static float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
		private final static float SLIDE_IMG_WIDTH_RATE = 0.5f;
		private final static float BUTTON_ARROW_RATE = 0.25f;
		private final static float BUTTON_ARROW_AREA_RATE = 0.575f;
		private final static float TAB_IMG_HEIGHT_RATE = 0.2f;
		private final static float TAB_IMG_HW_RATE = 0.68f;

		private float itemHeight;

		public BaseButton image;

		public View divider, bottomDivider;

		public TextView title;
		public TextView txt_desp_line2;
		public TextView txt_desp_line3;

		public ImageButton btn_long_click;
		public Button btn_long_click_area;
		public View bar;

		public RelativeLayout rightImgContainer1;
		public RelativeLayout rightImgContainer2;
		public RelativeLayout rightImgContainer3;

		public ImageView rightImg1;
		public ImageView rightImg2;
		public ImageView rightImg3;

		public TextView rightText1;
		public TextView rightText2;
		public TextView rightText3;

		public ImageView upgradeTab;
		public ImageView upgradeClicker;

		private int groupIndex;
		private int childIndex;

		private ListData getListData() {
			return childData.get(groupIndex).get(childIndex);
		}

		/**
		 * Counts one header row per group before the child. Example: group 0, child 2 gives 0 + 2
		 * + 1 = 3, the flat position SwipeListView uses for that row.
		 */
		private int getListPos() {
			int listPos = 0;
			for (int i = 0; i < groupIndex; i++) {
				listPos += childData.get(i).size() + 1;
			}

			listPos += childIndex + 1;
			return listPos;
		}

		/**
		 * The arrow area toggles the swipe: it reveals the slide buttons or closes them.
		 */
		public void setArrowSlideClick() {
			btn_long_click_area.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!panelList.isSwiped()) {
						panelList.showRight();
					} else {
						panelList.cancelSwipe();
					}
				}
			});
		}

		/**
		 * A tap on a swiped row only closes the swipe; otherwise it opens the slave's own page.
		 */
		public void setBarClickNormal() {
			bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (panelList.isSwiped()) {
						panelList.cancelSwipe();
					} else {
						getListData().onItemClick();
					}
				}
			});
		}

		private void setPowerback(View v, final ListData ld) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					panelList.cancelSwipe();
					ld.onPowerClick();
				}
			});
		}

		private void setModPwdCallback(View v, ListData ld) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					panelList.cancelSwipe();
				}
			});
		}

		private void setEditCallback(View v, final ListData ld) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					panelList.cancelSwipe();
					// The edit dialog opens only if PermissionManager accepts check 1101.
					if (!PermissionManager.checkPermission(1101)) {
						return;
					}
					onClickEditImg(ld);
				}
			});
		}

		private void setRenameCallback(View v, final ListData ld) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					panelList.cancelSwipe();
					modName(ld);
				}
			});
		}

		private void setDelCallback(View v, ListData ld) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					panelList.cancelSwipe();
				}
			});
		}

		/**
		 * Maps slide action ids to handlers: 5 power, 10 edit, 12 rename, 13 and 15 just close the
		 * swipe, 0 gets none. Unknown ids make the container non-clickable.
		 */
		private void setSlideCallback(View v, int action, ListData ld) {
			switch (action) {
			case 0:
				break;
			case 5:
				setPowerback(v, ld);
				break;
			case 10:
				setEditCallback(v, ld);
				break;
			case 12:
				setRenameCallback(v, ld);
				break;
			case 13:
				setModPwdCallback(v, ld);
				break;
			case 15:
				setDelCallback(v, ld);
				break;
			default:
				v.setClickable(false);
				break;
			}
		}

		public void initHolderView(View parent) {
			image = (BaseButton) parent.findViewById(R.id.img_list_defualt);
			title = (TextView) parent
					.findViewById(R.id.txt_list_defualt_desp1);
			upgradeTab = (ImageView) parent.findViewById(R.id.tab);
			upgradeClicker = (ImageView) parent.findViewById(R.id.tab_clicker);
			txt_desp_line2 = (TextView) parent
					.findViewById(R.id.txt_list_defualt_desp2);
			txt_desp_line3 = (TextView) parent
					.findViewById(R.id.txt_list_defualt_desp3);
			btn_long_click = (ImageButton) parent
					.findViewById(R.id.ib_air_plug_list_item_lc);
			btn_long_click_area = (Button) parent
					.findViewById(R.id.right_arrow_click_area);
			divider = parent.findViewById(R.id.top_divider);
			bottomDivider = parent.findViewById(R.id.bottom_divider);
			bar = parent.findViewById(R.id.rel_list_defualt);

			rightImgContainer1 = (RelativeLayout) parent
					.findViewById(R.id.slide_img1_container);
			rightImgContainer2 = (RelativeLayout) parent
					.findViewById(R.id.slide_img2_container);
			rightImgContainer3 = (RelativeLayout) parent
					.findViewById(R.id.slide_img3_container);

			rightImg1 = (ImageView) parent.findViewById(R.id.slide_img1);
			rightImg2 = (ImageView) parent.findViewById(R.id.slide_img2);
			rightImg3 = (ImageView) parent.findViewById(R.id.slide_img3);

			rightText1 = (TextView) parent.findViewById(R.id.slide_text1);
			rightText2 = (TextView) parent.findViewById(R.id.slide_text2);
			rightText3 = (TextView) parent.findViewById(R.id.slide_text3);
		}

		public void setData(int groupPos, int childPos) {
			groupIndex = groupPos;
			childIndex = childPos;
		}

		public boolean isBottomItem() {
			return (groupIndex == groupData.size() - 1 && childIndex == childData
					.get(groupIndex).size() - 1);
		}

		/**
		 * Example with itemHeight 200 px: title size 58 px and description size 45 px before
		 * getTextSp, title top margin 38 px, description bottom margin 40 px.
		 */
		public void setLayout(View convertView, boolean isShowUpgrade) {
			getActivitySize();
			ScreenUtil.initTextSizeTable(LightRemoteControl.this);
			itemHeight = getItemHeight();
			float desp1TextSize = 0.29125f * itemHeight;
			float currentDespSize = itemHeight * 0.22874999f;
			float desp1TmpTextSize = ScreenUtil
					.getTextSp((int) desp1TextSize);
			float despTmpTextSize = ScreenUtil
					.getTextSp((int) currentDespSize);
			float top_padding = 0.19175f * itemHeight;
			float desp2_padding = 0.20425001f * itemHeight;

			float slideImgWidth;
			float slideTextSize;

			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			if (params == null) {
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int) itemHeight);
			} else {
				params.height = (int) itemHeight;
				params.width = AbsListView.LayoutParams.WRAP_CONTENT;
			}
			convertView.setLayoutParams(params);

			// set backgroud layout
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bar
					.getLayoutParams();
			/* 背景的高、宽 */
			layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			// width comes from getActivitySize, refreshed on every bind.
			layoutParams.width = width;

			bar.setLayoutParams(layoutParams);

			// set the down image layout
			RelativeLayout.LayoutParams imgLayout = (RelativeLayout.LayoutParams) image
					.getLayoutParams();
			imgLayout.height = (int) (itemHeight * IMG_RATE);
			imgLayout.width = imgLayout.height;
			imgLayout.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
			imgLayout.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
			imgLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setLayoutParams(imgLayout);

			// set up title image and txt
			divider.setVisibility(View.VISIBLE);
			if (isBottomItem()) {
				bottomDivider.setVisibility(View.VISIBLE);
			}

			image.setShape(3);
			image.setStyle(2);
			image.setClickable(false);

			RelativeLayout.LayoutParams title_txt_params = (RelativeLayout.LayoutParams) title
					.getLayoutParams();
			title_txt_params.addRule(RelativeLayout.RIGHT_OF,
					R.id.img_list_defualt);
			title_txt_params.topMargin = (int) top_padding;
			title.setLayoutParams(title_txt_params);
			title.setTextSize(desp1TmpTextSize);

			RelativeLayout.LayoutParams upgradeTabParams = (RelativeLayout.LayoutParams) upgradeTab
					.getLayoutParams();
			// Only resized while the width is still MATCH_PARENT, so a recycled view is sized
			// once. Example at 200 px: height 40 and width 58 (40 / 0.68).
			if (upgradeTabParams.width == RelativeLayout.LayoutParams.MATCH_PARENT) {
				upgradeTabParams.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE);
				upgradeTabParams.width = (int) (upgradeTabParams.height / TAB_IMG_HW_RATE);
				upgradeTabParams.leftMargin = (int) (upgradeTabParams.height * 0.2f);
				upgradeTabParams.bottomMargin = (int) (desp1TextSize * 0.2f);
				upgradeTab.setLayoutParams(upgradeTabParams);
				upgradeTab.setImageResource(R.drawable.update_tab);
			}

			RelativeLayout.LayoutParams upgradeClickerParams = (RelativeLayout.LayoutParams) upgradeClicker
					.getLayoutParams();
			// The invisible clicker is double the tab: at 200 px it gets height 80 and width 235
			// (80 / 0.68 * 2).
			upgradeClickerParams.height = (int) (itemHeight
					* TAB_IMG_HEIGHT_RATE * 2);
			upgradeClickerParams.width = (int) (upgradeClickerParams.height / TAB_IMG_HW_RATE * 2);
			upgradeClickerParams.leftMargin = (int) (upgradeClickerParams.height * 0.2f);
			upgradeClickerParams.bottomMargin = (int) (desp1TextSize * 0.2f);
			upgradeClicker.setLayoutParams(upgradeClickerParams);

			if (isShowUpgrade) {
				RelativeLayout.LayoutParams rightDespParams = (RelativeLayout.LayoutParams) txt_desp_line2
						.getLayoutParams();
				rightDespParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rightDespParams.addRule(RelativeLayout.ALIGN_LEFT,
						R.id.txt_list_defualt_desp1);
				rightDespParams.bottomMargin = (int) desp2_padding;
				txt_desp_line2.setLayoutParams(rightDespParams);
				txt_desp_line2.setTextSize(despTmpTextSize);
			} else {
				RelativeLayout.LayoutParams rightDespParams = (RelativeLayout.LayoutParams) txt_desp_line3
						.getLayoutParams();
				rightDespParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rightDespParams.addRule(RelativeLayout.ALIGN_LEFT,
						R.id.txt_list_defualt_desp1);
				rightDespParams.bottomMargin = (int) desp2_padding;
				txt_desp_line3.setLayoutParams(rightDespParams);
				txt_desp_line3.setTextSize(despTmpTextSize);
			}

			if (!isReplaceIswujia) {
				int padPix = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
				RelativeLayout.LayoutParams btn_long_click_params = (RelativeLayout.LayoutParams) btn_long_click
						.getLayoutParams();
				btn_long_click_params.height = (int) itemHeight;
				btn_long_click_params.width = (int) (itemHeight * BUTTON_RATE)
						+ padPix * 2;
				btn_long_click.setLayoutParams(btn_long_click_params);
				btn_long_click.setPadding(padPix, 0, padPix, 0);

				// In this branch the row's slide width is 0.
				panelList.setSlideWidth(getListPos(), 0);
			} else {
				RelativeLayout.LayoutParams btn_long_click_params = (RelativeLayout.LayoutParams) btn_long_click
						.getLayoutParams();
				btn_long_click_params.height = (int) (itemHeight * BUTTON_ARROW_RATE);
				btn_long_click_params.width = btn_long_click_params.height;
				btn_long_click_params.rightMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
				btn_long_click.setLayoutParams(btn_long_click_params);

				RelativeLayout.LayoutParams btn_long_click_area_params = (RelativeLayout.LayoutParams) btn_long_click_area
						.getLayoutParams();
				btn_long_click_area_params.height = (int) itemHeight;
				btn_long_click_area_params.width = (int) (btn_long_click_area_params.height * BUTTON_ARROW_AREA_RATE);
				btn_long_click_area.setLayoutParams(btn_long_click_area_params);

				LinearLayout.LayoutParams layoutP1 = (LinearLayout.LayoutParams) rightImgContainer1
						.getLayoutParams();
				layoutP1.width = (int) (itemHeight * DEL_WIDTH_RATE);
				rightImgContainer1.setLayoutParams(layoutP1);

				RelativeLayout.LayoutParams imgP1 = (RelativeLayout.LayoutParams) rightImg1
						.getLayoutParams();
				slideImgWidth = itemHeight * SLIDE_IMG_WIDTH_RATE;
				imgP1.width = (int) slideImgWidth;
				imgP1.height = imgP1.width;
				imgP1.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
				imgP1.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
				rightImg1.setLayoutParams(imgP1);

				slideTextSize = itemHeight * SLIDE_TEXT_SIZE;
				despTmpTextSize = ScreenUtil.px2sp(LightRemoteControl.this,
						slideTextSize);
				rightText1.setTextSize(despTmpTextSize);

				LinearLayout.LayoutParams layoutP2 = (LinearLayout.LayoutParams) rightImgContainer2
						.getLayoutParams();
				layoutP2.width = (int) (itemHeight * DEL_WIDTH_RATE);
				rightImgContainer2.setLayoutParams(layoutP2);

				RelativeLayout.LayoutParams imgP2 = (RelativeLayout.LayoutParams) rightImg2
						.getLayoutParams();
				slideImgWidth = itemHeight * SLIDE_IMG_WIDTH_RATE;
				imgP2.width = (int) slideImgWidth;
				imgP2.height = imgP2.width;
				imgP2.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
				imgP2.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
				rightImg2.setLayoutParams(imgP2);

				slideTextSize = itemHeight * SLIDE_TEXT_SIZE;
				despTmpTextSize = ScreenUtil.px2sp(LightRemoteControl.this,
						slideTextSize);
				rightText2.setTextSize(despTmpTextSize);

				LinearLayout.LayoutParams layoutP3 = (LinearLayout.LayoutParams) rightImgContainer3
						.getLayoutParams();
				layoutP3.width = (int) (itemHeight * DEL_WIDTH_RATE);
				rightImgContainer3.setLayoutParams(layoutP3);

				RelativeLayout.LayoutParams imgP3 = (RelativeLayout.LayoutParams) rightImg3
						.getLayoutParams();
				slideImgWidth = itemHeight * SLIDE_IMG_WIDTH_RATE;
				imgP3.width = (int) slideImgWidth;
				imgP3.height = imgP3.width;
				imgP3.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
				imgP3.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
				rightImg3.setLayoutParams(imgP3);

				slideTextSize = itemHeight * SLIDE_TEXT_SIZE;
				despTmpTextSize = ScreenUtil.px2sp(LightRemoteControl.this,
						slideTextSize);
				rightText3.setTextSize(despTmpTextSize);

				// The swipe width equals the number of enabled actions times one container width.
				// Example: two bits at itemHeight 200 give 2 * 240 = 480 px.
				BitSet bs = getListData().editSet;
				if (bs != null) {
					panelList.setSlideWidth(
							getListPos(),
							bs.cardinality() * (int) (itemHeight * DEL_WIDTH_RATE));
				} else {
					panelList.setSlideWidth(getListPos(), 0);
				}
			}
		}

		/**
		 * Collects the set action bits from 17 down to 0, so higher ids come first. They fill
		 * container 3, then 2, then 1, and any beyond three are skipped. Example: editSet {5, 10}
		 * puts edit in container 3 and power in container 2, leaving container 1 hidden.
		 */
		public void setSlideImges(ListData ld) {
			BitSet actions = ld.editSet;
			int[] actionStorage = WuDev.getSlideActionsDrawbles();
			int[] mDrawbles = new int[actions.cardinality()];
			int[] mActions = new int[actions.cardinality()];

			int tmpIndex = 0;
			for (int i = 17; i >= 0; i--) {
				if (actions.get(i)) {
					mDrawbles[tmpIndex] = actionStorage[i];
					mActions[tmpIndex] = i;
					tmpIndex++;
				}
			}

			ImageView image = null;
			TextView text = null;
			RelativeLayout images = null;
			rightImgContainer1.setVisibility(View.GONE);
			rightImgContainer2.setVisibility(View.GONE);
			rightImgContainer3.setVisibility(View.GONE);

			for (int i = 0; i < mActions.length; i++) {
				if (i == 0) {
					image = rightImg3;
					text = rightText3;
					images = rightImgContainer3;
				} else if (i == 1) {
					image = rightImg2;
					text = rightText2;
					images = rightImgContainer2;
				} else if (i == 2) {
					image = rightImg1;
					text = rightText1;
					images = rightImgContainer1;
				} else {
					continue;
				}

				image.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				image.clearColorFilter();
				images.setVisibility(View.VISIBLE);
				image.setImageResource(mDrawbles[i]);
				image.setColorFilter(Color.WHITE);
				text.setTextColor(Color.WHITE);

				if (mActions[i] == 10) {
					images.setBackgroundColor(getResources().getColor(
							R.color.list_slide_img1));
					text.setText(getString(R.string.common_edit));
				} else if (mActions[i] == 5) {
					text.setTextColor(getResources().getColor(R.color.white));
					// getPowerStatus is 0 while the light is on, so an on light gets the power-off
					// color and label.
					int powerStatus = ld.getPowerStatus();
					if (powerStatus == 0) {
						images.setBackgroundColor(getResources().getColor(
								R.color.list_slide_power_off));
						text.setText(getString(R.string.timer_poweroff));
					} else if (powerStatus == 1) {
						images.setBackgroundColor(getResources().getColor(
								R.color.list_slide_power_on));
						text.setText(getString(R.string.timer_poweron));
					} else {
						images.setBackgroundColor(getResources().getColor(
								R.color.list_slide_power_on));
						text.setText(getString(R.string.timer_power));
					}
				} else if (mActions[i] == 0) {
					images.setBackgroundColor(getResources().getColor(
							R.color.list_slide_img1));
					image.setColorFilter(getResources().getColor(
							R.color.list_slide_upgrade));
					text
							.setTextColor(getResources().getColor(
									R.color.list_slide_upgrade));
					text.setText(getString(R.string.common_upgrade));
				}

				setSlideCallback(images, mActions[i], ld);
			}
		}

	}

	/**
	 * Snapshot of one bound slave for a row. The icon, title and description are computed once in
	 * the constructor, so every refresh builds new instances.
	 */
	private class ListData {
		public RFLightState dt;
		public Slave slave;

		public int icon;
		public int ic_color;

		public SpannableStringBuilder title;
		public SpannableStringBuilder desc;

		public BitSet editSet;

		public ListData(Slave sl, RFLightState data, byte key_id) {
			this.dt = data;
			this.slave = sl;
			this.icon = RFLightDev.getRmtLightIcByKeyId(dt, key_id);
			this.ic_color = getResources().getColor(R.color.orange_warm);
			this.title = getTitleTxt(sl, data);
			this.desc = getDevDescTextAndColor(data);

			// Bits 10 and 5 give each row an edit button and a power button in its slide area.
			this.editSet = new BitSet();
			editSet.set(10);
			editSet.set(5);

			// Invalid state triggers a status query through the gateway that refreshListData just
			// loaded into gwDev.
			if (data.isDataInvalid()) {
				RFSlaveDev.querySlaveStatus(sl, gwDev.handle, gwDev.sn);
			}
		}

		/**
		 * The whole power string is colored green; flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
		 */
		private SpannableStringBuilder getDevDescTextAndColor(
				@NonNull RFLightState data) {
			// power status
			String powerStr = getString(RFLightDev
					.getRFLightPowerStringRes(data));
			int greenColor = getResources().getColor(R.color.green);

			int powerStart = 0;
			int powerEnd = powerStr.length();

			SpannableStringBuilder powerBuilder = new SpannableStringBuilder(
					powerStr);
			powerBuilder.setSpan(new ForegroundColorSpan(greenColor),
					powerStart, powerEnd, 33);

			return powerBuilder;
		}

		/**
		 * lamp_type 5 uses the switch name; every other type uses the LED name.
		 */
		private String getTypeName(@NonNull RFLightState data) {
			int typeName = data.lamp_type == 5 ? R.string.rfgw_type_dianwei_switch
					: R.string.rfgw_type_led;
			return getString(typeName);
		}

		/**
		 * When the object name equals the formatted serial, the title is the type name plus "
		 * [last four]", with the bracket part grey and 10dip. start + 1 skips the leading space;
		 * for example, "LED" gives start 3, so the span runs from 4 to the end. Otherwise the
		 * slave's name is shown.
		 */
		private SpannableStringBuilder getTitleTxt(@NonNull Slave sl,
				@NonNull RFLightState data) {
			SpannableStringBuilder ssb;
			if (sl.getObjName().equals(MyUtils.FormatSn(sl.sn))) {
				StringBuffer sb = new StringBuffer();
				int color = LightRemoteControl.this.getResources().getColor(
						R.color.gray);

				sb.append(getTypeName(data));
				int start = sb.length();
				sb.append(" [" + MyUtils.formatSnLast4Show(sl.sn) + "]");
				int end = sb.length();

				ssb = new SpannableStringBuilder(sb);
				ssb.setSpan(new ForegroundColorSpan(color), start + 1, end, 33);

				ssb.setSpan(new AbsoluteSizeSpan(MyUtils.dip2px(
						LightRemoteControl.this.getBaseContext(), 10.0f)),
						start + 1, end, 33);
			} else {
				ssb = new SpannableStringBuilder(sl.name);
			}
			return ssb;
		}

		/**
		 * Marking the slave keeps a later panel-power refresh from replacing its state while its
		 * own page is used.
		 */
		public void onItemClick() {
			needNotRefreshSns.put(slave.handle, 1);
			UIHelper.showRFLightPage(LightRemoteControl.this, slave.handle);
		}

		public int getPowerStatus() {
			return this.dt.power ? 0 : 1;
		}

		/**
		 * Invalid data is replaced by a fresh RFLightState(3). A scene mode id is replaced by 9,
		 * ctrl_mode is set to 13, and power is inverted before setLightState. A zero return marks
		 * the slave so the next refresh keeps its new state; any other return is shown through
		 * CLib.showRSErro.
		 */
		public void onPowerClick() {
			if (dt.isDataInvalid()) {
				dt = new RFLightState(3);
			}

			// 如果为预设，则变为非预设
			if (dt.isScenceModeId()) {
				dt.modeId = 9;
			}
			dt.ctrl_mode = 13;

			dt.power = !dt.power;
			int ret = dt.setLightState(slave.handle);
			if (ret == 0) {
				needNotRefreshSns.put(slave.handle, 1);
				// 播放提示音
				soundUtls.playSound(1);
			} else {
				CLib.showRSErro(getBaseContext(), ret);
			}
		}
	}

	/**
	 * Rebuilt on every resume and relevant callback, so the delay item tracks the current key
	 * support. Menu clicks are told apart by comparing item labels with the string resources.
	 */
	private void initMoreMenu() {
		cleranTitleButton();
		addTitleButton(R.drawable.com_title_btn_more,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PopMenu popMenu = new PopMenu(LightRemoteControl.this);
						popMenu.addItem(new PopMenuItem(
								R.drawable.ic_rf_light_rmt,
								getString(R.string.rf_light_rmt_ctrl)));
						if (isSupportDelay()) {
							popMenu.addItem(new PopMenuItem(
									R.drawable.dev_icon_light,
									getString(R.string.rf_light_power_switch_delay)));
						}
						popMenu.setOnItemClickListener(new PopMenuItemClickListener() {

							@Override
							public void onItemClick(String strItem) {
								if (getString(R.string.rf_light_power_switch_delay).equals(strItem)) {
									UIHelper.showRFLightSmartSettingPage(LightRemoteControl.this, handle, true, getString(R.string.tab_settings), rmtCtrlId, 0, true);
								} else if (getString(R.string.rf_light_rmt_ctrl).equals(strItem)) {
									showSetRmtKeyInfo();
								}
							}
						});
						popMenu.show(v);
					}

				});
	}

	/**
	 * The dialog position is passed as the key index of the remote key to configure.
	 */
	class RmtKeyItemClickListener implements StripDialog.ItemOnClickListener {

		@Override
		public void onItemClick(StripDialog dialog, String strItem,
				int position) {
			LightRemoteSetActivity.showThisPage(LightRemoteControl.this, rmtCtrlId,
					(byte) position);
			dialog.dismiss();
		}
	}

	/**
	 * Each key name is shown with a common prefix, all in the main color; choosing one opens
	 * LightRemoteSetActivity for that key.
	 */
	private void showSetRmtKeyInfo() {
		String frontTxt = getString(R.string.rf_hm_his_key);
		String[] rmtKeyName = new String[RFRmtCtrlKeyInfo.KEY_NAME.length];
		for (int i = 0; i < RFRmtCtrlKeyInfo.KEY_NAME.length; i++) {
			rmtKeyName[i] = frontTxt + RFRmtCtrlKeyInfo.KEY_NAME[i];
		}
		int[] rmtKeyColor = new int[] { main_color, main_color, main_color,
				main_color };
		RmtKeyItemClickListener listener = new RmtKeyItemClickListener();
		StripDialog dialog = new StripDialog(this);
		dialog.setItems(rmtKeyName, rmtKeyColor);
		dialog.setOnClickListener(listener);
		dialog.setCancelButtonTextColor(main_color);
		dialog.show();
	}

	// 重命名
	protected void modName(final ListData ld) {
		int color = getResources().getColor(R.color.dialog_text_gray);

		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		dialog.setEditText(ld.slave.getObjName());
		dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
		if (ld != null && ld.slave != null) {
			EditTextWatcher texttWatcher = new EditTextWatcher(
					CLib.ClGetMaxNameLen(ld.slave.handle, 0));
			dialog.addEditTextWatcher(texttWatcher);
		}
		dialog.setTitleTextColor(color);
		dialog.setButtonTextColor(color);
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setEditTextColor(color);
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.slave_input_name));
		dialog.setLineColor(color);
		dialog.setTitleSize(ScreenUtil.px2sp(this, getResources()
				.getDimensionPixelSize(R.dimen.text_size_big)),
				TypedValue.COMPLEX_UNIT_SP);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(getString(R.string.common_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String pass = dialog.getTypeString();
						if (pass == null || pass.length() <= 0) {
							AlertToast.showAlert(LightRemoteControl.this,
									getString(R.string.slave_input_name));
							// 不关闭窗口
						} else {
							RFDevGwInfo.RFGWDevModeName(ld.slave, pass);
							dialog.dismiss();
						}
					}
				});
		dialog.setNegativeButton(getString(R.string.common_cancle),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * A strip dialog titled with the slave serial and a single rename item, which leads to
	 * modName.
	 */
	private void onClickEditImg(final ListData ld) {
		final StripDialog dialog = new StripDialog(this);
		dialog.setStripTitle(String.valueOf(ld.slave.sn));
		String items[] = { this.getString(R.string.v3_list_long_rename2), };
		int color = this.getResources().getColor(R.color.strip_text);
		int[] colors = { color, };
		dialog.setItems(items, colors);
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

			@Override
			public void onItemClick(StripDialog dialog, String strItem,
					int position) {
				dialog.dismiss();
				if (strItem.equals(getString(R.string.v3_list_long_rename2))) {
					modName(ld);
				}
			}
		});
		dialog.show();
	}

	/**
	 * localPower is flipped before building the command, so the first press after launch
	 * (localPower starts true) sends power off. The list refreshes at once with isPowerClicked
	 * set, so rows show the new state before devices report. A delay value is attached only when
	 * the targeted keys support it, and the return code is only logged.
	 */
	private void sendCmd(byte key_id) {
		RFLightState par = new RFLightState(3);
		this.localPower = !localPower;
		par.power = localPower;
		par.ctrl_mode = 13;
		refreshPowerStatus();
		if (key_id == SF_REMOTE_GRO_ALL) {
			if (isKeySupportDelay(0) && isKeySupportDelay(1) && isKeySupportDelay(2) && isKeySupportDelay(3)) {
				par.setPowerDelayValue(RFLightDelayPowerHelper.TYPE.REMOTER, handle, rmtCtrlId);
			}
		} else if (isKeySupportDelay(key_id)) {
			par.setPowerDelayValue(RFLightDelayPowerHelper.TYPE.REMOTER, handle, rmtCtrlId);
		}
		int ret = CLib.ClRFLampRmtCtrl(handle, rmtCtrlId, key_id, par);
		Log.Activity.d("all ctrl ret=" + ret);
	}

	/**
	 * Dims the power key to the alpha field while the panel state is off, then rebuilds the list.
	 */
	private void refreshPowerStatus() {
		if (localPower) {
			vCtrlPower.setAlpha(255);
		} else {
			vCtrlPower.setAlpha(alpha);
		}
		showAllDev();
	}

	/**
	 * Finds the panel keys and list, gives each key borders on chosen sides, routes clicks to
	 * baseViewOnClickListerCallBack, attaches the adapter and tracks which rows are visible.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();

		vCtrlA = (ImageView) findViewById(R.id.lede_rmt_ctrl_a);
		vCtrlB = (ImageView) findViewById(R.id.lede_rmt_ctrl_b);
		vCtrlC = (ImageView) findViewById(R.id.lede_rmt_ctrl_c);
		vCtrlD = (ImageView) findViewById(R.id.lede_rmt_ctrl_d);
		vCtrlALL = (ImageView) findViewById(R.id.lede_rmt_ctrl_all);
		vCtrlPower = (ImageView) findViewById(R.id.lede_rmt_ctrl_power);

		panelList = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);

		initPanelBackgroud(vCtrlA, false, true, true, true);
		initPanelBackgroud(vCtrlB, false, true, true, true);
		initPanelBackgroud(vCtrlALL, false, true, false, true);
		initPanelBackgroud(vCtrlC, false, false, true, true);
		initPanelBackgroud(vCtrlD, false, false, true, true);
		initPanelBackgroud(vCtrlPower, false, false, false, true);

		setSubViewOnClickListener(vCtrlA);
		setSubViewOnClickListener(vCtrlB);
		setSubViewOnClickListener(vCtrlC);
		setSubViewOnClickListener(vCtrlD);
		setSubViewOnClickListener(vCtrlALL);
		setSubViewOnClickListener(vCtrlPower);

		listAdapter = new ExpandAdapter();
		panelList.setAdapter(listAdapter);

		panelList.setUnScrollPos(Integer.MAX_VALUE);
		panelList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int firV = 0;
			private int visC = 0;
			private int state = 0;

			// Converts the flat visible range into child indices of group 0 by discounting the
			// header row. If the header has scrolled off, the first index shifts down one;
			// otherwise the count drops by one. Examples: first 0, count 5 gives children 0-3;
			// first 3, count 5 gives children 2-6. A count of 1 or less leaves the list empty,
			// which ends the query chain.
			private void storeHandles() {
				int xfirV = firV;
				int xvisC = visC;
				visibleSlaves.clear();
				if (xvisC > 1) {
					if (xfirV > 0) {
						xfirV -= 1;
					} else {
						xvisC -= 1;
					}

					if (childData.size() > 0) {
						Slave sl;
						List<LightRemoteControl.ListData> list = childData
								.get(0);
						for (int i = xfirV; i < (xfirV + xvisC); i++) {
							sl = list.get(i).slave;
							if (sl != null) {
								visibleSlaves.add(sl.handle);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView v, int fv, int vc, int tc) {
				this.firV = fv;
				this.visC = vc;
				// State 0 is SCROLL_STATE_IDLE; handles are only rebuilt when the list is at rest.
				if (state == 0) {
					storeHandles();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				this.state = arg1;
				if (state == 0) {
					storeHandles();
				}
			}
		});
	}

	/**
	 * Removing pending posts first keeps the calls from both onStart and onResume from scheduling
	 * two chains.
	 */
	private void startQuery() {
		queryHandler.removeCallbacks(queryRunnable);
		queryHandler.postDelayed(queryRunnable, 5 * 1000);
	}

	private void stopQuery() {
		queryHandler.removeCallbacks(queryRunnable);
	}

	/**
	 * Releases the sound pool created in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundUtls != null) {
			soundUtls.release();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras must be read before refreshListData, which needs the handle and remote id. That
		// refresh touches only data, so it can run before setContentView.
		getExtraData();
		getResourceData();

		refreshListData();
		setContentView(R.layout.activity_light_rmt_ctrl_panel);
		setTitleStr();

		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The menu is rebuilt so the delay item reflects the current remote info.
		initMoreMenu();
		startQuery();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopQuery();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refills and sorts the list each time the page becomes visible and re-reads the sound and
		// vibration settings.
		showAllDev();
		if (soundUtls != null) {
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
					ConfigUtils.getViabrateEnable());
		}
		startQuery();
	}
}
