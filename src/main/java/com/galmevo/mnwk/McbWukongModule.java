/*
 * Registers the mini wukong device support with the host framework. init runs the native module
 * setup, then fills mClassCopyInfos with copy info for the device info class and its five nested
 * data classes, then attaches an event hook and an event mapper. getJniClass hands back that same
 * list, so it is empty until init has run, and a second init call would append all six entries
 * again. run registers the branch type and the supported device type, and it does not depend on
 * what init filled.
 */
package com.galmevo.mnwk;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.data.ClibMcbWkNormalStat;
import com.galmevo.mnwk.data.ClibMcbWkTimer;
import com.galmevo.mnwk.data.ClibMcbWkTimerInfo;
import com.galmevo.mnwk.data.ClibMcbWkWorkStat;
import com.galmevo.mnwk.data.McbWukongInfo;
import com.galmevo.mnwk.dev.McbWukongBranch;
import com.galmevo.mnwk.dev.McbWukongDevType;
import com.galmevo.mnwk.event.McbWkAdjustEventHook;
import com.galmevo.mnwk.event.McbWkAdjustEventMapper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;

public class McbWukongModule implements ModuleInterface {
    private static final String NAME = "module_miniwukong";
    
    /**
     * Filled only by init and returned as the same instance by getJniClass, so callers see later
     * additions and can change its contents.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();
    
    /**
     * The two event names are passed to the mapper and the hook constructors in initEvent.
     */
    private static final String EVENT_NAME_ADJUST = "mcb.wk.adjsut.map";
    private static final String EVENT_NAME_ADJUST_HOOK = "mcb.wk.adjsut.hook";

    @Override
    public int init() {
        // The native setup runs before any copy info is gathered.
        jniInitModule();
        
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbWukongInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWkWorkStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWkNormalStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWkAdjust.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWkTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWkTimerInfo.class));

        // init returns 0 even when initEvent finds no event processor and registers nothing.
        initEvent();
        return 0;
    }

    @Override
    public void release() {
    
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // The branch object is registered under the key "branch.mcbwukong".
        UiShareData.sApiFactory.addBranchType("branch.mcbwukong", new McbWukongBranch());
        // Both arrays have one entry: the value 30 and a row holding the two ext types that
        // McbWukongInfo's generator tells apart.
        McbWukongDevType devType = new McbWukongDevType(
                new int[]{30},
                new int[][]{{McbWukongDevType.ETYPE_MCB_MINI_WK, McbWukongDevType.ETYPE_MCB_MINI_WK_GL}});
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void procCompatible(String s) {
    }

    private static native int jniInitModule();

    private void initEvent() {
        BaseClibEventProc eventProc = ShareData.sClibEventDispatcher
                .findProc("wukit_ue_proc_thread");
        // If no processor has this name, the method returns early, so neither the hook nor the
        // pump mapper is added, although the mapper does not use the processor.
        if (eventProc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return;
        }

        // 事件过滤
        eventProc.addEventHook(new McbWkAdjustEventHook(EVENT_NAME_ADJUST_HOOK));

        // 消息格式转换
        ShareData.sClibEventPump.addEventMapper(new McbWkAdjustEventMapper(EVENT_NAME_ADJUST));
    }
}
