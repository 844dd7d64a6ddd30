package com.galmevo.rf.light;

import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.galmevo.rf.light.cb.CbRfLightPictureColorPickActivity;

/**
 * RF 灯的图片取色页面: the picture colour-pick page, sending the picked colour to the RF light, or
 * to its group or remote key, in RGB mode.
 */
public class RFLightPictureColorPickActivity extends CbRfLightPictureColorPickActivity {
    private int mGroupId;
    private int mRmtId;
    private byte mKeyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ids are needed before the page's first title refresh in onCreate.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mGroupId = bundle.getInt("group_id", 0);
            mRmtId = bundle.getInt("remote_control_id", 0);
            mKeyId = bundle.getByte("key_id");
        }
        super.onCreate(savedInstanceState);
    }

    private boolean isSingleLight() {
        return mGroupId == 0 && mRmtId == 0;
    }

    /**
     * The state of the light, or for a group or remote that of its first light, which the
     * command carries.
     */
    private RFLightState getLampInfo() {
        if (mGroupId != 0) {
            return RFLightDev.getLightState(RFDevGwInfo.getFirstGroupSlave(mHandle, mGroupId));
        } else if (mRmtId != 0) {
            return RFLightDev.getLightState(RFDevGwInfo.getFirstRmtSlave(mHandle, mRmtId, mKeyId));
        }
        return RFLightDev.getLightState(mHandle);
    }

    @Override
    protected void sendCmd(int color_rgb) {
        RFLightState lampInfo = getLampInfo();
        if (lampInfo == null) {
            return;
        }
        // As the colour panel sends a colour: RGB mode (modeId 7) with control mode 11.
        lampInfo.setRGB(color_rgb);
        lampInfo.modeId = 0x07;
        lampInfo.ctrl_mode = 11;
        lampInfo.cold = 0x32;
        int ret;
        if (mGroupId != 0) {
            ret = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(mHandle, mGroupId, lampInfo));
        } else if (mRmtId != 0) {
            ret = CLib.ClRFLampRmtCtrl(mHandle, mRmtId, mKeyId, lampInfo);
        } else {
            ret = lampInfo.setLightState(mHandle);
        }
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        }
    }

    @Override
    protected void refreshTitle() {
        // Group and remote pages keep the title their tab page gave them.
        if (isSingleLight()) {
            Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
            if (obj instanceof Slave) {
                RFLightTabActivity.setLigthTabTitle(RFLightTabActivity.getRFLightName(this, (Slave) obj));
            }
        }
    }
}
