/*
 * Handles learning on an RC panel device through one shared instance, for an index range from
 * idx_from to idx_to. startLearn replaces any hook and mapper registered under the rc.learn names
 * and then starts learning natively. stopLearn removes both by name and stops natively. The mapper
 * turns native ids 1265–1268 into ready, success and failed events with busy or time-out errors,
 * while the hook recognizes the same ids without changing any state.
 */
package com.galmevo.wukong.event;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventMapper;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.dev.WukongRcPanelDev;

/**
 * function: 机顶盒学习帮助类
 */

public class WukongStbLearnHelper {
    private static final String WK_RC_LEARN_HOOK = "rc.learn.hook";
    private static final String WK_RC_LEARN_MAPPER = "rc.learn.mapper";

    /**
     * These values equal WukongKeyLearnEventMapper's STARTED, SUCCESS and FAILED events, and the
     * error codes below equal its BUSY and TIME_OUT, so listeners see the same numbers from both
     * flows.
     */
    public static final int EVENT_LEARN_READY = 0X0385;
    public static final int EVENT_LEARN_SUCCESS = 0X0388;
    public static final int EVENT_LEARN_FAILED = 0X0389;


    public static final int ERR_DEV_BUSY = 0X0001;
    public static final int ERR_DEV_WAIT_TIME_OUT = 0X0002;

    /**
     * Created eagerly. mEventHook holds only the most recent hook, and stopLearn clears it.
     */
    private static final WukongStbLearnHelper ourInstance = new WukongStbLearnHelper();
    private StbLearnEventHook mEventHook;

    public static WukongStbLearnHelper getInstance() {
        return ourInstance;
    }

    private WukongStbLearnHelper() {

    }

    /**
     * Returns -1 without touching the device if the event proc is missing; otherwise it returns
     * the native start result. Registration happens before the native call, and on a non-zero
     * result the hook and mapper stay registered until stopLearn.
     */
    public int startLearn(int devHandle, byte idx_from, byte idx_to) {
        BaseClibEventProc wuKitUeProc = ShareData.sClibEventDispatcher.findProc(
                "wukit_ue_proc_thread");
        if (wuKitUeProc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name "
                    + "wukit_ue_proc_thread");
            return -1;
        }
        // 注册匹配事件
        wuKitUeProc.removeEventHook(WK_RC_LEARN_HOOK);
        mEventHook = new StbLearnEventHook(devHandle, WK_RC_LEARN_HOOK);
        wuKitUeProc.addEventHook(mEventHook);
        // 添加WuKit层与应用层之间的matcher
        ShareData.sClibEventPump.removeEventMapper(WK_RC_LEARN_MAPPER);
        BaseClibEventMapper eventMapper = new StbLearnEventMapper(WK_RC_LEARN_MAPPER);
        ShareData.sClibEventPump.addEventMapper(eventMapper);

        return WukongRcPanelDev.jniWkRcStartLearn(devHandle, idx_from, idx_to);
    }

    /**
     * Clears the hook reference even when the proc is missing. In that case -1 is returned, the
     * mapper stays registered and the native stop is not called.
     */
    public int stopLearn(int devHandle, byte idx_from, byte idx_to) {
        mEventHook = null;
        BaseClibEventProc wuKitUeProc = ShareData.sClibEventDispatcher.findProc(
                "wukit_ue_proc_thread");
        if (wuKitUeProc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name "
                    + "wukit_ue_proc_thread");
            return -1;
        }
        // 取消注册匹配事件
        wuKitUeProc.removeEventHook(WK_RC_LEARN_HOOK);
        // 移除WuKit层与应用层之间的matcher
        ShareData.sClibEventPump.removeEventMapper(WK_RC_LEARN_MAPPER);

        return WukongRcPanelDev.jniWkRcStopLearn(devHandle, idx_from, idx_to);
    }

    private static class StbLearnEventHook extends ClibEventHook {
        public StbLearnEventHook(int hdl, String strHookName) {
            super(strHookName);
            registerCareEvent(hdl, 1200, 1299);
        }

        @Override
        public boolean procEvent(int event, int errno, int hdl) {
            // Returns true for 1265–1268 and false for any other id.
            switch (event) {
                // 开始学习
                case 1265:
                    break;
                // 学习成功
                case 1268:
                    break;
                // 学习超时
                case 1267:
                    break;
                // 学习失败
                case 1266:
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    private static class StbLearnEventMapper extends BaseClibEventMapper {
        public StbLearnEventMapper(String mapperName) {
            super(mapperName, 1200, 1299);
        }

        @Override
        public int doMapEvent(int event, int errno) {
            // For example, 1267 maps to EVENT_LEARN_FAILED, and mapError then gives
            // ERR_DEV_WAIT_TIME_OUT. Ids without a case yield -2.
            switch (event) {
                case 1265:
                    return EVENT_LEARN_READY;
                case 1268:
                    return EVENT_LEARN_SUCCESS;
                case 1267:
                case 1266:
                    return EVENT_LEARN_FAILED;
            }

            // 忽略该事件
            return -2;
        }

        @Override
        public int mapError(int event, int errno) {
            switch (event) {
                case 1266:
                    return ERR_DEV_BUSY;
                case 1267:
                    return ERR_DEV_WAIT_TIME_OUT;
            }

            // Other ids defer to the base class's error mapping, whereas the other two mappers
            // return errno unchanged.
            return super.mapError(event, errno);
        }
    }
}
