/*
 * Renames a community through a form with a single text field, then waits for confirmation before
 * closing the page. showThisPage passes the handle and current name as extras. initDatas requires
 * a CmntyInterface from the shared factory. On OK the edit is permission-checked and sent with
 * editName; a zero result starts a 60-second timeout and shows a loading dialog. A later 501/502
 * event counts as success only if the community's name now matches the submitted text; 505 or the
 * timeout ends with a failure toast, and onStop cancels the wait.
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
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;

import java.lang.ref.WeakReference;

/**
 * 修改社区名称
 *
 */
public class CmtyModifyCommunityNameFragment extends BaseSingleEditFragment implements KitEventHandler {

    /** 加载弹出框 */
    private MsgDialogFragment mLoadingDialog = null;

    /**
     * Extras keys written by showThisPage and read back in initField.
     */
    public static final String KEY_CMTY_HANDLE = "cmty.handle";
    public static final String KEY_CMTY_NAME = "cmty.name";

    /**
     * 60 000 ms allowed for the rename to be confirmed.
     */
    private static final int TIMEOUT_DELAY = 60*1000;
    /**
     * Message `what` shared by startTimeOut, removeTimeOut and TimeOutHandler.
     */
    private static final int TIMEOUT_TYPE_MODIFY_NAME = 1;
    private TimeOutHandler mTimeOutHandler;
    private int mCmtyHandle;
    /**
     * Holds the current name at first, then the submitted name once editName returns 0; events
     * compare the community's stored name against it.
     */
    private String mCmtyName;

    private CmntyInterface mCmntyInterface;

    /**
     * 弹出当前的Fragment
     *
     * @param context
     *              上下文
     * @param cmtyHandle
     *              社区句柄
     * @param curName
     *              当前社区名称
     */
    public static void showThisPage(Context context, int cmtyHandle, String curName){
        // Handle and name travel as Bundle extras into the new page.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CMTY_HANDLE, cmtyHandle);
        bundle.putString(KEY_CMTY_NAME, curName);
        SimpleActivity.startFragment(context,
                CmtyModifyCommunityNameFragment.class.getName(), bundle);
    }

    @Override
    protected boolean initDatas() {
        if(UiShareData.sApiFactory instanceof CmntyApiFactory){
            CmntyInterface inferface = ((CmntyApiFactory)UiShareData.sApiFactory)
                    .getCmntyInterface();
            if(null != inferface){
                mCmntyInterface = inferface;
            }
        }
        // False when no CmntyInterface could be obtained.
        return null != mCmntyInterface;
    }

    @Override
    protected void initField() {
        super.initField();
        // Bundle.getInt yields 0 when the key is absent.
        mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);
        mCmtyName = mExtra.getString(KEY_CMTY_NAME);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.cmty_edit_community_modify_community_name);
        // 设置输入文本最大长度
        mClearableLinedEditText.setMaxLength(24);
        // 显示长度限制
        mClearableLinedEditText.setShowLenLimit(true);
        // 设置始终显示删除
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        // 设置hint
        mClearableLinedEditText.setHint(getStringSafely(R.string.cmty_create_community_edit_hint));
        // 设置当前社区名称
        mClearableLinedEditText.setInputText(mCmtyName);
    }

    @Override
    public void onClickOk(String content) {
        // check permission
        if (!PermissionManager.checkPermission("cmty_community_edit")){
            // Without the cmty_community_edit permission the tap does nothing: no request, dialog
            // or toast.
            return;
        }
        // Starting at -1 sends a missing interface down the failure path.
        int ret = -1;
        if(null != mCmntyInterface){
            ret = mCmntyInterface.editName(content);
        }
        // 修改社区名称
        if(ret != 0){
            // 启动了失败了
            removeTimeOut();
            // Any earlier pending timeout is cancelled before the failure toast.
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_community_name_failed));
        }else{
            // 保存现在的社区名称
            mCmtyName = content;
            // 添加超时判断
            startTimeOut();
            // 显示加载dialog
            showLoadingDialog();
        }
    }


    /**
     * 显示加载dialog
     */
    private void showLoadingDialog(){
        // The dialog is built once and reused by later submissions.
        if(null == mLoadingDialog){
            // 创建dialog
            mLoadingDialog = DialogFactory
                    .buildMsgDialog(getString(R.string.cmty_edit_community_saving),
                            R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            // 创建动画
            Animation anim = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // One full turn every 800 ms, repeated Integer.MAX_VALUE times, so it spins for as
            // long as the dialog is shown.
            anim.setDuration(800);
            anim.setRepeatCount(Integer.MAX_VALUE);
            anim.setFillAfter(true);
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setTouchCancelEnable(false);
            mLoadingDialog.setAnimation(anim);
        }
        mLoadingDialog.show(this);
    }

    private boolean isLoadingDialogShowing(){
        // Lets events count only while a rename is actually awaiting confirmation.
        return (null != mLoadingDialog && mLoadingDialog.isVisible());
    }

    private void dismissLoadingDialog(){
        if(null != mLoadingDialog){
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registered with mCmtyHandle and the bounds 500–699, and only while the page is resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, mCmtyHandle, 500, 699);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        // Leaving the page abandons the wait: the timeout is cancelled and the dialog dismissed.
        super.onStop();
        // 移除超时的
        removeTimeOut();
        // 移除加载dialog
        dismissLoadingDialog();
    }

    @Override
    public void onKitEventReceived(int event, int errorCode, int reason) {
        UiUtils.Dev.logKitEvent(this, event, errorCode, reason);
        // Example: submit "Home"; if a 501 arrives while the stored name still reads the old
        // value, nothing happens and the page keeps waiting for a later event or the timeout.
        if(501 == event || 502 == event){
            if(isLoadingDialogShowing() && !TextUtils.isEmpty(mCmtyName)) {
                String newCmtyName = CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle);
                if(mCmtyName.equals(newCmtyName)){
                    // 修改成功,移除超时消息,并关闭dialog
                    removeTimeOut();
                    dismissLoadingDialog();
                    // The page closes only after the stored name is confirmed to match.
                    finish();
                }
            }
        }else if(505 == event){
            // 失败了,关闭timeout和提示
            removeTimeOut();
            // Event 505 cancels the timeout, closes the dialog and keeps the page open with a
            // failure toast.
            dismissLoadingDialog();
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_community_name_failed));
        }
    }

    /**
     * 开启超时延时
     */
    private void startTimeOut() {
        // The handler is created lazily and kept for later submissions.
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Calling twice queues two messages; removeTimeOut clears them all because they share one
        // `what`.
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_MODIFY_NAME, TIMEOUT_DELAY);
    }

    /**
     * 移除配置延时
     */
    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_NAME);
        }
    }

    /**
     * 超时handle，弱引用+静态保证不会出现内存泄露
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> activityWeakReference;

        private TimeOutHandler(Fragment fragment) {
            activityWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast assumes the handler was built by CmtyModifyCommunityNameFragment, as
            // startTimeOut does.
            CmtyModifyCommunityNameFragment fragment = (CmtyModifyCommunityNameFragment) activityWeakReference
                    .get();
            if (fragment != null) {
                // 超时后关闭加载dialog
                fragment.dismissLoadingDialog();
                if (TIMEOUT_TYPE_MODIFY_NAME == msg.what) {
                    AlertToast.showAlert(fragment,
                            BaseFragment.getStringSafely(R.string.cmty_edit_community_name_failed));
                }
            }
        }
    }
}
