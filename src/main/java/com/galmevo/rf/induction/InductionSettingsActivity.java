/*
 * Deprecated settings page for a human-body sensor that lists a single row showing the alarm time;
 * tapping the row opens a wheel dialog to change it. The device handle comes from the intent. On
 * each onResume, and on event 4 for that handle, the page reloads the device object, reads the
 * alarm time from the RF private data when the device type is D_T_HM_BODY_DETECT, and rebuilds
 * mData. The adapter draws rows from the maps in mData, and confirming the dialog sends the chosen
 * time to the device through CLib.
 */
package com.galmevo.rf.induction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 已废弃 */
@Deprecated
public class InductionSettingsActivity extends BaseActivity {

	private ListView list;
	private ListAdapter adapter;

	private Bundle Extras;
	private int handle;
	private Obj obj;
	private DevInfo devInfo = null;
	private CommDetectorAlarmTime alarm_time;
	private int color_2;

	/**
	 * Each map is one row, read by getView using the keys title, desp, chekbox and enable; the
	 * list is cleared and refilled on every refresh.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Pads to two digits, so 5 becomes "05".
	 */
	private DecimalFormat nf = new DecimalFormat("00");

	public class ViewHolder {
		View bar;
		TextView title;
		TextView right_desp;
		CheckBox cheBox;
		ImageView arrow;

		/**
		 * A null view leaves all holder fields null.
		 */
		public void initViewHolder(View v) {
			if (v != null) {
				bar = v.findViewById(R.id.rel_bar);
				title = (TextView) v.findViewById(R.id.txt_item_title);
				right_desp = (TextView) v.findViewById(R.id.txt_item_content);
				cheBox = (CheckBox) v.findViewById(R.id.checkbox_switch);
				arrow = (ImageView) v.findViewById(R.id.arrow_item);
				AppStyleManager.setListItemClickSelectorStyle(InductionSettingsActivity.this, bar);
			}
		}
	}

	/**
	 * The arrow flag is stored under "enable", which getView uses both to show the arrow and to
	 * make the row clickable; these key spellings must match getView's.
	 */
	private void addItemMap(String title, String desp, boolean arrow, boolean is_checked) {
		Map<String, Object> name2value = new HashMap<String, Object>();
		name2value.put("title", title);
		name2value.put("desp", desp);
		name2value.put("chekbox", is_checked);
		name2value.put("enable", arrow);
		mData.add(name2value);
	}

	private void getExtas() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// The handle defaults to 0 when the extra is absent.
			handle = Extras.getInt("handle", 0);
		}
	}

	/**
	 * Uses the third entry of the time array as seconds, for example 75 gives 75/60 = 1 with the
	 * singular minute unit and 75%60 = 15 with the plural seconds unit, producing "01" + min +
	 * "15" + seconds.
	 */
	private String getTimeDesp() {
		String ret = " 00" + getString(R.string.timeformat_min) + "15" + getString(R.string.timeformat_seconds);

		if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
			int time = 0;
			time = alarm_time.time[2];

			System.out.println("---time: " + time);
			// A missing array, one shorter than 3, or a value of 0 keeps the default text.
			if (time != 0) {

				String min_unit = getString(R.string.timeformat_mins);
				if (time / 60 == 0 || time / 60 == 1) {
					min_unit = getString(R.string.timeformat_min);
				}
				String sec_unit = getString(R.string.timeformat_seconds);
				if (time % 60 == 0 || time % 60 == 1) {
					sec_unit = getString(R.string.timeformat_second);
				}

				ret = nf.format(time / 60) + min_unit + nf.format(time % 60) + sec_unit;
			}
		}
		return ret;
	}

	private void initRes() {
		color_2 = getResources().getColor(R.color.dark);
	}

	/**
	 * alarm_time is replaced only for a body-detect slave with private data; otherwise it keeps
	 * its previous value, and the list is still rebuilt whenever an object is found.
	 */
	private void refreshData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null) {
			if (obj.getObjName() != null) {
				setTitle(obj.getObjName());
			}
			if (obj.dev_info != null) {
				devInfo = obj.dev_info;
				if (obj instanceof Slave) {
					Slave slave = (Slave) obj;
					if (slave != null && slave.rfdev != null) {
						if (slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type == RFDevStatu.D_T_HM_BODY_DETECT) {
							HmBodyInfo bodyInfo = (HmBodyInfo) (slave.rfdev.dev_priv_data);
							if (bodyInfo != null) {
								alarm_time = bodyInfo.alarm_time;
							}
						}
					}
				}
			}
			refreshDisPlay();
		}
	}

	/**
	 * This relies on adapter, which initSubView creates, so it must not run before the list is set
	 * up.
	 */
	private void refreshDisPlay() {
		if (mData != null) {
			mData.clear();
		}
		addItemMap(getString(R.string.rf_induction_settime), getTimeDesp(), true, false);
		adapter.notifyDataSetChanged();
	}

	private int mSelIndex = 0;

	/**
	 * The ten labels are in the same order as the index switch in onSure, so adding or moving a
	 * label means changing both.
	 */
	private void showTimeDialog() {

		ArrayList<String> valueList = new ArrayList<String>();
		valueList.add(" 00" + getString(R.string.timeformat_min) + "05" + getString(R.string.timeformat_seconds));
		valueList.add(" 00" + getString(R.string.timeformat_min) + "10" + getString(R.string.timeformat_seconds));
		valueList.add(" 00" + getString(R.string.timeformat_min) + "30" + getString(R.string.timeformat_seconds));
		valueList.add(" 00" + getString(R.string.timeformat_min) + "45" + getString(R.string.timeformat_seconds));
		valueList.add(" 01" + getString(R.string.timeformat_min) + "00" + getString(R.string.timeformat_second));
		valueList.add(" 02" + getString(R.string.timeformat_mins) + "00" + getString(R.string.timeformat_second));
		valueList.add(" 03" + getString(R.string.timeformat_mins) + "00" + getString(R.string.timeformat_second));
		valueList.add(" 05" + getString(R.string.timeformat_mins) + "00" + getString(R.string.timeformat_second));
		valueList.add(" 10" + getString(R.string.timeformat_mins) + "00" + getString(R.string.timeformat_second));
		valueList.add(" 15" + getString(R.string.timeformat_mins) + "00" + getString(R.string.timeformat_second));
		int defValue = 3;
		// Preselection is always index 3, the 45-second entry, not the value currently stored on
		// the device.
		mSelIndex = defValue;

		CustomWheelViewHelper.CustomWheelItem wheelItem = CustomWheelViewHelper.buildWheelItem().addDataSource(valueList).currentValue(mSelIndex);

		List<CustomWheelViewHelper.CustomWheelItem> wheelItems = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		wheelItems.add(wheelItem);

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onSure(String... selValues) {
				if (selValues == null || selValues.length < 1) {
					return;
				}
				int time = 0;
				// The seconds come from mSelIndex, which onScrollFinish updates; selValues is only
				// checked for emptiness, so confirming without scrolling sends 45 seconds.
				switch (mSelIndex) {
				case 0:
					time = 5;
					break;
				case 1:
					time = 10;
					break;
				case 2:
					time = 30;
					break;
				case 3:
					time = 45;
					break;
				case 4:
					time = 1 * 60;
					break;
				case 5:
					time = 2 * 60;
					break;
				case 6:
					time = 3 * 60;
					break;
				case 7:
					time = 5 * 60;
					break;
				case 8:
					time = 10 * 60;
					break;
				case 9:
					time = 15 * 60;
					break;
				default:
					time = 0;
					break;
				}
				// 设备以 5 秒为单位
				int ret = CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 2, (byte) (time / 5));
				System.out.println("----set (byte) (time / 5): " + (byte) (time / 5) + ", ret: " + ret);
			}

			@Override
			public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int itemPosition, String curValue, int curIndex) {
				mSelIndex = curIndex;
			}
		};
		CustomWheelViewHelper.showCustomWheelDialog(InductionSettingsActivity.this,
				getString(R.string.rf_induction_settime_set), wheelItems, listener);
	}

	@Override
	public void CallbackHandler(int event, int handle, int err) {
		super.CallbackHandler(event, handle, err);
		// Events for other handles are ignored; event 4 reloads the device and redraws the row.
		if (handle == this.handle) {
			System.out.println("---event: " + event);
			switch (event) {
			case 4:
				refreshData();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void initSubView() {
		final View main_view = this.findViewById(R.id.page_list_simple);

		list = (ListView) this.findViewById(R.id.list);
		adapter = new ListAdapter(this);
		list.setAdapter(adapter);

		main_view.setBackgroundColor(getResources().getColor(R.color.gray_alpha));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle is read here so that the refreshData call in onResume can look up the device.
		getExtas();
		initRes();
		this.setContentView(R.layout.page_list_simple);

		setTitleVisibility(true);
		setTitle(getString(R.string.system_settings));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public class ListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private final Context mContext;

		private ListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * The click is matched by the row's title text, so only the set-time row opens the dialog.
		 */
		public void addClickListener(final Map<String, Object> itemDataMap, ViewHolder mvh, int position) {
			mvh.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String key = (String) itemDataMap.get("title");
					if (key.equals(getString(R.string.rf_induction_settime))) {
						showTimeDialog();
					}
				}
			});
		}

		@Override
		public int getCount() {
			// The count is 0 when mData is null, so the list shows no rows.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder mvh = new ViewHolder();
			// Recycled views reuse the holder stored in their tag instead of looking the child
			// views up again.
			if (v == null) {
				v = mInflater.inflate(R.layout.liststyle_common_space, null);
				mvh = new ViewHolder();
				mvh.initViewHolder(v);
				v.setTag(mvh);
			} else {
				mvh = (ViewHolder) v.getTag();
			}
			Map<String, Object> item_map = mData.get(position);
			if (item_map != null) {
				if (item_map.get("title") != null) {
					mvh.title.setText("" + item_map.get("title"));
					mvh.title.setVisibility(View.VISIBLE);
				} else {
					mvh.title.setVisibility(View.GONE);
				}
				if (item_map.get("desp") != null) {
					mvh.right_desp.setText("" + item_map.get("desp"));
					mvh.right_desp.setVisibility(View.VISIBLE);
				} else {
					mvh.right_desp.setVisibility(View.GONE);
				}
				// The checkbox state is set only when the key is present, so a recycled row
				// without it keeps its old state.
				if (item_map.get("chekbox") != null) {
					mvh.cheBox.setChecked(((Boolean) item_map.get("chekbox")).booleanValue());
				}
				boolean is_enalb = false;
				if (item_map.get("enable") != null && ((Boolean) item_map.get("enable")).booleanValue()) {
					is_enalb = true;
				}
				// An enabled row shows the arrow and accepts clicks; otherwise the checkbox shows
				// and the arrow stays INVISIBLE, keeping its space, while the row is disabled.
				if (is_enalb) {
					mvh.cheBox.setVisibility(View.GONE);
					mvh.arrow.setVisibility(View.VISIBLE);
					mvh.bar.setEnabled(true);
				} else {
					mvh.cheBox.setVisibility(View.VISIBLE);
					mvh.arrow.setVisibility(View.INVISIBLE);
					mvh.bar.setEnabled(false);
				}
				// The listener is reattached on every bind so that a recycled row acts on the map
				// it now shows.
				addClickListener(item_map, mvh, position);
			}
			return v;
		}
	}
}
