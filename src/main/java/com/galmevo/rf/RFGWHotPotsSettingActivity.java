/*
 * Shows and edits the Wi-Fi hotspot settings of one device: SSID, password, channel (auto or
 * 1–13), power mode (1–3) and an on/off switch. refreshData takes the CommApConfig object from the
 * device found by handle, and refreshUI copies its values into the views. onSaveClick checks the
 * inputs, writes them back into that same object and sends it with CLib.ClSetApConfig. A save
 * starts from the title button or from a local broadcast, whose receiver is registered in onResume
 * and removed in onPause. Device callbacks reload the page only when the intent asks for it.
 */
package com.galmevo.rf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RFGWHotPotsSettingActivity extends BaseActivity {

	private CommApConfig mApConfig;
	private CheckBox mIsOpen;
	private EditText mSsid;
	private EditText mPwd;
	private RelativeLayout mChannal;
	private TextView mChannalText;
	private RelativeLayout mMode;
	private TextView mModeText;
	private ImageView mModeIcon;
	private View mModeLine;
	private LinearLayout mModeSelector;
	private RelativeLayout mModeEnvir;
	private TextView mEnvirSelet;
	private RelativeLayout mModeNormal;
	private TextView mNormalSelet;
	private RelativeLayout mModeThrouthWall;
	private TextView mThrouthSelet;
	private NoticeDialog mDialog;
	private int mHandle;
	private int PowerMode;
	private boolean isOpened = false;
	private String lastInput;
	private boolean isRegisterBroad = false;
	private int selectedMode;
	private DevInfo mDevInfo;
	private LocalBroadcastManager mBroadcastManager;
	private boolean mIsShowTitle;
	private boolean mIsDealCallback;

	/**
	 * Lets another component start a save by sending the "broadcast_hotspost_setting" local
	 * broadcast. It only works while the receiver is registered, between onResume and onPause.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("broadcast_hotspost_setting".equals(action)) {
				onSaveClick();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the title is set up, because setTitleVisibility below depends on the
		// ShowTitle extra.
		getIntentData();
		setContentView(R.layout.activity_rfgw_ap_config_setting);
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The save only runs when the permission check with code 1001 passes.
				if(PermissionManager.checkPermission(1001)){
					onSaveClick();
				}
			}
		});
		setTitleVisibility(mIsShowTitle);
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	private void getIntentData() {
		Bundle bdl = getIntent().getExtras();
		if (bdl != null) {
			// Defaults are handle 0, title shown, and device callbacks ignored.
			mHandle = bdl.getInt("handle", 0);
			mIsShowTitle = bdl.getBoolean("ShowTitle", true);
			mIsDealCallback = bdl.getBoolean("is_deal_callback", false);
		}
	}

	/**
	 * When the selector animation finishes, the selector's final visibility is set from isOpened
	 * and the animation is cleared.
	 */
	Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			if (isOpened) {
				mModeSelector.setVisibility(View.VISIBLE);
			} else {
				mModeSelector.setVisibility(View.GONE);
			}
			mModeSelector.clearAnimation();
		}
	};
	private TranslateAnimation mOpenAnim;
	private TranslateAnimation mCloseAnim;

	@Override
	protected void CallbackHandler(int reason, int handle, int Param1) {
		super.CallbackHandler(reason, handle, Param1);
		// Reasons 1–4 and 11 for this device reload the config and refill the views, so any
		// unsaved edits in the fields are replaced by the device's values.
		if (mIsDealCallback) {
			if (handle == mHandle) {
				switch (reason) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 11:
					refreshData();
					refreshUI();
					checkStatus(reason, handle, mDevInfo);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.rf_gw_s4_ap_config));
		mSsid = (EditText) findViewById(R.id.rfgw_ap_config_ssid);
		mPwd = (EditText) findViewById(R.id.rfgw_ap_config_password);
		mChannal = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_channal);
		mChannalText = (TextView) findViewById(R.id.rfgw_ap_advanced_channal_text);
		mMode = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_layout);
		mModeText = (TextView) findViewById(R.id.rfgw_ap_advanced_mode);
		mModeIcon = (ImageView) findViewById(R.id.rfgw_ap_advanced_mode_right_icon);
		mModeLine = findViewById(R.id.rfgw_ap_advanced_mode_line);
		mModeSelector = (LinearLayout) findViewById(R.id.rfgw_ap_advanced_mode_selecter);
		mModeEnvir = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_envirment_layout);
		mEnvirSelet = (TextView) findViewById(R.id.rfgw_ap_advanced_envirment_selected);
		mModeNormal = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_normal_layout);
		mNormalSelet = (TextView) findViewById(R.id.rfgw_ap_advanced_normal_selected);
		mModeThrouthWall = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_throuth_layout);
		mThrouthSelet = (TextView) findViewById(R.id.rfgw_ap_advanced_throuth_selected);
		mIsOpen = (CheckBox) findViewById(R.id.rfgw_ap_config_isopened);
		mModeIcon.setColorFilter(getResources().getColor(R.color.gray));

		setSubViewOnClickListener(mChannal);
		setSubViewOnClickListener(mMode);
		setSubViewOnClickListener(mModeNormal);
		setSubViewOnClickListener(mModeEnvir);
		setSubViewOnClickListener(mModeThrouthWall);

		mOpenAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		mOpenAnim.setDuration(300);
		mCloseAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		mCloseAnim.setDuration(300);
		mOpenAnim.setAnimationListener(mAnimListener);
		mCloseAnim.setAnimationListener(mAnimListener);
		mSsid.addTextChangedListener(new TextWatcher() {  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
                              
            }  
            
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
                // The text before each edit is saved so that afterTextChanged can put it back.
                lastInput = s.toString();  
                          
            }  
  
            @Override  
            public void afterTextChanged(Editable s) {  
            	// The limit counts bytes, not characters: String.getBytes uses the platform
            	// charset, which is UTF-8 on Android. For example, 11 characters of 3 bytes each
            	// give 33 bytes, and the edit is rolled back. Setting the restored text fires this
            	// watcher again, but the restored text is within the limit, so it stops.
            	if (s.toString().getBytes().length > 32) {
					mSsid.setText(lastInput);
					mSsid.setSelection(mSsid.getText().length());
					return;
				}
            }  
        });

		// The switch takes effect at once, with no Save needed: it sets enable and sends the whole
		// config. If the permission check fails, the config is reloaded so the checkbox returns to
		// the device's stored state.
		mIsOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!PermissionManager.checkPermission(1001)){
					refreshData();
					refreshUI();
				}else if (mApConfig != null) {
					mApConfig.enable = (byte) (mIsOpen.isChecked() ?  1 : 0);
					int ret = CLib.ClSetApConfig(mHandle, mApConfig);
					if (ret != 0) {
						CLib.showRSErro(getBaseContext(), ret);
					}
				}
			}
		});
	}

	/**
	 * SSID checks come first: it must not be empty and must be at most 32 bytes. An empty password
	 * means an open hotspot. Otherwise the password must be 8–64 bytes and the hotspot is
	 * encrypted. A password error overwrites an SSID error, so only the last message is shown; for
	 * example, an empty SSID with password "abc" shows "too short". If mApConfig is null, nothing
	 * is checked, shown or sent.
	 */
	protected void onSaveClick() {
		String msg = "";
		String ssid_ = mSsid.getText().toString();
		String psd_ = mPwd.getText().toString();
		if (TextUtils.isEmpty(ssid_)) {
			msg = getString(R.string.health_enter_name);
		} else if (ssid_.getBytes().length > 32) {
			msg = getString(R.string.wifi_hotposts_ssid_too_long);
		}
		if (mApConfig != null) {
			if (TextUtils.isEmpty(psd_)) {
				// is_enc changes only when no error has been found so far.
				if (TextUtils.isEmpty(msg)) {
					mApConfig.is_enc = 0;
				}
			} else {
				if (psd_.getBytes().length < 8) {
					msg = getString(R.string.wifi_hotposts_psd_too_short);
				} else if (psd_.getBytes().length > 64) {
					msg = getString(R.string.wifi_hotposts_psd_too_long);
				}
				if (TextUtils.isEmpty(msg)) {
					mApConfig.is_enc = 1;
				}
			}
			// These fields are written into the device's config object only when msg is empty,
			// just before the send.
			if (TextUtils.isEmpty(msg)) {
				// The channel encoding works like this: selectedMode 0 sets channle_mode 0 (auto)
				// and leaves channel unchanged. Any other value sets channle_mode 1 and channel to
				// that number, so 6 gives mode 1, channel 6.
				mApConfig.ssid = ssid_;
				mApConfig.pwd = psd_;
				mApConfig.pow = (byte) PowerMode;
				if (selectedMode == 0) {
					mApConfig.channle_mode = (byte) selectedMode;
				} else {
					mApConfig.channle_mode = 1;
					mApConfig.channel = (byte) selectedMode;
				}

				int ret = CLib.ClSetApConfig(mHandle, mApConfig);
				// On success, a page with a title closes itself. A page without a title (embedded)
				// stays open and shows a toast.
				if (ret == 0) {
					if (mIsShowTitle) {
						finish();
					} else {
						AlertToast.showAlert(this, getString(R.string.common_success));
					}
				} else {
					// Every non-zero result gives the same invalid-parameter message.
					AlertToast.showShortAlert(this, getString(R.string.common_err_invlid_param));
				}

			} else if (isPageVisible) {
				// The error dialog appears only while the page is visible, so a broadcast-started
				// save on a hidden page shows nothing. The dialog is half the screen width.
				mDialog = new NoticeDialog(this, null, msg);
				WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
				lp.width = (int) (ScreenUtil.getScreenWidth() * 0.5);
				mDialog.getWindow().setAttributes(lp);
				mDialog.show();
			}
		}

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == mChannal) {
			showTempeDialog();
		} else if (v == mMode) {
			// The selector is made visible before either animation so that the animation can be
			// seen. isOpened is flipped first, so the end listener then hides the selector when it
			// is now closed.
			if (isOpened) {
				mModeSelector.setVisibility(View.VISIBLE);
				isOpened = false;
				mModeIcon.setColorFilter(getResources().getColor(R.color.gray));
				mModeSelector.startAnimation(mOpenAnim);
			} else {
				mModeSelector.setVisibility(View.VISIBLE);
				isOpened = true;
				mModeIcon.setColorFilter(getResources().getColor(R.color.main_color));
				mModeSelector.startAnimation(mCloseAnim);
			}
		} else if (v == mModeEnvir) {
			// Tapping a power row only changes PowerMode and its check mark; the device is updated
			// on Save.
			PowerMode = 1;
			setPowerLayout(PowerMode);
		} else if (v == mModeNormal) {
			PowerMode = 2;
			setPowerLayout(PowerMode);
		} else if (v == mModeThrouthWall) {
			PowerMode = 3;
			setPowerLayout(PowerMode);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag keeps the receiver from being unregistered twice and lets onResume register it
		// again.
		if (isRegisterBroad) {
			mBroadcastManager.unregisterReceiver(broadcastReceiver);
			isRegisterBroad = false;
		}
	}

	private void refreshData() {
		// isPhoneUser is declared in the base class.
		mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if (mDevInfo != null) {
			// If the device or its AP config is missing, mApConfig keeps its previous value, or
			// stays null.
			if (mDevInfo.com_udp_info != null && mDevInfo.com_udp_info.ap_config != null) {
				mApConfig = mDevInfo.com_udp_info.ap_config;
			}
		}
	}

	/**
	 * Holds the wheel position until it is confirmed; cancelling the dialog leaves selectedMode as
	 * it was.
	 */
	private int mPreSelIndex = 0;

	private void showTempeDialog() {
		// A wheel index is also the channel number, because getItems lists "auto" at index 0 and
		// then channels 1–13 at indexes 1–13.
		CustomWheelViewHelper.CustomWheelItem wheelItem = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(getItems()).currentValue(selectedMode);
		mPreSelIndex = selectedMode;
		List<CustomWheelViewHelper.CustomWheelItem> lst = new ArrayList<>();
		lst.add(wheelItem);
		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

			@Override
			public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int idx, String value,
					int curr) {
				mPreSelIndex = curr;
			}

			@Override
			public void onSure(String... values) {
				selectedMode = mPreSelIndex;
				if (selectedMode == 0) {
					mChannalText.setText(getString(R.string.appli_air_mode_auto));
				} else {
					mChannalText.setText(String.format(
							getString(R.string.rf_gw_s4_ap_config_channal),
							String.valueOf(selectedMode)));
				}
			}
		};
		CustomWheelViewHelper.showCustomWheelDialog(this,
				getString(R.string.rf_gw_s4_ap_config_wifi_channal), lst, listener);
	}

	// 获取所有可选信道
	private ArrayList<String> getItems() {
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.appli_air_mode_auto));
		// Together with "auto" this makes 14 entries.
		for (int i = 1; i <= 13; i++) {
			items.add(String.valueOf(i));
		}
		return items;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered, then the config is loaded, then the views are filled, so a
		// broadcast can only save after this runs.
		registerReceiver();
		refreshData();
		refreshUI();
	}

	private void refreshUI() {
		if (mApConfig != null) {
			mSsid.setText(mApConfig.ssid);
			mPwd.setText(mApConfig.pwd);
			// channle_mode 0 means auto, and the wheel maps auto to index 0.
			if (mApConfig.channle_mode == 0) {
				selectedMode = 0;
				mChannalText.setText(getString(R.string.appli_air_mode_auto));
			} else {
				selectedMode = mApConfig.channel;
				mChannalText.setText(String.format(
						getString(R.string.rf_gw_s4_ap_config_channal),
						String.valueOf(mApConfig.channel)));
			}
			// PowerMode is kept in step with the device, so a save without touching the power rows
			// sends the current power mode back.
			PowerMode = mApConfig.pow;
			setPowerLayout(mApConfig.pow);
			// The selector keeps its open or closed state across refreshes.
			if(isOpened) {
				mModeSelector.setVisibility(View.VISIBLE);
			}else{
				mModeSelector.setVisibility(View.GONE);
			}
			mIsOpen.setChecked(mApConfig.enable == 1);
		}
	}

	private void registerReceiver() {
		if (!isRegisterBroad) {
			IntentFilter intent = new IntentFilter("broadcast_hotspost_setting");
			mBroadcastManager.registerReceiver(broadcastReceiver, intent);
			isRegisterBroad = true;
		}
	}

	private void setPowerLayout(int mode) {
		// All three check marks are hidden first. Mode 1 and mode 2 each show their own row, and
		// any other value, such as 3 or 0, shows the through-wall row.
		mEnvirSelet.setVisibility(View.GONE);
		mNormalSelet.setVisibility(View.GONE);
		mThrouthSelet.setVisibility(View.GONE);
		if (mode == 1) {
			mModeText.setText(R.string.rf_gw_s4_ap_config_enronmental_pro);
			mEnvirSelet.setVisibility(View.VISIBLE);
		} else if (mode == 2) {
			mModeText.setText(R.string.rf_gw_s4_ap_config_normal);
			mNormalSelet.setVisibility(View.VISIBLE);
		} else {
			mModeText.setText(R.string.rf_gw_s4_ap_config_throug);
			mThrouthSelet.setVisibility(View.VISIBLE);
		}
	}

}
