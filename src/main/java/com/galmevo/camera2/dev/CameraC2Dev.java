/*
 * A CameraDev built for extended type 2 under subtype 55. It shows its own icon, and on the local
 * network it opens the portrait control page instead of the default control page.
 */
package com.galmevo.camera2.dev;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.camera2.R;
import com.galmevo.camera2.data.CameraInfo;
import com.galmevo.camera2.ui.fragment.CameraPortControlFragment;

/**
 * C2 摄像机设备
 */
public class CameraC2Dev extends CameraDev{


    public CameraC2Dev(CameraInfo info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.camr2_c2_dev_icon_wifi;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isLan) {
        // The page gets the device handle, true under "bf.k.st", false for landscape orientation
        // and false for isSupportPtz, so it opens in portrait without PTZ controls.
        if(isLan) {
            Bundle args = new Bundle();
            args.putInt("bf.k.handle",getHandle());
            args.putBoolean("bf.k.st", true);
            args.putBoolean("bf.k.orientation.land",false);
            args.putBoolean("isSupportPtz", false);
            SimpleActivity.startFragment(context, CameraPortControlFragment.class.getName(), args);
            return true;
        } else{
            // Off the local network, nothing is opened, and the false return tells the caller the
            // page was not shown.
            return false;
        }
    }
}
