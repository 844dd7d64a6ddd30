/*
 * Shows whether the linkage user has an email bound, and lets them change or unbind it. On each
 * resume it shows the cached email at once if LnkgUserInfoCache says the cache is valid;
 * otherwise, on the first show only, it opens a loading dialog guarded by a 30-second timeout. It
 * then asks CLib to query the bind info. Results come back through CallbackHandler as numeric
 * events, which update the tick icon, the description, both buttons and the email cache. Unbinding
 * needs a confirmation dialog before CLib is called. The change button opens
 * LnkgUserBindEmailActivity with a flag that is worked out from the button's current title.
 */
package com.galmevo.linkage.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LnkgEmailPhoneBindInfo;
import com.ixnezo.clib.LnkgMiscInfo;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.LoadingDialog;

public class LnkgUserBindInfoActivity extends BaseActivity {
    private ImageView mIvTick;  // 绑定结果标志
    private TextView mTvDesc; // 绑定描述
    private Button    mBtnChange; // 更换绑定按钮
    private Button    mBtnUnbind; // 解绑定按钮

    private static final int TIPS_DURATION = 4000; // 提示框显示时间
    private LoadingDialog mLoadingDialog = null; // 加载提示框
    /**
     * Becomes false once a cached email has been shown or a query has been sent. Only while it is
     * still true does a missing cache open the loading dialog, and does a failed query close the
     * page.
     */
    private boolean isFirstShow = true; // 记录是否是第一次显示, 默认为true
    /**
     * Taken from the launching intent and cleared after its toast is shown, so later resumes do
     * not repeat the success tip.
     */
    private boolean showBindSuccess = false; // 是否显示绑定成功

    /**
     * The same type value is passed to both the query call and the unbind call.
     */
    public static final byte QUERY_TYPE_EMAIL = 0x00; // 查询绑定信息类型为邮箱

    private static final int MSG_TIMEOUT = 1;
    // 30s超时
    private static final int TIMEOUT_DELAY = 30 * 1000;

    /**
     * Reacts to any message it receives, which in practice is MSG_TIMEOUT posted by
     * showLoadingPop. It only runs if dismissLoadingPop has not removed that message within
     * TIMEOUT_DELAY. getActivity may give null, so the activity is checked before showing the
     * failure toast and closing the dialog.
     */
    private static class TimeOutHandler extends WeakReferHandler {
        public  TimeOutHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LnkgUserBindInfoActivity activity = (LnkgUserBindInfoActivity) getActivity();
            if (activity != null) {
                AlertToast.showShortAlert(activity, activity.getString(R.string.common_fail));
                activity.dismissLoadingPop();
            }
        }
    }
    private TimeOutHandler mHandler = new TimeOutHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBindSuccess = getIntent().getBooleanExtra("isBindEmailAndSuccess", false);

        setContentView(R.layout.activity_lnkg_user_bind_info);
    }

    @Override
    protected void initSubView() {
        setTitle(getString(R.string.linkage_bind_email));

        mIvTick = (ImageView) findViewById(R.id.iv_lnkg_user_bind_tick);
        mTvDesc = (TextView) findViewById(R.id.tv_lnkg_user_bind_desc);
        mBtnChange = (Button) findViewById(R.id.btn_lnkg_user_bind_change);
        mBtnUnbind = (Button) findViewById(R.id.btn_lnkg_user_bind_unbind);

        this.setSubViewOnClickListener(mBtnChange);
        this.setSubViewOnClickListener(mBtnUnbind);

        AppStyleManager.setBtnClickSelectorStyle(this, mBtnChange);
        AppStyleManager.setBtnClickSelectorStyle(this, mBtnUnbind);

        // The page starts in the unbound look: no description text and unbind disabled until a
        // valid email is known.
        mTvDesc.setText("");
        mBtnUnbind.setEnabled(false);
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event) {

            // 查询结果返回
            case 2182: {
                // This also removes the pending timeout, so the failure toast is not shown after a
                // real answer arrives.
                dismissLoadingPop();

                LnkgMiscInfo misc_info = CLib.ClLaMiscInfoGet();
                // The tick, unbind button, change title, text and cache change only when the
                // bound email is valid.
                if (misc_info != null && misc_info.epb_info != null && misc_info.epb_info.isEmailValid())
                {

                    mIvTick.setImageResource(R.drawable.ic_circle_tick);
                    updateBindInfo(misc_info.epb_info);
                    mBtnUnbind.setEnabled(true);

                    // 设置更换绑定按钮的标题
                    mBtnChange.setText(getString(R.string.linkage_bind_email_change_title));
                }
                break;
            }
            case 2183: {
                dismissLoadingPop();

                // 清除缓存
                LnkgUserInfoCache.setLnkgUserEmail("");

                // 显示未绑定状态
                mIvTick.setImageResource(R.drawable.ic_circle_cross);
                mTvDesc.setText("");
                mBtnUnbind.setEnabled(false);

                // 更改绑定按钮的标题
                mBtnChange.setText(getString(R.string.linkage_bind_email));
                break;
            }
            case 2186: {
                // 清除邮箱缓存
                LnkgUserInfoCache.setLnkgUserEmail("");

                // 解绑成功
                mBtnChange.setVisibility(View.GONE);
                mBtnUnbind.setVisibility(View.GONE);
                mTvDesc.setText(R.string.linkage_bind_email_unbind_success);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // 更换绑定
        if (v.getId() == R.id.btn_lnkg_user_bind_change) {
            handleChangeEmail();
        }
        // 解除绑定
        else if (v.getId() == R.id.btn_lnkg_user_bind_unbind) {
            handleUnbindEmail();
        }
    }

    /**
     * 处理更换绑定邮箱按钮点击事件
     */
    private void handleChangeEmail() {
        // 跳转到绑定邮箱页
        // 如果需要更新绑定邮箱
        boolean isChange = getString(R.string.linkage_bind_email_change_title).equals(mBtnChange.getText().toString());
        Intent intent = new Intent(this, LnkgUserBindEmailActivity.class);
        intent.putExtra("isChange", isChange);
        startActivity(intent);
    }

    /**
     * 处理解除绑定邮箱按钮点击事件
     */
    private void handleUnbindEmail() {
        // Builds a confirmation dialog. Only its positive button sends the unbind request; cancel
        // just closes the dialog.
        final Resources res = this.getResources();
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(this);
        cDialog.setCancelable(true);
        cDialog.setTitle(res.getString(R.string.linkage_bind_email_unbind));
        cDialog.setTitleTextColor(res.getColor(R.color.black_85));

        // 设置内容
        cDialog.setMsg(res.getString(R.string.linkage_bind_email_unbind_tips));
        cDialog.setMsgColor(res.getColor(R.color.black_60));

        // 确定
        cDialog.setPositiveButtonTextColor(res.getColor(R.color.lnkg_bind_email_unbind));
        cDialog.setPositiveButton(res.getString(R.string.linkage_bind_email_unbind_btn), new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                // A nonzero return means the request was not accepted, so a failure toast is shown
                // and the button stays usable. On zero the button is disabled to stop repeated
                // requests while the result is awaited in CallbackHandler.
                if (CLib.ClLaUnbindEmailOrPhone(QUERY_TYPE_EMAIL) != 0) {
                    AlertToast.showShortAlert(LnkgUserBindInfoActivity.this, getString(R.string.common_fail));
                } else {
                    // 解绑请求发送成功
                    mBtnUnbind.setEnabled(false);
                }
            }
        });

        // 取消
        cDialog.setNegativeButtonTextColor(res.getColor(R.color.black_60));
        cDialog.setNegativeButton(res.getString(R.string.common_cancle), new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    /**
     * 显示邮箱信息
     * @param email 邮箱信息
     */
    private void showEmailDesc(String email) {
        String desc_format = getString(R.string.linkage_bind_email_bound_desc);
        // The format string takes the email as its argument.
        mTvDesc.setText(String.format(desc_format, email));
    }

    /**
     * 显示邮箱绑定信息的加载提示框
     */
    private void showLoadingPop() {
        // The dialog is created once and reused by later calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance(this);
        }
        mLoadingDialog.show(getBaseView(), "");

        // 启动超时
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY);
    }

    /**
     * 关闭提示框
     */
    public void dismissLoadingPop() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        // 结束超时
        mHandler.removeMessages(MSG_TIMEOUT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posting to the tick view runs this block from the UI message queue after the current
        // work is done, not inside onResume itself.
        mIvTick.post(new Runnable() {

            @Override
            public void run() {
                // 显示绑定成功
                if (showBindSuccess) {
                    showBindSuccess = false;
                    AlertToast.showCenterTips(LnkgUserBindInfoActivity.this, getString(R.string.linkage_bind_email_bind_success), TIPS_DURATION);
                }

                // 先读取缓存直接显示
                if (LnkgUserInfoCache.emailCacheValid()) {
                    // When the email comes from the cache, the unbind button is enabled but the
                    // change button keeps its title until event 2182 arrives.
                    isFirstShow = false;
                    mBtnUnbind.setEnabled(true);
                    showEmailDesc(LnkgUserInfoCache.getLnkgUserEmail());
                } else if (isFirstShow) {
                    // 如果缓存不有效, 则显示加载提示框
                    showLoadingPop();
                }

                // 查询邮箱绑定信息
                if (CLib.ClLaBindEmailOrPhoneQuery(QUERY_TYPE_EMAIL) != 0) {
                    // Only on the first show does a failed query close the page. For example, with
                    // a valid cache isFirstShow is already false, so a failure is silent and the
                    // cached email stays.
                    if (isFirstShow) {
                        dismissLoadingPop();
                        AlertToast.showShortAlert(LnkgUserBindInfoActivity.this, getString(R.string.common_fail));
                        finish();
                    }
                } else {
                    isFirstShow = false;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pressed while loading only closes the dialog and cancels the timeout. The key is
        // consumed, so the page stays open; repeated key events are ignored here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                dismissLoadingPop();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新绑定信息
     * @param info 绑定信息
     */
    private void updateBindInfo(LnkgEmailPhoneBindInfo info) {
        // Shows the email and saves it to the cache only when the info holds a valid email;
        // otherwise it does nothing.
        if (info != null && info.isEmailValid()) {

            // 显示邮箱信息
            showEmailDesc(info.bind_email_content);

            // 保存信息到缓存
            LnkgUserInfoCache.setLnkgUserEmail(info.bind_email_content);
        }
    }
}
