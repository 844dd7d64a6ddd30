/*
 * Shows whether an email is bound and offers to change it or unbind it. Change opens
 * PrivEmailBindFragment. Unbind asks for confirmation, sends the request through the shared data
 * manager and waits behind a loading dialog for the PRIV_EMAIL_UNBIND_OK kit event. A 60-second
 * message on TimeOutHandler reports failure if that event does not arrive. mUnbindPending keeps
 * the wait alive across pause and resume so the timeout is rescheduled when the page returns.
 */
package com.galmevo.aprivate.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.aprivate.PrivShareData;
import com.galmevo.aprivate.R;
import com.galmevo.aprivate.event.PrivEventMapper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.lang.ref.WeakReference;

// 编辑已绑定的邮箱
public class PrivEmailEditFragment extends BaseFragment implements KitEventHandler {
    /**
     * Message what value for the unbind timeout, and the one removeTimeOut clears.
     */
    private static final int TIMEOUT_TYPE_UNBIND = 1;
    private static final int TIMEOUT_DELAY = 60 * 1000;

    /**
     * Created on the first startTimeOut and kept for later timeouts.
     */
    private TimeOutHandler     mTimeOutHandler;

    private ImageView mIvEmailStatus; // 邮箱绑定状态显示图标
    private TextView  mTvEmail;       // 邮箱绑定状态描述
    private Button    mBtChange;      // 变更邮箱
    private Button    mBtUnbind;      // 解绑邮箱

    private MsgDialogFragment mLoadingDialog = null;

    /**
     * True from a started unbind request until UNBIND_OK or the timeout handler clears it.
     */
    private boolean mUnbindPending = false;

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * A non-zero return means the request was not sent, so any earlier timeout is cleared and
     * failure is shown at once. Zero means the answer will come as an event.
     */
    private void doUnbind() {
        // 发起解绑请求
        int err = PrivShareData.sDataManager.unboundEmail();
        if (err != 0) {
            // 发起解绑失败，取消超时处理
            removeTimeOut();
            AlertToast.showAlert(this, getString(R.string.priv_email_bind_unbind_failed));
        } else {
            // 发起解绑成功，设置超时提示并显示等待解绑 Dialog
            mUnbindPending = true;
            startTimeOut();
            showLoadingDialog();
        }
    }

    private void onClickChangeEmail() {
        // The mode is read from the button text, which refreshPageUi sets to the change title only
        // when an address is bound. So a bound page opens the bind page with the change title.
        boolean change = getString(R.string.priv_email_bind_change_title).equals(mBtChange.getText().toString());
        PrivEmailBindFragment.showThisPage(getContext(), change);
    }

    private void onClickUnbindEmail() {
        // 弹出对话框，提示是否解绑
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.priv_email_bind_unbind_tips), 0);
        dialogFragment.setTitle(R.string.priv_email_bind_unbind);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.priv_email_bind_unbind_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                // 执行解绑
                doUnbind();
            }
        });
        dialogFragment.show(this);
    }

    /**
     * Removes only pending unbind timeouts and keeps the handler itself.
     */
    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_UNBIND);
        }
    }

    /**
     * Built once with an endlessly rotating icon and shown again on each call.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            String tips = getString(R.string.bsvw_please_wait);
            mLoadingDialog = DialogFactory.buildMsgDialog(tips, R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            Animation rotate = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            rotate.setDuration(800);
            rotate.setRepeatCount(Integer.MAX_VALUE);
            rotate.setFillAfter(true);
            mLoadingDialog.setAnimation(rotate);
        }

        mLoadingDialog.show(this);
    }

    public static void showThisPage(Context context) {
        SimpleActivity.startFragment(context, PrivEmailEditFragment.class);
    }

    /**
     * Each call queues one more delayed message, which is why onCompatResume removes the old one
     * before rescheduling.
     */
    private void startTimeOut() {
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_UNBIND, TIMEOUT_DELAY);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (R.id.priv_email_bind_change == id) {
            onClickChangeEmail();
        } else if (R.id.priv_email_bind_unbind == id) {
            onClickUnbindEmail();
        }
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        setTitle(R.string.priv_email_bind_title);
    }

    @Override
    protected void initView() {
        // 绑定视图
        mIvEmailStatus = (ImageView) findViewById(R.id.priv_email_bind_status_iv);
        mTvEmail = (TextView) findViewById(R.id.priv_email_bind_desc);
        mBtChange = (Button) findViewById(R.id.priv_email_bind_change);
        mBtUnbind = (Button) findViewById(R.id.priv_email_bind_unbind);
        // 监听器设置
        setOnClickListener(findViewById(R.id.priv_email_bind_change), findViewById(R.id.priv_email_bind_unbind));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 反注册
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册所有可能用到的事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 2000, 2099);
        // A pending unbind gets a fresh full 60 seconds after each resume, because onStop removed
        // the earlier timeout.
        if (mUnbindPending) {
            removeTimeOut();
            startTimeOut();
        }
    }

    @Override
    public void onKitEventReceived(int msg, int ret, int info) {
        UiUtils.Dev.logKitEvent(this, msg, ret, info);
        switch (msg) {
            // The page then shows only the unbound text, with both buttons hidden rather than
            // disabled.
            case PrivEventMapper.PRIV_EMAIL_UNBIND_OK:
                // 解绑邮箱成功
                mUnbindPending = false;
                removeTimeOut();
                dismissLoadingDialog();
                mBtChange.setVisibility(View.GONE);
                mBtUnbind.setVisibility(View.GONE);
                mTvEmail.setText(R.string.priv_email_bind_unbind_success);
                break;
            // A bind completed elsewhere, so the page is redrawn from the data manager's current
            // address.
            case PrivEventMapper.PRIV_EMAIL_NOTIFY:
                // 绑定邮箱成功
                dismissLoadingDialog();
                refreshPageUi();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the timeout while the page is not visible and leaves mUnbindPending set, so resume
        // can restart it.
        removeTimeOut();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // A null or empty address, as TextUtils.isEmpty judges it, gives the unbound look with
        // unbind disabled.
        String email = PrivShareData.sDataManager.getEmail();
        if (!TextUtils.isEmpty(email)) {
            // 绑定后样式
            mIvEmailStatus.setImageResource(R.drawable.priv_ic_circle_ok);
            mTvEmail.setText(String.format(getString(R.string.priv_email_bind_bound_desc), email));
            mBtUnbind.setEnabled(true);
            mBtChange.setText(getString(R.string.priv_email_bind_change_title));
        } else {
            // 未绑定样式
            mIvEmailStatus.setImageResource(R.drawable.priv_ic_circle_error);
            mTvEmail.setText("");
            mBtUnbind.setEnabled(false);
            mBtChange.setText(getString(R.string.priv_email_bind_title));
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.priv_layout_email_edit);
    }

    // 解绑超时处理 Handler
    private static class TimeOutHandler extends Handler {
        /**
         * Held weakly so a queued timeout does not keep a closed fragment in memory; once the
         * fragment is collected, the message is ignored.
         */
        private WeakReference<Fragment> activityWeakReference;

        private TimeOutHandler(Fragment fragment) {
            activityWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PrivEmailEditFragment fragment = (PrivEmailEditFragment) activityWeakReference.get();
            if (fragment != null) {
                fragment.dismissLoadingDialog();
                // The loading dialog is dismissed for any message, but only the unbind type clears
                // the pending flag and shows the failure.
                if (TIMEOUT_TYPE_UNBIND == msg.what) {
                    fragment.mUnbindPending = false;
                    AlertToast.showAlert(fragment, BaseFragment.getStringSafely(R.string.priv_email_bind_unbind_failed));
                }
            }
        }
    }
}
