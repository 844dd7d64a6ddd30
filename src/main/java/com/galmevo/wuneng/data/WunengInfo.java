/*
 * Device info for the plug family, adding plug state, timers, daily electricity data, fault data
 * and a history-support flag to WifiDevInfo. createDevInterface passes the object to a static,
 * replaceable DevGenerator, and the default generator picks a device class from the digest's
 * extended type. clone copies the four child objects deeply. The class also reports the appliance
 * type, whether the plug currently counts as on, and the dictionary key and valid count used with
 * DictUtils.
 */
package com.galmevo.wuneng.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wuneng.dev.Wuneng86Dev;
import com.galmevo.wuneng.dev.WunengBldDev;
import com.galmevo.wuneng.dev.WunengDev;
import com.galmevo.wuneng.dev.WunengDevType;
import com.galmevo.wuneng.dev.WunengDripDev;
import com.galmevo.wuneng.dev.WunengF1PdxDev;
import com.galmevo.wuneng.dev.WunengJnbDev;
import com.galmevo.wuneng.dev.WunengS8Dev;
import com.galmevo.wuneng.dev.WunengUsbDev;

public class WunengInfo extends WifiDevInfo implements DictInterface {

    //物能1代类型的插座
    public ClibWuneng mEplug;
    //物能1代插座定时任务信息
    public ClibWunengTimerInfo mTimerInfo;
    //物能1代插座每日用电信息
    public ElectricInfo mElecricInfo;
    //物能1代插座设备故障信息
    public ClibDevErrInfo mErrInfo;
    // 设备是否支持历史记录
    public boolean mIsSupportHisRecd;

    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mEplug",
                "mTimerInfo",
                "mElecricInfo",
                "mIsSupportHisRecd",
                "mErrInfo"
        };
    }

    /**
     * This is the default generator; it is used until setDevGenerator replaces it.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            WunengInfo devInfo = (WunengInfo) info;
            DevInterface devInterface = null;
            ClibDevDigest digest = devInfo.getDigest();
            // A null digest gives 0xFF, which then goes through the switch like any other extended
            // type.
            int exttype = digest == null ? 0xFF : digest.getExttype();

            // 按扩展类型选择设备实现
            switch (exttype) {
                case WunengDevType.EXTTYPE_WUNENG_JNB_3:
                case WunengDevType.EXTTYPE_WUNENG_JNB_7:
                case WunengDevType.EXTTYPE_WUNENG_JNB_8:
                    devInterface = new WunengJnbDev(devInfo);
                    break;
                case WunengDevType.EXTTYPE_WUNENG_DRIP:
                    devInterface = new WunengDripDev(devInfo);
                    break;
                case WunengDevType.EXTTYPE_WUNENG_USB:
                    devInterface = new WunengUsbDev(devInfo);
                    break;
                case WunengDevType.EXTTYPE_WUNENG_JNB_9:
                    devInterface = new WunengBldDev(devInfo);
                    break;
                case WunengDevType.ETYPE_IJ_EB_S8:
                    // The S8 and F1 types need the matching subclass of info; if the info is of
                    // another class, devInterface stays null and null is returned.
                    if (devInfo instanceof WunengS8Info) {
                        devInterface = new WunengS8Dev((WunengS8Info) devInfo);
                    }
                    break;
                case WunengDevType.EXTTYPE_WUNENG_86:
                    devInterface = new Wuneng86Dev(devInfo);
                    break;
                case WunengDevType.ETYPE_IJ_EB_F1:
                    if (devInfo instanceof WunengF1PdxInfo) {
                        devInterface = new WunengF1PdxDev((WunengF1PdxInfo) devInfo);
                    }
                    break;
                default:
                    // 其它扩展类型使用通用插座
                    devInterface = new WunengDev(devInfo);
                    break;
            }

            return devInterface;
        }
    };

    /**
     * The generator is static, so replacing it affects every later createDevInterface call on
     * every instance, subclasses included.
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        WunengInfo.sDevGenerator = devGenerator;
    }

    @Override
    public WunengInfo clone() {
        WunengInfo info = null;
        try {
            // super.clone shares the child references, so each child is replaced with its own
            // copy. If a copy fails, the error is logged and the partly copied object is returned,
            // or null if super.clone itself failed.
            info = (WunengInfo) super.clone();
            info.mEplug = mEplug == null ? null : mEplug.clone();
            info.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
            info.mElecricInfo = mElecricInfo == null ? null : mElecricInfo.clone();
            info.mErrInfo = mErrInfo == null ? null : mErrInfo.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone WunengInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // This is true only when the device is online, the plug state exists, it is valid, and it
        // is switched on. For example, an online plug whose mIsValid is false reports false,
        // because its other fields then mean nothing.
        data.setData(isOnline() && mEplug != null && mEplug.isValid() && mEplug.isOnoff());
    }

    /**
     * 设置设备本地数据Key的字段集
     * @return 本地数据Key的字段集
     * @see DictInterface
     */
    @Override
    public String[] getDictKeys() {
        // There is one key, derived from the serial number.
        return new String[]{ DictUtils.getDefaultKey(getSn()) };
    }

    /**
     * 设置设备所污染的用户可配置数据的有效数量，当数据不一致时，
     * 使用程序字典中的数据覆盖该数量以内的用户数据
     * {@link com.galmevo.wukit.protocol.dict.DictUtils}
     * @return 设备可配置数据的有效数量
     */
    @Override
    public int getDictValidNum() {
        // The count comes from UiUtils, based on this device's handle.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    public boolean isSupportHisRecd() {
        return mIsSupportHisRecd;
    }
}
