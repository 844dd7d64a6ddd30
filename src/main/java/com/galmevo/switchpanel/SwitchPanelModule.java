/*
 * Registers the switch panel module with the framework. init prepares the native side and collects
 * copy info for the data classes that getJniClass hands out. run registers the device branch, the
 * supported device types, a linkage data generator and a speech item builder. release unregisters
 * the generator under the same key 13 used at registration. getJniClass returns an empty list
 * until init has run, while run uses nothing that init sets.
 */
package com.galmevo.switchpanel;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.switchpanel.data.ClibSwitchName;
import com.galmevo.switchpanel.data.ClibSwitchPanel;
import com.galmevo.switchpanel.data.ClibSwitchTimer;
import com.galmevo.switchpanel.data.ClibSwitchTimerInfo;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.data.hk.ClibSwitchHkKey;
import com.galmevo.switchpanel.data.hk.SwitchPanelHkInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsFanLampInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsSmartSocketInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsSmartSwitchInfo;
import com.galmevo.switchpanel.dev.SwitchPanelBranchSlave;
import com.galmevo.switchpanel.dev.SwitchPanelDevType;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkDevType;
import com.galmevo.switchpanel.dev.union.SwitchPanelUnionDevType;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsDevType;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsUnbindDevType;
import com.galmevo.switchpanel.lnkg.CircuitCountGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelModule implements ModuleInterface {

	/** 模块名称 */
	private static final String NAME = "module_mcb_switch_panel";

    /**
     * Filled only by init and returned as the same list by getJniClass, so a caller sees later
     * additions and its own changes reach this field.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

	@SuppressWarnings("WeakerAccess")
	public SwitchPanelModule() {
    }

	private native static int jniInitModule();

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		return mClassCopyInfos;
	}

	@Override
	public int init() {
        // The native result is ignored, and init reports 0 whatever happens. Each call appends all
        // ten copy infos again, so calling init twice leaves duplicates in the list.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(SwpnYsFanLampInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(SwpnYsSmartSwitchInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(SwpnYsSmartSocketInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(SwitchPanelInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSwitchPanel.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSwitchName.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSwitchTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSwitchTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSwitchHkKey.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(SwitchPanelHkInfo.class));
		return 0;
	}

	@Override
	public String moduleName() {
		return NAME;
	}

	@Override
	public void procCompatible(String path) {
		// ui暂无兼容性处理
	}

	@Override
	public void release() {
        LnkgUiMediator.getInstance().unregisterDataGenerator(13);
	}

	@Override
	public void run() {
		//添加从设备的设备分支
		UiShareData.sApiFactory.addBranchType("branch.SwitchPanel", new SwitchPanelBranchSlave());

		//添加切换面板的设备视图View
        {
            int[] featureTypes = new int[] {
                    SwitchPanelDevType.MCB_SWITCH_PANEL,
                    SwitchPanelDevType.MCB_SWITCH_PANEL_ZH,
                    SwitchPanelDevType.MCB_SWITCH_PANEL_CP,
                    SwitchPanelDevType.MCB_SWITCH_PANEL_ZH_V2,
                    SwitchPanelDevType.MCB_SWITCH_PANEL_CP_V2,
                    SwitchPanelDevType.MCB_SWITCH_PANEL_ML,
                    SwitchPanelDevType.MCB_SWITCH_LHX,
                    SwitchPanelDevType.MCB_SWITCH_PANEL_HYL,
            };

            // Both outer arrays have one entry here: the single subtype and the row of eight
            // feature types above.
            SwitchPanelDevType switchPanelDevType = new SwitchPanelDevType(
                    new int[]{SwitchPanelDevType.SUBTYPE_SWITCH_PANEL},
                    new int[][]{featureTypes});
            ShareData.sDataManager.addSupportDev(switchPanelDevType);

        }


		//添加SwpnYs设备View
		{
			int[] baseTypes = new int[]{SwpnYsDevType.SUBTYPE_YS_SWITCH_PANEL};
			int[][] features = new int[][]{{SwpnYsDevType.EXT_TYPE_YSTDQ, SwpnYsDevType.EXT_TYPE_YSTDQ_NEW}};
            SwpnYsDevType swpnYsDevType = new SwpnYsDevType(baseTypes, features);
            ShareData.sDataManager.addSupportDev(swpnYsDevType);
			// The bound and unbind device types are built from the very same baseTypes and
			// features arrays.
			SwpnYsUnbindDevType swpnYsUnbindDevType = new SwpnYsUnbindDevType(baseTypes, features);
            ShareData.sDataManager.addSupportDev(swpnYsUnbindDevType);
		}

        //添加联合组网主从设备View
        {
            // The union and Hk types each register one subtype with a single feature type.
            SwitchPanelUnionDevType switchPanelUnionDevType = new SwitchPanelUnionDevType(new int[]{SwitchPanelUnionDevType.SUBTYPE_SWITCH_PANEL},
                    new int[][]{{SwitchPanelUnionDevType.MCB_SWITCH_PANEL_UNION}});
            ShareData.sDataManager.addSupportDev(switchPanelUnionDevType);
        }

		//添加SwitchPanelHk设备View
		{
			SwitchPanelHkDevType switchPanelHkDevType = new SwitchPanelHkDevType(new int[]{SwitchPanelHkDevType.SUBTYPE_SWITCH_PANEL},
					new int[][]{{SwitchPanelHkDevType.MCB_SWITCH_PANEL_HK}});
			ShareData.sDataManager.addSupportDev(switchPanelHkDevType);
		}

        // Runs after all device types are added; the generator key 13 must match the one release
        // removes.
        registerCircuitGenerator();
        registerSpeechCtrl();

	}

    private void registerCircuitGenerator() {
        LnkgUiMediator.getInstance().registerDataGenerator(13, new CircuitCountGenerator());
    }

    private void registerSpeechCtrl() {
        // Adds a builder that turns each named road of a switch panel into a speech item aimed at
        // that device.
        SpeechControllerManager.getInstance().addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {
            @NonNull
            @Override
            public List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> completeCtrlSlaveList) {
                List<SpeechItem> builderList = new ArrayList<>();
                for (int i = 0, size = completeCtrlSlaveList.size(); i < size; i++) {
                    DevInterface slave =  completeCtrlSlaveList.get(i);
                    // A device qualifies only by implementing WuSpeechController and reporting
                    // EXE_SWITCH_PANEL. It is then cast to SwitchPanelSlave to read its road
                    // names, so any such device must be of that class or the cast throws.
                    if (slave instanceof WuSpeechController &&
                            ((WuSpeechController) slave).getSpeechExecutorType() == ExecutorType.EXE_SWITCH_PANEL) {
                        List<String> roadNames = ((SwitchPanelSlave) slave).getRoadNames();
                        for (int index = 0; index < roadNames.size(); index++) {
                            // Roads with empty names are skipped, but numbering keeps their
                            // position: names A, empty, C give item A with road 1 and item C with
                            // road 3.
                            if (!SysUtils.Text.isNotEmpty(roadNames.get(index))) {
                                continue;
                            }
                            ExecutorItem roadItem = ExecutorItem.buildItem(roadNames.get(index), ExecutorType.EXE_SWITCH_PANEL);
                            // The road number sent is the zero-based index plus one, so index 0
                            // becomes road 1.
                            ExecuteData roadData = new ExecuteData(new int[]{index + 1});
                            roadData.setDev(slave);
                            roadItem.setExecuteData(roadData);
                            // Marks the item as bound to the device set on roadData just above.
                            roadItem.setSpecificDev(true);
                            builderList.add(roadItem);
                        }
                    }
                }
                // A new list on each call; it is empty when no device in the input qualifies.
                return builderList;
            }
        });
    }
}
