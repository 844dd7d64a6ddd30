/*
 * Builds a failure page whose content is chosen by a style code passed through showThisPage.
 * initLayout loads all candidate titles and descriptions, then initViewAction picks one title and
 * description for the style and sets up the base class's buttons: exit, try another charset
 * (SmartConfigTryCharsetActivity) and AP configuration (ApConfigActivity). The action buttons open
 * their page and then post a finish for this one. While the network state is not 1, a dim progress
 * indicator is shown, and it is dismissed when a net change reports 1.
 */
package com.galmevo.airplug.smartconfig.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartconfig.SmartConfigDataBundle;

// 局域网设备配置失败页
public class SmartConfigErrActivity extends ApConfigBaseActivity {


    /**
     * Intent extra holding one of the STYLE_ values below, from 0 to 5.
     */
    public static final String SF_KEY_STYLE = "key.sc.acea";
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_NORMAL_EXIT = 1;
    public static final int STYLE_NORMAL_EXIT_AP_OPEN = 2;
    public static final int STYLE_NORMAL_EXIT_AP_CLOSE = 3;
    public static final int STYLE_TRY_EVERYTHING = 4;
    public static final int STYLE_LOGIN_FAILED = 5;
    /**
     * 10 000 ms, handed to showDimProgressBar in onResume.
     */
    private static final int SF_DELAY_OPEN_WIFI = (int) (1000L * 10);

    private String mTitle = "";
    private String mDesc = "";

    private int mStyle;
    /**
     * When true, an extra button leading to the charset trial page is added to the normal and exit
     * layouts.
     */
    private boolean isUnknownEncoding;

    private String mTitleSearchNothing;
    private String mTitleOpenApFailed;
    private String mTitleCloseApFailed;
    private String mTitleLoginFailed;
    private String mDescApPermission;
    private String mDescFailed;

    /////////////////////////////////////////////////////////////
    //                        静态函数
    /////////////////////////////////////////////////////////////
    public static void showThisPage(Context context, int style) {
        // Only the style int is carried in the intent; the activity reads everything else itself.
        Intent intent = new Intent(context, SmartConfigErrActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(SF_KEY_STYLE, style);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /////////////////////////////////////////////////////////////
    //                        私有函数
    /////////////////////////////////////////////////////////////
    private void initNormalStyle() {
        // With an unknown encoding the charset button comes first and the AP button second;
        // otherwise only the AP button is set up. Buttons not touched here keep their layout
        // state.
        if (isUnknownEncoding) {
            initOtherWayBtn(mBtnSc1);
            initApBtn(mBtnSc2);
        } else {
            initApBtn(mBtnSc1);
        }
    }

    private void initNormalExitStyle() {
        if (isUnknownEncoding) {
            // The exit button always takes the first slot, and the other choices follow it.
            initExtiBtn(mBtnSc1);
            initOtherWayBtn(mBtnSc2);
            initApBtn(mBtnSc3);
        } else {
            initExtiBtn(mBtnSc1);
            initApBtn(mBtnSc2);
        }
    }

    private void initExitStyle() {
        initExtiBtn(mBtnSc1);
    }

    private void initExtiBtn(Button btn) {
        btn.setVisibility(View.VISIBLE);
        // A translucent black (alpha 0x99) that sets exit apart from the main_color used on the
        // action buttons.
        btn.setTextColor(0x99000000);
        btn.setText(getString(R.string.sys_dev_exit_ok));
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In STYLE_TRY_EVERYTHING, exit replaces this page with a STYLE_NORMAL_EXIT page
                // that offers retry choices. In every other style it just closes.
                if (mStyle == STYLE_TRY_EVERYTHING) {
                    SmartConfigErrActivity.showThisPage(v.getContext(), STYLE_NORMAL_EXIT);
                    postFinish();
                } else {
                    finish();
                }
            }
        });
    }

    private void initOtherWayBtn(Button btn) {
        btn.setVisibility(View.VISIBLE);
        btn.setTextColor(main_color);
        btn.setText(getString(R.string.config_anyway));
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same permission 101 check as the start button; if it is denied, the page
                // stays open.
                if (!PermissionManager.checkPermission(101)) {
                    return;
                }
                SmartConfigTryCharsetActivity.showThisPage(v.getContext());
                postFinish();
            }
        });
    }

    private void initApBtn(Button btn) {
        btn.setVisibility(View.VISIBLE);
        btn.setTextColor(main_color);
        btn.setText(getString(R.string.config_try_ap));
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(101)) {
                    return;
                }
                // The AP page is started before this page's finish is posted, so this page closes
                // behind it.
                ApConfigActivity.showThisPage(v.getContext());
                postFinish();
            }
        });
    }

    private void initViewAction() {
        // Missing extras fall back to 0, which is STYLE_NORMAL.
        int style = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            style = bundle.getInt(SF_KEY_STYLE);
        }
        // A value outside 0 to 5 matches no case, so the title and description stay "" and no
        // button is set up.
        switch (style) {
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
            // Login failure has no description, so mDesc keeps its initial "".
            case STYLE_LOGIN_FAILED:
                mTitle = mTitleLoginFailed;
                initNormalExitStyle();
                break;
        }

        mIvImg.setImageResource(R.drawable.ic_sc_ap_cg_falied);
        mIvImg.setVisibility(View.VISIBLE);
        mTvTitle.setText(mTitle);
        mTvDesc.setText(mDesc);

        // Saved last; the exit button reads it when clicked.
        mStyle = style;
    }

    /////////////////////////////////////////////////////////////
    //                       重载回调
    /////////////////////////////////////////////////////////////
    @Override
    protected void initLayout() {
        // Read from the shared bundle that SmartConfigActivity fills with the SSID data.
        isUnknownEncoding = SmartConfigDataBundle.getInstance().isUnknownEncodingSsid();
        // These strings must be loaded before initViewAction copies them into mTitle and mDesc;
        // otherwise the labels would be set from null.
        mTitleSearchNothing = getString(R.string.smart_config_mode_change_msg_title);
        mTitleOpenApFailed = getString(R.string.config_open_ap_failed);
        mTitleCloseApFailed = getString(R.string.config_close_ap_failed);
        mTitleLoginFailed = getString(R.string.login_failed);
        mDescApPermission = getString(R.string.config_ap_permission);
        mDescFailed = getString(R.string.remind_content);

        setContentView(R.layout.activity_layout_ap_config_failed);
        initViewAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 当前如果不是WiFi连接，显示等待对话框
        if (SystemInfo.getInstance().netState != 1) {
            // The indicator stays until CallbackNetChange reports netType 1.
            showDimProgressBar(SF_DELAY_OPEN_WIFI);
        }
    }

    @Override
    protected void CallbackNetChange(int netType) {
        super.CallbackNetChange(netType);
        if (netType == 1) {
            dismissDimProgressBar();
        }
    }
}
