/*
 * Shows a community's member verification records: pending applicants from the member list come
 * first, followed by join and refusal entries from the history. Tapping a pending row's status
 * button approves it by raising the member's level. Swiping a pending row shows a refuse action,
 * which deletes the member, starts a 60-second timeout and shows a loading dialog. Both actions
 * then post a delayed history query, and kit events received while the page is resumed either
 * requery the history or clear the timeout and dialog and refresh the page.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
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
import com.galmevo.community.data.ClibCmntyHomeHis;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.menu.data.CmtyMemberVerifyInfoItemData;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.view.recyview.swipe.SwipeMenuItem;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 成员验证记录Fragment
 */
public class CmtyMemberVerifyFragment extends BaseListFragment implements KitEventHandler{

    /**
     * Bundle keys written by showThisPage and read back in initField.
     */
    public static final String KEY_CMTY_HANDLE = "cmty.handle";
    public static final String KEY_CMTY_NAME = "cmty.name";
    /**
     * Milliseconds a refusal waits for an info notification before the timeout handler closes the
     * loading dialog and alerts failure.
     */
    private static final int TIMEOUT_DELAY = 60 * 1000;
    /**
     * Message what-codes for the timeout handler; removeTimeOut clears both.
     */
    private static final int TIMEOUT_TYPE_REFUSE = 1;
    private static final int TIMEOUT_TYPE_AGREE = 2;

    /**
     * Built lazily in showLoadingDialog and reused for every later refusal.
     */
    private MsgDialogFragment mLoadingDialog = null;
    /**
     * Created on the first startTimeOut call and reused afterwards.
     */
    private TimeOutHandler mTimeOutHandler;

    private CmntyInterface mCmntyInterface;
    private int mCmtyHandle;
    private String mCmtyName;
    /**
     * Rows handed to the list, rebuilt from scratch on each refreshPageUi with pending applicants
     * first and history after.
     */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();
    //接受成员点击
    private IItemClickListener<CmtyMemberVerifyInfoItemData> mItemStatusClickListener = null;
    /**
     * Created once by getSwipeItemClickListener and shared by every row's refuse menu item.
     */
    private OnSwipeMenuItemClickListener mSwipeItemClickListener = null;


    /**
     * 用于启动当前页面调用方法
     *
     * @param context 上下文对象
     * @param handle  小区句柄
     * @param cmtyName 小区名称
     */
    public static void showThisPage(Context context, int handle, String cmtyName) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CMTY_HANDLE, handle);
        bundle.putString(KEY_CMTY_NAME, cmtyName);
        SimpleActivity.startFragment(context, CmtyMemberVerifyFragment.class.getName(), bundle);
    }

    @Override
    protected boolean initDatas() {
        //获取小区接口类实例
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            // Only a CmntyApiFactory exposes the community interface; with any other factory
            // mCmntyInterface stays null and initDatas returns false.
            CmntyInterface cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            if (cmntyInterface != null) {
                mCmntyInterface = cmntyInterface;
            }
        }
        // Later methods such as getHistData and doPostQueryHis call mCmntyInterface directly, so
        // they depend on this being non-null.
        return mCmntyInterface != null;
    }

    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.cmty_edit_community_validate_recode));
        // mExtra holds the bundle from showThisPage; a missing handle reads as 0 and a missing
        // name as null.
        mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);
        mCmtyName = mExtra.getString(KEY_CMTY_NAME);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Events are registered only between resume and pause, so updates arriving while the page
        // is paused are not handled.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 500, 699);
    }

    @Override
    public void onKitEventReceived(int type, int msgtype, int errcode) {
        UiUtils.Dev.logKitEvent(this, type, msgtype, errcode);
        switch (type) {
            // A member-log change only posts a history query; this case does not redraw the list
            // itself.
            case CmntyEventMapper.CME_USER_MEMBER_LOG_CHANGED:
                doPostQueryHis();
                break;
            // An info notification ends any pending refusal wait: the timeout message is dropped
            // before it can alert, the dialog closes and the page is refreshed.
            case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
            case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
                removeTimeOut();
                dismissLoadingDialog();
                onRefreshDataAndUiEvent();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping pending timeout messages here keeps a failure alert from firing after the page
        // stops.
        removeTimeOut();
        dismissLoadingDialog();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Clearing first keeps rows from doubling, since both loops below append to this list.
        mHolderDataList.clear();
        List<ClibCmntyMember> members = CmtyMenuUtils.getMembers();
        if (members != null) {
            for (ClibCmntyMember member : members) {
                // Only members at LEVEL_NONE count as pending applicants; null entries and any
                // other level are skipped.
                if (member == null || member.mLevel != ClibCmntyMember.LEVEL_NONE) {
                    continue;
                }

                CmtyMemberVerifyInfoItemData data = new CmtyMemberVerifyInfoItemData();
                data.mId = member.mId;
                // mMemberName is passed to setMemberLevel on approval, so a null name becomes an
                // empty string there.
                data.mMemberName = member.mName == null ? "" : member.mName;
                data.mMemberRoleId = member.mRoleId;
                data.mIconResId = CmtyMenuUtils.getMemberPortraitResByRoleId(member.mRoleId);
                data.mName = String.format(Locale.US, getStringSafely(R.string.cmty_edit_member_validate_log_xx_join_xx),
                        member.mName, mCmtyName);
                data.mRole = String.format(Locale.US, getStringSafely(R.string.cmty_edit_member_validate_log_xx_add),
                        CmtyMenuUtils.getMemberNameByMemberId(member.mInviterId));
                // Chinese puts the date before the time as year-month-day; other languages put the
                // time first, then month name, day and year.
                if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    //中文格式
                    data.mDate = String.format(Locale.US,
                        getStringSafely(R.string.cmty_edit_member_validate_log_apply_xx),
                        SysUtils.Time.getFormatTime("yyyy-MM-dd HH:mm", member.mJoinTime));
                } else {
                    data.mDate = String.format(Locale.US,
                            getStringSafely(R.string.cmty_edit_member_validate_log_apply_xx),
                            SysUtils.Time.getFormatTime("HH:mm, MMM dd, yyyy", member.mJoinTime));
                }
                data.mStatus = getStringSafely(R.string.cmty_edit_member_validate_log_agree);
                // -1 is opaque white as an ARGB int.
                data.mStatusColor = -1;
                data.mStatusBackground = getDrawable(R.drawable.cmty_selector_nor_main_pre_main_light_cor12);
                // Only pending rows get a status click listener and a swipe menu; history rows
                // built in getHistData have neither, so they cannot be approved or refused.
                data.mStatusClickListener = getItemStatusClickListener();
                data.mSwipeMenuList = buildSwipeList();
                mHolderDataList.add(data);
            }

            // History is appended only when the member list is non-null, so a null list leaves the
            // page with no rows at all.
            getHistData();
        }
        updateListDatas(mHolderDataList);
    }

    /**
     * Builds a fresh one-item list per row: a refuse action sized 70 by 80 dp converted to pixels,
     * with white text and icon tint on red, wired to the shared swipe listener.
     */
    private List<SwipeMenuItem> buildSwipeList() {
        List<SwipeMenuItem> list = new ArrayList<>();
        SwipeMenuItem swipeItem = new SwipeMenuItem();
        swipeItem.setText(getStringSafely(R.string.cmty_edit_member_validate_log_refuse));
        swipeItem.setTextColor(-1);
        swipeItem.setTextSize(14);
        swipeItem.setImage(R.drawable.cmty_ic_refuse);
        swipeItem.setColorFilter(getColor(R.color.comm_white));
        swipeItem.setWidth(SysUtils.Dimen.dp2px(70.0f));
        swipeItem.setHeight(SysUtils.Dimen.dp2px(80.0f));
        swipeItem.setBackgroundColor(getColor(R.color.comm_red));
        swipeItem.setItemClickListener(getSwipeItemClickListener());
        list.add(swipeItem);
        return list;
    }

    private void getHistData() {
        // Each history entry becomes a read-only row; the result of getHomeHis is iterated
        // directly, so it must not be null.
        for (ClibCmntyHomeHis homeHis : mCmntyInterface.getHomeHis()) {
            // Null entries and entries of type LHT_NONE or LHT_2_ADMIN are left out.
            if (homeHis == null
                || homeHis.mType == ClibCmntyHomeHis.LHT_NONE
                || homeHis.mType == ClibCmntyHomeHis.LHT_2_ADMIN) {
                continue;
            }

            CmtyMemberVerifyInfoItemData data = new CmtyMemberVerifyInfoItemData();
            data.mIconResId = CmtyMenuUtils.getMemberPortraitResByRoleId(homeHis.mUserRoleId);
            data.mName = String.format(Locale.US, getStringSafely(R.string.cmty_edit_member_validate_log_xx_join_xx),
                    CmtyMenuUtils.formatUserName(homeHis.mUserName), mCmtyName);
            data.mRole = String.format(Locale.US, getStringSafely(R.string.cmty_edit_member_validate_log_xx_invite),
                    CmtyMenuUtils.formatUserName(homeHis.mInviteUserName));

            // History rows use a gray status color; LHT_REFUSE entries show refused text and a
            // refusal date line, and every other kept type is shown as joined.
            data.mStatusColor = ThemeManager.getColor(R.color.comm_read_gray);
            if (ClibCmntyHomeHis.LHT_REFUSE == homeHis.mType) {
                data.mStatus = getStringSafely(R.string.cmty_edit_member_validate_log_refuse);
                data.mDate = String.format(Locale.US,
                        getStringSafely(R.string.cmty_edit_member_validate_log_refuse_xx),
                        SysUtils.Time.getFormatTime(ShareData.sLanguageManager.currentSameLanguage(
                                LanguageManager.LanguageId.LANG_ZH) ? "yyyy-MM-dd HH:mm"
                                : "HH:mm, MMM dd, yyyy", homeHis.mTime));
            } else {
                data.mStatus = getStringSafely(R.string.cmty_edit_member_validate_log_joined);
                data.mDate = String.format(Locale.US,
                        getStringSafely(R.string.cmty_edit_member_validate_log_add_xx),
                        SysUtils.Time.getFormatTime(ShareData.sLanguageManager.currentSameLanguage(
                                LanguageManager.LanguageId.LANG_ZH) ? "yyyy-MM-dd HH:mm"
                                : "HH:mm, MMM dd, yyyy", homeHis.mTime));
            }

            mHolderDataList.add(data);
        }
    }

    /**
     * 接受成员点击
     */
    private IItemClickListener<CmtyMemberVerifyInfoItemData> getItemStatusClickListener() {
        // Built lazily and reused, so every pending row shares one listener instance.
        if (mItemStatusClickListener == null) {
            mItemStatusClickListener = new IItemClickListener<CmtyMemberVerifyInfoItemData>() {
                @Override
                public void onItemClick(View v, CmtyMemberVerifyInfoItemData itemData) {
                    // Closes whichever swipe menu is open, with animation, before the approval
                    // request.
                    SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                    onItemStatusClick(itemData);
                }
            };
        }
        return mItemStatusClickListener;
    }

    /**
     * 拒绝成员点击
     */
    private OnSwipeMenuItemClickListener getSwipeItemClickListener() {
        if (mSwipeItemClickListener == null) {
            mSwipeItemClickListener = new OnSwipeMenuItemClickListener() {
                @Override
                public void onMenuItemClick(BaseSwipeHolder baseSwipeHolder, int i, int i1, String s) {
                    // The row closes first, then its bound data is cast back to the item type; a
                    // row with no bound data does nothing.
                    baseSwipeHolder.close(true);
                    CmtyMemberVerifyInfoItemData item = (CmtyMemberVerifyInfoItemData)baseSwipeHolder.getBindData();
                    if (item != null) {
                        onSwipeItemClick(item);
                    }
                }
            };
        }
        return mSwipeItemClickListener;
    }

    /**
     * 同意成员加入
     * @param member 成员信息
     */
    private void onItemStatusClick(CmtyMemberVerifyInfoItemData member) {
        // Sets the member to LEVEL_USER through the linkage interface, using the community handle,
        // the interface id and the member's id, role narrowed to a byte, and name. A nonzero
        // return shows an alert, while zero posts a history query; unlike refusal, no timeout or
        // dialog is started.
        int ret = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface()
                .setMemberLevel(mCmtyHandle, mCmntyInterface.getId(),
                member.mId, (byte) member.mMemberRoleId, ClibCmntyMember.LEVEL_USER,
                member.mMemberName);
        if (ret != 0) {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        } else {
            doPostQueryHis();
        }
        Log.Fragment.d("set member level ret=%d", ret);
    }

    /**
     * 发送小区历史查询请求
     */
    private void doPostQueryHis() {
        // The query runs 100 ms later via postDelay; each call posts its own query, so repeated
        // events can queue several.
        postDelay(new Runnable() {
            @Override
            public void run() {
                CmntyUserInfo.jniCmtyHisLogQuery(mCmntyInterface.getId());
            }
        }, 100);
    }

    /**
     * 拒绝成员
     * @param itemData 成员信息
     */
    private void onSwipeItemClick(CmtyMemberVerifyInfoItemData itemData) {
        // ret starts at -1, so a null interface is reported as a failure.
        int ret = -1;
        if (mCmntyInterface != null) {
            ret = mCmntyInterface.delMember(itemData.mId);
        }
        if (ret != 0) {
            Log.Activity.e("DEBUG refuse member failed, ret = " + ret + ", userId = " + itemData.mId);
            AlertToast.showAlertCenter(getContext(), getStringSafely(R.string.bsvw_comm_fail));
        } else {
            // The timeout is armed before the dialog appears; without an info notification within
            // 60 seconds the handler closes the dialog and alerts failure.
            startTimeOut(TIMEOUT_TYPE_REFUSE);
            showLoadingDialog();
            doPostQueryHis();
        }
    }

    /**
     * Holds the fragment through a weak reference so delayed messages do not keep it reachable;
     * once it is collected, a message does nothing.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> activityWeakReference;

        private TimeOutHandler(Fragment fragment) {
            this.activityWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyMemberVerifyFragment fragment = (CmtyMemberVerifyFragment) activityWeakReference.get();
            if (fragment != null) {
                fragment.dismissLoadingDialog();
                // The dialog is dismissed for any message, but the failure alert appears only for
                // the two timeout codes.
                if (TIMEOUT_TYPE_REFUSE == msg.what || TIMEOUT_TYPE_AGREE == msg.what) {
                    AlertToast.showAlert(fragment, getStringSafely(R.string.bsvw_comm_fail));
                }
            }
        }
    }

    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            // Both codes are removed because callers do not track which one was sent.
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_REFUSE);
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_AGREE);
        }
    }

    private void startTimeOut(int type) {
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Each call queues another message, so a second refusal before the first resolves leaves
        // two pending; removeMessages clears every message with that code.
        mTimeOutHandler.sendEmptyMessageDelayed(type, TIMEOUT_DELAY);
    }

    /**
     * 展示loading动画
     */
    private void showLoadingDialog() {
        // Built once on first use; later calls only show the existing dialog again.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(getString(R.string.bsvw_please_wait),
                    R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            // Spins the loading drawable around its own center from 0 to 359 degrees every 800 ms,
            // repeating until the dialog closes.
            Animation rotateAnimation = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(800L);
            rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
            rotateAnimation.setFillAfter(true);
            mLoadingDialog.setAnimation(rotateAnimation);
        }
        mLoadingDialog.show(this);
    }

    /**
     * 关闭loading动画
     */
    private void dismissLoadingDialog() {
        // Does nothing if the dialog was never built, which lets the event, stop and timeout paths
        // call it unconditionally.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
