package com.galmevo.rf.soundlight;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.rf.light.cb.CbRfLightPictureColorPickActivity;

/**
 * 灯塔灯的图片取色页面: the picture colour-pick page, sending the picked colour to the sound-light's
 * lamp (or to each lamp of the group) in RGB mode, as the lamp's panel sends a colour.
 */
public class LampPictureColorPickActivity extends CbRfLightPictureColorPickActivity {

    private RfYlLightInfo getLightInfo(int handle) {
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RfYlLightInfo) {
                return (RfYlLightInfo) slave.rfdev.dev_priv_data;
            }
        }
        return null;
    }

    private int sendColor(int handle, int color_rgb) {
        RfYlLightInfo info = getLightInfo(handle);
        if (info == null || info.lamp_stat == null) {
            return 0;
        }
        info.setRgb(color_rgb);
        info.lamp_stat.ctrl_mode = 11;
        info.lamp_stat.modeId = 7;
        return info.ClRfYlLightLampCtrl(handle);
    }

    @Override
    protected void sendCmd(int color_rgb) {
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            int ret = sendColor(mHandle, color_rgb);
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            }
        } else {
            // In group mode each lamp gets the same colour and the results are not checked.
            for (int handle : mGroupHandles) {
                sendColor(handle, color_rgb);
            }
        }
    }

    @Override
    protected void refreshTitle() {
        // The lamp's tab page keeps its own title.
    }
}
