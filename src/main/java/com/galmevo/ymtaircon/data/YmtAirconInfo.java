/*
 * Device info record for this air conditioner. memberSequence fixes the JNI order of inherited and
 * own fields, and clone() also gives the copy its own status, timer info and error info.
 * createDevInterface delegates to a static generator that picks one of four device classes from
 * the digest's extended type. getDevAppliTypeData reports the unit as on only when it is online
 * and its status says on.
 */
package com.galmevo.ymtaircon.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.kxmaircon.data.KxmAirconInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.ymtaircon.dev.YmtAirconCenterAirDev;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.dev.YmtAirconDevType;
import com.galmevo.ymtaircon.dev.YmtAirconFloorDev;
import com.galmevo.ymtaircon.dev.YmtAirconFreshAirDev;
import com.galmevo.ymtaircon.dev.YmtAirconMultiDev;

/**
 * 空调设备信息
 */

public class YmtAirconInfo extends KxmAirconInfo {

    public ClibYmtAirconStat mYmtStat;
    public ClibDevErrInfo mErrInfo;
    public YmtAirconTimerInfo mYmtTimerInfo;

    // JNI字段排列顺序定义
    public static String[] memberSequence() {
        // The names not declared in this class (digest, common info, cmac info and the shortcut
        // power fields) are inherited from the parent.
        return new String[]{
                "mDigest"
                , "mCommonInfo"
                , "mYmtStat"
                , "mCmacInfo"
                , "mYmtTimerInfo"
                , "mSupportShortcutPower"
                , "mShortcutPower"
                , "mErrInfo"
        };
    }

    public static void setDevGenerator(DevGenerator devGenerator) {
        // The generator is static, so replacing it changes device creation for every instance.
        // createDevInterface does not check it for null.
        sDevGenerator = devGenerator;
    }
    @Override
    public WifiDevInfo clone() {
        // After the parent clone, each of the three nested objects is replaced by its own clone,
        // so edits to the copy's status, timers or error info do not reach this object.
        YmtAirconInfo youmituAirconInfo = (YmtAirconInfo) super.clone();
        try {
            youmituAirconInfo.mYmtStat = mYmtStat == null ? null : mYmtStat.clone();
            youmituAirconInfo.mYmtTimerInfo = mYmtTimerInfo == null ? null : mYmtTimerInfo.clone();
            youmituAirconInfo.mErrInfo = mErrInfo == null ? null : mErrInfo.clone();
        } catch (CloneNotSupportedException e) {
            // If a nested clone throws, the fields already assigned keep their new copies and the
            // rest keep what super.clone() left in them.
            e.printStackTrace();
        }
        return youmituAirconInfo;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }


    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData devAppliTypeData) {
        // A missing status counts as off, and an offline unit is reported as off whatever its
        // status says.
        boolean isOn = isOnline() && mYmtStat != null && mYmtStat.isOnoff();
        devAppliTypeData.setData(isOn);
    }
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            YmtAirconInfo airconInfo = (YmtAirconInfo) info;
            YmtAirconDev dev = null;
            // Without a digest the type stays 0 and is dispatched like any digest reporting 0.
            int ymtExtType = 0;
            ClibDevDigest digest = airconInfo.getDigest();
            if(digest!=null){
                ymtExtType = digest.getExttype();
            }
            // 按扩展分类生成对应设备, 未知分类按中心空调处理.
            switch (ymtExtType) {
                // These four cases are the extended types that YmtAirconModule.run() registers for
                // this device type.
                case YmtAirconDevType.EXTTYPE_YMT_AIRCON_ZYKT:
                    dev = new YmtAirconCenterAirDev(airconInfo);
                    break;
                case YmtAirconDevType.EXTTYPE_YMT_AIRCON_DN:
                    dev = new YmtAirconFloorDev(airconInfo);
                    break;
                case YmtAirconDevType.EXTTYPE_YMT_AIRCON_XF:
                    dev = new YmtAirconFreshAirDev(airconInfo);
                    break;
                case YmtAirconDevType.EXTTYPE_YMT_AIRCON_DGN:
                    dev = new YmtAirconMultiDev(airconInfo);
                    break;
                default:
                    dev = new YmtAirconCenterAirDev(airconInfo);
                    break;
            }
            return dev;
        }
    };

}
