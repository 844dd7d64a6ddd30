/*
 * Singleton helper that keeps community and gesture-lock settings in the "config_gesture" store
 * through mSharedPrfHelper from AbsConfigHelper. Each getter returns false, "" or 0 when nothing
 * is stored. isGestureEnabled asks for verification when the user is logged in and the lock is on,
 * or, because && binds tighter than ||, whenever the forget flag is set, even when logged out.
 * onMainPageResume compares the stored user name with the recorded fail name to decide whether to
 * ask the user to set a new gesture. It then clears the forget flag, the verification count and
 * the fail name.
 */
package com.galmevo.community.ui.gesture;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.community.R;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;
import com.galmevo.wukit.storage.helper.UserConfigHelper;

/**
 * 社区设置帮助类
 */
public class CmtyLogicUiUtil extends AbsConfigHelper {

    public static final String KEY_IS_FROM_SPLASH = "key.is.from.splash";
    private static final String KEY_MAIN_PAGE_GUIDE = "cmty.mainpage.guide";

    private static final String USER_CONFIG_NAME = "config_gesture";
    // 手势开关状态
    private static final String KEY_GESTURE_ENABLE = "sp_user." + "key.gesture." + "stauts";
    // 手势密码
    private static final String KEY_GESTURE_PWD = "sp_user." + "key.gesture" + "_pwd";
    // 手势验证次数
    private static final String KEY_GESTURE_AUTH_TIME = "sp_user." + "key.gesture." + "auth.time";
    // 手势密码遗忘标记
    private static final String KEY_IS_GESTURE_FORGETED = "sp_user.key.gesture.forget";
    // 手势失效的用户名
    private static final String KEY_GESTURE_FAIL_NAME = "sp_user.key.gesture.fail.name";
    // 用户名
    private static final String KEY_USER_NAME = "sp_user." + "key." + "user" + ".name";


    /**
     * Compared against the stored verification count in onMainPageResume to choose the dialog
     * text.
     */
    public static final int GESTURE_TRY_TIMES = 5;
    /**
     * volatile so a thread that sees a non-null instance also sees it fully built under
     * double-checked locking.
     */
    private volatile static CmtyLogicUiUtil sInstance = null;

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the check
     * inside the lock stops two threads from both creating an instance. The lock object is
     * UserConfigHelper.class.
     */
    public static CmtyLogicUiUtil getInstance(){
        if (sInstance == null) {
            synchronized (UserConfigHelper.class) {
                if (sInstance == null) {
                    // 双重加锁机制
                    sInstance = new CmtyLogicUiUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private so instances come only from getInstance; the name passed to super selects the
     * storage this helper reads and writes.
     */
    private CmtyLogicUiUtil() {
        super(USER_CONFIG_NAME);
    }

    /**
     * 是否已经展示过社区引导页。
     *
     * @return true ,已展示。
     */
    public boolean isShowMainPageGuide() {
        return mSharedPrfHelper.take(KEY_MAIN_PAGE_GUIDE, false);
    }

    /**
     * 标记已经展示过引导页。
     *
     * @param show true.已展示。
     */
    public void setShowMainPageGuide(boolean show) {
        mSharedPrfHelper.save(KEY_MAIN_PAGE_GUIDE, show);
    }

    /**
     * 获取手势密码开关状态
     */
    public boolean getGestureEnable(){
      return mSharedPrfHelper.take(KEY_GESTURE_ENABLE, false);
    }

    /**
     * 设置手势密码开关状态
     */
    public void setGestureEnable(boolean isOpen) {
        mSharedPrfHelper.save(KEY_GESTURE_ENABLE, isOpen);
    }

    /**
     * 获取手势密码
     * @return 例如： 1，2，3，4
     */
    public String  getGesturePwd(){
        // The pattern is held as a comma-joined string of block ids, matching what
        // CmtyGestureDrawFragment saves.
        return mSharedPrfHelper.take(KEY_GESTURE_PWD, "");
    }

    /**
     * 设置手势密码
     * @param  str 例如： 1，2，3，4
     */
    public void setGesturePwd(String str) {
        mSharedPrfHelper.save(KEY_GESTURE_PWD, str);
    }

    /**
     * 获取手势验证次数
     */
    public int getGestureAuthTime(){
        // Holds a verification count; the draw page resets it to 0 when a new pattern is saved.
        return mSharedPrfHelper.take(KEY_GESTURE_AUTH_TIME, 0);
    }

    /**
     * 设置手势验证次数
     * @param  time
     */
    public void setGestureAuthTime(int time) {
        mSharedPrfHelper.save(KEY_GESTURE_AUTH_TIME, time);
    }

    /**
     * 是否需要手势密码验证
     * @return  true 已登录且开启了手势密码，或者带有手势密码遗忘标记
     */
    public boolean isGestureEnabled() {
        //1. 必须登录才能使用手势
        //2. 手势已设置，成功登录后需要手势密码 -- 或者 需要遗忘手势密码
        return !TextUtils.isEmpty(CmtyMenuUtils.getEmail())
                && !TextUtils.isEmpty(CmtyMenuUtils.getUserName())
                && getGestureEnable()
                || getGestureForget();
    }

    /**
     * 获取手势密码遗忘标记
     */
    public boolean getGestureForget() {
        return mSharedPrfHelper.take(KEY_IS_GESTURE_FORGETED, false);
    }

    /**
     * 设置手势密码遗忘标记
     * @param  forget 手势密码是否需要遗忘
     */
    public void setGestureForget(boolean forget) {
        mSharedPrfHelper.save(KEY_IS_GESTURE_FORGETED, forget);
    }


    /**
     * 设置手势密码失败的用户名
     */
    public void setGestureFailName(String failName) {
        mSharedPrfHelper.save(KEY_GESTURE_FAIL_NAME, failName);
    }

    /**
     * 获取手势密码失败的用户名
     */
    public String getGestureFailName() {
        return mSharedPrfHelper.take(KEY_GESTURE_FAIL_NAME, "");
    }

    /**
     * 获取用户名
     */
    public String getUserName() {
        return mSharedPrfHelper.take(KEY_USER_NAME, "");
    }

    /**
     * 设置用户名
     */
    public void setUserName(String userName) {
        mSharedPrfHelper.save(KEY_USER_NAME, userName);
    }

    /**
     * 主页的 onResume 方法每次都调用
     * @param fragment 用于显示对话框
     */
    public void onMainPageResume(BaseFragment fragment) {
        final Context context = ShareData.sAppContext;
        // Despite the variable name, this is the stored user name; it is matched against the
        // recorded fail name below.
        String failName = CmtyLogicUiUtil.getInstance().getUserName();
        int tryTims = CmtyLogicUiUtil.getInstance().getGestureAuthTime();
        // 手势密码失效的意思就是账号不对，或者次数耗尽
        if (!TextUtils.isEmpty(failName) && failName.equals(CmtyLogicUiUtil.getInstance().getGestureFailName())) {
            // The dialog text depends on the count: with 5 or more, e.g. 5, the failed text is
            // shown; with fewer, e.g. 2, the forget text is shown. Tapping opens the draw page
            // with the app context.
            DialogFactory.buildNotDialog(context.getString(R.string.cmty_gesture_set_title),
                    context.getString(tryTims >= GESTURE_TRY_TIMES ? R.string.cmty_gesture_set_failed_content : R.string.cmty_gesture_set_forget_content), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CmtyGestureDrawFragment.showThisPage(context);
                        }
                    }).show(fragment);
        }
        // 重置所有与手势密码失效有关的设置
        CmtyLogicUiUtil.getInstance().setGestureForget(false);
        // The resets run whether or not the dialog was shown. Clearing the fail name means the
        // dialog appears only once per recorded failure, because the next resume no longer finds a
        // matching name.
        CmtyLogicUiUtil.getInstance().setGestureAuthTime(0);
        CmtyLogicUiUtil.getInstance().setGestureFailName("");
    }
}
