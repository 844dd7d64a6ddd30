/*
 * Lets the user pick a ring for one device: the list comes from CommRingHelper (default or system
 * rings, chosen by the type extra), a tap previews the sound and highlights it, and the title OK
 * button saves the checked ring for sn and returns its name with RESULT_OK. Back, the back key, OK
 * with no tap, or a failed save each stop playback and return RESULT_CANCELED. For type 3 a push
 * switch also appears. A click sends its state to the gateway at handle through cmdHandler, and
 * SDK callbacks and cmdHandler refreshes reread that state from the device info.
 */
package com.galmevo.common;

import com.galmevo.base.entity.RingItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * [设置铃声界面]
 */
public class RingChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Name of the ring to highlight. It starts from the ringName extra, or the system-default
	 * string when that extra is empty, and then follows each tap, so list reloads keep the tapped
	 * item marked.
	 */
	private String mCurName = null; //当前已选的名字

	private List<RingItem> mRingItems = new ArrayList<RingItem>(); //铃声列表
	/**
	 * Obtained in onCreate from CommRingHelper.getHelper. It supplies the ring lists, previews
	 * sounds and stores the choice, so it must be set before initRingList or any click.
	 */
	private CommRingHelper mRingHelper = null; 

	private ListView ringList;
	private RingListAdapter mAdapter;

	private RelativeLayout mRlPush = null;
	private CheckBox mChbPush = null;

	/**
	 * type picks the ring source and title (1 and 3 use default rings, 2 uses system rings), and
	 * only 3 shows the push switch; sn keys the saved ring; handle addresses the gateway for push
	 * commands.
	 */
	private int type;
	private long sn;
	private int handle = 0;

	/**
	 * 添加左下角的添加按钮
	 */
	private void addTitleAddBtn() {
		addTitleButton(getResources().getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//停止播放
				mRingHelper.releaseMediaPlay();
				// The list is in single-choice mode, and only a tap marks a checked position; the
				// item highlighted from the ringName extra is not checked, so pressing OK without
				// a tap returns RESULT_CANCELED.
				int pos = ringList.getCheckedItemPosition();
				Log.Activity.i("ring check pos = "+pos);
				if (pos==ListView.INVALID_POSITION) {//未选择
					setResult(RESULT_CANCELED);
				} else {
					RingItem ring = mRingItems.get(pos);
					Log.Activity.i("ring check item = "+ring);
					//更新单个设备
					if (mRingHelper.saveRingItem(sn, ring)) {
						Intent intent = new Intent();
						intent.putExtra("ringName", ring.name);
						setResult(RESULT_OK, intent);
					} else {
						setResult(RESULT_CANCELED);
					}
				}
				finish();
			}
		});
	}


	/**
	 * 选择对应的铃声为选中状态
	 * @param ringName 铃声名称
	 */
	private void choseRingItem(String ringName) {
		// Sets the flag on each item whose name equals ringName and clears it on the rest; a null
		// ringName clears every flag.
		for (RingItem item : mRingItems) {
			if (item.name.equals(ringName)) {
				item.selected = true;
			} else {
				item.selected = false;
			}
		}
	}

	/**
	 * 获取外部传递的参数
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, type stays 0, so no ring list is loaded, no title is set and mCurName
		// stays null.
		if (bundle != null) {
			type = bundle.getInt("type");
			sn = bundle.getLong("sn");
			handle = bundle.getInt("handle");
			mCurName = bundle.getString("ringName");
			if (TextUtils.isEmpty(mCurName)) {
				mCurName = getString(R.string.ring_system_default);
			}
		}
	}

	/**
	 * 初始化列表
	 */
	private void initRingList() {
		// Fills mRingItems and creates the adapter before it is attached, so this must run after
		// mRingHelper exists.
		updateRingAdapter();
		ringList.setAdapter(mAdapter);
		ringList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ringList.setOnItemClickListener(this);
	}

	/**
	 * 刷新界面
	 */
	private void refreshHpGwUI() {
		// Reads the gateway state by handle. The switch mirrors hpinfo.support_appinfo, turns off
		// when hpinfo is missing, and is left unchanged when the device or its UDP info is absent.
		DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser);
		checkStatus(0, handle, info);
		if (info != null && info.com_udp_info != null && info.com_udp_info.device_info != null) {
			RFDevGwInfo gw = (RFDevGwInfo)info.com_udp_info.device_info;
			boolean check = false;//是否支持
			if (gw.hpinfo != null){
				check = gw.hpinfo.support_appinfo;
			}
			mChbPush.setChecked(check);

		}

	}
	
	/* 发送推送开关命令 */
	private void sendCmd(int flag, Object obj){
		// Runs after the click has already toggled the checkbox, so its new state is the on/off
		// value sent for handle; flag and obj are not read.
		boolean check = mChbPush.isChecked();
		int ret = CLib.ClHpGwConfigAppInfoOnOff(handle, check);
		Log.Activity.i("zzz ClHpGwConfigAppInfoOnOff ret = "+ret +" ,check : "+check);
	}

	/**
	 * 返回时停止播放并取消
	 */
	@Override
	protected void onBackBtnClick() {
		// Stops any preview before leaving, so the sound does not outlive the screen.
		mRingHelper.releaseMediaPlay();
		setResult(RESULT_CANCELED);
		this.finish();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		ringList = (ListView) subFindViewById(R.id.ring_list);
		mRlPush = (RelativeLayout) subFindViewById(R.id.rl_ring_push);
		mChbPush = (CheckBox) subFindViewById(R.id.chb_ring_push);
		if(type == 3){
			mRlPush.setVisibility(View.VISIBLE);
			// The click goes through cmdHandler, whose doFirst and doLast both call sendCmd.
			mChbPush.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {//手动通知
					cmdHandler.onHappened(0, null);
				}
			});
		} else {
			mRlPush.setVisibility(View.GONE);
		}
	}


	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first so that type, sn, handle and mCurName are ready before the title and list
		// below use them.
		getExtraData();//最开始数据
		// 初始化布局
		setContentView(R.layout.page_ring_list);
		// 设置返回按钮显示
		setTitleVisibility(true);
		//初始化简单操作帮助类
		mRingHelper = CommRingHelper.getHelper(this);
		// Any message from the helper reloads the list from its source and reapplies the mCurName
		// highlight.
		mRingHelper.setHandle(new Handler(){ //数据库更新时刷新
			@Override
			public void handleMessage(Message msg) {
                //更新列表
				updateRingAdapter();
			}
		});
		//设置标题
		if (type == 2) {
			setTitle(R.string.magnet_local_ring);
		} else if(type == 1){
			setTitle(R.string.magnet_default_ring);
		} else if(type == 3){
			setTitle(getString(R.string.gw_vase_alarm_ring));
		}
		addTitleAddBtn();
		//初始化界面数据
		initRingList();
	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 播放铃声
		RingItem item = mRingItems.get(position);
		// Keeping the tapped name in mCurName lets a later reload through updateRingAdapter
		// highlight the same item; the ring is only previewed here and is not saved until OK.
		mCurName = item.name;
		choseRingItem(mCurName);
		Log.Activity.i("ring select item = "+item);
		mRingHelper.playNormalRings(item.uri,null);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press goes through onBackBtnClick to stop playback and cancel; repeated
		// key events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  {
			onBackBtnClick();          
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取铃声列表
	 */
	@SuppressWarnings("unused")
	private void updateRingAdapter() {
		// Refills the existing list in place, and a type other than 1, 2 or 3 leaves it empty. The
		// adapter is created only on the first call; later calls just notify it.
		mRingItems.clear();
		if (type == 1 || type == 3) {  //默认
			mRingItems.addAll(mRingHelper.getDefaultRings());
		} else if (type == 2) {//系统
			mRingItems.addAll(mRingHelper.getSystemRings());

		}
		choseRingItem(mCurName);
		if (mAdapter==null) {
			mAdapter = new RingListAdapter(this, mRingItems);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class RingListAdapter extends BaseListAdapter<RingItem> {

		public RingListAdapter(Context ctx, List<RingItem> data) {
			super(ctx, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused, and the ViewHolder kept in the tag avoids
			// repeated findViewById calls.
			if (convertView==null) {
				convertView = View.inflate(mContext, R.layout.list_item_ring, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RingItem item = mDataSource.get(position);
			holder.tvName.setText(item.name);
			//显示时长
			holder.tvTime.setText(item.lenDesc);
			//显示选中状态
			if (item.selected) {
				holder.tvName.setTextColor(getResources().getColor(R.color.main_blue));
				holder.rButton.setChecked(true);
			} else {
				holder.tvName.setTextColor(getResources().getColor(R.color.black));
				holder.rButton.setChecked(false);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvTime;
		RadioButton rButton;

		public ViewHolder(View contentView) {
			tvName = (TextView) contentView.findViewById(R.id.magnet_ringlist_name);
			tvTime = (TextView) contentView.findViewById(R.id.magnet_ringlist_time);
			rButton = (RadioButton) contentView.findViewById(R.id.magent_ringlist_check);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		cmdHandler.releaseAll();
	}

	@Override
	protected void CallbackHandler(int what, int hdl, int error) {
		super.CallbackHandler(what, hdl, error);

		Log.Annotation.e("---Recv a Handle  mesage, event = "+what);
		// Events 1, 2, 3, 4 and 11 refresh the push switch, and only for type 3; all other events
		// are ignored here.
		switch (what) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			if(type == 3){
				refreshHpGwUI();
			}
			break;

		default:
			break;
		}
	}


	//命令及命令发送
	private CommCmdHandler cmdHandler = new CommCmdHandler() {

		@Override
		public void doLast(int flag, Object obj) {
			sendCmd(flag, obj);
		}

		@Override
		public void doFirst(int flag, Object obj) {
			sendCmd(flag, obj);
		}

		@Override
		public void doRefresh() {
			refreshHpGwUI();
		}
	};

}
