/*
 * Shows a full-screen, timed advertisement and then sends the user on to gesture authentication or
 * the main list page. onCreate calls initData, which reads counts, timing, animation and
 * per-language link data from the adv_info_pref preferences and lists the cached image files under
 * adv_imgs/<language>. initSubView then builds either one ImageView or a non-swipeable
 * auto-scrolling pager, adds a bottom logo band and a top-right countdown button, and starts a
 * one-second Timer. Timer ticks post to a main-thread Handler that redraws the countdown and
 * leaves through gotoDiffPage when it reaches zero. The shared isClicked flag, set by any ad tap
 * and by gotoDiffPage, stops later ad taps and the countdown from opening another page.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.viewpager.AutoScrollViewPager;
import com.galmevo.gesture.GestureAuthActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.user.LnkgUserInfoCache;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告页面
 * 
 */
public class AdvertisementActivity extends BaseActivity {
    /** 定义当前页面 */
    private static final String TAG = AdvertisementActivity.class.getSimpleName();
    /** 文件夹,语言 参数 zh */
    private static final String LANGUAGE_ZH = "zh";
    /** 文件名前缀 "adv_imgs" */
    public static final String ADV_FILE_PATH = "adv_imgs";
    /*广告配置文件里的   的几个 参数*/
    /** 广告 版本号字段参数 */
    public static final String ADV_INFO_VERSION = "adv_version";
    /** 广告 广告总个数参数 */
    public static final String ADV_ADV_COUNT = "adv_count";
    /** 广告 广告动画参数 */
    public static final String ADV_ADV_ANIMTYPE = "adv_AnimType";
    /** 广告 展示时长 参数 */
    public static final String ADV_ADV_SHOWTIME = "adv_ShowTime";
    /** 广告 刷新间隔时长 参数 */
    public static final String ADV_INFO_CHECK_TIME = "adv_checktime";
    /**广告 的 额外数据*/
    public static final String ADV_INFO_EXTRA_DATA = "adv_extra_data";
    /*******************广告配置文件结束*****************************/
    /** 广告 首选项名  adv_info_pref*/
    private static final String ADV_INFO_PREF = "adv_info_pref";
    /*****************************消息种类****************************/
    /** 消息 引导界面消息 */
    private static final int INVITED_MESSAGE = 0;
    //倒 记数 消息类型
    /** 消息  倒计时消息 */
    private static final int EFFECT_MESSAGE = 1;
    /** 广告动画 每个动画时长 */
    private static final int ANIMDURING = 1000;
    /**
     * Preferences file adv_info_pref; every restore method reads its setting from it, so initData
     * opens it before any of them runs.
     */
    private SharedPreferences AdvPref;
    // 背景图片
    private Bitmap bitmap_bg;
    private RelativeLayout mRootView; // 广告页面总layout
    /**
     * Single-ad view, created only when AdvCount is exactly 1; otherwise it stays null.
     */
    private ImageView mAdverImg;
    /**
     * Top-right button that shows the countdown text and, when tapped, cancels the timer and
     * leaves the ad screen.
     */
    private TextView mJump;
    /**
     * Translucent band pinned to the bottom, about a fifth of the screen height, holding the
     * centered logo image.
     */
    private LinearLayout mLogoLayout;
    private ImageView mLogoImg;
    /******** 配置文件读取的参数 *************/
    /** 广告 最新版本号 */
    private int advVersion;
    /** 广告 广告个数 */
    private int AdvCount;
    /** 广告 刷新间隔 */
    private int advRefreshSpace;
    /** 广告 、广告展示时长 */
    private int showTime;
    /*** 广告 广告 动画 类型*/
    private int animType;
    /**
     * Allocated by restoreExtraParams with the same length as AdvWebUrl and AdvContents; stays
     * null when the stored JSON array is empty or absent.
     */
    private String[] advTitles;
    /** 所有的广告图片游览连接 */
    private String[] AdvWebUrl;
    /** 在SD中的所有 路径  */
    private String[] AdvImgPath;
    /** 广告内容 */
    private String[] AdvContents;
    /** 是否已经存在图片 */
    private boolean HasImgFlag = false;
    /** 按钮是否被点击 */
    private boolean isClicked = false;
    // 这是一个时间类，是由这个类来计算延时时间的。
    TimerTask mTask;
    /**
     * Drives the countdown; created in CountDown and cancelled either by its own task once
     * showTime drops below zero or by the jump button.
     */
    Timer timer;
    /**
     * Supplies the app files root under which the adv_imgs/<language> folder is resolved.
     */
    private FileUtils fileUtils;
    private BitmapUtils bitmapUtils; 	// 是处理bitmap 的工具 类
    /**
     * Screen-sized decode bound set in showAdver and reused by avoidThirdLoopBug, limiting the
     * pixels and memory of each decoded image.
     */
    private BitmapUtils.DecodeBitmapSize decodeBitmapSize;
    /**
     * Multi-ad pager, created only when AdvCount is above 1; touch is disabled, so pages change
     * only by auto-scroll.
     */
    private AutoScrollViewPager viewPager;
    /**
     * Its page count comes from the number of cached image files, not from AdvCount.
     */
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Each of these four overrides of the base activity's check hooks answers false for the
     * advertisement screen.
     */
    @Override
    protected boolean checkAppVersionLow() {
        return false;
    }
    @Override
    protected boolean checkLnkgUserLoginPwdErr() {
        return false;
    }
    @Override
    protected boolean checkLnkgUserLoginFailed() {
        return false;
    }
    @Override
    protected boolean checkLnkgGestureOverTime() {
        return false;
    }
    /**
     * 倒计时方法
     */
    private void CountDown() {
        // Shows the starting value at once, because the first timer tick only arrives after one
        // second.
        mJump.setText(getResources().getString(R.string.remind_later) + " " + showTime);
        // 通过一个Handler来进行信息的传递，来控制倒计时。
        Handler mHandler = new Handler() {
            // The handler belongs to the thread that created it, so mJump is only touched there
            // while the timer thread just decrements showTime and posts messages.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) 
                {
                    case EFFECT_MESSAGE: 
                    {
                        // 如果时间到了但是不点击，那么也跳转
                        if (showTime <= 0 && !isClicked) 
                        {
                            // With showTime 3, ticks post 2, 1 and 0; at 0 the handler navigates
                            // and finishes here, unless a tap already set isClicked, in which case
                            // the label simply stays at 0.
                            gotoDiffPage();
                            finish();
                        }
                        // Clamps a negative value so the label never shows a minus sign.
                        showTime = showTime < 0 ? 0 : showTime;
                        mJump.setText(getResources().getString(R.string.remind_later) + " " + showTime);
                        break;
                    }
                    default:break;
                }
                super.handleMessage(msg);
            }
        };
        // A new Timer on each call; it runs its task on its own background thread.
        timer = new Timer();
        mTask = new TimerTask() 
        {
            @Override
            public void run() 
            {
                // Decremented on the timer thread; the handler reads the same field on the main
                // thread.
                showTime--;
                Message message = new Message();
                // Once below zero the timer cancels itself and sends INVITED_MESSAGE, which the
                // handler ignores; with a starting showTime of 0 this happens on the first tick,
                // so the countdown alone never navigates.
                if (showTime < 0) {
                    message.what = INVITED_MESSAGE;
                    timer.cancel();
                } else {
                    message.what = EFFECT_MESSAGE; 	// 这是一个延时的自定义的消息。
                }
                mHandler.sendMessage(message); 		// 传递参数
            }
        };
        // First tick after 1000 ms, then every 1000 ms, so each tick is one displayed second.
        timer.schedule(mTask, 1000, 1000); 			// 计时器
    }
    /**
     * @return sdCard中指定图片文件命名
     */
    private String buildImgFileSdPath(String filename) {
        // Builds <files root>/adv_imgs/<language>/<filename> from the inherited language field,
        // the same folder getAdvSDPath returns plus the file name.
        StringBuffer sb = new StringBuffer(fileUtils.getFILESPATH());
        sb.append("/").append(ADV_FILE_PATH).append("/").append(language).append("/")
                .append(filename);
        return sb.toString();
    }
    /**
     * 根据广告 显示类型来 创建 显示 广告对象
     * @param url
     * @param position
     * @return
     */
    private View buildPagerChild(String url, String webUrl, int position, boolean isImgPath) 
    {
        // Each pager page is a full-screen ImageView stretched with FIT_XY, loaded from url and
        // tagged with its position.
        ImageView child = new ImageView(this);
        child.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ScreenUtil.getScreenWidth();
        params.height = ScreenUtil.getScreenHeight();
        child.setLayoutParams(params);
        BitmapUtils.getInstance(this).display(child, url);
        // The position tag is what showWebView reads to pick the matching link in AdvWebUrl.
        child.setTag(position);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClicked is shared with the other ad listener and gotoDiffPage, so only the
                // first tap opens a page; it stays set even when that index has no link.
                if (!isClicked) {
                    isClicked = true;	//不让广告多次打开
                    showWebView(v.getTag());
                }
            }
        });
        return child;
    }
    /**
     * 检测 所驾驭 机器上是否有 虚拟按键
     * @param context
     * @return 存在返回true
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Framework bool resource; an id of 0 means it is not defined, so the default false stays.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is not public API, so it is reached by reflection; qemu.hw.mainkeys
            // overrides the resource, "1" meaning hardware keys and no bar, "0" forcing a bar.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        // Any reflection failure is swallowed above, leaving the resource-based answer.
        return hasNavigationBar;
    }
    /**
     * @return 返回广告 资源 在 SD  上面的路径
     */
    private String getAdvSDPath() {
        // Same folder as buildImgFileSdPath without a file name; restoreAdvImgPath lists its
        // entries.
        StringBuffer buffer = new StringBuffer(fileUtils.getFILESPATH());
        buffer.append("/").append(ADV_FILE_PATH).append("/").append(language);
        return buffer.toString();
    }
    /**
     * 得到 广告 动画
     * 目前 只有 动画1    从上至下
     *         动画 2       淡入
     * @return 
     */
    private Animation getAnimtion() 
    {
        // Returns null for any animType other than 1 or 2, and showAdver then skips the animation.
        Animation animt = null;
        switch (animType) 
        {
        	case 1:
                // Type 1 slides the view down from one full height of itself above its place into
                // its place.
                animt = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                animt.setDuration(ANIMDURING);
                break;
            case 2:
                // Type 2 fades from fully transparent to opaque.
                animt = new AlphaAnimation(0, 1);
                animt.setDuration(ANIMDURING);
                break;
            default:break;
        }
        return animt;
    }
    /**
     * @param tabId  进入 主界面 并显示对应的 labe
     */
    private void gotoWujiaListPage(int tabId) 
    {
        // isPhoneUser is inherited; gotoDiffPage always asks for tab 0.
        UIHelper.showWujiaListPage(this, tabId, isPhoneUser);
    }
    /**
     *  隐藏底部虚拟按钮
     */
    private void hideBottomBtn() 
    {
        //判断版本是否大于4.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
        {
            //判断是否有虚拟按键
            if (checkDeviceHasNavigationBar(AdvertisementActivity.this)) 
            {
                String mVersion = Build.VERSION.RELEASE;
                System.out.println("----系统版本:" + mVersion);
                // This flag hides the navigation bar only until the user touches the screen, when
                // the system clears it again.
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
    }
    /**
     * 界面控件的初始化操作，以及逻辑结构的构建
     */
    @Override
    protected void initSubView() 
    {
        // AdvCount picks the ad container: none below 1, one ImageView at 1, an
        // AutoScrollViewPager above 1; HasImgFlag then decides in setLayoutParams whether anything
        // is laid out.
        mRootView = (RelativeLayout) findViewById(R.id.advertisement_layout);
        // 右上角取消按钮
        mJump = new TextView(this);
        // 中间  添加一个广告的logo
        mLogoLayout = new LinearLayout(this);
        if (AdvCount < 1) 
        {
            // With no ads configured the user is sent on at once, unless a navigation already set
            // isClicked.
            if (!isClicked) gotoDiffPage();
        } 
        else 
        {
            if (AdvCount == 1) 
            {
                mAdverImg = new ImageView(this);
            } 
            else if (AdvCount > 1) 
            {
                viewPager = new AutoScrollViewPager(this);
                // Touch is disabled so the user cannot swipe; pages advance only through
                // auto-scroll.
                viewPager.setTouchEnable(false);
            }
        }
        mLogoImg = new ImageView(this);
        // 根据后台返回的数据进行布局
        setLayoutParams();
        setOnClickListner(mJump);
        // Taps on the background, the logo or its band all open the link of ad 0, whichever page
        // is showing.
        mRootView.setOnClickListener(mlistener);
        mLogoImg.setOnClickListener(mlistener);
        mLogoLayout.setOnClickListener(mlistener);
    }
    //所以的点击都转发到 这个消息
    View.OnClickListener mlistener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            // Allows one page to open; also blocks after gotoDiffPage or a pager tap set the flag.
            if (!isClicked) 
            {
                isClicked = true;
                showWebView(0);
            }
        }
    };
    /**
     * 1,初始化首选项
     * 2,定义文件操作类
     * 3,restoreExtraParams()
     * 4,restoreRefreshSpace()
     * 5,restoreAdvShowTime()
     * 6,restoreAdvVersion()
     * 7,restoreAdvAnimType()
     * 8,restoreAdvCount()
     * 9,restoreAdvImgPath()
     */
    private void initData() 
    {
        // Preferences must be open before any restore call, and restoreAdvImgPath needs fileUtils
        // for the folder path.
        AdvPref = getSharedPreferences(ADV_INFO_PREF, Context.MODE_PRIVATE);
        fileUtils = new FileUtils(this);
        bitmapUtils = BitmapUtils.getInstance(this);
        // Fills AdvWebUrl from the per-language JSON; when the data is empty or does not parse as
        // an array, the array stays null and taps open nothing.
        restoreExtraParams();
        advRefreshSpace = restoreRefreshSpace();
        // 初始化显示时间
        showTime = restoreAdvShowTime();
        // 初始化版本号
        advVersion = restoreAdvVersion();
        // 初始化 广告 动画
        animType = restoreAdvAnimType();
        // 初始化 广告 个数
        AdvCount = restoreAdvCount();
        // 取到图片的路径
        AdvImgPath = restoreAdvImgPath();
        // 广告展示时间最大是99
        showTime = showTime > 99 ? 99 : showTime;
    }
    /**恢复广告 动画配置类型*/
    private int restoreAdvAnimType() 
    {
        // 0 when absent, which getAnimtion treats as no animation.
        int animType = AdvPref.getInt(ADV_ADV_ANIMTYPE, 0);
        return animType;
    }
    /** 恢复广告 图片个数参数配置*/
    private int restoreAdvCount() 
    {
        // 0 when absent, which sends the user straight on in initSubView.
        int count = AdvPref.getInt(ADV_ADV_COUNT, 0);
        return count;
    }
    /** 恢复广告 缓存文件的路径*/
    private String[] restoreAdvImgPath() 
    {
        String[] path = null;
        String rPath = getAdvSDPath();
        Log.d("BaseAdvert", "get pic path : rPath = " + rPath);
        // File.list gives no guaranteed order, so path order is whatever the file system returns,
        // and showAdver uses the last entry.
        File file = new File(rPath);
        // 文件夹是否存在：
        if (file.exists() && file.isDirectory()) 
        {
            String[] fileNameList = file.list();
            if (fileNameList != null && fileNameList.length > 0) 
            {
                // One path per directory entry, whatever its type; HasImgFlag records that at
                // least one exists.
                path = new String[fileNameList.length];
                for (int i = 0; i < fileNameList.length; i++) 
                {
                    String fileName = fileNameList[i];
                    // 给每个图片提供路径：
                    path[i] = buildImgFileSdPath(fileName);
                    Log.d("BaseAdvert", " show path:" + path[i]);
                }
                HasImgFlag = true;
            } 
            else 
            {
            	// 当广告图片文件夹为空时
                HasImgFlag = false;
                // Missing or empty folder: the ad is skipped and the result stays null, so the
                // adapter's count is 0.
                gotoDiffPage();
            }
        } 
        else 
        {
            HasImgFlag = false;
            gotoDiffPage();
        }
        return path;
    }
    /** 恢复广告 展示时间参数配置*/
    private int restoreAdvShowTime() 
    {
        // 0 when absent; the countdown then shows 0 and the timer stops on its first tick.
        int showtime = AdvPref.getInt(ADV_ADV_SHOWTIME, 0);
        return showtime;
    }
    /** 恢复广告 版本参数配置*/
    private int restoreAdvVersion() 
    {
        int version = AdvPref.getInt(ADV_INFO_VERSION, 0);
        return version;
    }
    /**
     * 根据不同的 语言来 恢复 广告 额外参数 的配置,设置 图片   到 请求网页 的 额外数据
     * 
     * extra_data: [
     *      {"ad_page_url":"..."},
     *      ...
     * ]
     */
    private void restoreExtraParams() 
    {
        // The key is adv_extra_data followed by the language, for example adv_extra_datazh for zh;
        // the empty default skips parsing.
        String jsons = AdvPref.getString(ADV_INFO_EXTRA_DATA + language, "");
        if (jsons.length() > 0) 
        {
            try 
            {
                JSONArray ja = new JSONArray(jsons);
                JSONObject jo = null;
                String string = null;
                int len = ja.length();
                // Arrays are allocated only for a non-empty array, so an empty JSON array leaves
                // them null.
                if (len > 0) 
                {
                    advTitles = new String[len];
                    AdvContents = new String[len];
                    AdvWebUrl = new String[len];
                }
                for (int i = 0; i < len; ++i) 
                {
                    // getJSONObject sits outside the inner try: a non-object element throws
                    // JSONException to the outer catch, leaving that and later links null.
                    jo = ja.getJSONObject(i);
                    try 
                    {
                        // 恢复广告 连接
                        string = jo.getString("ad_page_url");
                        AdvWebUrl[i] = string;
                    } 
                    catch (Exception ex) 
                    {
                        AdvWebUrl[i] = "";
                    }
                }
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            }
        }
    }
    /** 恢复广告 刷新间隔时长参数配置*/
    private int restoreRefreshSpace() 
    {
        // 0 when absent; stored in advRefreshSpace.
        int time = AdvPref.getInt(ADV_INFO_CHECK_TIME, 0);
        return time;
    }
    private void setLayoutParams() {
        // Nothing is built and no countdown starts unless restoreAdvImgPath found files.
        if (HasImgFlag) {
            // -1 is MATCH_PARENT, so the ad container fills the root layout.
            RelativeLayout.LayoutParams viewPagerAttr = new RelativeLayout.LayoutParams(-1, -1);
            if (AdvCount < 1) {
                // 即如果当图片数为小于1时进入 逻辑页面
                gotoDiffPage();
            } else {
                if (AdvCount == 1) {
                    mAdverImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    mAdverImg.setLayoutParams(viewPagerAttr);
                    mRootView.addView(mAdverImg);
                    showAdver();
                } else if (AdvCount > 1) {
                    viewPager.setLayoutParams(viewPagerAttr);
                    mRootView.addView(viewPager);
                    viewPagerAdapter = new ViewPagerAdapter();
                    viewPager.setAdapter(viewPagerAdapter);
                    viewPager.setCycle(false);
                    // Integer division: showTime 10 with 3 ads gives 3 * 1000 = 3000 ms per page;
                    // a showTime below AdvCount gives 0.
                    viewPager.setInterval(showTime / AdvCount * 1000);
                    viewPager.setStopScrollWhenTouch(false);
                    viewPager.startAutoScroll();
                }
            }
            // Band height is a share of screen height: 0.20089787 * 1280 gives 257 pixels.
            RelativeLayout.LayoutParams logoAttr = new RelativeLayout.LayoutParams(-1, -2);
            logoAttr.height = (int) (0.20089787f * ScreenUtil.getScreenHeight());
            logoAttr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLogoLayout.setLayoutParams(logoAttr);
            mLogoLayout.setGravity(Gravity.CENTER);
            mLogoLayout.setBackgroundResource(R.color.black_10);
            mRootView.addView(mLogoLayout);
            // The width and height set below replace the -1 values; every size and margin is
            // scaled from screen height, so a 1280-pixel-high screen gives margins 35, width 123,
            // height 53 and 25 px text converted to sp.
            RelativeLayout.LayoutParams jumpAttr = new RelativeLayout.LayoutParams(-1, -1);
            jumpAttr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            jumpAttr.rightMargin = (int) (ScreenUtil.getScreenHeight() * 0.02734375f);
            jumpAttr.topMargin = (int) (0.02734375f * ScreenUtil.getScreenHeight());
            jumpAttr.width =(int) (0.09609375f * ScreenUtil.getScreenHeight());
            jumpAttr.height = (int) (ScreenUtil.getScreenHeight() * 0.04140625f);
            mJump.setLayoutParams(jumpAttr);
            mJump.setTextColor(getResources().getColor(R.color.white));
            mJump.setBackgroundResource(R.drawable.controls_advertisement_jump_selector);
            mJump.setTextSize(ScreenUtil.px2sp(this,ScreenUtil.getScreenHeight() * 0.01953125f));
            mJump.setClickable(true);
            mJump.setGravity(Gravity.CENTER);
            mJump.setPadding((int) getResources().getDimension(R.dimen.padding_5),
                    (int) getResources().getDimension(R.dimen.padding_5),
                    (int) getResources().getDimension(R.dimen.padding_5),
                    (int) getResources().getDimension(R.dimen.padding_5));
            mJump.setLines(1);
            // Added after the pager and the logo band, so it draws above them in the
            // RelativeLayout.
            mRootView.addView(mJump);
            LinearLayout.LayoutParams logoImgAttr = new LinearLayout.LayoutParams(-2, -2);
            // Both sides come from the screen height, giving a square logo, about 126 pixels on a
            // 1280-pixel-high screen.
            logoImgAttr.height = (int) (ScreenUtil.getScreenHeight() * 0.09876543f);
            logoImgAttr.width = (int) (0.09876543f * ScreenUtil.getScreenHeight());
            logoImgAttr.gravity = Gravity.CENTER;
            mLogoImg.setLayoutParams(logoImgAttr);
            mLogoImg.setImageResource(R.drawable.wujia_advertisement_logo); 
            mLogoLayout.addView(mLogoImg);
            // Countdown starts only after all views exist, since it writes into mJump.
            CountDown();
        }
    }
    /**
     * 展示大图
     */
    private void showAdver() {
        // 给位图设定一个显示的大小，以规定其加载的像素和内存大小
        decodeBitmapSize = new BitmapUtils.DecodeBitmapSize();
        // A full-screen decode size makes large cached images load downsampled.
        decodeBitmapSize.width = ScreenUtil.getScreenWidth();
        decodeBitmapSize.height = ScreenUtil.getScreenHeight();
        if (AdvWebUrl != null && AdvWebUrl.length > 0) {
            // Stores the first link on the view; taps are handled by mlistener, which opens index
            // 0.
            mAdverImg.setTag(AdvWebUrl[0]);
        }
        if (AdvImgPath != null && AdvImgPath.length > 0) {
            // Shows the last cached file, so with several files in the folder only that one
            // appears.
            bitmapUtils.display(mAdverImg, AdvImgPath[AdvImgPath.length - 1],
                    decodeBitmapSize);
        } else {
            gotoDiffPage();
        }
        // Animates only when more than one second remains; getAnimtion builds a fresh object on
        // each call.
        if (getAnimtion() != null && showTime > 1) {
            mAdverImg.startAnimation(getAnimtion());
        }
    }
    /**
     * 显示网页
     */
    private void showWebView(Object tag) {
        if (tag != null) {
            // The tag must be an Integer position; an index past AdvWebUrl or an empty link opens
            // nothing.
            int index = (Integer) tag;
            String url = null;
            if (AdvWebUrl != null && AdvWebUrl.length > index) {
                url = AdvWebUrl[index];
            }
            if (!TextUtils.isEmpty(url)) {
                // Opens the in-app web page with the link, an sn of 0 and the isadv flag set to
                // true.
                Intent intent = new Intent(this, WebPageActivity.class);
                intent.putExtra("com.galmevo.activity.WebPageActivity.url", url);
                intent.putExtra("com.galmevo.activity.WebPage.activity.sn", 0);
                intent.putExtra("com.galmevo.activity.WebPageActivity.isadv", true);
                startActivity(intent);
            }
        }
    }
    @Override
    protected void CallbackHandler(int id, int datalen, int handle_err) {
        super.CallbackHandler(id, datalen, handle_err);
    }
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Only the jump button is handled; cancelling both timer and task stops further ticks
        // before leaving.
        if (v != null && v == mJump) {
            if (null != timer)
                timer.cancel();
            if (null != mTask)
                mTask.cancel();
            gotoDiffPage();
            finish();
        }
    }
    public void gotoDiffPage() 
    {
        // Set first so the countdown and the ad taps cannot start another page after this one.
        isClicked = true;
        String userName= LinkageManager.getInstance().getUserName();
        String email = LnkgUserInfoCache.getLnkgUserEmail();
        // Gesture auth opens only when gestures are supported, enabled for the current user name
        // and a cached email is present; otherwise the list page opens.
        if (ConfigUtils.is_support_gesture
                && ConfigUtils.getGestureStatus(userName)
                && (!TextUtils.isEmpty(email)))
        {
            Intent intent = new Intent(AdvertisementActivity.this, GestureAuthActivity.class);
            startActivity(intent);
            // Only the gesture path finishes here; the list-page path leaves finishing to callers
            // such as the countdown and the jump button.
            finish();
        } 
        else
        {
            gotoWujiaListPage(0);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置广告展示为全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 初始化数据
        initData();
        // initData ran first, so counts, paths and HasImgFlag are ready when the views are built.
        setContentView(R.layout.advertisement_page);
        setTitleVisibility(false);
        // Hides the navigation bar only on devices reported to have one.
        hideBottomBtn();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Recycles the background bitmap only if one is set and still live, then clears the
        // reference.
        if (bitmap_bg != null && !bitmap_bg.isRecycled()) 
        {
            bitmap_bg.recycle();
            bitmap_bg = null;
        }
        // Asks the runtime to collect the released image memory.
        System.gc();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // The Back key returns false without reaching super.onKeyDown; every other key gets the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onPause() 
    {
        // Only the multi-ad pager auto-scrolls; it is paused here and restarted in onResume.
        if (viewPager != null && AdvCount != 1 && viewPager.isAutoScroll()) 
        {
            viewPager.stopAutoScroll();
        }
        super.onPause();
    }
    @Override
    public void onResume() 
    {
        // Restarts only when there is more than one cached image to scroll through.
        if (viewPager != null && AdvCount != 1 && !viewPager.isAutoScroll()
                && viewPagerAdapter != null && viewPagerAdapter.getCount() > 1) 
        {
            viewPager.startAutoScroll();
        }
        super.onResume();
    }
    /**
     * ViewPager 的 适配器类
     */
    class ViewPagerAdapter extends PagerAdapter 
    {
        /**
         * Removes the page view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) 
        {
            container.removeView((View) object);
        }
        /**
         * 页数为 3 且有 5 个子视图时，重新为子视图显示图片
         */
        public void avoidThirdLoopBug() 
        {
            // Runs only with exactly 3 pages and 5 child views; it redisplays only children
            // carrying an Integer tag under R.string.tag_id1, using that tag as the index into
            // AdvImgPath.
            if (getCount() == 3 && viewPager.getChildCount() == 5) 
            {
                String url = null;
                View child = null;
                int count = viewPager.getChildCount();
                Integer tag = null;
                for (int i = 0; i < count; ++i) 
                {
                    child = viewPager.getChildAt(i);
                    if (child.getTag(R.string.tag_id1) != null) 
                    {
                        tag = (Integer) child.getTag(R.string.tag_id1);
                        if (child instanceof ImageView) 
                        {
                            url = null;
                            if (AdvImgPath != null && AdvImgPath.length == 3)
                            {
                                url = AdvImgPath[tag];
                            }
                            if (url != null) 
                            {
                                bitmapUtils.display(child, url, decodeBitmapSize);
                            }
                        }
                    }
                }
            }
        }
        @Override
        public int getCount() 
        {
            // Count comes from the cached files, which can differ from AdvCount.
            return AdvImgPath != null ? AdvImgPath.length : 0;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) 
        {
            String url = null;
            String webUrl = null;
            // Bounds checks leave url or webUrl null for positions past either array.
            if (AdvImgPath != null && AdvImgPath.length > position) 
            {
                url = AdvImgPath[position];
            }
            if (AdvWebUrl != null && AdvWebUrl.length > position)
            {
                webUrl = AdvWebUrl[position];
            }
            View child = buildPagerChild(url, webUrl, position, true);
            // Inserted at index 0 of the container; the returned view is the key isViewFromObject
            // compares.
            container.addView(child, 0);
            return child;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) 
        {
            // Pages are keyed by the view itself.
            return view == object;
        }
    }
    /**
     * 页面 滚动指示器
     */
    class PagerPoint extends View 
    {
        /**
         * Base unit in dp: stroke 2, radius 4, spacing 6; init multiplies each by the screen
         * density.
         */
        private static final int STANDARD_POINT_SIZE = 2;
        private float positionY = 0.9f;// 圆点绘制的中心y (*控件高度)
        private Paint mPaint;
        private Paint mStrokePaint;
        private int selectedColor = 0xff0080ff; // 选中圆点颜色
        /**
         * Stored by setNormalStrokeColor; drawPoints paints the non-selected dots with
         * normalColor.
         */
        private int normalStrokeColor = 0xff808080;
        private int normalColor = 0xffffffff;// 非选中圆点颜色
        private int strokeSize = STANDARD_POINT_SIZE;// 非选中圆点画笔线的大小
        private int pointSize = STANDARD_POINT_SIZE * 2; // 小点的绘制半径
        private int spaceSize = STANDARD_POINT_SIZE * 3; // 指示点的间距
        private int pointNum = 0;// 总的小点个数
        private int curSelected = 0; // 当前选中的小圆点索引
        public PagerPoint(Context context) 
        {
            super(context);
            init(context);
        }
        /**
         * 绘制小圆点
         */
        private void drawPoints(Canvas canvas, int width) 
        {
            // With 3 points, radius 8, spacing 12 and width 300: total = 48 + 24 = 72, the first
            // center is 8 + 114 = 122, and steps of 28 give centers 122, 150 and 178, centering
            // the row.
            int total = pointNum * 2 * pointSize + (pointNum - 1) * spaceSize;
            int spaceTotal = spaceSize + 2 * pointSize;
            canvas.save();
            // Circles are drawn at the origin, so the canvas is moved to each center; adding
            // pointSize turns the row's left edge into the first center.
            canvas.translate(pointSize + (width - total) / 2, 0);
            for (int i = 0; i < pointNum; ++i) 
            {
                if (i != curSelected) 
                {
                    // 非选中的点画实心圆
                    mStrokePaint.setStyle(Paint.Style.FILL);
                    mStrokePaint.setColor(normalColor);
                    canvas.drawCircle(0, 0, pointSize, mStrokePaint);
                } 
                else 
                {
                    mPaint.setColor(selectedColor);
                    canvas.drawCircle(0, 0, pointSize, mPaint);
                }
                canvas.translate(spaceTotal, 0);
            }
            // Undoes the per-dot translations so onDraw's own save and restore stay paired.
            canvas.restore();
        }
        private void init(Context context) 
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // 处理大小的适配
            strokeSize = Math.round(strokeSize * dm.density);
            pointSize = Math.round(pointSize * dm.density);
            spaceSize = Math.round(spaceSize * dm.density);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 实心圆
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(selectedColor);
            mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 空心圆
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(strokeSize);
            mStrokePaint.setColor(normalColor);
        }
        @Override
        protected void onDraw(Canvas canvas) 
        {
            super.onDraw(canvas);
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // Draws only with at least two points, a valid selection and a measured canvas.
            if (width != 0 && height != 0 && pointNum > 1 && curSelected < pointNum) 
            {
                canvas.save();
                // Dots sit at positionY of the height, 90 pixels down in a 100-pixel-high view.
                canvas.translate(0, positionY * height);
                drawPoints(canvas, width);
                canvas.restore();
            }
        }
        /**
         * 设置普通状态下的填充（非选中的圆点填充颜色）
         */
        public void setNormalColor(int normalColor) 
        {
            this.normalColor = normalColor;
        }
        /**
         * 设置普通状态下的描边颜色（非选中的圆点描边颜色）
         */
        public void setNormalStrokeColor(int normalStrokeColor) 
        {
            this.normalStrokeColor = normalStrokeColor;
        }
        /**
         * 设置 设置小圆点的大小
         */
        public void setPointSize(int pointSize) 
        {
            // Taken as pixels with no density scaling; applied at the next redraw, since no
            // invalidate is done here.
            this.pointSize = pointSize;
        }
        /**
         * 选中状态下的颜色（选中圆点的填充和描边颜色）
         */
        public void setSelectedColor(int selectedColor) 
        {
            this.selectedColor = selectedColor;
        }
        /**
         * 设置当前选中的点
         */
        public void setSelectedPoint(int selectedPoint) 
        {
            // Out-of-range indexes are ignored, so setTotalPointNum has to be called first.
            if (selectedPoint < 0 || selectedPoint >= pointNum)
                return;
            this.curSelected = selectedPoint;
            invalidate();
        }
        /**
         * 设置每个圆点的间隔，距离
         */
        public void setSpaceSize(int spaceSize) 
        {
            this.spaceSize = spaceSize;
        }
        public void setStrokeSize(int strokeSize) 
        {
            this.strokeSize = strokeSize;
        }
        /**
         * 设置总的圆点个数
         */
        public void setTotalPointNum(int num) 
        {
            // Negative counts are ignored; the selection resets to 0 if it falls outside the new
            // count.
            if (num >= 0) 
            {
                this.pointNum = num;
            }
            if (curSelected >= pointNum) 
            {
                curSelected = 0; // 重置圆点选择
            }
            invalidate();
        }
    }
}
