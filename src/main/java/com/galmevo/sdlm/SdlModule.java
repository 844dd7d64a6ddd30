/*
 * Registers the SDL module with the module framework. init starts the native side and records copy
 * descriptors for the three data classes that are handed to native calls. run registers two page
 * generators on the shared mediator, and release removes them by the same keys. The static helpers
 * look devices up through UiShareData.sApiFactory and filter them by runtime type, so callers get
 * null or an empty list instead of a device of the wrong type. Most native methods take a device
 * handle, or an sn, together with a data object and its JNI class name.
 */
package com.galmevo.sdlm;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.sdlm.data.ClibSdlActExectInfo;
import com.galmevo.sdlm.data.ClibSdlExeCtrl;
import com.galmevo.sdlm.data.ClibSdlPixPoint;
import com.galmevo.sdlm.ui.SdlControlFragment;
import com.galmevo.sdlm.ui.SdlLightCtrlFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.protocol.channel.CustomMediator;
import com.galmevo.wukit.protocol.channel.IDataGenerator;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SdlModule implements ModuleInterface {
    private static final String NAME = "module_sdl";
    /**
     * Copy descriptors for the data classes passed to native code. init fills the list and
     * getJniClass hands it out, so it stays empty until init has run.
     */
    private ArrayList<ClassCopyInfo> jniClassList;

    public SdlModule() {
        jniClassList = new ArrayList<>();
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // The native module is initialised before the descriptors are built. Its return value is
        // ignored, so init always reports 0.
        jniInitModule();

        // ClibSdlActExectInfo, ClibSdlPixPoint and ClibSdlExeCtrl each declare a memberSequence
        // giving the field order that their own comments say the copy depends on.
        jniClassList.add(JniUtil.getCopyInfo(ClibSdlActExectInfo.class));
        jniClassList.add(JniUtil.getCopyInfo(ClibSdlPixPoint.class));
        jniClassList.add(JniUtil.getCopyInfo(ClibSdlExeCtrl.class));
        return 0;
    }


    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Returns the live list, not a copy, so callers also see entries that init adds after this
        // call.
        return jniClassList;
    }

    @Override
    public void release() {
        // Removes both page generators by the same keys that run registers.
        CustomMediator.getMediator().unregisterGenerator("cmty.genera.sdl");
        CustomMediator.getMediator().unregisterGenerator("gw.genera.sdl.point");
    }

    @Override
    public void run() {
        // This key answers with a Parcel holding the SdlControlFragment class name followed by the
        // bundle it builds. The request parcel is ignored. A reader must take the string before
        // the bundle.
        CustomMediator.getMediator().register("cmty.genera.sdl",
                new IDataGenerator() {
                    @NonNull
                    @Override
                    public Parcel getGeneraData(@Nullable Parcel requestData) {
                        Parcel parcel = Parcel.obtain();
                        parcel.writeString(SdlControlFragment.class.getName());
                        parcel.writeBundle(SdlControlFragment.buildShowPageBundle());
                        return parcel;
                    }
                });

        // This key writes only the SdlLightCtrlFragment class name and no bundle, so a reader of
        // this parcel must not expect one.
        CustomMediator.getMediator().register("gw.genera.sdl.point",
                new IDataGenerator() {
                    @NonNull
                    @Override
                    public Parcel getGeneraData(@Nullable Parcel requestData) {
                        Parcel parcel = Parcel.obtain();
                        parcel.writeString(SdlLightCtrlFragment.class.getName());
                        return parcel;
                    }
                });
    }

    @Override
    public void procCompatible(String s) {
    }

    /**
     * Collects every McbGwDev from the "branch.McbGwDev" branch. A missing branch or an empty list
     * gives an empty list, never null, and entries of any other type are dropped.
     */
    public static List<McbGwDev> getAllGwDev() {
        BranchDev branch = UiShareData.sApiFactory.getBranchDevs(
                "branch.McbGwDev");
        List devList = null;
        if (branch != null) {
            devList = branch.getDevList();
        }
        List<McbGwDev> list = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(devList)) {
            return list;
        }
        for (Object devInfo : devList) {
            if (devInfo instanceof McbGwDev) {
                list.add((McbGwDev) devInfo);
            }
        }
        return list;
    }

    /**
     * Returns null when the sn maps to no device or to a device that is not a light slave.
     */
    public static McbLightSlave findLightSlaveBySn(long sn) {
        BaseDev dev = UiShareData.sApiFactory.getDev(sn);
        if (dev instanceof McbLightSlave) {
            return (McbLightSlave) dev;
        }
        return null;
    }

    /**
     * Same type check as findLightSlaveBySn, but it goes through the int overload of getDev, so
     * the argument is treated as a handle rather than an sn.
     */
    public static McbLightSlave findLightSlaveByHandle(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev instanceof McbLightSlave) {
            return (McbLightSlave) dev;
        }
        return null;
    }

    public static McbGwDev findGwDevByHandle(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev instanceof McbGwDev) {
            return (McbGwDev) dev;
        }
        return null;
    }

    /**
     * Looks the gateway up by its sn and keeps only the light slaves that are authorized. An
     * unknown sn, or a device that is not a gateway, yields an empty list.
     */
    public static List<McbLightSlave> getAllLightSlaveByGwSn(long gwSn) {
        List<McbLightSlave> list = new ArrayList<>();
        BaseDev dev = UiShareData.sApiFactory.getDev(gwSn);
        if (dev instanceof McbGwDev) {
            for (MacbeeSlave slave : ((McbGwDev) dev).getAllMacbeeSlaves()) {
                if (slave instanceof McbLightSlave && slave.isAuthorized()) {
                    list.add((McbLightSlave) slave);
                }
            }
        }
        return list;
    }

    /**
     * 获取当前小区信息
     */
    public static CmntyUiInfo getCurrentCmntyInfo() {
        // Only a CmntyApiFactory provides the interface. With any other factory, a null interface,
        // a null list or no entry whose handle equals the current handle, the result is null.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyUserInterface userInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (userInterface != null) {
                int currentCmntyId = userInterface.getCurCmntyHandle();
                List<CmntyUiInfo> allScmty = userInterface.getCmntyList();
                if (allScmty != null) {
                    for (CmntyUiInfo info : allScmty) {
                        // Null entries are skipped and the first entry with a matching handle
                        // wins.
                        if (info != null && info.getHandle() == currentCmntyId) {
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static int getCurrentCmntyId() {
        CmntyUiInfo curCmntyInfo = getCurrentCmntyInfo();
        // Matching is done by handle, but the value returned is getId. The value 0 stands for "no
        // current entry", so it cannot be told apart from an entry whose id is 0.
        return curCmntyInfo != null ? curCmntyInfo.getId() : 0;
    }

    /**
     * Called once from init, and its result is discarded.
     */
    private static native int jniInitModule();

    public static native int jniSdlLedCtrl(int handle, int ctrlCmd);

    /**
     * 下发灯的实时数据包
     *
     * @param handle    网关handle
     * @param className 实时灯数据点的 包名 + 类名
     * @param pixarray  数据点阵集合
     */
    public static native int jniSdlRealTimeCtrl(int handle, String className, ClibSdlPixPoint[]
            pixarray);

    /**
     * ctrlSdlCmd calls this with a gateway handle, the JNI name of ClibSdlActExectInfo and an info
     * object built by buildPlaySceneInfo.
     */
    public static native int jniSdlExec(int handle, String className, ClibSdlActExectInfo
            sdlExecParam);

    /**
     * 语音播放控制
     *
     * @param type         控制类型
     * @param ctrlIndex    使用方法见 type 参数说明
     * @param extParam     使用方法见 type 参数说明
     * @return ret == 0, 说明下发成功了
     */
    public static native int jniSdlMediaCtrl(int type, int ctrlIndex, int extParam);

    /**
     * 设置SDL组合灯得channel
     *
     * @param handle  设备handle
     * @param channel 设置到SDL上得channel
     * @return 0-成功 非0-失败
     */
    public static native int jniSdlRtcChannelSet(int handle, String channel);

    /**
     * 设置SDL组合灯像素点Maptimes
     *
     * @param handle 设备handle
     * @param times  每个像素点映射Maptimes次数据
     * @return 0-成功 非0-失败
     */
    public static native int jniSdlRtcPixelMaptimesSet(int handle, int times);

    /**
     * 设置SDL组合灯多数据Map到多行显示方式
     *
     * @param handle  设备handle
     * @param flg     1-开启 0-关闭
     * @param maxLine 多行规则映射
     * @return 0-成功 非0-失败
     */
    public static native int jniSdlRtcMapPolicySet(int handle, int flg, int maxLine);

    /**
     * SDL组合灯RTC控制
     *
     * @param handle    设备handle
     * @param className RTC控制数据包
     * @param point     灯控制像素点
     * @return 0-成功 非0-失败
     */
    public static native int jniSdlCubeCenterRtc(int handle, String className, ClibSdlPixPoint
            point, int type);

    /**
     * SDL组合灯RTC扩展控制
     *
     * @param className RTC控制数据包
     * @param point     灯控制像素点
     * @return 0-成功 非0-失败
     */
    public static native int jniSdlCubeCenterRtcExt(int sn, int channel, int mapTimes, int
            mapPolicy, int netCtrl, String className, ClibSdlPixPoint point, int type);

    /**
     * Unlike jniSdlExec, this takes no handle. The target sn values travel in sdlExeCtrl.mSn.
     */
    public static native int jniSdlExecExt(String className, ClibSdlExeCtrl sdlExeCtrl);
}
