/*
 * Shows one community member as two rows, nickname and role, and lets the user change either. The
 * nickname row opens the remark page; the role row opens a bottom dialog whose choice is sent
 * through setMemberLevel. An accepted call arms a 60-second timeout and shows a spinning dialog; a
 * community info event then cancels both and rebuilds the rows from fresh lookups, while an
 * edit-fail event reports failure and closes the page. Kit events for the page's community handle
 * are received only between resume and pause.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.menu.data.CmtySimpleTextItemData;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.BottomDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CmtyEditMemberFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Bundle keys written by showThisPage and read in initField.
     */
    public final static String KEY_CMTY_HANDLE = "cmty.handle";
    public final static String KEY_MEMBER_ID = "member.id";

    /**
     * 超时延时
     */
    private static final int TIMEOUT_DELAY = 60000;
    /**
     * 修改成员角色
     */
    private static final int TIMEOUT_TYPE_MODIFY_LEVEL = 1;

    /**
     * Positions of the admin and normal entries in the bottom dialog; they must match the order of
     * the icon and text arrays built in showMemberLevelSelectDialog.
     */
    private static final int LEVEL_DIALOG_INDEX_ADMIN = 0;

    private static final int LEVEL_DIALOG_INDEX_NORMAL = 1;

    private int mCmtyHandle;
    private int mMemberId;
    /**
     * Looked up once in initDatas; its id, role id and name are what doModifyMemberLevel sends,
     * while the rows shown re-read the member on each refresh.
     */
    private ClibCmntyMember mMember;

    private TimeOutHandler mTimeOutHandler;

    private List<BaseHolderData> mHolderDataList = new ArrayList<>();

    private MsgDialogFragment mLoadingDialog = null;

    private CmntyInterface mCmntyImpl;
    private CmntyUserInterface mLnkgImpl;
    private IItemClickListener mSimpleItemClickListener = null;

    public static void showThisPage(Context context, int cmtyHandle, int memberId) {
        Bundle bundle = new Bundle();

        bundle.putInt(KEY_CMTY_HANDLE, cmtyHandle);
        bundle.putInt(KEY_MEMBER_ID, memberId);

        SimpleActivity.startFragment(context, CmtyEditMemberFragment.class.getName(), bundle);
    }

    @Override
    protected boolean initDatas() {
        mLnkgImpl = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
        mCmntyImpl = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        mMember = CmtyMenuUtils.getMemberByMemberId(mMemberId);
        // Returns true only when both the community interface and the member record were found.
        return mCmntyImpl != null && mMember != null;
    }

    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.cmty_edit_member_title));
        mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);
        mMemberId = mExtra.getInt(KEY_MEMBER_ID);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Registration is renewed on each resume because onCompatPause removes it, so events sent
        // while paused are not received.
        ShareData.sKitEventDispatcher.registerEvent(this, mCmtyHandle,
                500, 699);
    }

    @Override
    public void onKitEventReceived(int eventId, int clibHandle, int err) {
        UiUtils.Dev.logKitEvent(this, eventId, clibHandle, err);
        switch (eventId) {
            case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
            case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
                // Either info event ends a pending role-change wait and rebuilds the rows from
                // current data.
                removeTimeOut();
                dismissLoadingDialog();
                refreshPageUi();
                break;
            case CmntyEventMapper.CME_CMNTY_MEMBER_EDIT_FAIL:
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_member_level_failed));
                // Unlike a timeout, which leaves the page open, an edit-fail event closes it after
                // the toast.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 关闭页面，需要移除超时
        removeTimeOut();
        // Stopping the page cancels the pending timeout and hides the dialog so neither outlasts
        // it.
        dismissLoadingDialog();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Rows are rebuilt from scratch on every refresh, with the name and level read fresh
        // through CmtyMenuUtils.
        mHolderDataList.clear();
        mHolderDataList.add(buildSimpleItem(
                getStringSafely(R.string.cmty_edit_member_nick_name),
                CmtyMenuUtils.getMemberNameByMemberId(mMemberId),
                true));
        // 显示角色名称
        mHolderDataList.add(buildSimpleItem(
                getStringSafely(R.string.cmty_edit_member_role),
                CmtyMenuUtils.getMemberRoleDesc(CmtyMenuUtils.getMemberLevelByMemberId(mMemberId)),
                false));

        updateListDatas(mHolderDataList);
    }

    private CmtySimpleTextItemData buildSimpleItem(String mainInfo, String rightInfo, boolean bottomLineShort) {
        CmtySimpleTextItemData data = new CmtySimpleTextItemData();
        data.mMainDesc = mainInfo;
        data.mRightDesc = rightInfo;
        data.mIsBottomLineShort = bottomLineShort;
        // Every row shares the one lazily created listener, which routes clicks by row text.
        data.mItemClickListener = getSimpleItemClickListener();

        return data;
    }

    private IItemClickListener getSimpleItemClickListener() {
        if (mSimpleItemClickListener == null) {
            mSimpleItemClickListener = new IItemClickListener<CmtySimpleTextItemData>() {
                @Override
                public void onItemClick(View view, CmtySimpleTextItemData data) {
                    onSimpleItemClick(data);
                }
            };
        }
        return mSimpleItemClickListener;
    }

    private void onSimpleItemClick(CmtySimpleTextItemData data) {
        // Rows are told apart by their main text, so the strings passed to buildSimpleItem in
        // refreshPageUi must stay the same resources as these comparisons.
        if (data.mMainDesc.equals(getStringSafely(R.string.cmty_edit_member_nick_name))) {
            // 设置当前成员的备注
            CmtyModifyMemberRemarkFragment.showThisPage(getContext(), mCmtyHandle, mMemberId);
        } else if (data.mMainDesc.equals(getStringSafely(R.string.cmty_edit_member_role))) {
            showMemberLevelSelectDialog();
        }
    }

    /**
     * 开始修改角色超时
     */
    private void startTimeOut() {
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Each call queues one more delayed message; removeTimeOut clears them all together.
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_MODIFY_LEVEL, TIMEOUT_DELAY);
    }

    /**
     * 移除修改角色超时
     */
    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_LEVEL);
        }
    }

    /**
     * 显示Loading dialog
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(
                    getString(R.string.cmty_edit_community_saving), R.drawable.comm_loading);
            // 设置非竖向
            mLoadingDialog.setViewHzMode(false);
            // 内容居中
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));

            // Spins the loading icon about its own center, 0 to 359 degrees every 800 ms,
            // repeating Integer.MAX_VALUE times.
            Animation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(800);
            animation.setRepeatCount(Integer.MAX_VALUE);
            // 设置保持动画最后的状态
            animation.setFillAfter(true);
            mLoadingDialog.setAnimation(animation);
        }
        mLoadingDialog.show(this);
    }

    /**
     * 隐藏loading dialog
     */
    private void dismissLoadingDialog() {
        // Does nothing when no dialog has been built yet, so the event, timeout and stop paths can
        // call it unconditionally.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 修改角色超时
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> activityWeakReference;

        private TimeOutHandler(Fragment fragmentActivity) {
            this.activityWeakReference = new WeakReference<Fragment>(fragmentActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets a queued 60-second message outlive a closed page without
            // keeping it alive; a collected fragment turns the message into a no-op.
            CmtyEditMemberFragment fragment = (CmtyEditMemberFragment) activityWeakReference.get();
            if (fragment != null) {
                fragment.dismissLoadingDialog();
                if (TIMEOUT_TYPE_MODIFY_LEVEL == msg.what) {
                    // After a timeout the dialog closes and a failure toast appears, but the page
                    // stays open.
                    AlertToast.showAlert(fragment, getStringSafely(R.string.cmty_edit_member_level_failed));
                }
            }
        }
    }

    private void showMemberLevelSelectDialog() {
        int[] corIds = new int[] {
                R.drawable.cmty_ic_menu_member_role_admin,
                R.drawable.cmty_ic_menu_member_role_normal,
        };

        String[] levelDesc = new String[]{
                getStringSafely(R.string.cmty_edit_community_member_role_admin),
                getStringSafely(R.string.cmty_edit_community_member_role_normal),
        };

        int level = CmtyMenuUtils.getMemberLevelByMemberId(mMemberId);
        // Preselected row: LEVEL_ADMIN maps to the admin entry, and LEVEL_USER or any other level
        // to the normal entry.
        int index = LEVEL_DIALOG_INDEX_NORMAL;
        if (ClibCmntyMember.LEVEL_USER != level) {
            index = ClibCmntyMember.LEVEL_ADMIN == level ? LEVEL_DIALOG_INDEX_ADMIN : LEVEL_DIALOG_INDEX_NORMAL;
        }

        final BottomDialogFragment dialogFragment = DialogFactory.buildBottomDialog(corIds, levelDesc, index);
        dialogFragment.setColorIcon(Color.WHITE);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setNegativeTextColorRid(R.color.comm_read_gray);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An index outside the two known positions sends nothing.
                int selectIndex = dialogFragment.getSelectedIndex();
                if (LEVEL_DIALOG_INDEX_ADMIN == selectIndex) {
                    doModifyMemberLevel(ClibCmntyMember.LEVEL_ADMIN);
                } else if (LEVEL_DIALOG_INDEX_NORMAL == selectIndex) {
                    doModifyMemberLevel(ClibCmntyMember.LEVEL_USER);
                }
            }
        });
        dialogFragment.show(this);
    }

    private void doModifyMemberLevel(int level){
        // Sends the community handle and id, the member id, the member's role id and the new
        // level, the last two narrowed to byte, plus the name with null replaced by an empty
        // string. A return of 0 means accepted and the outcome then arrives as a kit event; any
        // other value, or -1 when the community interface is null, reports failure at once.
        int ret = mCmntyImpl != null ? mLnkgImpl.setMemberLevel(mCmtyHandle, mCmntyImpl.getId(), mMember.mId,
                (byte) mMember.mRoleId, (byte) level, mMember.mName == null ? "" : mMember.mName) : -1;
        if (ret != 0) {
            removeTimeOut();
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_member_level_failed));
        } else {
            startTimeOut();
            showLoadingDialog();
        }
    }
}
