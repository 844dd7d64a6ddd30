/*
 * Wraps the MobclickAgent analytics calls behind static helpers. init reads the channel id and the
 * UMENG_APPKEY manifest meta-data on an io thread, then configures and starts the agent, and sets
 * the shared initialized flag on the main thread once that work completes. The event, error and
 * lifecycle helpers read that flag through checkInit and drop their report while it is false, so
 * anything logged before init has finished is lost rather than queued. Sign-in, sign-out and
 * onKillProcess skip the check and call the agent directly. The nested Click, Count and Dev
 * classes each map one method to one fixed event id string; homeType and smartConfigOk add a
 * single key-value attribute, and LifeCycle.onResume fires the app-launch count on the first
 * resume seen after init.
 */
package com.galmevo.useranalysis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * All members are static, and the state lives in the two static flags below, shared by every
 * caller that uses this class.
 */
public final class UserAnalysisAgent {
    /**
     * Key of the manifest meta-data entry from which init reads the analytics app key.
     */
    private static final String UMENG_APP_KEY = "UMENG_APPKEY";
    /**
     * Passed to WalleChannelReader.getChannel as its second argument, next to the context, when
     * init looks up the channel id.
     */
    private static final String DEF_CHANNEL_ID = "official";
    /**
     * Written only by init's observer, on the main thread. It is volatile so that event calls made
     * on other threads see the change without locking. It stays false if init is never called or
     * its setup work throws.
     */
    private static volatile boolean initialized = false;
    /**
     * Cleared by the first LifeCycle.onResume that runs after init has completed, so the
     * app-launch count fires once per process lifetime. It is a plain static that only onResume
     * reads and writes.
     */
    private static boolean isFirstTime = true;

    /**
     * Gate for every event, error and lifecycle helper. It returns the flag as last written and
     * does not wait for an init that is still running.
     */
    private static boolean checkInit() { return initialized; }

    /**
     * Returns at once because the setup runs asynchronously, so calls made right after init are
     * dropped until completion reaches the main thread. Each call repeats the whole lookup and
     * startWithConfigure sequence.
     */
    public static void init(final Context context) {
        // The call body does all the setup and signals only completion. subscribeOn(io) runs it
        // off the caller's thread so the package and channel reads do not block, and
        // observeOn(mainThread) moves the observer callbacks, and with them the flag writes, onto
        // the main thread.
        Observable.unsafeCreate(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Uses the context exactly as passed, while the lines below switch to the
                // application context for the package lookup and the config.
                String tmpId = WalleChannelReader.getChannel(context, DEF_CHANNEL_ID);
                Context appContext = context.getApplicationContext();
                // Starts as the empty string so that a failed lookup still leaves a non-null key
                // for the config.
                String tmpKey = "";
                try {
                    // GET_META_DATA is required for metaData to be filled in; without it the
                    // bundle read on the next line would find nothing.
                    ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                    tmpKey = appInfo.metaData.getString(UMENG_APP_KEY);
                }
                catch (PackageManager.NameNotFoundException e) {
                    // A missing package leaves tmpKey empty, and setup carries on with that empty
                    // key.
                    e.printStackTrace();
                }
                // Bundle.getString returns null when the key is absent, so a missing manifest
                // entry also ends up as the empty string before it reaches the log and the config.
                if (null == tmpKey) { tmpKey = ""; }
                Log.CLib.d("UserAnalysisAgent init channelId=" + tmpId + ", appKey=" + tmpKey);
                // The config carries the application context, the key and the channel id gathered
                // above, with the E_UM_NORMAL scenario type.
                MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context.getApplicationContext(), tmpKey, tmpId, MobclickAgent.EScenarioType.E_UM_NORMAL);
                // Debuggable builds turn debug mode on and uncaught-exception capture off;
                // non-debuggable builds get the reverse, so crash capture is requested only for
                // non-debuggable builds.
                boolean isDebugableApk = MyUtils.isApkDebugable(context);
                MobclickAgent.setDebugMode(isDebugableApk);
                MobclickAgent.setCatchUncaughtExceptions(!isDebugableApk);
                // If this call or any step above throws, onCompleted on the next line is never
                // sent, so initialized stays false.
                MobclickAgent.startWithConfigure(config);
                // The only signal the observer receives on success. observeOn carries it from the
                // io thread to the main thread before the flag flips.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
                // From this point checkInit returns true, and the gated helpers start forwarding
                // to the agent.
                initialized = true;
            }
            @Override
            public void onError(Throwable e) {
                // Leaves every gated helper a no-op for the rest of the process, because nothing
                // retries the setup.
                initialized = false;
            }
            // The call body never emits items, so this callback stays empty.
            @Override
            public void onNext(String s) { }
        });
    }

    /**
     * Not gated by checkInit, so a sign-in is forwarded even before init completes. A null or
     * empty id is ignored and produces no log entry: for example, passing "" does nothing.
     */
    public static void onAppUserSignIn(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            Log.CLib.d("UserAnalysisAgent onAppUserSignIn ID=" + userId);
            MobclickAgent.onProfileSignIn(userId);
        }
    }
    /**
     * Forwards sign-off unconditionally, whether or not init has completed.
     */
    public static void onAppUserSignOut() {
        MobclickAgent.onProfileSignOff();
    }

    /**
     * Shared dispatch for every parameterless event id used by Click, Count and Dev. The event is
     * dropped, not queued, while checkInit is false.
     */
    private static void onEvent(Context context, String event) {
        if (checkInit()) {
            MobclickAgent.onEvent(context, event);
        }
    }
    /**
     * Variant that carries key-value attributes. Click.homeType and Count.smartConfigOk use it,
     * each with a single-entry map.
     */
    private static void onEvent(Context context, String event, Map<String, String> eventArg) {
        if (checkInit()) {
            MobclickAgent.onEvent(context, event, eventArg);
        }
    }
    /**
     * Adds an int value alongside the attribute map and uses the same initialized gate as the
     * other dispatchers.
     */
    private static void onEventValue(Context context, String event, Map<String, String> eventArg, int value) {
        if (checkInit()) {
            MobclickAgent.onEventValue(context, event, eventArg, value);
        }
    }

    // 杀死当前进程
    public static void onKillProcess(Context context) {
        // Signs the user out before MobclickAgent.onKillProcess runs. Neither call checks the
        // initialized flag.
        onAppUserSignOut();
        MobclickAgent.onKillProcess(context);
    }

    /**
     * Forwards an error description string. Like events, it is dropped when init has not
     * completed.
     */
    public static void reportError(Context context, String result) {
        if (checkInit()) {
            MobclickAgent.reportError(context, result);
        }
    }

    /**
     * Pause and resume forwarding for screens. Both are no-ops until init completes, so a resume
     * that runs before the observer sets the flag is not reported.
     */
    public static final class LifeCycle {
        // 需要单独调动这个进行统计
        public static void onPause(Context context) {
            if (UserAnalysisAgent.checkInit()) {
                MobclickAgent.onPause(context);
            }
        }
        // 需要单独调动这个进行统计
        public static void onResume(Context context) {
            // The flag is checked first, so a resume during init neither reaches the agent nor
            // uses up the first-launch flag.
            if (UserAnalysisAgent.checkInit()) {
                MobclickAgent.onResume(context);
                // Example: a resume before init finishes does nothing and leaves isFirstTime true.
                // The next resume after completion forwards onResume, clears the flag and sends
                // cnt_app_launch once, and later resumes skip this block.
                if (isFirstTime) {
                    isFirstTime = false;
                    // Goes through onEvent, which checks the flag again; the flag is already true
                    // at this point.
                    Count.appLaunch(context);
                }
            }
        }
    }

    /**
     * One method per tracked tap. Each passes a fixed event id from the constants at the end of
     * this class to onEvent.
     */
    public static final class Click {
        public static void centiSetting(Context context) {
            onEvent(context, CLICK_CENTI_SETTING);
        }
        public static void fahSetting(Context context) {
            onEvent(context, CLICK_FAH_SETTING);
        }
        public static void langEn(Context context) {
            onEvent(context, CLICK_LANG_EN);
        }
        public static void langCn(Context context) {
            onEvent(context, CLICK_LANG_CN);
        }
        public static void diagnose(Context context) {
            onEvent(context, CLICK_DIAGNOSE);
        }
        public static void diagnoseUpload(Context context) {
            onEvent(context, CLICK_DIAGNOSE_UPLOAD);
        }
        public static void about(Context context) {
            onEvent(context, CLICK_ABOUT);
        }
        public static void help(Context context) {
            onEvent(context, CLICK_HELP);
        }
        public static void createHome(Context context) {
            onEvent(context, CLICK_CREATE_HOME);
        }
        public static void defHomeType(Context context) {
            onEvent(context, CLICK_DEF_HOME_TYPE);
        }
        /**
         * Sends click_home_type with one attribute under the key type. For example, homeType(ctx,
         * "office") builds the map {type=office}. A null type goes into the map unchanged.
         */
        public static void homeType(Context context, String type) {
            Map<String, String> map = new HashMap<>();
            map.put("type", type);
            onEvent(context, CLICK_HOME_TYPE, map);
        }
        public static void speech(Context context) {
            onEvent(context, CLICK_SPEECH);
        }
        public static void soundFeedback(Context context) {
            onEvent(context, CLICK_SOUND_FEEDBACK);
        }
        public static void vibrationFeedback(Context context) {
            onEvent(context, CLICK_VIBRATION_FEEDBACK);
        }
        public static void linkageCreate(Context context) {
            onEvent(context, CLICK_LINKAGE_CREATE);
        }
        public static void sceneCreate(Context context) {
            onEvent(context, CLICK_SCENE_CREATE);
        }
        public static void linkageExec(Context context) {
            onEvent(context, CLICK_LINKAGE_EXEC);
        }
        public static void sceneExec(Context context) {
            onEvent(context, CLICK_SCENE_EXEC);
        }
        public static void linkageTab(Context context) {
            onEvent(context, CLICK_LINKAGE_TAB);
        }
        public static void historyTab(Context context) {
            onEvent(context, CLICK_HISTORY_TAB);
        }
        public static void tagTab(Context context) {
            onEvent(context, CLICK_TAG_TAB);
        }
        public static void tagItem(Context context) {
            onEvent(context, CLICK_TAG_ITEM);
        }

        /**
         * Event id strings passed verbatim to MobclickAgent.onEvent. Changing a value changes the
         * id under which that tap is reported.
         */
        private static final String CLICK_CENTI_SETTING = "click_centi_setting";            // 点击温标设置
        private static final String CLICK_FAH_SETTING = "click_fah_setting";                // 点击华氏温度设置
        private static final String CLICK_LANG_EN = "click_lang_en";                        // 点击系统语言变为英语
        private static final String CLICK_LANG_CN = "click_lang_cn";                        // 点击系统语言变为中文
        private static final String CLICK_DIAGNOSE = "click_diagnose";                      // 点击下载诊断文件
        private static final String CLICK_DIAGNOSE_UPLOAD = "click_diagnose_upload";        // 点击上传诊断文件
        private static final String CLICK_ABOUT = "click_about";                            // 点击关于
        private static final String CLICK_HELP = "click_help";                              // 点击帮助与反馈
        private static final String CLICK_CREATE_HOME = "click_create_home";                // 点击创建家庭
        private static final String CLICK_DEF_HOME_TYPE = "click_def_home_type";            // 点击默认家庭名字
        private static final String CLICK_HOME_TYPE = "click_home_type";                    // 点击选择家庭类型
        private static final String CLICK_SPEECH = "click_speech";                          // 点击开启语音
        private static final String CLICK_SOUND_FEEDBACK = "click_sound_feedback";          // 开启声音反馈
        private static final String CLICK_VIBRATION_FEEDBACK = "click_vibration_feedback";  // 开启震动反馈
        private static final String CLICK_LINKAGE_CREATE = "click_linkage_create";          // 创建联动
        private static final String CLICK_SCENE_CREATE = "click_scene_create";              // 创建场景
        private static final String CLICK_LINKAGE_EXEC = "click_linkage_exec";              // 执行联动
        private static final String CLICK_SCENE_EXEC = "click_scene_exec";                  // 执行场景
        private static final String CLICK_LINKAGE_TAB = "click_linkage_tab";                // 切换到联动
        private static final String CLICK_HISTORY_TAB = "click_history_tab";                // 切换到历史
        private static final String CLICK_TAG_TAB = "click_tag_tab";                        // 切换到标签
        private static final String CLICK_TAG_ITEM = "click_tag_item";                      // 点击一个标签
    }

    /**
     * Counters for app launch, smart-config outcome and the speech results below. Each method
     * sends one fixed event id.
     */
    public static final class Count {
        public static void smartConfigFail(Context context) {
            onEvent(context, CNT_SMART_CONFIG_FAIL);
        }
        /**
         * The int is turned into a string by concatenation and stored under time_cost, so 12
         * becomes "12" and a negative value keeps its sign.
         */
        public static void smartConfigOk(Context context, int secondCost) {
            Map<String, String> map = new HashMap<>();
            map.put("time_cost", "" + secondCost);
            onEvent(context, CNT_SMART_CONFIG_OK, map);
        }
        /**
         * Called by LifeCycle.onResume on the first resume after init. Calling it directly as well
         * would report a second launch in the same process.
         */
        public static void appLaunch(Context context) {
            onEvent(context, CNT_APP_LAUNCH);
        }
        /**
         * The speech counters are independent calls and none triggers another. A caller that wants
         * both the overall count and a device-specific count must call each one.
         */
        public static void speechAll(Context context) {
            onEvent(context, CNT_SPEECH_ALL);
        }
        public static void speechNickname(Context context) {
            onEvent(context, CNT_SPEECH_NICKNAME);
        }
        public static void speechCtrlOk(Context context) {
            onEvent(context, CNT_SPEECH_CTRL_OK);
        }
        public static void speechLight(Context context) {
            onEvent(context, CNT_SPEECH_LIGHT);
        }
        public static void speechSmartBox(Context context) {
            onEvent(context, CNT_SPEECH_SMART_BOX);
        }
        public static void speechLightRc(Context context) {
            onEvent(context, CNT_SPEECH_LIGHT_RC);
        }
        public static void speechAircon(Context context) {
            onEvent(context, CNT_SPEECH_AIRCON);
        }
        public static void speechScene(Context context) {
            onEvent(context, CNT_SPEECH_SCENE);
        }
        public static void speechMiniAircon(Context context) {
            onEvent(context, CNT_SPEECH_MINI_AIRCON);
        }
        public static void speechLightGroup(Context context) {
            onEvent(context, CNT_SPEECH_LIGHT_GROUP);
        }
        public static void speechCurtain(Context context) {
            onEvent(context, CNT_SPEECH_CURTAIN);
        }
        public static void speechSoundLight(Context context) {
            onEvent(context, CNT_SPEECH_SOUND_LIGHT);
        }
        public static void speechTvStb(Context context) {
            onEvent(context, CNT_SPEECH_TV_STB);
        }
        public static void speechGw(Context context) {
            onEvent(context, CNT_SPEECH_GW);
        }
        /**
         * The method name and its constant keep the spelling pannel, and that spelling is also the
         * id string sent.
         */
        public static void speechSwitchPannel(Context context) {
            onEvent(context, CNT_SPEECH_SWITCH_PANNEL);
        }
        public static void speechCh2o(Context context) {
            onEvent(context, CNT_SPEECH_CH2O);
        }
        public static void speechSocket(Context context) {
            onEvent(context, CNT_SPEECH_SOCKET);
        }
        public static void speechCamera(Context context) {
            onEvent(context, CNT_SPEECH_CAMERA);
        }
        public static void speechLock(Context context) {
            onEvent(context, CNT_SPEECH_LOCK);
        }
        public static void speechHeatingValve(Context context) {
            onEvent(context, CNT_SPEECH_HEATING_VALVE);
        }
        public static void speechBodySensor(Context context) {
            onEvent(context, CNT_SPEECH_BODY_SENSOR);
        }
        public static void speechMagnet(Context context) {
            onEvent(context, CNT_SPEECH_MAGNET);
        }

        /**
         * Ids for Count, each passed unchanged to onEvent as the event id.
         */
        private static final String CNT_SMART_CONFIG_FAIL = "cnt_smart_config_fail";        // 智能配置失败
        private static final String CNT_SMART_CONFIG_OK = "cnt_smart_config_ok";            // 智能配置成功
        private static final String CNT_APP_LAUNCH = "cnt_app_launch";                      // 打开应用
        private static final String CNT_SPEECH_ALL = "cnt_speech_all";                      // 检测到你说话
        private static final String CNT_SPEECH_NICKNAME = "cnt_speech_nickname";            // 判定你在和我说话
        private static final String CNT_SPEECH_CTRL_OK = "cnt_speech_ctrl_ok";              // 控制有效
        private static final String CNT_SPEECH_LIGHT = "cnt_speech_light";                  // 控制有效-智能灯
        private static final String CNT_SPEECH_SMART_BOX = "cnt_speech_smart_box";          // 控制有效-灯泡（智能灯盒）
        private static final String CNT_SPEECH_LIGHT_RC = "cnt_speech_light_rc";            // 控制有效-智能灯遥控器
        private static final String CNT_SPEECH_AIRCON = "cnt_speech_aircon";                // 控制有效-空调
        private static final String CNT_SPEECH_SCENE = "cnt_speech_scene";                  // 控制有效-场景
        private static final String CNT_SPEECH_MINI_AIRCON = "cnt_speech_mini_aircon";      // 控制有效-小挂机
        private static final String CNT_SPEECH_LIGHT_GROUP = "cnt_speech_light_group";      // 控制有效-灯组
        private static final String CNT_SPEECH_CURTAIN = "cnt_speech_curtain";              // 控制有效-智能窗帘
        private static final String CNT_SPEECH_SOUND_LIGHT = "cnt_speech_sound_light";      // 控制有效-声光报警器
        private static final String CNT_SPEECH_TV_STB = "cnt_speech_tv_stb";                // 控制有效-电视机
        private static final String CNT_SPEECH_GW = "cnt_speech_gw";                        // 控制有效-接入GW的网关
        private static final String CNT_SPEECH_SWITCH_PANNEL = "cnt_speech_switch_pannel";  // 控制有效-86wifi面板
        private static final String CNT_SPEECH_CH2O = "cnt_speech_ch2o";                    // 控制有效-甲醛报警器
        private static final String CNT_SPEECH_SOCKET = "cnt_speech_socket";                // 控制有效-单火线智能插座
        private static final String CNT_SPEECH_CAMERA = "cnt_speech_camera";                // 控制有效-摄像机
        private static final String CNT_SPEECH_LOCK = "cnt_speech_lock";                    // 控制有效-三合一智能锁
        private static final String CNT_SPEECH_HEATING_VALVE = "cnt_speech_heating_valve";  // 控制有效-智能暖气阀
        private static final String CNT_SPEECH_BODY_SENSOR = "cnt_speech_body_sensor";      // 控制有效-红外人体
        private static final String CNT_SPEECH_MAGNET = "cnt_speech_magnet";                // 控制有效-磁门
    }

    /**
     * Device-creation events fall into two groups: the methods prefixed mcb, and the group
     * starting at wifi86wuneng. Every method forwards one constant through onEvent with no extra
     * attributes.
     */
    public static final class Dev {
        public static void mcb6in1(Context context) {
            onEvent(context, DEV_MCB_6IN1);
        }
        public static void mcb2in1(Context context) {
            onEvent(context, DEV_MCB_2IN1);
        }
        public static void mcbWuneng(Context context) {
            onEvent(context, DEV_MCB_WUNENG);
        }
        public static void mcbJdWuneng(Context context) {
            onEvent(context, DEV_MCB_JD_WUNENG);
        }
        public static void mcbJdPannel(Context context) {
            onEvent(context, DEV_MCB_JD_PANNEL);
        }
        public static void mcbJdIrt(Context context) {
            onEvent(context, DEV_MCB_JD_IRT);
        }
        public static void mcbT10Panel(Context context) {
            onEvent(context, DEV_MCB_T10_PANEL);
        }
        public static void mcbCpPanel(Context context) {
            onEvent(context, DEV_MCB_CP_PANEL);
        }
        public static void mcbMiniWukong(Context context) {
            onEvent(context, DEV_MCB_MINI_WUKONG);
        }
        public static void mcbLightRc(Context context) {
            onEvent(context, DEV_MCB_LIGHT_RC);
        }
        public static void mcbJd3in1(Context context) {
            onEvent(context, DEV_MCB_JD_3IN1);
        }
        public static void mcb86wuneng(Context context) {
            onEvent(context, DEV_MCB_86WUNENG);
        }
        public static void mcbJd4in1(Context context) {
            onEvent(context, DEV_MCB_JD_4IN1);
        }
        public static void mcbSwitchPanel(Context context) {
            onEvent(context, DEV_MCB_SWITCH_PANEL);
        }
        public static void mcbLight(Context context) {
            onEvent(context, DEV_MCB_LIGHT);
        }
        public static void mcbTempHum(Context context) {
            onEvent(context, DEV_MCB_TEMP_HUM);
        }
        public static void mcbSos(Context context) {
            onEvent(context, DEV_MCB_SOS);
        }
        public static void mcbSmartBox(Context context) {
            onEvent(context, DEV_MCB_SMART_BOX);
        }
        public static void mcbCh2o(Context context) {
            onEvent(context, DEV_MCB_CH2O);
        }
        public static void mcbLightSensor(Context context) {
            onEvent(context, DEV_MCB_LIGHT_SENSOR);
        }
        public static void mcbSoundLight(Context context) {
            onEvent(context, DEV_MCB_SOUND_LIGHT);
        }
        public static void mcbWater(Context context) {
            onEvent(context, DEV_MCB_WATER);
        }
        /**
         * Spelled curtin in both the method and the id string, while Count uses curtain for its
         * own id, so the two events do not share a name.
         */
        public static void mcbCurtin(Context context) {
            onEvent(context, DEV_MCB_CURTIN);
        }
        public static void mcbDoorMagnet(Context context) {
            onEvent(context, DEV_MCB_DOOR_MAGNET);
        }
        public static void mcbGas(Context context) {
            onEvent(context, DEV_MCB_GAS);
        }
        public static void mcbCo(Context context) {
            onEvent(context, DEV_MCB_CO);
        }
        public static void mcbHtlLock(Context context) {
            onEvent(context, DEV_MCB_HTL_LOCK);
        }
        public static void mcbSmoke(Context context) {
            onEvent(context, DEV_MCB_SMOKE);
        }
        public static void mcbHeatingValve(Context context) {
            onEvent(context, DEV_MCB_HEATING_VALVE);
        }
        public static void mcbBodySensor(Context context) {
            onEvent(context, DEV_MCB_BODY_SENSOR);
        }
        public static void mcbDoorLock(Context context) {
            onEvent(context, DEV_MCB_DOOR_LOCK);
        }
        public static void mcbYtLock(Context context) {
            onEvent(context, DEV_MCB_YT_LOCK);
        }
        public static void mcbYsRemoter(Context context) {
            onEvent(context, DEV_MCB_YS_REMOTER);
        }
        public static void mcbHmRemoter(Context context) {
            onEvent(context, DEV_MCB_HM_REMOTER);
        }

        /**
         * Second group, whose id strings have no mcb segment.
         */
        public static void wifi86wuneng(Context context) {
            onEvent(context, DEV_WIFI_86WUNENG);
        }
        public static void ysLight(Context context) {
            onEvent(context, DEV_YS_LIGHT);
        }
        public static void kxmThermost(Context context) {
            onEvent(context, DEV_KXM_THERMOST);
        }
        public static void ifanBox(Context context) {
            onEvent(context, DEV_IFAN_BOX);
        }
        public static void wukong(Context context) {
            onEvent(context, DEV_WUKONG);
        }
        public static void wuneng(Context context) {
            onEvent(context, DEV_WUNENG);
        }
        public static void linkon(Context context) {
            onEvent(context, DEV_LINKON);
        }
        public static void ledeLight(Context context) {
            onEvent(context, DEV_LEDE_LIGHT);
        }
        public static void curtain(Context context) {
            onEvent(context, DEV_CURTAIN);
        }
        /**
         * Has its own id, separate from ledeLight, so the L5 variant is counted on its own.
         */
        public static void ledeLightL5(Context context) {
            onEvent(context, DEV_LEDE_LIGHT_L5);
        }
        public static void camera(Context context) {
            onEvent(context, DEV_CAMERA);
        }
        public static void gateway(Context context) {
            onEvent(context, DEV_GATEWAY);
        }
        public static void homeServer(Context context) {
            onEvent(context, DEV_HOME_SERVER);
        }

        /**
         * Ids for the first group. Every entry shares the same trailing comment, so in reports
         * only the string itself tells them apart.
         */
        private static final String DEV_MCB_6IN1 = "dev_mcb_6in1";                      // 点击创建子设备-小强
        private static final String DEV_MCB_2IN1 = "dev_mcb_2in1";                      // 点击创建子设备-小强
        private static final String DEV_MCB_WUNENG = "dev_mcb_wuneng";                      // 点击创建子设备-小强
        private static final String DEV_MCB_JD_WUNENG = "dev_mcb_jd_wuneng";                      // 点击创建子设备-小强
        private static final String DEV_MCB_JD_PANNEL = "dev_mcb_jd_pannel";                      // 点击创建子设备-小强
        private static final String DEV_MCB_JD_IRT = "dev_mcb_jd_irt";                      // 点击创建子设备-小强
        private static final String DEV_MCB_T10_PANEL = "dev_mcb_t10_panel";                      // 点击创建子设备-小强
        private static final String DEV_MCB_CP_PANEL = "dev_mcb_cp_panel";                      // 点击创建子设备-小强
        private static final String DEV_MCB_MINI_WUKONG = "dev_mcb_mini_wukong";                      // 点击创建子设备-小强
        private static final String DEV_MCB_LIGHT_RC = "dev_mcb_light_rc";                      // 点击创建子设备-小强
        private static final String DEV_MCB_JD_3IN1 = "dev_mcb_jd_3in1";                      // 点击创建子设备-小强
        private static final String DEV_MCB_86WUNENG = "dev_mcb_86wuneng";                      // 点击创建子设备-小强
        private static final String DEV_MCB_JD_4IN1 = "dev_mcb_jd_4in1";                      // 点击创建子设备-小强
        private static final String DEV_MCB_SWITCH_PANEL = "dev_mcb_switch_panel";                      // 点击创建子设备-小强
        private static final String DEV_MCB_LIGHT = "dev_mcb_light";                      // 点击创建子设备-小强
        private static final String DEV_MCB_TEMP_HUM = "dev_mcb_temp_hum";                      // 点击创建子设备-小强
        private static final String DEV_MCB_SOS = "dev_mcb_sos";                  // 点击创建子设备-小强
        private static final String DEV_MCB_SMART_BOX = "dev_mcb_smart_box";                        // 点击创建子设备-小强
        private static final String DEV_MCB_CH2O = "dev_mcb_ch2o";                  // 点击创建子设备-小强
        private static final String DEV_MCB_LIGHT_SENSOR = "dev_mcb_light_sensor";      // 点击创建子设备-小强
        private static final String DEV_MCB_SOUND_LIGHT = "dev_mcb_sound_light";                // 点击创建子设备-小强
        private static final String DEV_MCB_WATER = "dev_mcb_water";            // 点击创建子设备-小强
        private static final String DEV_MCB_CURTIN = "dev_mcb_curtin";  // 点击创建子设备-小强
        private static final String DEV_MCB_DOOR_MAGNET = "dev_mcb_door_magnet";            // 点击创建子设备-小强
        private static final String DEV_MCB_GAS = "dev_mcb_gas";                // 点击创建子设备-小强
        private static final String DEV_MCB_CO = "dev_mcb_co";                // 点击创建子设备-小强
        private static final String DEV_MCB_HTL_LOCK = "dev_mcb_htl_lock";                  // 点击创建子设备-小强
        private static final String DEV_MCB_SMOKE = "dev_mcb_smoke";                  // 点击创建子设备-小强
        private static final String DEV_MCB_HEATING_VALVE = "dev_mcb_heating_valve";                // 点击创建子设备-小强
        private static final String DEV_MCB_BODY_SENSOR = "dev_mcb_body_sensor";         // 点击创建子设备-小强
        private static final String DEV_MCB_DOOR_LOCK = "dev_mcb_door_lock";                // 点击创建子设备-小强
        private static final String DEV_MCB_YT_LOCK = "dev_mcb_yt_lock";                // 点击创建子设备-小强
        private static final String DEV_MCB_YS_REMOTER = "dev_mcb_ys_remoter";                    // 点击创建子设备-小强
        private static final String DEV_MCB_HM_REMOTER = "dev_mcb_hm_remoter";                    // 点击创建子设备-小强

        /**
         * Ids for the second group, matched one to one with the methods from wifi86wuneng onward.
         */
        private static final String DEV_WIFI_86WUNENG = "dev_wifi_86wuneng";                    // 点击创建子设备
        private static final String DEV_YS_LIGHT = "dev_ys_light";                    // 点击创建子设备
        private static final String DEV_KXM_THERMOST = "dev_kxm_thermost";                    // 点击创建子设备
        private static final String DEV_IFAN_BOX = "dev_ifan_box";            // 点击创建子设备
        private static final String DEV_WUKONG = "dev_wukong";                    // 点击创建子设备
        private static final String DEV_WUNENG = "dev_wuneng";                  // 点击创建子设备-悟能
        private static final String DEV_LINKON = "dev_linkon";          // 点击创建子设备
        private static final String DEV_LEDE_LIGHT = "dev_lede_light";            // 点击创建子设备-智能灯
        private static final String DEV_CURTAIN = "dev_curtain";                    // 点击创建子设备-窗帘
        private static final String DEV_LEDE_LIGHT_L5 = "dev_lede_light_l5";            // 点击创建子设备-智能灯 全彩-L5
        private static final String DEV_CAMERA = "dev_camera";                      // 点击创建子设备-摄像机
        private static final String DEV_GATEWAY = "dev_gateway";                    // 点击创建子设备-接入GW的网关
        private static final String DEV_HOME_SERVER = "dev_home_server";            // 点击创建子设备-家庭主机
    }
}
