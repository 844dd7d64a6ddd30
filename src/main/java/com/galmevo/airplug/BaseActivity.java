/*
 * Wraps every subclass layout in one shared page that has a custom title bar, a side drawer menu
 * and an error banner, and connects the page to the device library's event callbacks. onCreate
 * gathers the singletons, reads the launch extras (device handle, launcher handle, group handles),
 * and sets language and style before super.onCreate runs; it also registers myHandler with CLib,
 * and onResume registers it again so the most recently resumed page receives events. MyHandler
 * sends network-state messages to checkStatus, alarm events to showPushDialog and every other
 * event to the overridable CallbackHandler. Subclasses must call setContentView before using the
 * title, menu or banner helpers, because initViews is the only place those views are bound. The
 * header banner image is cached as a file, and its text colour and download time are kept in
 * SharedPreferences; the cache is dropped and fetched again once it is more than a day old.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.AlarmMsgList;
import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.ColorUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DownloadFile;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.service.GlobalServiceManager;
import com.galmevo.gesture.GestureAuthActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.FamilyDialogHelper;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.user.LnkgUserInfoCache;
import com.galmevo.linkage.user.LnkgUserLoginActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("RtlHardcoded")
public class BaseActivity extends FragmentActivity {

	// 背景图片相关存储KEY
	private static final String BANNER_TXT_COLIR = "banner_txt_color"; // banner字体颜色对应键值
	/**
	 * Only removed in cleanCache; nothing in this class writes it.
	 */
	private static final String BANNER_LANGUAGE = "banner_language";
	private static final String BANNER_IMG_PATH = "banner_path";
	/**
	 * Suffix placed after a language code to name the cached banner file, so "zh" gives
	 * "zh_banner_img.png" inside the banner_imgs folder.
	 */
	private static final String BANNER_IMG_NAME = "_banner_img.png";

	/**
	 * Name of the private SharedPreferences file opened in onCreate; it holds the banner text
	 * colour and the last banner download time.
	 */
	public final static String PREF_IHOME = "i+Home"; 
	/**
	 * Int extra read by initHandle into mHandle; it reads as 0 when the extra is absent.
	 */
	public static final String KEY_HANDLE = "handle";
	/**
	 * Int extra read into mLauncherHandle; a non-zero value marks the page as opened from the
	 * launcher, which turns on the dim progress wait and community switching.
	 */
	public static final String KEY_LAUCHER_HANDLE = "launcher.handle";
	public static final String KEY_SHOW_TITLE = "ShowTitle";

	// 是否为沉浸标识
	public static final String KEY_IMMERSE = "immerse";

	/**
	 * Value in dp, converted with dip2px and applied as the left padding of the menu list by both
	 * menu setup methods.
	 */
	public static final int LIST_MORE_PADDING = 10;

	/**
	 * Timeout in milliseconds handed to setDismissOverTime when showDimProgressBar is called
	 * without an argument.
	 */
	private static final int SF_DISMISS_OVERTIME = 6000;
	/**
	 * Created on first use and reused afterwards; onDestroy dismisses it before the window goes
	 * away.
	 */
	private CustomProgressBarDialog mDimDialog;


	// 启动mode
	public static final int FLAG_PAGE_TYPE_NORMAL = 1;
	/**
	 * A page marked as splash through setPageType does not start CLibService in onStart.
	 */
	public static final int FLAG_PAGE_TYPE_SPLASH = 2;

	// 是否显示重要消息提醒框
	public static boolean showBindTip = true;

	/**
	 * Cast from getApplication in onCreate, so the app's Application class must be CLibApplication
	 * or onCreate throws.
	 */
	protected CLibApplication application;
	protected LinearLayout Layout_title;
	protected LinearLayout Layout_content;
	/**
	 * Stays null until setContentView runs initViews; getBaseView and setMenuSlideMode check for
	 * null, while most other helpers assume it is set.
	 */
	protected DrawerLayout Layout_more_menu;
	protected ListView List_more_menu;
	protected LinearLayout containerMoreMenu;

	/**
	 * Opened in onCreate; the banner and weather methods read it without a null check, so they
	 * must not run earlier.
	 */
	protected SharedPreferences ihomePref;

	protected ImageView moreMenuBottomImg;
	protected TextView moreMenuBottomText;
	/**
	 * Set only by setMoreMenuWidth; it picks which drawer edge the item and footer clicks close,
	 * and which row-height formula getView uses.
	 */
	private boolean moreMenuLeft = false;

	/**
	 * Filled by getActivitySize in pixels; height excludes the status bar. Both stay 0 until that
	 * method runs.
	 */
	public int width;
	public int height;


	protected BitmapUtils bitmapUtils;
	protected ColorUtils colorUtils;
	protected SQLiteHelper SQLiteUtils;
	protected Config ConfigUtils;
	protected Bundle _mExtras;

	protected String language;

	/**
	 * When false, the network and device checkStatus overloads leave the banner alone.
	 */
	protected boolean isNetworkEffect = true; 
	public boolean isPhoneUser = false;

	/**
	 * Updated only by checkStatus(int): false while the no-network banner is shown, true
	 * otherwise.
	 */
	public boolean is_net_ok = true;

	protected View view_dev_offline;
	protected TextView tv_dev_offline;
	/**
	 * True while showErrTopMessage shows a custom message; during that time the network and
	 * DevInfo checks do not overwrite or hide the banner.
	 */
	private boolean isShownErrMsg = false;

	/**
	 * Created in onCreate on the main thread and registered with CLib by setHandler; onDestroy
	 * unregisters it only if it is still the registered handler.
	 */
	protected MyHandler myHandler;
	
	/**
	 * Read only inside initViews, so setImmerseAdjustEnable must be called before setContentView
	 * for it to change the content padding.
	 */
	private boolean tabImmerseAdjust = false; // 是否调整沉浸式标题或导航
	/**
	 * Read by initViews and setStatusErrFullScreenEnabled, so setTabImmerseStyle has to come
	 * before setContentView to affect the banner layout.
	 */
	private boolean tabImmerseStyle = false; // 是否为沉浸式
	protected boolean autoAdjustTitleSize = true; // 是否调整标题大小

	public static final int MORE_MENU_RIGHT = 0; // 右侧菜单
	public static final int MORE_MENU_LEFT = 1; // 左侧菜单
	/**
	 * Share of screen width given to the drawer panel; with width 1080 the panel is (int)(1080 *
	 * 0.75) = 810 px.
	 */
	public float moreMenuWidRate = 0.75f;
	/**
	 * Share of the usable height given to the left-menu header; the remaining 0.73 is divided
	 * among the rows and the footer icon.
	 */
	float hRate = 0.27f;

	/**
	 * 添加新的标题栏
	 */
	protected View TitleView;
	protected ImageView img_title_bg;
	protected View ViewBack;

	protected ImageView imgvMore;
	protected ImageView imgvBtn2;
	protected ImageView imgvBtn3;
	protected TextView textBtn2;
	protected TextView textBtn3;

	protected TextView text_title;
	protected LinearLayout llLeftContainer;
	protected LinearLayout llRightContainer;

	// 左侧天气，温度，空气质量等信息，添加到标题栏
	protected ImageView ivWeatherIc;
	protected TextView tvWeatherTemp;
	protected TextView tvWeatherAir;

	/*
	 * 自定义菜单的具体实现
	 */
	protected List<MoreMenuData> moreMenuData;
	/**
	 * Created once in initViews; it reads the moreMenuData field on every call, so assigning a new
	 * list to that field changes what the menu shows after notifyDataSetChanged.
	 */
	protected MoreMenuListAdapter MoreMenuAdapter;

	/**
	 * Called by the row click with a null dialog interface, the row position and the row title.
	 */
	protected CustomDialogInterface.OnClickListener MoreMenuListener;

	protected View.OnClickListener baseOnClickListener;
	protected View.OnLongClickListener baseOnLongClickListener;
	protected View.OnTouchListener baseOnTouchListener;

	/**
	 * Filled in onCreate from AppStyleManager, so it is valid for subclasses after super.onCreate.
	 */
	public int main_color;
	public int main_light_color;
	protected EnvMonitorInfo env_info;

	/**
	 * Set once the user confirms the kicked dialog; handleLoginFailed only acts while it is true.
	 */
	private boolean isKickedAndLogin = false; // 是否已经踢出的重新登录
	/**
	 * Once set, the version-too-low dialog is not shown again by this activity instance, even
	 * across several resumes.
	 */
	private boolean isShowAppVersionLowDialog = false;
	
	// 当前显示的页面，及启动模式相关
	private int mPageType = FLAG_PAGE_TYPE_NORMAL; 
	
	// for group
	protected int[] mGroupHandles = null;
	/**
	 * Title passed in the "showedTitle" extra together with the group handles; null when the extra
	 * is missing.
	 */
	protected String mGroupTitle = null;

	/**
	 * 右侧标题按钮添加功能
	 */
	private int btn_count = 1;// 初始设置为1

	// 设置标题区左侧按钮镜像颜色
	protected void setBackBtnColorFilter(int color) {
		// The back view comes from the inflated title layout and may not be an ImageView; the
		// instanceof check avoids a ClassCastException.
		if (ViewBack instanceof ImageView) {
			((ImageView) ViewBack).setColorFilter(color);
		}
	}

	// 设置标题区右侧更多按钮镜像颜色
	protected void setMoreMenuBtnColorFilter(int color) {
		// imgvMore is bound in initViews, so this throws if it is called before setContentView.
		imgvMore.setColorFilter(color);
	}

	// 设置标题区右侧更多按钮图标
	protected void setMoreMenuDrawable(int resId) {
		imgvMore.setImageResource(resId);
	}

	protected void setBackBtnImg(int resId) {
		if(ViewBack instanceof ImageView) {
			((ImageView) ViewBack).setImageResource(resId);
		}
	}

	/**
	 * Every page layout ends up inside main_page: the base page is installed, the given layout is
	 * inflated into its content area, and initSubView runs only after all base views are bound.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.main_page);
		initViews(layoutResID);
		initSubView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(R.layout.main_page);
		initViews(view);
		initSubView();
	}

	/**
	 * Hook for subclasses; it runs at the end of either setContentView, when the title and menu
	 * views already exist.
	 */
	protected void initSubView() {
	}

	/**
	 * Inflated through getLayout with no parent, so the layout root's own XML layout params are
	 * dropped and initViews supplies match-parent params instead.
	 */
	protected void initViews(int layoutResID) {
		initViews(getLayout(layoutResID));
	}

	/**
	 * Reads ConfigUtils and the immersive flags, so it depends on onCreate having set ConfigUtils
	 * and on the flags being set before setContentView.
	 */
	protected void initViews(View view) {
		TitleView = LayoutInflater.from(this).inflate(R.layout.custom_title,
				null);
		Layout_title = (LinearLayout) findViewById(R.id.LinearLayout_main_page_title);
		Layout_content = (LinearLayout) findViewById(R.id.LinearLayout_main_page_content);
		Layout_more_menu = (DrawerLayout) findViewById(R.id.DrawerLayout_main_page_title);
		containerMoreMenu = (LinearLayout) findViewById(R.id.more_menu_container);
		moreMenuBottomImg = (ImageView) findViewById(R.id.more_menu_bottom_img);
		moreMenuBottomText = (TextView) findViewById(R.id.more_menu_bottom_text);
		List_more_menu = (ListView) findViewById(R.id.ListView_main_page_more_menu);
		view_dev_offline = findViewById(R.id.rl_control_dev_offline);
		tv_dev_offline = (TextView) findViewById(R.id.tv_dev_offline_txt);
		RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		Layout_title.addView(TitleView, titleLayout);
		// Adds the title and tab dimensions to the view's existing padding, so content is not
		// hidden under the overlaid bars; for example a top padding of 8 px and a 48 px title give
		// 56 px.
		if (tabImmerseAdjust) {
			// 沉浸式下调整title和底部tab的位置
			int titlePadingTop = view.getPaddingTop()
					+ getResources().getDimensionPixelSize(
							R.dimen.custom_title_size); // 标题区只需要补偿title大小
			int tabPadingBottom = view.getPaddingBottom()
					+ getResources().getDimensionPixelSize(
							R.dimen.custom_tab_size);
			view.setPadding(view.getPaddingLeft(), titlePadingTop,
					view.getPaddingRight(), tabPadingBottom);
		}

		Layout_content.addView(view, titleLayout);
		ViewBack = TitleView.findViewById(R.id.Button_custom_title_back);
		img_title_bg = (ImageView) TitleView.findViewById(R.id.img_title_bg);
		llLeftContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_back);
		llRightContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_right);
		imgvMore = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn1);
		imgvBtn2 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn2);
		imgvBtn3 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn3);
		text_title = (TextView) TitleView
				.findViewById(R.id.TextView_custom_title_title);
		imgvMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hook runs before the drawer opens, so a subclass can rebuild the menu data
				// just before it becomes visible.
				onclickMoreListener();
				Layout_more_menu.closeDrawer(Gravity.RIGHT);
				Layout_more_menu.openDrawer(Gravity.RIGHT);
			}
		});

		ViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackBtnClick();
			}
		});

		// Starts as an empty list so the adapter reports zero rows until setMoreMenu or
		// setLeftMoreMenu installs real data.
		moreMenuData = new ArrayList<MoreMenuData>();
		MoreMenuAdapter = new MoreMenuListAdapter(this);// 创建具体实现的适配器
		// The white-background menu uses a 2 px faint dark divider; otherwise the divider is 1 px
		// white.
		if (ConfigUtils.is_support_white_bg_menu) {
			// 分割线颜色
			List_more_menu.setDivider(getResources().getDrawable(R.color.linkage_black_transparent_10));
			List_more_menu.setDividerHeight(2);
		} else {
			List_more_menu.setDivider(getResources().getDrawable(R.color.white));
			List_more_menu.setDividerHeight(1);
		}

		// Drawers start locked closed, so swiping cannot open them; the title buttons still open
		// them with openDrawer, which works in the locked-closed mode.
		setMenuSlideMode(BaseTabActivity.SlideMode.ALL_CLOSE);

		// In immersive pages the offline banner covers the whole area with a transparent
		// background, and top padding equal to the title height keeps its text below the title
		// bar.
		if (tabImmerseStyle) {
			// 显示断网黑屏时需要全屏显示，并且设置透明背景
			RelativeLayout.LayoutParams offParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			view_dev_offline.setLayoutParams(offParams);
			view_dev_offline.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			int titleHeight = getResources().getDimensionPixelSize(
					R.dimen.custom_title_size);
			view_dev_offline.setPadding(0, titleHeight, 0, 0);
		}

	}

	/**
	 * One listener is created on first use and shared by every view registered through
	 * setOnClickListner, and all of them go to baseViewOnClickListerCallBack.
	 */
	protected View.OnClickListener getBaseOnClickListener() {
		if (baseOnClickListener == null) {
			baseOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					baseViewOnClickListerCallBack(v); // 配置默认的按钮功能
				}
			};
		}
		return baseOnClickListener;
	}

	protected View.OnLongClickListener getBaseOnLongClickListener() {
		if (baseOnLongClickListener == null) {
			baseOnLongClickListener = new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					baseViewOnLongClickListenCallBack(v);
					// Returning true consumes the long press, so no click is delivered after it.
					return true;
				}
			};
		}
		return baseOnLongClickListener;
	}

	protected View.OnTouchListener getBaseOnTouchListener() {
		if (baseOnTouchListener == null) {
			baseOnTouchListener = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					baseOnTouchListenerCallBack(v, event);
					// Every touch event goes to the hook and is consumed; on ACTION_UP
					// performClick is called by hand, so click listeners still fire and the result
					// of that click is returned.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						return v.performClick();
					} else {
						return true;
					}
				}
			};
		}
		return baseOnTouchListener;
	}

	/**
	 * Null entries are skipped by setSubViewOnClickListener, so optional views can be passed
	 * without checks.
	 */
	protected void setOnClickListner(View... views) {
		for (View v : views) {
			setSubViewOnClickListener(v);
		}
	}

	protected void setOnLongClickListner(View... views) {
		for (View v : views) {
			setSubViewOnLongClickListener(v);
		}
	}
	
	protected void setSubViewOnClickListener(View v) {
		if (null != v) {
			v.setOnClickListener(getBaseOnClickListener());
		}
	}

	protected void setSubViewOnLongClickListener(View v) {
		if (null != v) {
			v.setOnLongClickListener(getBaseOnLongClickListener());
		}
	}

	protected void setSubViewOnTouchListener(View v) {
		if (null != v) {
			v.setOnTouchListener(getBaseOnTouchListener());
		}
	}

	/**
	 * Empty hook; override it to handle clicks from views registered with setOnClickListner or
	 * setSubViewOnClickListener.
	 */
	protected void baseViewOnClickListerCallBack(View v) {

	}

	protected void baseOnTouchListenerCallBack(View view, MotionEvent event) {

	}

	protected void baseViewOnLongClickListenCallBack(View v) {

	}

	/**
	 * Unchecked cast: asking for the wrong view type fails with a ClassCastException where the
	 * result is assigned, not here.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T subFindViewById(int id) {
		return (T) findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T subFindViewById(int id, View parent) {
		return (T) parent.findViewById(id);
	}

	// 设置滑动菜单状态
	protected void setMenuSlideMode(BaseTabActivity.SlideMode mode) {
		// Does nothing before initViews. setDrawerLockMode without a gravity applies to both
		// edges, so ALL_OPEN, RIGHT_OPEN and LEFT_OPEN each unlock both drawers.
		if (Layout_more_menu != null)
			switch (mode) {
			case ALL_OPEN:
				Layout_more_menu
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				break;
			case RIGHT_OPEN:
			case LEFT_OPEN:
				Layout_more_menu
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				break;
			case ALL_CLOSE:
				Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
			default:
				break;
			}
	}

	/**
	 * 主页面为竖屏方式，为标题栏增加一个显示环境信息的布局，同内页不同
	 * 
	 * @param rl_parent
	 *            ：banner背景
	 * @param environLayout
	 *            ：tablayout_environment
	 * @param handle
	 * @param lang
	 * @param venderid
	 */
	public void initEnvInfo(RelativeLayout rl_parent,
			final LinearLayout environLayout, final int handle, String lang,
			String venderid) {
		// A null or empty vendor id is replaced by the configured vendor id before the banner
		// lookup.
		banner_bg = rl_parent;
		if (null == venderid || venderid.equals("")) {
			venderid = ConfigUtils.airplug_vendorid;
		}
		initBannerImg(rl_parent, lang, venderid);
		initWeatherInfo(environLayout, handle);

	}

	protected RelativeLayout banner_bg;
	protected String banner_img_path;

	/**
	 * 下载完成后刷新背景
	 */
	private Handler DownloadLogoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 下载完成发送消息到此进行背景图片更新，包括图片的显示，颜色的更新等操作
			if (msg.what == 1193046) {
				// The message code is the one DownloadLogoHandler is passed to DownloadFile with;
				// the 60-second timeout is stopped before anything else, so a later GetBannerbg
				// call is not blocked.
				setDownloadStop();
				boolean display = bitmapUtils.display(banner_bg,
						banner_img_path);
				// If the downloaded file cannot be shown, its keys and file are removed, so the
				// next initBannerImg sees no file and downloads again.
				if (!display) { // 本地文件损毁
					cleanCache(banner_img_path);
					setWeatherTxtColor(Color.BLACK);
				} else {
					// The colour saved from the banner list is used, falling back to black when
					// none was stored.
					int weatherColor = ihomePref.getInt(BANNER_TXT_COLIR,
							Color.BLACK);
					setWeatherTxtColor(weatherColor);
					Time localTime = new Time();
					localTime.setToNow();
					// Minutes counted from the start of the month: day 3 at 10:15 gives (3 * 24 +
					// 10) * 60 + 15 = 4935. Time.month is zero-based, which is why the stored
					// month adds 1.
					int dayNmb = (localTime.monthDay * 24 + localTime.hour)
							* 60 + localTime.minute;
					// commit writes synchronously, so the next initBannerImg in the same process
					// already sees the new timestamp.
					ihomePref.edit().putString(BANNER_IMG_PATH, banner_img_path)
							.putInt("last_banner_time_year", localTime.year)
							.putInt("last_banner_month", localTime.month + 1)
							.putInt("last_banner_time", dayNmb).commit();
				}
				// Returning true marks the message as handled; any other message code returns
				// false.
				return true;
			}
			return false;
		}
	});

	/**
	 * 取banner缓存，并设置banner_bg背景
	 */
	protected void initBannerImg(RelativeLayout rl_parent, final String lang,
			String venderid) {
		// The time check below compares against the keys written by DownloadLogoHandler; the
		// banner is loaded only when external storage is present.
		Time now = new Time();
		now.setToNow();
		boolean needDowload = false;
		banner_bg = rl_parent;
		FileUtils fileUtils = new FileUtils(BaseActivity.this);
		boolean hasSD = fileUtils.hasSD();
		if (hasSD) {

			final String path = getBannerPath(language);

			int lastn_year = ihomePref.getInt("last_banner_time_year", 0);
			int lastn_month = ihomePref.getInt("last_banner_month", 0);
			int lastn = ihomePref.getInt("last_banner_time", 0);
			final int nown = ((now.monthDay * 24 + now.hour) * 60 + now.minute);

			// Downloads when the file is missing, the stored year or month is earlier, or the same
			// month is more than 1440 minutes later; stored 4935 (day 3 10:15) against day 4
			// 10:16, which is 6376, gives 1441 and downloads, while 10:15 gives exactly 1440 and
			// keeps the cache.
			if (!fileUtils.FileExists(path)
					|| (lastn_year < now.year)
					|| ((lastn_year == now.year) && (lastn_month < now.month + 1))
					|| ((lastn_year == now.year)
							&& (lastn_month == now.month + 1) && ((nown - lastn) > (24 * 60)))) {
				needDowload = true;
			}

			if (needDowload) {

				// Version string made from the local version name, a dot and the version code.
				String version = ConfigUtils.getLocalVersion() + "."
						+ ConfigUtils.getVersionCode();

				// 清除旧缓存
				cleanCache(path);

				// A null vendor id is turned into an empty string before it is passed on.
				if (null==venderid) {
					venderid = "";
				}
				GetBannerbg(lang, venderid, version);
			} else { // 本地缓存已存在，读取本地缓存文件,设置图片
				// The cached file is shown directly; if it cannot be decoded it is cleared so the
				// next call downloads it again.
				if (path != null && !path.isEmpty()) {
					boolean display = bitmapUtils.display(banner_bg,
							path);
					if (!display) {
						cleanCache(path);
					}
				}
			}
		}
	}

	// 获取banner_bg背景图片的缓存路径，这里不做是否sd的判断
	private String getBannerPath(String languageType) {
		// Builds the app folder plus "/banner_imgs/" plus the language plus BANNER_IMG_NAME, for
		// example ".../banner_imgs/en_banner_img.png"; a null language falls back to the
		// activity's language field.
		String path = new FileUtils(getBaseContext()).dirForApp();
		if (languageType == null) {
			languageType = language;
		}
		return new StringBuffer().append(path).append("/banner_imgs/")
				.append(languageType).append(BANNER_IMG_NAME).toString();
	}

	/**
	 * Cleared by setDownloadStop or by the 60-second downloadCancel timeout posted in
	 * setDownloadStart.
	 */
	protected boolean isDownloading = false;

	private void GetBannerbg(final String lang, String pid, final String version) {
		// Returns at once while a download is marked as in progress.
		if (isDownloading) {
			return;
		}
	}

	private Handler GetBannerbgHandler = new MyHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message m) {
			// Expects a Bundle holding a serializable BannerImgDown list and a language string;
			// only the first list entry is used.
			Bundle bd = m.getData();
			DownloadFile downloadFile = new DownloadFile(BaseActivity.this);
			ArrayList<BannerImgDown> BannerImgDownList = (ArrayList<BannerImgDown>) bd
					.getSerializable("BannerImgDownList");
			String lang = bd.getString("language");
			// Only the exact value "english" selects "en"; any other value, including null,
			// selects "zh" for the file name.
			boolean isEnglish = lang != null && lang.equals("english");

			if ((BannerImgDownList != null) && (BannerImgDownList.size() > 0)) {
				String down_url = BannerImgDownList.get(0).down_url;
				String imgName = BannerImgDownList.get(0).str_img_name;
				String txtColor = BannerImgDownList.get(0).str_txt_color;

				// Strips an optional "0x" and parses the rest as hex: "0xFF6600" becomes "ff6600",
				// which is 16737792. An 8-digit value above 7fffffff overflows int and throws
				// NumberFormatException, which is caught, so the stored colour stays unchanged.
				if ((txtColor != null) && (!txtColor.isEmpty())) {
					try {
						txtColor = txtColor.toLowerCase(Locale.getDefault())
								.replaceAll("0x", "");
						Integer i = Integer.valueOf(txtColor, 16);
						if (i != null) {
							ihomePref.edit().putInt(BANNER_TXT_COLIR, i)
									.commit();
						}

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				String language_type = (isEnglish ? "en" : "zh");
				// The path is stored in the field before the download starts, because
				// DownloadLogoHandler displays and records banner_img_path once it finishes.
				banner_img_path = getBannerPath(language_type); // LOGO和banner在一张图片中时使用

				// Saves the file under banner_imgs as language code plus suffix, which matches
				// getBannerPath, and reports completion to DownloadLogoHandler.
				downloadFile.startDownloadFile(down_url, language_type + BANNER_IMG_NAME, "banner_imgs",
						2, DownloadLogoHandler);
			}
		}
	};

	/**
	 * 清除缓存
	 */
	private void cleanCache(String path) {
		// Removes every banner preference key, the bitmap cache entry and the file itself, so the
		// next check finds no file and downloads again.
		Log.Activity.d("cleanCache  " + path);
		/** 清除sharedpreferences缓存 **/
		ihomePref.edit().remove(BaseActivity.BANNER_TXT_COLIR)
				.remove(BaseActivity.BANNER_LANGUAGE)
				.remove(BaseActivity.BANNER_IMG_PATH)
				.remove("last_banner_time_year")
				.remove("last_banner_month")
				.remove("last_banner_time")
				.commit();

		/** 清除图片缓存 **/
		bitmapUtils.clearCache(path);

		/** 删除文件系统中的缓存 **/
		new FileUtils(getBaseContext()).deleteSDFile(path);
	}

	/**
	 * Forces full alpha so a colour parsed without alpha stays visible: 0x336699 becomes
	 * 0xff336699. Nothing happens before the weather text views are bound.
	 */
	private void setWeatherTxtColor(int weatherColor) {
		if (tvWeatherAir != null && tvWeatherTemp != null) {
			weatherColor |= (0xff << 24);
			tvWeatherAir.setTextColor(weatherColor);
			tvWeatherTemp.setTextColor(weatherColor);
		}
	}

	/**
	 * Set by the postFinish runnable; isFinishing() combines it with the framework state.
	 */
	private boolean isFinishing;
	private int mLauncherHandle;

	@Override
	public void finish() {
		// Once the activity reports finishing, further finish calls are ignored, so a second back
		// tap or a delayed postFinish does not finish it twice.
		if (!isFinishing()) {
			super.finish();
			isFinishing = false;
		}
	}

	@Override
	public boolean isFinishing() {
		return isFinishing || super.isFinishing();
	}

	// 获取当前内容显示视图，由于drawerlayout不能做视图，因此必须需对drawerlayout识别
	public View getBaseView() {
		// Returns the drawer when the base page exists, otherwise the window's decor view, so
		// callers always get a view to attach to.
		return Layout_more_menu == null ? getWindow().getDecorView() : Layout_more_menu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Every dependency, including ConfigUtils, is set before super.onCreate, because the
		// language, style and handle setup below and any early fragment restore rely on them.
		application = (CLibApplication) getApplication();
		Context context = application.getApplicationContext();
		mServiceManager = GlobalServiceManager.getInstance();
		bitmapUtils = BitmapUtils.getInstance(context);
		colorUtils = ColorUtils.getInstance(context);
		SQLiteUtils = SQLiteHelper.getInstance();

		ConfigUtils = Config.getInstance(context);
		myHandler = new MyHandler();

		main_color = AppStyleManager.getStyleRGBColor(this);
		main_light_color = AppStyleManager.getStyleRGBLightColor(this);

		// Registers this page with its launch extras; onDestroy removes it, and the login
		// redirects use the last registered name.
		ActivityManagement.getInstance().addActivity(this,
				getIntent().getExtras());

		ihomePref = getSharedPreferences(PREF_IHOME, MODE_PRIVATE);

		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();

		// Must run before isFromLauncherActivity is checked below, because it fills
		// mLauncherHandle from the extras.
		initHandle();
		// 初始组内设备数据
		initGroupData();
		// Language and style are applied before super.onCreate so the activity is created with the
		// chosen locale and window style.
		setSuperLanguage();
		setActivityStyle();
		setHandler();

		super.onCreate(savedInstanceState);
		Log.AirPlug.d(getClass().getName() + " onCreate called");

		// A page opened from the launcher for an offline device shows a blocking dim dialog;
		// CallbackHandler dismisses it when that device comes online, and otherwise it times out.
		if (isFromLauncherActivity()) {
			if (!checkDeviceOnline(mLauncherHandle)) {
				showDimProgressBar();
			}
		}

	}

	@Override
	protected void onDestroy() {

		// Dismissed before super.onDestroy so the dialog window does not outlive the activity.
		dismissDimProgressBar();

		super.onDestroy();

		// Clears the global handler only if it still belongs to this page, so a page that resumed
		// later and registered its own handler keeps receiving events.
		if (CLib.isSameHandler(myHandler)) {
			CLib.setServiceHandler(null);
		}
		ActivityManagement.getInstance().removeActivity(this);

		Log.AirPlug.d(getClass().getName() + " onDestroy called");

	}

	protected boolean isPageVisible = false;

	@Override
	protected void onPause() {
		super.onPause();
		UserAnalysisAgent.LifeCycle.onPause(this);
		isPageVisible = false;
		Log.AirPlug.d(getClass().getName() + " onPause called");

	}
	
	@Override
	protected void onRestart() {
		// On return to a launcher-opened page, switches to the community that owns the launcher
		// device; 0 means none was found, and the switch is skipped when it is already current.
		if (ConfigUtils.is_support_linkage) {
			if (isFromLauncherActivity()) {
				LinkageManager linkageMgr = LinkageManager.getInstance();
				int communityID = linkageMgr.findCommunityByDevHandle(mLauncherHandle);
				if (communityID != 0 && communityID != linkageMgr.getCurrentCommunityId()) {
					linkageMgr.setCurrentCommunity(communityID);
				}
			}
		}
		
		super.onRestart();
		Log.AirPlug.d(getClass().getName() + " onRestart called");
	}

	private void restoreMainPage() {
		// Looks at the first running task: when its base and top are the same class, the task
		// holds one activity, and unless that is the linkage tab or the login page, the device
		// list page is opened.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (manager != null) {
			List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
			String baseCls = tasks.get(0).baseActivity.getClassName();
			String topCls = tasks.get(0).topActivity.getClassName();

			if (baseCls.equals(topCls)) {
				if (!baseCls.equals(LinkageTabActivity.class.getName())
						&& !baseCls.equals(LnkgUserLoginActivity.class
								.getName())) {
					UIHelper.showWujiaListPage(this, 0, false);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserAnalysisAgent.LifeCycle.onResume(this);
		Log.AirPlug.d(getClass().getName() + " onResume called");
		isPageVisible = true;

		// 设置当前app在前端还是后台
		if (!application.getisAppActive()) {
			CLib.ClSetPhoneBackground(false);
			application.setisAppActive(true);
			Log.Activity.d("The app enters from the backstage.");
		}

		// Registered again on every resume so the page in front is the one that receives library
		// events.
		setHandler();
		checkStatus(SystemInfo.getInstance().netState);
		checkAbnormal();
	}

	/**
	 * 检测异常逻辑
	 */
	private boolean checkAbnormal() {
		// Short-circuits, so at most one problem is handled per resume, in this order: version too
		// low, wrong password, login failure, gesture timeout.
		return checkAppVersionLow() || checkLnkgUserLoginPwdErr()
				|| checkLnkgUserLoginFailed() || checkLnkgGestureOverTime();
	}

	protected boolean checkAppVersionLow() {
		// Shows the dialog only once per page, and only when linkage is enabled and the manager
		// reports the app version is too low.
		if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isAppVersionLow()
				&& !isShowAppVersionLowDialog) {
			showAppVersionTooLowTip();
			return true;
		}
		return false;
	}

	protected boolean checkLnkgUserLoginPwdErr() {
		if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserPwdErr()) {
			handleToLoginWithError(getString(R.string.sys_dev_err_pwd));
			return true;
		}
		return false;
	}

	protected boolean checkLnkgUserLoginFailed() {
		if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserLoginFailed()) {
			handleToLoginWithError(getString(R.string.sys_login_err));
			return true;
		}
		return false;
	}

	protected boolean checkLnkgGestureOverTime() {
		// A gesture timeout sends the user to login with no toast, because the message passed is
		// null.
		if (ConfigUtils.is_support_gesture && ConfigUtils.getGestureOverTime()) {
			handleToLoginWithError(null);
			return true;
		}
		return false;
	}

	private void showAppVersionTooLowTip() {
		isShowAppVersionLowDialog = true;
		// The "[@]" placeholder in the tip text is replaced by the app name.
		FamilyDialogHelper.showAppVersionLowDialog(this,
				getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
	}

	// 跳转到登录页面并提示错误信息
	private void handleToLoginWithError(String errMsg) {
		// Does nothing when the login page is the current page or the last registered one, so
		// repeated checks do not stack login pages; otherwise it opens login, shows the message if
		// there is one, and finishes this page.
		String lastActivityName = ActivityManagement.getInstance().getLastActivityName();
		String curName = getClass().getName();
		String loginName = LnkgUserLoginActivity.class.getName();
		if (!loginName.equals(lastActivityName) && !loginName.equals(curName)) {
			Intent intent = new Intent();
			// This extra makes the started page's onStart skip the kicked dialog, since its check
			// requires the flag to be false.
			intent.putExtra("IsKickedReloginFail", true);
			intent.setClass(this, LnkgUserLoginActivity.class);
			startActivity(intent);
			if (!TextUtils.isEmpty(errMsg)) {
				AlertToast.showAlert(this, errMsg);
			}
			finish();
		}
	}

	private void handlePasswdErr() {
		// Same guard and redirect as handleToLoginWithError, with the wrong-password message
		// fixed.
		String lastActivityName = ActivityManagement.getInstance().getLastActivityName();
		String curName = getClass().getName();
		String loginName = LnkgUserLoginActivity.class.getName();
		if (!loginName.equals(lastActivityName) && !loginName.equals(curName)) {
			Intent intent = new Intent();
			intent.putExtra("IsKickedReloginFail", true);
			intent.setClass(this, LnkgUserLoginActivity.class);
			startActivity(intent);
			AlertToast.showAlert(this, getString(R.string.sys_dev_err_pwd));
			finish();
		}
	}

	private void handleLoginFailed() {
		// Acts only after the user accepted the kicked dialog, and this page is not finished
		// afterwards.
		if (isKickedAndLogin) {
			String lastActivityName = ActivityManagement.getInstance().getLastActivityName();
			if (!LnkgUserLoginActivity.class.getName().equals(lastActivityName)) {
				Intent intent = new Intent();
				intent.putExtra("IsKickedReloginFail", true);
				intent.setClass(this, LnkgUserLoginActivity.class);
				startActivity(intent);
				AlertToast.showAlert(this, getString(R.string.sys_login_err));
			}
		}
	}

	// 是否为闪屏页面
	public boolean isSplashPageType() {
		// Page type defaults to normal; setPageType must run before onStart for the splash check
		// there to see it.
		return mPageType == FLAG_PAGE_TYPE_SPLASH;
	}

	public boolean isPageVisible() {
		return isPageVisible;
	}

	protected void adjustTitleSize() {
		// Gives the title the width left between the two button containers: screen 1080 with
		// containers of 150 and 300 gives 630. It stops if the title is hidden, both containers
		// still measure 0, the result is not positive, or the width is already right.
		if (Layout_title.getVisibility() == View.GONE
				|| text_title.getVisibility() == View.GONE) {
			return;
		}

		int leftWide = llLeftContainer.getWidth();
		int rightWide = llRightContainer.getWidth();
		if (leftWide <= 0 && rightWide <= 0) {
			return;
		}

		int screenWide = SystemInfo.getInstance().widthPx;
		int biggest = Math.max(leftWide, rightWide);
		int adjustWidth = screenWide - leftWide - rightWide;

		if (adjustWidth <= 0) {
			return;
		}

		ViewGroup.LayoutParams layoutParam = text_title.getLayoutParams();
		if (layoutParam.width == adjustWidth) {
			return;
		}

		layoutParam.width = adjustWidth;

		Log.Activity.d("adjustWidth = " + adjustWidth);

		text_title.setLayoutParams(layoutParam);

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.AirPlug.d(getClass().getName() + " onStop called");
		// Notifies the activity manager before doCommOnStop checks whether the whole app has left
		// the foreground.
		ActivityManagement.getInstance().onActivityStop();
		doCommOnStop();

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.AirPlug.d(getClass().getName() + " onStart called");

		// Posted rather than run directly, so the button containers have been measured when the
		// title width is calculated.
		if (autoAdjustTitleSize) {
			postAdjustTitleSize(); // 由于当前标题默认会出现新增的按钮，因此必须在标题中添加标题调整功能
		}

		// 确保在进入主页及闪屏页时不会误判
		if (!isSplashPageType()) { // 闪屏页不需要启动，待进入主页再启动
			// Every non-splash page starts CLibService again if it is not running.
			if (!mServiceManager.isAlive(CLibService.class)) {
				mServiceManager.startService(CLibService.class, null);
				Log.Activity.d("ClibService is not running, need to restart");
			} else {
				Log.Activity.d("ClibService is running, need not to restart");
			}
		} else {
			Log.Activity.d("this is splash page");
		}

		// The flag defaults to false when the intent or the extra is missing.
		boolean isKickedReloginFail = false;
		Intent intent = getIntent();
		if (intent != null) {
			isKickedReloginFail = intent.getBooleanExtra(
					"IsKickedReloginFail", false);
		}

		// Shows the kicked dialog only with linkage enabled, a kicked user, no kicked-relogin flag
		// in the intent, and a page that allows it.
		if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked()
				&& !isKickedReloginFail && canShowKickedDialog()) {
			showKickedTipDialog(); // 被踢提示
		}

		// A page opened for a device group shows a short centred toast saying it operates on a
		// group.
		if (!MyUtils.isArrayEmpty(mGroupHandles)) {
			AlertToast.showShortAlertCenter(this, getString(R.string.group_operate_page));
		}

		// 是否需要显示手势输入界面
		if (ActivityManagement.getInstance().isAppOnBackground()) {
			checkGesture();
		}
		ActivityManagement.getInstance().onActivityStart();
	}

	protected void doCommOnStop() {
		// Runs after the manager has seen the stop; when no app page is in the foreground, CLib is
		// put in background mode and the app is marked inactive.
		if (!ActivityManagement.isAppOnForeground(this)) {
			// app进入后台
			CLib.ClSetPhoneBackground(true);
			application.setisAppActive(false);
			Log.Activity.d("The app runs in the background.");
		}
	}

	/**
	 * Override and return false to keep the kicked dialog off a page.
	 */
	protected boolean canShowKickedDialog() { // 是否能显示被踢提示框，由具体页面决定
		return true;
	}

	protected void checkGesture() {
		String account = LinkageManager.getInstance().getUserName();
		String email = LnkgUserInfoCache.getLnkgUserEmail();
		// The gesture page opens only when gestures are supported, enabled for the current
		// account, and a linkage email is cached.
		if (ConfigUtils.is_support_gesture
				&& ConfigUtils.getGestureStatus(account)
				&& !TextUtils.isEmpty(email)) {
			Intent intent = new Intent(this, GestureAuthActivity.class);
			intent.putExtra("isFromBack", true);
			startActivity(intent);
		}
	}

	// 获取启动handle，用于首页跳转
	private void initHandle() {
		// With no extras both handles stay 0, so the page counts as not opened from the launcher.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mHandle = bundle.getInt(KEY_HANDLE, 0);
			mLauncherHandle = bundle.getInt(KEY_LAUCHER_HANDLE, 0);
		}
	}

	protected boolean isFromLauncherActivity() {
		return mLauncherHandle != 0;
	}

	// 统一设置页面样式，这里只是处理沉浸导航，特殊需求需要子类实现
	protected void setActivityStyle() {
		AppStyleManager.setActivityStyle(this);
	}

	protected int mHandle;


	private void initGroupData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Both extras stay null when absent, and the group toast and group status check are
			// then skipped.
			mGroupHandles = bundle.getIntArray("handles");
			mGroupTitle = bundle.getString("showedTitle");
		}
	}

	private boolean handleGroupCheckStatus() {
		// Returns true as soon as one member is online: a device with is_online set, or, when no
		// device matches, a slave whose status is 2. Callers check mGroupHandles for empty first,
		// because a null array would throw here.
		for (int cur : mGroupHandles) {
			DevInfo info = MyUtils.getDevByHandle(cur, isPhoneUser);
			if (info != null) {
				if (info.is_online) {
					return true;
				}
			} else {
				Slave lnkgInfo = MyUtils.getSlaveBySlaveHandle(cur, isPhoneUser);
				if (lnkgInfo != null && lnkgInfo.status == 2) {
				    return true;
				}
			}
		}
		return false;
	}

	protected void checkStatus(int netState) {
		// Does nothing when the network check is off, a custom message holds the banner, or the
		// page has no banner view.
		if (isNetworkEffect && !isShownErrMsg && view_dev_offline != null) {
			Log.Activity.d("检查网络状态");
			if (netState == -1) // i+Home 无网络
			{
				// Any state other than -1 hides the banner and marks the network as fine.
				tv_dev_offline.setText(R.string.sys_net_err);
				view_dev_offline.setVisibility(View.VISIBLE);
				is_net_ok = false;
			} else {
				view_dev_offline.setVisibility(View.GONE);
				is_net_ok = true;
				
			}
		}
	}
	
	protected boolean isShownErrTopMessage() { // 是否显示顶部错误信息状态
		// view_dev_offline is bound in initViews, so this throws before setContentView.
		return view_dev_offline.getVisibility() == View.VISIBLE;
	}
	
	protected void showErrTopMessage(String msg) { // 显示顶部错误信息
		// A non-empty message shows the banner and blocks the automatic checks; null or empty
		// hides it and releases that block.
		if (tv_dev_offline != null) {
			int visibility = View.GONE;
			if (!TextUtils.isEmpty(msg)) {
				tv_dev_offline.setText(msg);
				visibility = View.VISIBLE;
				isShownErrMsg = true;
			} else {
				isShownErrMsg = false;
			}
			view_dev_offline.setVisibility(visibility);
		}
	}
	
	protected void checkStatus(int netState, int handle, Obj obj) {
		// An object counts as online only when its status is 2; a null object counts as offline.
		String errBrief = null;
		if (obj == null || obj.status != 2) {
			errBrief = getString(R.string.sys_dev_offline);
		}

		// An offline message is not shown again while the banner is already visible. Otherwise the
		// banner is updated, and the device check runs next, although it returns early whenever a
		// message was just set.
		if (errBrief == null || !isShownErrTopMessage()) {
			showErrTopMessage(errBrief);
			if (obj != null && obj.dev_info != null) {
				checkStatus(netState, obj.dev_info.handle, obj.dev_info);
			}
		}
		
	}
	
	protected void checkStatus(int netState, int handle, DevInfo info) {
		// 设备句柄对应跳转过来的设备句柄才有效
		/**
		 * 1.设备在线，是子设备的常规os_status错误对话框提示
		 * 2.设备不在线，如果是非子设备的设备，直接弹出错误信息
		 */
		if (!isNetworkEffect || isShownErrMsg || info == null || handle != info.handle || SystemInfo.getInstance().netState == -1) {
			return;
		}
		
		int sNetErrMsg = R.string.sys_dev_offline;

		// For a group page with linkage on, an online group member leaves the banner as it is,
		// even when this device has a problem.
		if (!ConfigUtils.is_support_linkage
				|| MyUtils.isArrayEmpty(mGroupHandles)
				|| !handleGroupCheckStatus()) {
			int visibility = View.GONE;
			// State 1 with the device online shows the device network error. An offline device
			// shows the password error for last_err 3, logging in for 0, and otherwise the generic
			// offline text.
			if (netState == 1 && info.is_online) { 
				sNetErrMsg = R.string.sys_dev_net_err;
				visibility = View.VISIBLE;
			} else if (!(info.is_online)) {
				if (info.last_err == 3) {
					sNetErrMsg = R.string.sys_dev_err_pwd;
				} else if (info.last_err == 0) {
					sNetErrMsg = R.string.sys_dev_state_logining;
				}
				visibility = View.VISIBLE;
			} else if (info.is_slave) {
				if (info.obj_status == 0
						|| info.obj_status == 1
						|| info.obj_status == 2) {
					visibility = View.GONE;
				} else {
					visibility = View.VISIBLE;
				}
			}

			// The text is set even when the banner ends up hidden, so showing it later shows the
			// text from this check.
			if (tv_dev_offline != null) {
				tv_dev_offline.setText(sNetErrMsg);
			}
			if (view_dev_offline != null) {
				view_dev_offline.setVisibility(visibility);
			}

		}
		
	}

	protected void setNetworkEffect(boolean isNetworkEffect) {
		this.isNetworkEffect = isNetworkEffect;
	}

	/**
	 * A null listener is ignored, so any existing listener stays.
	 */
	protected void setErrStausClickListener(View.OnClickListener listener) {
		if (listener != null) {
			view_dev_offline.setOnClickListener(listener);
		}
	}

	protected void setStatusErrFullScreenEnabled(boolean fullScreen) {
		// The cast requires the banner's params to be RelativeLayout params. Width is always set
		// to match parent, while height changes only for full screen and otherwise keeps its
		// previous value.
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) view_dev_offline
				.getLayoutParams();
		layoutParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		if (fullScreen) {
			layoutParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		view_dev_offline.setLayoutParams(layoutParam);
		if (tabImmerseStyle) {
			view_dev_offline.setBackgroundColor(getResources().getColor(R.color.trans_black));
		}
	}

	protected void setHandler() {
		// Makes this page's handler the single receiver of CLib service events.
		CLib.setServiceHandler(myHandler);
	}

	protected void CallbackNetChange(int netState) { 
	} // 网络状态变化回调

	protected void CallbackHandler(int event, int handle, int errCode) { 
		// 设备状态变化
		if (isFromLauncherActivity() && event == 4) {
			// Subclasses that override this should call super, or the launcher dim dialog is no
			// longer dismissed when the device comes online.
			if (handle == mLauncherHandle && isDimProgressBarShowing()) {
			    if (checkDeviceOnline(handle)) {
			        dismissDimProgressBar();
			    }
			}
		}
		
		switch (event) {
		case 2029: // 绑定无权限
			AlertToast.showAlert(getString(R.string.rf_gw_bind_no_auth));
			break;

		case 2030: // 绑定数量超限
			AlertToast.showAlert(getString(R.string.rf_gw_bind_max_limit));
			break;
		}

		// The kicked and server-push events are handled only when linkage is enabled.
		if (ConfigUtils.is_support_linkage) {
			switch (event) {
			case 2132: // 用户被踢
				showKickedTipDialog();
				break;
			case 2150: // 服务器推送消息
				showServerPushMsg();
				break;
			}
		}
	}
	
	/**
	 * 检查指定数据对象是否在线
	 * 数据对象包括：设备、网关子设备（wb2）
	 */
	protected boolean checkDeviceOnline(int handle) {
	    // Starts from online and sets false when the handle's object or device is missing, is
	    // launcher virtual data, or is not online. Handles that are not object handles are looked
	    // up as devices with the phone-user flag false.
	    boolean ret = true;
	    if (MyUtils.isObjHandle(handle)) {
	       Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
	       // 对象不存在、为虚拟数据或离线都认为是离线
	       if (obj == null || obj.isLauncherVirtualData || !obj.isBindingOnline()) {
	           ret = false;
	       }
        } else {
            DevInfo device = MyUtils.getDevByHandle(handle, false);
            if (device == null || device.isLauncherVirtualData || !device.is_online) {
                ret = false;
            }
        }
	    return ret;
	}
	
	private void showServerPushMsg() {
		LinkageNotify msg = LinkageManager.getInstance().getNotify();
		if (msg != null) {
			// Uses the Chinese text when the language is Chinese and that text is non-empty;
			// otherwise it uses the English text, and when both are empty nothing is shown.
			if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)
					&& !TextUtils.isEmpty(msg.cn_msg)) {
				FamilyDialogHelper.showServerPushMsg(this, msg.cn_msg);
			} else if (!TextUtils.isEmpty(msg.en_msg)) {
			    FamilyDialogHelper.showServerPushMsg(this, msg.en_msg);
			}
		}
	}

	// 被踢提示框，确认后重新登录
	private void showKickedTipDialog() {
		// On confirm, a relogin return value of 0 starts the showProgress hook and any other value
		// shows the login error toast; isKickedAndLogin is set either way.
		FamilyDialogHelper.showKickedDialog(this, new FamilyDialogHelper.OnPositiveClickListener() {

			@Override
			public void onPositiveClick() {
				isKickedAndLogin = true;
				int ret = LinkageManager.getInstance().userRelogin();
				if (ret != 0) {
					AlertToast.showAlert(BaseActivity.this,
							getString(R.string.sys_login_err));
				} else {
					showProgress(); // 开启进度等待
				}

				Log.Activity.d("userLogin ret:" + ret);
			}
		});
	}

	/**
	 * 后端回调handler
	 */
	public class MyHandler extends Handler {

		/**
		 * A Handler built with no Looper binds to the creating thread's looper, which is the main
		 * thread because onCreate creates myHandler.
		 */
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// Network messages carry "net_state"; all others carry event, obj_handle and err_no,
			// and getData returns an empty Bundle when none was attached, so missing values read
			// as 0.
			super.handleMessage(msg);

			// 处理网络状态变化
			if (msg.what == 65537) {
				// The state goes to the subclass hook first, and then the default banner check
				// runs.
				if (null != msg.getData()) {
					int netState = msg.getData().getInt("net_state");
					CallbackNetChange(netState);
					checkStatus(netState);
				}
				return;
			}

			Bundle b = msg.getData();
			int event = b.getInt("event");
			int handle = b.getInt("obj_handle");
			int errCode = b.getInt("err_no");

			// The alarm list is fetched from CLib by handle; showPushDialog saves it even after
			// destroy and skips only the dialog.
			if (event == 503) { // 报警消息
				AlarmMsgList alarmMsgList = CLib.ClGetAlarmMsg(handle);
				showPushDialog(alarmMsgList);
			} else {
				// After destroy, subclass callbacks and the bind tip below are skipped.
				if (!isDestroyed()) {
					// After destroy, subclass callbacks and the bind tip are skipped, because both
					// would touch a dead window.
					CallbackHandler(event, handle, errCode);
				}
				// 重要消息推送
				if (showBindTip && event == 20 && !isDestroyed()) {
					// showBindTip is static, so turning it off affects every page in the process.
					showBindTips(handle);
				}

			}
		}

	}

	/**
	 * @param handle
	 * @desc 邀请配置对话框
	 */
	public void showBindTips(final int handle) {
		// Nothing is shown when the library returns no request list or no items.
		BindPhone bp_lst;
		bp_lst = CLib.ClUserGetBindPhoneRequestList(handle);
		if (bp_lst == null || bp_lst.items == null)
			return;

		// "XX" in the tip text is replaced by the number of pending bind requests.
		String dialogContent = getString(R.string.bind_resave_tip).replace(
				"XX", bp_lst.items.length + "")
				+ getString(R.string.bind_phone_apply);// 帮朋友绑定消息提示
		new CustomDialog(BaseActivity.this)
				.setTitle(getString(R.string.common_prompt))// 标题
				.setMessage(dialogContent)// 内容
				.setNegativeButton(getString(R.string.common_cancle), null)
				.setPositiveButton(getString(R.string.common_look),
						new CustomDialogInterface.OnClickListener() {

							@Override
							public void onClick(
									CustomDialogInterface dialogInterface,
									int which, CharSequence text) {
								// Opens the bind-request page for this handle with view_apply set
								// to true.
								Intent intent = new Intent(BaseActivity.this,
										BindPhoneTabActivity.class);
								intent.putExtra("handle", handle);
								intent.putExtra("view_apply", true);
								startActivity(intent);
							}

						}).show();

	}

	/**
	 * 安全信息push显示
	 * 
	 * @param alarmMsgList
	 */
	protected void showPushDialog(AlarmMsgList alarmMsgList) {
		// Needs a non-empty message array and a known device; every message is marked read and
		// stored, the last message's uuid becomes the stored maximum (messages 10, 11, 12 store
		// 12), and only the first message is shown.
		if (alarmMsgList != null && alarmMsgList.msg != null
				&& alarmMsgList.msg.length > 0) {
			DevInfo devInfo = CLib.DevLookup(alarmMsgList.dev_sn);
			if (devInfo == null) {
				return;
			}
			AlarmMsg msg = alarmMsgList.msg[0];
			// 更新数据库
			AlarmMsg[] msgList = alarmMsgList.msg;
			if (msgList != null) {
				for (int i = 0; i < msgList.length; ++i) {
					msgList[i].is_read = true;
				}
				SQLiteUtils.insertLogs(this, alarmMsgList.dev_sn, msgList);
				int new_max_uuid = msgList.length > 0 ? msgList[msgList.length - 1].alarm_uuid
						: 0;
				ConfigUtils.setLogsMaxUUID(alarmMsgList.dev_sn, new_max_uuid);
			}

			// 显示报警详情对话框
			if (isDestroyed()) {
				// The database update above still happens when the page is already destroyed; only
				// the dialog is skipped.
				return;
			}
			View view = getLayout(R.layout.liststyle_safe_push);
			View main_layout = view
					.findViewById(R.id.RelativeLayout_safepush_main);
			ImageView safepush_img = (ImageView) view
					.findViewById(R.id.img_safepush);
			TextView safepush_name = (TextView) view
					.findViewById(R.id.text_safepush_name);
			TextView safepush_sms = (TextView) view
					.findViewById(R.id.text_safepush_sms);
			TextView safepush_start = (TextView) view
					.findViewById(R.id.text_safepush_start);
			TextView safepush_last = (TextView) view
					.findViewById(R.id.text_safepush_last);
			TextView safepush_sn = (TextView) view
					.findViewById(R.id.text_safepush_sn);
			main_layout.setBackgroundResource(0);

			// Alarm times arrive in seconds and are multiplied by 1000 for Date; the pattern gives
			// output like "2-5 H:mm:ss" style values without zero padding, as in year-M-d 9:05:07.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss",
					Locale.getDefault());

			bitmapUtils.display(safepush_img, Equipment.getEqImg(msg.alarm_type));
			safepush_name.setText(msg.alarm_name);
			safepush_sms.setText(msg.alarm_msg);
			safepush_sn.setText("S/N: "
					+ MyUtils.FormatSn(msg.dev_sn));
			safepush_start.setText(sdf.format(new Date(
					(long) msg.alarm_time * 1000)));
			// Negative durations show as 0; exactly 1 second uses the fixed "1" plus seconds text,
			// and other values go to the duration formatter.
			if (msg.alarm_duration < 0) {
				msg.alarm_duration = 0;
			}
			if (msg.alarm_duration == 1) {
				safepush_last.setText(getString(R.string.timer_desp_last) + "1"
						+ getString(R.string.timeformat_second));
			} else {
				safepush_last.setText(getString(R.string.timer_desp_last)
						+ TimeUtils.durationFormatSecond(this,
								msg.alarm_duration));
			}

			new CustomDialog(BaseActivity.this)
					.setTitle(
							getString(R.string.safe_detail_log_title))// 标题
					.setView(view)
					.setPositiveButton(getString(R.string.common_ok),// 确定
							new CustomDialogInterface.OnClickListener() {

								@Override
								public void onClick(
										CustomDialogInterface dialogInterface,
										int which, CharSequence text) {
								}

							}).show();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key is consumed so it does nothing on any page.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Language is applied again after every configuration change, so a system locale change
		// does not override the app's chosen language.
		setSuperLanguage();
	}

	/**
	 * An unsupported configured language falls back to the system locale's language, and the
	 * result returned by switchLanguage becomes the page's language.
	 */
	protected void setSuperLanguage() {
		// 判断系统语言，不支持时取系统默认语言。其它框架改变语言时统一到此调用
		language = ConfigUtils.getLanguage();

		if (!LanguageManager.getInstance().isSupportLanguage(language)) {
			language = Locale.getDefault().getLanguage();
		}

		language = ConfigUtils.switchLanguage(language,
				getBaseContext());
	}

	protected GlobalServiceManager mServiceManager;

	/**
	 * 初始化天气图形并显示
	 */
	protected void initWeatherView() {
		// Must run before initWeatherInfo, which returns false while ivWeatherIc is null.
		ivWeatherIc = (ImageView) findViewById(R.id.iv_weather_ic);
		tvWeatherTemp = (TextView) findViewById(R.id.tv_weather_temp);
		tvWeatherAir = (TextView) findViewById(R.id.tv_weather_info);
	}

	/**
	 * 初始化天气显示 1拉起天气控件，2若天气信息不存在则隐藏，3根据天气信息显示图形，4温度加入监听器
	 * 
	 * @param environLayout
	 * @param handle
	 */
	protected boolean initWeatherInfo(final LinearLayout environLayout,
			final int handle) {
		// Returns false without changes when there is no layout, the handle is 0 or the weather
		// views are unbound, and hides the layout when no city is known.
		if (environLayout == null || handle == 0 || ivWeatherIc == null) {
			return false;
		}
		env_info = CLib.ClEnvMonitorGetInfo(handle);
		if (env_info == null || env_info.city == null
				|| env_info.city.equals("")) {
			environLayout.setVisibility(View.GONE);
			return false;
		}

		if (env_info.weather != null
				&& !env_info.weather.trim().isEmpty()) {

			// The icon is tinted with the app style colour and picked from the weather text; with
			// an empty weather text the previous icon stays.
			ivWeatherIc.setColorFilter(AppStyleManager
					.getStyleRGBColor(this));

			String weather = env_info.weather;
			int res = getWeatherIconRes(weather);
			ivWeatherIc.setImageResource(res);

		}

		tvWeatherTemp.setText(MyUtils.getDisplayTemp(this,
				env_info.temperature) + MyUtils.getTempUintString(this));
		if (env_info.air_quality != null
				&& !env_info.air_quality.equals("")) {
			tvWeatherAir.setText(env_info.air_quality);
		}

		// Falls back to opaque black when no banner colour was saved.
		int weatherColor = ihomePref.getInt(BaseActivity.BANNER_TXT_COLIR,
				0xff000000);
		
		// 特定厂商显示白色
		if (Config.getInstance(CLibApplication.getAppContext()).airplug_vendorid
				.equals("tb")
				|| Config.getInstance(CLibApplication.getAppContext()).airplug_vendorid
						.equals("htc")) {
			this.setWeatherTxtColor(getResources().getColor(R.color.white));
			ivWeatherIc.setColorFilter(getResources().getColor(R.color.white));
		} else {
			this.setWeatherTxtColor(weatherColor);
		}

		// 英文环境下隐藏天气信息
		if ("en".equals(language)) {
			environLayout.setVisibility(View.GONE);
		} else {
			environLayout.setVisibility(View.VISIBLE);
		}
		// 将相应布局的点击事件进行注册
		environLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						EnvironmentInfo.class);
				intent.putExtra("handle", handle);
				startActivity(intent);
			}
		});
		
		return true;
	}

	/**
	 * Checks run in a fixed order and the first keyword found wins, so a text containing several
	 * localized keywords gets the earliest match; no match keeps the default sunshine-cloudy icon.
	 */
	private int getWeatherIconRes(String weather) {
		int resID = R.drawable.env_sunshine_cloudy;
		if (weather.contains(getString(R.string.env_snow))) {
			resID = R.drawable.ic_weather_snow;
		} else if (weather.contains(getString(R.string.env_thunder))) {
			resID = R.drawable.ic_weather_thunder;
		} else if (weather.contains(getString(R.string.env_rain))) {
			resID = R.drawable.ic_weather_rain;
		} else if (weather.contains(getString(R.string.env_cloudy))) {
			resID = R.drawable.ic_weather_cloudy;
		} else if (weather.contains(getString(R.string.env_sunshine_cloudy))) {
			resID = R.drawable.ic_weather_cloud;
		} else if (weather.contains(getString(R.string.env_sunshine))) {
			resID = R.drawable.ic_weather_sunny;
		} else if (weather.contains(getString(R.string.env_fog))) {
			resID = R.drawable.ic_weather_fog;
		}
		return resID;
	}

	protected void setDownloadStart() {
		// The timeout runnable is created once and reused, so setDownloadStop can remove the same
		// instance; it clears isDownloading after 60 seconds.
		if (downloadCancel == null) {
			downloadCancel = new Runnable() {

				@Override
				public void run() {
					isDownloading = false;
				}
			};
		}

		GetBannerbgHandler.postDelayed(downloadCancel, 1000 * 60);
	}

	protected Runnable downloadCancel;

	/**
	 * Removes the pending timeout and clears the flag; DownloadLogoHandler calls this when a
	 * download finishes.
	 */
	protected void setDownloadStop() {
		GetBannerbgHandler.removeCallbacks(downloadCancel);
		isDownloading = false;
	}

	/**
	 * btn_count starts at 1 for the more button and grows on every call, even a refused one, and
	 * the text version shares it. A first call fills slot 2, a second fills slot 3, and later
	 * calls return false until cleranTitleButton resets it; a resID of 0 or less still uses up a
	 * slot.
	 */
	protected boolean addTitleButton(int resID, View.OnClickListener lis) {
		boolean ret = false;
		btn_count++;
		if ((btn_count <= 3) && (resID > 0)) {
			switch (btn_count) {
			case 2:
				imgvBtn2.setImageResource(resID);
				imgvBtn2.setOnClickListener(lis);
				imgvBtn2.setVisibility(View.VISIBLE);
				ret = true;
				break;
			case 3:
				imgvBtn3.setImageResource(resID);
				imgvBtn3.setOnClickListener(lis);
				imgvBtn3.setVisibility(View.VISIBLE);
				ret = true;
				break;
			default:
				break;
			}
		}

		if (ret) {
			postAdjustTitleSize();
		}
		return ret;
	}

	protected boolean addTitleButton(String text, View.OnClickListener lis) {
		boolean ret = false;
		btn_count++;
		if (btn_count <= 3) {
			switch (btn_count) {
			case 2:
				textBtn2 = buildTitleTextView(text, 14);
				textBtn2.setOnClickListener(lis);
				// The second text button goes in at index 2 and the third at index 1, so the later
				// one sits before the earlier one in the right container.
				llRightContainer.addView(textBtn2, 2);
				ret = true;
				break;
			case 3:
				textBtn3 = buildTitleTextView(text, 14);
				textBtn3.setOnClickListener(lis);
				llRightContainer.addView(textBtn3, 1);
				ret = true;
				break;
			default:
				break;
			}
		}

		if (ret) {
			postAdjustTitleSize();
		}
		return ret;
	}

	/**
	 * After adding, the button is tinted white and padded on every side by a fifth of the title
	 * size, for example 50 px gives 10 px.
	 */
	protected void addTitleImageButton(@DrawableRes int resID, View.OnClickListener lis) {
		addTitleButton(resID, lis);

		// 设置颜色
		ImageView btn = null;
		if (btn_count == 2) {
			btn = imgvBtn2;
		} else if (btn_count == 3) {
			btn = imgvBtn3;
		}
		if (btn != null) {
			int padding = getResources().getDimensionPixelSize(R.dimen.custom_title_size) / 5;
			btn.setColorFilter(0xffffffff);
			btn.setPadding(padding, padding, padding, padding);
		}
	}

	protected void setBackButtonVisibility(boolean visible) {
		// INVISIBLE keeps the back button's space, so the title does not move when it is hidden.
		if (visible == true) {
			ViewBack.setVisibility(View.VISIBLE);
		} else {
			ViewBack.setVisibility(View.INVISIBLE);
		}
	}

	protected void setTitleVisibility(boolean visible) {
		if (visible == true) {
			// GONE removes the title bar from layout, and adjustTitleSize then returns early.
			Layout_title.setVisibility(View.VISIBLE);
		} else {
			Layout_title.setVisibility(View.GONE);
		}
	}

	protected void setTitleTxtColor(int color) {
		text_title.setTextColor(color);
	}

	protected void setTitleBackgrouDrawable(Drawable drawable) {
		TitleView.setBackgroundDrawable(drawable);
	}

	protected void setTitleBackgroudColor(int color) {
		TitleView.setBackgroundColor(color);
	}

	protected void postAdjustTitleSize() {
		// A single runnable is reused, and nothing is posted before the title view exists; the 10
		// ms delay lets the containers be laid out first.
		if (adjustSizeTask == null) {
			adjustSizeTask = new Runnable() {

				@Override
				public void run() {
					adjustTitleSize();

				}
			};
		}
		if (text_title != null) {
			text_title.postDelayed(adjustSizeTask, 10);
		}

	}

	protected Runnable adjustSizeTask;

	public void setTitleTextSize(int size) {
		text_title.setTextSize(size);
	}

	@Override
	public void setTitle(@NonNull CharSequence title) {
		// Writes to the custom title text instead of the window title, so it throws if called
		// before setContentView.
		text_title.setText(title);
	}

	public String getTitleString() {
		return text_title.getText().toString();
	}

	@Override
	public void setTitle(int titleId) {
		text_title.setText(getString(titleId));
	}

	public String getLanguage() {
		return language;
	}

	public void restoreMoreMenu() {
		// Puts back the default "more" icon after setMoreMenuDrawable changed it.
		imgvMore.setImageResource(R.drawable.com_title_btn_more);
	}

	// 设置页面类型
	protected void setPageType(int pageType) {
		mPageType = pageType;
	}

	/**
	 * @desc 展示重新登录进度提示框
	 */
	protected void showProgress() {
	}

	private TextView buildTitleTextView(String text, int textSizeSp) {
		// Builds a white, centred text button at least one title-size wide, filling the title
		// height, with the title item press selector as its background.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		TextView menuItem = new TextView(this);
		menuItem.setMinWidth(getResources().getDimensionPixelSize(
				R.dimen.custom_title_size));
		menuItem.setGravity(Gravity.CENTER);
		menuItem.setText(text);
		menuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		menuItem.setLayoutParams(param);

		menuItem.setTextColor(0xffffffff);

		menuItem.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.selector_custom_title_item));

		return menuItem;
	}

	protected void exitApp() {
		// Phone users skip saving account data before the app exits.
		if (!isPhoneUser) {
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
		ActivityManagement.getInstance().AppExit(this, false);
	}

	protected void gotoDesktop() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		// Starts the home screen in a new task, which sends the app to the background without
		// finishing it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	protected void gotoBackground() {
		// When background mode is off, the app exits if AppTimerManager.clickInTime(2000L) reports
		// true, and otherwise shows the press-again toast.
		if (ConfigUtils.is_support_background) {
			if (!isPhoneUser) {
				UserManager.sharedUserManager().saveAllUserInfo(this);// 保存用户登录数据
			}
			gotoDesktop();
		} else {

			boolean isTimeClicked = AppTimerManager
					.clickInTime(2000L);
			if (isTimeClicked) {
				exitApp();
			} else {
				AlertToast.showAlert(BaseActivity.this,
						getString(R.string.common_click_exit));
			}
		}
	}

	protected View getLayout(int id) {
		LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
		// Inflated with a null root, so the layout's root params are ignored until the view is
		// added to a parent.
		return inflater.inflate(id, null);
	}

	/**
	 * Holds the row's subviews once, so recycled rows skip the findViewById calls.
	 */
	private class MoreMenuViewHolder {
		public ImageView image;
		public ImageView rightImg;
		public TextView title;
		public View divider;
		public View bar;

		public void initSubView(View view) {
			image = (ImageView) view.findViewById(R.id.img_list_defualt);
			title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
			rightImg = (ImageView) view.findViewById(R.id.img_item_choose);
			divider = view.findViewById(R.id.top_divider);
			bar = view.findViewById(R.id.rel_list_defualt);
		}
	}

	// 创建一个更多列表的适配器
	public class MoreMenuListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;// 布局装载器对象
		private Context mContext;

		public MoreMenuListAdapter(Context context_) {
			mContext = context_;
			mInflater = LayoutInflater.from(mContext);
		}

		private void addClickListener(MoreMenuViewHolder holder, final int pos) {
			// The click reads moreMenuData at click time, calls the listener with the position and
			// title, and then closes the drawer on the side in use.
			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final MoreMenuData item = moreMenuData.get(pos);
					if (MoreMenuListener != null) {
						MoreMenuListener.onClick(null, pos, item.Title);
					}

					if (moreMenuLeft) {
						Layout_more_menu.closeDrawer(Gravity.LEFT);
					} else {
						Layout_more_menu.closeDrawer(Gravity.RIGHT);
					}

				}
			});
		}

		@Override
		public int getCount() {
			// 取列表项条数
			return moreMenuData != null ? moreMenuData.size() : 0;
		}

		@Override
		public MoreMenuData getItem(int position) {
			// Returns null for a position past the end or when no list is set; getView reads the
			// list directly and has no such check.
			return moreMenuData != null && position < moreMenuData.size() ? moreMenuData
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the list cannot tell rows apart by id.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup v1) {

			MoreMenuViewHolder holder;
			if (view == null) {
				holder = new MoreMenuViewHolder();
				// Inflated with the list as parent but not attached, so the root gets AbsListView
				// params, which the cast below needs.
				view = mInflater.inflate(R.layout.list_more_menu, v1, false);
				holder.initSubView(view);
				AppStyleManager.setMenuItemClickSelectorStyle(mContext,
						holder.bar);
				view.setTag(holder);

			} else {
				holder = (MoreMenuViewHolder) view.getTag();
			}

			MoreMenuData item = moreMenuData.get(position);
			if (moreMenuLeft) {
				holder.divider.setVisibility(View.VISIBLE);
				holder.divider.setBackgroundColor(getResources().getColor(
						R.color.white));
			} else {
				holder.divider.setVisibility(View.GONE);
			}

			AbsListView.LayoutParams rParams;
			RelativeLayout.LayoutParams rParams2;
			float leftwidth;
			float margin;
			// Right menu rows are height / 10 tall: 1800 gives 180, the icon is 180 / 2.5 = 72,
			// and the arrow is (int)(72 * 0.6) = 43 with a 72 px right margin. Left rows are
			// height * 0.73 / 7, so 1800 gives 187. Both depend on getActivitySize having run.
			if (moreMenuLeft) {
				leftwidth = height * (1 - hRate);
				margin = (float) (leftwidth / 7.0);
			} else {
				leftwidth = (float) (height);
				margin = (float) (leftwidth / 10.0);
			}
			rParams = (AbsListView.LayoutParams) view.getLayoutParams();
			rParams.height = (int) margin;
			view.setLayoutParams(rParams);

			margin = (float) (margin / 2.5);

			rParams2 = (RelativeLayout.LayoutParams) holder.image
					.getLayoutParams();
			rParams2.height = (int) margin;
			rParams2.width = (int) margin;
			rParams2.rightMargin = ScreenUtil.dp2px(BaseActivity.this, 8);
			holder.image.setColorFilter(getResources().getColor(R.color.white));
			holder.image.setImageResource(item.ResID);

			holder.title.setText(item.Title);
			holder.title.setTextColor(getResources().getColor(R.color.white));

			// 升级菜单项显示更新标记
			if (item.Title.equals(getString(R.string.more_menu_upgrade))) {
				int pixel = (int) ScreenUtil.sp2px(BaseActivity.this, 4);
				holder.title.setCompoundDrawablePadding(pixel);
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.update_tab), null);
			} else {
				// Clears a badge left over from a recycled upgrade row.
				holder.title.setCompoundDrawables(null, null, null, null);
			}

			// The exit row, matched by its title text, hides the arrow.
			if (getString(R.string.phone_more_exit).equals(item.Title)) {
				holder.rightImg.setVisibility(View.GONE);
			} else {
				holder.rightImg.setVisibility(View.VISIBLE);
				rParams2 = (RelativeLayout.LayoutParams) holder.rightImg
						.getLayoutParams();
				leftwidth = (float) (margin * 0.6);
				rParams2.height = (int) leftwidth;
				rParams2.width = (int) leftwidth;
				rParams2.rightMargin = (int) margin;
				holder.rightImg.setLayoutParams(rParams2);

				holder.rightImg.setImageResource(R.drawable.more_menu_arrow);

				holder.rightImg.setColorFilter(getResources().getColor(
						R.color.white));
			}

			// The white-background menu replaces the white tints set above with the main colour, a
			// selector text colour and a light press background.
			if (ConfigUtils.is_support_white_bg_menu) {
				Resources res = getResources();
				holder.divider.setBackgroundColor(res
						.getColor(R.color.linkage_black_transparent_10));
				holder.image
						.setColorFilter(res.getColor(R.color.main_color));
				holder.title
						.setTextColor(res
								.getColorStateList(R.color.selector_linkage_menu_text));
				holder.rightImg
						.setColorFilter(res
								.getColor(R.color.main_color));
				holder.bar.setBackgroundDrawable(res
						.getDrawable(R.drawable.selector_menu_list_item_press_light_blue));
			}

			// Bound again on every getView because recycled rows keep the listener of their
			// previous position.
			addClickListener(holder, position);

			return view;
		}
	}

	private void addLeftHeaderView(int handle) {
		// 1设置背景颜色
		// 2设置图像
		// 3设置文本内容
		if (ConfigUtils.setListMoreMenuHeaderViewCustom(List_more_menu)) { // 被定制
			return;
		}

		getActivitySize();

		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.more_menu_header, List_more_menu, false);
		RelativeLayout container = (RelativeLayout) view
				.findViewById(R.id.more_menu_header_container);
		BaseButton logoImg = (BaseButton) view
				.findViewById(R.id.more_menu_header_img);
		TextView logoText = (TextView) view
				.findViewById(R.id.more_menu_header_title);

		AbsListView.LayoutParams params = (AbsListView.LayoutParams) container
				.getLayoutParams();
		// Header height is height * hRate, so 1800 gives 486. The logo is (int)(486 * 0.33) = 160
		// square, its left margin is (810 - 160) * 0.45, which gives 292 when width is 1080, and
		// its top margin is 111.
		params.height = (int) (height * hRate);
		params.width = AbsListView.LayoutParams.MATCH_PARENT;
		container.setLayoutParams(params);

		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) logoImg
				.getLayoutParams();
		rParams.height = (int) (height * hRate * 0.33f);
		rParams.width = rParams.height;
		rParams.leftMargin = (int) ((width * moreMenuWidRate - rParams.width) * 0.45f);
		rParams.topMargin = (int) (height * hRate * 0.23f);

		logoImg.setLayoutParams(rParams);
		int disColor = getResources().getColor(R.color.menu_logo_color);
		int disLightColor = getResources().getColor(R.color.menu_logo_color_light);
		logoImg.setStrok(getResources().getColor(R.color.white), 2);
		if (ConfigUtils.is_auto_build_oem) {
			logoImg.setShape(1);
			logoImg.setColor(0x00);
		} else {
			logoImg.setColors(disColor, disLightColor);
			logoImg.setShape(3);
		}
		logoImg.setStyle(2);
		logoImg.setClickable(true);
		logoImg.setImageRid(R.drawable.more_menu_logo);
		String title = "";
		// Phone users see their username when the library finds them; everyone else sees the
		// default menu title.
		if (isPhoneUser) {
			UserInfo user = CLib.UserLookup(handle);
			if (user == null) {
				title = getString(R.string.v3_left_more_menu_title);
			} else {
				title = user.username;
			}
		} else {
			title = getString(R.string.v3_left_more_menu_title);
		}
		float wide = ScreenUtil.getTextWidth(title,
				getResources().getDimensionPixelSize(R.dimen.text_size_big));
		rParams = (RelativeLayout.LayoutParams) logoText.getLayoutParams();
		// The title's left margin uses its measured text width in the same formula as the logo, so
		// the two line up.
		rParams.leftMargin = (int) ((width * moreMenuWidRate - wide) * 0.45f);
		logoText.setLayoutParams(rParams);
		logoText.setText(title);
		logoText.setTextColor(getResources().getColor(R.color.white));
		// Added as a header that cannot be selected, so it takes no item clicks.
		List_more_menu.addHeaderView(view, null, false);

		if (ConfigUtils.is_support_white_bg_menu) {
			logoText.setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
		}
	}

	protected void setRightContainerPadding(int left, int top, int right,
			int bottom) {
		llRightContainer.setPadding(left, top, right, bottom);
	}

	protected void getActivitySize() {

		// Uses the full display size, including the navigation bar, and then subtracts the status
		// bar: 1920 with a 72 px status bar gives a height of 1848.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 设备真实的尺寸，包含系统的导航栏和可能的状态栏
		width = dm.widthPixels;
		height = dm.heightPixels;

		int statusHeight = ScreenUtil.getStatusBarHeight(this);

		height -= statusHeight;

	}

	protected void showDimProgressBar() {
		showDimProgressBar(SF_DISMISS_OVERTIME);
	}

	protected void showDimProgressBar(int overTime) {
		// One non-cancelable dialog per page; the timeout is applied after show on every call.
		if (mDimDialog == null) {
			mDimDialog = CustomProgressBarDialog
					.DimProgressDialog(BaseActivity.this);
			mDimDialog.setCancelable(false);
			mDimDialog.setCanceledOnTouchOutside(false);
		}

		mDimDialog.show();
		mDimDialog.setDismissOverTime(overTime);
	}

	protected void dismissDimProgressBar() {
		if (isDimProgressBarShowing()) {
			mDimDialog.dismiss();
		}
	}

	protected boolean isDimProgressBarShowing() {
		return mDimDialog != null && mDimDialog.isShowing();
	}

	/**
	 * Override and return true to stop both the system back key and the title back button.
	 */
	public boolean onBackPressIntercept() {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (onBackPressIntercept()) {
			return;
		}
		super.onBackPressed();
		// Runs after the page finishes, so the device list can be opened when this was the last
		// page in its task.
		restoreMainPage();
	}

	protected void onBackBtnClick() {
		if(!onBackPressIntercept()){
			// Finishes before restoreMainPage, as onBackPressed does, so the task check sees the
			// page being closed.
			finish();			
			restoreMainPage();
		}
	}

	protected void onclickMoreListener() {
	}

	public void startSelfActivity() {
		// Reuses this page's own intent and extras, and CLEAR_TOP removes pages above an existing
		// instance.
		Intent intent = getIntent();
		intent.setClass(this, this.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void setMoreMenu(boolean showButton,
			List<MoreMenuData> moreMenuData,
			CustomDialogInterface.OnClickListener listener) {
		if(showButton) {
			imgvMore.setVisibility(View.VISIBLE);
		} else {
			imgvMore.setVisibility(View.GONE);
			setMenuSlideMode(BaseTabActivity.SlideMode.ALL_CLOSE);
		}
		// Size must be measured before the width is set, and the adapter is attached only after
		// the new list and listener are stored, so the first getView sees them.
		getActivitySize();
		setMoreMenuWidth(false);
		setMoreMenuBg(false);

		int padding = MyUtils.dip2px(this, LIST_MORE_PADDING);
		List_more_menu.setPadding(padding, 0, 0, 0);

		MoreMenuListener = listener;
		this.moreMenuData = moreMenuData;
		List_more_menu.setAdapter(MoreMenuAdapter);
		MoreMenuAdapter.notifyDataSetChanged();
	}

	public void setLeftMoreMenu(boolean hasCloseBtn,
			List<MoreMenuData> moreMenuData,
			int handle,
			CustomDialogInterface.OnClickListener listener) {
		getActivitySize();
		imgvMore.setVisibility(View.GONE);
		setMoreMenuWidth(true);
		setMoreMenuBg(true);
		if (hasCloseBtn) {
			// Turns the back button into a left drawer toggle, replacing its usual back behaviour.
			ViewBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Layout_more_menu.closeDrawer(Gravity.LEFT);
					Layout_more_menu.openDrawer(Gravity.LEFT);
				}
			});
			ViewBack.setVisibility(View.VISIBLE);
		} else {
			ViewBack.setVisibility(View.GONE);
			// Without a close button the drawers are locked closed on both edges.
			Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		addLeftHeaderView(handle);
		moreMenuBottomImg.setColorFilter(getResources().getColor(R.color.white));
		// The footer icon is height * 0.73 / 20, so 1800 gives 65, and the footer text's left
		// margin is (int)(65.7 * 0.15) = 9.
		float margin = height * (1 - hRate) / 20.0f;
		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) moreMenuBottomImg
				.getLayoutParams();
		rParams.height = (int) margin;
		rParams.width = (int) margin;
		moreMenuBottomImg.setLayoutParams(rParams);

		rParams = (RelativeLayout.LayoutParams) moreMenuBottomText
				.getLayoutParams();
		rParams.height = (int) margin;
		rParams.leftMargin = (int) (margin * 0.15f);
		moreMenuBottomText.setLayoutParams(rParams);

		MoreMenuListener = listener;
		this.moreMenuData = moreMenuData;

		int padding = MyUtils.dip2px(this, LIST_MORE_PADDING);
		List_more_menu.setPadding(padding, 0, 0, 0);
		List_more_menu.setDividerHeight(0);

		// The settings footer appears only when settings are supported; it closes the drawer and
		// then opens the system settings page.
		if (ConfigUtils.is_support_setting) {
			RelativeLayout moreMenuBottomContainer = (RelativeLayout) findViewById(R.id.more_menu_bottom_container);
			moreMenuBottomContainer.setVisibility(View.VISIBLE);
			moreMenuBottomContainer.setPadding(padding, 0, 0, 3 * padding);
			// 需要添加底部设置按钮
			moreMenuBottomContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (moreMenuLeft) {
						Layout_more_menu.closeDrawer(Gravity.LEFT);
					} else {
						Layout_more_menu.closeDrawer(Gravity.RIGHT);
					}
					UIHelper.showSystemSettingPage(BaseActivity.this, 0, 1);
				}
			});

			if (ConfigUtils.is_support_white_bg_menu) {
				ImageView bottomImg = (ImageView) moreMenuBottomContainer
						.findViewById(R.id.more_menu_bottom_img);
				TextView bottomText = (TextView) moreMenuBottomContainer
						.findViewById(R.id.more_menu_bottom_text);
				Resources res = getResources();
				bottomImg
						.setColorFilter(res.getColor(R.color.main_color));
				bottomText
						.setTextColor(res
								.getColor(R.color.linkage_black_transparent_85));
			}

		}

		List_more_menu.setAdapter(MoreMenuAdapter);
		MoreMenuAdapter.notifyDataSetChanged();
	}

	// 设置菜单背景
	private void setMoreMenuBg(boolean isLeftMenu) {
		// The right menu gets the dark list background; the white-menu option then overrides the
		// background for either side.
		if(!isLeftMenu) {
			containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.air_plug_list_black));
		}
		
		if (ConfigUtils.is_support_white_bg_menu) {
			containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.white)); // 白色背景
		}
	}

	/**
	 * Also records which side is in use, which row sizing and drawer closing then follow; the
	 * width is the share of the last measured width.
	 */
	private void setMoreMenuWidth(boolean isLeftMenu) {
		DrawerLayout.LayoutParams layoutParam = (DrawerLayout.LayoutParams) containerMoreMenu
				.getLayoutParams();
		if (isLeftMenu) {
			layoutParam.gravity = Gravity.LEFT; // 左对齐
		} else {
			layoutParam.gravity = Gravity.RIGHT;
		}
		
		moreMenuLeft = isLeftMenu;
		layoutParam.width = (int) (width * moreMenuWidRate);
		containerMoreMenu.setLayoutParams(layoutParam);
	}

	/**
	 * Read by initViews, so this must be set before setContentView to change the banner layout.
	 */
	public void setTabImmerseStyle(boolean isImmerse) {
		tabImmerseStyle = isImmerse;
	}
	
	/**
	 * Only stretches the content area to fill its parent; false leaves the layout unchanged.
	 */
	protected void setImmerseStyle(boolean isNeedImmerse) {
		/**
		 * 设置内容区为沉浸式
		 */
		if (isNeedImmerse) {

			RelativeLayout.LayoutParams theParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			Layout_content.setLayoutParams(theParams);
		}

	}
	
	public void setImmerseAdjustEnable(boolean tabImmerseAdjust) {
		this.tabImmerseAdjust = tabImmerseAdjust;
	}
	
	// 设置标题按钮颜色
	protected void setTitleButtonTintColor(int color) {
		// imgvMore is null until setContentView, so all image tinting is skipped then; text
		// buttons are tinted only if they were added.
		if(imgvMore != null) {
			imgvMore.setColorFilter(color);
			imgvBtn2.setColorFilter(color);
			imgvBtn3.setColorFilter(color);
		}
		if(textBtn2 != null) {
			textBtn2.setTextColor(color);
		}
		
		if(textBtn3 != null) {
			textBtn3.setTextColor(color);
		}
	}
	
	protected void postFinish() {
		// Delays finish by 500 ms; afterwards the flag makes isFinishing() report true, so later
		// finish calls are ignored.
		if(!isFinishing()) {
			myHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish(); 
					isFinishing = true;
				}
			}, 500); 
		}
	}

	
	protected void cleranTitleButton() {
		// Resets the counter so the next addTitleButton fills slot 2 again, then removes the text
		// buttons and hides the image slots.
		btn_count = 1;

		imgvBtn2.setVisibility(View.GONE);
		imgvBtn2.setOnClickListener(null);
		imgvBtn3.setVisibility(View.GONE);
		imgvBtn3.setOnClickListener(null);

		if (textBtn2 != null) {
			llRightContainer.removeView(textBtn2);
			textBtn2 = null;
		}

		if (textBtn3 != null) {
			llRightContainer.removeView(textBtn3);
			textBtn3 = null;
		}

		postAdjustTitleSize();
	}

}
