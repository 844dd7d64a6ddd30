/*
 * An Android screen that shows and toggles the power of one plug, one RF slave plug, or a group of
 * plugs. onCreate reads the target handle and the rfSlave flag from the intent. onResume and
 * native-library callbacks call refreshData, which loads the device, slave and plug data into
 * fields, and initView then draws the title, the next-timer text and the on/off images. A power
 * tap flips setState, redraws at once, and hands the new state to cmdHandler, whose doFirst and
 * doLast send it through sendCmd.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.KateRfEPlug;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFWuneng86BoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommSoundHelper;

public class EPlugContralActivity extends BaseActivity {

	private static final long MAX_LONG = Long.MAX_VALUE;

	private static final int POWER_DELAY = 600;

	private int handle = 0;
	private DevInfo dev;
	private UserInfo user;
	private EPlug e_plug;
	private CommTimerInfo rfTimerInfo;
	private TextView tex_next_time;
	private ImageView btnPowerOn;
	private ImageView btnPowerOff;
	private Bundle Extras;
	private boolean setState = false;
	private boolean rfSlave;
	private KateRfEPlug kate_plug;
	private RFWuneng86BoxInfo wuneng86BoxInfo;
	private Slave slave;

	/**
	 * Both doFirst and doLast send the same value, so the requested state goes out whichever of
	 * them fires. The value must be a Boolean; onClickPower passes setState with what 0.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doFirst(int what, Object value) {
			sendCmd((Boolean) value);
		}

		@Override
		public void doLast(int what, Object value) {
			sendCmd((Boolean) value);
		};

		@Override
		public void doRefresh() {
			refreshData();
		}
	};

	@Override
	public void CallbackHandler(int event, int obj_handle, int arg) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				Integer.valueOf(event), Integer.valueOf(obj_handle), Integer.valueOf(arg)));
		super.CallbackHandler(event, obj_handle, arg);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		// Events 1 to 4 and 11 refresh and then re-check the status with the event code. 1801 only
		// refreshes, and 1802 only shows a failure toast.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			cmdHandler.doCmdRefresh();
			checkEplugState(event);
			break;
		case 1801:
			cmdHandler.doCmdRefresh();
			break;
		case 1802:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}

	/**
	 * For an RF slave, only slave is re-fetched, and checkStatus gets dev as refreshData last set
	 * it. Otherwise dev itself is re-fetched before the check.
	 */
	private void checkEplugState(int event) {
		if (rfSlave) {
			slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			checkStatus(event, handle, dev);
		} else {
			dev = MyUtils.getDevByHandle(handle, isPhoneUser);
			checkStatus(event, handle, dev);
		}
	}

	/**
	 * Copies the reported on/off into setState. If both RF objects are loaded, the Wuneng box wins
	 * because it is read last, and a box with null stat counts as off. It returns true on every
	 * path.
	 */
	private boolean checkSetState() {
		if (rfSlave) {
			if (kate_plug != null)
				setState = kate_plug.stat.onoff;
			if (wuneng86BoxInfo != null)
				setState = wuneng86BoxInfo.stat != null && wuneng86BoxInfo.stat.isOpen(0) ? true : false;
		} else {
			if (e_plug != null) {
				setState = e_plug.on_off;
			}
		}
		return true;
	}

	/**
	 * Returns early until refreshData has loaded at least one kind of plug data.
	 */
	private void initView() {
		refreshTitle();
		if (e_plug == null && kate_plug == null && wuneng86BoxInfo == null) {
			return;
		}
		if (!checkSetState()) {
			return;
		}
		// Timer text is written only for a single device, since initSubView hides it in group
		// mode.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			if (rfSlave) {
				if (rfTimerInfo != null)
					tex_next_time.setText(rfTimerInfo.getTimerNextAction(this, setState));
			} else {
				// Uses the device's own state here, while onClickPower passes the pending
				// setState.
				tex_next_time.setText(e_plug.getTimerNextAction(this, dev));
			}
		}
		showPowerBtn(setState);
	}

	/**
	 * When the extras hide the title, the hosting tab activity refreshes its own header instead.
	 * If that activity is not found, the title falls back to the slave name, then the device name,
	 * then a default string.
	 */
	private void refreshTitle() {
		if (Extras != null && !Extras.getBoolean("ShowTitle", true)) {
			JnbInterTabActivity act = (JnbInterTabActivity) ActivityManagement.getInstance()
					.getActivityByClassName(JnbInterTabActivity.class);
			if (act != null) {
				act.initData();
				return;
			}
		}
		if (slave != null) {
			setTitle(WuDev.getWuDevName(slave));
		} else if (dev != null) {
			setTitle(WuDev.getWuDevName(dev));
		} else {
			setTitle(getString(R.string.slave_101));
		}
	}

	private void addTimeBtn() {
		addTitleButton(R.drawable.com_title_btn_timer, new View.OnClickListener() {
			public void onClick(View v) {
				// Refreshes first so the online check reads the current dev. For an RF slave, that
				// dev comes from the slave object's dev_info.
				refreshData();
				if (dev == null || !dev.is_online) {
					AlertToast.showAlert(EPlugContralActivity.this, getString(R.string.sys_dev_offline));
					return;
				}
				UIHelper.showEPlugTimerListPage(EPlugContralActivity.this, handle);
			}
		});
	}

	/**
	 * In group mode the command type per handle depends on which RF object this screen loaded, not
	 * on that handle's own data. The loop variable shadows the handle field.
	 */
	private void sendCmd(boolean onoff) {
		if (!MyUtils.isArrayEmpty(mGroupHandles)) {
			for (int handle : mGroupHandles) {
				if (MyUtils.isSlaveHandle(handle)) {
					if (wuneng86BoxInfo != null) {
						CLib.ClWuneng86BoxOnOff(handle, (byte) (onoff ? 1 : 0), (byte) 1);
					}
					if (kate_plug != null) {
						CLib.ClKaiteRfCtrl(handle, (byte) 67, (byte) (onoff ? 1 : 0));
					}
				} else {
					CLib.ClEbCtrlWork(handle, onoff);
				}
			}
		} else {
			// A single non-RF device is commanded only when its type class is WunengDev. A
			// non-zero native return is only logged.
			if (!rfSlave) {
				WuDev wudev = null;
				if (dev != null) {
					wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				}
				if (wudev != null && wudev instanceof WunengDev) {
					if (CLib.ClEbCtrlWork(handle, onoff) != 0) {
						Log.Activity.e("control eplug power fail\n");
					}
				}
			} else {
				if (kate_plug != null) {
					if (CLib.ClKaiteRfCtrl(handle, (byte) 67, onoff ? (byte) 1 : 0) != 0) {
						Log.Activity.e("control kaite power fail\n");
					}
				} else if (wuneng86BoxInfo != null) {
					if (CLib.ClWuneng86BoxOnOff(handle, (byte) (onoff ? 1 : 0), (byte) 1) != 0) {
						Log.Activity.e("control wuneng 86 power fail\n");
					}
				}
			}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null && v.getId() == R.id.rl_switch) {
			onClickPower(v);
		}
	}

	/**
	 * rl_switch gets a click listener, routed through baseViewOnClickListerCallBack to
	 * onClickPower, and a touch listener. Tapping the error status closes the screen.
	 */
	@Override
	protected void initSubView() {
		btnPowerOn = (ImageView) findViewById(R.id.btn_power_on);
		btnPowerOff = (ImageView) findViewById(R.id.btn_power_off);
		tex_next_time = (TextView) findViewById(R.id.e_plug_next_time);
		if (!MyUtils.isArrayEmpty(mGroupHandles)) {
			tex_next_time.setVisibility(View.GONE);
		}
		setSubViewOnClickListener(findViewById(R.id.rl_switch));
		setErrStausClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSubViewOnTouchListener(findViewById(R.id.rl_switch));
	}

	/**
	 * Flips and redraws before any command goes out. The next initView call overwrites setState
	 * with the state the device reports.
	 */
	public void onClickPower(View v) {
		if (e_plug == null && kate_plug == null && wuneng86BoxInfo == null) {
			return;
		}
		setState = !setState;
		Log.Activity.d("xxxddd set power to " + setState);
		CommSoundHelper.getInstance(this).playSound(7);
		showPowerBtn(setState);
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			if (rfSlave) {
				if (rfTimerInfo != null)
					tex_next_time.setText(rfTimerInfo.getTimerNextAction(this, setState));
			} else {
				tex_next_time.setText(e_plug.getTimerNextAction(this, setState));
			}
		}
		cmdHandler.onHappened(0, setState);
	}

	/**
	 * Exactly one of the two images stays visible. For a non-RF device whose type class is not
	 * WunengDev, neither image is touched. led_color_mode 1 swaps in alternate drawables.
	 */
	private void showPowerBtn(boolean onoff) {
		if (rfSlave) {
			if (onoff) {
				btnPowerOn.setVisibility(View.VISIBLE);
				btnPowerOff.setVisibility(View.GONE);
			} else {
				btnPowerOn.setVisibility(View.GONE);
				btnPowerOff.setVisibility(View.VISIBLE);
			}
		} else {
			WuDev wudev = null;
			if (dev != null) {
				wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			}
			if (wudev != null && wudev instanceof WunengDev) {
				if (onoff) {
					btnPowerOn.setVisibility(View.VISIBLE);
					btnPowerOff.setVisibility(View.GONE);
					if (dev != null && dev.eplug != null && 1 == dev.eplug.led_color_mode) {
						btnPowerOn.setImageResource(R.drawable.eplug_btn_power_off);
					}
				} else {
					btnPowerOn.setVisibility(View.GONE);
					btnPowerOff.setVisibility(View.VISIBLE);
					if (dev != null && dev.eplug != null && 1 == dev.eplug.led_color_mode) {
						btnPowerOff.setImageResource(R.drawable.eplug_btn_power_off_gray);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_contral_plug);
		setStatusErrFullScreenEnabled(true);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// Without extras, handle stays 0 and rfSlave false.
			handle = Extras.getInt("handle", 0);
			rfSlave = Extras.getBoolean("rfSlave", false);
			setTitleVisibility(Extras.getBoolean("ShowTitle", true));
			cmdHandler.setSlaveHandle(handle);
		} else {
			setTitleVisibility(true);
		}
		// Group mode gets no timer button and always shows the group title.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			addTimeBtn();
		}else{
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
	}

	public void onResume() {
		// Asks for the RF timer refresh before super.onResume, then reloads the data and re-checks
		// the status with event 0.
		if (rfSlave) {
			CLib.ClRfTimerRefresh(handle);
		}
		super.onResume();
		refreshData();
		checkSetState();
		checkEplugState(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases whatever the command handler still holds once the screen is no longer visible.
		cmdHandler.releaseAll();
	}

	@Override
	public void onclickMoreListener() {
		// Restores the more menu only for a device that reports isUpgradeRead, and only once per
		// serial number.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null == dev || !dev.isUpgradeRead()) {
			return;
		}

		// only check each device once
		if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
			restoreMoreMenu();
		}
	}

	public void refreshData() {
		// Phone users look up the device directly, so the RF plug fields are never loaded on that
		// path. kate_plug, wuneng86BoxInfo and rfTimerInfo are only ever assigned here, never
		// cleared.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			if (!rfSlave) {
				user = UserManager.sharedUserManager().findUserByHandle(handle);
				if (user != null) {
					dev = user.getMasterDeviceInfo();
				}
			} else {
				Obj obj = UserManager.getObjByHandle(handle, false);
				if (obj != null && obj.dev_info != null) {
					dev = obj.dev_info;
					if (obj instanceof Slave) {
						slave = (Slave) obj;
						if (slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
							if (slave.rfdev.dev_priv_data instanceof KateRfEPlug) {
								kate_plug = (KateRfEPlug) slave.rfdev.dev_priv_data;
							} else if (slave.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo) {
								wuneng86BoxInfo = (RFWuneng86BoxInfo) slave.rfdev.dev_priv_data;
							}
						}
						if (slave.comm_timer != null) {
							rfTimerInfo = slave.comm_timer;
						}
					}
				}
			}
		}

		// A non-RF screen redraws only when eplug data exists. An RF screen always calls initView,
		// which then returns early if no plug data was found.
		if (!rfSlave) {
			if (dev != null && dev.eplug != null) {
				e_plug = dev.eplug;
				Log.Activity.d("refresh , plug onoff = " + dev.eplug.on_off + "  subtype = " + dev.sub_type
						+ "  exttype " + dev.ext_type);
				initView();
			}
		} else {
			if (slave != null) {
				setTitle(WuDev.getWuDevName(slave));
			} else if (kate_plug != null) {
				setTitle(getString(R.string.rf_kate_dev));
			} else if (wuneng86BoxInfo != null) {
				setTitle(getString(R.string.wuneng_86_macbee));
			}
			initView();
		}
	}

	/**
	 * Shows the reboot dialog for the given device's handle, with its serial number formatted for
	 * display.
	 */
	public void showRebootDialog(DevInfo devInfo) {
		CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn)).show();
	}
}
