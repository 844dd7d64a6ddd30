/*
 * Variant of LedeLightDev for MagicLightInfo holders. It swaps icons and replaces the power, state
 * and mode calls with the L5 native methods, so the inherited speech and swipe logic drives those
 * instead. It also marks its timer as common, moves only the white brightness for speech, and
 * renames its scene entry.
 */
package com.galmevo.ledelight.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.LedeL5Stat;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.data.MagicLightInfo;
import com.galmevo.timer.TimerInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.tools.JniUtil;

public class MagicLightDev extends LedeLightDev {
    /**
     * Same object the parent keeps, held here with the narrower type so the timer override can
     * read its timer info.
     */
    private MagicLightInfo mInfo;
    public MagicLightDev(MagicLightInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wlgt_dev_icon_lede_wifi_l5;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        LauncherHelper.Builder builder = new LauncherHelper.Builder().setDeviceSn(getSn());

        LauncherHelper helper = new LauncherHelper(name, R.drawable.wlgt_ic_launcher_drawable_magic, builder);
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public int ctrlPower(@NonNull LedeLightStat stat) {
        // Only the on flag is sent, not the rest of the stat.
        return KitRs.clibRsMap(jniCtrlL5Power(getHandle(), stat.isOnoff()));
    }

    @Override
    public int ctrlState(@NonNull LedeLightStat stat) {
        // Sends the stat under the LedeL5Stat class name, without the base class's action rewrite.
        return KitRs.clibRsMap(jniCtrlL5State(getHandle(), JniUtil.toJniClassName(LedeL5Stat.class), stat));
    }

    @Override
    public int ctrlMode(@NonNull LedeLightStat stat) {
        // Only the mode id reaches the device.
        return KitRs.clibRsMap(jniCtrlL5Mode(getHandle(),
                stat.getModeId()));
    }

    @Override
    public TimerInterface getTimerInterface() {
        if (mInfo == null || mInfo.mTimerInfo == null) {
            return null;
        }
        mInfo.mTimerInfo.setDevHandle(getHandle());
        mInfo.mTimerInfo.setDevSupportWc(isSupportWc());
        mInfo.mTimerInfo.setDevCommTimer(true);
        return mInfo.mTimerInfo;
    }

    @Override
    protected int speechCtrlLight(@NonNull SpeechData data, @NonNull LedeLightStat stat) {
        // Always moves coldL, whatever the RGB mode.
        stat.setColdL((byte) getSpeechLightValue(stat.getColdL(), data));
        return ctrlState(stat);
    }

    @Override
    public SceneDevJson getSceneData() {
        SceneDevJson sceneDevJson = super.getSceneData();
        if (sceneDevJson != null) {
            // Renamed only when the base built scene data; otherwise null passes through.
            sceneDevJson.setDeviceName("L5lamp");
        }
        return sceneDevJson;
    }
}
