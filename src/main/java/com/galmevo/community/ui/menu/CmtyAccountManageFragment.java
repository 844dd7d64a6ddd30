/*
 * Builds the account management screen as a list. initDatas takes the user interface from the
 * shared API factory, initField sets the title and reads the handle, and refreshPageUi rebuilds
 * every row from current user info. Weak users see login and register rows, and other users see
 * switch-user, password and email rows. The user info row opens the portrait page. All text rows
 * share one lazily made listener that dispatches by comparing the row's main text with string
 * resources.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.menu.data.CmtySimpleTextItemData;
import com.galmevo.community.ui.menu.data.CmtySimpleTitleItemData;
import com.galmevo.community.ui.menu.data.CmtyUserInfoItemData;
import com.galmevo.community.ui.menu.utils.CmtyInfoUtils;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyAccountManageFragment extends BaseListFragment {
    /**
     * Key under which showThisPage stores the handle and initField reads it back from mExtra.
     */
    public static final String KEY_CMTY_HANDLE = "cmty.handle";
    /** 列表容器 */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();
    /** 用户接口 */
    private CmntyUserInterface mCmntyUserInterface;
    private int mCmtyHandle = 0;


    public static void showThisPage(Context context, int handle) {
        Bundle args = new Bundle();
        args.putInt(KEY_CMTY_HANDLE, handle);
        SimpleActivity.startFragment(context, CmtyAccountManageFragment.class.getName(), args);
    }

    @Override
    protected boolean initDatas() {
        // The factory is type-checked before the cast. If it is another type, or getLnkgInterface
        // returns null, the field stays null and initDatas returns false. refreshPageUi uses the
        // field without a check, so it expects initDatas to have returned true.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
            CmntyUserInterface mLnkgUI = apiFactory.getLnkgInterface();
            if (mLnkgUI != null) {
                mCmntyUserInterface = mLnkgUI;
            }
        }

        return mCmntyUserInterface != null;
    }

    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.cmty_account_manage));
        mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Clearing first makes each refresh rebuild the rows rather than append a second copy
        // after the first.
        mHolderDataList.clear();

        // 准备需要的信息
        String nickname = mCmntyUserInterface.getUserNickName(); // 昵称
        String username = mCmntyUserInterface.getUserName(); // 用户名
        // A null username becomes "", so formatUserName and the switch-user row always get a
        // non-null string.
        username = username != null ? username : "";
        // With an empty nickname, the user info row and nickname row show a name formatted from
        // the username instead.
        if (SysUtils.Text.isEmpty(nickname)) {
            nickname = CmtyMenuUtils.formatUserName(username);
        }

        // 构造列表结构
        // 第一项
        mHolderDataList.add(buildTitle(getStringSafely(R.string.cmty_user_info)));
        mHolderDataList.add(buildUserInfoItem(mCmntyUserInterface.getRoldId(), nickname));
        // 第二项
        mHolderDataList.add(buildTitle(getStringSafely(R.string.cmty_account_info)));
        // The last row in each group gets a long bottom line (isShortLine false). For weak users
        // that row is the nickname row, and for others it is the email row.
        if (mCmntyUserInterface.isWeakUser()) {
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_login_account), "", true));
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_register_account), "", true));
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_modify_nickname), nickname, false));
        } else {
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_switch_user), username, true));
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_modify_pwd), "", true));
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_modify_nickname), nickname, true));
            // 邮箱特殊处理
            String email = mCmntyUserInterface.getEmail();
            // An unbound email shows the cmty_emil_unbind text. onSimpleItemClick later compares
            // mRightDesc with that same text to choose the unbound-email arguments.
            if (SysUtils.Text.isEmpty(email)) {
                email = getStringSafely(R.string.cmty_emil_unbind);
            }
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_email_bind), email, false));
        }

        // 添加导出信息功能
        mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_export_dev_info), "", true));

        updateListDatas(mHolderDataList);
    }

    /**
     * 构造一个 标题Cell
     */
    private CmtySimpleTitleItemData buildTitle(String title) {
        CmtySimpleTitleItemData titleItemData = new CmtySimpleTitleItemData();
        titleItemData.mTitleDesc = title;
        return titleItemData;
    }

    /** 构造用户信息项 */
    private CmtyUserInfoItemData buildUserInfoItem(final int userIcon, String name) {
        CmtyUserInfoItemData userInfoItemData = new CmtyUserInfoItemData();
        userInfoItemData.mUserIcon = CmtyMenuUtils.getMemberPortraitResByRoleId(userIcon);
        userInfoItemData.mUserName = name;
        userInfoItemData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                CmtyModifyPortraitFragment.showThisPage(CmtyAccountManageFragment.this.getContext(), userIcon);
            }
        };
        return userInfoItemData;
    }

    private CmtySimpleTextItemData buildSimpleItem(String mainTilte, String rightDesc, boolean isShortLine) {
        CmtySimpleTextItemData menuItemData = new CmtySimpleTextItemData();
        menuItemData.mMainDesc = mainTilte;
        menuItemData.mRightDesc = rightDesc;
        menuItemData.mIsBottomLineShort = isShortLine;
        menuItemData.mItemClickListener = getSimpleIItemClickListener();
        return menuItemData;
    }

    private IItemClickListener mSimpleIItemClickListener = null;
    /**
     * Made once per fragment and shared by every text row, so repeated refreshes reuse the same
     * listener.
     */
    private IItemClickListener getSimpleIItemClickListener() {
        if (mSimpleIItemClickListener == null) {
            mSimpleIItemClickListener = new IItemClickListener<CmtySimpleTextItemData>() {
                @Override
                public void onItemClick(View v, CmtySimpleTextItemData data) {
                    onSimpleItemClick(data);
                }
            };
        }
        return mSimpleIItemClickListener;
    }

    private void onSimpleItemClick(CmtySimpleTextItemData data) {
        // Dispatch matches mMainDesc against the same string resources refreshPageUi used for the
        // titles. A row's title therefore decides its action, and a title with no match does
        // nothing.
        if (getStringSafely(R.string.cmty_switch_user).equals(data.mMainDesc)) {
            CmtyLoginFragment.showThisPage(getContext(), 3);
        } else if (getStringSafely(R.string.cmty_modify_pwd).equals(data.mMainDesc)) {
            SimpleActivity.startFragment(getContext(), CmtyModifyPwdFragment.class.getName());
        } else if (getStringSafely(R.string.cmty_email_bind).equals(data.mMainDesc)) {
            Bundle args = new Bundle();
            // For an unbound email both flags are set. For a bound email only k.is_unbound_email
            // is set to false, and k.is_change_email is left out of the bundle.
            if (getStringSafely(R.string.cmty_emil_unbind).equals(data.mRightDesc)) {
                args.putBoolean("k.is_unbound_email", true);
                args.putBoolean("k.is_change_email", false);
            } else {
                args.putBoolean("k.is_unbound_email", false);
            }
            UiShareData.sPrivProvider.gotoEmailManagePage(this, args);
        } else if (getStringSafely(R.string.cmty_login_account).equals(data.mMainDesc)) {
            CmtyLoginFragment.showThisPage(getContext());
        } else if (getStringSafely(R.string.cmty_register_account).equals(data.mMainDesc)) {
            SimpleActivity.startFragment(getContext(), CmtyRegisterFragment.class.getName());
        } else if (getStringSafely(R.string.cmty_modify_nickname).equals(data.mMainDesc)) {
            // The row's right-hand text, the current nickname, is handed to the edit page.
            CmtyModifyNickNameFragment.showThisPage(getContext(), data.mRightDesc);
        } else if (getStringSafely(R.string.cmty_export_dev_info).equals(data.mMainDesc)) {
            // An empty result from collectionInfo shows the failure toast. Otherwise the returned
            // string is formatted into the success message.
            String ret = CmtyInfoUtils.getUtils().collectionInfo();
            AlertToast.showAlert(SysUtils.Text.isEmpty(ret)
                    ? getStringSafely(R.string.cmty_export_dev_failed)
                    : getStringSafely(R.string.cmty_export_dev_success, ret));
        }
    }
}
