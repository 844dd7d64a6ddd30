/*
 * Lets the user pick a panel key, then go on to bind rules to it. refreshDevInfo resolves the
 * "handle" extra to the slave and its CpScenePanel, and when that fails, onCreate closes the page
 * with an offline alert. Tapping a cell stores keyId = position + 1 and redraws, so that cell is
 * highlighted. The title's next button needs a picked key and then opens the rule list with
 * ChengpuNameActivity as the next page. Icons and names come from ChengpuControlActivity's static
 * helpers, and device events 1 to 4 and 11 refresh the panel data and redraw.
 */
package com.galmevo.rf.chengpu;

import android.os.Bundle;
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
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Picks one key of the scene panel, then opens the rule list to bind rules to it; the name page
 * that follows closes this one.
 */
public class ChengpuEditRulesActivity extends BaseActivity {
	private int handle;
	private DevInfo dev;
	/**
	 * The gateway serial (dev.sn) and the panel's own serial, which are passed on with keyId to
	 * address the key's rules.
	 */
	private long masterSn;
	private long slaveSn;
	private CpScenePanel mCpScenePanel;
	private LocKeyicHelper mLocKeyicHelper;
	/** The picked key, from 1; -1 while none is picked. */
	private int keyId = -1;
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
			// When the slave has no panel data, the previous mCpScenePanel is kept; only a failed
			// lookup clears it.
			if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof CpScenePanel) {
				mCpScenePanel = (CpScenePanel) slave.rfdev.dev_priv_data;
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
		// Without panel data there is nothing to pick, so the page closes before any view or
		// helper is set up.
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		// Saved icon names are keyed by the gateway serial; this page never calls getData, unlike
		// ChengpuControlActivity.onResume.
		mLocKeyicHelper = new LocKeyicHelper(getApplicationContext(), dev.sn);
		setContentView(R.layout.page_chengpu_key_grid);
		setTitle(getString(R.string.chengpu_choose_key));
		addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (keyId == -1) {
					// The hint reuses the title text to ask for a key.
					AlertToast.showAlert(getApplicationContext(), getString(R.string.chengpu_choose_key));
				} else {
					UIHelper.gotoNewRulesListActivity(ChengpuEditRulesActivity.this, ChengpuNameActivity.class,
							handle, masterSn, slaveSn, keyId);
				}
			}
		});
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		GridView gridView = (GridView) subFindViewById(R.id.gv_chengpu_keys);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, the third cell, at position 2, gives keyId 3.
				keyId = position + 1;
				// Every cell is redrawn, so the previously picked cell loses its highlight.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The result is ignored and the grid is not redrawn here; only device events redraw it.
		refreshDevInfo();
		checkStatus(0, handle, dev);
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
			// Passes this page's handle, not the event's param as ChengpuControlActivity does.
			checkStatus(event, handle, dev);
			break;
		default:
			break;
		}
	}

	private class KeyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows key_num; getKeyName covers a key_conf shorter than that.
			return mCpScenePanel != null ? mCpScenePanel.key_num : 0;
		}

		@Override
		public Object getItem(int position) {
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
			icon.setImageResource(ChengpuControlActivity.getKeyIconRes(ChengpuEditRulesActivity.this,
					mLocKeyicHelper.getArrayList(), position));
			name.setText(ChengpuControlActivity.getKeyName(ChengpuEditRulesActivity.this, mCpScenePanel, position));
			// Only the picked key is shown selected.
			convertView.setSelected(keyId == position + 1);
			// 0x33ffffff is white at alpha 0x33 (about 20%); 0 is transparent, which clears the
			// highlight from a recycled cell.
			convertView.setBackgroundColor(keyId == position + 1 ? 0x33ffffff : 0);
			return convertView;
		}
	}
}
