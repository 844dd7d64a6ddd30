package com.galmevo.base.cmpg;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.text.JustifyTextView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;

public final class CmpgAppAboutFragment extends BaseFragment {
	/** 显示APP名称 */
	private TextView mTxtAppName = null;
	/** 显示版权 */
	private TextView mTxtCopyRight = null;
	/** 用户接受条款，隐私政策 */
	private TextView mTxtPolicyTerms = null;
	/** 显示二维码下载链接 */
	private ImageView mImgVQRCode = null;
	/** 显示连接电话信息 */
	private TextView mTxtTel	= null;
	/** 显示连接QQ */
	private TextView mTxtQQ		= null;
	/** 显示连接邮件 */
	private TextView mTxtEmail	= null;
	/** 显示APP真实的版本 */
	private TextView mTxtVersion= null;
	/** 不显示二维码时显示APP的版本 */
	private TextView mTxtVersionV2 = null;
	/** 显示logo */
	private ImageView mImgVLogo = null;
	/** 科大讯飞语音技术声明 */
	private TextView mTxtSpeechDeclare = null;
	/** 用户感应 */
	private JustifyTextView mTxtInduction = null;

	/** 是否显示用户感应 */
	private boolean mShowMsgInduction = true;
	/** 是否显示二维码，决定版本显示在哪个控件中 */
	private boolean mShowQRCode = true;
	/** 是否显示版权信息 */
	private boolean mShowCopyright = true;

	/**
	 * Shared by the debug title button and the logo, so taps on both add to one count; it is reset
	 * to 0 whenever it reaches COUNT_CLICK_MAX.
	 */
	private int mClickCount = 0;
	private static final int COUNT_CLICK_MAX = 10;
	private static final int TIME_CLICK_INTERVAL_MS = 5 * 1000;
	/** 用户条款，隐私政策Url */
	private String mPolicyTermsUrl = null;


	/**
	 * Debug模式下在标题栏右侧添加按钮，连续点击10次后清空APP所有数据。
	 */
	private void addHintClearAppCache() {
		// Only debuggable builds get the button. Any existing right-hand title buttons are cleared
		// first so the button is not added twice.
		if (isFinishing()) {
			return;
		}

		if (BsLogicUtils.Apk.isApkDebuggable()) {
			// 首先清除标题最右边的按钮
			mCtrlBarHelper.clearRightAdded();

			mCtrlBarHelper.addRightTextButton(R.string.bsvw_about_empty_title, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap that BsLogicUtils.IntervalTime.clickInTime accepts for the 5-second
					// window raises the count; any other tap resets it. On the tenth counted tap a
					// toast is shown and the wipe runs 2000 ms later.
					if (BsLogicUtils.IntervalTime.clickInTime(TIME_CLICK_INTERVAL_MS)) {
						mClickCount++;
						if (mClickCount >= COUNT_CLICK_MAX) {
							mClickCount = 0;
                            AlertToast.showAlertCenter(getContext(), "即将清空所有数据，并退出APP。");
							// 退出APP
							postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    clearAppCache();
                                }
                            }, 2000);

						}

					} else {
						mClickCount = 0;
					}
				}
			});
		}
	}

	private void clearAppCache(){
		// ActivityManager.clearApplicationUserData exists only from API 19. It erases the app's
		// data and ends its process, so older systems do nothing here.
		if (PhoneInfo.AndroidSDK >= 19) {
			ActivityManager activityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager != null){
				activityManager.clearApplicationUserData();
			}
		}
	}
	
	/**
	 * 点击10下清除DNS缓存
	 */
	private void clickLogo() {
		// Unlike the debug button, logo taps have no time window, so ten taps at any pace trigger
		// the clean.
		mClickCount++;
		if (mClickCount >= COUNT_CLICK_MAX) {
			mClickCount = 0;
			int rs = Clib.jniCleanCacheDNS();
			// The native result is mapped through KitRs.clibRsMap, and only a mapped value of 0
			// shows the success message.
			showAlert(ThemeManager.getString(KitRs.clibRsMap(rs) == 0?
					R.string.bsvw_about_dns_clean_success : R.string.bsvw_about_dns_clean_failed));
		}
	}

	/**
	 * Joins the version name and git revision with a dot, prefixed by V, followed by the SDK
	 * version code in brackets.
	 */
	private String createAppVersion() {
		return "V" + BsLogicUtils.Apk.getAppVersionName() + "." + BsLogicUtils.Apk.getGitRevision()
				+ "(" + BsLogicUtils.Apk.getSdkVersionCode() + ")";
	}
	
	private void showCopyright() {
		if (mShowCopyright) {
			mTxtCopyRight.setVisibility(View.VISIBLE);
			mTxtCopyRight.setText(UiUtils.About.getCopyright(ShareData.sAppContext));
		} else {
			mTxtCopyRight.setVisibility(View.GONE);
		}
	}

	private void showMsgInduction() {
		mTxtInduction.setVisibility(mShowMsgInduction ? View.VISIBLE : View.GONE);
	}
	
	private void showQRCodeAndVersion() {
		if (mShowQRCode) {
			Bitmap logo = BitmapFactory.decodeResource(ThemeManager.getResources(), R.drawable.bsvw_cmpg_about_logo);
			String downloadUrl = SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_about_download_url),
					BsLogicUtils.Apk.getAppPackageName());
			// If encoding returns null, the QR image is left as it was.
			Bitmap bmp = SysUtils.QRCode.encode(downloadUrl, logo);
			if (bmp != null) {
				mImgVQRCode.setImageBitmap(bmp);
				mImgVQRCode.setVisibility(View.VISIBLE);
			}
			
			mTxtVersion.setVisibility(View.VISIBLE);
			mTxtVersion.setText(createAppVersion());
			mTxtVersionV2.setVisibility(View.GONE);

			// QQ and phone lines are hidden when their strings are empty. The email line keeps its
			// layout visibility in this branch and is hidden only when the QR code is off.
			mTxtQQ.setVisibility(SysUtils.Text.isEmpty(ThemeManager.getString(R.string.bsvw_about_connect_qq)) ?
					View.GONE : View.VISIBLE);
			mTxtTel.setVisibility(SysUtils.Text.isEmpty(ThemeManager.getString(R.string.bsvw_about_connect_tel)) ?
					View.GONE : View.VISIBLE);

		} else {
			mTxtVersion.setVisibility(View.GONE);
			mTxtVersionV2.setVisibility(View.VISIBLE);
			mTxtVersionV2.setText(createAppVersion());
			
			mImgVQRCode.setVisibility(View.GONE);
			mTxtQQ.setVisibility(View.GONE);
			mTxtTel.setVisibility(View.GONE);
			mTxtEmail.setVisibility(View.GONE);
		}
	}
	
	private void showSpeechDeclare() {
		// Shown only when speech is supported and the current language is Chinese.
		if (ShareData.sAppConfigHelper.isSupportSpeech()
				&& ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			mTxtSpeechDeclare.setVisibility(View.VISIBLE);
			// 						科大讯飞语音技术声明
			mTxtSpeechDeclare.setText(ThemeManager.getString(R.string.bsvw_about_speech_xunfei_tech_declare));
		} else {
			mTxtSpeechDeclare.setVisibility(View.GONE);
		}
	}

	private static final String KEY_SHOW_MSG_INDUCTION = "af.k.SHOW_MSG_INDUCTION";
	private static final String KEY_SHOW_QR_CODE  = "af.k.SHOW_QR_CODE";
	private static final String KEY_SHOW_COPY_RIGHT= "af.k.SHOW_COPY_RIGHT";
	
	/**
	 * Stores the three flags for initField to read, starts the page in SimpleActivity and then
	 * records an analytics click.
	 */
	public static void showThisPage(Context context, boolean showMsgInduction, boolean showQRCode, boolean showCopyRight) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bf.k.st", true);
		bundle.putBoolean(KEY_SHOW_COPY_RIGHT, showCopyRight);
		bundle.putBoolean(KEY_SHOW_QR_CODE, showQRCode);
		bundle.putBoolean(KEY_SHOW_MSG_INDUCTION, showMsgInduction);
		SimpleActivity.startFragment(context, CmpgAppAboutFragment.class, bundle);
		// 埋点
		UserAnalysisAgent.Click.about(context);
	}
	
	@Override
	protected void setContent() {
		setContentView(R.layout.bsvw_layout_cmpg_about);
	}

	@Override
	protected boolean initDatas() {
		return true;
	}

	@Override
	protected void initField() {
		// Missing keys default to true, so a bundle without them shows every section.
		mShowMsgInduction = mExtra.getBoolean(KEY_SHOW_MSG_INDUCTION, true);
		mShowQRCode = mExtra.getBoolean(KEY_SHOW_QR_CODE, true);
		mShowCopyright = mExtra.getBoolean(KEY_SHOW_COPY_RIGHT, true);

		if (mShowTitle) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_about_about_us));
		}
		addHintClearAppCache();
		// Read here because initView decides from it whether the policy link is shown.
		mPolicyTermsUrl = UiShareData.sPrivProvider.getPolicyTermsUrl();
	}

	@Override
	protected void initView() {
		mTxtAppName = (TextView) findViewById(R.id.bsvw_txt_about_app_name);
		mTxtCopyRight = (TextView) findViewById(R.id.bsvw_txt_about_copyright);
		mTxtPolicyTerms = (TextView) findViewById(R.id.bsvw_txt_about_policy_terms);

		mImgVQRCode = (ImageView) findViewById(R.id.bsvw_imgv_qr_code);

		mTxtTel = (TextView) findViewById(R.id.bsvw_txt_about_tel);
		mTxtQQ = (TextView) findViewById(R.id.bsvw_txt_about_qq);
		mTxtEmail = (TextView) findViewById(R.id.bsvw_txt_about_email);
		mTxtVersion = (TextView) findViewById(R.id.bsvw_txt_about_local_version);

		mTxtVersionV2 = (TextView) findViewById(R.id.bsvw_txt_about_local_version_v2);
		mImgVLogo = (ImageView) findViewById(R.id.bsvw_imgv_logo);

		mTxtSpeechDeclare = (TextView) findViewById(R.id.bsvw_txt_about_speech_declare);
		mTxtInduction = (JustifyTextView) findViewById(R.id.bsvw_txt_about_induction);

		// INVISIBLE keeps the link's space in the layout while hiding it when there is no URL.
		if (mTxtPolicyTerms != null && SysUtils.Text.isEmpty(mPolicyTermsUrl)) {
			mTxtPolicyTerms.setVisibility(View.INVISIBLE);
		}
		// Registered views are delivered to baseViewOnClickListerCallBack below.
		setOnClickListener(mTxtPolicyTerms, mImgVLogo);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		if (v == mImgVLogo) {
			clickLogo();
		} else if (v == mTxtPolicyTerms) {
			CmpgWebViewFragment.showPolicyTermsPage(getContext(), mPolicyTermsUrl);
		}
	}


	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		
		// Runs on each refresh, so every section's visibility follows the flags read in initField.
		mTxtAppName.setText(getStringSafely(R.string.app_name));
		showSpeechDeclare();
		showMsgInduction();
		showQRCodeAndVersion();
		showCopyright();
	}
}
