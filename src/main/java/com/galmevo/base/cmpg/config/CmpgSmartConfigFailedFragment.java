/*
 * Shows the failure screen of the setup flow, with title, description and buttons chosen by a
 * style number passed under "type" in the start Bundle. The style and the unknown-SSID-encoding
 * flag from SmartConfigDataBundle decide which of up to three buttons appear: exit, retry through
 * the hotspot page, or try another charset. If the phone is not on Wi-Fi when the view is built, a
 * wait dialog of up to 10 s is shown, and refreshNetWorkStat dismisses it as soon as Wi-Fi
 * returns.
 */
package com.galmevo.base.cmpg.config;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.R;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.wukit.smartconfig.SmartConfigDataBundle;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmpgSmartConfigFailedFragment extends CmpgApBaseFragment {
    /** 未搜索到设备 */
    public static final int STYLE_NORMAL = 0;
    /** 未搜索到设备，返回退出配网 */
    public static final int STYLE_NORMAL_EXIT = 1;
    /** 尝试开启ap失败 */
    public static final int STYLE_NORMAL_EXIT_AP_OPEN = 2;
    /** 尝试关闭ap失败 */
    public static final int STYLE_NORMAL_EXIT_AP_CLOSE = 3;
    /** 未搜索到设备，尝试其他方式 */
    public static final int STYLE_TRY_EVERYTHING = 4;
    /** 设备登录失败 */
    public static final int STYLE_LOGIN_FAILED = 5;

    /**
     * Read from the "type" extra; Bundle.getInt gives 0, which is STYLE_NORMAL, when the key is
     * missing.
     */
    private int mStyle;

    /**
     * Default to empty strings, so a style matched by no case shows empty texts.
     */
    private String mTitle = "";
    private String mDesc = "";

    // 常用字符串
    /** ap权限提示 */
    private String mDescApPermission;

    private String mTitleCloseApFailed;
    private String mTitleOpenApFailed;
    private String mTitleSearchNothing;
    private String mTitleLoginFailed;
    private String mDescFailed;

    /**
     * 连续等待的wifi打开时间
     */
    private static final int SF_DELAY_OPEN_WIFI = 10 * 1000;
    // 不规范编码
    private boolean isUnknownEncoding;

    /**
     * @param style {@link #STYLE_NORMAL}
     */
    public static void showThisPage(@NonNull Context context, int style) {
        Bundle extra = new Bundle();
        // Stored under "type", the key that initField reads back into mStyle.
        extra.putInt("type", style);
        SimpleActivity.startFragment(context, CmpgSmartConfigFailedFragment.class, extra);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        super.initField();
        mStyle = mExtra.getInt("type");
        // Resolved once here, and consulted by initNormalStyle and initNormalExitStyle to add the
        // charset button.
        isUnknownEncoding = SmartConfigDataBundle.getInstance().isUnknownEncodingSsid();

        mTitleSearchNothing = getStringSafely(R.string.bsvw_smart_config_no_search_dev);
        mTitleOpenApFailed = getStringSafely(R.string.bsvw_config_open_ap_failed);
        mTitleCloseApFailed = getStringSafely(R.string.bsvw_config_close_ap_failed);
        mTitleLoginFailed = getStringSafely(R.string.bsvw_comm_login_failed);
        mDescApPermission = getStringSafely(R.string.bsvw_config_ap_permission);
        mDescFailed = getStringSafely(R.string.bsvw_smart_config_remind_content);

    }

    @Override
    protected void initView() {
        super.initView();
        initViewAction();
        // Only a phone without Wi-Fi at this point gets the wait dialog.
        if (SysUtils.Net.getNetState() != NetUtil.NetState.WIFI) {
            // 尝试10s连接到原有wifi接入点
            showWaitDialog("", SF_DELAY_OPEN_WIFI);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_cmpg_ap_config_failed);
    }

    /**
     * 初始化界面展示
     */
    private void initViewAction() {
        // A style matched by no case sets up no buttons but still gets the failure image below.
        switch (mStyle) {
            case STYLE_NORMAL:
                mTitle = mTitleSearchNothing;
                mDesc = "";
                initNormalStyle();
                break;

            case STYLE_NORMAL_EXIT:
                mTitle = mTitleSearchNothing;
                mDesc = "";
                initNormalExitStyle();
                break;

            case STYLE_NORMAL_EXIT_AP_OPEN:
                mTitle = mTitleOpenApFailed;
                mDesc = mDescApPermission;
                initNormalExitStyle();
                break;

            case STYLE_NORMAL_EXIT_AP_CLOSE:
                mTitle = mTitleCloseApFailed;
                mDesc = mDescApPermission;
                initNormalExitStyle();
                break;

            case STYLE_TRY_EVERYTHING:
                mTitle = mTitleSearchNothing;
                mDesc = mDescFailed;
                initExitStyle();
                break;

            case STYLE_LOGIN_FAILED:
                mTitle = mTitleLoginFailed;
                // mDesc keeps its empty default for a login failure.
                initNormalExitStyle();
                break;
        }

        // Applied after the switch, so each style shares the image and text setup.
        mIvImg.setImageResource(R.drawable.bsvw_sc_ap_cg_falied);
        mIvImg.setVisibility(View.VISIBLE);
        mTvTitle.setText(mTitle);
        mTvDesc.setText(mDesc);
    }

    /**
     * 仅退出一个按钮
     */
    private void initExitStyle() {
        initExtiBtn(mBtnSc1);
    }

    // 退出配网按钮
    private void initExtiBtn(Button button) {
        button.setVisibility(View.VISIBLE);
        // ARGB black with alpha 0x99, about 60% opacity, setting the exit button apart from the
        // main-colour buttons.
        button.setTextColor(0x99000000);
        button.setText(getStringSafely(R.string.bsvw_comm_exit));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 展示退出 样式
     */
    private void initNormalExitStyle() {
        // With an unknown SSID encoding, the charset button is placed between exit and hotspot,
        // which gives three buttons instead of two.
        if (isUnknownEncoding) {
            initExtiBtn(mBtnSc1);
            initOtherWayBtn(mBtnSc2);
            initApBtn(mBtnSc3);
        } else {
            initExtiBtn(mBtnSc1);
            initApBtn(mBtnSc2);
        }
    }


    /**
     * 展示无退出 样式
     */
    private void initNormalStyle() {
        // Same choice as initNormalExitStyle but with no exit button, so there are one or two
        // buttons.
        if (isUnknownEncoding) {
            initOtherWayBtn(mBtnSc1);
            initApBtn(mBtnSc2);
        } else {
            initApBtn(mBtnSc1);
        }
    }

    // ap热点配网按钮
    private void initApBtn(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setTextColor(mMainColor);
        button.setText(getStringSafely(R.string.bsvw_config_try_ap));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a fresh hotspot page and then closes this failure page.
                CmpgSmartConfigApFragment.showThisPage(view.getContext());
                postFinish();
            }
        });
    }

    // 尝试其他方式配网按钮
    private void initOtherWayBtn(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setTextColor(mMainColor);
        button.setText(getStringSafely(R.string.bsvw_config_anyway));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the charset page and then closes this failure page.
                CmpgConfigTryCharsetFragment.showThisPage(view.getContext());
                postFinish();
            }
        });
    }

    @Override
    public void refreshNetWorkStat() {
        // Any move back to Wi-Fi dismisses the wait dialog started in initView.
        if (SysUtils.Net.getNetState() == NetUtil.NetState.WIFI) {
            dismissWaitDialog();
        }
    }
}
