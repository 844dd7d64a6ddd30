/*
 * Creates or edits a device's Wi-Fi AP template: SSID, password, channel (auto or 1–13) and power
 * mode (1, 2 or 3). The handle, create/edit type, template id and name arrive as intent extras. On
 * each start, refreshData picks the matching template from the device's UDP info in edit mode, or
 * a blank one. refreshUI then copies that template into the views. The channel wheel dialog and
 * the power rows update selectedMode and PowerMode. onSaveClick validates the input, writes the
 * values into the template and passes it to CLib.ClSaPublicConfigApTemplet, finishing with
 * RESULT_OK when the call returns 0.
 */
package com.galmevo.ifanbox;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApTemplate;
import com.ixnezo.clib.CommUdpInfo;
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

public class IFanBoxWlanSettingActivity extends BaseActivity {

	private Bundle intentExtras;
	private EditText mSsid;
	private EditText mPwd;
	private RelativeLayout mChannal;
	private TextView mChannalText;
	private RelativeLayout mMode;
	private TextView mModeText;
	private LinearLayout mModeSelector;
	private RelativeLayout mModeEnvir;
	private TextView mEnvirSelet;
	private RelativeLayout mModeNormal;
	private TextView mNormalSelet;
	private RelativeLayout mModeThrouthWall;
	private TextView mThrouthSelet;
	private TranslateAnimation mOpenAnim;
	private TranslateAnimation mCloseAnim;
	private ImageView mModeIcon;
	private View mModeLine;
	/**
	 * The template being shown. It is filled by refreshData and changed by refreshUI (name, on
	 * create) and by onSaveClick.
	 */
	private CommApTemplate commApTemplate = null;
	private NoticeDialog mDialog;
	private Button btnNext;
	private int mHandle;
	private int mType;
	private String name;
	private byte apTemplateId;
	public static final int TYPE_UNKNOW = 0;
	public static final int TYPE_CREATE = 1;
	public static final int TYPE_EDIT = 2;
	public static final String TYPE_KEY = "type";
	/**
	 * The SSID text before the latest edit, restored when an edit pushes the SSID past 32 bytes.
	 */
	private String lastInput;
	/**
	 * Channel choice: 0 means auto and 1–13 is the channel. It equals the wheel index because
	 * getItems puts auto at index 0.
	 */
	private int selectedMode;
	/**
	 * 1, 2 or 3 once a row is tapped. A template value other than 1 or 2 is shown as the third
	 * row.
	 */
	private int PowerMode;
	/**
	 * Whether the power-mode selector is expanded. mAnimListener reads it to set the final
	 * visibility.
	 */
	private boolean isOpened = false;
	/**
	 * The wheel index last scrolled to. It is copied into selectedMode only when the dialog is
	 * confirmed.
	 */
	private int mPreSelIndex;


	/**
	 * Without extras, the fields keep their defaults (handle 0, TYPE_UNKNOW), so refreshData
	 * builds a blank template.
	 */
	private void getIntentData() {
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			mHandle = intentExtras.getInt("handle", 0);
			mType = intentExtras.getInt(TYPE_KEY, TYPE_UNKNOW);
			apTemplateId = intentExtras.getByte(IFanBoxControlActivity.KEY_AP_TEMPLATE_ID);
			name=intentExtras.getString(IFanBoxControlActivity.KEY_NAME,"");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_ifanbox_wlan_setting);
		setTitleVisibility(true);
		setTitle(getString(R.string.ifanbox_wlan_config));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so any unsaved text in the views is replaced by the template's
		// values.
		refreshData();
		refreshUI();
	}

	@Override
	protected void initSubView() {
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
		btnNext = (Button) findViewById(R.id.btn_next_or_ok);
		btnNext.setText(getString(R.string.common_complete));
		mModeIcon.setColorFilter(getResources().getColor(R.color.gray));

		setSubViewOnClickListener(mChannal);
		setSubViewOnClickListener(mMode);
		setSubViewOnClickListener(mModeNormal);
		setSubViewOnClickListener(mModeEnvir);
		setSubViewOnClickListener(mModeThrouthWall);
		setSubViewOnClickListener(btnNext);

		// Both animations move the selector down by its own height over 300 ms. mAnimListener sets
		// the final visibility from isOpened.
		mOpenAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mOpenAnim.setDuration(300);

		mCloseAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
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
				lastInput = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The byte count comes from getBytes, so multi-byte characters count more than
				// one. For example, eleven 3-byte characters give 33 bytes and are rejected.
				// Calling setText with lastInput runs this watcher again with text that fits.
				if (s.toString()
						.getBytes().length > 32) {
					mSsid.setText(lastInput);
					mSsid.setSelection(mSsid.getText().length());
				}
				// Done is enabled only while the SSID is non-empty. refreshUI's setText also runs
				// this check.
				if (TextUtils.isEmpty(s.toString())){
					btnNext.setEnabled(false);
				}else {
					btnNext.setEnabled(true);
				}
			}
		});

	}

	private void refreshData() {
		// Scans the first count items and takes the first whose idx matches. With no match, or
		// without template support, a blank template is used.
		if (mType == TYPE_EDIT) {		
				DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
				if (dev != null && dev.com_udp_info != null) {
					CommUdpInfo comm = dev.com_udp_info;
					if (comm.is_support_ap_templet && comm.ap_templet != null) {
						for (int i = 0; i < comm.ap_templet.count; i++) {
							if (comm.ap_templet.items[i].idx == apTemplateId) {
								commApTemplate = comm.ap_templet.items[i];
								break;
							}
						}
					}
				}
		}
		// Once set, the template is kept on later starts unless an edit-mode lookup replaces it.
		if (commApTemplate == null) {
			commApTemplate = new CommApTemplate();
		}
	}

	private void refreshUI() {
		if (commApTemplate != null) {
			// In create mode the template takes its name from the extras. In edit mode it keeps
			// the device's name.
			if (mType == TYPE_CREATE) {
				commApTemplate.name = name;
			}
			mSsid.setText(commApTemplate.ssid);
			mPwd.setText(commApTemplate.pwd);
			
			// ch_mode 0 means auto. Otherwise the channel number is both the wheel index and the
			// label, e.g. channel 6 is formatted into the channel string.
			if(commApTemplate.ch_mode == 0) {
				selectedMode = 0;
				mChannalText.setText(getString(R.string.appli_air_mode_auto));
			} else {
				selectedMode = commApTemplate.channel;
				mChannalText.setText(String.format(
						getString(R.string.rf_gw_s4_ap_config_channal),
						String.valueOf(commApTemplate.channel)));
			}
			PowerMode = commApTemplate.power;
			setPowerLayout(PowerMode);
			if (isOpened) {
				mModeSelector.setVisibility(View.VISIBLE);
			} else {
				mModeSelector.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * All three markers are hidden first, so exactly one is visible: 1 shows the first, 2 shows
	 * the second, and any other value shows the third.
	 */
	private void setPowerLayout(int powerMode) {
		mEnvirSelet.setVisibility(View.GONE);
		mNormalSelet.setVisibility(View.GONE);
		mThrouthSelet.setVisibility(View.GONE);
		if (powerMode==1) {
			mModeText
					.setText(R.string.rf_gw_s4_ap_config_enronmental_pro);
			mEnvirSelet.setVisibility(View.VISIBLE);
		} else  if (powerMode==2) {
			mModeText.setText(R.string.rf_gw_s4_ap_config_normal);
			mNormalSelet.setVisibility(View.VISIBLE);
		}else{
			mModeText.setText(R.string.rf_gw_s4_ap_config_throug);
			mThrouthSelet.setVisibility(View.VISIBLE);
		}
	}

	

	private void showTempeDialog() {
		CustomWheelViewHelper.CustomWheelItem hoursItem = CustomWheelViewHelper.buildWheelItem()
					.addDataSource(getItems()).currentValue(selectedMode); // set current showing value
		// Seeds the pending index so that confirming without scrolling keeps the current channel.
		mPreSelIndex = selectedMode;
		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
		items.add(hoursItem);
		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onSure(String ... data) {
				selectedMode = mPreSelIndex;
				if(selectedMode == 0) {
					mChannalText.setText(getString(R.string.appli_air_mode_auto));
				} else {
					mChannalText.setText(String.format(
							getString(R.string.rf_gw_s4_ap_config_channal),
							String.valueOf(selectedMode)));
				}
			}

			@Override
			public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelIndex, String currentTag, int orignalIndex) {
				mPreSelIndex = orignalIndex; // record current index
			}
		};
		CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.rf_gw_s4_ap_config_wifi_channal), items, listener);

	}
	/**
	 * Returns 14 entries: auto, then "1" to "13".
	 */
	private  ArrayList<String> getItems()
	{
		ArrayList<String> result=new ArrayList<String>();
		result.add(getString(R.string.appli_air_mode_auto));
		for(int i=1;i<=13;i++)
		{
			result.add(String.valueOf(i));
		}

		return result;
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == mChannal) {
			showTempeDialog();
		} else if (v == mMode) {
			// The flag flips on each tap, and the icon turns grey when collapsed and the main
			// colour when expanded. The selector stays visible while the animation runs and is
			// hidden at its end when collapsing.
			if (isOpened) {
				mModeSelector.setVisibility(View.VISIBLE);
				isOpened = false;
				mModeIcon
						.setColorFilter(getResources().getColor(R.color.gray));
				mModeSelector.startAnimation(mOpenAnim);
			} else {
				isOpened = true;
				mModeIcon.setColorFilter(getResources().getColor(
						R.color.main_color));
				mModeSelector.setVisibility(View.VISIBLE);
				mModeSelector.startAnimation(mCloseAnim);
			}
		} else if (v == mModeEnvir) {
			// Tapping a power row only changes PowerMode and the markers. The value is sent to the
			// device only on Done.
			PowerMode = 1;
			setPowerLayout(PowerMode);
		} else if (v == mModeNormal) {
			PowerMode = 2;
			setPowerLayout(PowerMode);
		} else if (v == mModeThrouthWall) {
			PowerMode = 3;
			setPowerLayout(PowerMode);
		} else if (v == btnNext) {
			onSaveClick();
		}
	}

	Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The final visibility is applied here because the animation itself does not set it.
			if (isOpened) {
				mModeSelector.setVisibility(View.VISIBLE);
			} else {
				mModeSelector.setVisibility(View.GONE);
			}
			mModeSelector.clearAnimation();
		}
	};

	/**
	 * Exits without doing anything if permission check 3101 fails. The SSID is checked first, then
	 * the password, and a password error overwrites an SSID error, so only one message is shown.
	 * The template fields are written even when validation fails.
	 */
	protected void onSaveClick() {
		if (PermissionManager.checkPermission(3101)) {
			if(commApTemplate==null){
				commApTemplate = new CommApTemplate();
			}
			String err="";
			String ssid = mSsid.getText().toString();
			String pwd = mPwd.getText().toString();
			if (TextUtils.isEmpty(ssid) ) {
				err=getString(R.string.health_enter_name);
			} else if  (ssid.getBytes().length> 32) {
				err=getString(R.string.wifi_hotposts_ssid_too_long);
			}
			// An empty password sets enc 0. Otherwise enc is 1 and the password must be 8–64
			// bytes, so "abc" (3 bytes) is reported as too short.
			if (TextUtils.isEmpty(pwd) ) {
				commApTemplate.enc = 0;
			} else {
				if(pwd.getBytes().length < 8) {
					err=getString(R.string.wifi_hotposts_psd_too_short);
				} else if(pwd.getBytes().length > 64) {
					err=getString(R.string.wifi_hotposts_psd_too_long);
				}
				commApTemplate.enc=1;
			}
			commApTemplate.ssid = ssid;
			commApTemplate.pwd = pwd;
			commApTemplate.power = (byte) PowerMode;
			commApTemplate.enable = 1;
			// Auto sets ch_mode 0 and leaves channel as it was. Channels 1–13 set ch_mode 1 and
			// fit in a byte.
			if (selectedMode == 0) {
				commApTemplate.ch_mode = (byte) selectedMode;
			} else {
				commApTemplate.ch_mode = 1;
				commApTemplate.channel = (byte) selectedMode;
			}
			if (TextUtils.isEmpty(err)) {
				// A return value of 0 is treated as success. Any other value keeps the screen open
				// and shows an invalid-parameter toast.
				if(CLib.ClSaPublicConfigApTemplet(mHandle, commApTemplate)==0)
				{
					setResult(RESULT_OK);
					this.finish();
				}else {
					AlertToast.showShortAlert(this,getString(R.string.common_err_invlid_param));
				}
			}else {
				mDialog=new NoticeDialog(this,null,err);
				WindowManager.LayoutParams params=mDialog.getWindow().getAttributes();
				// The dialog is half the screen width, e.g. 540 px on a 1080 px-wide screen.
				params.width=(int) (0.5*ScreenUtil.getScreenWidth());
				mDialog.getWindow().setAttributes(params);
				mDialog.show();

			}
		}

	}
}
