/*
 * Plugs the scene panel feature into the app. init starts the native side and collects copy info
 * for three data classes, which getJniClass hands back. run registers two group branch types and
 * two device types (CP/JD and T10/YS panels), then a speech item builder and a linkage data
 * generator. The speech builder turns CP panel keys bound to linkage rules into scene speech
 * items, one per bound key.
 */
package com.galmevo.scpn;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.scpn.data.CLibScpnKey;
import com.galmevo.scpn.data.CLibScpnState;
import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.scpn.dev.cp.ScpnCpBranchSlave;
import com.galmevo.scpn.dev.cp.ScpnCpDevType;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.dev.t10.ScpnT10BranchSlave;
import com.galmevo.scpn.dev.t10.ScpnT10DevType;
import com.galmevo.scpn.lnkg.LnkgPanelKeyGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @class ScpnModule
 * @brief 面板模块。
 */
public class ScpnModule implements ModuleInterface {
    /**
     * Returned by moduleName as this module's identifier.
     */
    private static final String NAME = "module_scene_panel";

    /**
     * Filled only by init and returned as-is by getJniClass; nothing here clears it, so each init
     * call appends the three entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String compatibleInfo) {
    }

    @Override
    public void run() {
        // Each branch type is keyed by a string id; the CP one reuses ScpnCpBranchSlave.sBranchId
        // while the T10 one is written out inline.
        UiShareData.sApiFactory.addBranchType(ScpnCpBranchSlave.sBranchId, new ScpnCpBranchSlave());
        UiShareData.sApiFactory.addBranchType("branch.ScpnT10Slave", new ScpnT10BranchSlave());

        // CP and JD panels share the scene-panel subtype, and ScpnInfo's generator turns both
        // exttypes into ScpnCpSlave.
        ShareData.sDataManager.addSupportDev(new ScpnCpDevType(new int[]{ScpnCpDevType.SUBTYPE_SCENE_PANEL},
                new int[][]{{ScpnCpDevType.EXTTYPE_SCENE_PANEL_CP, ScpnCpDevType.EXTTYPE_SCENE_PANEL_JD}}));
        // ScpnInfo's generator maps EXTTYPE_SCENE_PANEL_T10 to ScpnT10Slave and
        // EXTTYPE_SCENE_PANEL_YS to ScpnYsSlave.
        ShareData.sDataManager.addSupportDev(new ScpnT10DevType(new int[]{ScpnT10DevType.SUBTYPE_SCENE_PANEL},
                new int[][]{{ScpnT10DevType.EXTTYPE_SCENE_PANEL_YS, ScpnT10DevType.EXTTYPE_SCENE_PANEL_T10}}));

        // Both registrations happen only when run is called, after the device types above are in
        // place.
        registerSpeechCpSceneItem();
        registerPanelDataGenerator();
    }

    @Override
    public void release() {
    }

    @Override
    public int init() {
        // The native module is initialised before the copy info list is built; init returns 0
        // whatever the native call returns.
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(ScpnInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibScpnState.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibScpnKey.class));

        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    private void registerSpeechCpSceneItem() {
        // The builder receives every device and returns speech items only for CP panel keys that
        // are bound to linkage rules.
        SpeechControllerManager.getInstance().addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {
            @Override
            public @NonNull List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devs) {
                // Starts empty and is returned empty when no device qualifies, so the result is
                // never null, matching the @NonNull contract.
                List<SpeechItem> speechItems = new ArrayList<>();

                for (DevInterface dev : devs) {
                    // T10 and YS slaves, and any other device, are skipped here.
                    if (!(dev instanceof ScpnCpSlave)) {
                        continue;
                    }
                    ScpnCpSlave slave = (ScpnCpSlave) dev;
                    // Only panels named with the CP name resource, with at least one key and a
                    // known master qualify; the master's serial number is needed for the binding
                    // lookup below.
                    if (slave.getNameRid() == R.string.scpn_cp_dev_name
                            && slave.getKeyCount() > 0 && slave.getMaster() != null) {
                        List<LnkgRuleBindInfo> bindInfo = LnkgRuleBindInfo.getKeyBindInfos(slave.getMaster().getSn(),
                                slave.getSn(), slave.getKeyCount(), false);
                        // A panel with no binding data at all yields no items.
                        if (bindInfo == null || bindInfo.size() == 0) {
                            continue;
                        }
                        // Key ids run from 1 to keyCount; for example, keyCount 4 checks keys
                        // 1, 2, 3 and 4.
                        for (int keyId = 1; keyId <= slave.getKeyCount(); ++keyId) {
                            // Linear search that takes the first binding whose key id matches; if
                            // several share an id, only the first is used.
                            LnkgRuleBindInfo keyRuleInfo = null;
                            for (LnkgRuleBindInfo ruleInfo : bindInfo) {
                                if (ruleInfo.getKeyId() == keyId) {
                                    keyRuleInfo = ruleInfo;
                                    break;
                                }
                            }
                            // A key with no binding, or one not bound to a rule, adds no item.
                            if (keyRuleInfo == null || !keyRuleInfo.isBindRule()) {
                                continue;
                            }
                            // The key id is narrowed to byte; ids here run from 1 up to the key
                            // count.
                            String keyName = slave.getKeyName((byte) keyId);
                            ArrayList<Integer> bindSceneIds = keyRuleInfo.getBindRuleIds();
                            // Example: key 2 named from the panel and bound to rule ids [5, 9]
                            // gives one scene item carrying that name and the int array {5, 9}.
                            speechItems.add(ExecutorItem.buildSceneItem(keyName, ExecutorType.EXE_SCENE, SysUtils.Arrays.toIntArray(bindSceneIds)));
                        }
                    }
                }
                return speechItems;
            }
        });
    }

    private void registerPanelDataGenerator() {
        // LnkgPanelKeyGenerator is registered with the mediator under data code 31.
        LnkgUiMediator.getInstance().registerDataGenerator(31, new LnkgPanelKeyGenerator());
    }

    /**
     * Implemented in native code and called once from init.
     */
    private static native int jniInitModule();
}
