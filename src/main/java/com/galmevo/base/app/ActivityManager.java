/*
 * Keeps a process-wide registry of open activities as weak references in the order they were
 * added, so the first entry is treated as the bottom of the stack and the last as the top. Lookups
 * by activity class, fragment or fragment class name walk a snapshot of the activities that are
 * still reachable, from bottom to top, and return the first match. Separately, a page counter
 * moved by onPageStart and onPageStop decides whether the app counts as in the background, and
 * ignoreThisJump and recover add and later remove one extra count around a jump. appExit tears
 * down requests, modules, services, pages and threads before killing the process.
 */
package com.galmevo.base.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SinglePixelActivity;
import com.galmevo.wukit.ModuleManager;
import com.galmevo.wukit.ServiceManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.daemon.DaemonHelper;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.https.CommHttpsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity 管理器
 *
 */
public final class ActivityManager {
    /**
     * Created eagerly when the class loads; the constructor is private, so this is the only
     * instance.
     */
    private static ActivityManager sInstance = new ActivityManager();

    // activity 列表
    private List<ActivityPage> mListActivity;
    // activity页面个数，用于统计后台
    private int mActivPageCount;
    // 忽略跳转标志
    private boolean isIgnored;

    private ActivityManager() {
        mActivPageCount = 0;
        isIgnored = false;
        mListActivity = new LinkedList<ActivityPage>();
    }

    /**
     * 获取单例对象
     * @return 单例对象
     */
    public static ActivityManager getInstance() {
        return sInstance;
    }

    /**
     * 遍历现有的activity, 将还未finish的添加到list中
     *
     * @return activity列表
     */
    @NonNull
    private List<BaseActivity> liveActivities() {
        // Entries whose activity has been collected are skipped here but stay in mListActivity
        // until removed.
        List<BaseActivity> list = new ArrayList<BaseActivity>();
        for (ActivityPage ap : mListActivity) {
            BaseActivity ac = ap.get();
            if (ac != null)
                list.add(ac);
        }
        return list;
    }

    /**
     * 添加一个activity
     *
     * @param activity 待添加的activity, 实际只会持有一个弱引用, 不会影响内存回收
     */
    public void add(@NonNull final BaseActivity activity) {
        ActivityPage activityPage = new ActivityPage(activity);
        // ActivityPage equality compares the referenced activities, so adding the same activity
        // again keeps a single entry.
        if (!mListActivity.contains(activityPage)) {
            mListActivity.add(activityPage);
        }
    }

    /** 结束应用, 关闭所有页面和相关的服务 */
    public void appExit() {
        //取消网络请求
        CommHttpsHelper.getInstance().cancelAllRequest();
        // 停止守护进程
        if (ShareData.sAppContext != null && !BsLogicUtils.Apk.isApkDebuggable()) {
            // The daemon is left running for debuggable builds and when no application context has
            // been set.
            DaemonHelper.stopDaemon(ShareData.sAppContext);
        }
        // 释放所有组件
        ModuleManager.getInstance().releaseAllModules();
        // 停止所有服务
        ServiceManager.getsInstance().stopAllService();
        // 关闭所有界面
        if (!mListActivity.isEmpty()) {
            // Also clears the list, so later lookups find nothing.
            finishAllActivity();
        }
        // 透明activity
        if (SinglePixelActivity.mSinglePixelAlive != null) {
            SinglePixelActivity.mSinglePixelAlive.finishActivity();
        }
        // 结束所有线程
        ThreadManager.getInstance().release();

        // 停止用户分析服务
        UserAnalysisAgent.onKillProcess(ShareData.sAppContext);
        // 停止进程
        android.os.Process.killProcess(android.os.Process.myPid());
        // 退出应用
        System.exit(0);
    }

    /**
     * 判断是否包含某类界面
     * @param cls 界面类
     * @return true:包含
     */
    public boolean containActivity(Class<? extends BaseActivity> cls) {
        // Only an exact class match counts; subclasses of cls are not found.
        return findActivityByClass(cls) != null;
    }

    /**
     * 获取所有界面debug信息
     * @return 调试信息
     */
    public String dumpInfo() {
        StringBuilder info = new StringBuilder();
        // The count includes entries whose activity has been collected; those print as "instance
        // is null".
        info.append("Activity num ").append(mListActivity.size()).append("\n");

        for (ActivityPage ap : mListActivity) {
            info.append(ap.toString()).append("\n");
        }

        return info.toString();
    }

    /**
     * 找到指定类型的activity
     *
     * @param cls 指定类型
     * @return 成功则返回该类型的某个activity, 否则返回null
     */
    public BaseActivity findActivityByClass(Class<? extends BaseActivity> cls) {
        // A null class returns null without scanning.
        if (cls != null) {
            List<BaseActivity> list = liveActivities();
            for (BaseActivity ac : list) {
                if (ac.getClass() == cls) {
                    return ac;
                }
            }
        }

        return null;
    }

    /**
     * 找到单Fragment的activity
     *
     * @param fragmentClz fragment类型
     * @return activity
     */
    public BaseActivity findBySingleFragment(@NonNull Class<? extends BaseFragment> fragmentClz) {
        return findBySingleFragment(fragmentClz.getName());
    }

    /**
     * 找到单Fragment的activity
     *
     * @param fragmentClzPath fragment类全路径
     * @return activity
     */
    public BaseActivity findBySingleFragment(@NonNull String fragmentClzPath) {
        List<BaseActivity> list = liveActivities();
        for (BaseActivity ac : list) {
            // Which activity counts as holding the fragment is decided by isThisActivity; the
            // bottom-most match wins.
            if (ac.isThisActivity(fragmentClzPath))
                return ac;
        }

        return null;
    }

    /**
     * 通过类获取 Fragment实例
     *
     * @param fragmentClz 待获取的类
     * @return 依托的activity中的 fragment, 没有开启则返回null
     */
    public BaseFragment findFragment(@NonNull Class<? extends BaseFragment> fragmentClz) {
        return findFragment(fragmentClz.getName());
    }

    /**
     * 通过类路径获取 Fragment实例
     *
     * @param fragmentClzPath 全路径类名
     * @return 依托的activity中的 fragment, 没有开启则返回null
     */
    public BaseFragment findFragment(@NonNull String fragmentClzPath) {
        List<BaseActivity> list = liveActivities();
        for (BaseActivity ac : list) {
            // 在此 activity 中寻找 该类
            BaseFragment fragment = ac.findFragment(fragmentClzPath);
            if (null != fragment) {
                return fragment;
            }
        }

        return null;
    }

    /**
     * 关闭所有界面
     */
    public void finishAllActivity() {
        // Every entry is finished, then the list is emptied, including entries whose activity was
        // already collected.
        for (ActivityPage ap : mListActivity) {
            BaseActivity curPage = ap.get();
            if (curPage != null) {
                curPage.finish();
            }
        }
        mListActivity.clear();
    }

    public void finishSingleFragmentActivity(Class<? extends BaseFragment> fragmentClz) {
        finishSingleFragmentActivity(fragmentClz.getName());
    }

    public void finishSingleFragmentActivity(String fragmentClz) {
        BaseActivity baseActivity = findBySingleFragment(fragmentClz);
        // An activity already finishing is not asked to finish again; with no match nothing
        // happens.
        if (baseActivity != null && !baseActivity.isFinishing()) {
            baseActivity.finish();
        }
    }

    /**
     * 获取所有 activity
     *
     * @return 返回列表
     */
    public List<BaseActivity> getAllActivity() {
        // Returns a new list, so changing it does not change the registry.
        List<BaseActivity> actList = new ArrayList<BaseActivity>();
        for (ActivityPage ap : mListActivity) {
            BaseActivity curPage = ap.get();
            if (null != curPage)
                actList.add(curPage);
        }
        return actList;
    }

    /**
     * 获取栈底的activity
     * @return 返回栈底的activity, 没有则返回null
     */
    @Nullable
    public BaseActivity getBottomActivity() {
        if (mListActivity.size() > 0) {
            // Can still return null while the list is non-empty, when the bottom entry's activity
            // has been collected.
            return mListActivity.get(0).get();
        } else {
            return null;
        }
    }

    /**
     * 获取栈底Activity的根Fragment
     * @return 根Fragment
     */
    @Nullable
    public BaseFragment getBottomFragment() {
        if (mListActivity.size() > 0) {
            BaseActivity activity = mListActivity.get(0).get();
            if (activity != null) {
                return activity.getRootFragment();
            }
        }

        return null;
    }

    /**
     * 获取栈顶的activity
     * @return 返回栈顶的activity, 没有则返回null
     */
    @Nullable
    public BaseActivity getTopActivity() {
        if (mListActivity.size() > 0) {
            // Same as the bottom case: a collected top entry yields null rather than the next live
            // activity.
            return mListActivity.get(mListActivity.size()-1).get();
        } else {
            return null;
        }
    }

    /**
     * 获取栈顶Activity的根Fragment
     * @return 根Fragment
     */
    @Nullable
    public BaseFragment getTopFragment() {
        if (mListActivity.size() > 0) {
            BaseActivity activity = mListActivity.get(mListActivity.size()-1).get();
            if (activity != null) {
                return activity.getRootFragment();
            }
        }

        return null;
    }

    /**
     * 忽略本次跳转
     */
    public void ignoreThisJump() {
        // Counting the jump as an open page keeps isOnBackground false until recover removes it;
        // for example, with one started page the count goes from 1 to 2 here and back to 1 in
        // recover.
        mActivPageCount++;
        isIgnored = true;
    }

    /**
     * 应用是否处于前台状态
     */
    public boolean isAppOnForeground() {
        List<BaseActivity> activities = liveActivities();
        for (BaseActivity activity : activities) {
            // Uses each activity's own visibility, independent of the page counter.
            if (activity.isVisible()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 应用当前是否处于后台状态
     * @return true-应用处于后台
     */
    public boolean isOnBackground() {
        // Zero means no started page; the count can also go negative if stops outnumber starts,
        // which still reads as background.
        return mActivPageCount <= 0;
    }

    /**
     * 页面开始时, 页面数+1
     */
    public void onPageStart() {
        mActivPageCount++;
    }

    /**
     * 页面停止时, 页面数-1
     */
    public void onPageStop() {
        mActivPageCount--;
    }

    /**
     * 恢复页面状态, 取消忽略本次跳转
     */
    public void recover() {
        // 被忽略的跳转不计入页面数
        if(isIgnored) {
            mActivPageCount--;
        }
        // Cleared after the decrement, so a second recover does not subtract again.
        isIgnored = false;
    }

    /**
     * 移除一个activity
     *
     * @param activity 待移除的activity
     */
    public void remove(@NonNull final BaseActivity activity) {
        // A temporary wrapper finds the stored entry for the same activity by equality; entries
        // whose activity has been collected are not removed by this call.
        mListActivity.remove(new ActivityPage(activity));
    }

    /**
     * 开启当前界面本身, 新开界面将在当前界面上级别
     *
     * @param context 上下文
     * @return 启动成功返回true, 栈顶界面不存在时返回false
     */
    public boolean startTopSelfPage(Context context) {
        BaseActivity topAc = getTopActivity();
        if (topAc != null) {
            Intent intent = new Intent(context, topAc.getClass());
            // The new page receives the top page's extras, so it opens with the same arguments.
            Bundle bundle = topAc.getIntent().getExtras();
            if (bundle != null ) {
                intent.putExtras(bundle);
            }
            // With FLAG_ACTIVITY_SINGLE_TOP, Android does not create a new instance when that
            // activity is already at the top of its task; the existing one receives the intent
            // through onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives weak references value equality so list contains and remove can match by activity.
     */
    private static class ActivityPage {
        WeakReference<BaseActivity> mWeakActivity;

        ActivityPage(@NonNull BaseActivity activity) {
            mWeakActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ActivityPage){
                // 比较弱引用所指向的activity
                BaseActivity otherActivity = ((ActivityPage) o).get();
                // Compares the referents by identity; two entries whose activities were both
                // collected compare equal because both yield null.
                return mWeakActivity.get() == otherActivity;
            }
            return super.equals(o);
        }

        BaseActivity get() {
            return mWeakActivity.get();
        }

        @Override
        public String toString() {
            BaseActivity activity = mWeakActivity.get();
            return activity != null ? activity.getClass().getName() : "instance is null";
        }
    }

    /**
     * Shows the launcher home screen from the application context without finishing any page;
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
     */
    public static void backToLauncherHome() {
        Intent intentHome = new Intent(Intent.ACTION_MAIN);
        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentHome.addCategory(Intent.CATEGORY_HOME);
        ShareData.sAppContext.startActivity(intentHome);
    }
}
