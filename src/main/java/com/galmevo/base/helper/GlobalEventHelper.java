/*
 * Routes global kit events to per-id GlobalEvent callbacks held in one shared instance, and also
 * holds string-keyed HookEventInterface handlers and an app-version-low flag. register stores a
 * callback and subscribes this helper with the kit dispatcher. When the dispatcher calls
 * onKitEventReceived, the callback for that id runs unless interceptEvent has put it on the
 * blocked list; dismissing the matching dialog takes it off again. The constructor registers
 * handlers for two ids that ask the top BaseFragment to refresh its network state. Hook handlers
 * are looked up by key and get events and last-action codes through onHookEventReceived and
 * setExtraImplAction.
 */
package com.galmevo.base.helper;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于接受全局事件的Helper类
 *
 */
public class GlobalEventHelper implements KitEventHandler {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile GlobalEventHelper sInstance;

    /**
     * Maps each registered event id to its single callback; register keeps the first callback
     * given for an id.
     */
    private SparseArrayCompat<GlobalEvent> mPool;
    /**
     * Callbacks currently blocked by interceptEvent, matched with contains (so by equals); each
     * entry is removed when its dialog is dismissed.
     */
    private List<GlobalEvent> mInterceptEventList;
    /**
     * Set only through setAppVersionLow and never reset in this class.
     */
    private boolean mAppVersionLow = false;
    /**
     * Hook handlers keyed by event type; a later registerExtraImpl with the same key replaces the
     * earlier one.
     */
    private Map<String , HookEventInterface> mExtraImplList;

    /**
     * 主动获取当前界面BaseFragment的Helper方法
     *
     * @return 当前界面BaseFragment
     */
    public static @Nullable BaseFragment getTopFragment() {
        return ActivityManager.getInstance().getTopFragment();
    }

    /**
     * 获取实例
     *
     * @return 单例
     */
    public static GlobalEventHelper getInstance() {
        // The outer check skips locking once the instance exists; the inner one, under the class
        // lock, stops two threads that both saw null from each building an instance.
        if (sInstance == null) {
            synchronized (GlobalEventHelper.class) {
                if (sInstance == null)
                    sInstance = new GlobalEventHelper();
            }
        }
        return sInstance;
    }

    private GlobalEventHelper() {
        // 必要的成员变量初始化
        mExtraImplList = new HashMap<>();
        mPool = new SparseArrayCompat<>();
        mInterceptEventList = new ArrayList<>();

        // 默认实现
        initDefaultHandler();
    }

    private void initDefaultHandler() {
        // 通知当前界面刷新网络状态
        register(10001, new GlobalEvent() {
            @Override
            public void onEventReceived(@NonNull GlobalEventHelper helper, int eventId, int extra) {
                // Both ids get the same handler, which does nothing when no BaseFragment is on
                // top.
                BaseFragment topFragment = GlobalEventHelper.getTopFragment();
                if (topFragment != null) {
                    topFragment.refreshNetWorkStat();
                }
            }
        });
        // 通知当前界面刷新网络状态
        register(10002, new GlobalEvent() {
            @Override
            public void onEventReceived(@NonNull GlobalEventHelper helper, int eventId, int extra) {
                BaseFragment topFragment = GlobalEventHelper.getTopFragment();
                if (topFragment != null) {
                    topFragment.refreshNetWorkStat();
                }
            }
        });
    }

    /**
     * 当前App版本过低的话弹出提示框
     */
    public static void showAppVersionLowDialog(@NonNull final BaseFragment fragment) {
        // Reads no instance state, so it does not check mAppVersionLow; the dialog is
        // non-cancelable and ignores outside touches, leaving the button, which exits the app
        // before dismissing, as the way out.
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(
                        String.format(ThemeManager.getString(R.string.bsvw_version_app_low_tip),
                                      ThemeManager.getString(R.string.app_name)),
                        0);
        dialogFragment.setTitle(R.string.bsvw_comm_new_msg);
        dialogFragment.setCancelable(false);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_well, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().appExit();
                dialogFragment.dismiss();
            }
        });
        dialogFragment.show(fragment);
    }

    /**
     * 在调用BaseDialogFragment.show()方法后请立即调用方法以拦截全局事件。
     * 拦截后全局事件在{@link BaseDialogFragment}关闭后恢复。
     * @param globalEvent 需要拦截的全局事件。
     * @param dialogFragment 用于展示的dialog对象，该dialog关闭后恢复全局拦截事件。
     */
    public void interceptEvent(@NonNull final GlobalEvent globalEvent, @NonNull final BaseDialogFragment dialogFragment) {
        // An event that is already intercepted returns early, so the first dialog stays the one
        // that lifts the block and this dialog gets no listener.
        if (mInterceptEventList.contains(globalEvent)) {
            return;
        }
        mInterceptEventList.add(globalEvent);
        dialogFragment.setOnDialogListener(new OnDefaultDialogListener() {
            @Override
            public void onDismiss(BaseDialogFragment dialogFragment, boolean isTimeout) {
                super.onDismiss(dialogFragment, isTimeout);
                // Clearing the listener after removal means a later reuse of the same dialog does
                // not unblock the event a second time.
                mInterceptEventList.remove(globalEvent);
                dialogFragment.setOnDialogListener(null);
            }
        });
    }

    /**
     * 获取App版本是否过低的状态
     *
     * @return true app版本低了，false 没有
     */
    public boolean isAppVersionLow() {
        return mAppVersionLow;
    }

    /**
     * 收到extra类的事件
     *
     * @param type 额外实现类的key
     * @param eventId 事件id
     * @param extra 事件帯的额外参数
     */
    public void onHookEventReceived(@NonNull String type, int eventId, int extra) {
        // Unknown keys are ignored without any log.
        HookEventInterface hook = mExtraImplList.get(type);
        if (hook != null) {
            hook.onEventReceived(eventId, extra);
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int msgId, int sn) {
        // eventId only selects the callback; msgId and sn are what it receives, as its second and
        // third arguments.
        final GlobalEvent globalEvent = mPool.get(eventId);
        // Events with no registered callback, or whose callback is blocked, are dropped rather
        // than queued, so nothing is replayed after the block lifts.
        if (globalEvent == null
                || mInterceptEventList.contains(globalEvent)) {
            return;
        }
        globalEvent.onEventReceived(this, msgId, sn);
    }

    /**
     * 在GlobalEventHelper中注册自己需要的全局事件
     *
     * @param eventId     事件ID
     * @param globalEvent 事件回调接口
     */
    public void register(int eventId, GlobalEvent globalEvent) {
        // A second registration for an id already in the pool is logged and ignored; the first
        // callback stays and the dispatcher is not called again.
        if (mPool.get(eventId) != null) {
            Log.Tools.e("global event has been intercepted, event:%d", eventId);
            return;
        }
        mPool.put(eventId, globalEvent);
        // Subscribes this helper, not the callback, so every registered id arrives through
        // onKitEventReceived.
        ShareData.sKitEventDispatcher.registerEvent(this,
                0, eventId);
    }

    /**
     * 注册一些额外的实现
     *
     * @param eventType 额外事件类中的事件类型
     * @param hook 事件实现类
     */
    public void registerExtraImpl(@NonNull String eventType, @NonNull HookEventInterface hook) {
        mExtraImplList.put(eventType, hook);
    }

    /**
     * 设置app的版本为过低
     */
    public void setAppVersionLow() {
        mAppVersionLow = true;
    }

    /**
     * 设置最近一个动作的状态码
     *
     * @param eventType 事件类对应的动作类型
     * @param action 动作的状态吗
     */
    public void setExtraImplAction(@NonNull String eventType, int action) {
        // Keys with no registered hook are ignored; otherwise the hook stores the action with the
        // current time, which starts its five-second window.
        HookEventInterface hook = mExtraImplList.get(eventType);
        if (hook != null) {
            hook.setLastAction(action);
        }
    }

    /**
     * 注销某个全局事件
     *
     * @param eventId 事件ID
     */
    public void unregister(int eventId) {
        // Removing an id that is not in the pool is a no-op for the pool; the dispatcher gets the
        // same group 0 used in register, with eventId and eventId + 1.
        mPool.remove(eventId);
        ShareData.sKitEventDispatcher.unRegisterEvent(this,
                0, eventId, eventId + 1);
    }

    /**
     * 提供的额外实现，上层要处理的复杂动作事件在这里处理
     *
     */
    public static abstract class HookEventInterface {
        /* 默认动作标识 */
        public static final int DEF_ACTION = 0;

        /* 当前动作过期的时间5秒 */
        private static final long DEF_ACTION_OVER_TIME = 5 * 1000;

        /* 最近一次对应的动作 */
        private int mLastAction = DEF_ACTION;
        /* 最后一次动作时间 */
        private long mLastActionTime;

        public HookEventInterface() {

        }

        /*
         * 获取最近一次动作
         */
        public synchronized int getLastAction() {
            return mLastAction;
        }

        /**
         * 当前动作是否过期，过期返回true否则false
         */
        public synchronized boolean isOverTime() {
            // Uses the monotonic elapsedRealtime clock. Example: an action set at 100000 ms is
            // current at 104000 (gap 4000) and expired at 106000 (gap 6000); before any
            // setLastAction the time is 0, so it reports expired once uptime passes five seconds.
            return Math.abs(SystemClock.elapsedRealtime() - mLastActionTime) > DEF_ACTION_OVER_TIME;
        }

        public abstract void onEventReceived(int eventId, int extra);

        /**
         * 设置最近一次动作
         *
         * @param action 最近一次动作
         */
        public synchronized void setLastAction(int action) {
            // Both fields are written under the instance lock that getLastAction and isOverTime
            // also take.
            mLastAction = action;
            mLastActionTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * 全局事件处理类
     *
     */
    public interface GlobalEvent {

        /**
         * onKitEventReceived passes the kit message id and sn here, not the event id it used for
         * the lookup.
         */
        void onEventReceived(@NonNull GlobalEventHelper helper, int msgId, int sn);
    }

}
