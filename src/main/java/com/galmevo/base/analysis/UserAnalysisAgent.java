/*
 * Forwards usage statistics (page views, clicks, counts and device types) to the AnalysisManager
 * held in UiShareData.sAnalysisManager. init asks that manager to initialize and records the
 * result in sInitialized. Page and event calls check both that flag and the manager on each call,
 * so events sent before a successful init are not kept for later. Sign-in, sign-out and
 * process-kill calls need only a manager. The nested Click, Count and Dev classes each map one
 * method to one fixed event name.
 */
package com.galmevo.base.analysis;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户使用情况统计入口。统计SDK由应用通过{@link UiShareData#sAnalysisManager}接入，
 * 未接入时所有统计调用均不做处理；事件在初始化成功之前被丢弃。
 */
public final class UserAnalysisAgent {
    /**
     * Written from the init callback, possibly on another thread, and read by checkInit. It stays
     * false when init reports failure or is never called.
     */
    private static boolean sInitialized = false;

    private UserAnalysisAgent() {}

    private static AnalysisManager manager() {
        // Read afresh on each call, so a manager set or replaced later is used without a new init,
        // although the flag still comes from the last init result.
        return UiShareData.sAnalysisManager;
    }

    private static boolean checkInit() {
        // Both conditions are needed: the flag can still be true after the shared manager has been
        // cleared.
        return sInitialized && manager() != null;
    }

    /** 初始化统计SDK，结果由回调告知 */
    public static void init(@NonNull Context context) {
        AnalysisManager manager = manager();
        // Without a manager nothing happens, and sInitialized keeps its previous value.
        if (manager != null) {
            manager.init(context, new AnalysisManager.AnalysisInitCallBack() {
                @Override
                public void onInitResult(boolean result) {
                    // A later init that fails turns event and page statistics off again.
                    sInitialized = result;
                }
            });
        }
    }

    public static void onAppUserSignIn(String userId) {
        // Null or empty ids are not sent. Unlike events, sign-in does not wait for init to
        // succeed.
        if (manager() != null && userId != null && !userId.isEmpty()) {
            manager().onProfileSignIn(userId);
        }
    }

    public static void onAppUserSignOut() {
        if (manager() != null) {
            manager().onProfileSignOff();
        }
    }

    /** 进程结束前注销账号并上报未上报数据 */
    public static void onKillProcess(Context context) {
        // Signs out first, so the account session ends before the manager handles the process
        // kill.
        onAppUserSignOut();
        if (manager() != null) {
            manager().onKillProcess(context);
        }
    }

    /**
     * Every event method goes through these two helpers; the map overload adds event attributes.
     */
    private static void onEvent(Context context, String event) {
        if (checkInit()) {
            manager().onEvent(context, event);
        }
    }

    private static void onEvent(Context context, String event, Map<String, String> map) {
        if (checkInit()) {
            manager().onEvent(context, event, map);
        }
    }

    /** 页面统计，实现{@link IPageNotAnalysis}的页面不统计 */
    public static final class LifeCycle {
        /**
         * The page name is the simple class name. Resume and pause use the same name, so the start
         * and end calls for a page match.
         */
        public static void onCompatResume(@NonNull BaseFragment page) {
            if (checkInit() && !(page instanceof IPageNotAnalysis)) {
                manager().onPageStart(page.getClass().getSimpleName());
            }
        }

        public static void onCompatPause(@NonNull BaseFragment page) {
            if (checkInit() && !(page instanceof IPageNotAnalysis)) {
                manager().onPageEnd(page.getClass().getSimpleName());
            }
        }
    }

    /**
     * Click events: each method sends one fixed name such as click_about; only homeType adds an
     * attribute.
     */
    public static final class Click {
        public static void about(Context context) {
            onEvent(context, "click_about");
        }
        public static void centiSetting(Context context) {
            onEvent(context, "click_centi_setting");
        }
        public static void createHome(Context context) {
            onEvent(context, "click_create_home");
        }
        public static void defHomeType(Context context) {
            onEvent(context, "click_def_home_type");
        }
        public static void diagnose(Context context) {
            onEvent(context, "click_diagnose");
        }
        public static void diagnoseUpload(Context context) {
            onEvent(context, "click_diagnose_upload");
        }
        public static void fahSetting(Context context) {
            onEvent(context, "click_fah_setting");
        }
        public static void help(Context context) {
            onEvent(context, "click_help");
        }
        public static void historyTab(Context context) {
            onEvent(context, "click_history_tab");
        }
        public static void homeType(Context context, String type) {
            // Sends click_home_type with one attribute, e.g. type "apartment" gives
            // {type=apartment}; a null type goes into the map as it is.
            Map<String, String> map = new HashMap<>();
            map.put("type", type);
            onEvent(context, "click_home_type", map);
        }
        public static void linkageCreate(Context context) {
            onEvent(context, "click_linkage_create");
        }
        public static void linkageExec(Context context) {
            onEvent(context, "click_linkage_exec");
        }
        public static void linkageTab(Context context) {
            onEvent(context, "click_linkage_tab");
        }
        public static void sceneCreate(Context context) {
            onEvent(context, "click_scene_create");
        }
        public static void sceneExec(Context context) {
            onEvent(context, "click_scene_exec");
        }
        public static void soundFeedback(Context context) {
            onEvent(context, "click_sound_feedback");
        }
        public static void tagItem(Context context) {
            onEvent(context, "click_tag_item");
        }
        public static void tagTab(Context context) {
            onEvent(context, "click_tag_tab");
        }
        public static void vibrationFeedback(Context context) {
            onEvent(context, "click_vibration_feedback");
        }
    }

    /**
     * Counters for the smart configuration flow, one for failure and one for success.
     */
    public static final class Count {
        public static void smartConfigFail(Context context) {
            onEvent(context, "cnt_smart_config_fail");
        }
        public static void smartConfigOk(Context context, int secondCost) {
            Map<String, String> map = new HashMap<>();
            // The seconds are sent as text, e.g. 12 becomes time_cost="12".
            map.put("time_cost", String.valueOf(secondCost));
            onEvent(context, "cnt_smart_config_ok", map);
        }
    }

    /**
     * Device-type events: each method sends one dev_ name with no attributes and passes the
     * Context through to the manager.
     */
    public static final class Dev {
        public static void camera(Context context) {
            onEvent(context, "dev_camera");
        }
        public static void gateway(Context context) {
            onEvent(context, "dev_gateway");
        }
        public static void homeServer(Context context) {
            onEvent(context, "dev_home_server");
        }
        public static void ifanBox(Context context) {
            onEvent(context, "dev_ifan_box");
        }
        public static void kxmThermost(Context context) {
            onEvent(context, "dev_kxm_thermost");
        }
        public static void ledeLight(Context context) {
            onEvent(context, "dev_lede_light");
        }
        public static void lkAircon(Context context) {
            onEvent(context, "dev_lk_aircon");
        }
        public static void mcb6in1(Context context) {
            onEvent(context, "dev_mcb6in1");
        }
        public static void mcb86Wuneng(Context context) {
            onEvent(context, "dev_mcb86_wuneng");
        }
        public static void mcbBathHeater(Context context) {
            onEvent(context, "dev_mcb_bath_heater");
        }
        public static void mcbBodySensor(Context context) {
            onEvent(context, "dev_mcb_body_sensor");
        }
        public static void mcbCh2o(Context context) {
            onEvent(context, "dev_mcb_ch2o");
        }
        public static void mcbCo(Context context) {
            onEvent(context, "dev_mcb_co");
        }
        public static void mcbCpPanel(Context context) {
            onEvent(context, "dev_mcb_cp_panel");
        }
        public static void mcbCurtin(Context context) {
            onEvent(context, "dev_mcb_curtin");
        }
        public static void mcbDoorLock(Context context) {
            onEvent(context, "dev_mcb_door_lock");
        }
        public static void mcbDoorMagnet(Context context) {
            onEvent(context, "dev_mcb_door_magnet");
        }
        public static void mcbGas(Context context) {
            onEvent(context, "dev_mcb_gas");
        }
        public static void mcbHeatingValve(Context context) {
            onEvent(context, "dev_mcb_heating_valve");
        }
        public static void mcbHlsLock(Context context) {
            onEvent(context, "dev_mcb_hls_lock");
        }
        public static void mcbHmLock(Context context) {
            onEvent(context, "dev_mcb_hm_lock");
        }
        public static void mcbHmRemoter(Context context) {
            onEvent(context, "dev_mcb_hm_remoter");
        }
        public static void mcbHtlLock(Context context) {
            onEvent(context, "dev_mcb_htl_lock");
        }
        public static void mcbIrrt(Context context) {
            onEvent(context, "dev_mcb_irrt");
        }
        public static void mcbJdWuneng(Context context) {
            onEvent(context, "dev_mcb_jd_wuneng");
        }
        public static void mcbLight(Context context) {
            onEvent(context, "dev_mcb_light");
        }
        public static void mcbLightSensor(Context context) {
            onEvent(context, "dev_mcb_light_sensor");
        }
        public static void mcbMul2in1(Context context) {
            onEvent(context, "dev_mcb_mul2in1");
        }
        public static void mcbMul3in1(Context context) {
            onEvent(context, "dev_mcb_mul3in1");
        }
        public static void mcbMul4in1(Context context) {
            onEvent(context, "dev_mcb_mul4in1");
        }
        public static void mcbSmartBox(Context context) {
            onEvent(context, "dev_mcb_smart_box");
        }
        public static void mcbSmoke(Context context) {
            onEvent(context, "dev_mcb_smoke");
        }
        public static void mcbSos(Context context) {
            onEvent(context, "dev_mcb_sos");
        }
        public static void mcbSoundLight(Context context) {
            onEvent(context, "dev_mcb_sound_light");
        }
        public static void mcbSwitchPanel(Context context) {
            onEvent(context, "dev_mcb_switch_panel");
        }
        public static void mcbT10Panel(Context context) {
            onEvent(context, "dev_mcb_t10_panel");
        }
        public static void mcbTempHum(Context context) {
            onEvent(context, "dev_mcb_temp_hum");
        }
        public static void mcbWater(Context context) {
            onEvent(context, "dev_mcb_water");
        }
        public static void mcbWukong(Context context) {
            onEvent(context, "dev_mcb_wukong");
        }
        public static void mcbWuneng(Context context) {
            onEvent(context, "dev_mcb_wuneng");
        }
        public static void mcbYtLock(Context context) {
            onEvent(context, "dev_mcb_yt_lock");
        }
        public static void padMusic(Context context) {
            onEvent(context, "dev_pad_music");
        }
        public static void wifi86wuneng(Context context) {
            onEvent(context, "dev_wifi86wuneng");
        }
        public static void wukong(Context context) {
            onEvent(context, "dev_wukong");
        }
        public static void ymtThermost(Context context) {
            onEvent(context, "dev_ymt_thermost");
        }
        /**
         * Like every event method here, this does nothing until init has succeeded.
         */
        public static void ysLight(Context context) {
            onEvent(context, "dev_ys_light");
        }
    }
}
