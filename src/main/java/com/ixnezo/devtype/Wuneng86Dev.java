/*
 * Defines a device type built on `JnbInternationalDev` that replaces icons, group, names, launcher
 * drawable and the power sound. It also sends the single-device and group-control entry points to
 * their own activities, recording an analytics event first. Everything else is inherited.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EPlugCtrlNewActivity;
import com.galmevo.eplug.WunengTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class Wuneng86Dev extends JnbInternationalDev {

    public Wuneng86Dev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_WUNENG_86;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_86_wuneng;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_86_wuneng;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_86_wuneng1;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_86_wuneng;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.group_wuneng_86;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.wuneng_86_wifi;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        UserAnalysisAgent.Dev.wifi86wuneng(activity);
        // The bundle is passed unchanged to the tab activity.
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, WunengTabActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity obj, DevInfo mainDev, Bundle args) {
        // When the `handle` in `args` is a slave handle, `rfSlave` is set to true in the same
        // bundle before the control page opens; null `args` skips this step.
        if(args != null && MyUtils.isSlaveHandle(args.getInt("handle"))) {
            args.putBoolean("rfSlave", true);
        }
        UserAnalysisAgent.Dev.wifi86wuneng(obj);
        gotoSpecificPage(obj, args, EPlugCtrlNewActivity.class);
        return true;
    }

    @Override
    public void setPowerEffect(final SoundUtls soundUtls, final boolean isOpen) {
        // Sound 7 plays for both opening and closing; neither argument is used.
        CommSoundHelper.getInstance().playSound(7);
    }

    @Override
    public int getLauncherDrawableRes(int index) {
        // The same launcher drawable is returned for every `index`.
        return R.drawable.ic_launcher_86_wuneng_drawable;
    }
}
