/*
 * Hosts the main tab screen. onCreate builds parallel lists of tab titles, icons and child
 * activity classes from configuration flags, and initPage turns them into TabHost tabs, putting a
 * module list or a rule list in the linkage tab depending on whether rules exist. The tab-change
 * listener restyles the indicators and rebuilds the title-bar buttons for the chosen tab, and
 * hides the tab bar on the speech tab until back is pressed. A left drawer lists families, and
 * picking one switches the current community and broadcasts a device-list refresh. Broadcasts,
 * CLib events and activity results mostly end in updateCommunityInfo, which refreshes the title,
 * email, drawer and join badge.
 */
package com.galmevo.linkage.muduleslist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LnkgMiscInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.PraisePopupHelper;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomPraisePopupWindow;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.FlexibleListView;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.HistorySetActivity;
import com.galmevo.airplug.HistorySettingActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.ScanAddDevTipActivity;
import com.galmevo.airplug.ScanQrFailActivity;
import com.galmevo.airplug.WujiaAuthQrLoginActivity;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.deviceslist.shortcut.SceneUtils;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.CreateFamilyActivity;
import com.galmevo.linkage.family.EditSingleMemberActivity;
import com.galmevo.linkage.family.FamilyMemberListActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.label.LabelTabListActivity;
import com.galmevo.linkage.menu.ExpMenuListAdapter;
import com.galmevo.linkage.menu.LinkageMenuUtils;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.menu.MenuItemChild;
import com.galmevo.linkage.menu.MenuItemFactory;
import com.galmevo.linkage.menu.n.ExtraMenuListAdapter;
import com.galmevo.linkage.speech.SpeechListeningActivity;
import com.galmevo.linkage.user.LnkgUserBindInfoActivity;
import com.galmevo.linkage.user.LnkgUserChangePwdActivity;
import com.galmevo.linkage.user.LnkgUserInfoCache;
import com.galmevo.linkage.user.LnkgUserLoginActivity;
import com.galmevo.linkage.user.LnkgUserRegisterActivity;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.rf.light.zh.ZHLightHelper;
import com.galmevo.rf.lock.youtai.YtLockDirectActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动所在的选项卡Activity
 *
 */
public class LinkageTabActivity extends BaseTabActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct from the scan request codes 10086 to 10088 handled in the same switch.
     */
    public static final int REQ_CODE_CREATE_FAMILY = 18034;
    public static final int REQ_CODE_EDIT_FAMILY = 18035;
    public static final int REQ_CODE_EDIT_MEM_FROM_MENU = 18036;

    /**
     * Preference key recording that the full-screen list guide image was shown, so onCreate shows
     * it only once, and only where main page guide support is enabled.
     */
    private static final String KEY_GUIDE_SLID = "guide_slid";

    /** 更新家庭信息的广播 */
    public static final String BROADCAST_INTENT_UPDATE_FAMILY = "broadcast_intent_action_update_family";
    /** 声控页面的返回按钮广播 */
    public static final String BROADCAST_INTENT_CLICK_BACK_IN_SPEECH =
            "broadcast_intent_action_click_back_in_speech";
    /** 更新设备列表的广播，用于传递家庭切换 */
    public static final String BROADCAST_INTENT_UPDATE_DEV_LIST = "broadcast_intent_action_update_dev_list";

    /**
     * Holds the title and line-icon views of one inflated tab indicator; initHolderView must run
     * on the inflated tabwidget layout before clearTabImgFilter or setCurrentTabImg read either
     * field.
     */
    public class TabwidgetHolder {
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View v) {
            tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
        }

    }

    /**
     * These arrays run in parallel by tab position and get their length in onCreate. The tab title
     * is also the TabHost tag used by setCurrentTabByTag and by the change listener, so two tabs
     * must never share a title.
     */
    private TabwidgetHolder[] tvTabs = null;
    private Intent[] intents = null;
    private String[] tabStrings = null;
    private Integer[] tabImgs = null;
    private Integer[] tabSelectImgs = null;
    /**
     * Array copy of tabClassList made by initPage. tabClassList itself is edited in place when the
     * linkage tab flips between module and rule lists, so its index keeps matching tabStrings.
     */
    private Class<?>[] classes = null;
    private List<Class<?>> tabClassList = new ArrayList<Class<?>>();
    private boolean isPhoneUser = false;

    private Activity mContext;
    /**
     * Bundle shared by every tab intent and by several pages opened from the title bar. It starts
     * from the launching intent's extras, and the keys written into it later, such as hasHeader
     * and is_click_add, persist for every later use.
     */
    private Bundle Extras;
    private int handle;
    private Obj obj;
    private int devType;
    /**
     * Tag of the tab now shown; null only before initPage first runs, a case hasNewJoinApplication
     * and addTitleAddBtn treat like the home tab.
     */
    private String currentPage;
    /**
     * Only non-speech tabs are stored here, so leaving the speech tab by either back path returns
     * to the tab the user came from.
     */
    private String mLastPage;// 进入声控前的选项卡
    private SoundUtls soundUtls;
    /**
     * Stays true until initPage first selects tab 0; after that, a rebuild with keepLastTab true
     * reselects the linkage tab instead of the home tab.
     */
    private boolean isFirstShowTab = true;
    /**
     * Set by the first refreshBindEmail so the bound email or phone is queried from CLib once per
     * activity instance; later calls only show the cached value.
     */
    private boolean mHasQueryEmailInfo;

    private List<MenuItem> mMenuItems;
    private List<List<MenuItemChild>> mMenuChildData;
    /**
     * Family rows for the newer drawer list. The click listener treats the last row as the
     * create-family entry and every earlier row as a family.
     */
    private List<MenuItemChild> mFamilyItemData;
    private ExpandableListView mExpLvMenu;
    private ExpMenuListAdapter mExpMenuAdapter;

    private FlexibleListView mFamilyListView;
    private ExtraMenuListAdapter mExtraMenuListAdapter;

    /**
     * Time of the last failed member edit from the drawer header. Header taps within 3500 ms of it
     * are ignored; the initial zero lets the first tap through.
     */
    private long mMenuHeadLastClick = 0;

    /**
     * Receives the three actions registered in registerReceiver. The broadcast_whether_has_rule
     * action has no constant here and lands in the final else branch, which rebuilds the title
     * buttons and the tabs.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BROADCAST_INTENT_UPDATE_FAMILY.equals(action)) {
                // Both extras default to 0 when absent, so a bare update broadcast skips both
                // event checks and ends in updateCommunityInfo.
                int eventId = intent.getIntExtra("EventId", 0);
                int code = intent.getIntExtra("ErrNo", 0);
                Log.Activity.d("get broadcast event: " + eventId);

                // For event 2118 the ErrNo extra is used as the id of the community the user was
                // removed from. The tip runs first, because updateCommunityInfo in the else branch
                // below then rebuilds the family rows that the name lookup reads.
                if (eventId == 2118) {
                    handleDeleted(code);
                }

                //邮箱查询返回
                if (eventId == 2182 || eventId == 2183) {
                    // Only a non-empty bound email replaces the cached one; refreshBindEmail then
                    // shows whatever is cached, and these two events skip updateCommunityInfo.
                    LnkgMiscInfo misc = CLib.ClLaMiscInfoGet();
                    if (misc != null &&
                            misc.epb_info != null && !TextUtils.isEmpty(misc.epb_info.bind_email_content)) {
                        LnkgUserInfoCache.setLnkgUserEmail(misc.epb_info.bind_email_content);
                    }
                    refreshBindEmail();
                } else {
                    updateCommunityInfo();
                }

            } else if (BROADCAST_INTENT_CLICK_BACK_IN_SPEECH.equals(action)) {// 处理退出声控广播
                restoreLastPage();
            } else {
                // Clears all title buttons before adding the add and share buttons, then rebuilds
                // the tabs with keepLastTab true so the linkage tab is reselected once the first
                // build has happened.
                cleranTitleButton();
                addHasRulesTitle();
                initPage(true);
            }
        }

    };

    /**
     * 更新信息
     */
    private void updateCommunityInfo() {

        // Does nothing without linkage support. Otherwise it refreshes the email line, then the
        // title and drawer header, then the family rows, and finally the new-join badge.
        if (ConfigUtils.is_support_linkage) {
            refreshBindEmail();
            refreshTitleAndMenuHead();
            initOrRefreshLinkageNewMoreMenu();
            hasNewJoinApplication();
        }
    }

    private void handleDeleted(int communityId) {
        // Takes the community id rather than an error code, despite the values passed in being
        // named code or error by its callers.
        showDeletedMsg(communityId);
    }

    /**
     * 提示已被移出的家庭
     */
    private void showDeletedMsg(int communityId) {
        // The name comes from the drawer's family rows, so this must run before those rows are
        // rebuilt. If the list was never built or holds no row with this id, familyName stays
        // empty and no tip is shown.
        String familyName = "";
        if (mFamilyItemData != null) {
            for (MenuItemChild child : mFamilyItemData) {
                if (communityId == child.id) {
                    familyName = child.title;
                    break;
                }
            }
        }
        if (!familyName.isEmpty()) {
            AlertToast.showCenterTips(this,
                    String.format(getString(R.string.linkage_family_mem_deleted_tip), familyName), 3000);
        }
    }

    /**
     * Runs on every tab switch, including those made by initPage and by the back handlers. Each
     * run first greys all indicators and clears the title buttons, then applies the state of the
     * new tab.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {

            currentPage = tabId;
            boolean showBack = false;

            clearTabImgFilter();

            cleranTitleButton();

            if (getString(R.string.speech_tab).equals(tabId)) {// 切换到声控页面的时候,需要隐藏选项卡

                // The speech tab hides the tab bar, shows a back arrow and a speech background;
                // mLastPage is left unchanged here so both back paths can return to the previous
                // tab.
                tabWidget.setVisibility(View.GONE);
                setBackBtnImg(R.drawable.com_title_back);
                setBackButtonVisibility(true);
                setTitle("");
                setTitleBackgroudColor(getResources().getColor(R.color.speech_listening_bg));
            } else {// 统计选项卡的访问次数
                if (getString(R.string.label_str).equals(tabId)) {
                    UserAnalysisAgent.Click.tagTab(LinkageTabActivity.this);
                } else if (getString(R.string.tab_linkage).equals(tabId)) {
                    UserAnalysisAgent.Click.linkageTab(LinkageTabActivity.this);
                } else if (getString(R.string.gatelock_record).equals(tabId)) {
                    UserAnalysisAgent.Click.historyTab(LinkageTabActivity.this);
                }
                // Every non-speech tab is recorded so that leaving the speech tab returns here.
                mLastPage = tabId;
                // The title prefers the current family name and falls back to the tab title when
                // no community is current.
                String name = LinkageCommunityUtils.getCurrentCommunityName();
                if (name != null) {
                    setShowTitle(name);
                } else {
                    setTitle(tabId);
                }
                // Finds the index of the tag. Only index 0, which onCreate always fills with the
                // home device list, shows the back button, which is the drawer menu icon outside
                // the speech tab.
                for (int i=0; i<tabStrings.length; i++) {
                    if (tabStrings[i].equals(tabId)) {
                        setCurrentTabImg(i);
                        tvTabs[i].img_line.setColorFilter(main_color);
                        tvTabs[i].tabwidget_title.setTextColor(main_color);
                        if (i == 0) {
                            showBack = true;
                        }
                        break;
                    }
                }
                // Title buttons depend on the new tab, and the badge is forced off on every tab
                // but home.
                addTitleAddBtn();
                setBackButtonVisibility(showBack);
                hasNewJoinApplication();
            }
        }
    };

    /**
     * Tints every indicator and title grey; the callers then tint only the active tab with
     * main_color. tvTabs must already be filled by initPage.
     */
    private void clearTabImgFilter() {
        // 首先清除所有标签栏的过滤，恢复初始状态
        for (int i=0; i<tvTabs.length; i++) {
            tvTabs[i].img_line.setColorFilter(main_gray_color);
            tvTabs[i].tabwidget_title.setTextColor(main_gray_color);
        }
    }

    /**
     * Gives the tab at index its selected drawable and every other tab its normal drawable.
     * onCreate uses the same drawable for both states of each tab, so in practice the tint is what
     * marks the selection.
     */
    private void setCurrentTabImg(int index) {
        for (int i = 0; i < tvTabs.length; i++) {
            if (i == index) {
                tvTabs[i].img_line.setImageResource(tabSelectImgs[i]);
            } else {
                tvTabs[i].img_line.setImageResource(tabImgs[i]);
            }
        }
    }

    private void initUtls() {
        // The sound and vibration switches are read from configuration once, at creation;
        // onDestroy releases the pool.
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(
                ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    /**
     * Rebuilds all tabs from tabClassList. With keepLastTab true after the first build, it selects
     * the linkage tab; otherwise it selects tab 0. Example: with label and linkage enabled and
     * rules present, home, label, ModulesListActivity becomes home, label, RulesListActivity,
     * still at index 2.
     */
    private void initPage(boolean keepLastTab) {
        currentPage = tabStrings[0];
        mLastPage = tabStrings[0];

        // currentPage and mLastPage are reset to the home title before this return, so even an
        // early exit leaves both pointing at tab 0.
        if( null == tabClassList || tabClassList.isEmpty()) {
            return;
        }
        // The remove and add at the same index swap the linkage class in place, keeping it aligned
        // with its title, icons and intent slot. If the wanted class is already present, indexOf
        // returns -1 and nothing changes.
        if (checkHasRule()) {
            if (ConfigUtils.is_support_custom_linkage) {
                int i = tabClassList.indexOf(ModulesListNewActivity.class);
                if (i != -1) {
                    tabClassList.remove(ModulesListNewActivity.class);
                    tabClassList.add(i, RulesListNewActivity.class);
                }
            } else {
                int i = tabClassList.indexOf(ModulesListActivity.class);
                if (i != -1) {
                    tabClassList.remove(ModulesListActivity.class);
                    tabClassList.add(i, RulesListActivity.class);
                }
            }
        } else {
            if (ConfigUtils.is_support_custom_linkage) {
                int i = tabClassList.indexOf(RulesListNewActivity.class);
                if(i != -1) {
                    tabClassList.remove(RulesListNewActivity.class);
                    tabClassList.add(i, ModulesListNewActivity.class);
                }
            } else{
                int i = tabClassList.indexOf(RulesListActivity.class);
                if(i != -1) {
                    tabClassList.remove(RulesListActivity.class);
                    tabClassList.add(i, ModulesListActivity.class);
                }
            }
        }
        // The array is sized from the list, which holds one class per title added in onCreate, so
        // classes, intents and tvTabs share one length.
        classes = new Class<?>[tabClassList.size()];
        classes = tabClassList.toArray(classes);

        // Each tab intent gets a copy of the shared Extras. For the newer module or rule list with
        // no rules, hasHeader true and is_click_add false are written into Extras first, so they
        // also reach every tab built after it in this loop.
        for (int i = 0; i < classes.length; i++) {
            intents[i] = new Intent(LinkageTabActivity.this, classes[i]);
            if (classes[i].equals(ModulesListNewActivity.class) ||
                    classes[i].equals(RulesListNewActivity.class)) {
                if (!checkHasRule()) {
                    Extras.putBoolean("hasHeader", true);
                    Extras.putBoolean("is_click_add", false);
                }
            }
            intents[i].putExtras(Extras);
        }

        // setup must run before addTab, and clearAllTabs drops the previous tabs so repeated
        // rebuilds do not stack duplicates.
        tabHost.setup();
        tabHost.clearAllTabs();
        for (int i = 0; i < classes.length; i++) {
            // A fresh indicator view and holder are made for each tab, replacing any holders from
            // an earlier build.
            tvTabs[i] = new TabwidgetHolder();
            View v = LayoutInflater.from(LinkageTabActivity.this).inflate(
                    R.layout.tabwidget, null);
            tvTabs[i].initHolderView(v);
            tvTabs[i].tabwidget_title.setText(tabStrings[i]);
            tvTabs[i].img_line.setImageResource(tabImgs[i]);
            tabHost.addTab(tabHost.newTabSpec(tabStrings[i]).setIndicator(v).setContent(intents[i]));
        }
        clearTabImgFilter();

        tabHost.setOnTabChangedListener(MyTabChangedListener);
        if (keepLastTab && !isFirstShowTab) {
            int i;
            // 找到选项卡所在规则联动的位置
            i = tabClassList.indexOf(ModulesListNewActivity.class);
            if (i == -1) {
                i = tabClassList.indexOf(RulesListNewActivity.class);
            }
            if (i == -1) {
                i = tabClassList.indexOf(ModulesListActivity.class);
            }
            if (i == -1) {
                i = tabClassList.indexOf(RulesListActivity.class);
            }
            if (i > -1) {
                tabHost.setCurrentTab(i);
                tvTabs[i].tabwidget_title.setTextColor(main_color);
                tvTabs[i].img_line.setColorFilter(main_color);
            }
        } else {
            // Only this branch clears isFirstShowTab, so the first build always lands on the home
            // tab.
            tabHost.setCurrentTab(0);
            isFirstShowTab = false;
            tvTabs[0].tabwidget_title.setTextColor(main_color);
            tvTabs[0].img_line.setColorFilter(main_color);
        }
        // Tab 0 gets the selected drawable whichever tab was chosen above; the main_color tint
        // applied just before still marks the chosen tab.
        setCurrentTabImg(0);// 设置默认

    }

    /**
     * Undoes what the speech tab set: it shows the tab bar, returns to mLastPage, restores the
     * menu icon and the main title color, and shows the family name or else the tab title.
     */
    private void restoreLastPage() {
        tabWidget.setVisibility(View.VISIBLE);
        tabHost.setCurrentTabByTag(mLastPage);
        setBackBtnImg(R.drawable.title_menu);
        setTitleBackgroudColor(getResources().getColor(R.color.main_color));
        String name = LinkageCommunityUtils.getCurrentCommunityName();
        if (name != null) {
            setShowTitle(name);
        } else {
            setTitle(mLastPage);
        }
    }

    /**
     * 声控退出
     */
    @Override
    protected boolean preHandleBack() {
        // Returning true consumes the back key while the speech tab is shown; on any other tab the
        // base class decides.
        if (getString(R.string.speech_tab).equals(currentPage)) {// 如果页面处于声控页面，点返回键应该关闭声控。
            restoreLastPage();
            return true;
        }
        return super.preHandleBack();
    }

    @Override
    protected void onBackBtnClick() {

        // On the speech tab the title arrow returns to the last tab, much as the back key does; on
        // other tabs the base class handles the click.
        if (getString(R.string.speech_tab).equals(currentPage)) {
            tabWidget.setVisibility(View.VISIBLE);
            tabHost.setCurrentTabByTag(mLastPage);
            setBackBtnImg(R.drawable.title_menu);
            String name = LinkageCommunityUtils.getCurrentCommunityName();
            if (name != null) {
                setShowTitle(name);
            } else {
                setTitle(mLastPage);
            }
            return;
        }
        super.onBackBtnClick();
    }

    @Override
    protected void onShowLinkageMenu() {
        // Opening the drawer refreshes the community data and scrolls to the selected family; with
        // linkage support it also pumps CLib event 2101, a code CallbackHandler answers by
        // rebuilding the tabs from tab 0.
        super.onShowLinkageMenu();
        updateCommunityInfo();
        showCurrFamily();
        if (ConfigUtils.is_support_linkage) {
            CLib.pumpEvent(2101, 0, 0);
        }
    }

	private boolean checkHasRule() {
		// True only when custom rules exist and the linkage ready code is not 240; initPage and
		// the title-button code both branch on it.
		return LnkgCustomUtils.hasExistRules()
				&& LinkageManager.getInstance().isLinkageReady() != 240;
	}

    /**
     * 点击左侧菜单头部，编辑个人成员信息；编辑失败后短时间内不响应重复点击
     */
    @Override
    protected void onLeftMenuHeaderClick() {

		// Taps within 3500 ms of a failed edit are dropped. mMenuHeadLastClick is stamped only
		// when an edit fails in onActivityResult, so a successful edit never blocks the next tap.
		if (System.currentTimeMillis() - mMenuHeadLastClick > 3500) {
			Intent intent = new Intent(mContext, EditSingleMemberActivity.class);
			intent.putExtra("IsFromLinkageLeftMenu", true);
			startActivityForResult(intent, REQ_CODE_EDIT_MEM_FROM_MENU);
		}
    }

    private void hasNewJoinApplication() {
        // The new-join badge can show only on the home tab, or before any tab is set; every other
        // tab forces it off.
        if (currentPage == null || tabStrings[0].equals(currentPage)) {
            hasNewMessage(LinkageManager.getInstance().hasNewJoinInfo());
        } else {
            hasNewMessage(false);
        }
    }

    public void showEditNew() {
        // The marker view is looked up in the activity layout on each call and shown only if the
        // current community has pending join requests.
        View view = this.findViewById(R.id.more_menu_family_edit_item_edit_new);
        if (LinkageCommunityUtils.hasNewJoinInfoByCommunityId(LinkageManager.getInstance()
		        .getCurrentCommunityId())) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void refreshBindEmail() {
        // The query result is expected later as event 2182 or 2183 through the family-update
        // broadcast, which stores the email and calls this method again. Until then, the cached
        // value shown here may be empty or old.
        if (!mHasQueryEmailInfo) {
            // 获取绑定邮箱
            mHasQueryEmailInfo = true;
            byte forceFlush = 0;
            int ret = CLib.ClLaBindEmailOrPhoneQuery(forceFlush);
            Log.Activity.d("DEBUG ret = " + ret);
        }

        refreshCurrentBindEmail(LnkgUserInfoCache.getLnkgUserEmail());
    }

    private void refreshTitleAndMenuHead() {
        // With a current community, it shows and caches the family name, and sets the portrait
        // from the user role only when the user has member info in that community. The header name
        // prefers the nickname over the user name. Without a community, it falls back to the
        // cached portrait and the last user name.
        String fullName = LinkageCommunityUtils.getCurrentCommunityName();
        if (fullName != null) {
            setShowTitle(fullName);
            cacheShownTitle(fullName);
            String nickName = LinkageManager.getInstance().getUserNickName();
            if (LinkageManager.getInstance().existMemberInfoOfMe(LinkageManager.getInstance().getCurrentCommunityId())) {
                LnkgUserInfoCache.setLnkgUserPortrait(LinkageManager.getInstance().getUserRole());
                refreshCurrentUserIcon(LinkageManager.getInstance().getUserRole());
            }
            refreshCurrentUserName(TextUtils.isEmpty(nickName)?LinkageManager.getInstance().getUserName() : nickName);
        } else {
            refreshCurrentUserIcon(LnkgUserInfoCache.getLnkgUserPortrait());
            refreshCurrentUserName(LinkageManager.getInstance().getLastUserName());
        }
    }

    /**
     * 缓存当前显示的家庭名称
     * 
     * @param title
     *            当前家庭名称
     */
	private void cacheShownTitle(String title) {
		// Writes the name only when it is non-empty and differs from the cache, so onCreate can
		// show the last family name before community data loads.
		String cacheTitle = ConfigUtils.getLastShownFamily();
		if (!TextUtils.isEmpty(title) && !cacheTitle.equals(title)) {
			ConfigUtils.setLastShownFamily(title);
		}
	}

    private void initLinkageMoreMenu() {
        // Child lists are matched to groups by position, so getGroupData and getChildData must add
        // entries in the same order. For example, with linkage and phone support, a logged-in user
        // and password retrieval, both give seven entries, with the family list at index 3.
        getGroupData();
        getChildData();
        mExpMenuAdapter = new ExpMenuListAdapter(mContext, mMenuItems,
                mMenuChildData);
        mExpLvMenu = setLinkageMoreMenu(handle, true, mExpMenuAdapter);

        mExpLvMenu
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // Returning false lets the list expand or collapse the group as usual;
                        // only the branch that exits the app at once returns true.
                        final MenuItem item = mMenuItems.get(groupPosition);

                        switch (item.type) {
                            case LINKAGE_USER:
                                closeDrawer();
                                // Registration and exit are refused while a device upgrade runs;
                                // the drawer has already been closed by then.
                                if (UserManager.sharedUserManager().hasUpgradingDev()) {
                                    AlertToast.showAlert(mContext,getString(R.string.v3_is_upgrating));
                                    return false;
                                }
                                Intent intent =new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isRegister", true);
                                bundle.putBoolean("is_v3_login", true);
                                intent.setClass(mContext, LnkgUserRegisterActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;

                            case LINKAGE_SWITCH_USER:
                                closeDrawer();

                                Intent intent1 =new Intent();
                                intent1.setClass(LinkageTabActivity.this, LnkgUserLoginActivity.class);
                                startActivity(intent1);
                                break;

                            case MODIFY_PWD:
                                closeDrawer();
                                UIHelper.showPage(LinkageTabActivity.this,
                                        LnkgUserChangePwdActivity.class, new Bundle());
                                break;
                            case BIND_EMAIL:
                                closeDrawer();
                                UIHelper.showPage(LinkageTabActivity.this,
                                        LnkgUserBindInfoActivity.class, new Bundle());
                                break;
                            case HOME_MANAGE:
                                closeDrawer();
                                // The family manager opens on the current community and reports
                                // back under REQ_CODE_EDIT_FAMILY.
                                Intent intentFMLManage =new Intent(mContext, FamilyMemberListActivity.class);
                                Bundle bundleFMLManage = new Bundle();
                                bundleFMLManage.putInt("SelectedCommunityId",
                                        LinkageManager.getInstance().getCurrentCommunityId());
                                intentFMLManage.putExtras(bundleFMLManage);

                                startActivityForResult(intentFMLManage, REQ_CODE_EDIT_FAMILY);
                                break;
                            case SETTING:
                                closeDrawer();

                                UIHelper.showSystemSettingPage(mContext, 0, 1);
                                break;
                            case EXIT:
                                closeDrawer();
                                if (UserManager.sharedUserManager().hasUpgradingDev()) {
                                    AlertToast.showAlert(mContext,getString(R.string.v3_is_upgrating));
                                    return false;
                                }
                                // 添加对子设备有效性判断，如果子设备存在，返回true
                                if (UserManager.sharedUserManager().hasSmartDev(isPhoneUser))
                                    CustomSlidDialog
                                            .msgQuitDialog(mContext)
                                            .setMsgHeight().show();
                                else {
                                    ActivityManagement.getInstance().AppExit(
                                            mContext, false);
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }

                        return false;
                    }
                });

        mExpLvMenu
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Collapses every group except the one just expanded, so at most one group
                        // stays open.
                        int groupCount = mExpLvMenu.getExpandableListAdapter()
                                .getGroupCount();
                        for (int j = 0; j < groupCount; j++) {
                            if (groupPosition != j) {
                                mExpLvMenu.collapseGroup(j);
                            }
                        }
                    }
                });

        mExpLvMenu
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        closeDrawer();
                        // In the family group, every row but the last switches the current
                        // community by the row's id and broadcasts a device-list refresh. The last
                        // row, or a click on an empty child list, opens family creation.
                        if (mMenuItems.get(groupPosition).type == MenuItem.Type.SMART_HOME_LIST) {
                            if (0 != mMenuChildData.get(groupPosition).size()
                                    && mMenuChildData.get(groupPosition).size()
                                    - 1 != childPosition) {
                                int id_n = mMenuChildData.get(groupPosition)
                                        .get(childPosition).id;// 以家庭的ID为准，并非所有下标都是家庭Id
                                LinkageManager.getInstance()
                                        .setCurrentCommunity(id_n);
                                mExpMenuAdapter.notifyDataSetChanged();
                                setTitleAndMenuHead();
                                Intent intent = new Intent(
                                        BROADCAST_INTENT_UPDATE_DEV_LIST);
                                sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent(mContext,
                                        CreateFamilyActivity.class);
                                intent.putExtra("OperationType", 1);
                                startActivityForResult(intent, REQ_CODE_CREATE_FAMILY);
                            }
                        }
                        return false;
                    }
                });
    }

    private void registerReceiver() {
        // The receiver is registered in onCreate and unregistered in onDestroy; the first action
        // is the one handled by the receiver's final branch.
        IntentFilter updateUserFilter = new IntentFilter("broadcast_whether_has_rule");
        updateUserFilter.addAction(BROADCAST_INTENT_UPDATE_FAMILY);
        updateUserFilter.addAction(BROADCAST_INTENT_CLICK_BACK_IN_SPEECH);
        registerReceiver(broadcastReceiver, updateUserFilter);
    }

    private void initMoreMenu() {

        setBackBtnImg(R.drawable.title_menu);

        // With linkage support the drawer is the family list. Otherwise a classic more menu is
        // built, whose entries depend on the phone user state, the language, FAQ support and the
        // vendor id.
        if (ConfigUtils.is_support_linkage) {
            initOrRefreshLinkageNewMoreMenu();
        } else {

            MoreMenu menu = new MoreMenu();
            menu.setActivity(this, handle);
            if (isPhoneUser) {
                menu.add(MoreMenu.ItemId.PHONE_PWD);
            } else if (ConfigUtils.is_support_phone && "zh".equals(language)) {
                menu.add(MoreMenu.ItemId.PHONE);
            }

            if (ConfigUtils.isWujia() || ConfigUtils.supportFAQ) {// wujia
                menu.add(MoreMenu.ItemId.FAQ);
            }

            ConfigUtils.setListMoreMenu(menu);
            menu.add(MoreMenu.ItemId.ABOUT);

            if (ConfigUtils.airplug_vendorid == "youtai") {
                MoreMenu.OnClickItem click = new MoreMenu.OnClickItem() {

                    @Override
                    public void onClick(String name) {
                        startActivity(new Intent(LinkageTabActivity.this, YtLockDirectActivity.class));

                    }
                };
                menu.add(R.drawable.more_menu_faq, getString(R.string.ytlock_more_menu_direct), click);
            }
            if (isPhoneUser) {
                menu.add(MoreMenu.ItemId.PHONE_SWITCH);
            } else {
                menu.add(MoreMenu.ItemId.QUIT);
            }
            menu.addToActivity(true);
        }
    }

    private void addHasRulesTitle() {
        // The add button is added first, and only when the ready-code test in addLinkAddBtn
        // passes; the share button is always added.
        addLinkAddBtn();
        addLinkShareBtn();
    }

    private void addLinkAddBtn() {
        // 根据联动就绪状态决定是否显示添加按钮
        int linkageReady = LinkageManager.getInstance().isLinkageReady();
        // Shows the add button when the ready code has bits 0-3 or bits 8-11 clear, and also has
        // bits 16-19 clear or is not out of date. Example: 0x00101 has bits set in both low
        // fields, so there is no button; 0x00001 passes, and 0x10001 passes only if isOutOfDate is
        // false.
        if (((linkageReady & 0xf) == 0 || (linkageReady & 0xf00) == 0)
                && ((LinkageManager.getInstance().isLinkageReady() & 0xf0000) == 0
                || !LinkageManager.getInstance().isOutOfDate())) {
            addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Puts the shared Extras into add mode before opening the module list.
                    // ActivityManagement is asked to finish any open instance of that list first.
                    Extras.putBoolean("hasHeader", false);
                    Extras.putBoolean("is_click_add", true);
                    if (ConfigUtils.is_support_custom_linkage) {
                        ActivityManagement.getInstance().finishActivity(ModulesListNewActivity.class);
                        UIHelper.showPage(LinkageTabActivity.this, ModulesListNewActivity.class, Extras);
                    } else {
                        ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
                        UIHelper.showPage(LinkageTabActivity.this, ModulesListActivity.class, Extras);
                    }
                }
            });
        }
    }

	private void addLinkShareBtn() {
		// The share page gets the shared Extras, including the handle and whatever mode keys were
		// last written.
		addTitleButton(R.drawable.air_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showPage(LinkageTabActivity.this, LinkageShareGroupActivity.class,
						Extras);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up changes made by pages opened from here.
		updateCommunityInfo();
		showCurrFamily();
	}

	/**
	 * 设置左侧菜单显示当前家庭
	 */
	private void showCurrFamily() {
		// Scrolls the family list to the first selected entry. Without linkage there is none.
		if (mFamilyItemData == null) {
			// mFamilyListView is created in the same method that fills mFamilyItemData, so this
			// check covers the view as well.
			return;
		}
		for (int i = 0; i < mFamilyItemData.size(); i++) {
			if (mFamilyItemData.get(i).isSelected) {
				mFamilyListView.smoothScrollToPosition(i);
				break;
			}
		}
	}

	private void setTitleAndMenuHead() {
		// 获取指定标题  
		int communityId = LinkageManager.getInstance().getCurrentCommunityId();
		String fullName = LinkageManager.getInstance().findCommunityNameById(
				communityId);
		if (fullName != null) {
			setCurrentCommunityName(fullName);
			setShowTitle(fullName);
			cacheShownTitle(fullName);

			int role = LinkageManager.getInstance().getMemberInfoRoleIdOfMe(communityId);
			if (role != 0) {
				setCurrentUserIcon(role);
			}
			String personalName = LinkageManager.getInstance().getUserName();
			if (!TextUtils.isEmpty(personalName)) {
				setCurrentUserName(personalName);
			} else {
				setCurrentUserName("");
			}
		}
	}

	private void setShowTitle(String title) {
		// A null title becomes an empty string before it reaches setTitle.
		setTitle(title == null ? "" : title);
	}

	@Override
	protected void CallbackHandler(int event, int param, int error) {
		super.CallbackHandler(event, param, error);
		Log.Activity.d("xxxddd linkage tab event = " + event);
		// Events 2101, 2102, 2105 and 2107 rebuild the tabs with keepLastTab false, so the home
		// tab is selected again; event 2118 passes its error argument as the removed community id,
		// and the tip is shown before the rows are refreshed.
		switch (event) {
		case 2101:
		case 2102:
		case 2105:
		case 2107:
			initPage(false);
			updateCommunityInfo();
			break;
		case 2118:
			handleDeleted(error);
			updateCommunityInfo();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This must pair with the registration in onCreate; the sound pool made in initUtls is
		// released here too.
		unregisterReceiver(broadcastReceiver);
		soundUtls.release();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 添加title上按钮
	 */
	private void addTitleAddBtn() {
	    // Title buttons are picked by the current tab: home gets add-device and share, linkage
	    // gets the rule-mode buttons or share only, history gets settings, label gets
	    // create-label, and the final branch covers any tab not matched above. Callers clear the
	    // old buttons first.
	    boolean isLinkageHomePage = currentPage == null || tabStrings[0].equals(currentPage);
		if (isLinkageHomePage) {
			addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					UIHelper.showAddDevDialog(LinkageTabActivity.this,
							imgvBtn2, handle);
				}
			});

			addLinkShareBtn();

		} else {

			if (currentPage.equals(getString(R.string.tab_linkage))) {
				// With rules present, the add button depends on the ready-code test in
				// addLinkAddBtn; without rules only the share button appears.
				if (checkHasRule()) {
					addHasRulesTitle();
				} else {
					addLinkShareBtn();
				}
			} else {
				if (currentPage.equals(getString(R.string.gatelock_record))) {// 门锁记录
					cleranTitleButton();
					addTitleButton(R.drawable.com_title_setting,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(
											LinkageTabActivity.this,
											HistorySettingActivity.class);
									startActivity(intent);
								}
							});
				} else if (currentPage.equals(getString(R.string.label_str))) {// 标签
					cleranTitleButton();
					addTitleButton(R.drawable.com_title_add,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									UIHelper.showCreateLabelPage(LinkageTabActivity.this);
								}
							});
				} else {// 编辑分组
					addTitleButton(R.drawable.com_title_add,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									UIHelper.showEditGroupPage(
											LinkageTabActivity.this, handle);
								}
							});
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择了扫描：
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 10086:
				// Scan results arrive in the RESULT extra. scanAddDev checks the pattern again and
				// also caps the length at 64 bytes.
				Bundle extras = data.getExtras();
				String scanresult = extras.getString("RESULT");
				Log.Activity.d("--scan  QR result:" + scanresult);
				scanAddDev(scanresult);
				break;
			case 10087:
				Bundle extras2 = data.getExtras();
				String scanresult2 = extras2.getString("RESULT");
				Log.Activity.d("--scan  QR result:" + scanresult2);
				scanJoinCommunity(scanresult2);
				break;
			case 10088:
				// A generic scan is tested against four patterns in turn and sent to device add,
				// community join, authorization login or share join. An empty or unmatched result
				// opens the scan failure page. The second and fourth patterns differ in one key
				// name and in allowing more than one version digit.
				Bundle extras3 = data.getExtras();
				String qrResult = extras3.getString("RESULT");
				Log.Activity.d("--scan  QR result:" + qrResult);
				if (TextUtils.isEmpty(qrResult)) {
					UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
					return;
				}
				if (qrResult.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$")) {
					scanAddDev(qrResult);
				} else if (qrResult.matches("^\"v\":\"[\\d]\",\"1R\":\"[\\s\\S]*\",\"qa6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$")) {
					scanJoinCommunity(qrResult);
				} else if (qrResult.matches("^\\{\"type\":\"[\\s\\S]*\",\"random\":\"[\\s\\S]*\",\"data\":\"[\\s\\S]*\"\\}$")) {
					scanAuthorize(qrResult);
				} else if (qrResult.matches("^\"v\":\"[\\d]+\",\"1R\":\"[\\s\\S]*\",\"na6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$")) {//通用二维码加入家庭
					shareComm(qrResult);
				} else {
					UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
				}
				break;
			case REQ_CODE_CREATE_FAMILY:
				String fmlName = data.getStringExtra("NewCreateFamily");
				boolean success = data.getBooleanExtra("CreateFamilySuccess", false);
				// The template is formatted with the returned family name whatever the outcome;
				// only a success refreshes the community data.
				String tipsStr = success? getString(R.string.linkage_create_family_success) :
						getString(R.string.linkage_create_family_failed);
				if (success) {
					updateCommunityInfo();
				}
				AlertToast.showCenterTips(this, String.format(tipsStr, fmlName), 3000);
				break;
			case REQ_CODE_EDIT_FAMILY:
				boolean exitSuccess = data.getBooleanExtra("ExitFamilySuccess", false);
				boolean delSuccess = data.getBooleanExtra("DeleteSuccess", false);
				boolean isDeletedByCreator = data.getBooleanExtra("IsDeletedByCreator", false);
				data.getIntExtra("DelComId", 0);
				String familyName = data.getStringExtra("FamilyName");
				// Removal by the creator takes priority over the exit and delete flags; exit is
				// checked before delete, and the data is refreshed only on one of these outcomes.
				if (isDeletedByCreator) {
					AlertToast.showCenterTips(this,
							String.format(getString(R.string.linkage_family_mem_deleted_tip), familyName), 3000);
					updateCommunityInfo();
				} else {
					String tips = "";
					if (exitSuccess) {
						tips = String.format(getString(R.string.linkage_exit_family_success_tip), familyName);
						updateCommunityInfo();
					} else if (delSuccess) {
						tips = String.format(getString(R.string.linkage_del_family_success), familyName);
						updateCommunityInfo();
					} else {
						tips = familyName + getString(R.string.linkage_del_family_failed);
					}
					if (!tips.isEmpty()) {
						AlertToast.showCenterTips(this, tips, 3000);
					}
				}
				break;
			case REQ_CODE_EDIT_MEM_FROM_MENU:
				// Data is refreshed whatever the outcome. A failure starts the 3500 ms window in
				// which header taps are ignored, and IsNoMyInfo chooses which failure tip shows.
				updateCommunityInfo();
				String tip;
				if (data.getBooleanExtra("EditMemSuccess", false)) {
					tip = getString(R.string.linkage_edit_family_member_success);
				} else {
					mMenuHeadLastClick = System.currentTimeMillis();
					tip= data.getBooleanExtra("IsNoMyInfo", false)?
							getString(R.string.linkage_family_mem_no_info) :
							getString(R.string.linkage_edit_family_member_failed);
				}
				AlertToast.showCenterTips(this, tip, 3000);
				break;
			default:
				break;
			}
		} else if (17953 == resultCode && REQ_CODE_EDIT_FAMILY == requestCode) {
			AlertToast.showCenterTips(this, getString(R.string.linkage_family_no_family_info_tips), 3000);
		}
	}

	private void shareComm(String shareCode) {
		// An offline community or a netState of -1 gives the same share-failure alert. Otherwise
		// the join goes through the current community handle and uses the phone description as its
		// name.
		if (!LinkageManager.getInstance().isCommunityOnline()) {
			AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication
					.getAppContext().getString(R.string.linage_share_fail));
			return;
		}
		if(SystemInfo.getInstance().netState == -1) {
			AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication
					.getAppContext().getString(R.string.linage_share_fail));
			return;
		}
		int comHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
		String phoneDesc = DevUtils.getPhoneDesc();
		// The length is counted in bytes in the default charset, and whole code points are
		// dropped from the end until the name fits in 16 bytes.
		String name4cj = phoneDesc;
		// Example: under UTF-8, a name of six 3-byte characters is 18 bytes, so one code point is
		// dropped and the remaining 15 bytes are sent.
		while (name4cj.getBytes().length > 16) {
			name4cj = name4cj.substring(0, name4cj.offsetByCodePoints(name4cj.length(), -1));
		}
		LinkageManager.getInstance().communityShareJoin(comHandle, shareCode, name4cj);
	}

    /**
     * 扫码通用二维码加入社区
     * @param qrStr  二维码字符串
     */
	private void scanJoinCommunity(String qrStr) {
		// Null or empty input is ignored without any message. Unlike shareComm, the join here
		// sends an empty name, and being offline or without network gives a no-server alert.
		if (qrStr == null || qrStr.equals("")) {
			return;
		}
		if (LinkageManager.getInstance().isCommunityOnline() && SystemInfo.getInstance().netState!= -1) {
			int comHandle = LinkageManager.getInstance()
					.getCurrentCommunityHandle();
			DevUtils.getPhoneDesc();
			LinkageManager.getInstance().communityShareJoin(comHandle,qrStr, "");
		} else {
			AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication
					.getAppContext().getString(R.string.linage_scanqr_nolink_server));
		}
	}

	private void scanAddDev(String scanresult) {
		// Results over 64 bytes, or not matching the device pattern, open the failure page. A
		// valid one opens the add-device tip page with this activity's handle and the raw string
		// as ShareCode.
		if (scanresult.getBytes().length > 64
				|| !scanresult
						.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$")) {
			UIHelper.showPage(LinkageTabActivity.this, ScanQrFailActivity.class, new Bundle());
			return;
		}
		Intent intent = new Intent(this, ScanAddDevTipActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("ShareCode", scanresult);
		startActivity(intent);
	}

	private void scanAuthorize(String qrResult) {
		// The raw scanned text is passed on as ScanResult, and the login page works with it from
		// there.
		Bundle bundle = new Bundle();
		bundle.putString("ScanResult",
				qrResult);
		UIHelper.showPage(LinkageTabActivity.this,
				WujiaAuthQrLoginActivity.class, bundle);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the tab lists and the arrays must be filled, and Extras must exist,
        // before initPage copies Extras into the tab intents. Example: Chinese language with
        // speech and history but no label or linkage gives tabs home, speech and history.
        super.onCreate(savedInstanceState);
        LinkageTabActivity.this.mContext = this;

        List<String> tabs = new ArrayList<String>();
        List<Integer> dots = new ArrayList<Integer>();
        List<Integer> tabSelectedDots = new ArrayList<Integer>();

        // The home tab is always added first; hasNewJoinApplication, addTitleAddBtn and the tab
        // listener all rely on index 0 being home.
        tabs.add(getString(R.string.tab_home_page));

        dots.add(R.drawable.tab_home);
        tabSelectedDots.add(R.drawable.tab_home);
        // 主界面设备列表
        tabClassList.add(MainDevListActivity.class);

        //需要支持标签，在选项卡加上 标签页面
        if (ConfigUtils.is_support_label) {
            tabs.add(getString(R.string.label_str));
            dots.add(R.drawable.tab_label);
            tabSelectedDots.add(R.drawable.tab_label);

            tabClassList.add(LabelTabListActivity.class);
        }

        // 判断是否支持声控功能
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)
                && ConfigUtils.is_support_speech_control) {
            tabs.add(getString(R.string.speech_tab));
            dots.add(R.drawable.tab_speech);
            tabSelectedDots.add(R.drawable.tab_speech);

            tabClassList.add(SpeechListeningActivity.class);
        }

        // 判断是否支持联动功能
        if (ConfigUtils.is_support_linkage
                && ConfigUtils.is_support_linkage_tab_page) {

            tabs.add(getString(R.string.tab_linkage));
            dots.add(R.drawable.tab_linkage);
            tabSelectedDots.add(R.drawable.tab_linkage);
            // The linkage tab starts as a module list; initPage may swap it for the matching rule
            // list.
            if (ConfigUtils.is_support_custom_linkage) {
                tabClassList.add(ModulesListNewActivity.class);
            } else {
                tabClassList.add(ModulesListActivity.class);
            }
        }

        // 判断是否支持门锁历史记录功能
        if (ConfigUtils.is_support_history) {

            tabs.add(getString(R.string.gatelock_record));
            dots.add(R.drawable.tab_history);
            tabSelectedDots.add(R.drawable.tab_history);

            tabClassList.add(HistorySetActivity.class);
        }

        // Turns the lists into the fixed-length arrays that initPage and the listener index by tab
        // position.
        tabStrings = new String[tabs.size()];
        tabStrings = tabs.toArray(tabStrings);
        tabImgs = new Integer[dots.size()];
        tabImgs = dots.toArray(tabImgs);
        tabSelectImgs = new Integer[tabSelectedDots.size()];
        tabSelectImgs = tabSelectedDots.toArray(tabSelectImgs);

        tvTabs = new TabwidgetHolder[tabStrings.length];
        intents = new Intent[tabStrings.length];

        initUtls();

        setContentView(R.layout.viewpager);
        cleranTitleButton();

		Extras = getIntent().getExtras();
		if (Extras == null) {
			Extras = new Bundle();
		}
        // handle defaults to 0 and is written back, so every tab intent and every page opened with
        // Extras carries it.
        handle = Extras.getInt("handle", 0);
        Extras.putInt("handle", handle);

        if ((obj != null) && (((Slave) obj).rfdev != null)) {
            devType = ((Slave) obj).rfdev.dev_type;
            Extras.putInt("devType", devType);
            Extras.putLong("sn", obj.sn);
        }

        ActivityManagement.ActivityData ad = new ActivityManagement.ActivityData(
                LinkageTabActivity.this, Extras);
        ActivityManagement.getInstance().setMainActivity(ad);

        setTitleVisibility(true);
        initPage(false);
        addTitleAddBtn();

        // 初始化左侧菜单
        if (currentPage == null || tabStrings[0].equals(currentPage)) {
        	initMoreMenu();
		}

        registerReceiver();
        // The guide image is shown once, and the flag is saved right away so later launches skip
        // it.
        if (!ConfigUtils.getBooleanPrefValue(KEY_GUIDE_SLID, false) && ConfigUtils.is_support_main_page_guide) {
            showFullContainerImg(R.drawable.img_list_guide);
            ConfigUtils.saveBooleanPrefValue(KEY_GUIDE_SLID, true);
        }
        // Shows the cached family name at once; with linkage support, the updateCommunityInfo run
        // in onResume replaces it with the live name when a community is current.
        setTitle(ConfigUtils.getLastShownFamily());

        if (ConfigUtils.is_support_feedback) {
        	showPraisePopup();
        }

    }
	private void showPraisePopup() {
		PraisePopupHelper pHelper = PraisePopupHelper.instance();
		// The popup appears only when PraisePopupHelper allows it.
		if(!pHelper.checkShowPopup()){
			return;
		}
		new CustomPraisePopupWindow(this).show();
	}

    private void getGroupData() {
        // The list is cleared rather than replaced, so an adapter built on it keeps the same
        // instance. The factory's added items are cleared too, so repeated calls do not stack
        // entries.
        if (mMenuItems == null) {
            mMenuItems = new ArrayList<MenuItem>();
        } else {
            mMenuItems.clear();
        }

        MenuItemFactory.clearAddedItem();

        // 手机用户切换用户，登录
        if (ConfigUtils.is_support_phone) {
            if (TextUtils.isEmpty(LinkageManager.getInstance().getUserName())) {
                MenuItemFactory.add(MenuItem.Type.LINKAGE_USER, false, null);
            } else {
                MenuItemFactory
                        .add(MenuItem.Type.LINKAGE_SWITCH_USER, false, null);
                MenuItemFactory.add(MenuItem.Type.MODIFY_PWD, false, null);
                if (ConfigUtils.is_support_retrieve_password) {
                    MenuItemFactory.add(MenuItem.Type.BIND_EMAIL, false, null);
                }
            }
        }

        MenuItemFactory.add(MenuItem.Type.SMART_HOME_LIST, false, null);// 智能家庭
        MenuItemFactory.add(MenuItem.Type.HOME_MANAGE, false,
                null);

        MenuItemFactory.add(MenuItem.Type.SETTING, false,
                null);

        MenuItemFactory.add(MenuItem.Type.EXIT, false, null);

        mMenuItems.addAll(MenuItemFactory.getMenuItems());
    }

	/**
	 * Builds one child list per group in getGroupData order, keeping the same list instance across
	 * calls. When families exist, it also refreshes the title and drawer header.
	 */
	private void getChildData() {
		if (mMenuChildData == null) {
			mMenuChildData = new ArrayList<List<MenuItemChild>>();
		} else {
			mMenuChildData.clear();
		}

		int communityNum = LinkageManager.getInstance()
				.getCommunityNum();

		if (0 == communityNum) {
			Log.Activity.d("没有获取到家庭数据");
		} else {
			Log.Activity.d("有家庭数据！！！");
			setTitleAndMenuHead();
		}

		if (Config.getInstance(this).is_support_linkage) {
			// These padding lists line up with the user group items: one for the login or switch
			// item, then one for change password, and one for bind email when retrieval is on.
			if (ConfigUtils.is_support_phone) {
				mMenuChildData.add(LinkageMenuUtils.getPadChild());
			}
			if (!TextUtils.isEmpty(LinkageManager.getInstance().getUserName())) {
				mMenuChildData.add(LinkageMenuUtils.getPadChild());
				if (ConfigUtils.is_support_retrieve_password) {
					mMenuChildData.add(LinkageMenuUtils.getPadChild());
				}
			}

			mMenuChildData.add(LinkageMenuUtils.getSmartHomeChild(
					LinkageManager.getInstance().getCommunityDigests(),
					LinkageManager.getInstance().getCurrentCommunityId()));

			// This padding list pairs with the home-manage group that follows the family list.
			mMenuChildData.add(LinkageMenuUtils.getPadChild());

		}

		// The last two padding lists pair with the setting and exit groups, which are always
		// added.
		mMenuChildData.add(LinkageMenuUtils.getPadChild());
		mMenuChildData.add(LinkageMenuUtils.getPadChild());
	}

    /**
     * Refills mFamilyItemData in place, so the adapter given this list on the first call sees the
     * new rows after notifyDataSetChanged. The view, its adapter and its click listener are
     * created only once.
     */
    private void initOrRefreshLinkageNewMoreMenu() {

        if (mFamilyItemData == null) {
            mFamilyItemData = new ArrayList<MenuItemChild>();
        } else {
            mFamilyItemData.clear();
        }

        mFamilyItemData.addAll(LinkageMenuUtils.getSmartHomeChild(LinkageManager.getInstance()
                .getCommunityDigests(), LinkageManager.getInstance().getCurrentCommunityId()));

		if (mFamilyListView == null) {

			mExtraMenuListAdapter = new ExtraMenuListAdapter(LinkageTabActivity.this.getApplicationContext());
			mExtraMenuListAdapter.setDataSource(mFamilyItemData);
			mFamilyListView = initLinkageMoreMenuNew(mExtraMenuListAdapter);
			mExtraMenuListAdapter.setListView(mFamilyListView);

			mFamilyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// With three families plus the create row, the size is 4: positions 0 to 2
					// switch the community, and position 3 opens family creation. A switch removes
					// notification scenes, sets the community by the row's id, tells the light
					// helper, rebuilds the title and rows, and broadcasts a device-list refresh.
					if (position >= 0 && position < (mFamilyItemData.size() - 1)) {

						closeDrawer();

                        SceneUtils.removeAllNotiScene();
						LinkageManager.getInstance().setCurrentCommunity(mFamilyItemData.get(position).id);
        ZHLightHelper.getInstance().changeCommunity();
						refreshTitleAndMenuHead();
						// This runs after the view exists, so the call takes the
						// notifyDataSetChanged path and refreshes the rows.
						initOrRefreshLinkageNewMoreMenu();

						Intent intent = new Intent(BROADCAST_INTENT_UPDATE_DEV_LIST);
						LinkageTabActivity.this.sendBroadcast(intent);
					}  else if(position == (mFamilyItemData.size() - 1)) {
                        closeDrawer();
                        Intent intent = new Intent(LinkageTabActivity.this.getApplicationContext(), CreateFamilyActivity.class);
                        intent.putExtra("OperationType", 1);
                        startActivityForResult(intent, REQ_CODE_CREATE_FAMILY);
                    }
				}
			});

		} else {

			mExtraMenuListAdapter.notifyDataSetChanged();
		}

		showEditNew();
	}

}
