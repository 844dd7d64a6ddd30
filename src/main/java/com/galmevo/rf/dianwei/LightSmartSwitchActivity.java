/*
 * Shows and toggles the on/off state of an RF light. It works in one of three modes: a single
 * light when both the remote id and the group id are 0, a gateway group when the group id is set,
 * or a remote-control key otherwise. onCreate reads the intent extras, then initDevInfo resolves
 * lampInfo; only if that succeeds does it build the layout, the sound helper and a polling
 * runnable. A power tap flips lampInfo.power and sends it through the path for the current mode.
 * It then pauses callback-driven redraws for SF_REFRESH_SPACE so the new state is not painted over
 * by an older report. While the activity is started, the runnable queries the gateway every 5 s,
 * and type-4 callbacks for matching handles re-resolve the state and redraw.
 */
package com.galmevo.rf.dianwei;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightTabActivity;

public class LightSmartSwitchActivity extends BaseActivity {
    /**
     * Minimum gap in ms between power taps; a tap arriving sooner is dropped by clickInTime.
     */
    private static final int SF_CLICK_SPACE = 300;
    /**
     * Length in ms of the window after a successful command during which type-4 callbacks do not
     * redraw.
     */
    private static final int SF_REFRESH_SPACE = 5000;

	/**
	 * In single-light mode this handle is looked up as the light object itself; in group or remote
	 * mode it is resolved as the gateway device.
	 */
	protected int handle;
	private int rmtId;
	private String titleStr;
	private int lampType;	//灯的类型
	private int groupId;
	private byte keyId;		//遥控器按键ID
	
	protected DevInfo devInfo = null;
	protected RFLightState lampInfo = null;
	private ImageView imgvStatus;
	private ImageButton imgbPower;
	/**
	 * Power state shown on screen; flipped optimistically on tap before the command is sent.
	 */
	private boolean mLocalStatus;
	/**
	 * Cleared by sendCmd and set back only by mPostRunable, so callbacks cannot redraw during the
	 * suppression window.
	 */
	private boolean mEnableRefresh = true;
	private Handler mPostHandle = new Handler();
	private Runnable mPostRunable = new Runnable() {
		@Override
		public void run() {
			mEnableRefresh = true;
			refreshUI();
		}
	};

    private PopMenu mMenu;
	protected Obj obj;
	/**
	 * Handle of the first slave found for the group or remote key, or 0 when none has state; it is
	 * used both to filter callbacks and as the polling target.
	 */
	private int mQueryHandle;
	/**
	 * Stays null when initDevInfo fails in onCreate, which is why onStart and onStop check it.
	 */
	private Runnable queryRunnable;
    private SoundUtls soundUtls;


    /**
     * Missing keys fall back to 0, except lamp_type which defaults to 2; with no extras at all
     * every id stays 0, so the screen runs in single-light mode with handle 0.
     */
    private void getExtraData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle", 0);
			rmtId = bundle.getInt("remote_control_id");
			lampType = bundle.getInt("lamp_type", 2);
			keyId = bundle.getByte("key_id");
			titleStr = bundle.getString("title");
			groupId = bundle.getInt("group_id", 0);
		} else {
			Log.Activity.e("error extras data!");
		}
	}

	/**
	 * When both ids are nonzero, sendCmd and initDevInfo test groupId first, so group mode takes
	 * precedence over the remote key.
	 */
	private boolean isSingleLight() {
		return rmtId == 0 && groupId == 0;
	}

	/**
	 * Needs a non-null lampInfo; every caller runs only after initDevInfo has succeeded at least
	 * once.
	 */
	private void refreshUI() {
		refreshTitle();

		mLocalStatus = lampInfo.power;
		int swRes = R.drawable.rf_light_sw_status_of;
		if (mLocalStatus)
			swRes = R.drawable.rf_light_sw_status_on;
		imgvStatus.setImageResource(swRes);
	}
	
	private void sendCmd() {
		int ret = 0;
        // Set before every send, whichever of the three paths below is taken.
        lampInfo.ctrl_mode = (byte) 13;
		if (isSingleLight()) {
			ret = lampInfo.setLightState(handle);
		} else {
            if (groupId != 0) {
                RFGroupCtrlParam groupCtrlParam = new RFGroupCtrlParam(handle, groupId, lampInfo);
                ret = CLib.ClRFGroupCtrl(groupCtrlParam);
            } else {
			    ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
            }
		}
		// A nonzero result shows the library error and starts no suppression window.
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		} else {
            soundUtls.playSound(1);
			mEnableRefresh = false;
			// Removing the pending runnable first restarts the window instead of stacking it: taps
			// at 0 s and 2 s resume refreshing at 7 s, not at 5 s.
			mPostHandle.removeCallbacks(mPostRunable);
			mPostHandle.postDelayed(mPostRunable, SF_REFRESH_SPACE);
		}
	}
	
	@Override
	protected void CallbackHandler(int msgType, int handle, int arg) {
		super.CallbackHandler(msgType, handle, arg);
		// Events with a zero handle are ignored, and so is everything before handle is known. In
		// group or remote mode only the gateway handle or the queried slave handle passes; in
		// single mode any nonzero handle passes.
		if (this.handle == 0 ||
				handle == 0 || 
				(!isSingleLight() && (handle != this.handle && 
				handle != mQueryHandle)))
		{
			return;
		}
		
		switch (msgType){
	      case 4:
              // initDevInfo runs even inside the suppression window, so lampInfo keeps being
              // replaced; only the redraw is held back.
              if (initDevInfo() && mEnableRefresh) {
					refreshUI();
              }
	    	  break;
	    }  
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.img_rf_light_sw_power) {
            if (AppTimerManager.clickInTime(SF_CLICK_SPACE)) {
                return;
            }
            // The flip is based on the displayed state, and refreshUI right after sendCmd shows
            // the new state at once.
            mLocalStatus = !mLocalStatus;
            lampInfo.power = mLocalStatus;
            sendCmd();
            refreshUI();
        }
    }

    /**
     * Group or remote mode reads the state from the first matching slave under the gateway; single
     * mode reads it from the slave's rfdev private data. A failed lookup leaves the earlier
     * lampInfo in place, so only a first-time failure shows the offline toast, finishes the
     * activity and returns false.
     */
    protected boolean initDevInfo() {
        if (!isSingleLight()) {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            Slave slave = null;
            if (groupId != 0) {
                slave = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
            } else {
                slave = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
            }
            RFLightState lampState = RFLightDev.getLightState(slave);
            if (lampState != null) {
                lampInfo = lampState;
                mQueryHandle = slave.handle;
            } else {
                mQueryHandle = 0;
            }
            // 群组需要显示群组的名称
            if (groupId != 0 && devInfo != null) {
                RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte) groupId);
                if (groupInfo != null) {
                    titleStr = groupInfo.name;
                }
            }
        } else {
            obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    Slave slave = (Slave)obj;
                    if (slave.rfdev != null) {
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }
    	if(lampInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        } else {
    		// The lamp type from the extras is replaced by the one reported in the resolved state.
    		lampType = lampInfo.lamp_type;
    	}
		return lampInfo != null;
    }

    /**
     * The more-menu appears only in single-light mode; it is built on the first tap and reused
     * afterwards.
     */
    protected void initMoreMenu() {
        if (rmtId == 0 && groupId == 0) {
            addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mMenu == null) {
                        mMenu = new PopMenu(LightSmartSwitchActivity.this);
                        // This local devInfo is a virtual device built from obj and shadows the
                        // field; the help URL is looked up from it.
                        final DevInfo devInfo = new DevInfo().buildRFSlaveVirtualLkDev((Slave)obj);
                        final WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                        // The help entry is added only when FAQ support is on and the device type
                        // yields a URL.
                        if (ConfigUtils.supportFAQ && wudev != null && wudev.getWudevFaqUrl(devInfo) !=  null) {
                            mMenu.addItem(new PopMenuItem(R.drawable.more_menu_help, getString(R.string.sys_settings_help)));
                        }
                        mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
                        mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                            @Override
                            public void onItemClick(String title) {
                                // Menu clicks are told apart by comparing the item title with the
                                // same string resources used to create the items.
                                if (getString(R.string.dev_info_title).equals(title)) {
                                    if (obj != null) {
                                        UIHelper.showSlaveInfoPage(LightSmartSwitchActivity.this, obj);
                                    }
                                } else if (getString(R.string.sys_settings_help).equals(title)) {
                                    UIHelper.showWebViewPage(LightSmartSwitchActivity.this, wudev.getWudevFaqUrl(devInfo), getString(R.string.sys_settings_help));
                                }
                            }
                        });
                    }
                    mMenu.show(v);
                }
            });
        }

    }


    @Override
	protected void initSubView() {
        super.initSubView();
		imgvStatus = (ImageView) findViewById(R.id.img_rf_light_sw_status);
		imgbPower = (ImageButton) findViewById(R.id.img_rf_light_sw_power);
		setSubViewOnClickListener(imgbPower);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must be read first, because initDevInfo chooses its lookup from rmtId and
		// groupId.
		getExtraData();
        // On failure no layout is set and soundUtls and queryRunnable stay null; the lifecycle
        // methods guard against both.
        if (initDevInfo()) {
            mLocalStatus = lampInfo.power;
            setContentView(R.layout.activity_rf_light_switch_panel);
            refreshUI();
            initMoreMenu();
            soundUtls = new SoundUtls();
            soundUtls.initEplugSoundPool(this);
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
            queryRunnable = new Runnable() {
                @Override
                public void run() {
                    // The query is sent through the gateway's devInfo.handle for the light's own
                    // handle in single mode, or for the first group or key slave otherwise.
                    int queryHandle = handle;
                    if (!isSingleLight()) {
                        queryHandle = mQueryHandle;
                    }
                    if (devInfo != null) {
                        CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[] { queryHandle });

                    }
                        // The query reschedules itself every 5 s regardless of the query result;
                        // only onStop breaks the loop.
                        mPostHandle.postDelayed(this, 5000);
                }
            };
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        }
        if (queryRunnable != null) {
            // Polling starts immediately on each start and is cancelled in onStop, so the loop
            // runs only while the activity is visible.
            mPostHandle.post(queryRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (queryRunnable != null) {
            mPostHandle.removeCallbacks(queryRunnable);
        }
    }

    /**
     * Remote mode uses the title extra or a default string. Group mode uses the gateway group
     * name, and single mode uses the light's own name.
     */
    protected void refreshTitle() {
        if (rmtId != 0) {
            if (!TextUtils.isEmpty(titleStr)) {
                setTitle(titleStr);
            } else {
                setTitle(getString(R.string.rf_light_sw_dev));
            }
        } else {
            String deviceName = "";
            if (groupId != 0) {
                deviceName = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo);
            } else {
                deviceName = RFLightTabActivity.getRFLightName(this, (Slave) obj);
            }
            setTitle(deviceName);
        }
    }
}
