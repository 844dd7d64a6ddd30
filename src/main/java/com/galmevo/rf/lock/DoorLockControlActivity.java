/*
 * Shows an RF door lock and controls it: it reads the lock state from the device object found by
 * handle, draws the door and lock panel, the protect switch, the battery icon and a history curve
 * grouped by day, and sends lock commands. A switch toggle goes to setDSProtect, which stores
 * protectState and passes an event to cmdHandler. The handler's doFirst and doLast callbacks both
 * run doSendCmd, which sends through CLib, updates the local state at once and redraws. SDK events
 * arrive in CallbackHandler, which re-reads the device, refreshes, pulls history or shows alarms.
 * The UI methods dereference gateLockState, so they run only after initDevInfo has returned true.
 */
package com.galmevo.rf.lock;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomPopupWindow;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;
import com.galmevo.rf.magnetic.DoorsensorPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DoorLockControlActivity extends BaseActivity {
	/**
	 * Device handle from the intent extras, used for object lookup, for commands when there is no
	 * group, and for every history call.
	 */
	private int handle;
	private int devType;
	private DevInfo devInfo = null;
	private RFDoorLockState gateLockState= null;
	private TextView tvPower;
	private SlashBatteryView imgvPower;
	private CustomPopupWindow  popupWindow = null;
	/**
	 * True means protected (locked). refreshUI sets it to the inverse of is_look_open, and a
	 * switch toggle overwrites it before a command is sent.
	 */
	private boolean protectState = true;
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	private CurveScroll dCurveScroll;
	private DoorsensorPanel dPanel;
	private AnimSwitchView dSwitchView;
	private SoundUtls soundUtls;
    private Obj obj;
    /**
     * One formatter is shared by every getFormatTime call, which swaps its pattern before each
     * format, using the default locale.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());

	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		
		@Override
		public void doFirst(int cmd, Object obj) { //发送控制命令
			// The cmd and obj arguments are ignored, so the value sent is whatever setDSProtect
			// last stored in protectState.
			doSendCmd();
		}
		
		@Override
		public void doLast(int cmd, Object obj) {
			doSendCmd();
		}
		
		
		@Override
		public void doRefresh() { //接收到目标设备的查询状态返回数据
			//直接把控制界面的状态设置设备返回的状态
			if(initDevInfo()) {
			    refreshUI();
			}
		}
	};
	
	/**
	 * On a successful send, is_look_open is set to the inverse of protectState before the device
	 * confirms. For example, protectState true gives is_look_open false. The next doRefresh
	 * replaces this with the state the device reports.
	 */
	private void doSendCmd() {
		Log.Activity.d("start send lock control cmd:" + protectState);
		if(sendGateLockCmd(protectState)) {
			gateLockState.is_look_open = !protectState;
			Log.Activity.d("sended lock control cmd:" + gateLockState.is_look_open);
			refreshUI();
		}
	}

	private void getExtraData() {
		Bundle bl = getIntent().getExtras();
		if (bl != null) {
			handle = bl.getInt("handle");
			devType = bl.getInt("devType");
		}
	}

	/**
	 * devInfo and gateLockState are overwritten only when the lookup succeeds, so a failed lookup
	 * keeps the earlier values and still returns true if a state was loaded before. The cast
	 * assumes the slave's private data is an RFDoorLockInfo.
	 */
	private boolean initDevInfo() {
		
	    obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;
            if(obj instanceof Slave) {
                Slave slave = (Slave)obj;
                if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                    RFDoorLockInfo state = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
                    if (state != null && state.stat != null) {
                        gateLockState = state.stat;
                    }
                }
            }
        }
		return gateLockState != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// With no lock state there is nothing to show, so the user gets an offline toast and the
		// activity is finished.
		if (!initDevInfo()){
			AlertToast.showAlert(this,getString(R.string.sys_dev_offline));
			this.finish();
		}
		setContentView(R.layout.activity_gatelock_control);
        // The title bar is shown only when a group title is set.
        if(TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(false);
        } else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }
        
        // 10 * 1000 gives a 10000 ms refresh delay. Both values are in milliseconds.
        cmdHandler.setRefreshDelayMs(10 * 1000);
        cmdHandler.setCmdDelayMs(600);
		initSound();
	}
	
	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Releases the sound pool that initSound set up in onCreate.
	    soundUtls.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the fault popup so it does not outlive the visible screen.
		cancelCenterTips();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On each resume the device is re-read. Cached history is redrawn, an immediate status
		// refresh is requested, and checkStatus runs with event 0.
		if(initDevInfo()) {
		    HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false);
		    refreshHistory();
		    
		    cmdHandler.doRefreshNow();
		    checkStatus(0, handle, devInfo) ;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops pending handler work once the screen is no longer visible.
		cmdHandler.releaseAll();
	}

	private void cancelCenterTips() {
		// The field is nulled after cancel so that showCenterTips can create a new popup later.
		if(popupWindow != null) {
			popupWindow.cancel();
			popupWindow = null;
		}
	}
	
	private void showCenterTips(String tips) {
		// Only one popup exists at a time, so repeated calls while it is showing keep the first
		// text.
		if(popupWindow == null) {
			popupWindow = new CustomPopupWindow(this, tips, true);
			popupWindow.showCenter();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		imgvPower = (SlashBatteryView) findViewById(R.id.imgv_door_power);
		tvPower = (TextView) findViewById(R.id.tv_door_power);
		dCurveScroll = (CurveScroll) findViewById(R.id.gatelock_his);
		dPanel = (DoorsensorPanel) findViewById(R.id.gatelock_panel);
		dSwitchView = (AnimSwitchView) findViewById(R.id.gatelock_switch);
		dSwitchView.setmWidth(250);
		// The left icon is the unprotected state and the right icon the protected state. The
		// switch's isOpen value is passed straight on as the protect flag.
		dSwitchView.setmLeftIc(getResources().getDrawable(R.drawable.lock_unprotected));
		dSwitchView.setmRightIc(getResources().getDrawable(R.drawable.lock_protected));
		dSwitchView.setmCenterDesc(getString(R.string.lock_switch_proteced),
				getString(R.string.lock_switch_unproteced));
		dSwitchView.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {

            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView v,
                    boolean isOpen) {

                setDSProtect(isOpen);
            }
        });
		// The curve view reads rows from curvList through this adapter.
		dCurveScroll.setCurveScrollAdapter(adapter);
	}

	private boolean sendGateLockCmd(boolean isOpen) {
		boolean ret = false;
		if (gateLockState != null) {
		    // A request to protect while the door is open is refused. The switch flips back and a
		    // reminder is shown, and false is returned so doSendCmd leaves the state alone. A null
		    // state also returns false.
		    if(isOpen && gateLockState.is_door_open) {
                // isOpen is true on this branch, so the expression always evaluates to false and
                // moves the switch back to unprotected.
                dSwitchView.immeSwitch(isOpen ? false : true);
                showRemind();
		    } else {
    			Log.Activity.d("real send cmd:" + isOpen);
    			// The last argument is the inverse of isOpen, so protecting sends false. A group
    			// sends to every member handle; otherwise only this device's handle is used.
    			if(MyUtils.isArrayEmpty(mGroupHandles)) {
    			    CLib.ClRFDoorLockCtrl(handle, (byte) 0, (byte) 1, isOpen ? false : true);
    			} else {
    			    for(int slave : mGroupHandles) {
    			        CLib.ClRFDoorLockCtrl(slave, (byte) 0, (byte) 1, isOpen ? false : true);
    			    }
    			}
    			// History control is recorded only against this device's handle, even when
    			// commands went to a group.
    			HistoryRecordAgent.getInstance().doControlCmd(handle);
    			ret = true;
		    }
		}

		return ret;
	}

	private void setDSProtect(boolean isOpen) {
		// Plays sound 1 and stores the choice. The command itself is sent later from the handler's
		// doFirst or doLast, not here.
		soundUtls.playSound(1);
		// 设置设防/撤防
		protectState = isOpen;
        cmdHandler.onHappened(100, isOpen);
        Log.Activity.d("lock control result : " + isOpen);
	}

	private void refreshUI() {
	    // Device state overrides any pending user choice, so protectState always matches the last
	    // known lock state after a redraw.
	    protectState = !gateLockState.is_look_open;
	    if(gateLockState.has_moto_fault) {
	        // A motor fault keeps a centre popup open until a later refresh with no fault cancels
	        // it.
	        showCenterTips(getString(R.string.lock_tip_open_fail));
	    }else {
	        cancelCenterTips();
	    }
	    // Re-enables the switch that setTempState disables.
	    dSwitchView.setSwitchEnable(true);
		// UI状态设置
		dSwitchView.immeSwitch(protectState);
		setGateState();
		setProtectSate();
		tvPower.setVisibility(View.GONE);
		// The icon is visible only when setMacbeeV2Power returns true; otherwise it keeps its
		// space but stays hidden.
		if (imgvPower.setMacbeeV2Power(gateLockState.battary)) {
			imgvPower.setVisibility(View.VISIBLE);
		} else {
			imgvPower.setVisibility(View.INVISIBLE);
		}
	}

	private void setGateState() {
		StringBuilder sb = new StringBuilder();
		//门的状态开启，则无论如何都是开启
		if (gateLockState.is_door_open) {
			sb.append(getString(R.string.door_state_open));
			sb.append(" | ").append(
					gateLockState.is_look_open ? getString(R.string.lock_state_open) :
					    getString(R.string.lock_state_close));
		}else{
			//门的状态关闭，则门锁的状态是什么就是什么了
			if(gateLockState.is_look_open){
				sb.append(getString(R.string.lock_state_open));
			}else{
				sb.append(getString(R.string.door_state_close));
				sb.append(" | ").append(
						getString(R.string.lock_state_close));
			}
		}
		dPanel.setStatusStr(sb.toString());
		dPanel.refreshView();
	}

	private void setProtectSate() {
		StringBuilder sb = new StringBuilder();
		// A limit fault wins over everything. Success is shown only when the door is closed and
		// protectState is true.
		if (gateLockState.has_limit_fault) {
			sb.append(getString(R.string.lock_brokedown));
		} else if (!gateLockState.is_door_open && protectState) {//这里是为了显示实际的设防状态，不能能是设备的返回状态
			sb.append(getString(R.string.lock_close_succ));
		} else {
			sb.append(getString(R.string.lock_close_fail));
		}
		//只要门开着就是开的
		dPanel.setOuterClosed(!gateLockState.is_door_open);
		// With the door open the panel always shows as open, whatever the lock reports.
		if(gateLockState.is_door_open){
		    dPanel.setPanelShowStatus(true, gateLockState.is_door_open);
		}else{
		    dPanel.setPanelShowStatus(gateLockState.is_look_open, gateLockState.is_door_open);
		}
		dPanel.setActionStr(sb.toString());
		// The outer ring follows the door and the inner ring follows protectState.
		dPanel.setInnerClosed(protectState);
		dPanel.refreshView();
	}

	/**
	 * 设置门锁的临时状态，如关锁中 ，开锁中等
	 * @param isOpen true开锁中  false 关锁中
	 */
	private void setTempState(boolean isOpen) {

	    if(isOpen) {
	        dPanel.setActionStr(getString(R.string.lock_state_opening));
	    } else {
	        dPanel.setActionStr(getString(R.string.lock_state_closing));
	    }
	    // The switch stays disabled until refreshUI runs again, and the status line is cleared
	    // while the action is in progress.
	    dSwitchView.setSwitchEnable(false);
	    dPanel.setStatusStr("");
	    dPanel.refreshView();
	}
	
	private void showRemind() {
        if(obj != null) {
            // replaceAll swaps every "XX" in the reminder text for the localised door name. The
            // reminder shows only after a device object has been loaded.
            AlertToast.showAlertCenter(this, getString(R.string.rf_ds_protect_remind).replaceAll("XX", getString(R.string.rf_door)));
        }
    }

    /**
     * A flat list of day-title rows and event rows, in the order the curve view draws them.
     */
    private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScrollData>();
	private void refreshHistory() {
		mHistoryList.clear();
		List<RfCommHistoryItem> hisList = HistoryRecordAgent.getInstance().getAllHistories(handle);
		mHistoryList.addAll(hisList);
		
		curvList.clear();
        String last_date = "#";
        // Invalid items are skipped. Timestamps are in seconds, multiplied by 1000 to give ms. A
        // title row is added whenever the yyyy-MM-dd text differs from the previous valid item,
        // and the "#" start forces a title before the first one. For example, three items where
        // the last is on a later day give five rows: title, item, item, title, item.
        for (RfCommHistoryItem item : mHistoryList) {
            if(!DoorLockTabActivity.isValidHisItem(item)){
                continue;
            }
            //UTC时间*1000转换为长整形
            long curReportTime = item.timestamp*1000L;
            String curDate = getFormatTime("yyyy-MM-dd",curReportTime);
            if (!last_date.equals(curDate)) {
                last_date = curDate;
                curvList.add(buildTimeTitle(curReportTime));
            }
            CurveScrollData data = new CurveScrollData();
            data.mAction = getHistoryAction(item);
            data.mTime = getFormatTime("HH:mm", curReportTime);
            data.mPointColor = getHistoryColor(item);
            curvList.add(data);
        }
        adapter.notifyDataSetChanged();
	}

    private String getFormatTime(String stf, long ts) {
        // Negative timestamps format as an empty string instead of a date.
        if (ts < 0) {
            return "";
        }
        sDateFormat.applyPattern(stf);
        return sDateFormat.format(new Date(ts));
    }
    
    private CurveScrollData buildTimeTitle(long timestamp) {
        CurveScrollData data = new CurveScrollData();
        // A negative time gives the "time" and "unsynchronised" labels. Otherwise mAction holds
        // the year and mTime holds the month, the localised month word and the day. Title points
        // are always white.
        if(timestamp < 0) {
            data.mAction = getString(R.string.lock_time);
            data.mTime = getString(R.string.lock_unsynchronous);
        } else {
            data.mAction = getFormatTime("yyyy",timestamp);
            data.mTime = getFormatTime("MM"+getString(R.string.rf_ds_month)+"dd",timestamp);
        }
        data.mPointColor = Color.WHITE;
        return data;
    }
    
    private String getHistoryAction(RfCommHistoryItem item) {
        String rs = "";
        // Types are 1 for vibration, 0 for door and 3 for low power. For type 0, value 1 means on.
        // Type 4 is the lock, where value 1 also means on. Other types give an empty string.
        switch (item.type) {
        case 1:
            rs = getString(R.string.his_type_unexpected_vibrate);
            break;
        case 0:
            rs = (item.value == 1) ? getString(R.string.his_type_door_on) : getString(R.string.his_type_door_off);
            break;
        case 3:
            rs = getString(R.string.his_type_low_power);
            break;
        case 4:
            rs = (item.value == 1) ? getString(R.string.his_type_lock_on) : getString(R.string.his_type_lock_off);
        default:
            break;
        }
        
        return rs;
    }
    
    private int getHistoryColor(RfCommHistoryItem item) {
        // Unknown types stay yellow. For types 0 and 4, value 1 picks the first colour.
        int rs = Color.YELLOW;
        switch (item.type) {
        case 1:
            rs = Color.parseColor("#FFFF00");
            break;
        case 0:
            if (item.value == 1) {
                rs = Color.parseColor("#FF70C7");
            } else {
                rs = Color.parseColor("#28EDFF");
            }
            break;
        case 3:
            rs = Color.parseColor("#FB8797");
            break;
        case 4:
            if (item.value == 1) {
                rs = Color.parseColor("#FE0770");
            } else {
                rs = Color.parseColor("#FFFF00");
            }
        default:
            break;
        }
        
        return rs;
    }
    
    /**
     * Reads curvList live, so refreshHistory must call notifyDataSetChanged after rebuilding it.
     */
    private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {
        @Override
        public CurveScrollData getItemData(int position) {
            return curvList.get(position);
        }
        @Override
        public int getCount() {
            return curvList.size();
        }
    };
    
    @Override
    public void CallbackHandler(int event, int obj_handle, int para) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event,obj_handle,para));
        // The base class handles each event first. Events not listed below are ignored here.
        super.CallbackHandler(event, obj_handle,para);
        switch (event) {
            case 4: // 控制结果返回
                cmdHandler.doCmdRefresh();
                break;
            case 1:
            case 2: 
            case 3:
            case 11:
                // The result of initDevInfo is not checked here, so checkStatus gets whatever
                // devInfo is cached.
                initDevInfo();
                checkStatus(event, obj_handle, devInfo) ;
                break;
    		case 1285: // 门锁记录可查询
    			HistoryRecordAgent.getInstance().startQueryHistory(handle);
    			break;
    		case 1286: { // 门锁记录返回
    		    // The history is rebuilt only when the agent reports that it got records from the
    		    // SDK.
    		    if(HistoryRecordAgent.getInstance().obtainHisFromSDK(handle)) {
                    refreshHistory();
                }
    		}
			
			break;
		case 1275: // 门磁报警
		    alarmInfo(obj_handle);
		    break;
		case 1284: // 通用报警
		    comAlarmInfo(obj_handle);
		    break;
		case 1298: // 控制失败
		    AlertToast.showAlert(this, getString(R.string.common_fail));
		    cmdHandler.doCmdRefresh();
		    break;
		}
    }
    
    private void alarmInfo(int obj_handle) {
        // obj is reassigned from the event's handle before the check, so an event for another
        // device also replaces it.
        obj = UserManager.getObjByHandle(obj_handle, isPhoneUser);
        if(obj_handle != handle || obj == null){
            Log.Activity.d("RFDoorAlarmInfo slave_handle is not right  ");
            return;
        }
        if(obj instanceof Slave) {
            Slave slave = (Slave)obj;
            if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null ) {
                RFDoorLockInfo doorInfo = (RFDoorLockInfo)slave.rfdev.dev_priv_data;
                if (doorInfo != null) {
                    RFDoorAlarmInfo info = doorInfo.alarm_info;
                    if (info != null) {
                        Log.Activity.d("RFDoorAlarmInfo  info.type = "+info.info_type+",alarm info.time = "+info.time_stamp);
                    }
                    // Only alarm type 1 sets the vibration stroke. The empty argument fills the
                    // text's placeholder with nothing, and postRefreshView posts the redraw.
                    if(info != null && info.info_type == 1) {
                        String tips = String.format(getString(R.string.lock_state_unexcp_vibrance), "");
                        Log.Activity.d("RFDoorAlarmInfo device tips = "+tips);
                        dPanel.setAlertStroke(true, tips);
                        dPanel.postRefreshView();
                        
                    }
                }
            }
        }
    }

    private void comAlarmInfo(int obj_handle) {
        obj = UserManager.getObjByHandle(obj_handle, isPhoneUser);
        if(obj_handle != handle || obj == null){
            Log.Activity.d("RfCommAlarmInfo slave_handle is not right  ");
            return;
        }
        if(obj instanceof Slave) {
            Slave slave = (Slave)obj;
            if(slave != null && slave.rfdev != null ) {
                RfCommAlarmInfo cai = slave.rfdev.cai;
                Log.Activity.d("RfCommAlarmInfo  info.type = "+cai.type+",alarm info.time = "+cai.record_time);
                // Common alarm type 8 shows the same vibration tip and stroke as the door alarm.
                if( cai.type == 8) {
                    String tips = String.format(getString(R.string.lock_state_unexcp_vibrance), "");
                    dPanel.setAlertStroke(true, tips);
                    dPanel.postRefreshView();
                    Log.Activity.d("RfCommAlarmInfo info tips = "+tips);
                }
            }
        }
    }

}
