/*
 * Base for scene-editing device lists that show single devices and grouped lights as selectable
 * label items. getAllSelectedObjs reads the current selection back, splitting it into plain
 * devices and light groups identified by gateway sn and group id. prepareSceneData builds the
 * grouped lists from subclass-supplied devices, selected sns and custom descriptions. It then
 * marks light groups that were selected before and copies their descriptions into the items.
 * Subclasses supply the previously selected groups and the description map.
 */
package com.galmevo.deviceslist.shortcut;

import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.galmevo.linkage.label.BaseDevListActivity;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelHelper;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseSceneDevListActivity extends BaseDevListActivity {

    /**
     * 场景下的分组灯信息
     */
    protected class SceneLightGroup {

        public SceneLightGroup(DevInfo devInfo, long sn, int gid, long[] devSn, String desc) {
            this.referDev = devInfo;
            this.gwSn = sn;
            this.gid = gid;
            this.sns = devSn;
            this.desc = desc;
        }

        public SceneLightGroup(DevInfo devInfo, long sn, int gid, long[] devSn) {
            this.referDev = devInfo;
            this.gwSn = sn;
            this.gid = gid;
            this.sns = devSn;
        }

        // 只是个参考设备
        DevInfo referDev;
        // 分组归属网关
        long gwSn;
        // 分组号
        int gid;
        // 包含的设备
        long sns[];
        // 模式描述
        String desc;
    }

    /**
     * 场景里提供的模式信息，根据选中结果生成
     */
    protected class SelectedSceneObj {
        /**
         * Plain devices and light groups are collected separately because a group is stored by
         * gateway and group id, not by one device.
         */
        List<DevInfo> devs = new ArrayList<>();
        List<SceneLightGroup> groups = new ArrayList<>();

        /**
         * 是否为空
         */
        public boolean isEmpty() {
            return devs.isEmpty() && groups.isEmpty();
        }
    }

    /**
     * 获取所有选中的数据
     *
     * @return 选中的sdk模式信息
     */
    protected SelectedSceneObj getAllSelectedObjs() {
        SelectedSceneObj result = new SelectedSceneObj();
        List<List<DevLabelItem>> all = getAllSelectItems();

        // A null or empty item list yields an empty result, for which isEmpty returns true.
        if (LnkgCustomUtils.isEmpty(all)) {
            return result;
        }

        for (List<DevLabelItem> itemsList : all) {
            for (DevLabelItem item : itemsList) {
                // 选中态，才可能是我们需要的
                if (item.selected && item.devInfo != null && item.wuDev != null) {
                    // 分组灯设备
                    if (item.isLightGroup && item.extraData instanceof RFDevGroupInfo) {
                        RFDevGroupInfo groupInfo = (RFDevGroupInfo) item.extraData;
                        // The gateway sn comes from the group's master device, the same field
                        // prepareSceneData matches against gwSn.
                        SceneLightGroup group = new SceneLightGroup(item.devInfo, groupInfo.masterDevInfo.sn,
                                groupInfo.group_id, groupInfo.dev_sn);
                        result.groups.add(group);
                    } else {
                        // 单设备
                        result.devs.add(item.devInfo);
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void prepareSceneData() {
        List<DevInfo> showDevs = obtainShowDevs();
        List<Long> selectedSns = obtainSeletedSn();
        List<SceneLightGroup> selectedGroup = obtainSelectedGroup();
        HashMap<Long, SceneModeDevItem> custom = obtainSceneCusConfigDesc();

        // The grouping step runs only when there are devices to show; it fills mGroupList and
        // mChildList, which the loop below walks.
        if (showDevs != null && !showDevs.isEmpty()) {
            LabelHelper.getInstance().filterSceneDevToGroup(this, mGroupList, mChildList, showDevs,
                    selectedSns, false, custom);
        }

        if (!LnkgCustomUtils.isEmpty(selectedGroup)) {
            for (List<DevLabelItem> list : mChildList) {
                // 这里已经按组展示了，因此不存在多个的情况
                if (list.size() > 1) {
                    // Only child lists with one item are checked; longer lists are skipped.
                    continue;
                }
                // 该分组灯信息已选中，匹配下更新下
                DevLabelItem item = list.get(0);
                if (item.isLightGroup && item.extraData instanceof RFDevGroupInfo) {
                    RFDevGroupInfo groupInfo = (RFDevGroupInfo) item.extraData;
                    for (SceneLightGroup selected : selectedGroup) {
                        // Once an item is selected it stays selected; otherwise it becomes
                        // selected when some saved group has the same gateway sn and group id.
                        if (!item.selected) {
                            item.selected = groupInfo.masterDevInfo.sn == selected.gwSn
                                    && groupInfo.group_id == selected.gid;
                        }

                        if (groupInfo.masterDevInfo.sn == selected.gwSn
                                && groupInfo.group_id == selected.gid) {
                            // A matching group's description replaces the item's only when it is
                            // non-empty; otherwise the current text is kept.
                            item.devDesc = !TextUtils.isEmpty(selected.desc) ? selected.desc
                                    : item.devDesc;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获得已经选中的分组灯设备
     */
    protected abstract List<SceneLightGroup> obtainSelectedGroup();

    /**
     * 自定义模式里的设备文本信息
     *
     * @return 包含sn和文本描述的map对
     */
    protected abstract HashMap<Long, SceneModeDevItem> obtainSceneCusConfigDesc();
}
