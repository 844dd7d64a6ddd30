/*
 * Edits the remark (name) of one community member. showThisPage packs the community handle and
 * member id into a Bundle, initField reads them back, and initView pre-fills the edit box with the
 * member's current name. onClickOk submits the new name through editMember; if the call is
 * accepted it arms a 60-second timeout and shows a spinning progress dialog. Kit events received
 * while the fragment is resumed either confirm the change or report failure, and either outcome
 * closes the page. If neither arrives, TimeOutHandler dismisses the spinner, shows a failure toast
 * and leaves the page open.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.lang.ref.WeakReference;

/**
 * 修改成员备注
 */
public class CmtyModifyMemberRemarkFragment extends BaseSingleEditFragment implements KitEventHandler {

    // ======================== 操作行为判断 ========================
    private static final int TIMEOUT_TYPE_MODIFY_REMARK = 1;

    // ======================== other ========================
    /**
     * 输入参数key
     */
    public static final String KEY_CMTY_HANDLE = "cmty.handle";
    /**
     * 成员id
     */
    public static final String KEY_MEMBER_ID = "member.id";
    /**
     * 超时时长(毫秒)
     */
    private static final int TIMEOUT_DELAY = 60 * 1000;
    /**
     * 进度框
     */
    private MsgDialogFragment mLoadingDialog = null;
    /**
     * 超时
     */
    private TimeOutHandler mTimeOutHandler;
    /**
     * api
     */
    private CmntyInterface mCmntyInterface;
    /**
     * 小区handle
     */
    private int mCmtyHandle;
    /**
     * 成员id
     */
    private int mMemberId;
    /**
     * 提交的成员名称,用于确认修改是否生效
     */
    private String mMemberName;

    // ======================== init ========================

    @Override
    protected boolean initDatas() {
        // The interface is fetched only when the shared factory is a CmntyApiFactory; in every
        // other case mCmntyInterface stays null.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyInterface staInterface = ((CmntyApiFactory) UiShareData.sApiFactory).
                    getCmntyInterface();
            if (null != staInterface) {
                mCmntyInterface = staInterface;
            }
        }
        // Yields true only when a community interface was obtained.
        return null != mCmntyInterface;
    }

    @Override
    protected void initField() {
        super.initField();
        // These keys are the ones written by showThisPage; a missing key reads as 0, the
        // Bundle.getInt default.
        mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);
        mMemberId = mExtra.getInt(KEY_MEMBER_ID);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.cmty_edit_community_modify_member_remark);
        // The field accepts at most 24 characters, and the length counter is shown.
        mClearableLinedEditText.setMaxLength(24);
        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        mClearableLinedEditText.setHint(getStringSafely(R.string.cmty_edit_member_name_edit_hint));
        // The current name is looked up from the member id, so the user starts by editing the
        // existing remark.
        mClearableLinedEditText.setInputText(CmtyMenuUtils.getMemberNameByMemberId(mMemberId));
    }

    // ======================== click ========================

    @Override
    public void onClickOk(String input) {
        // Starting at -1 makes a null interface follow the same path as a rejected call.
        int ret = -1;
        // 确定按钮事件
        if (null != mCmntyInterface) {
            // The member's current role id is looked up and passed along with the new name.
            ret = mCmntyInterface.editMember(mMemberId, CmtyMenuUtils.getMemberRoleIdByMemberId(mMemberId), input);
        }

        // Any nonzero return counts as failure; removeTimeOut also drops a timeout left pending
        // from an earlier accepted submit.
        if (ret != 0) {
            // 取消超时检测
            removeTimeOut();
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_member_name_failed));
        } else {
            // Kept so that later notify events can check whether the stored name has become this
            // value.
            mMemberName = input;
            startTimeOut();
            showLoadingDialog();
        }
    }

    // ======================== etc ========================

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registration in onCompatResume, so events are handled only while the
        // fragment is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registration is keyed by the community handle read in initField.
        ShareData.sKitEventDispatcher.registerEvent(this, mCmtyHandle, 500, 699);
    }

    @Override
    public void onKitEventReceived(int evtID, int lParam, int wParam) {
        // 日志
        UiUtils.Dev.logKitEvent(this, evtID, lParam, wParam);

        // Only the two notify ids and the edit-fail id reach finish() below; every other id
        // returns early.
        switch (evtID) {
            case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
            case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
                // 只有成员名称已更新为提交的名称才算修改成功
                if (TextUtils.isEmpty(mMemberName) || !mMemberName.equals(CmtyMenuUtils.getMemberNameByMemberId(mMemberId))) {
                    // Returning keeps the spinner and timeout running; for example, after
                    // submitting "Ann" while the lookup still gives "Bo", the page waits for a
                    // later notify. Before any submit, mMemberName is null, so notifications are
                    // ignored.
                    return;
                }
                removeTimeOut();
                dismissLoadingDialog();
                break;

            case CmntyEventMapper.CME_CMNTY_MEMBER_EDIT_FAIL:
                // 修改失败
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_member_name_failed));
                break;

            default:
                return;
        }

        // Reached on both confirmed success and reported failure, so the page closes either way.
        finish();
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
        // The dialog is built once and reused on later submits.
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
            // With 800 ms per turn and a near-endless repeat count, the icon keeps spinning until
            // the dialog is dismissed.
            loadAnim.setRepeatCount(Integer.MAX_VALUE);
            loadAnim.setFillAfter(true);
            mLoadingDialog.setAnimation(loadAnim);
        }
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
            // Removes only pending messages of the modify-remark type.
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_REMARK);
        }
    }

    private void startTimeOut() {
        // The handler is created lazily and kept, so removeTimeOut can do nothing when no timeout
        // was ever started.
        if (null == mTimeOutHandler) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // TIMEOUT_DELAY is 60 × 1000 = 60000 ms.
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_MODIFY_REMARK, TIMEOUT_DELAY);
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
            CmtyModifyMemberRemarkFragment fm =
                    (CmtyModifyMemberRemarkFragment) activityWeakReference.get();
            // If the fragment has already been collected, the message is ignored.
            if (fm == null) {
                return;
            }
            // 强制中断读取动画
            fm.dismissLoadingDialog();
            // The spinner is dismissed for any message, but the failure toast is shown only for
            // the timeout type. The page stays open, so the user can submit again.
            if (TIMEOUT_TYPE_MODIFY_REMARK == msg.what) {
                // 备注修改超时
                AlertToast.showAlert(fm,
                        BaseFragment.getStringSafely(R.string.cmty_edit_member_name_failed));
            }
        }
    }

    /**
     * 显示本页面
     *
     * @param context 启动该Activity的上下文
     * @param cmtyHandle 小区handle
     * @param memberId 成员id
     */
    public static void showThisPage(Context context, int cmtyHandle, int memberId) {
        // Builds the extras that initField reads, under the same two keys.
        final Bundle bd = new Bundle();
        bd.putInt(KEY_CMTY_HANDLE, cmtyHandle);
        bd.putInt(KEY_MEMBER_ID, memberId);
        SimpleActivity.startFragment(context, CmtyModifyMemberRemarkFragment.class.getName(), bd);
    }

}
