/*
 * Base class for the app's pages built as support-library fragments: it reads launch arguments,
 * drives a fixed startup sequence of subclass hooks, wraps the subclass content in a shared page
 * frame with title bar, error info bar and side drawer, and keeps pages refreshed on resume.
 * onCreate parses arguments, then calls initField and initDatas, and calls setContent only if
 * initDatas succeeded; onCreateView inflates the frame and places the content, onViewCreated calls
 * initView, and the first active resume calls refreshPageUi. Later resumes and visibility changes
 * go through a merged, delayed refresh that reruns initDatas before redrawing. Pages can stack
 * nested child pages in a nest container, hand back presses and key events to child fragments
 * first, and schedule work on the main looper through inner HandlerTask objects tracked in one
 * shared list.
 */
package com.galmevo.base.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.ArrayRes;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Dimension;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.R;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.exception.BaseUiIllParamException;
import com.galmevo.base.msg.Message;
import com.galmevo.base.msg.SampleLevelMessage;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.listener.AbsInterceptOnClickListener;
import com.galmevo.view.widget.TabLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 说明：
 * 1.使用该类作用主要是集合一些通用代码和一些常用方法。<br/><br/>
 * 2.生命周期调用顺序：<br/>
 * => initField
 * => initDatas
 * => setContent
 * => onViewCreated
 * => initView
 * => refreshPageUi
 */
public abstract class BaseFragment extends Fragment implements TabLayout.OnTabVisibleStateListener {
    /** 显示标题栏 */
    public static final String KEY_SHOW_TITLE = "bf.k.st";
    /** 设备handle对象 */
    public static final String KEY_HANDLE = "bf.k.handle";
    /** 分组ID */
    public static final String KEY_BRANCH_ID = "bf.k.branch.id";
    /** 界面标题 */
    public static final String KEY_TITLE = "bf.k.title";
    public static final String KEY_STYLE = "bf.k.style";
    /** 嵌套Fragment */
    public static final String KEY_NEST_FRAGMENT = "bf.k.nest";
    /** 嵌套Fragment透明设置 */
    public static final String KEY_NEST_FRAG_TRANSPARENT = "bf.k.nest.trans";
    /** 嵌套Fragment动画设置 */
    public static final String KEY_NEST_FRAG_ANIM = "bf.k.nest.anim";
    /** Tab子界面标记 */
    public static final String KEY_TAB_CHILD = "bf.k.tab.child";
    /** 强制沉浸式Tab选项 */
    public static final String KEY_FORCE_TAB_IMMERSE = "bf.k.force.tab.immerse";
    /** 界面方向设置 */
    public static final String KEY_ORIENTATION_LAND = "bf.k.orientation.land";
    /** 软键盘模式 */
    public static final String KEY_SOFT_INPUT_MODE = "bf.k.soft.input";
    /** 禁用当前界面异常信息显示，以自定义为主 */
    public static final String KEY_FORBIDDEN_ERR_INFO = "bf.k.fbd.err.info";

    /** 无效软键盘模式 */
    public static final int TYPE_SOFT_INPUT_INVALID = Integer.MAX_VALUE;

    /**
     * Result codes keep the same values as the Activity result constants (-1, 0, 1) and can be
     * passed to setResult, which forwards them to the host activity.
     */
    public static final int RESULT_OK           = -1;
    public static final int RESULT_CANCELED    = 0;
    public static final int RESULT_FIRST_USER  = 1;
    /**
     * Length in milliseconds of the window in which repeated postMergeDelay calls for the same
     * runnable collapse into one run; startReduceDelay measures the remaining delay against it.
     */
    private static final int BSF_DELAY_MERGE_TIME = 2000;

    /**
     * Private copy of the fragment arguments made in initLocalParam, so subclasses can read or add
     * extras without touching the Bundle passed to setArguments; never null after onCreate.
     */
    protected Bundle mExtra;

    // 是否为嵌套页面
    private boolean mNestFragment = false;
    // 嵌套页面已关闭
    private boolean mNestDestroyed = false;
    // 嵌套界面转场动画效果配置项
    private boolean mNestTransparent = false;
    /**
     * Defaults to true, so a nested page slides in and out unless its arguments turn animation
     * off; a transparent nested page skips the animation either way.
     */
    private boolean mNestAnim = true;
    // 是否作为Tab的子界面
    private boolean mIsTabChildPage = false;
    // Tab子界面强制沉浸式显示
    private boolean mImmerseTab = false;
    // Tab子界面标题栏沉浸式
    private boolean mImmerseTitle = false;
    // 应用兼容onResume逻辑处理，见{@link #onCompatResume()}
    private boolean mOnCompatResumeCalled;
    // 嵌套容器与根容器
    private ViewGroup mNestContainer;
    /**
     * Container inside the page frame that receives the subclass content; tab child pages get
     * extra bottom padding here for the tab bar unless immersed.
     */
    private ViewGroup mRootContainer;
    protected View mRootView;
    protected DrawerLayout mDrawerLayout;
    // 标题栏
    protected ControlBarHelper mCtrlBarHelper;
    protected MoreMenuHelper mMoreMenuHelper;
    // 异常信息栏
    protected ErrorInfoBarHelper mInfoBarHelper = new ErrorInfoBarHelper();
    protected ViewGroup mContainer;
    protected boolean mShowTitle;
    protected String mBranchId;
    /**
     * Device handle from KEY_HANDLE; 0 means no device is bound, and getBaseDev() then returns
     * null without querying the factory.
     */
    protected int mHandle;
    protected int mMainColor;

    /**
     * The sentinel means no soft input handling; any other value set before onViewCreated makes it
     * create a SoftInputHelper for the content view.
     */
    private int mSoftInputMode = TYPE_SOFT_INPUT_INVALID;

    private View.OnTouchListener baseOnTouchListener;
    private View.OnLongClickListener baseOnLongClickListener;
    private View.OnClickListener baseOnClickListener;
    /**
     * Handler on the main looper, so every post variant runs its runnable on the UI thread
     * whichever thread schedules it.
     */
    private Handler mPostLoopHandler;
    /**
     * Tasks currently scheduled or looping; a task leaves the list when it finishes, is removed,
     * or all posts are cleared, and a looping task that is no longer listed does not reschedule
     * itself.
     */
    private List<HandlerTask> mPostLoopTasks;
    /**
     * Single instance created in initLocalParam and reused, so postMergeDelay can find the pending
     * task by runnable identity and merge repeated refresh requests.
     */
    private Runnable mEventRefreshRunnable;
    // 已经调用过refresh，表示数据为最新，区别于onResume--onPause不需要刷新
    protected boolean hasCalledRefresh = false;

    private MsgDialogFragment mWaitDialog;
    /**
     * True only while initDatas last returned true (and, after a merged refresh, a view exists);
     * it gates onCreateView, onCompatResume and isPageActive, and is cleared in onDestroy.
     */
    private boolean mPageValid;
    private boolean mViewCreated;
    /**
     * Layout id given through setContentView(int); 0 means none. onDestroyView resets it to 0 so a
     * rebuilt view calls setContent again.
     */
    private int mRootLayout;

    private SoftInputHelper mSoftInputHelper;
    /**
     * Set by onTabVisibleStateChange; false suppresses onCompatResume and makes isPageActive
     * false, for example while a nested child page covers this page.
     */
    private boolean mPagerVisible = true;
    // 禁用异常信息显示
    private boolean mForbiddenErrInfo;

    private String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Reads every launch option from the arguments, with defaults for missing keys (title shown,
     * nest animation on, the other flags off), and creates the helpers and scheduler state used by
     * later lifecycle steps. It runs at the start of onCreate, before initField, so subclasses can
     * already rely on mExtra, mHandle, mBranchId and the title bar helper in initField.
     */
    private void initLocalParam() {
        Bundle args = getArguments();
        if (args != null) {
            mExtra = new Bundle(args);
        } else {
            mExtra = new Bundle();
        }

        // 作为Tab子界面显示标识
        mIsTabChildPage = mExtra.getBoolean(KEY_TAB_CHILD, false);
        mHandle = mExtra.getInt(KEY_HANDLE, 0);
        mShowTitle = mExtra.getBoolean(KEY_SHOW_TITLE,  true);
        mBranchId = mExtra.getString(KEY_BRANCH_ID);
        mNestFragment = mExtra.getBoolean(KEY_NEST_FRAGMENT, false);
        mNestTransparent = mExtra.getBoolean(KEY_NEST_FRAG_TRANSPARENT, false);
        mNestAnim = mExtra.getBoolean(KEY_NEST_FRAG_ANIM, true);
        mImmerseTab = mExtra.getBoolean(KEY_FORCE_TAB_IMMERSE, false);
        mForbiddenErrInfo = mExtra.getBoolean(KEY_FORBIDDEN_ERR_INFO, false);

        mMainColor = ThemeManager.getColor(R.color.comm_main);

        mCtrlBarHelper = new ControlBarHelper(this);
        mPostLoopHandler = new Handler(Looper.getMainLooper());
        mPostLoopTasks = new LinkedList<>();
        // Keeps a helper injected through setMoreMenuHelper before onCreate instead of replacing
        // it.
        if (mMoreMenuHelper == null) {
            mMoreMenuHelper = new MoreMenuHelper(getContext());
        }

        mCtrlBarHelper.setBarBackground(mMainColor);
        mCtrlBarHelper.setVisibility(mShowTitle);
        // The back button is added only when the title bar is shown.
        if (mShowTitle) {
            mCtrlBarHelper.addBackButton();
        }

        // 事件更新runnable，避免创建过多的runnable
        mEventRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // 重新初始化界面数据，界面有效时刷新UI
                mPageValid = initDatas() && getView() != null;
                if (mPageValid) {
                    refreshPageUi(false);
                }
            }
        };

        // The argument value is applied here, so a call to setSoftInputMode from initField or
        // later overrides it.
        setSoftInputMode(mExtra.getInt(KEY_SOFT_INPUT_MODE, TYPE_SOFT_INPUT_INVALID));
    }

    /**
     *  创建一个相同级别Message，设置发送的Sender为自身
     * @return Message对象
     */
    public Message buildSameLevelMessage() {
        return new SampleLevelMessage(this.getClass().getName());
    }

    /**
     * 根据handle获得设备对象
     * @param handle 设备handle
     * @return 设备对象
     */
    public static BaseDev getBaseDev(int handle) {
        // Static lookup through the shared API factory; unlike the instance version it does not
        // treat handle 0 specially.
        return UiShareData.sApiFactory.getDev(handle);
    }

    /**
     * 根据局部变量mHandle获得设备对象
     * @return 设备对象，如果是NULL表示handle无效，或设备已经被清除，或还没有加入列表
     */
    @Nullable
    public final BaseDev getBaseDev() {
        return mHandle != 0 ? UiShareData.sApiFactory.getDev(mHandle) : null;
    }

    /** 设备是否离线检测 */
    protected void checkDevOffline() {
        // Does nothing when no device is bound.
        BaseDev baseDev = getBaseDev();
        if (baseDev != null) {
            checkDevOffline(baseDev);
        }
    }

    /** 设备是否离线检测 */
    protected void checkDevOffline(@NonNull BaseDev baseDev) {
        // The error text stays null when the device is online, so setErrorInfo receives null; the
        // bar is enabled only in the offline case.
        String errTxt = null;
        if (!baseDev.isOnline()) {
            setErrorInfoEnable(true);
            errTxt = ThemeManager.getString(R.string.commom_dev_offline);
        }
        setErrorInfo(errTxt);
    }

    /**
     * 根据局部变量mBranchId获得设备对象
     * <p>注意：方法内部不会判断ID有效性，故调用之前需要调用{@link #isGroupControl}判断
     * @return 子设备对象集合，如果是NULL表示ID对应的子设备已经被清除，或还没有加入列表
     */
    @Nullable
    public final BranchDev getBranchDev() {
        // A null or empty branch id skips the factory lookup and returns null.
        return SysUtils.Text.isEmpty(mBranchId) ? null : UiShareData.sApiFactory.getBranchDevs(mBranchId);
    }

    /**
     * 返回当前Fragment是否是主从控制的子节点
     * @return true-是，false-否
     */
    public boolean isGroupControl() {
        return !SysUtils.Text.isEmpty(mBranchId);
    }

    /**
     * 查找内部Fragment，请注意，内部实现深度优先遍历子Fragment，返回根节点下第一个类名为{@code className}对象
     * @param className Fragment className
     * @return 第一个符合条件的Fragment
     */
    public BaseFragment findFragment(@NonNull String className) {
        // Compares full class names. The search checks this fragment first, then each BaseFragment
        // child's subtree in child manager list order, and returns the first hit; non-BaseFragment
        // children and everything below them are skipped.
        if (this.getClass().getName().equals(className)) {
            return this;
        }

        FragmentManager fm = this.getChildFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        // The child manager's list can be null when no child was ever added.
        if (fragmentList == null) {
            return null;
        }

        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseFragment) {
                BaseFragment result = ((BaseFragment) fragment).findFragment(className);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * 查找内部Fragment，请注意，内部实现深度优先遍历子Fragment
     * @param clazz Class对象
     * @return 第一个符合条件的Fragment，找不到返回NULL
     */
    public BaseFragment findFragment(@NonNull Class<? extends BaseFragment> clazz) {
        return findFragment(clazz.getName());
    }

    /**
     * 获取静态字符串
     * @param res StringRes资源ID
     * @return 字符串
     */
    public static String getStringSafely(@StringRes int res) {
        return ThemeManager.getString(res);
    }

    /**
     * 格式化静态字符串
     * @param res StringRes资源ID
     * @param formatArgs 格式化参数
     * @return 字符串
     */
    public static String getStringSafely(@StringRes int res, Object... formatArgs) {
        return ThemeManager.getString(res, formatArgs);
    }

    @NonNull
    public static String[] getStringArray(@ArrayRes int resId) {
        return ThemeManager.getStringArray(resId);
    }

    public static boolean getBoolean(@BoolRes int resId) {
        return ThemeManager.getBoolean(resId);
    }

    @NonNull
    public static Drawable getDrawable(@DrawableRes int resId) {
        return ThemeManager.getDrawable(resId, null);
    }

    @ColorInt
    public static int getColor(@ColorRes int resId) {
        return ThemeManager.getColor(resId);
    }

    @Dimension
    public static int getDimens(@DimenRes int resId) {
        return ThemeManager.getDimens(resId);
    }

    public static ColorStateList getColorStateList(@ColorRes int resId) {
        return ThemeManager.getColorStateList(resId);
    }

    /** 在页面根布局中查找控件 */
    public final <T extends View> T findViewById(@IdRes int id) {
        // Searches inside the page frame, so it returns null before onCreateView has inflated the
        // frame and after onDestroyView.
        if (null != mDrawerLayout) {
            return mDrawerLayout.findViewById(id);
        }

        return null;
    }

    /** 在指定View中查找控件，View为NULL时在页面根布局中查找 */
    public final <T extends View> T findViewById(View view, @IdRes int id) {
        // A null view falls back to searching the page frame.
        if (view != null) {
            return view.findViewById(id);
        }

        return findViewById(id);
    }

    /**
     * <p>创建Fragment对象的工厂方法
     * <p>注意：请确保该类存在{@code public}类型空构造方法
     * @param className 类全名
     * @return 创建对象
     */
    public static BaseFragment newInstance(@NonNull String className) {
        // Returns null on reflection failures (class missing, no accessible no-arg constructor,
        // abstract class) after printing the stack trace; a class that exists but is not a
        // BaseFragment throws ClassCastException, which is not caught here.
        if (className == null) {
            return null;
        } else {
            try {
                Class clazz = Class.forName(className);
                return (BaseFragment) clazz.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * <p>创建Fragment对象的工厂方法
     * <p>注意：请确保该类存在{@code public}类型空构造方法
     * @param className 类全名
     * @param args 相关参数
     * @return 创建对象，如果为NULL表示对象创建失败
     */
    public static BaseFragment newInstance(@NonNull String className, @NonNull Bundle args) {
        // Arguments are attached only when creation succeeded; a null result is returned as it is.
        BaseFragment fragment = newInstance(className);
        if (fragment != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * <p/>创建一个新的FragmentTransaction。
     * <p/>Add a sub Fragment into the nest container of this page.
     * @param className  Fragment全名称
     * @param args 传入参数
     */
    public final void startSameTaskFragment(String className, Bundle args) {
        // Does nothing until onCreateView has found the nest container. The caller's args Bundle
        // is modified: KEY_NEST_FRAGMENT is set to true so the child's nestFinish removes it from
        // this manager. Example: args with KEY_NEST_FRAG_ANIM false get no slide, while default
        // args make the child slide in from the right.
        FragmentManager fm =  this.getChildFragmentManager();
        if (mNestContainer != null) {
            // 兼容旧嵌套，新的Tab嵌套需要生成不同ID
            mNestContainer.setId(getNestContainerId());
            FragmentTransaction ft = fm.beginTransaction();
            args.putBoolean(KEY_NEST_FRAGMENT, true);
            boolean anim = args.getBoolean(KEY_NEST_FRAG_ANIM, true);
            if (!args.getBoolean(KEY_NEST_FRAG_TRANSPARENT, false)
                && anim) {
                ft.setCustomAnimations(R.anim.fmwk_slide_in_right, R.anim.fmwk_slide_out_left);
            }
            ft.add(getNestContainerId(), BaseFragment.newInstance(className, args));
            // Commits allowing state loss, so a launch after the state has been saved does not
            // throw; the added child can then be missing after a restore.
            ft.commitAllowingStateLoss();
        }
    }

    // 根据不同的Tab状态返回不用的ContainerID
    private int getNestContainerId() {
        return mIsTabChildPage ? R.id.fmwk_base_child_nest_container : R.id.fmwk_base_nest_container;
    }

    /**
     * finish Activity or Fragment which add by startSameTaskFragment(String, Bundle)
     */
    public final void finish() {
        // A nested page removes itself from its parent; any other page finishes the host activity.
        // Both paths cancel this page's posted tasks.
        if (!nestFinish()) {
            finishTask();
        } else {
            // 嵌套关闭了
            removeAllPost();
        }
    }

    /**
     *退出Fragment关联的Activity，而不是近一步调用的子Fragment
     */
    protected final void finishTask() {
        // Cancels posts before finishing so no scheduled runnable fires on the closing page; an
        // activity that is already finishing is not finished again.
        removeAllPost();
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * finish Fragment which add by startSameTaskFragment(String, Bundle)
     * @return 嵌套处理成功
     */
    private boolean nestFinish() {
        // Kit event unregistering happens on every call, even when the method then returns false
        // because the page is not nested.
        if (this instanceof KitEventHandler) {
            ShareData.sKitEventDispatcher.unRegisterEvent((KitEventHandler) this);
        }

        if (this.getParentFragment() == null) {
            return false;
        }

        // 不是嵌套模式，表示不需要兼容父子关系自动删除该Fragment，即嵌套退出
        if (!mNestFragment) {
            return false;
        }

        // Marks the page so that its next onPause resumes the parent page through
        // callParentLifeCycleResume.
        mNestDestroyed = true;
        FragmentManager fm =  this.getFragmentManager();
        if (fm != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // Reverse of the slide used in startSameTaskFragment, again skipped for transparent or
            // non-animated nested pages.
            if (!mNestTransparent && mNestAnim) {
                fragmentTransaction.setCustomAnimations(R.anim.fmwk_slide_in_left, R.anim.fmwk_slide_out_right);
            }

            fragmentTransaction.remove(this);
            fragmentTransaction.commitAllowingStateLoss();
            return true;
        }
        // Without a fragment manager it returns false, letting finish() fall back to finishing the
        // activity.
        return false;
    }

    /**
     * locate root fragment (first level fragment)
     * @return BaseFragment
     */
    public final BaseFragment getRootFragment() {
        // Climbs parents up to the top-level fragment; the cast assumes that fragment is a
        // BaseFragment.
        Fragment fragment = this;
        Fragment parentFragment;
        while ((parentFragment= fragment.getParentFragment()) != null) {
            fragment = parentFragment;
        }
        return (BaseFragment)fragment;
    }

    /**
     * 页面是否处于激活状态，即{@link #isHidden()}={@code false}，{@link #isResumed()}={@code true}
     * @return true-是，false-否
     */
    protected final boolean isPageActive() {
        // Every condition must hold: attached, data init succeeded, not hidden, resumed, view
        // present, activity not finishing, and visible as a tab or pager child. isFinishing() also
        // counts a detached page as finishing.
        return getActivity() != null && isPageInitSuccess()
                && !isHidden() && isResumed() && getView() != null
                && !isFinishing() && mPagerVisible;
    }

    /** 初始化接口，在initDatas之前调用 */
    protected abstract void initField();

    /**
     * Returns whether the page has the data it needs; false in onCreate closes the page through
     * onInitDataFailed, while false in a merged refresh only skips the redraw. It runs again on
     * every merged refresh, so it must be repeatable.
     */
    protected abstract boolean initDatas();
    /** 界面初始化失败的逻辑处理 */
    protected void onInitDataFailed() {
        // The default closes the page through finish(): a nested page is removed, a top-level page
        // finishes its activity.
        Log.Fragment.e("%s onInitDataFailed, handle=%d", getClassName(), mHandle);
        finish();
    }
    /** 逻辑事件处理函数，如果返回{@code true}表示拦截掉，不在交给当前界面内部处理 */
    public boolean handleLocalMessage(@NonNull Message message) {
        return false;
    }

    /** 发送本地消息 */
    public void sendLocalMessage(Message message) {
        // Null messages are logged and dropped; any other message dispatches itself to this
        // fragment.
        if (message == null) {
            Log.Fragment.d("%s can not send empty data", getClassName());
            return;
        }
        message.dispatchFragment(this);
    }

    /**
     * 设置关联Activity的结果
     * @param resultCode resultCode
     * @param data data
     */
    protected void setResult(int resultCode, @Nullable Intent data) {
        // Without an attached activity the result is dropped and only logged.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
        } else {
            Log.Fragment.d("%s invalid fragment, getActivity() is null", getClassName());
        }
    }

    /** 初始化界面控件，在onViewCreated中调用 */
    protected abstract void initView();

    public void doSomeTask(int state) {
    }

    /** 刷新页面内容，即UI界面 */
    public void refreshPageUi() {

    }

    /** 刷新前的一些准备工作 */
    protected void refreshPageUi(boolean isOnResumeCalled) {
        // Marks the data as current, so later resumes go through the merged refresh instead of a
        // direct redraw.
        hasCalledRefresh = true;
        Log.Fragment.d("%s refreshPageUi(%b)", getClassName(), isOnResumeCalled);
        refreshPageUi();
    }

    /** 设置Fragment内容区域，通过setContentView */
    protected abstract void setContent();

    /**
     * 设置界面使用的根布局
     * @param layoutResID layout XML
     */
    protected void setContentView(@LayoutRes int layoutResID) {
        // Only stores the id; onCreateView inflates it into the content container once the frame
        // exists.
        mRootLayout = layoutResID;
    }

    /**
     * 设置界面使用的根View
     * @param view 根View
     */
    protected void setContentView(@NonNull View view) {
        // The view is added to the content container in onCreateView, and this form wins over a
        // layout id.
        mRootView = view;
    }

    /**
     * 设置标题
     * @param res StringRes资源ID
     */
    protected void setTitle(@StringRes int res) {
        setTitle(getStringSafely(res));
    }

    protected void setTitle(CharSequence title) {
        if (mCtrlBarHelper != null) {
            mCtrlBarHelper.setTitle(title);
        } else {
            Log.Fragment.e("ctrlBarHelper instance is null");
        }
    }

    protected void setTitleVisibility(boolean visible) {
        if (mCtrlBarHelper != null) {
            // mShowTitle changes only when the helper exists.
            mShowTitle = visible;
            mCtrlBarHelper.setVisibility(visible);
        } else {
            Log.Fragment.e("ctrlBarHelper instance is null");
        }
    }

    protected final void showShortAlertCenter(@NonNull String message) {
        // Toasts use the shared application context, not the fragment's own context.
        AlertToast.showShortAlertCenter(ShareData.sAppContext, message);
    }

    protected final void showShortAlert(@NonNull String message) {
        AlertToast.showShortAlert(ShareData.sAppContext, message);
    }

    protected final void showAlert(@NonNull String message) {
        AlertToast.showAlert(ShareData.sAppContext, message);
    }

    protected final void showAlertCenter(@NonNull String message) {
        AlertToast.showAlertCenter(ShareData.sAppContext, message);
    }

    protected void dismissWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }

    protected void showWaitDialog(String message) {
        // Any previous wait dialog is dismissed first, so mWaitDialog tracks a single dialog.
        dismissWaitDialog();
        mWaitDialog = DialogFactory.buildMsgDialog(message,
                R.drawable.comm_loading);
        mWaitDialog.setViewHzMode(false);
        mWaitDialog.setStyle((byte) 2);
        mWaitDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
        // One full turn (0 to 359 degrees) around the icon centre every 800 ms, repeated
        // Integer.MAX_VALUE times.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 359,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(800);
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        rotateAnimation.setFillAfter(true);
        mWaitDialog.setAnimation(rotateAnimation);
        // Not cancelable, so back does not close it; it stays until dismissWaitDialog runs, either
        // directly, from onDestroy, or through the timed variant.
        mWaitDialog.setCancelable(false);
        mWaitDialog.show(this);
    }

    protected void showWaitDialog(String msg, int delayMs) {
        showWaitDialog(msg);
        // The auto-dismiss is a tracked post, so removeAllPost (for example in onDestroyView or
        // finish) cancels it, and the dialog then stays until another dismiss.
        postDelay(new Runnable() {
            @Override
            public void run() {
                dismissWaitDialog();
            }
        }, delayMs);
    }

    protected boolean isShowingWaitDialog() {
        // False before any dialog has been shown.
        return mWaitDialog != null && mWaitDialog.isVisible();
    }

    /**
     * 包含标题栏返回，返回按钮以及嵌套Fragment返回事件
     * @return true-已处理返回事件
     */
    boolean localOnBackPressed() {
        // An open side menu consumes the back press before the page's own handling.
        if (mMoreMenuHelper != null && mMoreMenuHelper.isOpen()) {
            mMoreMenuHelper.closeDrawer();
            return true;
        }
        return onBackPressed();
    }
    /** 返回事件处理函数，优先处理子Fragment，当子Fragment都不处理时，在处理该Fragment事件 */
    public boolean onBackPressed() {
        // quit() runs on every back press reaching this page, before it is known whether the press
        // will be consumed.
        if (this instanceof QuitInterface) {
            ((QuitInterface)this).quit();
        }

        if (mMoreMenuHelper != null && mMoreMenuHelper.isOpen()) {
            mMoreMenuHelper.closeDrawer();
            return true;
        }

        UiUtils.View.tryHideSoftInput(getActivity());
        // Children get the back press first, and the first BaseFragment child that consumes it
        // ends the loop. Only if none do does this page try to close itself as a nested page; a
        // top-level page returns false so the caller handles the press.
        FragmentManager fm = this.getChildFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseFragment) {
                    if (((BaseFragment) fragment).localOnBackPressed()) {
                        return true;
                    }
                }
            }
        }

        return nestFinish();
    }

    protected final boolean isFinishing() {
        if (getActivity() != null) {
            return getActivity().isFinishing();
        }
        // A detached fragment counts as finishing.
        return true;
    }

    public boolean isNestFragment() {
        return mNestFragment;
    }

    /**
     * 解析参数并依次调用initField、initDatas、setContent
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.Fragment.d(getClassName(), " onCreate");
        // Arguments are parsed before initField so the fields it sets up are available; setContent
        // is skipped when initDatas fails, because onInitDataFailed closes the page.
        super.onCreate(savedInstanceState);

        // 解析参数
        initLocalParam();

        Log.Fragment.d("%s initField", getClassName());
        initField();
        Log.Fragment.d("%s initData", getClassName());
        // 初始化数据
        mPageValid = initDatas();

        if (mPageValid) {
            Log.Fragment.d("%s setContent", getClassName());
            setContent();
        } else {
            // 关闭界面
            onInitDataFailed();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.Fragment.d("%s start new instance, hashcode= %d", getClassName(), this.hashCode());
        Log.Fragment.d(getClassName(), " onAttach");
    }

    @Override
    public void onDetach() {
        Log.Fragment.d("%s onDetach", getClassName());
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.Fragment.d("%s onCreateView", getClassName());
        // A page whose data init failed gets no view at all.
        if (!isPageInitSuccess()) {
            return null;
        }

        // 视图重建时重新设置内容
        if (mRootView == null && mRootLayout == 0) {
            // onDestroyView clears both, so a recreated view, for example after returning from the
            // back stack, asks the subclass for its content again.
            setContent();
        }

        mContainer = container;
        // The findViewById calls below depend on mDrawerLayout being assigned here, because they
        // search inside it.
        mDrawerLayout = (DrawerLayout) inflater.inflate(R.layout.fmwk_layout_base_page, mContainer, false);
        mRootContainer = findViewById(R.id.fmwk_fl_container);
        // 嵌套透明背景
        if (mNestTransparent) {
            mDrawerLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        mNestContainer = findViewById(R.id.fmwk_fl_nest_container);
        mInfoBarHelper.attachToRootView(this, mDrawerLayout);

        // Tab child pages reserve the tab bar height at the bottom unless forced immersive; left
        // and right padding become 0 and the top padding is kept.
        if (mIsTabChildPage && !mImmerseTab) {
            mRootContainer.setPadding(0, mRootContainer.getPaddingTop(),
                    0, ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        }

        if (mIsTabChildPage) {
            mInfoBarHelper.resetDimViewPadding();
        }

        // Tab child pages make the title bar force top padding on its container unless the title
        // was set immersive beforehand through setImmerseTitle.
        if (mIsTabChildPage && !mImmerseTitle) {
            mCtrlBarHelper.setForceContainerPaddingTopEnable(true);
        } else {
            mCtrlBarHelper.setForceContainerPaddingTopEnable(false);
        }
        mCtrlBarHelper.setContainer(mDrawerLayout);
        // Locked closed so the user cannot swipe the drawer open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Only top-level pages that are not tab children bind the more menu to the drawer; nested
        // and tab child pages leave it unbound.
        if (!mNestFragment && !mIsTabChildPage) {
            mMoreMenuHelper.setDrawerLayout(mDrawerLayout, getChildFragmentManager());
        }

        if (mRootView != null) {
            mRootContainer.addView(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (mRootLayout != 0) {
            try {
                inflater.inflate(mRootLayout, mRootContainer, true);
            } catch (Exception e) {
                throw new BaseUiIllParamException("case class " + getClassName() + "\n" + e.getMessage());
            }
            // With attachToRoot true, inflate returns the container itself, so the content root is
            // taken as the container's last child.
            mRootView = mRootContainer.getChildAt(mRootContainer.getChildCount() - 1);
        } else {
            // Neither content form was set by setContent, so the page cannot be built.
            throw new BaseUiIllParamException("need call setContent(View) or setContent(int) first!");
        }

        return mDrawerLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.Fragment.d("%s onViewCreated", getClassName());
        // initView runs only when content exists, and hasCalledRefresh is reset so the first
        // active resume after each view creation redraws directly through refreshPageUi(true).
        if (mRootView != null) {
            if (mSoftInputMode != TYPE_SOFT_INPUT_INVALID) {
                mSoftInputHelper = SoftInputHelper.newInstance(mRootView);
            }
            initView();
            mViewCreated = true;
            hasCalledRefresh = false;
        } else {
            Log.Fragment.d("%s mRootView is null", getClassName());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.Fragment.d("%s onActivityCreated", getClassName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.Fragment.d("%s onStart", getClassName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A nested page that has not refreshed yet pauses its parent and marks it invisible, so
        // the covered parent stops its refresh tasks while the child is on top.
        if (mNestFragment && !hasCalledRefresh) {
            // 回调父界面的Pause
            callParentLifeCyclePause();
        }

        // Pages hidden in a pager or whose data init failed skip the compat resume.
        if (mPagerVisible && isPageInitSuccess()) {
            onCompatResume();
        }
        Log.Fragment.d("%s onResume", getClassName());
    }

    /**
     * 应用兼容逻辑处理函数，页面激活时刷新网络状态并刷新界面
     */
    public void onCompatResume() {
        // The flag is set even when the page then turns out inactive, so the matching onPause
        // still runs onCompatPause.
        mOnCompatResumeCalled = true;
        if (!isPageActive()) {
            return;
        }
        Log.Fragment.d("%s onCompatResume", getClassName());
        UserAnalysisAgent.LifeCycle.onCompatResume(this);
        refreshNetWorkStat();
        // Example: the first visible resume after onViewCreated finds hasCalledRefresh false and
        // redraws at once; a later resume finds it true and requests a merged refresh, which
        // reloads data first.
        if (hasCalledRefresh) {
            onRefreshDataAndUiEvent();
        } else {
            // 首次进入界面，直接刷新界面
            refreshPageUi(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            UiUtils.View.tryHideSoftInput(getActivity());
        }

        // A compat pause only pairs with a preceding compat resume.
        if (mOnCompatResumeCalled) {
            // 兼容处理
            onCompatPause();
        }

        // A nested page that closed itself through nestFinish hands visibility and resume back to
        // its parent on its way out.
        if (mNestFragment && mNestDestroyed) {
            // 回调父界面的Resume
            callParentLifeCycleResume();
        }
        Log.Fragment.d("%s onPause", getClassName());
    }

    /**
     * 应用兼容逻辑处理函数，取消待执行的刷新任务
     */
    public void onCompatPause() {
        mOnCompatResumeCalled = false;
        // Cancels a pending merged refresh so it does not fire while the page is paused.
        removePost(mEventRefreshRunnable);
        UserAnalysisAgent.LifeCycle.onCompatPause(this);
        Log.Fragment.d("%s onCompatPause", getClassName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.Fragment.d("%s onStop", getClassName());
    }

    @Override
    public void onDestroyView() {
        Log.Fragment.d("%s onDestroyView", getClassName());
        // Posted tasks may reference the views released below, so they are cancelled first.
        removeAllPost();
        mRootView = null;
        mDrawerLayout = null;
        mContainer = null;
        // Reset so the next onCreateView calls setContent again.
        mRootLayout = 0;
        mViewCreated = false;
        SoftInputHelper.resetInstance(mSoftInputHelper);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.Fragment.d("%s onDestroy", getClassName());
        // Marks the page invalid so isPageActive is false for any late callback.
        mPageValid = false;
        dismissWaitDialog();
        // Repeats the unregistering done in nestFinish, for pages that never went through
        // finish().
        if (this instanceof KitEventHandler) {
            ShareData.sKitEventDispatcher.unRegisterEvent((KitEventHandler) this);
        }

        super.onDestroy();
    }

    /**
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.Fragment.d("%s Fragment requestCode=%d, resultCode=%d, data=%s", getClassName(),
                requestCode, resultCode, String.valueOf(data));
    }

    /**
     * 界面控件是否已创建
     * @return true-已调用initView
     */
    public final boolean isCreatedView() {
        // True from onViewCreated (when content exists) until onDestroyView.
        return mViewCreated;
    }

    protected void setErrorInfo(String tipStr) {
        mInfoBarHelper.setErrorInfo(tipStr);
    }
    /** 设置异常信息栏的显示 */
    protected void setErrorInfoEnable(boolean enable) {
        mInfoBarHelper.setErrorInfoEnable(enable);
    }
    /**
     * 设置异常信息栏的底部View
     * @param enable true-设置底部View显示，false-显示异常信息栏
     * @param clickListener 底部View点击事件
     */
    protected void setErrorInfoDimEnable(boolean enable, View.OnClickListener clickListener) {
        mInfoBarHelper.setErrorInfoDimEnable(enable, clickListener);
    }

    protected void post(@NonNull Runnable runnable) {
        // Even from the main thread it runs on a later pass of the main loop, not inline.
        HandlerTask task = new HandlerTask(runnable);
        task.start();
    }

    protected void postDelay(@NonNull Runnable runnable, long delay) {
        HandlerTask task = new HandlerTask(runnable);
        task.startDelay(delay);
    }

    /**
     * The first call with needRunNow runs the runnable at once and schedules a disabled
     * placeholder task that fires after delayMs and does nothing; calls arriving while that task
     * is pending enable it and reschedule it for the end of the window opened by the first call.
     * Example with 2000 ms: run at t=0, a call at t=500 gets delay 2000-500=1500, a call at t=800
     * gets 1200, so both collapse into one run at t=2000.
     */
    protected void postMergeDelay(@NonNull Runnable runnable, int delayMs, boolean needRunNow) {
        HandlerTask handlerTask = getPostTask(runnable);
        if (handlerTask != null) {
            // 已有待运行的任务，合并为一次执行
            handlerTask.setEnable(true);
        } else {
            if (needRunNow) {
                runnable.run();
            }
            handlerTask = new HandlerTask(runnable);
            // 立即执行的任务不要时间任务执行
            handlerTask.setEnable(!needRunNow);
        }

        handlerTask.startReduceDelay(delayMs);
    }

    private HandlerTask getPostTask(@NonNull Runnable runnable) {
        // Tasks are compared by runnable identity, so the same Runnable instance must be passed
        // each time for calls to merge.
        if (mPostLoopTasks != null && !mPostLoopTasks.isEmpty()) {
            for (HandlerTask task : mPostLoopTasks) {
                if (task.isThisTask(runnable)) {
                    return task;
                }
            }
        }

        return null;
    }

    protected void postLoop(@NonNull Runnable runnable, long delay, long intervalTime) {
        HandlerTask task = new HandlerTask(runnable);
        task.startDelayLoop(delay, intervalTime);
    }

    protected void postLoopTimes(@NonNull Runnable runnable, long delay, long intervalTime, int times) {
        HandlerTask task = new HandlerTask(runnable);
        task.startDelayLoop(delay, intervalTime, times);
    }

    protected void removePost(Runnable runnable) {
        // Only the first task wrapping this runnable is stopped and removed.
        if (mPostLoopTasks == null || runnable == null) {
            return;
        }
        for (int i = 0; i < mPostLoopTasks.size(); i++) {
            HandlerTask handlerTask = mPostLoopTasks.get(i);
            if (handlerTask.isThisTask(runnable)) {
                handlerTask.stop();
                handlerTask.clearInList();
                break;
            }
        }
    }

    protected void removeAllPost() {
        if (mPostLoopTasks != null) {
            // Only stop() is called inside the loop, since removing entries here would modify the
            // list during iteration; the list is cleared once afterwards.
            for (HandlerTask handlerTask : mPostLoopTasks) {
                handlerTask.stop();
            }
            mPostLoopTasks.clear();
        }
    }

    // 延时执行工作线程
    private class HandlerTask implements Runnable {
        /**
         * Wrapped runnable, compared by identity in isThisTask.
         */
        private Runnable mTask;
        /**
         * Count of completed runs of the wrapped runnable; restarting the task does not reset it.
         */
        private int mCounter;
        private int mTimes;
        private long mIntervalTime;
        private boolean mRunning;
        private boolean mEnable = true;
        /**
         * Elapsed-realtime start of the merge window; 0 means no window yet, and it is set only
         * once per task object.
         */
        private long mReduceDelayStart;

        private HandlerTask(@NonNull Runnable task) {
            mTask = task;
        }

        private void clearInList() {
            if (mPostLoopTasks != null) {
                mPostLoopTasks.remove(this);
            }
        }

        private boolean isThisTask(Runnable runnable) {
            return mTask == runnable;
        }

        private void startDelay(long delay) {
            // An interval of 0 means a single run.
            startDelayLoop(delay, 0);
        }

        private void startDelayLoop(long delay, long intervalTime) {
            // Cancels any pending callback and removes the task from the list first, so a
            // restarted task has at most one pending callback and one list entry.
            stop();
            clearInList();
            mIntervalTime = intervalTime;
            mRunning = true;
            mPostLoopHandler.postDelayed(this, delay);
            mPostLoopTasks.add(this);
        }

        private void startDelayLoop(long delay, long intervalTime, int times) {
            mTimes = times;
            startDelayLoop(delay, intervalTime);
        }

        public void setEnable(boolean enable) {
            mEnable = enable;
        }

        public void start() {
            startDelay(0);
        }

        /**
         * The first call on a task uses the given delay and opens the window; later calls ignore
         * delayTimeMs and wait out the rest of the 2000 ms window. Example: a window opened 600 ms
         * ago gives 2000-600=1400 ms, one opened 2500 ms ago gives -500, which is clamped to 0, so
         * the task runs at once.
         */
        public void startReduceDelay(long delayTimeMs) {
            long actualDelayTime;
            if (mReduceDelayStart == 0) {
                // 执行第一次
                actualDelayTime = delayTimeMs;
                mReduceDelayStart = SystemClock.elapsedRealtime();
            } else {
                // 合并时间窗口内剩余的延迟执行时间
                actualDelayTime = BSF_DELAY_MERGE_TIME - (SystemClock.elapsedRealtime() - mReduceDelayStart);
                if (actualDelayTime < 0 || actualDelayTime > BSF_DELAY_MERGE_TIME) {
                    actualDelayTime = 0L;
                }
            }
            startDelayLoop(actualDelayTime, 0);
        }

        public void stop() {
            if (mPostLoopHandler != null) {
                // Resets interval and run limit along with the pending callback; the task stays
                // listed until clearInList.
                mPostLoopHandler.removeCallbacks(this);
                mRunning = false;
                mIntervalTime = 0;
                mTimes = 0;
            }
        }

        @Override
        public void run() {
            // A disabled task skips its runnable but still goes through the loop check and cleanup
            // below.
            if (mRunning && mEnable) {
                mTask.run();
                mCounter++;
                Log.Fragment.d("%s post run done, counter=%d", getClassName(), mCounter);
            }

            // Repeats only while an interval is set and the task is still listed; with mTimes 0 it
            // repeats without limit, otherwise while mCounter is below mTimes.
            if (mIntervalTime > 0 && mPostLoopTasks.contains(this)) {
                if (mTimes == 0 || mCounter < mTimes) {
                    mPostLoopHandler.postDelayed(this, mIntervalTime);
                    Log.Fragment.d("%s post loop", getClassName());
                    return;
                }
            }
            // Single runs and finished loops leave the list here.
            mRunning = false;
            clearInList();
        }
    }

    public void openDrawer() {
        if (mMoreMenuHelper != null) {
            mMoreMenuHelper.openDrawer();
        }
    }

    /**
     * An injected helper replaces the current one, and the error info bar is disabled at the same
     * time.
     */
    void setMoreMenuHelper(MoreMenuHelper moreMenuHelper) {
        if (moreMenuHelper != null) {
            mMoreMenuHelper = moreMenuHelper;
            setErrorInfoEnable(false);
        }
    }
    @Nullable
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        // Uses the overridden getContext, which falls back to the activity and then the
        // application context, so registration does not depend on the fragment being attached.
        Context context = getContext();
        if (context != null) {
            return context.registerReceiver(receiver, filter);
        } else {
            return null;
        }
    }

    @Nullable
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
                                   @Nullable String broadcastPermission, @Nullable Handler scheduler) {
        Context context = getContext();
        if (context != null) {
            return context.registerReceiver(receiver, filter, broadcastPermission, scheduler);
        }
        return null;
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private boolean isPageInitSuccess() {
        return mPageValid;
    }

    /**
     * Matches simple class names of direct children only, unlike findFragment, which compares full
     * names and recurses.
     */
    protected final boolean isExistChildFragment(String className) {
        FragmentManager fm = this.getChildFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        if (null == fragmentList || fragmentList.isEmpty()) {
            return false;
        }
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.getClass().getSimpleName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    protected int getLayoutOrientation() {
        if (getActivity() != null) {
            // Returns the undefined orientation when detached.
            return getResources().getConfiguration().orientation;
        }
        return Configuration.ORIENTATION_UNDEFINED;
    }

    protected void setLayoutOrientation(int orientation) {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    /**
     * All views share one lazily created listener; the callbacks receive the view and must tell
     * the views apart themselves.
     */
    protected void setOnTouchListener(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnTouchListener(getBaseOnTouchListener());
            }
        }
    }

    protected void setOnClickListener(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(getBaseOnClickListener());
            }
        }
    }

    protected void setOnClickLongListener(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnLongClickListener(getBaseOnLongClickListener());
            }
        }
    }

    protected View.OnTouchListener getBaseOnTouchListener() {
        if (baseOnTouchListener == null) {
            baseOnTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return baseViewOnTouchListenerCallBack(v, event);
                }
            };
        }
        return baseOnTouchListener;
    }

    protected View.OnLongClickListener getBaseOnLongClickListener() {
        if (baseOnLongClickListener == null) {
            baseOnLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    return baseViewOnLongClickListenerCallBack(v);
                }
            };
        }
        return baseOnLongClickListener;
    }

    protected View.OnClickListener getBaseOnClickListener() {
        if (baseOnClickListener == null) {
            // One click listener instance is reused, and its click is routed to
            // baseViewOnClickListerCallBack.
            baseOnClickListener = new AbsInterceptOnClickListener() {
                @Override
                public void onClick0(View v) {
                    baseViewOnClickListerCallBack(v);
                }
            };
        }
        return baseOnClickListener;
    }

    protected boolean baseViewOnTouchListenerCallBack(View v, MotionEvent event) {
        return false;
    }

    protected boolean baseViewOnLongClickListenerCallBack(View v) {
        return false;
    }

    protected void baseViewOnClickListerCallBack(View v) {

    }
    // 触发父界面Pause回调逻辑
    private void callParentLifeCyclePause() {
        // Assumes the parent is a BaseFragment; any other parent type makes the cast throw
        // ClassCastException.
        if (this.getParentFragment() != null) {
            BaseFragment baseFragment = (BaseFragment) this.getParentFragment();
            // 停止刷新任务
            baseFragment.onLifeCyclePause();
            baseFragment.onTabVisibleStateChange(false);
        }
    }
    // 触发父界面Resume回调逻辑
    private void callParentLifeCycleResume() {
        if (this.getParentFragment() != null) {
            BaseFragment baseFragment = (BaseFragment) this.getParentFragment();
            // Mirrors the pause path: the parent becomes visible again before its resume runs,
            // because onResume skips the compat resume while mPagerVisible is false.
            baseFragment.onTabVisibleStateChange(true);
            baseFragment.onLifeCycleResume();
        }
    }
    protected void onLifeCyclePause() {
        Log.Fragment.d("%s onLifeCyclePause", getClassName());
        // Calls this page's own onPause logic directly, outside the framework lifecycle, so a
        // covered parent hides the soft input and cancels its refresh tasks.
        onPause();
    }

    protected void onLifeCycleResume() {
        Log.Fragment.d("%s onLifeCycleResume", getClassName());
        // Likewise runs onResume directly, so the parent's compat resume and refresh happen when
        // its nested child closes.
        onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.Fragment.d("%s onHiddenChanged hidden=%B", getClassName(), hidden);
        super.onHiddenChanged(hidden);
        // 页面激活时刷新数据和界面
        if (isPageActive()) {
            // Shown again and active, the page requests a merged refresh; hiding triggers nothing
            // here.
            onRefreshDataAndUiEvent();
        }
    }

    /**
     * 更新数据及界面回调通知事件，合并时间窗口内的多次刷新
     */
    protected final void onRefreshDataAndUiEvent() {
        Log.Fragment.d("%s onRefreshDataAndUiEvent", getClassName());
        // With needRunNow true, the first request refreshes at once and further requests within
        // 2000 ms merge into one trailing refresh.
        postMergeDelay(mEventRefreshRunnable, BSF_DELAY_MERGE_TIME, true);
    }

    public void refreshNetWorkStat() {
        String err = null;
        // Only the DISABLE state counts as offline; any other state passes null.
        if (SysUtils.Net.getNetState() == NetUtil.NetState.DISABLE) {
            err = ThemeManager.getString(R.string.bsvw_comm_net_err);
        }
        setErrorInfo(err);
    }

    @Override
    public void onTabVisibleStateChange(boolean isVisibleToUser) {
        // Only stores the flag; it takes effect at the next isPageActive check or onResume.
        mPagerVisible = isVisibleToUser;
    }

    protected final void setSoftInputMode(int softInputMode) {
        // Read only in onViewCreated, so changes after the view exists have no effect until the
        // view is recreated.
        mSoftInputMode = softInputMode;
    }

    protected void setBackgroundColor(@ColorInt int color) {
        // No-op before content exists and after onDestroyView.
        if (mRootView != null) {
            mRootView.setBackgroundColor(color);
        }
    }

    protected void setBackgroundImage(@DrawableRes int res) {
        if (mRootView != null) {
            mRootView.setBackgroundResource(res);
        }
    }

    protected void setImmerseTitle(boolean immerse) {
        // The title bar is updated at once; the stored flag is read again in the next onCreateView
        // for the container padding.
        mImmerseTitle = immerse;
        mCtrlBarHelper.setImmerseTitle(mImmerseTitle);
    }

    protected void setImmerseTab(boolean immerseTab) {
        // Read only in onCreateView, so it must be set before the view is created, for example in
        // initField.
        mImmerseTab = immerseTab;
    }

    protected boolean isForbiddenErrInfo() {
        return mForbiddenErrInfo;
    }

    public MoreMenuHelper getMoreMenuHelper() {
        return mMoreMenuHelper;
    }

    /** 显示异常信息条 */
    protected ErrorInfoBarHelper getErrorInfoBar() {
        return mInfoBarHelper;
    }

    /** 标题栏控制 */
    public ControlBarHelper getBarHelper() {
        return mCtrlBarHelper;
    }

    /** 获取界面的根目录容器，用于增加界面的修饰 */
    protected ViewGroup getRootView() {
        // Returns the content container inside the frame, not mRootView.
        return mRootContainer;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to child BaseFragments in list order and the first that handles one wins;
        // the default result is false, so the caller handles the key.
        FragmentManager fm = this.getChildFragmentManager();
        if (fm != null) {
            List<Fragment> fragmentList = fm.getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof BaseFragment) {
                        if (((BaseFragment) fragment).onKeyDown(keyCode, event)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @NonNull
    public ErrorInfoBarHelper getErrorInfoBarHelper() {
        return mInfoBarHelper;
    }

    @Override
    @NonNull
    public Context getContext() {
        // Falls back to the activity and then to the shared application context, so the result is
        // non-null whenever that shared context is set.
        Context context = super.getContext();
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = ShareData.sAppContext;
        }
        return context;
    }

    public int getHandle() {
        return mHandle;
    }
}
