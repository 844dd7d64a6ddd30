/*
 * Plugs the light slave support into the host app and the gateway module. init starts the native
 * side and collects the copy info of every light data class for getJniClass. It also registers
 * generators that turn gateway groups, virtual remotes and merged remotes into device objects. run
 * registers branch types, the bound and unbound light device types built from one shared list of
 * type numbers, the light group voice handling, and the add button on the gateway tab that opens
 * remote search. The voice builder and controller meet only through the EXE_LIGHT_GROUP executor
 * type and the group object carried as custom data.
 */
package com.galmevo.mcblight;

import android.support.annotation.NonNull;

import com.galmevo.base.api.Group;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbgw.McbGwModule;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.mcbgw.ui.abs.GwTabTopData;
import com.galmevo.mcbgw.ui.abs.McbGwControlTopClickListener;
import com.galmevo.mcblight.data.ClibMcbLightBeltInfo;
import com.galmevo.mcblight.data.ClibMcbLightCOnlyInfo;
import com.galmevo.mcblight.data.ClibMcbLightLayerInfo;
import com.galmevo.mcblight.data.ClibMcbLightRemote;
import com.galmevo.mcblight.data.ClibMcbLightRgbCInfo;
import com.galmevo.mcblight.data.ClibMcbLightRgbInfo;
import com.galmevo.mcblight.data.ClibMcbLightRgbWcInfo;
import com.galmevo.mcblight.data.ClibMcbLightSwitchInfo;
import com.galmevo.mcblight.data.ClibMcbLightWcOnlyInfo;
import com.galmevo.mcblight.dev.McbLightBranch;
import com.galmevo.mcblight.dev.McbLightDevType;
import com.galmevo.mcblight.dev.McbLightGroup;
import com.galmevo.mcblight.dev.McbLightRmtBranch;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.mcblight.dev.McbLightRmtVirtualDev;
import com.galmevo.mcblight.dev.McbUnbindLightDevType;
import com.galmevo.mcblight.ui.rmt.McbRmtSearchFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

public class McbLightModule implements ModuleInterface {
    /**
     * Returned by moduleName as this module's identifier.
     */
    private static final String NAME = "module_mcb_light";

    /**
     * Filled by init and handed out as this same list by getJniClass; each init call appends
     * again, so calling it twice lists every class twice.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos =
            new ArrayList<ClassCopyInfo>();

    // Jni 注册 so 库中的native函数
    private static native int jniInitModule();

    // 是否支持遥控器合并
    public static final boolean sSupportMergeRmt = true;

    /**
     * Registers a builder that turns light groups into voice items and a controller that executes
     * them; both sides use EXE_LIGHT_GROUP, so changing one type without the other leaves the
     * items with no matching controller.
     */
    private void registerSpeechCtrl() {
        SpeechControllerManager manager = SpeechControllerManager.getInstance();
        // 注册灯组语音构造器
        manager.addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {

            @NonNull
            @Override
            public List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devices) {
                List<SpeechItem> allItems = new ArrayList<>();
                // Only gateway devices are searched for groups; other devices add nothing, and a
                // gateway whose getAllGroups returns null is skipped.
                for (DevInterface device : devices) {
                    // 目前处理的是 mcb网关灯组
                    if (device instanceof McbGwDev) {
                        List<Group> groups = ((McbGwDev) device).getAllGroups();
                        if (groups != null) {
                            allItems.addAll(buildItemByGroupList(groups));
                        }
                    }
                }
                return allItems;
            }

            /**
             * 所有分组中构建语音内容
             * @param groups 分组内容
             * @return 返回语音数据集合
             */
            private List<SpeechItem> buildItemByGroupList(@NonNull List<Group> groups) {
                List<SpeechItem> speechItems = new ArrayList<>();
                for (Group group : groups) {
                    // Other group kinds on the gateway are ignored; a light group's nickname
                    // becomes the spoken word and the item is flagged as tied to a specific
                    // device.
                    if (group instanceof McbLightGroup) {
                        ExecutorItem executorItem = ExecutorItem.buildItem(((McbLightGroup) group).getNickName(),
                                ExecutorType.EXE_LIGHT_GROUP);
                        // The execute data carries the group id as a one-element array plus the
                        // group object itself; the controller below reads back only the object.
                        ExecuteData executeData = new ExecuteData(new int[]{((McbLightGroup) group).getGroupId()});
                        executeData.setCustomData(group);
                        executorItem.setExecuteData(executeData);
                        // 设置关联的特定设备
                        executorItem.setSpecificDev(true);
                        speechItems.add(executorItem);
                    }
                }
                return speechItems;
            }
        });

        // 注册灯组语音控制器
        manager.registerController(new WuSpeechController() {

            @Override
            public void speechControl(@NonNull SpeechData speechData) {
                // Anything whose custom data is not a light group is dropped here, and the group's
                // own speechControl does the actual work.
                Object object = speechData.getExecutor().getExecuteData().getCustomData();
                if (!(object instanceof McbLightGroup)) {
                    return;
                }
                ((McbLightGroup) object).speechControl(speechData);
            }

            @Override
            @NonNull
            public ExecutorType getSpeechExecutorType() {
                // Must equal the type set on the items in buildItemByGroupList, since that type is
                // what ties those items to this controller.
                return ExecutorType.EXE_LIGHT_GROUP;
            }
        });

    }

    @Override
    public int init() {
        // The native module is set up first; its return value is not checked, and init always
        // returns 0.
        jniInitModule();

        // One copy info per light data class, including the remote record; a new light data class
        // needs its own entry here to appear in getJniClass.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightRemote.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightSwitchInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightBeltInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightCOnlyInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightLayerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightRgbCInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightRgbInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightRgbWcInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightWcOnlyInfo.class));

        // Group and virtual remote generators go to McbGwDev, while the merged remote generator
        // below goes to McbGwModule.
        McbGwDev.addGroupDevGenerator(new McbLightGroup.LightGroupGenerator());
        McbGwDev.addIDevUiGenerator(new McbLightRmtVirtualDev.LightVirtualRmtGenerator());
        // sSupportMergeRmt is a constant true, so this branch always runs.
        if (sSupportMergeRmt) {
            McbGwModule.addGroupDevGenerator(new McbLightRmtDev.LightRmtInfoGenerator());
        }
        return 0;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Returns the live list rather than a copy, so changes by the caller reach this module.
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String currentVer) {

    }

    @Override
    public void release() {

    }

    @Override
    public void run() {
        // Maps each branch type name string to one handler instance.
        UiShareData.sApiFactory.addBranchType("branch.McbLightSlave", new McbLightBranch());
        UiShareData.sApiFactory.addBranchType("branch.mcb.light.rmt", new McbLightRmtBranch());
        // 添加支持的设备类型
        int[][] supportTypes = {{34, 42, 77, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 192,
                193, 194, 195, 196, 197, 198, 199, 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212,
                213, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223}};
        // The same row of type numbers and the single light subtype are used by both the bound and
        // the unbound device type below, so adding a number here adds it to both.
        McbLightDevType devType = new McbLightDevType(new int[] {McbLightDevType.SUBTYPE_MCB_LIGHT_DEV}, supportTypes);

        ShareData.sDataManager.addSupportDev(devType);

        McbUnbindLightDevType unbindDevType = new McbUnbindLightDevType(new int[] {McbLightDevType.SUBTYPE_MCB_LIGHT_DEV}, supportTypes);
        ShareData.sDataManager.addSupportDev(unbindDevType);

        // Voice handling is registered after both device types in this method.
        registerSpeechCtrl();

        // 注册网关TAB 顶部加号点击事件
        McbGwTabFragment.registerTopData(new GwTabTopData(R.drawable.bsvw_comm_add, null) {

            @Override
            public boolean invalid(McbGwDev mGwDev) {
                // True only when the gateway, its info and the inner gateway info are all present
                // and that info reports mSupportGwRc; a null anywhere in the chain gives false.
                return mGwDev != null
                        && mGwDev.getMcbGwInfo() != null
                        && mGwDev.getMcbGwInfo().mGwInfo != null
                        && mGwDev.getMcbGwInfo().mGwInfo.mSupportGwRc;
            }
        }.setListener(new McbGwControlTopClickListener() {
            @Override
            public void onClick(@NonNull BaseFragment fragment, McbGwDev mGwDev) {
                // A null gateway makes the click do nothing; otherwise the remote search page
                // opens with the fragment's context and the gateway's handle.
                if (mGwDev != null) {
                    // 跳入遥控器搜索页面
                    McbRmtSearchFragment.showThisPage(
                            fragment.getContext(), mGwDev.getHandle());
                }
            }
        }));
    }
}
