/*
 * Collects the names a speech command can refer to in the current home and returns them as a
 * StringItem array. parseFamilyInfo is the only public method, and it fills one shared list in a
 * fixed order. Scene items from shortcuts and rules come first, then items for each device, then
 * light groups, and finally label names. Each helper appends to that list and skips entries whose
 * name is empty. Items are typed by ItemType and may carry flags such as isLnkgRule, isAirConDev,
 * isLightDev, isWkRc or isCpScene.
 */
package com.galmevo.linkage.speech;

import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.devtype.RFCpRemoterDev;
import com.ixnezo.devtype.RFHeatingValveDev;
import com.ixnezo.devtype.RFJdIrtDev;
import com.ixnezo.devtype.RFLightSenseDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.devtype.WukongBSDev;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.eplug.EplugBindEqipmentHelper;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.speech.semantic.StringItem;
import com.galmevo.speech.semantic.types.DevType;
import com.galmevo.speech.semantic.types.ItemType;

import java.util.ArrayList;
import java.util.List;

public class FamilyInfoParser {

    /**
     * Adds each bound shortcut that has a name, under its bindRuleId. Then, only when checkHasRule
     * passes, it adds every named linkage rule and custom rule with isLnkgRule set. A missing
     * community or an unbound shortcut adds nothing.
     */
    private static void addSceneModeItems(List<StringItem> itemList) {
        LinkageCommunityExport curCommunity = LinkageCommunityUtils.getCurrentCommunity();
        if (curCommunity != null && curCommunity.shortcuts != null) {
            for (LnkgShortcutExport shortcutExport : curCommunity.shortcuts) {
                if (shortcutExport.isBound && !TextUtils.isEmpty(shortcutExport.name)) {
                    itemList.add(new StringItem(shortcutExport.name,
                            ItemType.ITEM_SCENE, 0, 0, shortcutExport.bindRuleId));
                }
            }
        }
        if (checkHasRule()) {
            List<LnkgRuleExport> lnkgRules = LinkageManager.getInstance().getRules();
            ArrayList<LnkgCustomRuleExport> customRules = LinkageManager.getInstance().getCustomRules();
            for (LnkgRuleExport lnkgRule : lnkgRules) {
                // Linkage rules take their name from config.module_name, so a rule without a
                // config is dropped. Custom rules carry module_name directly.
                if (lnkgRule.config != null && !TextUtils.isEmpty(lnkgRule.config.module_name)) {
                    StringItem item = new StringItem(lnkgRule.config.module_name,
                            ItemType.ITEM_SCENE, 0, 0, lnkgRule.ruleId);
                    item.isLnkgRule = true;
                    itemList.add(item);
                }
            }
            for (LnkgCustomRuleExport lnkgRule : customRules) {
                if (!TextUtils.isEmpty(lnkgRule.module_name)) {
                    StringItem item = new StringItem(lnkgRule.module_name,
                            ItemType.ITEM_SCENE, 0, 0, lnkgRule.ruleId);
                    item.isLnkgRule = true;
                    itemList.add(item);
                }
            }
        }
    }

    /**
     * Adds one nickname item carrying the device's sn and handle, with square brackets stripped
     * from the name, so "[Lamp]" becomes "Lamp". WukongBSDev devices produce no item at all.
     */
    private static void addSpecDevItem(WuDev wuDev, DevInfo devInfo, List<StringItem> itemList) {
        if (wuDev instanceof WukongBSDev) {
            // 语音助手不对悟空基站进行操作
        } else {
            StringItem item = new StringItem(WuDev.getWuDevName(devInfo).replace("[", "").replace("]", ""),
                    ItemType.ITEM_DEV_NICK_NAME, devInfo.sn, devInfo.handle, 0);
            // isAirConDev is set for appliance type 2, except heating valves and RFJdIrtDev.
            // isLightDev is set for type 3, except light sensors.
            if (wuDev.getAppliType() == 2
                    && !(wuDev instanceof RFHeatingValveDev)
                    && !(wuDev instanceof RFJdIrtDev)) {
                item.isAirConDev = true;
            }
            if (wuDev.getAppliType() == 3 && !(wuDev instanceof RFLightSenseDev)) {
                item.isLightDev = true;
            }
            itemList.add(item);
        }
    }

    private static void addLightGroupItems(List<StringItem> itemList) {
        List<RFDevGroupInfo> dataList = SpeechCtrlDataHelper.getAllLightGroups();
        if (dataList != null) {
            for (RFDevGroupInfo rfDevGroupInfo : dataList) {
                if (TextUtils.isEmpty(rfDevGroupInfo.name)) {
                    continue;
                }
                itemList.add(new StringItem(rfDevGroupInfo.name, ItemType.ITEM_DEV_TYPE, 0, 0, 0,
                        DevType.DEV_LIGHT_GROUP));
            }
        }
    }

    private static void addTagItems(List<StringItem> itemList) {
        ArrayList<LnkgLabelExport> labels = LinkageManager.getInstance().getCurCommunityLabels();
        if (labels != null) {
            for (LnkgLabelExport label : labels) {
                if (!TextUtils.isEmpty(label.name)) {
                    itemList.add(new StringItem(label.name, ItemType.ITEM_TAG_NAME, 0, 0, 0));
                }
            }
        }
    }

    /**
     * Rules are listed only when existing rules are reported and the linkage status is anything
     * other than 240.
     */
    private static boolean checkHasRule() {
        return LnkgCustomUtils.hasExistRules()
                && LinkageManager.getInstance().isLinkageReady() != 240;
    }

    /**
     * Never returns null; when nothing is found the array is empty.
     */
    public static StringItem[] parseFamilyInfo() {
        List<StringItem> itemList = new ArrayList<>();
        addSceneModeItems(itemList);
        ArrayList<DevInfo> wifiRfDevices = ListDataHelper.getInstance().getAllWifiRfDevs();
        if (wifiRfDevices != null) {
            for (DevInfo devInfo : wifiRfDevices) {
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                if (wuDev != null) {
                    addSpecDevItem(wuDev, devInfo, itemList);
                    // One device can yield several items: its nickname plus, depending on its
                    // group or type, a virtual remote, a bound-equipment name or its CP scenes.
                    addWkRcIfPossible(wuDev, devInfo, itemList);
                    addWunengEqIfPossible(wuDev, devInfo, itemList);
                    addCpSceneIfPossible(devInfo, itemList);
                }
            }
            // Light groups are added only when the device list is non-null, so a null list skips
            // them too.
            addLightGroupItems(itemList);
        }
        addTagItems(itemList);
        Log.Activity.d("--debug total items:" + itemList.size());
        StringItem[] allItems = new StringItem[itemList.size()];
        itemList.toArray(allItems);
        return allItems;
    }

    private static void addWkRcIfPossible(WuDev wuDev, DevInfo devInfo, List<StringItem> itemList) {
        // For GROUP_AIRPLUG_ENH devices, a virtual DevInfo is built and listed as a separate
        // nickname, flagged isWkRc, with its own sn and handle.
        if (wuDev.getDevGroup() == WuGroup.GROUP_AIRPLUG_ENH) {
            DevInfo wkRc = devInfo.buildAirPlugRcVirtualDevInfo();
            StringItem item = new StringItem(WuDev.getWuDevName(wkRc).replace("[", "").replace("]", ""),
                    ItemType.ITEM_DEV_NICK_NAME, wkRc.sn, wkRc.handle, 0);
            item.isWkRc = true;
            itemList.add(item);
        }
    }

    private static void addWunengEqIfPossible(WuDev wuDev, DevInfo devInfo, List<StringItem> items) {
        if (wuDev.getDevGroup() == WuGroup.GROUP_WUNENG
                || wuDev.getDevGroup() == WuGroup.GROUP_WUNENG_86) {
            String eqipName = EplugBindEqipmentHelper.getEqipSpeechNamebyHandle(devInfo.handle);
            // An empty equipment name adds nothing, and so does a name equal to the slave_101
            // string resource.
            if (TextUtils.isEmpty(eqipName) || CLibApplication.getAppContext()
                    .getString(R.string.slave_101).equals(eqipName)) {
                return;
            }
            items.add(new StringItem(eqipName, ItemType.ITEM_DEV_NICK_NAME, devInfo.sn,
                    devInfo.handle, 0));
        }
    }

    private static void addCpSceneIfPossible(DevInfo devInfo, List<StringItem> items) {
        // Each scene name of an RFCpRemoterDev becomes a scene item with rule id 0 and isCpScene
        // set. An empty list adds nothing.
        if (WuDev.isMyType(RFCpRemoterDev.class, devInfo.sub_type, devInfo.ext_type)) {
            List<String> cpScenes = SpeechCtrlDataHelper.getCpScenes(devInfo);
            if (!LnkgCustomUtils.isEmpty(cpScenes)) {
                for (String scene : cpScenes) {
                    StringItem item = new StringItem(scene, ItemType.ITEM_SCENE, 0, 0, 0);
                    item.isCpScene = true;
                    items.add(item);
                }
            }
        }
    }
}
