/*
 * Lists the light's scenes from tables indexed by list position and sends the tapped scene to the
 * light, its group or its remote key. onCreate reads the intent extras and loads the lamp state
 * through refreshDevInfo, closing the page if no state is found. It then builds the tables in
 * initRes and creates the list view; initSubView attaches the adapter. A tap edits lampInfo in
 * place, sends it, and calls refreshUI, which highlights the row whose modeId matches the light's.
 * onResume and the callbacks reload the state, so the highlight follows the light.
 */
package com.galmevo.rf.light;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeScenceActivity;

/**
 * RF 灯的情景页面: the light's scenes (the colour-changing modes and the fixed colours). A tap runs
 * the scene on the light, or on its group or remote key, and the scene the light is in is shown
 * selected.
 */
public class RFLightScenceActivity extends BaseActivity {
	/**
	 * The list background and its pressed selector share this colour, so a tapped row shows no
	 * separate highlight colour.
	 */
	private static final int LIST_BG_COLOR = 0xFF191919;

	private ListView listView;
	private ScenceAdapter adapter;
	private String[] itemDesp;
	/**
	 * One colour array per row, with 2 to 6 entries, handed to the row holder together with the
	 * single icon colour in itemIcColor.
	 */
	private int[][] itemBarColor;
	private int[] itemIcColor;
	/** 情景的颜色 */
	private int[] resColor;
	/** 情景的模式 ID */
	private int[] modeId;
	private int handle;
	/**
	 * Both stay 0 for a single light; a non-zero groupId takes precedence over rmtId when reading
	 * state and when sending.
	 */
	private int groupId;
	private int rmtId;
	private byte keyId;
	private DevInfo devInfo;
	/**
	 * onItemClick changes this object in place and sends it, so after a tap it holds the requested
	 * scene until the next refresh replaces it.
	 */
	private RFLightState lampInfo;
	/**
	 * -1 highlights no row, for example when the light reports a modeId that is not in the table.
	 */
	private int selectedItem = -1;

	private void getExtraData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
			groupId = extras.getInt("group_id", 0);
			rmtId = extras.getInt("remote_control_id", 0);
			keyId = extras.getByte("key_id");
		}
	}

	/**
	 * The light's state, or for a group or remote that of its first light. An earlier state is
	 * kept when the lookup finds none.
	 */
	private boolean refreshDevInfo() {
		Slave slave = null;
		if (groupId != 0) {
			// For a group or remote, devInfo comes from the handle itself, while the state comes
			// from the first member light.
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			slave = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
		} else if (rmtId != 0) {
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			slave = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
		} else {
			Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
			if (obj != null) {
				devInfo = obj.dev_info;
				if (obj instanceof Slave) {
					slave = (Slave) obj;
				}
			}
		}
		// slave is still null here when the handle's object is not a Slave.
		RFLightState state = RFLightDev.getLightState(slave);
		// A failed lookup keeps the previous lampInfo, so the method returns false only when no
		// state has ever been found.
		if (state != null) {
			lampInfo = state;
		}
		return lampInfo != null;
	}

	/**
	 * The tables are indexed by list position and have the same length as the scene names.
	 */
	private void initRes() {
		itemDesp = getResources().getStringArray(R.array.air_plug_rf_light_scence);
		itemBarColor = new int[][] {
				{ 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xffff00ff, 0xff00ffff },
				{ 0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff },
				{ 0xFFFF0084, 0xFFFF0084 },
				{ 0xFFFF4081, 0xFFAF40FF, 0xFF40E9FF, 0xFFFAA755, 0xFFFF4340 },
				{ 0xFF00DBDC, 0xFFFF00FF },
				{ 0xFF9C171B, 0xFF081BA9 },
				{ 0xFFFF4081, 0xFF1F40FF, 0xFF40E9FF, 0xFFFAA755, 0xFFFF4340 },
				{ 0xFFFFFFFF, 0xFFFFFFFF },
				{ 0xFF3949AB, 0xFF3949AB },
				{ 0xFFFFCD40, 0xFFFFCD40 },
				{ 0xFF1DE9B6, 0xFF1DE9B6 },
				{ 0xFFF29313, 0xFFF29313 },
				{ 0xFFF06292, 0xFFF06292 } };
		itemIcColor = new int[] { 0xffff0000, 0xffff0000, 0xFFFF0084, 0xFFFF4081, 0xFF00DBDC,
				0xFF9C171B, 0xFFFF4081, 0xFFFFFFFF, 0xFF3949AB, 0xFFFFCD40, 0xFF1DE9B6, 0xFFF29313,
				0xFFF06292 };
		// The colour sent for each scene: the first eight rows send white, and the last five send
		// their own colour.
		resColor = new int[] { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
				0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF3949AB, 0xFFFFCD40, 0xFF1DE9B6, 0xFFF29311,
				0xFFF06292 };
		// Values must be distinct because getPosition stops at the first match; a light reporting
		// 65 highlights position 1, and tapping position 8 sends RGB 0x3949AB with modeId 2.
		modeId = new int[] { 71, 65, 66, 67, 68, 69, 70, 1, 2, 3, 4, 5, 6 };
	}

	private int getPosition(int id) {
		for (int i = 0; i < modeId.length; i++) {
			if (modeId[i] == id) {
				return i;
			}
		}
		return -1;
	}

	private void onItemClick(int pos) {
		if (lampInfo == null) {
			return;
		}
		// A scene turns the light on and takes the scene's colour and mode.
		lampInfo.power = true;
		// The mask drops the alpha byte, so 0xFF3949AB is sent as 0x3949AB.
		lampInfo.setRGB(resColor[pos] & 0x00FFFFFF);
		lampInfo.modeId = modeId[pos];
		// These are the same control mode and cold values that the picture colour page sends.
		lampInfo.ctrl_mode = 11;
		lampInfo.cold = 0x32;
		int ret;
		if (groupId != 0) {
			ret = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(handle, groupId, lampInfo));
		} else if (rmtId != 0) {
			ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
		} else {
			ret = lampInfo.setLightState(handle);
		}
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
		// modeId now equals modeId[pos], so the tapped row is highlighted at once, whatever ret
		// was.
		refreshUI();
	}

	private void refreshUI() {
		if (lampInfo != null) {
			selectedItem = getPosition(lampInfo.modeId);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// Without any state the page closes before initRes, so the tables and the adapter are
		// never built.
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		initRes();
		FrameLayout layout = new FrameLayout(this);
		listView = new ListView(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(LIST_BG_COLOR));
		listView.setBackgroundColor(LIST_BG_COLOR);
		layout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setTabImmerseStyle(true);
		setContentView(layout);
		setTitleVisibility(false);
		setStatusErrFullScreenEnabled(true);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		adapter = new ScenceAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// checkStatus runs even when no state is found, with devInfo possibly still null.
		if (refreshDevInfo()) {
			refreshUI();
		}
		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void CallbackHandler(int msg, int arg1, int arg2) {
		super.CallbackHandler(msg, arg1, arg2);
		// Events 1, 2, 3 and 11 reload the state without redrawing the list; only event 4 also
		// redraws it.
		switch (msg) {
			case 1:
			case 2:
			case 3:
			case 11:
				refreshDevInfo();
				checkStatus(msg, arg1, devInfo);
				break;
			case 4:
				if (refreshDevInfo()) {
					refreshUI();
				}
				checkStatus(msg, arg1, devInfo);
				break;
			default:
				break;
		}
	}

	private class ScenceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports 0 rows while the tables are not yet built.
			return itemDesp == null ? 0 : itemDesp.length;
		}

		@Override
		public Object getItem(int position) {
			return itemDesp[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is built for every row, so the selection and click listener are always
			// set fresh.
			LedeScenceActivity.ScenceListHolder holder = new LedeScenceActivity.ScenceListHolder(RFLightScenceActivity.this);
			holder.initContent(itemIcColor[position], itemBarColor[position], (String) getItem(position));
			holder.setSelected(selectedItem == position);
			holder.setItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is final, so each row's listener sends its own scene.
					onItemClick(position);
				}
			});
			return holder.getRootView();
		}
	}
}
