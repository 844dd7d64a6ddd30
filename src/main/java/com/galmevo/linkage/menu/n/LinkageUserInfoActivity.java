/*
 * Account-management screen that shows the user's portrait and name, then a list of account
 * actions. The stored user name decides whether the member actions or the guest actions are shown.
 * refreshData works out the icon id, user name and nickname, and refreshRecyclerList turns them
 * into rows. Both run from DelayRunnable, which refreshUi posts on mDelayHandler either at once
 * or, after a portrait edit, after DF_DELAY_REFRESH_TIME ms. refreshRecyclerList also runs
 * directly when a portrait edit returns. Row taps are routed by comparing each row's main text
 * with string resources. The pending runnable is removed before each new post and again in
 * onDestroy.
 */
package com.galmevo.linkage.menu.n;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.EditPortraitActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.user.LnkgUserBindEmailActivity;
import com.galmevo.linkage.user.LnkgUserBindInfoActivity;
import com.galmevo.linkage.user.LnkgUserChangeNickNameActivity;
import com.galmevo.linkage.user.LnkgUserChangePwdActivity;
import com.galmevo.linkage.user.LnkgUserInfoCache;
import com.galmevo.linkage.user.LnkgUserLoginActivity;
import com.galmevo.linkage.user.LnkgUserRegisterActivity;
import com.galmevo.linkagecustom.uis.uiTypes.holder.SingleTitleHolder;

import java.util.ArrayList;
import java.util.List;

public class LinkageUserInfoActivity extends BaseActivity{

    /**
     * Delay in milliseconds as passed to postDelayed, so 3000 means three seconds. It is used only
     * for the first refresh after a portrait edit.
     */
    public static final int DF_DELAY_REFRESH_TIME = 3000;
    /**
     * Request code given to EditPortraitActivity and matched in onActivityResult.
     */
    public static final int REQ_CODE_EDIT_ICON = 1;
    /**
     * Key of the int extra in the result Intent that holds the chosen icon id.
     */
    public static final String REQ_DATA_ICON_ID = "LinkageUserInfoActivity.user.iconId";

    private BaseRecyclerAdapter mBaseRecyclerAdapter;
    private List<BaseHolderData> mHolderDataList;

    // 用户头像资源id
    private int mUserIconId = 0;
    // 用户名
    private String mUserName = null;
    // 用户名昵称
    private String mUserNick = null;
    // 用户名或者昵称
    private String mUserOrNick = null;

    // 是否延迟刷新
    private boolean mDelayRefresh = false;
    /**
     * Created in the constructor, so it exists before any lifecycle callback. The no-argument
     * Handler uses the looper of the thread that constructs the activity.
     */
    private Handler mDelayHandler;
    /**
     * One shared instance, so removeCallbacks can find and cancel a post that is still waiting.
     */
    private DelayRunnable mDelayRunnable;
    private IItemClickListener<SimpleListItemHolder.SimpleListItemHolderData> mSimpleIItemClickListener = null;

    public LinkageUserInfoActivity() {
        super();
        // Created here rather than in onCreate, so onDestroy can always remove callbacks from it.
        mDelayHandler = new Handler();
        mDelayRunnable = new DelayRunnable();
    }

    private class DelayRunnable implements Runnable {
        @Override
        public void run() {
            // Clearing the flag first makes the delay one-shot; later refreshUi calls post with
            // zero delay again.
            mDelayRefresh = false;
            refreshData();
            refreshRecyclerList();
        }

    }

    /*********************************************************************************************
     * 构造新数据
     *********************************************************************************************/
    private SimpleListItemHolder.SimpleListItemHolderData buildSimpleItem(String title, String rightMsg, boolean isShortLine) {
        // mId is not set, so these rows keep the default 0. Taps on them are told apart by their
        // title text instead.
        SimpleListItemHolder.SimpleListItemHolderData holderData = new SimpleListItemHolder.SimpleListItemHolderData();
        holderData.mMainDesc = title;
        holderData.mRightDesc = rightMsg;
        holderData.mIsBottomLineShort = isShortLine;
        holderData.mItemClickListener = getSimpleIItemClickListener();
        return holderData;
    }

    private SingleTitleHolder.SingleTitleHolderData buildTitle(String title) {
        SingleTitleHolder.SingleTitleHolderData holderData = new SingleTitleHolder.SingleTitleHolderData();
        holderData.mTitleDesc = title;
        return holderData;
    }

    /**
     * The row takes its own listener rather than the shared one, because the portrait row opens a
     * different screen.
     */
    private UserInfoHolder.UserInfoHolderData buildUserInfoItem(@DrawableRes int res, String userName,
                                                                IItemClickListener itemClickListener) {
        UserInfoHolder.UserInfoHolderData holderData = new UserInfoHolder.UserInfoHolderData();
        holderData.userIcon = res;
        holderData.mUserName = userName;
        holderData.mItemClickListener = itemClickListener;
        return holderData;
    }

    private IItemClickListener<SimpleListItemHolder.SimpleListItemHolderData> getSimpleIItemClickListener() {
        // Created once and shared by every simple row.
        if (mSimpleIItemClickListener == null) {
            mSimpleIItemClickListener = new IItemClickListener<SimpleListItemHolder.SimpleListItemHolderData>() {

                @Override
                public void onItemClick(View v, SimpleListItemHolder.SimpleListItemHolderData data) {
                    onSimpleItemClick(data);
                }
            };
        }
        return mSimpleIItemClickListener;
    }


    /**
     * Finds the tapped action by comparing data.mMainDesc with localized strings, so rows must be
     * built from the same resources. A title that matches none of them does nothing.
     */
    private void onSimpleItemClick(SimpleListItemHolder.SimpleListItemHolderData data) {
        if (getString(R.string.more_menu_linkage_switch_user).equals(data.mMainDesc)) {
            Intent intent = new Intent();
            intent.setClass(this, LnkgUserLoginActivity.class);
            startActivity(intent);
        } else if (getString(R.string.more_menu_linkage_modify_pwd).equals(data.mMainDesc)) {
            Bundle bundle = new Bundle();
            UIHelper.showPage(this, LnkgUserChangePwdActivity.class, bundle);
        } else if (getString(R.string.linkage_bind_email).equals(data.mMainDesc)) {
            // 检查绑定状态
            if (getString(R.string.sys_dev_unbind).equals(data.mRightDesc)) {
                // 未绑定, 跳转至填写绑定界面
                Intent intent = new Intent(this, LnkgUserBindEmailActivity.class);
                intent.putExtra("isChange", false);
                startActivity(intent);
            } else {
                // 已绑定, 跳转至绑定信息界面
                Bundle bundle = new Bundle();
                UIHelper.showPage(this, LnkgUserBindInfoActivity.class, bundle);
            }
        } else if (getString(R.string.login_account).equals(data.mMainDesc)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Both the login and register entries set is_v3_login; register also sets isRegister.
            bundle.putBoolean("is_v3_login", true);
            intent.setClass(getApplicationContext(), LnkgUserLoginActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (getString(R.string.register_account).equals(data.mMainDesc)) {
            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putBoolean("isRegister", true);
            bundle.putBoolean("is_v3_login", true);

            intent.setClass(getApplicationContext(), LnkgUserRegisterActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (getString(R.string.more_menu_linkage_modify_nickname).equals(data.mMainDesc)) {
            int communityId = LinkageManager.getInstance().getCurrentCommunityId();
            // The nickname editor opens only when the current community has a name and the user
            // has a member record in it; otherwise the tap is silently ignored.
            if (LinkageManager.getInstance().findCommunityNameById(communityId) != null
                    && LinkageManager.getInstance().existMemberInfoOfMe(communityId)) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LnkgUserChangeNickNameActivity.class);
                startActivity(intent);
            }
        }
    }

    /*********************************************************************************************
     * 刷新显示
     *********************************************************************************************/
    private void refreshData() {
        int currCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
        mUserName = LinkageManager.getInstance().getUserName();
        // When the user is a member of the current community, the role value from LinkageManager
        // is used as the icon id and written to the cache. Otherwise the last cached portrait is
        // used.
        if (LinkageManager.getInstance().existMemberInfoOfMe(currCommunityId)) {
            mUserIconId = LinkageManager.getInstance().getUserRole();
            LnkgUserInfoCache.setLnkgUserPortrait(mUserIconId);
        } else {
            mUserIconId = LnkgUserInfoCache.getLnkgUserPortrait();
        }
        mUserNick = LinkageManager.getInstance().getUserNickName();

        // The name goes through getDefultUserName first, and an empty result becomes "".
        mUserName = MyUtils.getDefultUserName(this, mUserName);
        if (TextUtils.isEmpty(mUserName)) {
            mUserName = "";
            DevUtils.getPhoneDesc();
        }
        // The nickname falls back to the user name. With no nickname and a name of "abc", both
        // mUserNick and mUserOrNick end up "abc".
        if (TextUtils.isEmpty(mUserNick)) {
            mUserNick = mUserName;
        }

        // After the fallback above, mUserOrNick is the nickname when one exists and the user name
        // otherwise.
        mUserOrNick = mUserNick;
        if (TextUtils.isEmpty(mUserOrNick)) {
            mUserOrNick = mUserName;
        }
    }

    private void refreshRecyclerList() {
        // The list is created on first use, since the first call may come from either
        // DelayRunnable or onActivityResult.
        if (mHolderDataList == null) {
            mHolderDataList = new ArrayList<>();
        } else {
            mHolderDataList.clear();
        }
        // Uses the raw name from LinkageManager, not the normalized mUserName, both to decide on
        // the title and to tell guests from members.
        String userName = LinkageManager.getInstance().getUserName();
        // 若清除本地数据不显示 `用户信息` title
        if (!TextUtils.isEmpty(userName)) {
            mHolderDataList.add(buildTitle(getString(R.string.common_user_info)));
        }

        // Tapping the portrait row opens EditPortraitActivity with REQ_CODE_EDIT_ICON, so the
        // chosen icon comes back through onActivityResult.
        mHolderDataList.add(buildUserInfoItem(LinkageCommunityUtils.getMemberHeadRes(mUserIconId), mUserOrNick,
                new IItemClickListener() {
                    @Override
                    public void onItemClick(View v, BaseHolderData data) {
                        EditPortraitActivity.showThisPage(LinkageUserInfoActivity.this, REQ_CODE_EDIT_ICON);
                    }
                }));
        mHolderDataList.add(buildTitle(getString(R.string.common_account_info)));

        // 用户名,非游客模式
        if (!MyUtils.isDefulteUser(userName) && !TextUtils.isEmpty(userName)) {
            mHolderDataList.add(buildSimpleItem(getString(R.string.more_menu_linkage_switch_user), mUserName, true));
            mHolderDataList.add(buildSimpleItem(getString(R.string.more_menu_linkage_modify_pwd), "", true));
            mHolderDataList.add(buildSimpleItem(getString(R.string.more_menu_linkage_modify_nickname), mUserNick,
                    true));
            // Shows the cached email while the cache is valid, otherwise the "unbind" string that
            // onSimpleItemClick checks.
            mHolderDataList.add(buildSimpleItem(getString(R.string.linkage_bind_email),
                    LnkgUserInfoCache.emailCacheValid()
                            ? LnkgUserInfoCache.getLnkgUserEmail() : getString(R.string.sys_dev_unbind),
                    false));
        } else {
            // 游客模式
            mHolderDataList.add(buildSimpleItem(getString(R.string.login_account), "", true));
            // Guest branch: login and register rows followed by the nickname row, which is the
            // only one with a full-width line.
            mHolderDataList.add(buildSimpleItem(getString(R.string.register_account), "", true));
            mHolderDataList.add(buildSimpleItem(getString(R.string.more_menu_linkage_modify_nickname), mUserNick,
                    false));
        }

        // The adapter must already exist from onCreate before any refresh runs.
        mBaseRecyclerAdapter.updateData(mHolderDataList);
        mBaseRecyclerAdapter.notifyDataSetChanged();
    }

    private void refreshUi() {
        int delayTime;
        // The delay applies only while mDelayRefresh is set, that is, after a successful portrait
        // edit and until DelayRunnable next runs.
        if (mDelayRefresh) {
            delayTime = DF_DELAY_REFRESH_TIME;
        } else {
            delayTime = 0;
        }
        // Removing before posting leaves at most one refresh pending. Several calls close together
        // collapse into one, and the delay starts over from the latest call.
        mDelayHandler.removeCallbacks(mDelayRunnable);
        mDelayHandler.postDelayed(mDelayRunnable, delayTime);
    }

    /*********************************************************************************************
     * 跳转
     *********************************************************************************************/
    public static void showThisPage(Activity activity) {
        Intent intent = new Intent(activity, LinkageUserInfoActivity.class);
        activity.startActivity(intent);
    }

    /*********************************************************************************************
     * 监听
     *********************************************************************************************/
    @Override
    protected void CallbackHandler(int arg0, int arg1, int arg2) {
        // The listed codes go through refreshUi rather than refreshing directly, so they respect a
        // pending delay.
        super.CallbackHandler(arg0, arg1, arg2);
        switch (arg0) {
            case 2101:
            case 2102:
            case 2198:
            case 2200:
                refreshUi();
                break;
            default:
                break;
        }
    }

    /*********************************************************************************************
     * 系统
     *********************************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the screen unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ_CODE_EDIT_ICON:
                    // The new icon is shown at once from the returned extra. Setting mDelayRefresh
                    // afterwards makes the onResume that follows wait 3000 ms before refreshData,
                    // which may then replace mUserIconId with the value from LinkageManager or the
                    // cache.
                    mUserIconId = data.getIntExtra(REQ_DATA_ICON_ID, 0);
                    refreshRecyclerList();
                    mDelayRefresh = true;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the adapter is created here; mHolderDataList is created on the first
        // refreshRecyclerList.
        mBaseRecyclerAdapter = new SimpleRecyclerAdapter();
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mBaseRecyclerAdapter);
        recyclerView.setItemAnimator(null); // 消除刷新时闪烁
        recyclerView.setBackgroundColor(Color.WHITE);

        setContentView(recyclerView);
        setTitle(getString(R.string.common_account_manage));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume only schedules the refresh, so the rows first appear when DelayRunnable runs.
        refreshUi();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable before super keeps a delayed refresh from running on a
        // destroyed activity.
        mDelayHandler.removeCallbacks(mDelayRunnable);
        super.onDestroy();
    }
}
