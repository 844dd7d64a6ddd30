/*
 * Edits the current user's nickname. showThisPage passes the present nickname, which initField
 * reads and initView puts into the edit box. onClickOk closes the page without an API call when
 * the text is unchanged. Otherwise it calls modifyUserNickName and, if the call is accepted, arms
 * a 60-second timeout and shows a spinner. While the fragment is resumed, kit events end the wait,
 * with the spinner's visibility serving as the sign that a request is pending. A success event
 * closes the page; a failure event or the timeout shows a toast and leaves the page open.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.lang.ref.WeakReference;

/**
 * 修改用户昵称
 */
public class CmtyModifyNickNameFragment extends BaseSingleEditFragment
        implements KitEventHandler {

    // ======================== 操作行为判断 ========================
    private static final int TIMEOUT_TYPE_MODIFY_NICK_NAME = 1;

    // ======================== other ========================
    /** 输入参数key */
    public static final String KEY_NICK_NAME = "nick.name";
    /** 超时时长(毫秒) */
    private static final int TIMEOUT_DELAY = 60 * 1000;
    /** 进度框 */
    private MsgDialogFragment mLoadingDialog = null;
    /** 超时 */
    private TimeOutHandler mTimeOutHandler;
    /** api */
    private CmntyUserInterface mCmntyUserInterface;
    /** 用户昵称 */
    private String mNickName;

    // ======================== init ========================

    @Override
    protected boolean initDatas() {
        // The user interface is fetched only when the shared factory is a CmntyApiFactory;
        // otherwise mCmntyUserInterface stays null.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyUserInterface userInterface = ((CmntyApiFactory) UiShareData.sApiFactory).
                    getLnkgInterface();
            if (null != userInterface) {
                mCmntyUserInterface = userInterface;
            }
        }
        // Yields true only when a user interface was obtained.
        return null != mCmntyUserInterface;
    }

    @Override
    protected void initField() {
        super.initField();
        // getString gives null when the key is absent, leaving the edit box empty.
        mNickName = mExtra.getString(KEY_NICK_NAME);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.cmty_modify_nick_name_title);
        // The field accepts at most 24 characters, and the length counter is shown.
        mClearableLinedEditText.setMaxLength(24);
        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        mClearableLinedEditText.setHint(R.string.cmty_modify_nick_name_edit_hint);
        mClearableLinedEditText.setInputText(mNickName);
    }

    // ======================== click ========================

    @Override
    public void onClickOk(String input) {
        // 确定按钮事件
        if (null != input && input.equals(mNickName)) {
            // Identical text skips the request entirely. Null input fails the equals check and
            // goes to the else branch.
            finishTask();
        } else {
            // Starting at -1 makes a null interface follow the same path as a rejected call.
            int ret = -1;
            if (null != mCmntyUserInterface) {
                ret = mCmntyUserInterface.modifyUserNickName(input);
            }

            // Any nonzero return counts as failure; a timeout still pending from an earlier
            // accepted submit is also cleared.
            if (ret != 0) {
                // 取消超时检测
                removeTimeOut();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_modify_nick_name_failed));
            } else {
                // The timeout is armed before the spinner appears; the event handler later relies
                // on that spinner being visible.
                startTimeOut();
                showLoadingDialog();
            }
        }
    }

    // ======================== etc ========================

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registration in onCompatResume, so events are handled only while resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registered with 0 in place of a community handle, since a nickname is not tied to one
        // community.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
    }

    @Override
    public void onKitEventReceived(int evtID, int lParam, int wParam) {
        // 日志
        UiUtils.Dev.logKitEvent(this, evtID, lParam, wParam);

        // There is no default branch, so unlisted event ids have no effect.
        switch (evtID) {
            case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
            case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
            case CmntyEventMapper.CME_USER_NICKNAME_CHANGE_OK:
                // All three ids count as success, including the general info notifies. They are
                // honoured only while the spinner is visible, so a notify with no request pending
                // does not close the page.
                if (null == mLoadingDialog || !mLoadingDialog.isVisible()) {
                    return;
                }
                // 修改成功
                AlertToast.showAlert(ThemeManager.getString(R.string.cmty_modify_nick_name_success));
                removeTimeOut();
                dismissLoadingDialog();
                // The page closes only on success; failure and timeout leave it open for another
                // try.
                finishTask();
                break;

            case CmntyEventMapper.CME_USER_NICKNAME_CHANGE_FAIL:
                // The visibility check stops a stray failure event from toasting when no request
                // is pending.
                if (null != mLoadingDialog && mLoadingDialog.isVisible()) {
                    // 失败处理
                    removeTimeOut();
                    dismissLoadingDialog();
                    AlertToast.showAlert(ThemeManager.getString(R.string.cmty_modify_nick_name_failed));
                }
                break;

        }
    }

    @Override
    public void onStop() {
        // Cancelling the timeout here stops the handler from firing after the page has stopped.
        super.onStop();
        // 中断超时检测
        removeTimeOut();
        dismissLoadingDialog();
    }

    private void showLoadingDialog() {
        if (null == mLoadingDialog) {
            mLoadingDialog =
                    DialogFactory.buildMsgDialog(getString(R.string.cmty_edit_community_saving),
                            R.drawable.comm_loading);
            // 关闭水平布局模式
            mLoadingDialog.setViewHzMode(false);
            // 设置非全屏
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            // 设置动画
            Animation loadAnim = new RotateAnimation(
                    0, 359, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            loadAnim.setDuration(800);// 设置动画持续时间
            loadAnim.setRepeatCount(Integer.MAX_VALUE);
            loadAnim.setFillAfter(true);
            // If the user closes the cancelable dialog, the isVisible checks in onKitEventReceived
            // no longer pass, so later result events are ignored while the timeout stays armed.
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setTouchCancelEnable(false);
            mLoadingDialog.setAnimation(loadAnim);
        }
        // Reuses the dialog built on the first submit.
        mLoadingDialog.show(this);
    }

    private void dismissLoadingDialog() {
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
    }

    // ======================== timeout ========================

    private void removeTimeOut() {
        if (null != mTimeOutHandler) {
            // Removes only pending messages of the modify-nickname type.
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_NICK_NAME);
        }
    }

    private void startTimeOut() {
        if (null == mTimeOutHandler) {
            // Created once and reused, so removeTimeOut can do nothing when no timeout was ever
            // started.
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // TIMEOUT_DELAY is 60 × 1000 = 60000 ms.
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_MODIFY_NICK_NAME, TIMEOUT_DELAY);
    }

    /**
     * Static, and holding the fragment only through a WeakReference, so a pending delayed message
     * does not keep the fragment strongly reachable.
     */
    private static class TimeOutHandler extends Handler {

        private WeakReference<Fragment> activityWeakReference;

        private TimeOutHandler(Fragment activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyModifyNickNameFragment fm =
                    (CmtyModifyNickNameFragment) activityWeakReference.get();
            // If the fragment has already been collected, the message is ignored.
            if (fm == null) {
                return;
            }
            // 强制中断读取动画
            fm.dismissLoadingDialog();
            // The spinner is dismissed for any message, but the failure toast is shown only for
            // the timeout type.
            if (TIMEOUT_TYPE_MODIFY_NICK_NAME == msg.what) {
                // 昵称修改超时
                AlertToast.showAlert(fm,
                        BaseFragment.getStringSafely(R.string.cmty_modify_nick_name_failed));
            }
        }
    }

    /**
     * 显示本页面
     *
     * @param context 启动该Activity的上下文
     * @param nickName 当前用户昵称
     */
    public static void showThisPage(Context context, String nickName) {
        // Builds the extras that initField reads back under KEY_NICK_NAME.
        final Bundle bd = new Bundle();
        bd.putString(KEY_NICK_NAME, nickName);
        SimpleActivity.startFragment(context, CmtyModifyNickNameFragment.class.getName(), bd);
    }

}
