/*
 * Drives a test screen for reading and editing one community's key/value dictionary through the
 * LinkageManager singleton. initSubView wires an ArrayAdapter to mDataSource, and refreshUI
 * reloads the current community id and its entries into that list; it runs on every onStart and
 * after some callbacks. The delete, query and save handlers check the key, send its bytes with the
 * cached community id and only log the returned code. Results come back as message ids to
 * CallbackHandler, which shows a toast and may reload. onTestDialog separately demonstrates a
 * three-wheel picker dialog.
 */
package com.galmevo.rf.hutlon.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomWheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgDicExport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HutlonDictActivity extends BaseActivity {
	private ListView mLvDict = null;
	private EditText mEdtKey = null;
	private EditText mEdtValue = null;
	private List<String> mDataSource = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter = null;
	/**
	 * Stays 0 until the first refreshUI, and the button handlers use whatever id that last refresh
	 * read.
	 */
	private int communityId = 0;

	/**
	 * Renders the prefix, then the bytes as text in the platform charset, then each byte in
	 * uppercase hex followed by a space inside brackets; null or empty input returns the prefix
	 * alone. Example: prefix "key:" and bytes {0x61, 0x05} give "key:a", then control char 5, then
	 * "[61 05 ]".
	 */
	private String byteToStr(String prefix, byte[] array){
		if (array == null || array.length == 0) {
			return prefix;
		}
		StringBuffer sb = new StringBuffer(prefix).append(new String(array));
		sb.append("[");
		for (byte b : array) {
			// Bytes 0 to 9 get a leading zero; the mask below maps negative bytes to 0x80–0xFF, so
			// -1 prints FF.
			if(b >= 0 && b < 10) {
				sb.append("0").append(b);
			} else {
				sb.append(Integer.toHexString(b & 0xFF).toUpperCase());
			}
			sb.append(" ");
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Needs mAdapter from initSubView. The list is cleared first, so entries from a previously
	 * selected community never linger.
	 */
	private void refreshUI() {
		mDataSource.clear();
		communityId = LinkageManager.getInstance().getCurrentCommunityId();
		Log.Activity.i("zzz current communityId : " + communityId);
		List<LnkgDicExport> list = 
				LinkageManager.getInstance().getDictOfCommunity(communityId);
		for (LnkgDicExport item : list) {
			String line = byteToStr("key:", item.key);
			line += "\n" + byteToStr("value:", item.value);
			mDataSource.add(line);
		}
		mAdapter.notifyDataSetChanged();
	}


	@Override
	protected void CallbackHandler(int msgid, int id, int arg) {
		super.CallbackHandler(msgid, id, arg);
		// Message 2163 only reloads the list. Failure messages 2165 and 2171 reload after their
		// toast, while success messages 2164 and 2166 only show a toast.
		switch (msgid) {
		case 2163:
			refreshUI();
			break;
		case 2164:
			Log.Activity.i("zzzz 字典设置成功");
			AlertToast.showAlert(this, "字典设置成功");
			break;
		case 2165:
			Log.Activity.i("zzzz 字字典设置失败");
			AlertToast.showAlert(this, "字典设置失败");
			refreshUI();
			break;
		case 2166:
			Log.Activity.i("zzzz 字典删除成功");
			AlertToast.showAlert(this, "字典删除成功");
			break;
		case 2171:
			Log.Activity.i("zzzz 字典删除失败");
			AlertToast.showAlert(this, "字典删除失败");
			refreshUI();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mLvDict = (ListView) subFindViewById(R.id.lv_dict);
		mEdtKey = (EditText) subFindViewById(R.id.edt_dict_key);
		mEdtValue = (EditText) subFindViewById(R.id.edt_dict_value);

		mAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, mDataSource);
		mLvDict.setAdapter(mAdapter);

		mEdtKey.setText("key_android");
		mEdtValue.setText("value_android");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hutlon_dict);
		setTitle("测试汇泰龙字典");
	}

	public void onDeleteDict(View v) {
		String key = mEdtKey.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			AlertToast.showAlert(this, "字典KEY为空");
			return;
		}
		// Only the return code is logged here; any success or failure toast comes from
		// CallbackHandler.
		int ret = 
				LinkageManager.getInstance().delDictOfCommunity(communityId, key.getBytes());
		Log.Activity.i("zzz delDictOfCommunity ret = " + ret);
	}

	public void onQueryDict(View v) {
		String key = mEdtKey.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			AlertToast.showAlert(this, "字典KEY为空");
			return;
		}
		int ret = 
				LinkageManager.getInstance().queryDictOfCommunity(communityId, key.getBytes());
		Log.Activity.i("zzz queryDictOfCommunity ret = " + ret);
	}

	public void onSaveDict(View v) {
		String key = mEdtKey.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			AlertToast.showAlert(this, "字典KEY为空");
			return;
		}
		// Only the key is checked, so an empty value is sent as a zero-length byte array.
		String value = mEdtValue.getText().toString().trim();
		int ret = 
				LinkageManager.getInstance().setDictOfCommunity(communityId, 
						key.getBytes(), value.getBytes());
		Log.Activity.i("zzz setDictOfCommunity ret = " + ret);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshUI();
	}


	/**
	 * Builds three wheels over the same thirteen items, the second with a custom line color and
	 * the third at wheel index 2. The listener shows toasts for cancel, confirm and scroll-stop
	 * events.
	 */
	public void onTestDialog(View v) {
		List<String> hourList = Arrays.asList("1A", "2B", "3C", "4D", "5E", "6F",
				"7G", "8H", "9I", "10J","11K", "12L", "13M");
		
		List<CustomWheelViewHelper.CustomWheelItem> dataSource = new ArrayList<>();
		dataSource.add(CustomWheelViewHelper.buildWheelItem().currentValue("2B").
				label("时").addDataSource(hourList).labelColor(Color.GREEN));
		dataSource.add(CustomWheelViewHelper.buildWheelItem().label("分").
				currentValue("9I").addDataSource(hourList).
				lineColor(getResources().getColor(R.color.main_blue)).wheelIndex(1));
		dataSource.add(CustomWheelViewHelper.buildWheelItem().currentValue("12M").
				label("秒").addDataSource(hourList).wheelIndex(2));

		CustomWheelViewHelper.showCustomWheelDialog(this, "测试滚轮", dataSource, 
				new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onCancel() {
				AlertToast.showAlert(HutlonDictActivity.this, "取消啦");
				
			}
			
			@Override
			public void onSure(String... values) {
				AlertToast.showAlert(HutlonDictActivity.this, "确定啦：" + Arrays.toString(values));
				
			}
			
			@Override
			public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach holder, int wheelIndex,
					String currValue, int postion) {
				AlertToast.showAlert(HutlonDictActivity.this, 
						"滚动完成：" + currValue + ",wheelIndex = " +  wheelIndex);
				// Only the first wheel drives updates. Stopping on "4D" swaps wheel 1 to the city
				// list with "犍为" as its current value. Any other stop restores the hour list with
				// no current value.
				if (wheelIndex == 0) {
					if (currValue.equals("4D")) {
						List<String> fourList = Arrays.asList("四川周", "成都周", "乐山周",
								"犍为周","夹江周", "北京周", "上海周", "杭州周");
						holder.notifyDataChanged(1, CustomWheelViewHelper.buildWheelItem().
								currentValue("犍为").label("分").addDataSource(fourList));
					} else {
						List<String> hourList = Arrays.asList("1A", "2B", "3C", "4D", "5E", "6F", 
								"7G", "8H", "9I", "10J","11K", "12L", "13M");
						holder.notifyDataChanged(1, CustomWheelViewHelper.buildWheelItem().
								label("分").addDataSource(hourList));
					}
				}
			}
			
			@Override
			public void onScrolling(CustomWheelView wheel, String currValue, String suffix) {
				
			}
		});
	}
}
