/*
 * Wires the camera module into the framework in two stages. init starts the native side and
 * registers the event mapper for codes 200 to 299. It attaches the normal event hook to the UI
 * event processor if that processor exists, and lists the data classes for the JNI layer. run then
 * registers the device branch, the supported device type with its exemption from the time check,
 * and the angle linkage generator under id 23, which release removes again. getJniClass returns
 * the same list that init fills, so it stays empty until init has run.
 */
package com.galmevo.camera2;

import com.galmevo.base.api.UiShareData;
import com.galmevo.camera2.data.CameraInfo;
import com.galmevo.camera2.data.ClibCamera;
import com.galmevo.camera2.data.ClibSaturation;
import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.data.ClibVideoTapeInfo;
import com.galmevo.camera2.data.ClibVtapPicture;
import com.galmevo.camera2.dev.CameraBranchDev;
import com.galmevo.camera2.dev.CameraDevType;
import com.galmevo.camera2.lnkg.CameraAngleGenerator;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class Camera2Module implements ModuleInterface {
    private static final String NAME = "module_camera2";

    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    private static native int jniInitModule();

    @Override
    public String moduleName() {
        return NAME;
    }

    /**
     * No compatibility handling is done for any name.
     */
    @Override
    public void procCompatible(String name) {
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // The native result is ignored; init returns 0 either way.
        jniInitModule();
        // This range covers every native code Camera2EventMapper translates, 201 to 257.
        ShareData.sClibEventPump.addEventMapper(new Camera2EventMapper(200, 299));

        // The hook is only added when a processor with this name is registered; without one, init
        // still returns 0.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if(proc != null) {
            proc.addEventHook(new Camera2NormalEventHook());
        }

        // Each call to init appends these entries to the same list again.
        mClassCopyInfos.add(JniUtil.getCopyInfo(CameraInfo.class));// 图传设备
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCamera.class));// 图传摄像头信息
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibVideoInfo.class));// 获取视频信息
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSaturation.class));// 设置的饱和度rect
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSoundData.class));// 声音数据
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibVideoStat.class));// vtp的视频状态

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibVideoTapeInfo.class));// VTAP录像列表
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibVtapPicture.class));// VTAP抓取的图片

        return 0;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.cameradev", new CameraBranchDev());

        // The device type is built from a three-value array and a three-entry array of arrays
        // whose first entry is null.
        CameraDevType devType = new CameraDevType(
                new int[] {
                        3,
                        155,
                        55
                },
                new int[][] {
                        null,
                        new int[] {
                                1
                        },
                        new int[] {
                                0,
                                1,
                                2,
                                3,
                                255
                        },
                }
        );
        // The same device type object is registered both as supported and as exempt from the time
        // check.
        ShareData.sDataManager.addSupportDev(devType);
        // 图传暂时不需要检查设备时间
        ShareData.sDataManager.addScTimeUncheckDev(devType);

        // 角度联动ui数据生成器
        LnkgUiMediator.getInstance().registerDataGenerator(23, new CameraAngleGenerator());
    }

    /**
     * Undoes only the generator registration made at the end of run.
     */
    @Override
    public void release() {
        // 注销角度联动ui数据生成器
        LnkgUiMediator.getInstance().unregisterDataGenerator(23);
    }

}
