package com.galmevo.airplug;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.Zxing.encoding.EncodeHandler;
import com.ixnezo.view.AlertToast;
import com.galmevo.view.text.JustifyTextView;

/**
 * app 关于页面
 */
public class AppAboutNewActivity extends BaseActivity {

    /**
     * Tap count shared by the logo DNS-cache gesture and the debug clear-data gesture; each
     * counter goes back to zero once it reaches this value.
     */
    private static final int CLEAR_DNS_CACHE_CLICK_COUNT = 5;

    private ImageView mIvLogo;
    private ImageView mIvQrCode;
    private TextView mTvAppName;
    private JustifyTextView mTvMessage;
    private TextView mTvVersion;
    private TextView mTvVersionPublic;
    private TextView mTvConnectTEL;
    private TextView mTvConnectQQ;
    private TextView mTvConnectEmail;
    private TextView mTvCopyright;
    private TextView mTvPrivacyPolicy;
    private TextView mTvSpeechTechDeclare;

    /**
     * Logo taps toward a DNS cache clean; unlike mClickCounter it has no time window, so taps add
     * up across any delay until the fifth.
     */
    private int clickCount;
    /**
     * Taps on the debug title button; reset whenever AppTimerManager.clickInTime(5000) reports a
     * tap outside its window.
     */
    private int mClickCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_about_us_local_info_new);
        // Returns at once when the activity is finishing or the APK is not debuggable, so other
        // builds get no extra title button.
        addHintClearAppCache();

    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.sys_settings_about));

        mIvLogo = (ImageView) subFindViewById(R.id.about_img_logo);
        mTvAppName = (TextView) subFindViewById(R.id.about_txt_app_name);
        mTvMessage = (JustifyTextView) subFindViewById(R.id.about_txt_message);
        mIvQrCode = (ImageView) subFindViewById(R.id.about_img_qr_code);
        mTvConnectTEL = (TextView) subFindViewById(R.id.about_txt_connect_way_tel);
        mTvConnectQQ = (TextView) subFindViewById(R.id.about_txt_connect_way_qq);
        mTvConnectEmail = (TextView) subFindViewById(R.id.about_txt_connect_way_email);
        mTvVersion = (TextView) subFindViewById(R.id.about_txt_local_version);
        mTvVersionPublic = (TextView) subFindViewById(R.id.about_txt_local_version_public);
        mTvPrivacyPolicy = (TextView) subFindViewById(R.id.about_txt_privacy_policy);
        mTvCopyright = (TextView) subFindViewById(R.id.about_txt_local_copyright);
        mTvSpeechTechDeclare = (TextView) subFindViewById(R.id.about_txt_xinfei_speech_declare);

        setOnClickListner(mIvLogo, mTvPrivacyPolicy);
        refreshUi();

        checkShowXfSpeechDeclare();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // Only the logo and privacy-link ids are handled here; any other id falls through to the
        // base handling only.
        if (R.id.about_img_logo == id) {
            onClickLogo();
        } else if (R.id.about_txt_privacy_policy == id) {
            UIHelper.showPrivacyPolicyPage(this);
        }
    }

    /**
     * The speech declaration is explicitly set GONE unless the UI language is Chinese and speech
     * control is supported.
     */
    private void checkShowXfSpeechDeclare() {
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)
                && ConfigUtils.is_support_speech_control) {
            mTvSpeechTechDeclare.setVisibility(View.VISIBLE);
        } else {
            mTvSpeechTechDeclare.setVisibility(View.GONE);
        }
    }

    /**
     * debug 包在标题栏添加隐藏按钮，限定时间内连续点击后清空应用数据
     */
    private void addHintClearAppCache() {
        if (isFinishing() || !MyUtils.isApkDebugable(this)) {
            return;
        }
        addTitleButton("      ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: five taps each inside the window count 1 to 5, and the fifth runs
                // clearAppCache and resets to 0; an out-of-window tap resets to 0 and is not
                // itself counted.
                if (AppTimerManager.clickInTime(5000)) {
                    mClickCounter++;
                    if (mClickCounter >= CLEAR_DNS_CACHE_CLICK_COUNT) {
                        mClickCounter = 0;
                        clearAppCache();
                    }
                } else {
                    mClickCounter = 0;
                }
            }
        });
    }

    private void clearAppCache() {
        // clearApplicationUserData exists only from API 19, so on older devices the gesture does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
        }
    }

    private void onClickLogo() {
        clickCount ++;
        if (clickCount >= CLEAR_DNS_CACHE_CLICK_COUNT) {
            clickCount = 0;

            // Only a return of 0 counts as success; any other value shows the failure toast.
            if (CLib.ClDnsCacheClean() == 0) {
                AlertToast.showShortAlert(getApplicationContext(), getString(R.string.dns_cache_clean_success));
            } else {
                AlertToast.showShortAlert(getApplicationContext(), getString(R.string.dns_cache_clean_failed));
            }
        }
    }
    
    /**
     * The QR bitmap is set in refreshQrCode, but whether the QR view is visible is decided later
     * in refreshAppVersion.
     */
    private void refreshUi() {
        refreshMessage();
        refreshQrCode();
        refreshConnectWay();
        refreshPrivacyPolicy();
        refreshAppVersion();
        refreshCopyright();
    }

    /**
     * 刷新隐私政策入口
     */
    private void refreshPrivacyPolicy() {
        // The view is only ever made visible here; with the flag off it keeps the visibility the
        // layout gives it.
        if (ConfigUtils.is_support_show_privacy_policy) {
            mTvPrivacyPolicy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新联系方式
     */
    private void refreshConnectWay() {
        if (ConfigUtils.is_new_app_about_public) {
            // 公版不显示联系方式
            mTvConnectTEL.setVisibility(View.GONE);
            mTvConnectQQ.setVisibility(View.GONE);
        } else {
            mTvConnectTEL.setVisibility(View.VISIBLE);
            mTvConnectQQ.setVisibility(View.VISIBLE);
        }

        // For OEM builds each contact line shows only if its string resource is non-empty,
        // overriding the choice above; the email line's visibility is changed only in this branch.
        if (ConfigUtils.is_auto_build_oem) {
            String tel, qq, email;
            tel = getString(R.string.v3_app_about_local_connect_tel);
            qq = getString(R.string.v3_app_about_local_connect_qq);
            email = getString(R.string.v3_app_about_local_connect_email);

            mTvConnectTEL.setVisibility(TextUtils.isEmpty(tel) ? View.GONE : View.VISIBLE);
            mTvConnectQQ.setVisibility(TextUtils.isEmpty(qq) ? View.GONE : View.VISIBLE);
            mTvConnectEmail.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 刷新应用版本信息
     */
    private void refreshAppVersion() {
        StringBuilder sb = new StringBuilder();
        // Example: local version "2.3", version code 45 and svn 1024 give "V2.3.45(1024)"; the svn
        // part is left off when ClGetInfo returns null.
        sb.append("V").append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode());
        CLibInfo cLibInfo = CLib.ClGetInfo();
        if (cLibInfo != null) {
            sb.append("(").append(String.valueOf(cLibInfo.svn)).append(")");
        }

        // Public builds put the text in the separate public label and hide the QR code; other
        // builds use the normal label.
        if (ConfigUtils.is_new_app_about_public) {
            mTvVersion.setVisibility(View.GONE);
            mIvQrCode.setVisibility(View.GONE); // 隐藏二维码;
            mTvVersionPublic.setVisibility(View.VISIBLE);
            mTvVersionPublic.setText(sb.toString());
        } else {
            mTvVersion.setText(sb.toString());
            mTvVersion.setVisibility(View.VISIBLE);
            mTvVersionPublic.setVisibility(View.GONE);
        }
        // OEM builds hide the QR code whatever the public flag says.
        if (ConfigUtils.is_auto_build_oem) {
            mIvQrCode.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新公司版权信息
     */
    private void refreshCopyright() {
        if (ConfigUtils.is_new_app_about_public) {
            mTvCopyright.setVisibility(View.GONE);
        } else {
            mTvCopyright.setVisibility(View.VISIBLE);
            mTvCopyright.setText(MyUtils.getCopyright(getApplicationContext()));
        }
        if (ConfigUtils.is_auto_build_oem) {
            mTvCopyright.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新说明信息
     */
    private void refreshMessage() {
        if (ConfigUtils.is_new_app_about_public) {
            mTvMessage.setVisibility(View.GONE);
        } else {
            mTvMessage.setVisibility(View.VISIBLE);
        }
        // OEM builds always show the message, even when the public flag hid it.
        if (ConfigUtils.is_auto_build_oem) {
            mTvMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新二维码
     */
    private void refreshQrCode() {
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // Encodes the download URL string with the launcher icon; if encode returns null the view
        // keeps its layout image.
        Bitmap bitmap = EncodeHandler.encode(getString(R.string.v3_app_about_app_download_url), iconBitmap, false);
        if (bitmap != null) {
            mIvQrCode.setImageBitmap(bitmap);
        }
    }
}
