/*
 * Turns parsed speech commands into device control calls, with one anonymous controller object per
 * device category, all held by a single lazily created instance. Most handlers follow the same
 * path. They read parameters from the Bundle, fetch candidate devices from SpeechCtrlDataHelper,
 * and narrow them by tags. They return -2 when nothing matches, and otherwise call a private batch
 * helper. Each helper sends per-device or per-group commands and counts successes, and most of
 * them pass the succeeded devices to SpeechCtrlSharedData.setLastCtrlDevs. Power and arm results
 * are then normalised by mapPowerCtrlRetValue or mapArmCtrlRetValue. Shared state is limited to
 * the singleton, the application Context used for analytics counts, and two static mode-name
 * tables that are filled lazily on first use.
 */
package com.galmevo.linkage.speech;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.PairRcInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.RfAirMiscCtrl;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.LinkonDev;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.ThermostDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.devtype.YinsuLightDev;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.rf.light.RFLightDelayPowerHelper;
import com.galmevo.speech.control.AirConController;
import com.galmevo.speech.control.AllDevController;
import com.galmevo.speech.control.CameraController;
import com.galmevo.speech.control.Ch2oController;
import com.galmevo.speech.control.CurtainController;
import com.galmevo.speech.control.GatewayController;
import com.galmevo.speech.control.HeatingValueController;
import com.galmevo.speech.control.InductionController;
import com.galmevo.speech.control.LightController;
import com.galmevo.speech.control.LightGroupController;
import com.galmevo.speech.control.LightRcController;
import com.galmevo.speech.control.LockController;
import com.galmevo.speech.control.MagnetController;
import com.galmevo.speech.control.MiniAirConController;
import com.galmevo.speech.control.SceneModeController;
import com.galmevo.speech.control.SmartBoxController;
import com.galmevo.speech.control.SmartSwitchController;
import com.galmevo.speech.control.SocketController;
import com.galmevo.speech.control.SoundLightController;
import com.galmevo.speech.control.SpecDevController;
import com.galmevo.speech.control.SwitchFanLampController;
import com.galmevo.speech.control.SwitchPannelController;
import com.galmevo.speech.control.WkRcSTBController;
import com.galmevo.speech.control.WkRcTVController;
import com.galmevo.speech.control.WuSpeechController;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ControllerSet {

    /**
     * The single shared instance; only getInstance assigns it.
     */
    private static ControllerSet mInstance;
    /**
     * Maps a mode name to the byte sent to ThermostDev devices. It stays null until
     * initKxmModeIfNull runs, which isKxmSupportMode does before setAirConMode ever reads it.
     */
    private static HashMap<String, Byte> mKxmMode;
    /**
     * Maps a mode name to the byte sent to LinkonDev devices. It is filled lazily by
     * initLinkonModeIfNull, reached through isLinkonSupportMode.
     */
    private static HashMap<String, Byte> mLinkonMode;
    // 默认亮度
    private static final int DEF_BRIGHT = 100;
    /**
     * Controls every device returned by getAllTempCtrlDevs, so Wukong, RF Wukong and both
     * thermostat families are handled by one controller. Each ctrlPrepare in this class only bumps
     * an analytics counter through mContext.
     */
    private AirConController mAirConController = new AirConController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechAircon(mContext);
        }

        @Override
        public int setMode(Bundle bundle) {
            // Returns -2 when no device is left after tag filtering, and -1 when the optional
            // temperature filter removes every device. Otherwise it returns setAirConMode's 11 (at
            // least one accepted) or 12 (none accepted).
            List<String> tags = getTags(bundle);
            byte mode = bundle.getByte("param_mode");
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllTempCtrlDevs();
            String modeStr = bundle.getString("param_mode_str");

            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                // A temperature in the same request narrows the list to devices that accept that
                // temperature with this mode name. filterSupportTempModeDev clears and refills the
                // list it is given, so the list must be modifiable, and an empty modeStr leaves it
                // untouched.
                if (bundle.containsKey("param_temp")) {
                    float temp = bundle.getFloat("param_temp");
                    filterSupportTempModeDev(devs, temp, modeStr);
                    if (devs.isEmpty()) {
                        // 指定模式下，没有找到支持的设备
                        return -1;
                    }
                }
                // The byte mode drives Wukong and RF Wukong devices, while modeStr is looked up in
                // the thermostat tables. Both values are therefore passed on.
                rst = setAirConMode(devs, mode, modeStr);
            }
            return rst;
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            // Bundle.getInt returns 0 for a missing key, so anything other than an explicit 1,
            // including an absent "on_off", is treated as off.
            boolean on = bundle.getInt("on_off") == 1;
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllTempCtrlDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                // setDevsOpen yields 0 or a negative code, and mapPowerCtrlRetValue turns that
                // into 1 or 2 on success. For example, a successful off request gives 0, which
                // maps to 2.
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setTemp(Bundle bundle) {
            List<String> tags = getTags(bundle);
            float temp = bundle.getFloat("param_temp");
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllTempCtrlDevs();

            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                // This mirrors setMode: a mode name in the request drops devices that cannot take
                // this temperature in that mode, with -1 returned when none remain.
                if (bundle.containsKey("param_mode_str")) {
                    String modeStr = bundle.getString("param_mode_str");
                    filterSupportTempModeDev(devs, temp, modeStr);
                    if (devs.isEmpty()) {
                        // 指定模式下，没有找到支持的设备
                        return -1;
                    }
                }
                // setAirConTemp range-checks the value per device family, so an out-of-range
                // temperature ends in 12 rather than -2.
                rst = setAirConTemp(devs, temp);
            }
            return rst;
        }

        @Override
        public int setWind(Bundle bundle) {
            return -1;
        }
    };

    private CameraController mCameraController = new CameraController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechCamera(mContext);
        }

        @Override
        public int setClarity(Bundle bundle) {
            return -1;
        }

        @Override
        public int capture(Bundle bundle) {
            return -1;
        }

    };

    @SuppressWarnings("unused")
    private ControllFeedbackListener mFeedback;

    private Ch2oController mCh2oController = new Ch2oController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechCh2o(mContext);
        }

        @Override
        public int refresh(Bundle bundle) {
            // Returns -2 when no formaldehyde device matches. Otherwise it returns refreshCh2o's
            // raw 0 (some refresh accepted) or -1, without any remapping.
            List<String> tags = getTags(bundle);
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllCh2oDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = refreshCh2o(devs);
            }
            return rst;
        }
    };

    private CurtainController mCurtainController = new CurtainController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechCurtain(mContext);
        }

        @Override
        public int setType(Bundle bundle) {
            return -1;
        }

        @Override
        public int reverse(Bundle bundle) {
            return -1;
        }

        @Override
        public int openOrClose(Bundle bundle) {
            List<String> tags = getTags(bundle);
            // "on_off" equal to 1 opens; any other value, or a missing key, closes.
            boolean on = bundle.getInt("on_off") == 1;
            // RF和WIFI窗帘
            List<DevInfo> devs1 = SpeechCtrlDataHelper.getAllRfCurtainDevs();
            // RF and Wi-Fi curtain lists are kept apart so the tag filter can run on each source.
            // The merged list is then rebuilt from the filtered pieces, RF first, and duplicates
            // across sources are not removed.
            List<DevInfo> devs2 = SpeechCtrlDataHelper.getAllWifiCurtainDevs();

            List<DevInfo> devs = new ArrayList<DevInfo>();
            devs.addAll(devs1);
            devs.addAll(devs2);
            if (!tags.isEmpty()) {
                devs1 = SpeechCtrlDataHelper.getDevsInTags(devs1, tags);
                devs2 = SpeechCtrlDataHelper.getDevsInTags(devs2, tags);
            }
            // The merge done before filtering is discarded here, so only tag-matched curtains
            // reach setDevsOpen.
            devs.clear();
            devs.addAll(devs1);
            devs.addAll(devs2);

            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }
    };

    private GatewayController mGWController = new GatewayController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechGw(mContext);
        }

        @Override
        public int setArmDisarm(Bundle bundle) {
            List<String> tags = getTags(bundle);
            // "arm_disarm" equal to 1 arms; any other value disarms.
            boolean on = bundle.getInt("arm_disarm") == 1;
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllGWDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                // mapArmCtrlRetValue does not pass the offline codes through, so an all-offline
                // result reaches the caller as the generic arm or disarm failure code.
                rst = comSetArmDisarm(devs, on);
                rst = mapArmCtrlRetValue(on, rst);
            }
            return rst;
        }
    };

    private HeatingValueController mHeatingController = new HeatingValueController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechHeatingValve(mContext);
        }

        @Override
        public int setTemp(Bundle bundle) {
            return -1;
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            // Heating valves are switched through the generic setDevsOpen path and the
            // power-result mapping.
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllHeatingValueDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setMode(Bundle bundle) {
            return -1;
        }
    };

    private InductionController mPIRController = new InductionController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechBodySensor(mContext);
        }

        @Override
        public int setArmDisarm(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("arm_disarm") == 1;
            // Body sensors go through comSetArmDisarm, which calls setDevDefence only for devices
            // whose WuDev has appliance type 1 or is an RFGWDev.
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllInductionDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = comSetArmDisarm(devs, on);
                rst = mapArmCtrlRetValue(on, rst);
            }
            return rst;
        }
    };

    private LightController mLightController = new LightController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechLight(mContext);
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            // The light list goes to setDevsOpen, which skips and counts offline lamps. The colour
            // and brightness handlers below do not check online state.
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllLightDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setMode(Bundle bundle) {
            return -1;
        }

        @Override
        public int setColorTemp(Bundle bundle) {
            List<String> tags = getTags(bundle);
            // Passing -1 as brightness makes the helper substitute DEF_BRIGHT. For example,
            // color_temp 50 on an RF lamp becomes cold = 50 and action = 100.
            int temp = bundle.getInt("color_temp");
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllLightDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setLightColorTempAndBright(devs, temp, -1);
            }
            return rst;
        }

        @Override
        public int setColor(Bundle bundle) {
            List<String> tags = getTags(bundle);
            // A brightness of -1 tells setLightColorAndBright to use DEF_BRIGHT, so a colour-only
            // request also sets brightness to 100.
            int color = bundle.getInt("color");
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllLightDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setLightColorAndBright(devs, color, -1);
            }
            return rst;
        }

        @Override
        public int setBrightAndColorTemp(Bundle bundle) {
            List<String> tags = getTags(bundle);
            int temp = bundle.getInt("color_temp");
            // An explicit brightness is forwarded as is; only the value -1 triggers the default.
            int bright = bundle.getInt("param_bright");
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllLightDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setLightColorTempAndBright(devs, temp, bright);
            }
            return rst;
        }

        @Override
        public int setColorAndBright(Bundle bundle) {
            List<String> tags = getTags(bundle);
            int color = bundle.getInt("color");
            int bright = bundle.getInt("param_bright");
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllLightDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setLightColorAndBright(devs, color, bright);
            }
            return rst;
        }

        @Override
        public int setBright(Bundle bundle) {
            List<String> tags = getTags(bundle);
            // setLightBright keeps each lamp in its current RGB or white mode and only changes the
            // matching brightness field.
            int bright = bundle.getInt("param_bright");
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllLightDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setLightBright(devs, bright);
            }
            return rst;
        }
    };

    private LockController mLockController = new LockController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechLock(mContext);
        }

        @Override
        public int setLockUnlock(Bundle bundle) {
            List<String> tags = getTags(bundle);
            // Lock and unlock reuse the on/off path, so "on_off" 1 goes to setDevOpen with true
            // and the result is mapped like a power command.
            boolean on = bundle.getInt("on_off") == 1;
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllLockDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setArmDisarm(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("arm_disarm") == 1;
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllLockDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                // Arming a lock goes through comSetArmDisarm. Only locks whose WuDev has appliance
                // type 1 or is an RFGWDev can succeed there.
                rst = comSetArmDisarm(devs, on);
                rst = mapArmCtrlRetValue(on, rst);
            }
            return rst;
        }
    };

    private MagnetController mMagnetController = new MagnetController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechMagnet(mContext);
        }

        @Override
        public int setArmDisarm(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("arm_disarm") == 1;
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllMagnetDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                // Door magnets are armed through setDevsOpen rather than comSetArmDisarm, but the
                // result is mapped with the arm codes (3 or 4 on success).
                rst = setDevsOpen(devs, on);
                rst = mapArmCtrlRetValue(on, rst);
            }
            return rst;
        }
    };

    private SceneModeController mSceneController = new SceneModeController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechScene(mContext);
        }

        @Override
        public int executeSceneMode(Bundle bundle) {
            // The "scene_ids" list must be present, because its size is read without a null check.
            ArrayList<Integer> ruleIds = bundle.getIntegerArrayList("scene_ids");
            ArrayList<String> cpSceneNames = bundle.getStringArrayList("scene_names");
            boolean execCpScene = bundle.getBoolean("is_cp_scene");
            int succ_cnt = 0;
            HashSet<Integer> execRuleIds = new HashSet<Integer>();

            // Each id runs at most once because of execRuleIds. A failed id is not added to the
            // set, so a later duplicate retries it. Example: ids [3, 3, 7], where the first 3
            // succeeds, gives one run of 3, then 7.
            for (int i = 0; i < ruleIds.size(); i++) {
                int sceneId = ruleIds.get(i);
                if (!execRuleIds.contains(sceneId)
                        && LinkageManager.getInstance().communityRuleExec(sceneId) == 0) {
                    succ_cnt++;
                    execRuleIds.add(sceneId);
                }
            }

            // Community scenes run only when "is_cp_scene" is set. They share execRuleIds, so ids
            // already executed above are skipped, and all named community scenes together add at
            // most one to succ_cnt.
            if (execCpScene && execCpScene(cpSceneNames, execRuleIds)) {
                succ_cnt++;
            }
            //是否成功执行一些情景
            if (succ_cnt > 0) {
                // 5 reports that at least one scene rule ran; individual failures are not reported
                // when another rule succeeded.
                return 5;
            } else {
                //如果没有情景成功,则返回失败
                return -2147483643;
            }
        }
    };

    private SmartBoxController mBoxController = new SmartBoxController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechSmartBox(mContext);
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            // Smart boxes follow the generic power path: tag filter, setDevsOpen, then
            // mapPowerCtrlRetValue.
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllSmartBoxDev();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setLine(Bundle bundle) {
            return -1;
        }
    };

    private SocketController mSocketController = new SocketController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechSocket(mContext);
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            // "is_smart_socket" picks which socket set SpeechCtrlDataHelper returns. A missing key
            // reads as false.
            boolean is_smart_socket = bundle.getBoolean("is_smart_socket");
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllSocketDevs(is_smart_socket);
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setLine(Bundle bundle) {
            return -1;
        }
    };

    private SoundLightController mSoundLightController = new SoundLightController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechSoundLight(mContext);
        }

        // Returns -2 when no matching sound-light device exists. Otherwise it maps
        // soundLightSetPower's 0 or -1; that helper never yields the offline codes.
        @Override
        public int lightOnOff(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllSoudLightDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = soundLightSetPower(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

    };

    private SpecDevController mSpecDevController = new SpecDevController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechNickname(mContext);
        }

        @Override
        public int setOnOff(Bundle bundle) {
            List<String> tags = getTags(bundle);
            // Devices are picked by the serial numbers in "dev_sn" rather than by category. Tags
            // can narrow them further.
            long[] sns = bundle.getLongArray("dev_sn");
            boolean on = bundle.getInt("on_off") == 1;
            boolean mIsWkRc = bundle.getBoolean("is_wukong_rc");
            List<DevInfo> devs = SpeechCtrlDataHelper.findDevOrRfBySns(sns);
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                // For remote-control targets, wkRcControl with isTv false sends the set-top-box
                // key. Its result is returned without mapping, because it already uses the 1/2 and
                // failure codes.
                if (mIsWkRc) {
                    rst = wkRcControl(devs, on, false);
                } else {
                    rst = setDevsOpen(devs, on);
                    rst = mapPowerCtrlRetValue(on, rst);
                }
            }
            return rst;
        }

        @Override
        public int setArmDisarm(Bundle bundle) {
            List<String> tags = getTags(bundle);
            long[] sns = bundle.getLongArray("dev_sn");
            boolean on = bundle.getInt("arm_disarm") == 1;
            boolean mIsWkRc = bundle.getBoolean("is_wukong_rc");
            int rst;
            // Remote-control targets cannot be armed, so -1 is returned before any device lookup.
            if (mIsWkRc) {
                return -1;
            }
            List<DevInfo> devs = SpeechCtrlDataHelper.findDevOrRfBySns(sns);
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = comSetArmDisarm(devs, on);
                rst = mapArmCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setMode(Bundle bundle) {
            // Unlike setOnOff, this path applies no tag filter and no empty check. An unknown
            // serial list leads to setAirConMode returning 12 instead of -2.
            long[] sns = bundle.getLongArray("dev_sn");
            byte mode = bundle.getByte("param_mode");
            String modeName = bundle.getString("param_mode_str");
            boolean mIsWkRc = bundle.getBoolean("is_wukong_rc");
            int rst;
            if (mIsWkRc) {
                return -1;
            }
            List<DevInfo> devs = SpeechCtrlDataHelper.findDevOrRfBySns(sns);
            rst = setAirConMode(devs, mode, modeName);
            return rst;
        }

        @Override
        public int setTemp(Bundle bundle) {
            // The temperature goes straight to setAirConTemp, so there is no mode-name filtering
            // here. An empty lookup yields 12.
            long[] sns = bundle.getLongArray("dev_sn");
            float temp = bundle.getFloat("param_temp");
            boolean mIsWkRc = bundle.getBoolean("is_wukong_rc");
            int rst;
            if (mIsWkRc) {
                return -1;
            }
            List<DevInfo> devs = SpeechCtrlDataHelper.findDevOrRfBySns(sns);
            rst = setAirConTemp(devs, temp);
            return rst;
        }

        @Override
        public int setColorTemp(Bundle bundle) {
            // The light handlers below resolve devices by serial number only and return the
            // helper's 11 or 12. -2 never occurs, even when no device is found.
            long[] sns = bundle.getLongArray("dev_sn");
            int temp = bundle.getInt("color_temp");
            boolean mIsWkRc = bundle.getBoolean("is_wukong_rc");
            int rst;
            if (mIsWkRc) {
                return -1;
            }
            List<DevInfo> devs = SpeechCtrlDataHelper.findDevOrRfBySns(sns);
            rst = setLightColorTempAndBright(devs, temp, -1);
            return rst;
        }

        @Override
        public int setColor(Bundle bundle) {
            long[] sns = bundle.getLongArray("dev_sn");
            // A brightness of -1 makes setLightColorAndBright apply DEF_BRIGHT alongside the
            // colour.
            int color = bundle.getInt("color");
            boolean mIsWkRc = bundle.getBoolean("is_wukong_rc");
            int rst;
            if (mIsWkRc) {
                return -1;
            }
            List<DevInfo> devs = SpeechCtrlDataHelper.findDevOrRfBySns(sns);
            rst = setLightColorAndBright(devs, color, -1);
            return rst;
        }

        @Override
        public int setColorAndBright(Bundle bundle) {
            long[] sns = bundle.getLongArray("dev_sn");
            int color = bundle.getInt("color");
            int bright = bundle.getInt("param_bright");
            boolean mIsWkRc = bundle.getBoolean("is_wukong_rc");
            int rst;
            if (mIsWkRc) {
                return -1;
            }
            List<DevInfo> devs = SpeechCtrlDataHelper.findDevOrRfBySns(sns);
            rst = setLightColorAndBright(devs, color, bright);
            return rst;
        }

        @Override
        public int setBrightAndColorTemp(Bundle bundle) {
            long[] sns = bundle.getLongArray("dev_sn");
            int temp = bundle.getInt("color_temp");
            int bright = bundle.getInt("param_bright");
            boolean mIsWkRc = bundle.getBoolean("is_wukong_rc");
            int rst;
            if (mIsWkRc) {
                return -1;
            }
            List<DevInfo> devs = SpeechCtrlDataHelper.findDevOrRfBySns(sns);
            rst = setLightColorTempAndBright(devs, temp, bright);
            return rst;
        }

        @Override
        public int setBright(Bundle bundle) {
            // Serial-number lookup feeds setLightBright, which handles only RF, Lede and Yinsu
            // lamps. Any other device found by serial counts as a failure.
            long[] sns = bundle.getLongArray("dev_sn");
            int bright = bundle.getInt("param_bright");
            boolean mIsWkRc = bundle.getBoolean("is_wukong_rc");
            int rst;
            if (mIsWkRc) {
                return -1;
            }
            List<DevInfo> devs = SpeechCtrlDataHelper.findDevOrRfBySns(sns);
            rst = setLightBright(devs, bright);
            return rst;
        }

        @Override
        public int setFanSpeed(Bundle bundle) {
            // This ignores "dev_sn" and acts on every fan lamp matching the tags, the same set
            // SwitchFanLampController uses.
            List<String> tags = getTags(bundle);
            byte speed = bundle.getByte("fan_speed");
            boolean mIsWkRc = bundle.getBoolean("is_wukong_rc");
            int rst;
            if (mIsWkRc) {
                return -1;
            }
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllFanLampDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setFanLampSpeed(devs, speed);
            }
            return rst;
        }
    };

    private AllDevController mAllDevController = new AllDevController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechAll(mContext);
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            // Covers every Wi-Fi and RF device from getAllWifiRfDevs. Without tags, one command
            // reaches the whole home.
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllWifiRfDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setArmDisarm(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("arm_disarm") == 1;
            // comSetArmDisarm counts offline devices of any type as failures, but skips online
            // non-gateways without counting them. The combined result therefore depends on the mix
            // of devices.
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllWifiRfDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = comSetArmDisarm(devs, on);
                rst = mapArmCtrlRetValue(on, rst);
            }
            return rst;
        }
    };

    private MiniAirConController mMiniWkController = new MiniAirConController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechMiniAircon(mContext);
        }

        @Override
        public int setWind(Bundle bundle) {
            return -1;
        }

        @Override
        public int setTemp(Bundle bundle) {
            List<String> tags = getTags(bundle);
            float temp = bundle.getFloat("param_temp");
            // Mini air conditioners use setAirConTemp without the mode-name filter. Devices
            // outside the Wukong range of 16 to 30 degrees are skipped there.
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllMiniWkDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setAirConTemp(devs, temp);
            }
            return rst;
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllMiniWkDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setMode(Bundle bundle) {
            List<String> tags = getTags(bundle);
            byte mode = bundle.getByte("param_mode");
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllMiniWkDevs();
            String modeStr = bundle.getString("param_mode_str");

            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                // setAirConMode drives Wukong types with the byte mode. The mode string only
                // matters if thermostats appear in this list.
                rst = setAirConMode(devs, mode, modeStr);
            }
            return rst;
        }
    };

    private LightGroupController mLightGroupController = new LightGroupController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechLightGroup(mContext);
        }

        @Override
        public int setPower(Bundle bundle) {
            boolean on = bundle.getInt("on_off") == 1;
            // Groups are matched by the names in "light_group", not by getTags. -2 is returned
            // when there are no groups, the name list is missing or empty, or no name matches.
            List<String> tagNames = bundle.getStringArrayList("light_group");
            List<RFDevGroupInfo> groups = SpeechCtrlDataHelper.getAllLightGroups();
            int rst;
            if (groups != null && !groups.isEmpty() && tagNames != null
                    && !tagNames.isEmpty()) {
                List<RFDevGroupInfo> ctrlGroups = SpeechCtrlDataHelper
                        .filterGroupsByName(groups, tagNames);
                if (ctrlGroups.isEmpty()) {
                    rst = -2;
                } else {
                    // handleLightGroupOnOff returns 0 or -1, so the mapping gives 1 or 2 on
                    // success and the generic power failure codes otherwise.
                    rst = handleLightGroupOnOff(ctrlGroups, on);
                    rst = mapPowerCtrlRetValue(on, rst);
                }
            } else {
                rst = -2;
            }
            return rst;
        }

        @Override
        public int setColorTemp(Bundle bundle) {
            // rst stays -2 unless matching groups are found, and setLightGroupColorTemp then
            // returns 11 or 12.
            int rst = -2;
            int temp = bundle.getInt("color_temp");
            List<String> tagNames = bundle.getStringArrayList("light_group");
            List<RFDevGroupInfo> groups = SpeechCtrlDataHelper.getAllLightGroups();
            if (groups != null && !groups.isEmpty() && tagNames != null
                    && !tagNames.isEmpty()) {
                List<RFDevGroupInfo> ctrlGroups = SpeechCtrlDataHelper
                        .filterGroupsByName(groups, tagNames);
                if (!ctrlGroups.isEmpty()) {
                    rst = setLightGroupColorTemp(ctrlGroups, temp);
                }
            }
            return rst;
        }

        @Override
        public int setColor(Bundle bundle) {
            // Like setColorTemp, it starts at -2 and only takes setLightGroupColor's 11 or 12 when
            // named groups match.
            int rst = -2;
            int color = bundle.getInt("color");
            List<String> tagNames = bundle.getStringArrayList("light_group");
            List<RFDevGroupInfo> groups = SpeechCtrlDataHelper.getAllLightGroups();
            if (groups != null && !groups.isEmpty() && tagNames != null
                    && !tagNames.isEmpty()) {
                List<RFDevGroupInfo> ctrlGroups = SpeechCtrlDataHelper
                        .filterGroupsByName(groups, tagNames);
                if (!ctrlGroups.isEmpty()) {
                    rst = setLightGroupColor(ctrlGroups, color);
                }
            }
            return rst;
        }

        @Override
        public int setColorAndBright(Bundle bundle) {
            return 0;
        }

        @Override
        public int setBright(Bundle bundle) {
            return -1;
        }

        @Override
        public int setBrightAndColorTemp(Bundle bundle) {
            return 0;
        }
    };

    private WkRcTVController mWkRcController = new WkRcTVController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechTvStb(mContext);
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            // The TV and set-top-box controllers both act on getAllENHWk devices. They differ only
            // in the isTv flag passed to wkRcControl, which selects the paired remote and key.
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllENHWk();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                // The wkRcControl result already uses the 1/2 success codes and the pairing or
                // failure codes, so no mapping follows.
                rst = wkRcControl(devs, on, true);
            }
            return rst;
        }
    };

    private WkRcSTBController mWkRcSTBController = new WkRcSTBController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechTvStb(mContext);
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllENHWk();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                // isTv false sends the set-top-box key. An unpaired set-top box surfaces its own
                // code when only one device is targeted.
                rst = wkRcControl(devs, on, false);
            }
            return rst;
        }
    };

    private LightRcController mLightRcController = new LightRcController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechLightRc(mContext);
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            // Light remotes are switched through the generic setDevsOpen path and the power
            // mapping.
            List<DevInfo> devs = SpeechCtrlDataHelper.getLightRmtDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }
    };

    private SwitchPannelController mSwitchPannelController = new SwitchPannelController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechSwitchPannel(mContext);
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            // Switch panels use the generic power path. The two switch controllers below share
            // this analytics counter.
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllSwitchPannelDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setLine(Bundle bundle) {
            return -1;
        }
    };

    private SwitchFanLampController mSwitchFanLampController = new SwitchFanLampController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechSwitchPannel(mContext);
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            // Fan lamps bypass setDevsOpen and go to setFanLampPower, which sends RFSwitchStat
            // commands directly.
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllFanLampDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setFanLampPower(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setFanSpeed(Bundle bundle) {
            List<String> tags = getTags(bundle);
            // The speed byte is passed on unchanged. 0 makes setFanLampSpeed send a different
            // command instead of a speed.
            byte speed = bundle.getByte("fan_speed");
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllFanLampDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setFanLampSpeed(devs, speed);
            }
            return rst;
        }
    };

    private SmartSwitchController mSmartSwitchController = new SmartSwitchController() {

        @Override
        public void ctrlPrepare() {
            UserAnalysisAgent.Count.speechSwitchPannel(mContext);
        }

        @Override
        public int setPower(Bundle bundle) {
            List<String> tags = getTags(bundle);
            boolean on = bundle.getInt("on_off") == 1;
            // Smart switches use the same generic power path as switch panels.
            List<DevInfo> devs = SpeechCtrlDataHelper.getAllSmartSwitchDevs();
            if (!tags.isEmpty()) {
                devs = SpeechCtrlDataHelper.getDevsInTags(devs, tags);
            }
            int rst;
            if (devs.isEmpty()) {
                rst = -2;
            } else {
                rst = setDevsOpen(devs, on);
                rst = mapPowerCtrlRetValue(on, rst);
            }
            return rst;
        }

        @Override
        public int setLine(Bundle bundle) {
            return -1;
        }
    };

    /**
     * Returned directly by getAllControllers, so callers see and share this same list. Its order
     * is the registration order in the constructor.
     */
    private List<WuSpeechController> mControllers = new ArrayList<WuSpeechController>();
    /**
     * This is initialised after the controller fields, but the controllers only read it when
     * ctrlPrepare runs, which happens after construction.
     */
    private Context mContext = CLibApplication.getAppContext();

    public interface ControllFeedbackListener {
        public int onSuccess();

        public int onFailed();
    }

    /**
     * Field initialisers run before this body, so every controller exists when added. The
     * constructor registers 24 controllers, and being private it is reached only through
     * getInstance.
     */
    private ControllerSet() {
        mControllers.add(mAirConController);
        mControllers.add(mCameraController);
        mControllers.add(mCh2oController);
        mControllers.add(mCurtainController);
        mControllers.add(mGWController);
        mControllers.add(mHeatingController);
        mControllers.add(mPIRController);
        mControllers.add(mLightController);
        mControllers.add(mLockController);
        mControllers.add(mMagnetController);
        mControllers.add(mSceneController);
        mControllers.add(mBoxController);
        mControllers.add(mSocketController);
        mControllers.add(mSoundLightController);
        mControllers.add(mSpecDevController);
        mControllers.add(mAllDevController);
        mControllers.add(mMiniWkController);
        mControllers.add(mLightGroupController);
        mControllers.add(mWkRcController);
        mControllers.add(mWkRcSTBController);
        mControllers.add(mLightRcController);
        mControllers.add(mSwitchPannelController);
        mControllers.add(mSwitchFanLampController);
        mControllers.add(mSmartSwitchController);
    }

    /**
     * Double-checked locking: the class lock is taken only while the instance is still null, and
     * the second check stops two racing callers from each building one.
     */
    public static ControllerSet getInstance() {
        if (mInstance == null) {
            synchronized (ControllerSet.class) {
                if (mInstance == null) {
                    mInstance = new ControllerSet();
                }
            }
        }
        return mInstance;
    }

    public List<WuSpeechController> getAllControllers() {
        return mControllers;
    }

    /**
     * Stores the listener on the singleton; the most recent call replaces any earlier one.
     */
    public void setFeedbackListener(ControllFeedbackListener ls) {
        mFeedback = ls;
    }

    /** 控制声光设备的开关 */
    private int soundLightSetPower(List<DevInfo> devs, boolean on) {
        // Calls WuDev.setPower on each device without an online check, and skips devices with no
        // type class. Returns 0 if at least one call succeeded; an empty list or all failures give
        // -1.
        List<DevInfo> succDevs = new ArrayList<DevInfo>();
        int succ_cnt = 0;

        for (DevInfo dev : devs) {
            WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wudev != null && wudev.setPower(dev, on)) {
                succDevs.add(dev);
                succ_cnt++;
            }
        }
        SpeechCtrlSharedData.setLastCtrlDevs(succDevs);
        return succ_cnt > 0 ? 0 : -1;
    }

    /** 批量设置开关状态，成功返回0，失败返回负值 */
    private int setDevsOpen(List<DevInfo> devs, boolean on) {
        // A null or empty list returns -1 at once. Devices without a WuDev are skipped and not
        // counted as failed, which matters for the all-offline checks below.
        if (devs != null && !devs.isEmpty()) {
            List<DevInfo> succDevs = new ArrayList<DevInfo>();
            int failed_cnt = 0;
            int succ_cnt = 0;
            for (DevInfo dev : devs) {
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (wuDev == null) {
                    continue;
                }
                // 只查离线的
                if (!dev.isDevOnline()) {
                    failed_cnt++;
                    continue;
                }
                // setDevOpen looks the type class up again; a false result neither counts as a
                // success nor as a failure.
                boolean rst = setDevOpen(dev, on);
                if (rst) {
                    succ_cnt++;
                    succDevs.add(dev);
                }
            }
            SpeechCtrlSharedData.setLastCtrlDevs(succDevs);

            int rst = 0;
            // Example: two devices, both offline, give failed_cnt 2 and the multi-offline code.
            // One offline device plus one with no type class gives failed_cnt 1, succ_cnt 0, and
            // so -1.
            if (devs.size() == 1 && failed_cnt == devs.size()) {
                // 只有一个的时候并且是离线的
                rst = -2147483642;
            } else if (devs.size() > 1 && failed_cnt == devs.size()) {
                // 存在多个要控制的设备并且全部离线
                rst = -2147483641;
            } else if (succ_cnt <= 0) {
                rst = -1;
            }
            return rst;
        } else {
            return -1;
        }
    }

    /**
     * 设置设备开关状态
     */
    private boolean setDevOpen(DevInfo dev, boolean on) {
        // Returns false when the device has no type class; otherwise it returns the result of
        // WuDev.setDevOpen.
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        return wuDev != null ? wuDev.setDevOpen(dev, on) : false;
    }

    /** 设置风扇灯风速，风速为0时发送关闭风扇的命令 */
    private int setFanLampSpeed(List<DevInfo> devs, byte speed) {
        // Offline fan lamps are counted and skipped. Speed 0 sends sendMorePathCmd instead of
        // sendCtrlCmd. Unlike setFanLampPower, success and failure are 11 and 12, and an empty
        // list gives 12, because size 0 matches neither offline branch.
        List<DevInfo> succDevs = new ArrayList<DevInfo>();
        int failed_cnt = 0;
        int succ_cnt = 0;
        int r = -1;

        for (DevInfo dev : devs) {
            if (!dev.isDevOnline()) {
                failed_cnt++;
                continue;
            }
            if (speed == 0) {
                r = RFSwitchStat.sendMorePathCmd((byte) 0, (byte) 14, dev.handle);
                if (r == 0) {
                    succ_cnt++;
                    succDevs.add(dev);
                }
            } else {
                // A nonzero speed goes to sendCtrlCmd with the power flag true, so setting a speed
                // also turns the fan on.
                r = RFSwitchStat.sendCtrlCmd(speed, true, dev.handle);
                if (r == 0) {
                    succ_cnt++;
                    succDevs.add(dev);
                }
            }
        }
        SpeechCtrlSharedData.setLastCtrlDevs(succDevs);

        int rst;
        if (devs.size() == 1 && failed_cnt == devs.size()) {
            // 只有一个的时候并且是离线的
            rst = -2147483642;
        } else if (devs.size() > 1 && failed_cnt == devs.size()) {
            // 存在多个要控制的设备并且全部离线
            rst = -2147483641;
        } else if (succ_cnt > 0) {
            rst = 11;
        } else {
            rst = 12;
        }
        return rst;
    }

    /** 设置风扇灯开关状态 */
    private int setFanLampPower(List<DevInfo> devs, boolean on) {
        // Every online lamp gets sendCtrlCmd with a first argument of 0 and the on flag. The
        // return convention is setDevsOpen's (0, -1 or an offline code), and an empty list gives
        // -1.
        List<DevInfo> succDevs = new ArrayList<DevInfo>();
        int failed_cnt = 0;
        int succ_cnt = 0;
        int r = -1;

        for (DevInfo dev : devs) {
            if (!dev.isDevOnline()) {
                failed_cnt++;
                continue;
            }
            r = RFSwitchStat.sendCtrlCmd(0, on, dev.handle);
            if (r == 0) {
                succ_cnt++;
                succDevs.add(dev);
            }
        }
        SpeechCtrlSharedData.setLastCtrlDevs(succDevs);

        int rst = 0;
        if (devs.size() == 1 && failed_cnt == devs.size()) {
            // 只有一个的时候并且是离线的
            rst = -2147483642;
        } else if (devs.size() > 1 && failed_cnt == devs.size()) {
            // 存在多个要控制的设备并且全部离线
            rst = -2147483641;
        } else if (succ_cnt <= 0) {
            rst = -1;
        }
        return rst;
    }

    /**
     * Handles three lamp families, and any other type leaves r at -1, counting as a failure. Lamps
     * are not checked for being online. Returns 11 when at least one lamp accepted the change,
     * else 12.
     */
    private int setLightBright(List<DevInfo> devs, int bright) {
        List<DevInfo> succDevs = new ArrayList<DevInfo>();
        int succ_cnt = 0;

        for (DevInfo dev : devs) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev == null) {
                continue;
            }
            int r = -1;
            if (wuDev instanceof RFLightDev) {
                // RF调光灯
                RFLightState st = RFLightDev.getLightState(dev);
                // The cached RF state is edited in place, or a zeroed RFLightState when none is
                // cached. Power is forced on so the brightness change takes effect on a lamp that
                // is off.
                if (st == null) {
                    st = new RFLightState(0);
                }
                st.power = true;
                if (st.isRGBMode()) {
                    st.l = bright;
                    st.modeId = 7;
                    st.ctrl_mode = 11;
                } else {
                    st.action = bright;
                    st.modeId = 9;
                    st.ctrl_mode = 8;
                }
                // Light belts override only l and ctrl_mode, so modeId keeps the value from the
                // branch above. Example: a belt in white mode ends with action = l = bright,
                // modeId 9 and ctrl_mode 15.
                if (st.isLightBelt()) {
                    st.l = bright;
                    st.ctrl_mode = 15;
                }
                r = st.setLightState(dev.handle);
            } else if (wuDev instanceof LedeLightDev) {
                // LEDE灯
                LedeLampInfo info = LedeLampInfo.findLampInfoByHandle(dev.handle);
                // When no Lede lamp info is found, r stays -1. A lamp in RGB mode, or one without
                // warm/cold support, takes the brightness in l; otherwise it goes to cold_l
                // through ctrlStateWc.
                if (info != null) {
                    info.onoff = true;
                    info.modeId = 0;
                    if (info.isRgbMode() || !info.isSupportWc()) {
                        info.l = bright;
                        info.action = 0;
                        r = info.LEDECtrState(dev.handle);
                    } else {
                        info.cold_l = bright;
                        info.action = 1;
                        r = info.ctrlStateWc(dev.handle);
                    }
                }
            } else if (wuDev instanceof YinsuLightDev) {
                // Yinsu lamps follow the RF logic without the light-belt case, falling back to a
                // zeroed state when the sub-device info is null.
                YinsuLampState info = (YinsuLampState) wuDev.getSubDevInfo(dev);
                if (info == null) {
                    info = new YinsuLampState(0);
                }
                info.power = true;
                if (info.isRGBMode()) {
                    info.l = bright;
                    info.modeId = 7;
                    info.ctrl_mode = 11;
                } else {
                    info.action = bright;
                    info.modeId = 9;
                    info.ctrl_mode = 8;
                }
                r = info.setLightState(dev.handle);
            }
            if (r == 0) {
                succ_cnt++;
                succDevs.add(dev);
            }
        }
        SpeechCtrlSharedData.setLastCtrlDevs(succDevs);

        return succ_cnt > 0 ? 11 : 12;
    }

    /**
     * Re-sends each group's state taken from its first normal light slave, adding the group delay
     * value where supported. It takes no brightness argument, and null groups or groups without a
     * master are skipped.
     */
    private int setLightGroupBright(List<RFDevGroupInfo> groups) {
        int succ_cnt = 0;
        int r;
        for (RFDevGroupInfo group : groups) {
            if (group == null || group.masterDevInfo == null) {
                continue;
            }

            // The group command is built from one member lamp's cached state, so fields not
            // overwritten are copied from that lamp. A zeroed state is used when it has none.
            RFLightState master_st = RFLightDev.getLightState(RFGWGroupDev.getGroupFirstNormalLightSlave(
                    group.masterDevInfo, group));
            if (master_st == null) {
                master_st = new RFLightState(0);
            }
            // The delay value is attached only when RFLightDelayPowerHelper supports the group's
            // serial number.
            if (RFLightDelayPowerHelper.isSupportDelay(group.dev_sn)) {
                master_st.setPowerDelayValue(RFLightDelayPowerHelper.TYPE.GROUP,
                        group.masterDevInfo.handle, group.group_id);
            }
            int r1 = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(group.masterDevInfo.handle,
                    group.group_id, master_st));
            if (r1 == 0) {
                succ_cnt++;
            }
        }
        r = succ_cnt > 0 ? 11 : 12;
        return r;
    }

    /**
     * Sets each group to RGB mode with modeId 7 and ctrl_mode 11, like the single-lamp colour
     * path, but leaves l as copied from the member lamp. Groups are not recorded in
     * setLastCtrlDevs.
     */
    private int setLightGroupColor(List<RFDevGroupInfo> groups, int color) {
        int succ_cnt = 0;
        for (RFDevGroupInfo group : groups) {
            if (group == null || group.masterDevInfo == null) {
                continue;
            }

            RFLightState master_st = RFLightDev.getLightState(RFGWGroupDev.getGroupFirstNormalLightSlave(
                    group.masterDevInfo, group));
            if (master_st == null) {
                master_st = new RFLightState(0);
            }
            master_st.power = true;
            master_st.setRGB(color);
            master_st.modeId = 7;
            master_st.ctrl_mode = 11;
            if (RFLightDelayPowerHelper.isSupportDelay(group.dev_sn)) {
                master_st.setPowerDelayValue(RFLightDelayPowerHelper.TYPE.GROUP,
                        group.masterDevInfo.handle, group.group_id);
            }
            int r1 = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(group.masterDevInfo.handle,
                    group.group_id, master_st));
            if (r1 == 0) {
                succ_cnt++;
            }
        }
        return succ_cnt > 0 ? 11 : 12;
    }

    /**
     * Writes the temperature into cold with modeId 9 and ctrl_mode 8. The action brightness is
     * left as copied from the member lamp, so only the tone changes.
     */
    private int setLightGroupColorTemp(List<RFDevGroupInfo> groups, int temp) {
        int succ_cnt = 0;
        for (RFDevGroupInfo group : groups) {
            if (group == null || group.masterDevInfo == null) {
                continue;
            }

            RFLightState master_st = RFLightDev.getLightState(RFGWGroupDev.getGroupFirstNormalLightSlave(
                    group.masterDevInfo, group));
            if (master_st == null) {
                master_st = new RFLightState(0);
            }
            master_st.power = true;
            master_st.cold = temp;
            master_st.modeId = 9;
            master_st.ctrl_mode = 8;
            if (RFLightDelayPowerHelper.isSupportDelay(group.dev_sn)) {
                master_st.setPowerDelayValue(RFLightDelayPowerHelper.TYPE.GROUP,
                        group.masterDevInfo.handle, group.group_id);
            }
            int r1 = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(group.masterDevInfo.handle,
                    group.group_id, master_st));
            if (r1 == 0) {
                succ_cnt++;
            }
        }
        return succ_cnt > 0 ? 11 : 12;
    }

    /**
     * A brightness of -1 means DEF_BRIGHT: for example, bright -1 gives l = 100, and bright 40
     * gives 40. Lamps of other types, and Lede lamps without info, count as failures. The result
     * is 11 or 12.
     */
    private int setLightColorAndBright(List<DevInfo> devs, int color, int bright) {
        List<DevInfo> succDevs = new ArrayList<DevInfo>();
        int succ_cnt = 0;
        int r;

        for (DevInfo dev : devs) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev == null) {
                continue;
            }
            if (wuDev instanceof RFLightDev) {
                RFLightState st = RFLightDev.getLightState(dev);
                if (st == null) {
                    st = new RFLightState(0);
                }
                st.power = true;
                st.setRGB(color);
                st.l = bright == -1 ? DEF_BRIGHT : bright;
                st.modeId = 7;
                st.ctrl_mode = 11;
                r = st.setLightState(dev.handle);
            } else if (wuDev instanceof LedeLightDev) {
                LedeLampInfo info = LedeLampInfo.findLampInfoByHandle(dev.handle);
                if (info != null) {
                    info.onoff = true;
                    // android.graphics.Color splits the packed ARGB int. For example, 0xFFFF8000
                    // gives r 255, g 128, b 0, and alpha is dropped.
                    info.r = Color.red(color);
                    info.g = Color.green(color);
                    info.b = Color.blue(color);
                    info.l = bright == -1 ? DEF_BRIGHT : bright;
                    info.action = 0;
                    info.modeId = 0;
                    r = info.LEDECtrState(dev.handle);
                } else {
                    r = -1;
                }
            } else if (wuDev instanceof YinsuLightDev) {
                YinsuLampState info = (YinsuLampState) wuDev.getSubDevInfo(dev);
                if (info == null) {
                    info = new YinsuLampState(0);
                }
                info.power = true;
                info.setRGB(color);
                info.l = bright == -1 ? DEF_BRIGHT : bright;
                info.modeId = 7;
                info.ctrl_mode = 11;
                r = info.setLightState(dev.handle);
            } else {
                r = -1;
            }
            if (r == 0) {
                succ_cnt++;
                succDevs.add(dev);
            }
        }
        SpeechCtrlSharedData.setLastCtrlDevs(succDevs);

        return succ_cnt > 0 ? 11 : 12;
    }

    /**
     * RF and Yinsu lamps take the temperature in cold and the brightness in action. Lede lamps
     * accept it only when they support warm/cold mode, and otherwise fail with -1. Missing
     * brightness (-1) becomes DEF_BRIGHT.
     */
    private int setLightColorTempAndBright(List<DevInfo> devs, int temp, int bright) {
        List<DevInfo> succDevs = new ArrayList<DevInfo>();
        int succ_cnt = 0;
        int r;

        for (DevInfo dev : devs) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev == null) {
                continue;
            }
            if (wuDev instanceof RFLightDev) {
                RFLightState st = RFLightDev.getLightState(dev);
                if (st == null) {
                    st = new RFLightState(0);
                }
                st.power = true;
                st.cold = temp;
                st.action = bright == -1 ? DEF_BRIGHT : bright;
                st.modeId = 9;
                st.ctrl_mode = 8;
                r = st.setLightState(dev.handle);
            } else if (wuDev instanceof LedeLightDev) {
                LedeLampInfo info = LedeLampInfo.findLampInfoByHandle(dev.handle);
                if (info != null) {
                    info.onoff = true;
                    info.modeId = 0;
                    if (info.isSupportWc()) {
                        info.cold = temp;
                        info.cold_l = bright == -1 ? DEF_BRIGHT : bright;
                        info.action = 1;
                        r = info.ctrlStateWc(dev.handle);
                    } else {
                        r = -1;
                    }
                } else {
                    r = -1;
                }
            } else if (wuDev instanceof YinsuLightDev) {
                YinsuLampState info = (YinsuLampState) wuDev.getSubDevInfo(dev);
                if (info == null) {
                    info = new YinsuLampState(0);
                }
                info.power = true;
                info.cold = temp;
                info.action = bright == -1 ? DEF_BRIGHT : bright;
                info.modeId = 9;
                info.ctrl_mode = 8;
                r = info.setLightState(dev.handle);
            } else {
                r = -1;
            }

            if (r == 0) {
                succ_cnt++;
                succDevs.add(dev);
            }
        }
        SpeechCtrlSharedData.setLastCtrlDevs(succDevs);

        return succ_cnt > 0 ? 11 : 12;
    }

    /**
     * A device is driven only when both its type and the temperature range match. Otherwise it is
     * skipped without being counted, so a 32 degree request to a Wukong ends in 12.
     */
    private int setAirConTemp(List<DevInfo> devs, float temp) {
        List<DevInfo> succDevs = new ArrayList<DevInfo>();
        int succ_cnt = 0;
        int r;

        for (DevInfo dev : devs) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev == null) {
                continue;
            }
            if (wuDev instanceof WukongDev && isValidWkTemp(temp)) {
                // 空调伴侣
                AirPlug airPlug = dev.airPlug;
                // Power-on is sent first and its result is ignored; only the temperature call
                // decides success. The cast truncates, so 25.5 becomes 25.
                if (airPlug != null) {
                    airPlug.SaAirCtrlPower(CLibApplication.getAppContext(), true);
                    r = airPlug.SaAirCtrlTemp(CLibApplication.getAppContext(), (byte) temp);
                    if (r == 0) {
                        succ_cnt++;
                        succDevs.add(dev);
                    }
                }
            } else if (wuDev instanceof RFWuKongDev && isValidWkTemp(temp)) {
                // RF空调
                RfWukongStat st = RFWuKongDev.getRfWukongStat(dev.handle);
                // The cached RF status temperature is updated locally, and one misc command sends
                // power on, the current mode and the new temperature together.
                if (st != null) {
                    st.temp = (byte) temp;
                    RfAirMiscCtrl ctl = new RfAirMiscCtrl();
                    ctl.onoff = 1;
                    ctl.mode = st.mode;
                    ctl.temp = (byte) temp;
                    r = st.ctrlMisc(dev.handle, ctl);
                    if (r == 0) {
                        succ_cnt++;
                        succDevs.add(dev);
                    }
                }
            } else if (wuDev instanceof ThermostDev && isValidKxmTemp(temp)) {
                // 温控器
                if (ThermostDev.getKxmThermostInfo(dev) != null) {
                    // Two ClKxmTherCtrl calls are made, and only the second one's result counts
                    // toward success.
                    CLib.ClKxmTherCtrl(dev.handle, (byte) 1, (byte) 1);
                    r = CLib.ClKxmTherCtrl(dev.handle, (byte) 3, (byte) temp);
                    if (r == 0) {
                        succ_cnt++;
                        succDevs.add(dev);
                    }
                }
            } else if (wuDev instanceof LinkonDev && isValidLinkonTemp(temp)) {
                // 温控器
                if (LinkonDev.getLinkonThermostInfo(dev) != null) {
                    // Linkon takes the temperature in tenths, so 22.5 degrees is sent as 225. As
                    // with Kxm, only the second call's result is checked.
                    CLib.ClLinkonCtrl(dev.handle, (byte) 0, 1);
                    r = CLib.ClLinkonCtrl(dev.handle, (byte) 5, (int) (temp * 10));
                    if (r == 0) {
                        succ_cnt++;
                        succDevs.add(dev);
                    }
                }
            }
        }
        SpeechCtrlSharedData.setLastCtrlDevs(succDevs);
        return succ_cnt > 0 ? 11 : 12;
    }

    /**
     * Inclusive bounds: 16.0 and 30.0 pass, 15.9 fails.
     */
    private boolean isValidWkTemp(float temp) {
        return temp >= 16.0F && temp <= 30.0F;
    }

    /**
     * Inclusive 5 to 35 degree range, shared with the Linkon check below.
     */
    private boolean isValidKxmTemp(float temp) {
        return temp >= 5.0F
                && temp <= 35.0F;
    }

    private boolean isValidLinkonTemp(float temp) {
        return temp >= 5.0F
                && temp <= 35.0F;
    }

    /**
     * Wukong and RF Wukong devices use the byte mode. Thermostats ignore it and use the byte
     * looked up from modeName. Unsupported names skip the device, and the result is 11 or 12.
     */
    private int setAirConMode(List<DevInfo> devs, byte mode, String modeName) {
        List<DevInfo> succDevs = new ArrayList<DevInfo>();
        int succ_cnt = 0;
        int r;

        for (DevInfo dev : devs) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev == null) {
                continue;
            }
            if (wuDev instanceof WukongDev) {
                // 空调伴侣
                AirPlug airPlug = dev.airPlug;
                // Power-on is sent before the mode so the mode lands on a running unit; only the
                // mode call's result counts.
                if (airPlug != null) {
                    airPlug.SaAirCtrlPower(CLibApplication.getAppContext(), true);
                    r = airPlug.SaAirCtrlMode(CLibApplication.getAppContext(), mode);
                    if (r == 0) {
                        succ_cnt++;
                        succDevs.add(dev);
                    }
                }
            } else if (wuDev instanceof RFWuKongDev) {
                // RF空调
                RfWukongStat st = RFWuKongDev.getRfWukongStat(dev.handle);
                // The cached status mode is updated and re-sent with the current cached
                // temperature, so the set point is kept.
                if (st != null) {
                    st.mode = mode;
                    RfAirMiscCtrl ctl = new RfAirMiscCtrl();
                    ctl.onoff = 1;
                    ctl.mode = mode;
                    ctl.temp = st.temp;
                    r = st.ctrlMisc(dev.handle, ctl);
                    if (r == 0) {
                        succ_cnt++;
                        succDevs.add(dev);
                    }
                }
            } else if (wuDev instanceof ThermostDev && isKxmSupportMode(modeName)) {
                // 温控器
                if (ThermostDev.getKxmThermostInfo(dev) != null) {
                    // isKxmSupportMode, evaluated first in the && condition, guarantees the table
                    // exists and holds modeName, so get never returns null here.
                    CLib.ClKxmTherCtrl(dev.handle, (byte) 1, (byte) 1);
                    r = CLib.ClKxmTherCtrl(dev.handle, (byte) 2, mKxmMode.get(modeName).byteValue());
                    if (r == 0) {
                        succ_cnt++;
                        succDevs.add(dev);
                    }
                }
            } else if (wuDev instanceof LinkonDev && isLinkonSupportMode(modeName)) {
                // 温控器
                if (LinkonDev.getLinkonThermostInfo(dev) != null) {
                    // Same guard as above: isLinkonSupportMode fills mLinkonMode and confirms the
                    // key before this lookup.
                    CLib.ClLinkonCtrl(dev.handle, (byte) 0, 1);
                    r = CLib.ClLinkonCtrl(dev.handle, (byte) 3, mLinkonMode.get(modeName).byteValue());
                    if (r == 0) {
                        succ_cnt++;
                        succDevs.add(dev);
                    }
                }
            }
        }
        SpeechCtrlSharedData.setLastCtrlDevs(succDevs);
        return succ_cnt > 0 ? 11 : 12;
    }

    private boolean isKxmSupportMode(String modeName) {
        // Null or empty names are rejected before the table is touched. Lookups are exact,
        // case-sensitive string matches.
        if (TextUtils.isEmpty(modeName)) {
            return false;
        }
        initKxmModeIfNull();
        if (!mKxmMode.containsKey(modeName)) {
            return false;
        }
        return true;
    }

    private boolean isLinkonSupportMode(String modeName) {
        if (TextUtils.isEmpty(modeName)) {
            return false;
        }
        initLinkonModeIfNull();
        if (!mLinkonMode.containsKey(modeName)) {
            return false;
        }
        return true;
    }

    /**
     * Two names are stored. The Linkon table below shares both keys but maps the second one to a
     * different byte, so the tables must stay separate.
     */
    private void initKxmModeIfNull() {
        if (mKxmMode == null) {
            mKxmMode = new HashMap<String, Byte>();
            mKxmMode.put("\u5236\u51b7", (byte) 1);
            mKxmMode.put("\u5236\u70ed", (byte) 2);
        }
    }

    /**
     * Three names are stored, one more than the Kxm table. A name present only here is accepted
     * for Linkon devices but skips Kxm thermostats.
     */
    private void initLinkonModeIfNull() {
        if (mLinkonMode == null) {
            mLinkonMode = new HashMap<String, Byte>();
            mLinkonMode.put("\u5236\u51b7", (byte) 1);
            mLinkonMode.put("\u5236\u70ed", (byte) 0);
            mLinkonMode.put("\u6362\u6c14", (byte) 2);
        }
    }

    /**
     * An empty modeName returns with the list unchanged. Otherwise Wukong types are kept on the
     * temperature alone, and thermostats need both their range and a known mode name. Example: at
     * 32 degrees, a Wukong is removed while a Kxm thermostat with a known name stays.
     */
    private void filterSupportTempModeDev(List<DevInfo> devs, float temp, String modeName) {
        if (TextUtils.isEmpty(modeName)) {
            return;
        }
        List<DevInfo> supportDevs = new ArrayList<DevInfo>();
        for (DevInfo dev : devs) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev == null) {
                continue;
            }
            if ((wuDev instanceof WukongDev || wuDev instanceof RFWuKongDev)
                    && isValidWkTemp(temp)) {
                supportDevs.add(dev);
            } else if (wuDev instanceof ThermostDev && isValidKxmTemp(temp)
                    && isKxmSupportMode(modeName)) {
                supportDevs.add(dev);
            } else if (wuDev instanceof LinkonDev && isValidLinkonTemp(temp)
                    && isLinkonSupportMode(modeName)) {
                supportDevs.add(dev);
            }
        }
        // Filtering is done in place, so the caller's list object is emptied and refilled with the
        // survivors in their original order.
        devs.clear();
        if (!supportDevs.isEmpty()) {
            devs.addAll(supportDevs);
        }

    }

    /**
     * A null list returns -1. The refresh is sent to every device, with no type or online check.
     * Returns 0 if any refresh was accepted, else -1.
     */
    private int refreshCh2o(List<DevInfo> devs) {
        int succ_cnt = 0;
        int r;
        if (devs != null) {
            List<DevInfo> succDevs = new ArrayList<DevInfo>();
            for (DevInfo dev : devs) {
                // 刷新甲醛数据
                r = CLib.ClRfJqFlushCh2o(dev.handle);
                if (r == 0) {
                    succ_cnt++;
                    succDevs.add(dev);
                }
            }
            SpeechCtrlSharedData.setLastCtrlDevs(succDevs);
        }
        return succ_cnt > 0 ? 0 : -1;
    }

    /**
     * Sends each valid group its member lamp's state with power set and ctrl_mode 13. Returns 0 if
     * any group accepted, else -1, for mapPowerCtrlRetValue. Groups are not recorded in
     * setLastCtrlDevs.
     */
    private int handleLightGroupOnOff(List<RFDevGroupInfo> groups, boolean on) {
        int r;
        int succ_cnt = 0;
        for (RFDevGroupInfo group : groups) {
            if (group != null && group.masterDevInfo != null) {
                RFGroupCtrlParam param;

                Slave slave = RFGWGroupDev.getGroupFirstNormalLightSlave(
                        group.masterDevInfo, group);
                RFLightState state = RFLightDev.getLightState(slave);
                if (state == null) {
                    state = new RFLightState(0);
                }
                state.power = on;
                state.ctrl_mode = 13;
                if (RFLightDelayPowerHelper.isSupportDelay(group.dev_sn)) {
                    state.setPowerDelayValue(RFLightDelayPowerHelper.TYPE.GROUP,
                            group.masterDevInfo.handle, group.group_id);
                }
                param = new RFGroupCtrlParam(group.masterDevInfo.handle, group.group_id,
                        state);

                int ret = CLib.ClRFGroupCtrl(param);
                if (ret == 0) {
                    succ_cnt++;
                }
            }
        }
        r = succ_cnt > 0 ? 0 : -1;
        return r;
    }

    /**
     * Offline devices are counted before the type lookup, so they count as failures whatever their
     * type.
     */
    private int comSetArmDisarm(List<DevInfo> devs, boolean defence) {
        List<DevInfo> succDevs = new ArrayList<DevInfo>();
        int failed_cnt = 0;
        int succ_cnt = 0;

        for (DevInfo dev : devs) {
            // 只查离线的
            if (!dev.isDevOnline()) {
                failed_cnt++;
                continue;
            }
            // Online devices without a type class, or that are neither appliance type 1 nor
            // RFGWDev, are skipped uncounted. Example: one offline device plus two online
            // non-gateways gives failed 1, succ 0, and so -1.
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev == null) {
                continue;
            }
            // 只对网关设置布防/撤防
            if ((wuDev.getAppliType() == 1 || wuDev instanceof RFGWDev)
                    && wuDev.setDevDefence(dev, defence)) {
                succ_cnt++;
                succDevs.add(dev);
            }
        }
        SpeechCtrlSharedData.setLastCtrlDevs(succDevs);

        int rst = 0;
        if (devs.size() == 1 && failed_cnt == devs.size()) {
            // 只有一个的时候并且是离线的
            rst = -2147483642;
        } else if (devs.size() > 1 && failed_cnt == devs.size()) {
            // 存在多个要控制的设备并且全部离线
            rst = -2147483641;
        } else if (succ_cnt <= 0) {
            rst = -1;
        }
        return rst;
    }

    /**
     * Starts from the on-failure code and needs an ENH air plug with pairing info. An ineligible
     * or failed device yields -2147483647 when turning on, or -2147483646 when turning off.
     */
    private int wkRcControl(WuDev wuDev, DevInfo dev, boolean on, boolean isTv) {
        int r = -2147483647;
        if (wuDev != null && wuDev.getDevGroup() == WuGroup.GROUP_AIRPLUG_ENH
                && dev.airPlug != null && dev.airPlug.priv_rc != null) {
            int handle = dev.handle;
            PairRcInfo enh = dev.airPlug.priv_rc;
            // 控制电视时，电视未配对则给出提示
            if (enh.tv_info != null && !enh.tv_info.is_matched && isTv) {
                // A pairing check takes priority over sending. The unpaired TV and unpaired
                // set-top box each have their own code, returned for both on and off.
                r = -2147483639;
            } else if (enh.stb_info != null && !enh.stb_info.is_matched && !isTv) {
                r = -2147483638;
            } else if ((isTv ? CLib.ClRcCtrlKey(dev.handle, enh.tv_info.d_id, (byte) 0) : CLib
                    .ClRcCtrlKey(handle, enh.stb_info.d_id, (byte) 12)) == 0) {
                r = on ? 1 : 2;
            } else if (!on) {
                r = -2147483646;
            }
        } else if (!on) {
            r = -2147483646;
        }
        return r;
    }

    /**
     * With exactly one device, that device's code is returned as is, so pairing hints reach the
     * caller. If its type class is missing, -1 is returned. With several devices, any success
     * gives 1 or 2, and otherwise the on or off failure code.
     */
    private int wkRcControl(List<DevInfo> devs, boolean on, boolean isTv) {
        List<DevInfo> succDevs = new ArrayList<DevInfo>();
        int succ_cnt = 0;
        int rsp_cnt = 0;
        int r = -1;

        for (DevInfo dev : devs) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev == null) {
                continue;
            }
            r = wkRcControl(wuDev, dev, on, isTv);
            if (r == 1 || r == 2) {
                succ_cnt++;
                // The recorded entries are virtual remote-control devices built from each air
                // plug, not the plugs themselves.
                succDevs.add(dev.buildAirPlugRcVirtualDevInfo()); //记录的是遥控虚拟设备
            }
            if (r == -2147483639 || r == -2147483638) {
                rsp_cnt++;
            }
        }

        SpeechCtrlSharedData.setLastCtrlDevs(succDevs);
        return devs.size() == 1 ? r : (on ? (succ_cnt > 0 ? 1
                : -2147483647) : (succ_cnt > 0 ? 2
                : -2147483646));
    }

    /**
     * 0 becomes 3 for arm or 4 for disarm. Every other value, including the offline codes,
     * collapses into the matching arm or disarm failure code.
     */
    private int mapArmCtrlRetValue(boolean on, int ret) {
        if (on) {
            return ret == 0 ? 3 : -2147483645;
        } else {
            return ret == 0 ? 4
                    : -2147483644;
        }
    }

    /**
     * All-offline codes are returned unchanged so callers can report offline devices. Otherwise 0
     * maps to 1 or 2. For example, ret -1 with on gives -2147483647.
     */
    private int mapPowerCtrlRetValue(boolean on, int ret) {
        // 控制全离线忽略对开/关的验证
        if (ret == -2147483642
                || ret == -2147483641) {
            return ret;
        }
        if (on) {
            return ret == 0 ? 1 : -2147483647;
        } else {
            return ret == 0 ? 2 : -2147483646;
        }
    }

    /**
     * Adds every newly executed rule id to execRules, so the caller's set also stops repeats
     * across scene names. Returns true only if at least one rule ran here.
     */
    private boolean execCpScene(ArrayList<String> cpSceneNames, HashSet<Integer> execRules) {
        int cp_succ_cnt = 0;
        List<Integer> ruleids = null;
        // 执行CP场景
        if (!LnkgCustomUtils.isEmpty(cpSceneNames)) {
            for (String name : cpSceneNames) {
                // Names with no stored rules, including a null result, are skipped, and the loop
                // moves on to the next name.
                ruleids = SpeechCtrlDataHelper.getCpSceneRulesByName(name);

                if (LnkgCustomUtils.isEmpty(ruleids)) {
                    continue;
                }
                // CP场景只执行存在的情景
                for (int i = 0; i < ruleids.size(); i++) {
                    int sceneId = ruleids.get(i);
                    if (!execRules.contains(sceneId)
                            && LinkageManager.getInstance().communityRuleExec(sceneId) == 0) {
                        cp_succ_cnt++;
                        execRules.add(sceneId);
                    }
                }
            }
        }
        return cp_succ_cnt > 0 ? true : false;
    }

}
