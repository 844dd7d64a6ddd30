package com.galmevo.history.api;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.storage.CommDevDBHisHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     Name    : 历史记录底层UI类
 *     Desc    : 该类不可直接使用，仅仅作为历史记录基础
 * </pre>
 */
public abstract class SuperHisRecdUI<T extends BaseHisRecdItem> implements IHisRecdUI<T> {
    /** 任务默认延时 */
    protected static final int DELAY_TASK_MS = 10 * 1000;

    /** 本地历史记录存储帮助类实例 */
    protected CommDevDBHisHelper<T> mCommDevDBHisHelper = null;

    /** 标识是否添加过 Hook */
    protected boolean mHasAddHook = false;

    /** 设备句柄 */
    protected int  mHandle         = 0;

    /** 最多查询的历史记录条数 */
    protected int mMaxQueryCount                            = 32767;

    /** 当前历史记录信息，包括起始index，数量count，最大count */
    protected BaseHisRecdInfo<T> mHisRecdInfo             = null;

    /** 上次查询到的index */
    protected int mLastQueryIndex = 0;

    /** 延时任务是否已执行 */
    protected boolean mHasDelayTask = false;

    /** 任务句柄 */
    private Handler mHandler = new Handler();

    /** 延时任务 */
    private Runnable mDelayTask = new Runnable() {
        @Override
        public void run() {
            doDelayTask();
        }
    };

    /**
     * @param handle 设备句柄.
     */
    public SuperHisRecdUI(int handle) {
        // The mHandler field uses the no-arg Handler, so construct this on a thread with a Looper.
        // Delayed tasks then run on that thread.
        mHandle = handle;
    }
    /**
     * @param handle    设备句柄.
     * @param itemClass 对应设备的历史记录实现, 不可为空
     * @param sn        设备序列号, 用于区分对应设备的历史记录
     */
    public SuperHisRecdUI(int handle, Class<T> itemClass, long sn) {
        this(handle);
        initDBHelper(itemClass, sn);
    }

    /**
     * 把 hook 挂到 UE 处理线程下运行.
     * @param hook Hook 回调.
     * @return 是否添加成功.
     */
    protected boolean addProcHook(@NonNull ClibEventHook hook) {
        // A hook is added at most once per instance until removeProcHook clears the flag.
        if (mHasAddHook) {
            return false;
        }
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc != null) {
            // Removing by name first keeps a same-named hook from being registered twice.
            proc.removeEventHook(hook.name());
            proc.addEventHook(hook);
            mHasAddHook = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean clearHisItems() {
        return mCommDevDBHisHelper.deleteAll();
    }

    @Override
    public boolean clearUnReadCount() {
        if (updateHisInfo()) {
            // Marks everything up to the current index as read, so getUnReadCount then returns 0.
            mCommDevDBHisHelper.setLastReadIndex(mHisRecdInfo.getCurrentIndex());
            return true;
        }
        return false;
    }

    /**
     * 子类实现任务数据
     */
    protected void doDelayTask() {
        mHasDelayTask = true;
    }

    @Override
    public List<T> getAllHisItems() {
        List<T> list = mCommDevDBHisHelper.queryAllHisItems();
        return list != null ? list : new ArrayList<T>();
    }

    protected String getHookName(@NonNull String baseName) {
        return baseName + mHandle;
    }

    @Override
    public T getLastHisItem() {
        return mCommDevDBHisHelper.queryNewestHisItem();
    }

    @Override
    public int getUnReadCount() {
        int unReadCount = 0;
        if (updateHisInfo()) {
            int lastReadIndex = mCommDevDBHisHelper.getLastReadIndex();
            // Example: current index 120 with last read 100 gives 20. With last read 50 it gives
            // 70, which is capped at the max count, say 32. A negative difference returns 0.
            unReadCount  = mHisRecdInfo.getCurrentIndex() - lastReadIndex;
            if (unReadCount > mHisRecdInfo.getMaxCount()) {
                return mHisRecdInfo.getMaxCount();
            }
        }
        return unReadCount >= 0 ? unReadCount : 0;
    }

    /**
     * 只供子类调用，初始化历史记录存储帮助类.
     * @param itemClass 历史记录数据项类型
     * @param sn        设备序列号
     */
    @SuppressWarnings("all")
    void initDBHelper(Class<T> itemClass, long sn) {
        // Only the first call takes effect. clearHisItems, getAllHisItems, getLastHisItem and
        // setSaveCount use the helper without a null check, so this must run first.
        // mLastQueryIndex resumes from the stored last index.
        if (mCommDevDBHisHelper == null) {
            mCommDevDBHisHelper = new CommDevDBHisHelper<T>(ShareData.sAppContext, itemClass, sn);
            mLastQueryIndex = mCommDevDBHisHelper.getLastIndex();
        }
    }

    /**
     * 把 hook 从 UE 处理线程下摘下来.
     * @param name 需要摘下的 hook 名.
     * @return 是否摘除成功.
     */
    protected boolean removeProcHook(@NonNull String name) {
        // Returns false unless addProcHook succeeded earlier. The flag is cleared only when the
        // processing thread is found.
        if (! mHasAddHook) {
            return false;
        }
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc != null) {
            proc.removeEventHook(name);
            mHasAddHook = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean setQueryCount(int count) {
        // The count is stored without any range check.
        mMaxQueryCount = count;
        return true;
    }

    @Override
    public boolean setSaveCount(int count) {
        mCommDevDBHisHelper.setMaxSaveCount(count);
        return true;
    }

    /**
     * 启动延时任务
     * @param delayMS 延时时间(MS), 小于0时使用默认延时。
     */
    protected void startDelayTask(long delayMS) {
        if (delayMS < 0) { // 时间不符合规定，将取默认时间
            delayMS = DELAY_TASK_MS;
        }
        // Removing before posting keeps at most one pending run. mHasDelayTask reads true only
        // after that run, through doDelayTask.
        mHandler.removeCallbacks(mDelayTask); // 清除已有任务
        mHandler.postDelayed(mDelayTask, delayMS); // 投入新任务
        mHasDelayTask = false;
    }

    @Override
    public boolean stopQuery() {
        mHasDelayTask = false;
        // Passing null removes every callback and message posted on this handler, not just the
        // delay task.
        mHandler.removeCallbacksAndMessages(null); // 清除任务
        return true;
    }
    /**
     * 获取历史记录信息，同时更新历史记录信息
     * @return  成功 : true
     *          失败 : false, 历史记录信息为空 | 查询失败
     */
    protected boolean updateHisInfo() {
        // Returns false until a subclass sets mHisRecdInfo, so unread counts then read 0.
        if (mHisRecdInfo == null) {
            return false;
        }
        // Updates on the same info object run one at a time while the native call fills its
        // fields. A return code of 0 means success.
        synchronized (mHisRecdInfo) {
            int ret = KitRs.clibRsMap(HistoryRecordModule.jniUpdateHisRecdInfo(mHandle,
                    mHisRecdInfo.getDataType().ordinal(),
                    JniUtil.toJniClassName(mHisRecdInfo.getClass()), mHisRecdInfo));
            Log.History.i("try to update history record info : %s, ret = %d.", mHisRecdInfo, ret);
            return ret == 0;
        }
    }
}
