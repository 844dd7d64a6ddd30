/*
 * Registers the timer feature as a wukit module and supplies a timer tab for tab-based screens.
 * init first runs the native module setup, then records a JniUtil copy-info entry for each of five
 * timer data classes. getJniClass hands back that same list, so it is empty until init has run.
 * The two buildTabItem factories share one icon and title and differ only in which list fragment
 * class the tab opens.
 */
package com.galmevo.timer;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibOnOffTimerInfo;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.data.ClibTimerExecPoint;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 定时器模块
 */
public class TimerModule implements ModuleInterface {
    private static final String NAME = "module_timer";
    /**
     * Filled by init and returned as-is by getJniClass; init appends without clearing, so calling
     * it twice would list each class again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    /**
     * 在JNI层初始化定时器模块
     *
     * @return 初始化结果
     */
    private static native int jniInitModule();

    @Override
    public void run() {

    }

    @Override
    public int init() {
        // The native result is ignored; init reports 0 whatever it returns.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(BaseTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibOnoffTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTimerExecPoint.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibOnOffTimerInfo.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void release() {

    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String version) {

    }

    @NonNull
    public static BaseTabFragment.TabItemData buildTabItem() {
        return new BaseTabFragment.TabItemData(
                CommTimerListFragment.class,
                R.drawable.bsvw_comm_tab_timer,
                R.string.bsvw_tab_timer);
    }

    @NonNull
    public static BaseTabFragment.TabItemData buildTabItem(Class<? extends BaseListFragment> listClass) {
        return new BaseTabFragment.TabItemData(
                listClass,
                R.drawable.bsvw_comm_tab_timer,
                R.string.bsvw_tab_timer);
    }
}
