/*
 * Plugs the private module into the wukit module framework. init() calls native jniInitModule,
 * then collects JNI copy descriptors for eight data classes, which getJniClass returns. It then
 * wires events 2100 to 2299 by adding a PrivDataHook to the "wukit_ue_proc_thread" processor and a
 * PrivEventMapper to the shared event pump. run() publishes a WuPrivProvider into UiShareData. The
 * static native methods call into the native library for misc info, LA server and ALS updates, and
 * user-binding requests, each returning an int status.
 */
package com.galmevo.aprivate;

import android.support.annotation.NonNull;

import com.galmevo.aprivate.data.ClibAlsDevItem;
import com.galmevo.aprivate.data.ClibAlsDnsItem;
import com.galmevo.aprivate.data.ClibAlsLaInfo;
import com.galmevo.aprivate.data.ClibAlsSmartConfigInfo;
import com.galmevo.aprivate.data.ClibAlsSmartConfigItem;
import com.galmevo.aprivate.data.ClibAppAlsInfo;
import com.galmevo.aprivate.data.ClibLaServerInfo;
import com.galmevo.aprivate.data.ClibMiscInfo;
import com.galmevo.aprivate.event.PrivDataHook;
import com.galmevo.aprivate.event.PrivEventMapper;
import com.galmevo.aprivate.impl.WuPrivProvider;
import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class PrivateModule implements ModuleInterface {
    private static final String NAME = "module_private";

    private static final String PRIV_MAPPER = "priv_event_mapper";
    private static final String PRIV_DATA_HOOK = "priv_data_hook";

    /**
     * Filled by init and handed out by getJniClass; init appends without clearing, so each call
     * adds another eight entries.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // The status returned by jniInitModule is discarded, and init returns 0 whenever it does
        // not throw.
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAppAlsInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlsSmartConfigInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlsSmartConfigItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlsDnsItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlsLaInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlsDevItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMiscInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLaServerInfo.class));

        initEventProc();
        initEventMapper();
        return 0;
    }

    @Override
    public void run() {
        // Sets the shared provider field, replacing any value already there.
        UiShareData.sPrivProvider = new WuPrivProvider();
    }

    private void initEventMapper() {
        PrivEventMapper privEventMapper = new PrivEventMapper(PRIV_MAPPER, 2100, 2299);
        ShareData.sClibEventPump.addEventMapper(privEventMapper);
    }

    private void initEventProc() {
        BaseClibEventProc eventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        // Unlike AlarmEventHandler, which only logs, a missing processor here aborts init with a
        // RuntimeException; because initEventProc runs first, the mapper is then never added.
        if (eventProc == null) {
            throw new RuntimeException("cannot find proc : " + "wukit_ue_proc_thread");
        }

        PrivDataHook privDataHook = new PrivDataHook(PRIV_DATA_HOOK);
        // The hook's care range, the processor's event range and the mapper's bounds all use 2100
        // and 2299, so a change to the event span has to be made in all three places.
        privDataHook.registerCareEvent(0, 2100, 2299);

        eventProc.addEventHook(privDataHook);
        eventProc.addEventRange(2100, 2299);

    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String appName) {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return this.mClassCopyInfos;
    }

    private static native int jniInitModule();

    /**
     * 获取杂项信息
     */
    public native static int jniGetMiscInfo(String sn, ClibMiscInfo info);
    public native static int jniUpdateLaServerInfo(String sn, ClibLaServerInfo info);
    public native static int jniUpdateAlsInfo(String sn, ClibAppAlsInfo als);
    public native static int jniResetLaServerDoname(@NonNull String sn);
    public native static int jniUserBoundVcodeRequest(byte is_phone, byte is_modify, String account, String phone_area);
    public native static int jniUserBoundVcodeValidate(int ref);
    public native static int jniUnboundUserInfo(byte is_phone);
    public native static int jniUserBoundInfoQuery(byte is_phone);
}
