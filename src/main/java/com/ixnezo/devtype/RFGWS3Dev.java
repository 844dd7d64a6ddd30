/*
 * S3 gateway type: RFGWDev with its own drawable for both icon sizes, plus a static check of
 * whether a device resolves to this type or one of its subclasses.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * RF网关S3: 同RF网关, 图标不同。
 */
public class RFGWS3Dev extends RFGWDev {

    public RFGWS3Dev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFGWS3Dev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    /** 设备是否为S3网关(含其派生类型) */
    public static boolean isRFGWS3Dev(DevInfo dev) {
        // With no type helper registered the check returns false instead of failing.
        DevTypeHelper helper = ShareData.getDevTypeCallback();
        return helper != null && helper.getDevTypeClass(dev) instanceof RFGWS3Dev;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.mbgw_dev_icon_s3;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.mbgw_dev_icon_s3;
    }
}
