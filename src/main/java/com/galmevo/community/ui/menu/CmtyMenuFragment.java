/*
 * Builds the community side-drawer menu: a header with the user's portrait, account name and email
 * state, a list of the user's communities, and optional mall, sdl, settings, help and edit
 * entries. initDatas takes the user interface and the current community handle from the shared API
 * factory, and refreshPageUi redraws the portrait, the header and the list from them. Tapping a
 * community switches to it with setCurCmnty, rebuilds the list, sends a local community-change
 * message and broadcasts a widget update. The fragment registers with the kit event dispatcher on
 * resume and unregisters on pause. Incoming community and email events re-run initDatas and the
 * refreshes.
 */
package com.galmevo.community.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.analysis.IPageNotAnalysis;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.msg.SampleLevelMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.CommunityModule;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.menu.data.CmtyCommunityItemData;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.decouple.menu.MenuItemData;
import com.galmevo.decouple.menu.MenuMediator;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.pull.PullRecyclerView;
import com.galmevo.view.recyview.pull.PullRefreshLayout;
import com.galmevo.view.widget.FreeTintImageView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区侧滑菜单更多菜单
 */
public class CmtyMenuFragment extends BaseFragment implements IPageNotAnalysis,
        KitEventHandler {
    // 头像
    private CustomCircleImageView mCivPortrait;
    // id
    private TextView mTvAccount;
    // 邮箱
    private TextView mTvEmail;
    // 我的家
    private View mVNewJoin;
    // 轻应用mall
    private View mMallContainer;
    /**
     * Filled and shown by refreshLightMallUi only when MenuMediator has light-mall data.
     */
    private TextView mMallTv;
    private FreeTintImageView mMallIc;
    // 慧通款
    private View mSdlContainer;
    /**
     * Filled and shown by refreshSdlUi only when MenuMediator has data for "menu.sdl".
     */
    private TextView mSdlTv;
    private FreeTintImageView mSdlIc;


    /**
     * Stays empty until refreshCommunityList hands it mHolderDataList.
     */
    private BaseRecyclerAdapter mAdapter;

    /**
     * One list reused for the life of the fragment; refreshCommunityList clears and refills it on
     * every refresh before passing it to the adapter.
     */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();

    /**
     * Stays null when the shared factory is not a CmntyApiFactory; the refresh methods then fall
     * back to defaults.
     */
    private CmntyUserInterface mCmntyUserInterface;
    /** 当前选中的社区句柄 */
    private int mCurCmtyHandle = 0;
    /** 当前选中的社区 */
    private CmntyUiInfo mCurCmtyUiInfo = null;

    /**
     * Intent action of the broadcast sent by refreshWidget.
     */
    private String mWidgetAction = "android.fastrules.widgets.need.UPDATE";

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_layout_more_menu);
    }

    @Override
    protected boolean initDatas() {
        // Also re-run from onKitEventReceived, so mCurCmtyHandle is reset to the factory's current
        // handle after each handled event; with any other factory the fields keep their old
        // values.
        if(UiShareData.sApiFactory instanceof CmntyApiFactory){
            CmntyApiFactory factory = (CmntyApiFactory)UiShareData.sApiFactory;
            mCmntyUserInterface = factory.getLnkgInterface();
            mCurCmtyHandle = factory.getCurCmntyHandle();
        }
        // Returns true even without an interface, so the page still builds and shows default
        // header values and only the create entry.
        return true;
    }

    @Override
    protected void initField() {
        setTitleVisibility(false);
    }

    @Override
    protected void initView() {
        mCivPortrait = (CustomCircleImageView) findViewById(R.id.cmty_menu_portrait_iv);
        mTvAccount = (TextView) findViewById(R.id.cmty_menu_account_tv);
        mTvEmail = (TextView) findViewById(R.id.cmty_menu_email_tv);
        mVNewJoin = findViewById(R.id.cmty_menu_family_new_v);

        mMallContainer = findViewById(R.id.cmty_menu_light_mall);
        mMallIc = (FreeTintImageView) findViewById(R.id.cmty_menu_light_mall_icon);
        mMallTv = (TextView) findViewById(R.id.cmty_menu_light_mall_tv);

        mSdlContainer = findViewById(R.id.cmty_menu_sdl);
        mSdlIc = (FreeTintImageView) findViewById(R.id.cmty_menu_sdl_icon);
        mSdlTv = (TextView) findViewById(R.id.cmty_menu_sdl_tv);

        // 0x33FFFFFF is white with alpha 0x33, a faint translucent ring and fill behind the
        // portrait.
        mCivPortrait.setBorderColor(0x33FFFFFF);
        mCivPortrait.setCircleBgColor(0x33FFFFFF);
        PullRefreshLayout pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.cmty_menu_family_list_prl);
        pullRefreshLayout.setStyle(PullRefreshLayout.Style.FLEXIBLE);
        pullRefreshLayout.setPullMaxDistance(-1);

        PullRecyclerView recyclerView = (PullRecyclerView) findViewById(R.id.cmty_menu_family_list_rv);
        // The adapter is empty here; rows appear once refreshPageUi calls refreshCommunityList.
        mAdapter = SimpleAdapterHelper.recyclerAdapter();
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);


        // These clicks all reach baseViewOnClickListerCallBack; the help row is registered
        // separately by refreshAppFaq, and only when a help URL exists.
        setOnClickListener(mCivPortrait, mTvEmail, findViewById(R.id.cmty_menu_family_edit_icon_iv),
                findViewById(R.id.cmty_menu_setting_rl));

        refreshAppFaq();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int viewId = v.getId();
        // The drawer is closed before branching, so every click handled here also dismisses the
        // menu.
        mMoreMenuHelper.closeDrawer();
        if(R.id.cmty_menu_portrait_iv == viewId || R.id.cmty_menu_email_tv == viewId){
            if(R.id.cmty_menu_email_tv == viewId){
               final TextView textView = (TextView)v;
               // The email TextView doubles as login state: refreshHeadInfo writes either
               // cmty_unlogin or cmty_unbind_email into it, and the displayed text is compared
               // back here to choose the branch. When it shows cmty_unlogin, control falls through
               // to the account-management page.
               if(textView.getText().toString().equals(getStringSafely(R.string.cmty_unlogin))){
                   //未登录时进入账号管理
               }else{
                   Bundle bd = new Bundle();
                   // An unbound email opens the page in bind mode with both flags set; a bound
                   // email only sets k.is_unbound_email to false.
                   if(textView.getText().toString().equals(getStringSafely(R.string.cmty_unbind_email))){
                       //未绑定邮箱的页面就是绑定邮箱
                        bd.putBoolean("k.is_unbound_email",true);
                        bd.putBoolean("k.is_change_email",false);
                   }else{
                        bd.putBoolean("k.is_unbound_email",false);
                   }
                   UiShareData.sPrivProvider.gotoEmailManagePage(this,bd);
                   // Returning here keeps the account-management page from also being started.
                   return;
               }
            }
            // Reached by a portrait click, or by an email click while the email shows the
            // not-logged-in text.
            SimpleActivity.startFragment(getContext(), CmtyAccountManageFragment.class.getName());
        } else if(R.id.cmty_menu_family_edit_icon_iv == viewId){
            // Opens the editor for the community that is currently selected, identified by its
            // handle.
            CmtyEditCommunityFragment.showThisPage(getContext(), mCurCmtyHandle);
        } else if(R.id.cmty_menu_setting_rl == viewId){
            UiShareData.sCmpgManager.gotoSettingsPage(getContext(), mExtra);
        } else if(R.id.cmty_menu_fag_rl == viewId){
            UserAnalysisAgent.Click.help(getContext());
            UiShareData.sCmpgManager.gotoHelpPage(getContext(), mExtra);
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers with two bounds, 500–699 and 0–99; onKitEventReceived reacts to 22, 501–505,
        // 510, 511, 512 and 545.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);

        // Mall and sdl entries are re-read from MenuMediator on every resume rather than once in
        // initView.
        refreshLightMallUi();
        refreshSdlUi();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * Created lazily and shared by every community row and the create entry.
     */
    private IItemClickListener mCmtySelectListener = null;

    private IItemClickListener buildCmtySelectListener(){
        if(null == mCmtySelectListener){
            mCmtySelectListener = new IItemClickListener<CmtyCommunityItemData>(){
                @Override
                public void onItemClick(View view, CmtyCommunityItemData data) {
                    // The create entry is recognised by its display name. A real community whose
                    // name equals the cmty_create_community string would also take this branch.
                    if(data.mCmtyName.equals(getStringSafely(R.string.cmty_create_community))){
                        // 跳转到创建社区
                        UserAnalysisAgent.Click.createHome(getContext());
                        SimpleActivity.startFragment(getContext(),
                                CmtyCreateCommunityFragment.class.getName());
                        mMoreMenuHelper.closeDrawer();
                    } else {
                        // Tapping the already-selected community does nothing, and so does any tap
                        // when there is no user interface.
                        if(!data.mIsSelect &&
                                null != mCmntyUserInterface){
                            // 切换当前社区
                            if(mCmntyUserInterface.setCurCmnty(data.mCmtyHandle) != 0){
                                // A nonzero result from setCurCmnty is treated as failure: the
                                // selection, list and drawer are left as they were.
                                return;
                            }
                            // 当前选中的社区句柄
                            mCurCmtyHandle = data.mCmtyHandle;
                            // 当前选中的社区
                            mCurCmtyUiInfo = (CmntyUiInfo)data.mOriData;
                            // 更新数据
                            refreshCommunityList();
                            mMoreMenuHelper.closeDrawer();
                            // 通知社区切换了
                            SampleLevelMessage msg = (SampleLevelMessage) buildSameLevelMessage();
                            msg.mAction = CommunityModule.LOCAL_MSG_MENU_COMMUNITY_CHANGE;
                            sendLocalMessage(msg);
                            refreshWidget();
                        }
                    }
                }
            };
        }
        return mCmtySelectListener;
    }

    private void refreshCommunityList(){
        // Clearing first keeps rows from being duplicated across refreshes.
        mHolderDataList.clear();
        // 遍历社区列表
        if(null != mCmntyUserInterface){
            List<CmntyUiInfo> cmntyUiInfos = mCmntyUserInterface.getCmntyList();
            if(null != cmntyUiInfos){
                for(CmntyUiInfo info : cmntyUiInfos){
                    if(null == info){
                        continue;
                    }
                    // Example: with handle 0 and communities A(7) and B(9), the handle becomes 7,
                    // so A is marked selected and B is not.
                    if(mCurCmtyHandle == 0){
                        mCurCmtyHandle = info.getHandle();
                    }
                    CmtyCommunityItemData itemData = new CmtyCommunityItemData();
                    itemData.mCmtyHandle = info.getHandle();
                    // Communities with an empty name are shown with the cmty_default_name string.
                    itemData.mCmtyName = TextUtils.isEmpty(info.getName()) ?
                            getStringSafely(R.string.cmty_default_name) : info.getName();
                    itemData.mIsSelect = (mCurCmtyHandle == itemData.mCmtyHandle);
                    if(itemData.mIsSelect){
                        mCurCmtyUiInfo = info;
                        // The selected community also becomes the main tab's title and the
                        // header's new-member source.
                        CmpgMainTabFragment.registerTabTitle(itemData.mCmtyName);
                    }

                    itemData.mOriData = info;
                    // Per-row flag taken from the community's hasNewMember.
                    itemData.mHasNewJoin = info.hasNewMember();
                    itemData.mItemClickListener = buildCmtySelectListener();
                    mHolderDataList.add(itemData);
                }
            }
        }


        // 创建社区
        CmtyCommunityItemData itemData = new CmtyCommunityItemData();
        // The create entry is appended after the communities, even when there is no interface or
        // no list.
        itemData.mCmtyName = getStringSafely(R.string.cmty_create_community);
        itemData.mItemClickListener = buildCmtySelectListener();
        mHolderDataList.add(itemData);

        // An item with no fields set always ends the list, so n communities give n + 2 rows.
        itemData = new CmtyCommunityItemData();
        mHolderDataList.add(itemData);



        // The adapter receives the refilled list and is then told to redraw all rows.
        mAdapter.updateData(mHolderDataList);
        mAdapter.notifyDataSetChanged();

        // The header dot reflects only the selected community; INVISIBLE keeps its layout space,
        // and it is hidden when nothing is selected.
        mVNewJoin.setVisibility((null != mCurCmtyUiInfo &&
                mCurCmtyUiInfo.hasNewMember()) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Prefers the nickname and falls back to the formatted user name; without an interface the
     * account text is empty.
     */
    private void refreshHeadInfo(){
        // 设置用户ID
        String account = null;
        if(null != mCmntyUserInterface){
            account = mCmntyUserInterface.getUserNickName();
            if(SysUtils.Text.isEmpty(account)){
                account = CmtyMenuUtils.formatUserName(mCmntyUserInterface.getUserName());
            }
        }
        mTvAccount.setText(null == account ? "" : account);
        // 设置邮箱信息
        if(null != mCmntyUserInterface && !mCmntyUserInterface.isWeakUser()) {
            // Weak users and a missing interface show cmty_unlogin, which the click handler reads
            // back as "not logged in".
            refreshEmail();
        }else {
            mTvEmail.setText(getStringSafely(R.string.cmty_unlogin));
        }
    }

    /**
     * Callers must make sure mCmntyUserInterface is non-null before calling.
     */
    private void refreshEmail(){
        String email = mCmntyUserInterface.getEmail();
        if (TextUtils.isEmpty(email)){
            mTvEmail.setText(getStringSafely(R.string.cmty_unbind_email));
            return;
        }
        mTvEmail.setText(email);
    }

    private void refreshPortrait(){
        // Default portrait used when there is no interface; otherwise it is chosen from the user's
        // role id.
        int portraitRes = R.drawable.cmty_ic_role_elder_borther;
        if(null != mCmntyUserInterface){
            portraitRes = CmtyMenuUtils.getMemberPortraitResByRoleId(mCmntyUserInterface.getRoldId());
        }
        mCivPortrait.setImageResource(portraitRes);
    }

    @Override
    public void refreshPageUi() {
        // Order: portrait, then header text, then the community list.
        super.refreshPageUi();
        refreshPortrait();
        refreshHeadInfo();
        refreshCommunityList();
    }

    /**
     * setPackage keeps the widget-update broadcast inside this app's own package.
     */
    public void refreshWidget(){

        Intent intent = new Intent();
        intent.setAction(mWidgetAction);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onKitEventReceived(int event, int errorCode, int reason) {
        UiUtils.Dev.logKitEvent(this, event, errorCode, reason);
        // Event 22 refreshes only the email line.
        if(22 == event){
            refreshEmail();
        }else if(545 == event){
            // 加入家庭成功了
            String cmtyName = "";
            // 获取社区列表
            List<CmntyUiInfo> cmntyUiInfos = mCmntyUserInterface.getCmntyList();
            // For event 545 the reason carries a community handle; its name is looked up for the
            // success toast.
            for(CmntyUiInfo info : cmntyUiInfos){
                if(null != info && info.getHandle() == reason){
                    cmtyName = info.getName();
                    break;
                }
            }
            // The toast is shown only when a matching community with a non-empty name was found.
            if(!TextUtils.isEmpty(cmtyName)){
                AlertToast.showAlert(getStringSafely(R.string.cmty_share_qradd_auth_success, cmtyName));
            }
            // The handle is re-read from the factory and the whole page is redrawn.
            initDatas();
            refreshPageUi();
        }else if((event >= 501 && event <= 505) ||
                511 == event || 512 == event){
            // Events 501–505, 511 and 512 trigger the same full reload without a toast.
            initDatas();
            refreshPageUi();
        }else if(510 == event) {
            if(null != mCmntyUserInterface){
                // For event 510 the errorCode value is passed to setCurCmnty as the community to
                // select.
                mCmntyUserInterface.setCurCmnty(errorCode);
            }
            initDatas();
            refreshPageUi();
        }
    }

    /**
     * The help row is shown and clickable only when getAppFaqUrl returns a non-empty string;
     * otherwise it is INVISIBLE, which keeps its space.
     */
    private void refreshAppFaq() {
        View faqView = findViewById(R.id.cmty_menu_fag_rl);
        if (null != faqView) {
            String faq = UiShareData.sPrivProvider.getAppFaqUrl(false);
            if (!SysUtils.Text.isEmpty(faq)) {
                faqView.setVisibility(View.VISIBLE);
                setOnClickListener(faqView);
            }else {
                faqView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 刷新轻应用
     */
    private void refreshLightMallUi() {
        // The container is GONE when there is no light-mall data.
        MenuItemData itemData = MenuMediator.getLightMallData();
        mMallContainer.setVisibility(itemData == null ? View.GONE : View.VISIBLE);
        if (itemData != null) {
            mMallIc.setImageResource(itemData.mMenuDrawableRes);
            mMallTv.setText(itemData.mMenuDesc);

            // A new listener replaces the old one on each refresh. The click re-queries the data,
            // so if it has since disappeared the click only closes the drawer.
            mMallContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItemData itemData = MenuMediator.getLightMallData();
                    if (itemData != null) {
                        SimpleActivity.startFragment(getContext(), itemData.mPage);
                    }
                    getMoreMenuHelper().closeDrawer();
                }
            });
        }
    }

    /**
     * 刷新慧通款
     */
    private void refreshSdlUi() {
        // Same pattern as refreshLightMallUi, keyed by the "menu.sdl" entry.
        MenuItemData itemData = MenuMediator.getMenuData("menu.sdl");
        mSdlContainer.setVisibility(itemData == null ? View.GONE : View.VISIBLE);
        if (itemData != null) {
            mSdlIc.setImageResource(itemData.mMenuDrawableRes);
            mSdlTv.setText(itemData.mMenuDesc);

            mSdlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItemData itemData = MenuMediator.getMenuData("menu.sdl");
                    if (itemData != null) {
                        SimpleActivity.startFragment(getContext(), itemData.mPage);
                    }
                    getMoreMenuHelper().closeDrawer();
                }
            });
        }
    }
}
