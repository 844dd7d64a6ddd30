/*
 * Base ActivityGroup for screens that host tabbed child activities under a shared title bar and a
 * DrawerLayout with side menus. setContentView always inflates the same tab page layout, and
 * initViews then wires the title bar, the TabHost and the drawer views into fields. Subclasses
 * then choose one menu style: a right list (setMoreMenu), a left list with a header
 * (setLeftMoreMenu), an expandable linkage list (setLinkageMoreMenu) or a flexible linkage list
 * with a login header (initLinkageMoreMenuNew). Each style reads the screen size through
 * getActivitySize and sets a drawer width from moreMenuWidRate. Click handlers, the inner adapter
 * and closeDrawer read the shared fields moreMenuLeft, width, height and moreMenuData later, so
 * these setup methods must run after setContentView. Lifecycle overrides register the activity
 * with ActivityManagement, apply the language and keep the selected tab across state restore.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.ColorUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CircleImageView;
import com.ixnezo.view.FlexibleListView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.FamilyMemberManagerActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.menu.ExpMenuListAdapter;
import com.galmevo.linkage.menu.ViewSizeUtils;
import com.galmevo.linkage.menu.n.ExtraMenuListAdapter;
import com.galmevo.linkage.menu.n.LinkageUserInfoActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.user.LnkgUserBindEmailActivity;
import com.galmevo.linkage.user.LnkgUserBindInfoActivity;
import com.galmevo.linkage.user.LnkgUserLoginActivity;
import com.galmevo.linkage.user.LnkgUserRegisterActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("RtlHardcoded")
public class BaseTabActivity extends ActivityGroup {
	private static final int FLING_MIN_DISTANCE = 20;
	private static final int FLING_MIN_VELOCITY = 0;

	/**
	 * Intent extra keys; KEY_HANDLE carries the user handle that the about-page click handler puts
	 * on its intent.
	 */
	public static final String KEY_HANDLE		= "handle";
	public static final String KEY_SHOW_TITLE	= "ShowTitle";
	public static final String KEY_IMMERSE		= "immerse";

	/**
	 * Fallback tab that onRestoreInstanceState selects when no tab is current; each setDefaultTab
	 * overload clears the other field, so only one fallback is in effect, and -1 means no index.
	 */
	private String mDefaultTab = null;
	private int mDefaultTabIndex = -1;

	protected TabWidget tabWidget;
	protected TabHost tabHost;
	/**
	 * Assigned in onContentChanged and set up with the local activity manager; tabHost above is
	 * looked up by the same id in initViews and is only used for layout changes in
	 * setImmerseStyle.
	 */
	private TabHost mTabHost;
	/**
	 * Inflated from custom_title in initViews and added into Layout_title; the back, more and
	 * extra button views are looked up inside it.
	 */
	protected ViewGroup TitleView;
	protected ViewGroup contentView;
	protected TextView text_title = null;
	protected LinearLayout Layout_title = null;
	protected LinearLayout Layout_content = null;

	/**
	 * Left drawer containers for the two linkage menu styles; linkageMoreMenuContainer stays null
	 * until initLinkageMenuView looks it up.
	 */
	private RelativeLayout linkageMoreMenuContainer;
	private LinearLayout linkageNewMoreMenuContainer;

	/**
	 * Views of the plain more menu drawer; containerMoreMenu is the drawer child whose gravity and
	 * width setMoreMenuWidth sets.
	 */
	protected LinearLayout containerMoreMenu = null;
	protected TextView moreMenuBottomText = null;
	protected ImageView moreMenuBottomImg = null;
	protected ListView List_more_menu = null;
	protected DrawerLayout Layout_more_menu = null;
	/**
	 * 返回键
	 */
	protected View ViewBack    = null;
	/**
	 * 标题栏最左和最右容器
	 */
	protected LinearLayout llLeftContainer;
	/**
	 * Its width feeds adjustTitleSize, and the text buttons from addTitleButton(String) are
	 * inserted into it.
	 */
	protected LinearLayout llRightContainer;
	/**
	 * 更多按钮
	 */
	protected ImageView imgvMore   = null;
	/**
	 * 两个增加按钮
	 */
	protected ImageView imgvBtn2 = null;
	/**
	 * Extra icon slots filled by addTitleButton(int) when btn_count reaches 2 and 3.
	 */
	protected ImageView imgvBtn3 = null;
	/**
	 * 未读消息标示小点
	 */
	protected View mNewDot;
	/**
	 * Theme color read from AppStyleManager in onCreate, with a gray from resources beside it.
	 */
	protected int main_color;
	protected int main_gray_color;

	/**
	 * Helper singletons fetched in onCreate from the application context; ConfigUtils flags decide
	 * many branches below, such as white menus, FAQ and settings entries.
	 */
	protected CLibApplication application;
	protected BitmapUtils bitmapUtils;
	protected ColorUtils colorUtils;
	protected SQLiteHelper SQLiteUtils;
	protected Config ConfigUtils;
	protected Bundle _mExtras;

	/**
	 * language is resolved in onCreate and again on configuration change; isPhoneUser decides
	 * whether menu headers show the looked-up user name or a fixed string.
	 */
	public String language;
	public boolean isPhoneUser;

	/**
	 * Counts used title slots; it starts at 1 and each add method increments it before checking,
	 * so only slots 2 and 3 can be filled until cleranTitleButton resets it to 1.
	 */
	protected int btn_count = 1;
	/**
	 * Created once by postAdjustTitleSize and reused, so repeated posts run the same
	 * adjustTitleSize task.
	 */
	protected Runnable adjustSizeTask;
	/**
	 * Shared by the inner adapter, which reads this field on every getCount, getView and click, so
	 * replacing the list and notifying the adapter is enough to change the rows.
	 */
	protected List<MoreMenuData> moreMenuData;
	protected MoreMenuListAdapter MoreMenuAdapter;
	protected CustomDialogInterface.OnClickListener MoreMenuListener;

	/**
	 * Left padding of the menu list in dp, converted to pixels when the list is set up.
	 */
	public static final int LIST_MORE_PADDING = 10;
	/**
	 * Fraction of the screen width given to a drawer; 0.75 by default and 0.8 after either linkage
	 * setup, so on a 1080 px wide screen the drawer is 810 or 864 px.
	 */
	public float moreMenuWidRate = 0.75f;
	/**
	 * Fraction of usable height taken by the left menu header; the footer icon size is also
	 * derived from the rest of the height.
	 */
	private float hRate = 0.27f;
	/**
	 * Tells closeDrawer, the settings entry and the adapter clicks which drawer gravity to close,
	 * and shows row dividers when true.
	 */
	private boolean moreMenuLeft = false;
	/**
	 * Filled by getActivitySize; height already has the status bar taken off, and both stay 0
	 * until that method runs.
	 */
	protected int width;
	protected int height;
	/**
	 * Fade-out duration in milliseconds for the full screen image in showFullContainerImg.
	 */
	protected int mAlphaAnimDuration = 200;

	/**
	 * Scaling helper from ViewSizeUtils; both linkage setups fetch it before any getDesired call.
	 */
	private ExpandableListView mExpLvMenu;
	private ViewSizeUtils mSizeUtils;

	/**
	 * 设置扩展菜单列表
	 * @param handle
	 * @param isShowLeft
	 * @param expMenuAdapter
	 */
	public ExpandableListView setLinkageMoreMenu(int handle, boolean isShowLeft, ExpMenuListAdapter expMenuAdapter){
		// Makes this a left drawer at 0.8 of screen width; closeDrawer and the header margin math
		// below read these two fields.
		moreMenuLeft = true;
		moreMenuWidRate = 0.8F;

		mSizeUtils = ViewSizeUtils.getInstance();

		// The container must be looked up before setLinkageMoreMenuWidth reads its layout params,
		// and getActivitySize must fill width first or the drawer width becomes 0.
		initLinkageMenuView();

		getActivitySize();

		imgvMore.setVisibility(View.GONE);
		setLinkageMoreMenuWidth();

		if (isShowLeft){
			ViewBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// preHandleBack lets a subclass consume the tap; otherwise the left drawer is
					// closed and then opened, so it ends open, and onShowLinkageMenu is notified.
					if (!preHandleBack()){
						Layout_more_menu.closeDrawer(Gravity.LEFT);
						Layout_more_menu.openDrawer(Gravity.LEFT);
						onShowLinkageMenu();
					}
				}
			});
			ViewBack.setVisibility(View.VISIBLE);
		}else {
			// Without a back button the drawer is locked closed, so it cannot be swiped open
			// either.
			ViewBack.setVisibility(View.GONE);
			Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		linkageMoreMenuContainer.setBackgroundColor(getResources().getColor(R.color.white));

		mExpLvMenu = (ExpandableListView) findViewById(R.id.explv_main_page_more_menu_linkage);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mExpLvMenu.getLayoutParams();
		// The list size comes from ViewSizeUtils scaling of the numbers 900 and 1188, not from the
		// drawer width computed above.
		lp.width = mSizeUtils.getDesiredWidth(900);
		lp.height = mSizeUtils.getDesiredHeight(1188);
		mExpLvMenu.setLayoutParams(lp);
		// Divider height 0 removes the lines between groups and children.
		mExpLvMenu.setDividerHeight(0);
		// Header and footer are configured after the list params, and both use mSizeUtils, which
		// must already be set.
		setLinkageMoreMenuTop(handle);
		setLinkageMoreMenuBottom();

		// The adapter is kept in a field and bound here; the same ExpandableListView is returned
		// so the caller can attach its own listeners.
		mExpMenuAdapter = expMenuAdapter;
		mExpLvMenu.setAdapter(mExpMenuAdapter);
		mExpMenuAdapter.notifyDataSetChanged();

		return mExpLvMenu;
	}

	/**
	 * 设置新版扩展菜单列表，从左边滑出
	 * @param extraMenuListAdapter
	 */
	public FlexibleListView initLinkageMoreMenuNew(ExtraMenuListAdapter extraMenuListAdapter){
		// Same left drawer setup as the older linkage menu, but the size is read before the views
		// are looked up, and the header and footer come from the new layout.
		moreMenuLeft = true;
		moreMenuWidRate = 0.8F;

		mSizeUtils = ViewSizeUtils.getInstance();

		getActivitySize();

		imgvMore.setVisibility(View.GONE);
		initLinkageMenuView();
		initLinkageMoreMenuTopNew();
		initLinkageMoreMenuBottomNew();

		//控制阴影
		Layout_more_menu.setScrimColor(0);

		// Drawer width is a share of the screen, for example 1080 px times 0.8 gives 864 px, and
		// gravity LEFT attaches this container to the left edge.
		DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) linkageNewMoreMenuContainer.getLayoutParams();
		lp.width = (int) (width * moreMenuWidRate);
		lp.gravity = Gravity.LEFT;
		linkageNewMoreMenuContainer.setLayoutParams(lp);
		linkageNewMoreMenuContainer.setVisibility(View.VISIBLE);
		// preHandleBack can consume the tap; otherwise the left drawer is reopened and
		// onShowLinkageMenu is called.
		ViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!preHandleBack()){
					Layout_more_menu.closeDrawer(Gravity.LEFT);
					Layout_more_menu.openDrawer(Gravity.LEFT);
					onShowLinkageMenu();
				}
			}
		});

		// An empty footer is added before the adapter is set, and the configured list is returned
		// to the caller.
		mListView = (FlexibleListView) findViewById(R.id.more_menu_family_list);
		mListView.addEmptyFooterView();
		mExtraMenuListAdapter = extraMenuListAdapter;
		mListView.setAdapter(mExtraMenuListAdapter);
		mExtraMenuListAdapter.notifyDataSetChanged();

		return mListView;
	}
	/**
	 * 初始化菜单布局
	 */
	private void initLinkageMenuView() {
		// Only looks up the container; setMenuSlideMode also calls it so that removeView gets a
		// real view.
		linkageMoreMenuContainer = (RelativeLayout) findViewById(R.id.rl_more_menu_container_linkage);
	}

	/**
	 * 扩展菜单顶部布局
	 */
	private void setLinkageMoreMenuTop(int handle) {
		// Refreshes width and height because the header margins below are derived from the screen
		// width.
		getActivitySize();
		RelativeLayout headerContainer = (RelativeLayout) findViewById(R.id.more_menu_header_container_linkage);
		CircleImageView headerImg = (CircleImageView) findViewById(R.id.more_menu_header_img_linkage);
		TextView headerTitle = (TextView) findViewById(R.id.more_menu_header_title_linkage);
		TextView headFamily = (TextView) findViewById(R.id.more_menu_header_family_linkage);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
		// The header height is scaled from 864 units while the width fills the drawer.
		lp.height = mSizeUtils.getDesiredHeight(864);
		lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		headerContainer.setLayoutParams(lp);

		// 设置头像的大小位置左边距
		RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) headerImg.getLayoutParams();
		imgLp.height = mSizeUtils.getDesiredWidth(300);
		imgLp.width  = mSizeUtils.getDesiredWidth(300);
		// Centers the avatar slightly left of middle by giving it 45 percent of the free width; if
		// getDesiredWidth(300) returns 300 px in an 864 px drawer, the margin is (864 - 300) *
		// 0.45 = 253 px.
		int iconMarginRight = (int) ((width * moreMenuWidRate - imgLp.width) * 0.45f);
		imgLp.leftMargin = iconMarginRight;
		imgLp.topMargin = mSizeUtils.getDesiredHeight(160);
		headerImg.setLayoutParams(imgLp);

		// Default avatar and border; setCurrentUserIcon can replace the image later.
		headerImg.setImageResource(R.drawable.family_role_father);
		headerImg.setBorderColor(getResources().getColor(R.color.linkage_black_transparent_10));
		headerImg.setBorderWidth(2);

		RelativeLayout.LayoutParams familyLp = (RelativeLayout.LayoutParams) headFamily.getLayoutParams();
		familyLp.topMargin = mSizeUtils.getDesiredHeight(44);
		headFamily.setLayoutParams(familyLp);

		// 更新标题
		String username;
		// Phone users see the name from CLib.UserLookup for this handle, and a fixed string is
		// used when the lookup returns null or the user is not a phone user.
		if (isPhoneUser) {
			UserInfo ui = CLib.UserLookup(handle);
			username = ui != null ? ui.username : getString(R.string.v3_list_back_title);
		} else {
			username = getString(R.string.v3_list_back_title);
		}
		// This local width is the pixel width of the name text, and it hides the screen width
		// field, so the margin below uses this.width for the screen.
		float width = ScreenUtil.getTextWidth(username, getResources().getDimensionPixelSize(R.dimen.text_size_big));

		// 设置大小位置间距
		RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) headerTitle.getLayoutParams();
		// Same 45 percent rule as the avatar; with an 864 px drawer and a 200 px name the margin
		// is (864 - 200) * 0.45 = 298 px.
		titleLp.leftMargin = (int) ((this.width * moreMenuWidRate - width) * 0.45f);
		titleLp.topMargin = mSizeUtils.getDesiredHeight(24);
		headerTitle.setLayoutParams(titleLp);
		headerTitle.setText(username);

		// 头像点击事件
		headerImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftMenuHeaderClick();
			}
		});
		// 用户名点击事件
		headerTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftMenuHeaderClick();
			}
		});
		// 家庭点击事件
		headFamily.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftMenuHeaderClick();
			}
		});
	}

	/**
	 * 扩展菜单底部布局
	 */
	private void setLinkageMoreMenuBottom() {
		// 设置"设置"和"常见问题"的容器布局位置
		LinearLayout llFooter = (LinearLayout) findViewById(R.id.ll_linkage_menu_footer);
		// The footer holding the FAQ and about entries sits a scaled 160 units above the bottom.
		RelativeLayout.LayoutParams footerLp = (RelativeLayout.LayoutParams) llFooter.getLayoutParams();
		footerLp.bottomMargin = mSizeUtils.getDesiredHeight(160);
		llFooter.setLayoutParams(footerLp);

		TextView tvFaq = (TextView) findViewById(R.id.tv_more_menu_bottom_faq_linkage);
		TextView tvAbout = (TextView) findViewById(R.id.tv_more_menu_bottom_about_linkage);

		LinearLayout.LayoutParams faqLp = (LinearLayout.LayoutParams) tvFaq.getLayoutParams();
		faqLp.leftMargin = mSizeUtils.getDesiredWidth(180);
		tvFaq.setLayoutParams(faqLp);

		LinearLayout.LayoutParams aboutLp = (LinearLayout.LayoutParams) tvAbout.getLayoutParams();
		aboutLp.leftMargin = mSizeUtils.getDesiredWidth(180);
		tvAbout.setLayoutParams(aboutLp);
		// FAQ and its separator are only made visible here; otherwise they keep the visibility
		// given in the layout.
		if (ConfigUtils.isWujia() || ConfigUtils.supportFAQ) {
			tvFaq.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_more_menu_bottom_faq_separator).setVisibility(View.VISIBLE);
		}
		// The drawer is closed before the web page opens; when isWujia is set the URL is built
		// with device and color data, otherwise the fixed FAQ string resource is used.
		tvFaq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDrawer();
				if (Config.getInstance(BaseTabActivity.this).isWujia() ) {
					UIHelper.showWebViewPage(BaseTabActivity.this,
							buildFaqUrl(),
							getString(R.string.more_menu_help));
				} else {
					UIHelper.showWebViewPage(BaseTabActivity.this,
							getString(R.string.more_menu_faq_url),
							getString(R.string.more_menu_help));
				}
			}
		});

		tvAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDrawer();

				Intent intent = new Intent();
				// The about page gets the handle of the first known user, or 0 when UserManager
				// returns null or an empty list.
				int handle = 0;

				ArrayList<UserInfo> uiList = UserManager.sharedUserManager().getAllUserInfo();
				if (null != uiList && uiList.size() > 0)
					handle = uiList.get(0).UserHandle;

				intent.putExtra(KEY_HANDLE, handle);
				intent.putExtra("is_v3_list", true);
				// The config flag chooses between the two about activities and the intent extras
				// stay the same.
				if (ConfigUtils.is_new_app_about) {
					intent.setClass(BaseTabActivity.this, AppAboutNewActivity.class);
				} else {
					intent.setClass(BaseTabActivity.this, AppAboutActivity.class);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Wires the footer of the new linkage menu; each entry closes the drawer first, using the side
	 * recorded in moreMenuLeft.
	 */
	public void initLinkageMoreMenuBottomNew() {
		findViewById(R.id.more_menu_footer_setting_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDrawer();
				UIHelper.showSystemSettingPage(BaseTabActivity.this, 0, 1);
			}
		});

		// INVISIBLE rather than GONE keeps the FAQ entry's space, so the settings entry does not
		// move.
		if (!ConfigUtils.supportFAQ) {
			findViewById(R.id.more_menu_footer_faq_ll).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.more_menu_footer_faq_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDrawer();
				// The click is reported to UserAnalysisAgent before the same FAQ URL choice as in
				// the older footer.
				UserAnalysisAgent.Click.help(BaseTabActivity.this);
				if (Config.getInstance(BaseTabActivity.this).isWujia() ) {
					UIHelper.showWebViewPage(BaseTabActivity.this,
							buildFaqUrl(),
							getString(R.string.more_menu_help));
				} else {
					UIHelper.showWebViewPage(BaseTabActivity.this,
							getString(R.string.more_menu_faq_url),
							getString(R.string.more_menu_help));
				}
			}
		});
	}

	/**
	 * 扩展菜单宽度处理
	 */
	private void setLinkageMoreMenuWidth() {
		// Needs initLinkageMenuView and getActivitySize to have run; the width is screen width
		// times moreMenuWidRate.
		DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) linkageMoreMenuContainer.getLayoutParams();
		lp.width = (int) (width * moreMenuWidRate);
		linkageMoreMenuContainer.setLayoutParams(lp);
	}

	/**
	 * 设置左侧菜单的列表
	 * @param isShowLeft
	 * @param moreMenuData
	 * @param handle
	 * @param moreMenuListener
	 */
	public void setLeftMoreMenu(boolean isShowLeft, List<MoreMenuData> moreMenuData, int handle, CustomDialogInterface.OnClickListener moreMenuListener){
		// Screen size must be known before setMoreMenuWidth and the header and footer math below.
		getActivitySize();

		imgvMore.setVisibility(View.GONE);

		// Sets the drawer gravity to LEFT and moreMenuLeft to true, then keeps the layout
		// background unless the white menu flag is set.
		setMoreMenuWidth(true);
		setMoreMenuBg(true);

		if (isShowLeft){
			ViewBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the linkage menus, this back button toggles the drawer without asking
					// preHandleBack.
					Layout_more_menu.closeDrawer(Gravity.LEFT);
					Layout_more_menu.openDrawer(Gravity.LEFT);
				}
			});
			ViewBack.setVisibility(View.VISIBLE);
		}else {
			ViewBack.setVisibility(View.GONE);
			Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		// The header is added before the adapter is set on the list.
		addLeftHeaderView(handle);
		// 设置footer
		moreMenuBottomImg.setColorFilter(getResources().getColor(R.color.white));
		// Footer icon side is one twentieth of the height left under the header; with a usable
		// height of 1856 px that is 1856 * 0.73 / 20 = 67 px, and the text margin is 15 percent of
		// it, 10 px.
		float btCameraHeight = height*(1-hRate)/20f;
		RelativeLayout.LayoutParams cameraLp = (RelativeLayout.LayoutParams) moreMenuBottomImg.getLayoutParams();
		cameraLp.width = (int) btCameraHeight;
		cameraLp.height = (int) btCameraHeight;
		moreMenuBottomImg.setLayoutParams(cameraLp);

		RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams) moreMenuBottomText.getLayoutParams();
		textLp.height = (int) (btCameraHeight);
		textLp.leftMargin = (int) (btCameraHeight*0.15f);
		moreMenuBottomText.setLayoutParams(textLp);

		MoreMenuListener = moreMenuListener;
		this.moreMenuData = moreMenuData;

		int padding_left = MyUtils.dip2px(this, LIST_MORE_PADDING);
		List_more_menu.setPadding(padding_left, 0, 0, 0);
		// Replaces the divider drawable chosen in initViews with plain white.
		List_more_menu.setDivider(new ColorDrawable(Color.WHITE));

		// 底部的"设置"
		if (ConfigUtils.is_support_setting){
			RelativeLayout settingContainer = (RelativeLayout) findViewById(R.id.more_menu_bottom_container);
			settingContainer.setVisibility(View.VISIBLE);
			// The bottom padding is three times the list padding, which keeps the settings entry
			// off the screen edge.
			settingContainer.setPadding(padding_left, 0, 0, padding_left * 3);
			settingContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closes whichever side the menu was set up on before showing the system
					// settings page.
					if (moreMenuLeft)
						Layout_more_menu.closeDrawer(Gravity.LEFT);
					else
						Layout_more_menu.closeDrawer(Gravity.RIGHT);

					UIHelper.showSystemSettingPage(BaseTabActivity.this, 0, 1);
				}
			});

			// With white menus the settings icon and text are recolored so they stay visible on
			// the light background.
			if (ConfigUtils.is_support_white_bg_menu){
				ImageView settingImg = (ImageView) settingContainer.findViewById(R.id.more_menu_bottom_img);
				TextView settingText = (TextView) settingContainer.findViewById(R.id.more_menu_bottom_text);

				Resources r = getResources();
				settingImg.setColorFilter(r.getColor(R.color.main_color));
				settingText.setTextColor(r.getColor(R.color.linkage_black_transparent_85));
			}
		}

		// The adapter reads moreMenuData and MoreMenuListener from fields, so both are assigned
		// above before it is bound and notified.
		List_more_menu.setAdapter(MoreMenuAdapter);
		MoreMenuAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置右侧菜单的列表
	 * @param isShow
	 * @param moreMenuData
	 * @param moreMenuListener
	 */
	public void setMoreMenu(boolean isShow, List<MoreMenuData> moreMenuData, CustomDialogInterface.OnClickListener moreMenuListener){
		// When hidden, the drawer is also locked closed so it cannot be swiped open.
		if (isShow) {
			imgvMore.setVisibility(View.VISIBLE);
		} else {
			imgvMore.setVisibility(View.GONE);
			Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		getActivitySize();
		// Sets the drawer gravity to RIGHT and moreMenuLeft to false; without the white menu flag
		// the background becomes the dark list color.
		setMoreMenuWidth(false);
		setMoreMenuBg(false);

		int padding_left = MyUtils.dip2px(this, LIST_MORE_PADDING);
		List_more_menu.setPadding(padding_left, 0, 0, 0);

		MoreMenuListener = moreMenuListener;
		this.moreMenuData = moreMenuData;

		List_more_menu.setAdapter(MoreMenuAdapter);
		MoreMenuAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置左侧滑动菜单点击其他区域关闭菜单
	 */
	protected void setLeftMoreMenuDismissTouchOutSize(){
		// The listener is only attached when the drawer exists.
		if (Layout_more_menu != null){
			Layout_more_menu.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touches pass through when sliding lists are enabled or the left drawer is
					// closed; while it is open every touch is consumed, and a release right of the
					// drawer edge closes it, for example x = 900 on a 1080 px screen where the
					// edge is at 810.
					if (ConfigUtils.is_support_sliding_left_menu_list || !Layout_more_menu.isDrawerOpen(Gravity.LEFT))
						return false;
					else if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > (width * moreMenuWidRate)){
						Layout_more_menu.closeDrawer(Gravity.LEFT);
						return true;
					}
					return  true;
				}
			});
		}
	}

	/**
	 * 左侧滑动菜单两个回调函数
	 */
	protected void onLeftMenuHeaderClick() {

	}
	/**
	 * Hook called after the left linkage drawer is opened from the back button; empty by default.
	 */
	protected void onShowLinkageMenu(){

	}
	/**
	 * 对返回按钮的预处理
	 * @return 返回值为true代表不执行返回按钮的後续动作，为false代表继续执行後续返回动作
	 */
	protected boolean preHandleBack(){
		// Default false lets back handling continue; onKeyDown and the linkage back buttons stop
		// when a subclass returns true.
		return false;
	}

	/**
	 * Empty hook for subclasses; it receives an action, a result and a handle.
	 */
	protected void CallbackHandler(int action, int result, int handle) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested and the style applied before super.onCreate and
		// before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AppStyleManager.setActivityStyle(this);

		super.onCreate(savedInstanceState);

		Log.AirPlug.d(this.getClass().getName() + " onCreate called");
		// Assumes the application object is a CLibApplication; the helpers are built from its
		// application context, not from this activity.
		application = (CLibApplication) getApplication();

		Context ctx = application.getApplicationContext();
		bitmapUtils = BitmapUtils.getInstance(ctx);
		colorUtils = ColorUtils.getInstance(ctx);
		SQLiteUtils = SQLiteHelper.getInstance();
		ConfigUtils = Config.getInstance(ctx);

		main_color  = AppStyleManager.getStyleRGBColor(this);
		main_gray_color = getResources().getColor(R.color.gray);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();

		// getLanguage resolves a supported language, then setSuperLanguage resolves it again and
		// stores the result of switchLanguage in the same field.
		getLanguage();
		setSuperLanguage();
		// Registered with its launch extras; onDestroy removes it again.
		ActivityManagement.getInstance().addActivity(this, getIntent().getExtras());
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Posts the title width task, so setContentView must have run before onStart or text_title
		// is still null.
		postAdjustTitleSize();
		Log.AirPlug.d(this.getClass().getName() + " onStart called");
	}

	protected void postAdjustTitleSize() {
		// Lazily creates the task once; the 10 ms delay lets the title containers be laid out,
		// because getWidth returns 0 before layout.
		if (adjustSizeTask == null) {
			adjustSizeTask = new Runnable() {
				@Override
				public void run() {
					adjustTitleSize();
				}
			};
		}
		text_title.postDelayed(adjustSizeTask, 10);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.AirPlug.d(this.getClass().getName() + " onResume called");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.AirPlug.d(this.getClass().getName() + " onDestroy called");
		ActivityManagement.getInstance().removeActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.AirPlug.d(this.getClass().getName() + " onStop called");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.AirPlug.d(this.getClass().getName() + " onPause called");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.AirPlug.d(this.getClass().getName() + " onRestart called");
	}

	protected void initViews(int layoutResID) {
		/* inflate default title layout */
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent and then added with match-parent params, so the title fills
		// Layout_title.
		TitleView = (ViewGroup)inflater.inflate(R.layout.custom_title, null);

		Layout_title    = (LinearLayout)findViewById(R.id.LinearLayout_main_tab_page_title);

		tabHost         = (TabHost)findViewById(android.R.id.tabhost);
		tabWidget       = (TabWidget)findViewById(android.R.id.tabs);
		contentView     = (ViewGroup)findViewById(android.R.id.tabcontent);
		Layout_more_menu= (DrawerLayout)findViewById(R.id.DrawerLayout_main_tab_page_title);
		Layout_content  = (LinearLayout)findViewById(R.id.LinearLayout_main_page_content);

		linkageNewMoreMenuContainer = (LinearLayout) findViewById(R.id.more_menu_container_ll);
		containerMoreMenu = (LinearLayout) findViewById(R.id.more_menu_container);
		moreMenuBottomImg = (ImageView) findViewById(R.id.more_menu_bottom_img);
		moreMenuBottomText = (TextView) findViewById(R.id.more_menu_bottom_text);
		List_more_menu  = (ListView)findViewById(R.id.ListView_main_page_more_menu);

		RelativeLayout.LayoutParams layout_params =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		Layout_title.addView(TitleView, layout_params);
		text_title      = (TextView)TitleView.findViewById(R.id.TextView_custom_title_title);

		// Menus start locked closed; a menu setup method or setMenuSlideMode has to unlock them.
		Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		ViewBack       = TitleView.findViewById(R.id.Button_custom_title_back);
		mNewDot = TitleView.findViewById(R.id.custom_title_text_new_dot);
		llLeftContainer  = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_back);
		llRightContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_right);
		imgvMore        = (ImageView)TitleView.findViewById(R.id.img_custom_title_btn1);
		imgvBtn2       = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn2);
		imgvBtn3       = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn3);

		// The onClickImageMore hook runs first, then the right drawer is closed and reopened so it
		// ends open.
		imgvMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickImageMore();
				if (Layout_more_menu != null){
					Layout_more_menu.closeDrawer(Gravity.RIGHT);
					Layout_more_menu.openDrawer(Gravity.RIGHT);
				}
			}
		});
		ViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackBtnClick();
			}
		});

		// A fresh empty list and one adapter per screen; the menu setup methods later replace the
		// list and rebind this adapter.
		moreMenuData = new ArrayList<>();
		MoreMenuAdapter = new MoreMenuListAdapter(this);
		// White menus get a thin translucent dark divider 2 px high, the others a 1 px white one.
		if (ConfigUtils.is_support_white_bg_menu) {
			List_more_menu.setDivider(getResources().getDrawable(R.color.linkage_black_transparent_10));
			List_more_menu.setDividerHeight(2);
		} else {
			List_more_menu.setDivider(getResources().getDrawable(R.color.white));
			List_more_menu.setDividerHeight(1);
		}


	}

	protected void onBackBtnClick() {
		// The activity finishes first, then a list page is started if this was the task's only
		// page.
		finish();
		restorMainPage();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open left drawer; only a second press finishes the activity, after
		// the list page check.
		if (Layout_more_menu != null && Layout_more_menu.isDrawerOpen(Gravity.LEFT))
			Layout_more_menu.closeDrawer(Gravity.LEFT);
		else{
			restorMainPage();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event, with repeat count 0, asks preHandleBack; held key repeats
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (preHandleBack())
				return true; //拦截逻辑
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClickImageMore() {
	}

	/**
	 * 若当前任务只剩本页面，则回到主列表页
	 */
	private void restorMainPage() {
		// Looks at the top task only; when its base and top activity are the same class and that
		// class is neither the tab page nor the login page, the list page is opened.
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null){
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
			String baseActivityName = runningTaskInfos.get(0).baseActivity.getClassName();
			if (baseActivityName.equals(runningTaskInfos.get(0).topActivity.getClassName()) && !(baseActivityName.equals(LinkageTabActivity.class.getName()))
					&& !(baseActivityName.equals(LnkgUserLoginActivity.class.getName()))){
				UIHelper.showWujiaListPage(this, 0, false);
			}
		}
	}

	protected View getLayout(int layoutResID) {
		// Default returns null.
		return null;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The given id is not inflated: the shared tab page layout is always used, and the id is
		// only passed on to initViews. The super call triggers onContentChanged, which sets up
		// mTabHost.
		super.setContentView(R.layout.main_tab_page);
		initViews(layoutResID);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the tag of the selected tab so onRestoreInstanceState can select it again.
		String currentTabTag = mTabHost.getCurrentTabTag();
		if (currentTabTag != null) {
			outState.putString("currentTab", currentTabTag);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		ensureTabHost();
		String currentTabTag = state.getString("currentTab");
		if (currentTabTag != null) {
			mTabHost.setCurrentTabByTag(currentTabTag);
		}

		// A negative current tab means nothing is selected; the default tag is tried, otherwise
		// the default index when it is 0 or more.
		if (mTabHost.getCurrentTab() < 0) {
			if (mDefaultTab != null) {
				mTabHost.setCurrentTabByTag(mDefaultTab);
			} else if (mDefaultTabIndex >= 0) {
				mTabHost.setCurrentTab(mDefaultTabIndex);
			}
		}
	}

	/**
	 * Choosing a tag clears the index and the index overload clears the tag, so
	 * onRestoreInstanceState sees only one of them.
	 */
	public void setDefaultTab(String tag) {
		mDefaultTab = tag;
		mDefaultTabIndex = -1;
	}

	public void setDefaultTab(int index) {
		mDefaultTab = null;
		mDefaultTabIndex = index;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// After creation the first tab is selected when none is current.
		super.onPostCreate(savedInstanceState);
		ensureTabHost();


		if (mTabHost.getCurrentTab() == -1) {
			mTabHost.setCurrentTab(0);
		}
	}

	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) {

		// Only the title of the child currently shown updates its tab indicator, and only when
		// that indicator is a TextView.
		if (getLocalActivityManager().getCurrentActivity() == childActivity) {

			View tabView = mTabHost.getCurrentTabView();

			if (tabView != null && tabView instanceof TextView) {
				((TextView) tabView).setText(title);
			}

		}

	}

	public void startSelfActivity() {
		// Restarts this same class with the current intent and its extras; CLEAR_TOP removes
		// activities above an existing instance.
		Intent i = getIntent();
		i.setClass(this, this.getClass());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/* TabHost and more menu list */
	@Override
	public void onContentChanged() {
		// Runs after every setContentView; the layout must contain the standard tabhost id, and
		// setup with the local activity manager is needed for tabs whose content is an activity.
		super.onContentChanged();

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		if (mTabHost == null) {
			throw new RuntimeException(
					"Your content must have a TabHost whose id attribute is 'android.R.id.tabhost'");
		}

		mTabHost.setup(getLocalActivityManager());
	}

	private void ensureTabHost() {
		// Calls setContentView only when onContentChanged has not yet assigned mTabHost; the id
		// passed is ignored for inflation.
		if (mTabHost == null) {
			setContentView(android.R.id.tabcontent);
		}
	}

	public TabHost getTabHost() {
		ensureTabHost();
		return mTabHost;
	}

	public TabWidget getTabWidget() {
		return mTabHost.getTabWidget();
	}

	/**
	 * Builds a text title button that wraps its text but is at least the title size wide, fills
	 * the bar's height, is centered and white, and has the title item selector as its background.
	 */
	private TextView buildTitleTextView(String btnStr, int fontSizeSp, OnClickListener btnEvent){
		LinearLayout.LayoutParams btnRlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		TextView midBtn = new TextView(BaseTabActivity.this);
		midBtn.setMinWidth(getResources().getDimensionPixelSize(R.dimen.custom_title_size));
		midBtn.setGravity(Gravity.CENTER);
		midBtn.setText(btnStr);
		midBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSp);
		midBtn.setLayoutParams(btnRlp);
		midBtn.setTextColor(Color.WHITE);
		midBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_custom_title_item));
		midBtn.setOnClickListener(btnEvent);
		return midBtn;
	}

	/**
	 * 添加中置按钮
	 * @param title
	 * @param btnEvent
	 * @return
	 */
	protected boolean addTitleButton(String title, OnClickListener btnEvent){
		// btn_count is shared with the icon variant; the first text button goes to child index 2
		// and the second to index 1, ahead of the first, and a third call returns false.
		boolean added = false;
		btn_count++;
		if (btn_count <= 3){
			switch (btn_count){
				case 2:
					llRightContainer.addView(buildTitleTextView(title, 14, btnEvent), 2);
					added = true;
					break;
				case 3:
					llRightContainer.addView(buildTitleTextView(title, 14, btnEvent), 1);
					added = true;
					break;
			}
			if (added)
				postAdjustTitleSize();
		}
		return added;
	}

	/**
	 * 添加右置按钮
	 * @param resId
	 * @param btnEvent
	 * @return
	 */
	protected boolean addTitleButton(int resId, OnClickListener btnEvent){
		// btn_count is advanced before the resId check, so a call with resId 0 or less still uses
		// up slot 2 or 3 and returns false.
		boolean added = false;
		btn_count++;
		if (btn_count <= 3 && resId > 0) {
			switch (btn_count) {
				case 2:
					imgvBtn2.setImageResource(resId);
					imgvBtn2.setOnClickListener(btnEvent);
					imgvBtn2.setVisibility(View.VISIBLE);
					added = true;
					break;
				case 3:
					imgvBtn3.setImageResource(resId);
					imgvBtn3.setOnClickListener(btnEvent);
					imgvBtn3.setVisibility(View.VISIBLE);
					added = true;
					break;
			}
		}

		if (added)
			postAdjustTitleSize();

		return added;
	}

	/**
	 * 添加中置Icon按钮
	 * @param resId
	 * @param btnEvent
	 */
	protected void addTitleImageButton(@DrawableRes int resId, OnClickListener btnEvent){
		// After the add, btn_count tells which icon slot was used; that icon is tinted white and
		// padded by a fifth of the title size, for example 24 px when the size is 120 px.
		addTitleButton(resId, btnEvent);
		ImageView lastImgv = null;
		if (btn_count == 2)	lastImgv = imgvBtn2;
		else if (btn_count == 3)	lastImgv = imgvBtn3;
		if (lastImgv != null){
			int padding = getResources().getDimensionPixelSize(R.dimen.custom_title_size) / 5;
			lastImgv.setColorFilter(Color.WHITE);
			lastImgv.setPadding(padding, padding, padding, padding);
		}
	}

	protected void cleranTitleButton() {
		// Resets the counter and hides and unbinds both icon slots; text buttons are removed
		// separately by cleranTitleStringButton.
		btn_count = 1;
		imgvBtn2.setVisibility(View.GONE);
		imgvBtn2.setOnClickListener(null);
		imgvBtn2.setPadding(0, 0, 0, 0);

		imgvBtn3.setVisibility(View.GONE);
		imgvBtn3.setPadding(0,0,0,0);
		imgvBtn3.setOnClickListener(null);
		postAdjustTitleSize();
	}

	protected void cleranTitleStringButton(){
		// Iterates from the end so removing a child does not shift the indices still to be
		// visited; every TextView child of the right container is removed.
		for (int ii = llRightContainer.getChildCount() - 1; ii >= 0; ii--){
			if (llRightContainer.getChildAt(ii) instanceof TextView)
				llRightContainer.removeViewAt(ii);
		}
	}

	protected void setTitleTxtColor(int color){
		text_title.setTextColor(color);
	}

	protected void setMoreMenuDrawable(int drawableID) {
		imgvMore.setImageResource(drawableID);
	}

	protected void setBackBtnImg(int drawableID) {
		// Only applies when the back view is an ImageView; other view types are left unchanged.
		if(ViewBack instanceof ImageView)
			((ImageView)ViewBack).setImageResource(drawableID);
	}

	protected void setBackBtnColorFilter(int color) {
		if(ViewBack instanceof ImageView)
			((ImageView)ViewBack).setColorFilter(color);
	}

	public void restoreMoreMenu(){
		imgvMore.setImageResource(R.drawable.com_title_btn_more);
	}

	protected void setMoreMenuBtnColorFilter(int color){
		imgvMore.setColorFilter(color);
	}

	protected void setMoreMenuGone(boolean gone) {
		if(gone) {
			imgvMore.setVisibility(View.GONE);
		}else {
			imgvMore.setVisibility(View.VISIBLE);
		}
	}

	private void setMoreMenuBg(boolean isSet) {
		// isSet false gives the dark list background; the white menu flag then overrides either
		// case with white.
		if (!isSet)
			containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.air_plug_list_black));
		if (ConfigUtils.is_support_white_bg_menu) {
			containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	protected void setBackButtonVisibility(boolean visibility) {
		if(visibility) {
			ViewBack.setVisibility(View.VISIBLE);
		}else {
			ViewBack.setVisibility(View.GONE);
		}
	}

	/**
	 * Passing false locks the drawer closed but does not hide the more button.
	 */
	protected void setMoreMenuVisible(boolean is_visible) {
		if(is_visible) {
			imgvMore.setVisibility(View.VISIBLE);
		}else {
			Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	private void setMoreMenuWidth(boolean iSLeft) {
		// Also records the side in moreMenuLeft; width must have been filled by getActivitySize,
		// for example 1080 * 0.75 = 810 px.
		DrawerLayout.LayoutParams layout_params = (DrawerLayout.LayoutParams) containerMoreMenu.getLayoutParams();
		if (iSLeft)
			layout_params.gravity = Gravity.LEFT;
		else
			layout_params.gravity = Gravity.RIGHT;
		moreMenuLeft = iSLeft;
		layout_params.width = (int)(width * moreMenuWidRate);
		containerMoreMenu.setLayoutParams(layout_params);
	}

	protected void setTitleVisibility(boolean is_visible) {
		if(is_visible) {
			Layout_title.setVisibility(View.VISIBLE);
		}else {
			Layout_title.setVisibility(View.GONE);
		}
	}

	protected void setTitleBackgrouDrawable(Drawable drawable) {
		TitleView.setBackgroundDrawable(drawable);
	}

	protected void setTitleBackgroudColor(int color) {
		TitleView.setBackgroundColor(color);
	}

	protected void setTitle(String title) {
		text_title.setText(title);
	}

	/**
	 * New RelativeLayout params without rules make the tab host or content fill its parent and
	 * drop its original placement, such as sitting below the title.
	 */
	protected void setImmerseStyle(boolean tab, boolean content){
		if (tab)
			tabHost.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		if (content)
			contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置AllinMenu的位置
	 * @param one
	 */
	protected void setMenuSlideMode(SlideMode one) {
		// ALL_OPEN only unlocks; LEFT_OPEN also removes the left linkage container unless linkage
		// is supported, RIGHT_OPEN always removes it, and ALL_CLOSE locks the drawer.
		if(Layout_more_menu != null) {
			switch(one) {
				case ALL_OPEN:
					Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					break;
				case LEFT_OPEN:
					Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					if(!ConfigUtils.is_support_linkage) {
						initLinkageMenuView(); // 删掉左侧Views
						Layout_more_menu.removeView(linkageMoreMenuContainer);
					}
					break;
				case RIGHT_OPEN:
					Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					initLinkageMenuView(); // 删掉左侧Views
					Layout_more_menu.removeView(linkageMoreMenuContainer);
					break;
				case ALL_CLOSE:
					Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					break;
			}
		}
	}

	/**
	 * Drawer modes handled by setMenuSlideMode.
	 */
	public static enum SlideMode {
		/**
		 * 两侧都可以滑出
		 */
		ALL_OPEN,
		/**
		 * 只有左侧可以点击滑出
		 */
		LEFT_OPEN,
		/**
		 * 只有右侧可以点击滑出
		 */
		RIGHT_OPEN,
		/**
		 * 两侧都不能滑出
		 */
		ALL_CLOSE;
	}

	// 初始化左侧MenuView的头部
	private void addLeftHeaderView(int handle) {
		// Config may install its own header and return true; otherwise the default header is built
		// and sized from the screen.
		if (!ConfigUtils.setListMoreMenuHeaderViewCustom(List_more_menu)) {
			getActivitySize();
			LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = lif.inflate(R.layout.more_menu_header, List_more_menu, false);
			RelativeLayout headerContainer = (RelativeLayout) view.findViewById(R.id.more_menu_header_container);
			BaseButton headerImg = (BaseButton) view.findViewById(R.id.more_menu_header_img);
			TextView headerTitle = (TextView) view.findViewById(R.id.more_menu_header_title);

			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerContainer.getLayoutParams();
			// With a usable height of 1856 px the header is 1856 * 0.27 = 501 px high, the avatar
			// 165 px square and its top margin 115 px.
			lp.height = (int) (height * hRate);
			lp.width = AbsListView.LayoutParams.MATCH_PARENT;
			headerContainer.setLayoutParams(lp);

			// 设置头像的大小位置左边距
			RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) headerImg.getLayoutParams();
			imgLp.height = (int) (height * hRate * 0.33f);
			imgLp.width  = imgLp.height;

			int iconMarginRight = (int) ((width * moreMenuWidRate - imgLp.width) * 0.45f);
			imgLp.leftMargin = iconMarginRight;
			imgLp.topMargin = (int) (height * hRate * 0.23f);
			headerImg.setLayoutParams(imgLp);

			int strokeWidth = 2;
			int defColor  = getResources().getColor(R.color.menu_logo_color);
			int defColor2 = getResources().getColor(R.color.menu_logo_color_light);
			headerImg.setStrok(getResources().getColor(R.color.white), strokeWidth);
			// OEM builds get a transparent shape-1 avatar; others get a two-color shape 3 with a
			// white 2 px stroke set above.
			if (ConfigUtils.is_auto_build_oem){
				headerImg.setShape(1);
				headerImg.setColor(Color.TRANSPARENT);
			}else {
				headerImg.setColors(defColor, defColor2);
				headerImg.setShape(3);
			}
			headerImg.setStyle(2);
			headerImg.setClickable(true);
			headerImg.setImageRid(R.drawable.more_menu_logo);

			// 更新标题
			String userName;
			// Name choice matches the linkage header: a looked-up name for phone users, otherwise
			// a fixed string.
			if (isPhoneUser) {
				UserInfo ui = CLib.UserLookup(handle);
				userName = ui != null ? ui.username : getString(R.string.v3_list_back_title);
			} else {
				userName = getString(R.string.v3_list_back_title);
			}
			float width = ScreenUtil.getTextWidth(userName, getResources().getDimensionPixelSize(R.dimen.text_size_big));

			// 设置大小位置间距
			RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) headerTitle.getLayoutParams();
			// The local width is the text width, so this.width is needed for the screen; the name
			// gets 45 percent of the free drawer width as left margin.
			titleLp.leftMargin = (int) ((this.width * moreMenuWidRate - width) * 0.45f);
			headerTitle.setLayoutParams(titleLp);
			headerTitle.setText(userName);
			headerTitle.setTextColor(getResources().getColor(R.color.white));

			// The header is added as a non-selectable list header, so it scrolls with the rows.
			List_more_menu.addHeaderView(view, null, false);

			// Applied after the white default, so white menus end up with dark text.
			if (ConfigUtils.is_support_white_bg_menu) {
				headerTitle.setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
			}
		}
	}

	protected void setSuperLanguage(){
		// Falls back to the device locale once when the stored language is unsupported, then lets
		// switchLanguage apply it and keeps the value it returns.
		language = ConfigUtils.getLanguage();

		if (!LanguageManager.getInstance().isSupportLanguage(language)){
			language = Locale.getDefault().getLanguage();
		}
		language = ConfigUtils.switchLanguage(language, getBaseContext());
	}

	private void getLanguage() {
		// Resolves a supported language in three steps: the stored setting, then the device
		// locale, then the default from LanguageManager.
		language = ConfigUtils.getLanguage();

		if (!LanguageManager.getInstance().isSupportLanguage(language)) {
			language = Locale.getDefault().getLanguage();
		}
		if (!LanguageManager.getInstance().isSupportLanguage(language)) {
			language = LanguageManager.getInstance().getDefLanguage();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Language is applied again whenever the configuration changes.
		setSuperLanguage();
	}

	protected void getActivitySize(){
		// Reads full display metrics and removes the status bar, for example 1920 - 63 = 1857 px
		// of usable height.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
		height -= statusBarHeight;
	}

	private void adjustTitleSize() {
		// Nothing to size when the title bar or its text is hidden.
		if (Layout_title.getVisibility() == View.GONE || text_title.getVisibility() == View.GONE)
			return;

		//计算剩余space
		int leftWidth = llLeftContainer.getWidth();
		int rightWidth = llRightContainer.getWidth();
		// Twice the wider side is reserved so the title stays centered between unequal containers;
		// on a 1080 px screen with sides of 150 and 300 px the title gets 1080 - 600 = 480 px.
		int maxWidth = Math.max(leftWidth, rightWidth) * 2;
		int adjustWidth = SystemInfo.getInstance().widthPx - maxWidth;

		// A zero or negative result is ignored, and params are only set again when the width
		// changed.
		if (adjustWidth > 0) {
			ViewGroup.LayoutParams params = text_title.getLayoutParams();
			if (params.width != adjustWidth) {
				params.width = adjustWidth;
				Log.Activity.d("adjustWidth = " + adjustWidth);
				text_title.setLayoutParams(params);
			}
		}
	}

	/**
	 * Adapter for the plain more menu that reads the outer moreMenuData list; a null list counts
	 * as empty and out-of-range getItem returns null.
	 */
	public class MoreMenuListAdapter extends BaseAdapter
	{
		private LayoutInflater m_inflater;
		private Context m_context;
		public MoreMenuListAdapter(Context context) {
			this.m_context = context;
			this.m_inflater = LayoutInflater.from(m_context);
		}

		@Override
		public int getCount() {
			return moreMenuData != null ? moreMenuData.size():0;
		}

		@Override
		public MoreMenuData getItem(int position) {
			return (moreMenuData != null && position < moreMenuData.size()) ? moreMenuData.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// All ids are 0; clicks use the position instead.
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows keep their holder in the tag, so views are only looked up when a row
			// is first inflated.
			MoreMenuViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new MoreMenuViewHolder();
				convertView		 = m_inflater.inflate(R.layout.list_more_menu, parent, false);
				viewHolder.initSubView(convertView);
				AppStyleManager.setMenuItemClickSelectorStyle(m_context, viewHolder.bar);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MoreMenuViewHolder)convertView.getTag();
			}

			MoreMenuData data = moreMenuData.get(position);

			// Dividers only show in a left menu.
			if (moreMenuLeft)
				viewHolder.divider.setVisibility(View.VISIBLE);
			else
				viewHolder.divider.setVisibility(View.GONE);

			// Row height is a tenth of the usable height; at 1857 px that is 185 px, giving a 74
			// px icon and a 44 px arrow with a 74 px right margin.
			float fHeight = height/10f;
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
			lp.height = (int) (fHeight);
			convertView.setLayoutParams(lp);

			float stdWidth = fHeight / 2.5f;
			RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
			imgLp.height = (int) (stdWidth);
			imgLp.width = (int) (stdWidth);
			imgLp.rightMargin = ScreenUtil.dp2px(BaseTabActivity.this, 8f);
			viewHolder.image.setColorFilter(getResources().getColor(R.color.white));
			viewHolder.image.setImageResource(data.ResID);
			viewHolder.title.setText(data.Title);
			viewHolder.title.setTextColor(getResources().getColor(R.color.white));

			// Only the row whose title equals the upgrade string gets a badge; other rows clear
			// compound drawables because rows are recycled.
			if (data.Title.equals(getString(R.string.more_menu_upgrade))) {
				int dpPadding = (int) ScreenUtil.sp2px(BaseTabActivity.this, 4f);
				viewHolder.title.setCompoundDrawablePadding(dpPadding);
				viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.update_tab), null);
			} else {
				viewHolder.title.setCompoundDrawables(null, null, null, null);
			}

			// The exit row has no arrow; every other row gets an arrow sized from the icon.
			if (getString(R.string.phone_more_exit).equals(data.Title)) {
				viewHolder.rightImg.setVisibility(View.GONE);
			} else {
				viewHolder.rightImg.setVisibility(View.VISIBLE);
				int dpWidth = (int) (stdWidth * 0.6f);
				RelativeLayout.LayoutParams arrowRightLp = (RelativeLayout.LayoutParams) viewHolder.rightImg.getLayoutParams();
				arrowRightLp.height = dpWidth;
				arrowRightLp.width = dpWidth;
				arrowRightLp.rightMargin = (int)stdWidth;
				viewHolder.rightImg.setLayoutParams(arrowRightLp);
				viewHolder.rightImg.setImageResource(R.drawable.more_menu_arrow);
				viewHolder.rightImg.setColorFilter(getResources().getColor(R.color.white));
			}

			// White menus recolor the divider, icon, text and arrow after the defaults set above.
			if (ConfigUtils.is_support_white_bg_menu) {
				Resources r = getResources();
				viewHolder.divider.setBackgroundColor(r.getColor(R.color.linkage_black_transparent_10));
				viewHolder.image.setColorFilter(r.getColor(R.color.main_color));
				viewHolder.title.setTextColor(r.getColorStateList(R.color.selector_linkage_menu_text));
				viewHolder.rightImg.setColorFilter(r.getColor(R.color.main_color));
				viewHolder.bar.setBackgroundDrawable(r.getDrawable(R.drawable.selector_menu_list_item_press_light_blue));
			}

			// The listener is rebound on every call because recycled rows change position.
			addClickListener(viewHolder, position);

			return convertView;
		}

		/**
		 * The row is read at click time, the listener gets the position and title, and then the
		 * drawer on the current side closes.
		 */
		private void addClickListener(MoreMenuViewHolder viewHolder, final int position) {
			viewHolder.bar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MoreMenuData data = moreMenuData.get(position);
					if (MoreMenuListener != null)
						MoreMenuListener.onClick(null, position, data.Title);

					if (moreMenuLeft)
						Layout_more_menu.closeDrawer(Gravity.LEFT);
					else
						Layout_more_menu.closeDrawer(Gravity.RIGHT);
				}
			});
		}
	}

	/**
	 * Caches the row's child views so getView avoids repeated lookups.
	 */
	private class MoreMenuViewHolder {
		public ImageView image;
		public TextView title;
		public ImageView rightImg;
		public View divider;
		public View bar;

		public void initSubView(View convertView){
			image = (ImageView)convertView.findViewById(R.id.img_list_defualt);
			title = (TextView)convertView.findViewById(R.id.txt_list_defualt_desp1);
			rightImg = (ImageView)convertView.findViewById(R.id.img_item_choose);
			divider = convertView.findViewById(R.id.top_divider);
			bar = convertView.findViewById(R.id.rel_list_defualt);
		}
	}

	/**
	 * Targets the older linkage header's avatar; refreshCurrentUserIcon targets the new header's
	 * one.
	 */
	protected void setCurrentUserIcon(int memberId) {
		CircleImageView civ = (CircleImageView) findViewById(R.id.more_menu_header_img_linkage);
		int resId = LinkageCommunityUtils.getMemberHeadRes(memberId);
		civ.setImageResource(resId);
	}

	protected void setCurrentUserName(String name) {
		TextView tvName = (TextView) findViewById(R.id.more_menu_header_title_linkage);
		// The view may be absent in layouts without the linkage header, and a null name shows as
		// empty text.
		if (tvName != null){
			tvName.setText(name == null ? "" : name);
		}
	}

	/**
	 * 刷新当前登录用户名
	 * @param userName 用户名或邮箱地址
	 */
	protected void refreshCurrentUserName(String userName) {
		// Switches the new header to its logged-in state; an empty name shows as blank, otherwise
		// MyUtils formats it.
		LinearLayout llNotLogin = (LinearLayout) findViewById(R.id.more_menu_header_not_login_ll);
		LinearLayout llLoginSuccess = (LinearLayout) findViewById(R.id.more_menu_header_login_ll);
		TextView email = (TextView) findViewById(R.id.more_menu_header_login_username);
		llNotLogin.setVisibility(View.GONE);
		llLoginSuccess.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(userName)) {
			email.setText("");
		} else {
			email.setText(MyUtils.getDefultUserName(this, userName));
		}
	}

	/**
	 * Shows a not-logged-in text for the server default user, a not-bound text when no email is
	 * given, or else the email; the email click handler below branches on exactly these strings.
	 */
	protected void refreshCurrentBindEmail(String bindEmail) {
		TextView tv = (TextView) findViewById(R.id.more_menu_header_login_email);
		String userName = LinkageManager.getInstance().getUserName();
		if (MyUtils.isServerDefUser(userName)){
			tv.setText(getString(R.string.not_login_account));
		}else {
			if (TextUtils.isEmpty(bindEmail)){
				tv.setText(getString(R.string.not_bind_email));
			}else {
				tv.setText(bindEmail);
			}
		}
	}

	/**
	 * 刷新当前用户头像
	 * @param role
	 */
	protected void refreshCurrentUserIcon(int role) {
		CircleImageView civ = (CircleImageView) findViewById(R.id.more_menu_header_img);
		int resId = LinkageCommunityUtils.getMemberHeadRes(role);
		civ.setImageResource(resId);
	}

	/**
	 * Ignores a missing view or resId 0; tapping the image fades it out over mAlphaAnimDuration
	 * and hides it.
	 */
	protected void showFullContainerImg(@DrawableRes int resId){
		View imgContainer = findViewById(R.id.imgv_full_screen_img);
		if (imgContainer != null && resId != 0){
			imgContainer.setBackgroundResource(resId);
			imgContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlphaAnimation disAnim = new AlphaAnimation(1.0F, 0F);
					disAnim.setDuration(mAlphaAnimDuration);
					v.setAnimation(disAnim);
					v.setVisibility(View.INVISIBLE);
				}
			});
			imgContainer.setVisibility(View.VISIBLE);
		}
	}

	public void initLinkageMoreMenuTopNew() {
		// Sets the header to the logged-in state with the current user name before wiring the
		// clicks.
		refreshCurrentUserName(LinkageManager.getInstance().getUserName());

		CircleImageView civ = (CircleImageView) findViewById(R.id.more_menu_header_img);
		civ.setImageResource(R.drawable.family_role_elder_borther);
		civ.setCirclrBgColor(getResources().getColor(R.color.white_20));
		civ.setBorderColor(getResources().getColor(R.color.white_20));
		civ.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				closeDrawer();
				LinkageUserInfoActivity.showThisPage(BaseTabActivity.this);
			}
		});

		findViewById(R.id.more_menu_header_login_email).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDrawer();
				// The branch is chosen by comparing the displayed text with the two status
				// strings, so these strings must match those set in refreshCurrentBindEmail.
				if (getString(R.string.not_bind_email).equals(((TextView)v).getText().toString())){//未绑定邮箱
					Intent intent = new Intent(BaseTabActivity.this, LnkgUserBindEmailActivity.class);
					intent.putExtra("isChange", false);
					startActivity(intent);
				} else if (getString(R.string.not_login_account).equals(((TextView)v).getText().toString())){
					//进入登录页
					LinkageUserInfoActivity.showThisPage(BaseTabActivity.this);
				} else {//查看账号页
					UIHelper.showPage(BaseTabActivity.this, LnkgUserBindInfoActivity.class, new Bundle());
				}
			}
		});

		findViewById(R.id.more_menu_header_not_login_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDrawer();
				//登录
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_v3_login", true);
				intent.setClass(getApplicationContext(), LnkgUserLoginActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

		// 创建
		findViewById(R.id.more_menu_header_not_login_register).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDrawer();
				//转到注册页面
				if(UserManager.sharedUserManager().hasUpgradingDev()) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_is_upgrating));
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isRegister", true);
				bundle.putBoolean("is_v3_login", true);
				intent.setClass(getApplicationContext(), LnkgUserRegisterActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		findViewById(R.id.more_menu_family_edit_item_edit_icon).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current community id to the family member page and starts it for a
				// result.
				closeDrawer();
				Intent intent = new Intent(getApplicationContext(), FamilyMemberManagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("SelectedCommunityId", LinkageManager.getInstance().getCurrentCommunityId());
				intent.putExtras(bundle);
				startActivityForResult(intent, 18035);
			}
		});
	}

	/**
	 * Lists and adapters bound by the two linkage menu setups.
	 */
	private FlexibleListView mListView;
	private ExtraMenuListAdapter mExtraMenuListAdapter;

	private ExpMenuListAdapter mExpMenuAdapter;

	/**
	 * 设置当前入户名称
	 * @param communityName
	 */
	protected void setCurrentCommunityName(String communityName) {
		TextView headFamily = (TextView) findViewById(R.id.more_menu_header_family_linkage);
		// The view may be absent, and a null name shows as empty text.
		if (headFamily != null){//处理NULL值
			headFamily.setText(communityName == null ? "" : communityName);
		}
	}

	protected void closeDrawer(){
		// Uses the side recorded by the last menu setup; it is false, so right, until a left setup
		// sets it.
		if(moreMenuLeft) {
			Layout_more_menu.closeDrawer(Gravity.LEFT);
		} else {
			Layout_more_menu.closeDrawer(Gravity.RIGHT);
		}
	}

	protected void hasNewMessage(boolean show) {
		// Shows or hides the unread dot in the title bar.
		if (show){
			mNewDot.setVisibility(View.VISIBLE);
		}else{
			mNewDot.setVisibility(View.GONE);
		}
	}


	private String buildFaqUrl(){
		StringBuilder url = new StringBuilder();

		// The base FAQ URL string depends on whether the SDK level is below 21.
		if(Build.VERSION.SDK_INT < 21) {
			url.append(getString(R.string.more_menu_faq_url_v4));
		} else {
			url.append(getString(R.string.more_menu_faq_url_v3));
		}

		String sub = getSub();

		// Appends the device list and then the theme color as rgba, for example red 255, green
		// 128, blue 0 and alpha 255 give (255,128,0,1.0).
		url.append("&device=").append(sub)
				.append("&themecolor=rgba");

		int appColor = AppStyleManager.getStyleRGBColor(CLibApplication.getAppContext());

		String format = "(%s,%s,%s,%s)";
		String sR= Integer.toString(Color.red(appColor));
		String sG= Integer.toString(Color.green(appColor));
		String sB= Integer.toString(Color.blue(appColor));
		// Alpha is scaled from 0 to 255 down to 0 to 1, so 128 becomes about 0.502.
		String sA= Double.toString(Color.alpha(appColor) / 255.0);

		String color = String.format(format,sR,sG,sB,sA);
		url.append(color);

		return url.toString();
	}

	/**
	 * Builds a comma separated device list; each entry is sub type and ext type in hex, such as
	 * 1a_3 for 26 and 3, plus the lamp type for RF lights with a state. The trailing comma is cut,
	 * and no devices give an empty string.
	 */
	private String getSub() {
		String sub;
		ListDataHelper ldh = ListDataHelper.getInstance();
		ArrayList<DevInfo> devInfos = ldh.getAllWifiRfDevs();
		StringBuilder sb = new StringBuilder();
		for (DevInfo devInfo : devInfos) {
			sb.append(Integer.toHexString(devInfo.sub_type)).append("_").append(Integer.toHexString(devInfo.ext_type));
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);

			if (dev != null && dev instanceof RFLightDev){
				RFLightState state = RFLightDev.getLightState(devInfo);
				if (state != null){
					sb.append("_").append(Integer.toHexString(state.lamp_type));
				}
			}

			sb.append(",");
		}

		sub = sb.toString();
		if (TextUtils.isEmpty(sub))
			return "";

		sub = sub.substring(0, sub.length() - 1);

		return sub;
	}
}
