/*
 * Collects a Wi-Fi password for a given network name and applies it to the device at mHandle,
 * optionally followed by a WAN configuration. showThisPage packs the handle, the network name and
 * the optional config into a bundle and starts the page for a result. initField reads them back,
 * and the next button runs gotoNextPage, which calls the native Wi-Fi reset and then the WAN
 * config. Only when every call maps to 0 does it return RESULT_OK with the network name and
 * finish.
 */
package com.galmevo.mcbgw.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public class McbGwInputPwdFragment extends BaseFragment {
	private ClearableLinedEditText mCleText;
	private Button mBtnNext;
	//当前网络名称
	private String mSsid;
	//WAN配置,可为空
	private ClibWanConfigReqItem mConfigReqItem;

	private static final String KEY_SSID = "k.ssid";
	private static final String KEY_WAN_CONFIG = "k.wan.config";


	/**
	 * 显示此界面
	 * @param fragment 来源界面
	 * @param commGwHandle 网关句柄
	 * @param ssid 网络名
	 * @param configReqItem WAN配置,可为空
	 */
	public static void showThisPage(BaseFragment fragment, int commGwHandle, String ssid,
									ClibWanConfigReqItem configReqItem){
		Bundle bundle = new Bundle();
		// The "bf.k.st" flag and the handle go in under fixed keys next to this page's own keys;
		// the WAN config is added only when present, so initField sees null for it otherwise.
		bundle.putBoolean("bf.k.st", true);
		bundle.putInt("bf.k.handle", commGwHandle);
		bundle.putString(KEY_SSID, ssid);
		if (configReqItem != null){
			bundle.putSerializable(KEY_WAN_CONFIG, configReqItem);
		}
		// The result comes back to the calling fragment under request code 255.
		SimpleActivity.startFragmentForResult(fragment, McbGwInputPwdFragment.class, bundle,
				255);
	}

	@Override
	protected void initField() {
		Bundle args = mExtra;
		mSsid = args.getString(KEY_SSID);
		// A missing config or an object of another type leaves mConfigReqItem null, which later
		// skips the WAN call.
		Serializable serializable = args.getSerializable(KEY_WAN_CONFIG);
		if (serializable instanceof ClibWanConfigReqItem) {
			mConfigReqItem = (ClibWanConfigReqItem)serializable;
		}
		mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(mSsid));
	}

	@Override
	protected void initView() {
		mCleText = (ClearableLinedEditText) findViewById(R.id.clearable_edittext_edt_input);
		mBtnNext = (Button) findViewById(R.id.btn_ssid_next);

		setOnClickListener(mBtnNext);

		mBtnNext.setEnabled(false);
		mCleText.setHint(ThemeManager.getString(R.string.mbgw_network_input_wifi_pwd));
		mCleText.setInputTextSize(16);
		mCleText.setShowLenLimit(true);
		mCleText.setShowCrossDel(true);
		// The input caps passwords at 32 characters, and gotoNextPage rejects fewer than 8, so
		// accepted lengths are 8 to 32.
		mCleText.setMaxLength(32);
		EditText edtInput = mCleText.getInputEditView();

		edtInput.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
		edtInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edtInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mCleText.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			@Override
			public void onChanged(String oldChar, String newChar) {
				// The button is enabled only while the field is non-empty; length is checked only
				// on click.
				mBtnNext.setEnabled(!TextUtils.isEmpty(newChar));
			}
		});
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.mbgw_fragment_input_pwd);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		if(view == mBtnNext){
			gotoNextPage();
		}
	}

	private void gotoNextPage() {
		String newWifipsd = mCleText.getInputText();
		if (newWifipsd.length() < 8) {
			showAlert(ThemeManager.getString(R.string.mbgw_network_error_no_wifipsd_short));
			return;
		}
		// Native call results are mapped through clibRsMap before being compared with 0.
		int nRet = Clib.jniResetDevWiFi(mHandle, mSsid, newWifipsd);
		nRet = KitRs.clibRsMap(nRet);
		//如果SSID和密码成功设置,再下发WAN配置
		if (nRet == 0 && mConfigReqItem != null) {
			nRet = Clib.jniCtrlWanConfig(mHandle, JniUtil.toJniClassName(ClibWanConfigReqItem.class), mConfigReqItem);
			nRet = KitRs.clibRsMap(nRet);
		}
		// If either call fails, the page stays open with no message. A Wi-Fi reset that already
		// succeeded is not undone when the WAN call fails.
		if (nRet == 0){
			Intent ret = new Intent();
			ret.putExtra("ssid", mSsid);
			setResult(Activity.RESULT_OK, ret);
			finish();
		}
	}

	@Override
	protected boolean initDatas() {
		// A missing or empty network name makes data setup report failure.
		return !SysUtils.Text.isEmpty(mSsid);
	}
}
