/*
 * Shows a scene panel's keys in a grid and runs their rules. refreshDevInfo resolves the "handle"
 * extra to the slave and records the gateway serial, the panel serial and the CpScenePanel data;
 * when that fails, onCreate closes the page with an offline alert. KeyAdapter draws one cell per
 * key, with the icon from the names saved in LocKeyicHelper, the name from the panel, and a faint
 * icon when the key has no rules. A tap passes the key id, counted from 1, to onClickKey. The
 * static getKeyIconRes and getKeyName are shared with ChengpuEditRulesActivity, so both pages draw
 * keys alike.
 */
package com.galmevo.rf.chengpu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFCpRemoterDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.List;

/**
 * The scene panel's keys, with the icons and names given to them. A key with rules runs them; a
 * key without opens the rule list to bind some.
 */
public class ChengpuControlActivity extends BaseActivity {
	/**
	 * Icon alphas on the 0 to 255 scale: full for keys with rules, 80 for keys without.
	 */
	private static final int DEFAULT_ALPHA = 255;
	private static final int NO_FUNCTION_ALPHA = 80;

	private int handle;
	private DevInfo dev;
	/**
	 * The gateway serial (dev.sn) and the panel's own serial, which together with a key id address
	 * that key's rules.
	 */
	private long masterSn;
	private long slaveSn;
	/**
	 * Resolved only on the first successful lookup and reused afterwards.
	 */
	private WuDev mWuDev;
	private CpScenePanel mCpScenePanel;
	private LocKeyicHelper mLocKeyicHelper;
	private final KeyAdapter mAdapter = new KeyAdapter();

	private void getExtraData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle");
		}
	}

	private boolean refreshDevInfo() {
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			Slave slave = (Slave) obj;
			if (mWuDev == null) {
				mWuDev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
			}
			// When the slave has no panel data, mCpScenePanel keeps its previous value; only a
			// failed lookup clears it.
			if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof CpScenePanel) {
				mCpScenePanel = (CpScenePanel) slave.rfdev.dev_priv_data;
				if (mWuDev instanceof RFCpRemoterDev) {
					// 恢复编辑后未保存的按键名称
					((RFCpRemoterDev) mWuDev).restoreServerName(slaveSn, mCpScenePanel);
				}
			}
		} else {
			mCpScenePanel = null;
		}
		return mCpScenePanel != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// Without panel data there is nothing to draw, so the page closes before mLocKeyicHelper
		// or the layout is set up.
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		// Saved icon names are kept by dev.sn, the same value as masterSn.
		mLocKeyicHelper = new LocKeyicHelper(getApplicationContext(), dev.sn);
		setContentView(R.layout.page_chengpu_key_grid);
		setTitleVisibility(false);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		GridView gridView = (GridView) subFindViewById(R.id.gv_chengpu_keys);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions start at 0 and key ids at 1: position 2 is key 3.
				onClickKey(position + 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshDevInfo()) {
			// The icons may have been changed on the edit page meanwhile.
			mLocKeyicHelper.getData();
			mAdapter.notifyDataSetChanged();
		}
		// Runs even when the refresh failed, with the last known dev.
		checkStatus(0, handle, dev);
	}

	/** Runs the rules of key keyId (from 1), or opens the rule list when it has none. */
	private void onClickKey(int keyId) {
		// The rules are found by gateway serial, panel serial and key id.
		List<Integer> rules = CpScenePanel.getKeyRules(masterSn, slaveSn, keyId);
		if (rules == null || rules.isEmpty()) {
			// The rule list opens for this key, with ChengpuNameActivity as its next page.
			UIHelper.gotoNewRulesListActivity(this, ChengpuNameActivity.class, handle, masterSn, slaveSn, keyId);
			return;
		}
		for (int ruleId : rules) {
			Log.Activity.d("CpScenePanel --> RuleExec keyId = " + keyId + ", ruleId = " + ruleId);
			// Every bound rule runs, in list order, and no result is checked here; event 1298 in
			// CallbackHandler shows a failure alert.
			LinkageManager.getInstance().communityRuleExec(ruleId);
		}
	}

	@Override
	protected void CallbackHandler(int event, int param, int arg) {
		super.CallbackHandler(event, param, arg);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			if (refreshDevInfo()) {
				mAdapter.notifyDataSetChanged();
			}
			// Passes the event's param as the handle, unlike onResume, which passes this page's
			// handle.
			checkStatus(event, param, dev);
			break;
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}

	/**
	 * The icon of key index (from 0): the one saved for it on this phone, else the key's default.
	 */
	static int getKeyIconRes(Context context, List<String> iconNames, int index) {
		// An index past the saved names, or a name that getIdentifier cannot find as a drawable
		// (it returns 0), falls back to the default icon.
		if (iconNames != null && index < iconNames.size()) {
			Resources res = context.getResources();
			int resId = res.getIdentifier(iconNames.get(index), "drawable", context.getPackageName());
			if (resId != 0) {
				return resId;
			}
		}
		// The defaults repeat by modulo: with N icons, index N gets iconsId[0] and index N + 1
		// gets iconsId[1].
		return CpScenePanel.iconsId[index % CpScenePanel.iconsId.length];
	}

	/** The name of key index (from 0), or the no-name text. */
	static String getKeyName(Context context, CpScenePanel panel, int index) {
		// A missing config array, an array too short for the index, a null entry or an empty name
		// all give the no-name text.
		if (panel.key_conf != null && index < panel.key_conf.length && panel.key_conf[index] != null
				&& !TextUtils.isEmpty(panel.key_conf[index].name)) {
			return panel.key_conf[index].name;
		}
		return context.getString(R.string.no_user_nickname);
	}

	private class KeyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows key_num, not the length of key_conf; getKeyName covers a key_conf
			// shorter than that.
			return mCpScenePanel != null ? mCpScenePanel.key_num : 0;
		}

		@Override
		public Object getItem(int position) {
			// Items are just positions, because each cell reads the panel and helper data
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chengpu_key, parent, false);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.iv_chengpu_key_icon);
			TextView name = (TextView) convertView.findViewById(R.id.tv_chengpu_key_name);
			icon.setImageResource(getKeyIconRes(ChengpuControlActivity.this, mLocKeyicHelper.getArrayList(), position));
			// The rules are looked up again on each bind, with key id position + 1.
			List<Integer> rules = CpScenePanel.getKeyRules(masterSn, slaveSn, position + 1);
			// A key without rules is shown faint.
			icon.setImageAlpha(rules != null && !rules.isEmpty() ? DEFAULT_ALPHA : NO_FUNCTION_ALPHA);
			name.setText(getKeyName(ChengpuControlActivity.this, mCpScenePanel, position));
			name.setTextColor(Color.WHITE);
			return convertView;
		}
	}
}
