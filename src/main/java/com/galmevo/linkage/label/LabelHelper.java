/*
 * Turns device records into the two lists the label and scene screens show: group header items,
 * and for each header a list of child device items. The counts of open and online members and the
 * tab entries for light groups and labels are worked out here as well. Device records go through
 * handleDevToGroup or sceneHandleDevToGroup. Each record's type handler from ShareData picks the
 * group that record lands in, and the caller's lists are filled in place. The public filter
 * methods choose which records go in, then may sort or reshape the result. The two lists are kept
 * index-aligned: groupInfo.get(k) heads groupChildDatas.get(k), so every add, remove or move is
 * done to both. RF slaves under a gateway become virtual DevInfo records through
 * buildVirturalRFSlave, so they take the same path as ordinary devices.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.deviceslist.shortcut.SceneModeDevItem;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 设备标签页操作相关
 */
public final class LabelHelper {

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private LabelHelper() {

    }

    /**
     * The single instance; it stays null until the first getInstance call.
     */
    static private LabelHelper sInstance = null ;

    /**
     * Double-checked lazy creation. The outer null test skips locking once the instance exists.
     * The inner test, under the class lock, stops two first callers from each building one. The
     * helper keeps no other state, so every method works only on its arguments and on managers it
     * looks up per call.
     */
    static public LabelHelper getInstance() {
        if (sInstance == null) {
            synchronized (LabelHelper.class) {
                if (sInstance == null) {
                    sInstance = new LabelHelper() ;
                }
            } 
        }
        return sInstance ;
    }

    /**
     * 将设备列表转成分组和子设备列表
     * 
     * @param devlist
     * @param isCreatlave true, 将网关下的子设备作为虚拟设备加入设备列表
     * @param useCustomDesc true, 使用标签的设备描述和自定义状态视图; false, 使用快捷方式的设备描述
     * @return true
     */
    private boolean handleDevToGroup(Context context, List<DevInfo> devlist, List<Long> selectSns,
            List<DevLabelItem> groupInfo, List<List<DevLabelItem>> groupChildDatas, 
            boolean isCreatlave, boolean useCustomDesc) {
        // Both output lists are emptied first, so this call replaces whatever the caller passed in
        // rather than adding to it.
        groupInfo.clear();
        groupChildDatas.clear();
        // Records each WuGroup in the order it is first met. A group's index here is also the
        // position of its header in groupInfo and of its child list in groupChildDatas.
        ArrayList<WuGroup> grouplist = new ArrayList<WuGroup>();
        Set<Long> sns = new HashSet<Long>();
        // size() is read again on every pass because the gateway branch below appends virtual
        // slaves to devlist. Those appended records are then grouped later in this same loop, so
        // devlist must be a mutable list.
        for (int i = 0; i < devlist.size(); i++) {
            DevInfo info = devlist.get(i);
            if (info == null ) {
                continue;
            }
            // Only the first record with a given serial number is used. For example, the same
            // slave sn appended twice yields one child row.
            if (sns.contains(info.sn)) {
                continue;
            } else {
                sns.add(info.sn);
            }
            // Records with no type handler are not grouped, but they still reach the gateway
            // branch below, so their slaves can still be listed.
            final WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(info);
            if (wudev != null) {
                // The continue skips the rest of the iteration, gateway branch included, for any
                // handler that reports no group support.
                if (!wudev.isSupportGroup()) { // 子设备不需要分组
                    continue;
                }
                WuGroup groupType = wudev.getDevGroup();
                if (!grouplist.contains(groupType)) { // 未添加过该分类
                    grouplist.add(groupType);
                    // 添加分组
                    DevLabelItem groupItem = new DevLabelItem();
                    // The header's open state, handler and DevInfo come from the first device seen
                    // for that group.
                    groupItem.devIsChild = false;

                    // A positive id names the header from a string resource. Otherwise the header
                    // is named after the sn of the group's first device.
                    int groupNameId = wudev.getGroupNameRid();
                    if (groupNameId > 0) {
                        groupItem.devName = context.getString(groupNameId);
                    } else {
                        groupItem.devName = "" + info.sn;
                    }
                    groupItem.devIcon = wudev.getGroupIconRid();
                    groupItem.devAttr = getGroupSlideAttr(groupType) ;
                    groupItem.devIconColor = context.getResources().getColor(R.color.dev_icon_bg_color);
                    groupItem.isOpen = wudev.isDevOpen(info);
                    groupItem.wuDev = wudev ;
                    groupItem.devInfo = info ;
                    groupInfo.add(groupItem);
                }

                // indexOf relies on WuGroup equality. Headers were appended in the same order as
                // grouplist, so this index also addresses groupInfo.
                int groupIndex = grouplist.indexOf(wudev.getDevGroup()); // 获取对应分组的索引
                // A newly seen group always gets an index equal to the current size, so one add
                // keeps the child lists aligned. For example, a third distinct group has index 2
                // while the size is 2, so a list is added.
                if (groupIndex >= groupChildDatas.size()) { // 根据分组序列增加子类列表
                    groupChildDatas.add(new ArrayList<DevLabelItem>());
                }
                
                DevLabelItem group =  groupInfo.get(groupIndex);
                // For appliType 1 a device counts as open when isDevDefence is true; for every
                // other type isDevOpen decides.
                if (wudev.getAppliType() == 1) {
                    if (wudev.isDevDefence(info)) {
                        group.openDevNum++ ;
                    }
                } else {
                    if (wudev.isDevOpen(info)) {
                        group.openDevNum++ ;
                    }
                }
                
                if (info.isDevAllOnline()) {
                    group.onlineDevNum++ ;
                }
                
                group.totalDevNum++ ;
                
                
                // 添加子设备
                List<DevLabelItem> childs = groupChildDatas.get(groupIndex);
                // The flag on the next line is set from whether LinkageManager already has a label
                // for this sn.
                DevLabelItem dataItem = new DevLabelItem();
                dataItem.devIsChild = true;// 子设备标记
                dataItem.devName = wudev.getDevListItemTitle(context, info).toString();
                dataItem.sn = info.sn;
                dataItem.handle = info.handle ;
                dataItem.subType = info.sub_type;
                dataItem.extType = info.ext_type;
                // 检查是否已设置该标签
                dataItem.devExistLabel = existSnInCurCommunity(info.sn) ;
                // A null selectSns means nothing is selected.
                dataItem.selected = selectSns!=null && selectSns.contains(info.sn);
                dataItem.devIconColor = DevLabelItem.getMainIconColor(context, dataItem, info, false) ;
                dataItem.devIcon = wudev.getDevBigIconNewRid(info);
                dataItem.devAttr = wudev.getDevAttribute();
                dataItem.isOpen = wudev.isDevOpen(info) ;
                
                // With useCustomDesc the row gets the label description plus a custom state view.
                // Otherwise it gets the shortcut description and no custom view.
                if (useCustomDesc) {
                    dataItem.customDevStateView = wudev.getDevDescView(info) ;
                    dataItem.devDesc = wudev.getLabelDevDesc(context, info) ;
                } else {
                    dataItem.devDesc = wudev.getShortcutDevDesc(context, info) ;
                }
                // A nonzero alarm raises the group's childAlarm and recolors the header with the
                // alarm color. It also replaces the row's description with the alarm text,
                // overriding the choice just made.
                dataItem.isAlarm = wudev.hasAlarm(info) ; // 获取是否有告警
                if (dataItem.isAlarm != 0) { // 所属分组添加告警标记
                    group.childAlarm ++ ;
                    group.devIconColor = context.getResources().getColor(R.color.alarm_color_4);
                    dataItem.devDesc = DevLabelItem.getAlarmDesc(context, wudev, info);
                }
                
                dataItem.wuDev = wudev ;
                dataItem.devInfo = info ;
                childs.add(dataItem) ;
                
            }
            // Runs only when isCreatlave is set. Each Slave that belongs to a gateway becomes a
            // virtual DevInfo appended to devlist, and the outer loop later groups it like any
            // other device.
            if (isCreatlave && info.getObjs() != null && info.getObjs().length > 0) { // 如果是网关设备需要添加子设备到虚拟设备列表，以便解析数据
                for (Obj o : info.getObjs()) {
                   if (o == null || !(o instanceof Slave)) {
                      continue;
                   }
                   Slave slave = (Slave) o;
                   if (!slave.slaveBelongsGateway()) {
                       continue;
                   }
                   devlist.add(buildVirturalRFSlave(slave));
                }
             }
        }
        // Every path returns true, so a false from the public filters comes only from their own
        // argument checks.
        return true;
    }

    /**
     * 将RF灯组添加到组列表
     *
     * @param context
     * @param groupItems
     * @param childLists
     * @param selectSns
     * @param devItemMap
     */
    private void sceneAddLightGroupData(Context context, List<DevLabelItem> groupItems,
            List<List<DevLabelItem>> childLists, List<Long> selectSns, HashMap<Long, SceneModeDevItem> devItemMap) {
        // 获取到APP里面分组列表
        List<RFDevGroupInfo> allGroups = RFDevGroupInfo.getAllGroupInfo();
        // With no RF groups the lists are left exactly as the caller built them.
        if (allGroups == null || allGroups.isEmpty()) {
            return;
        }

        for (RFDevGroupInfo group : allGroups) {
            // Groups without a master device or without members are skipped.
            if (group.masterDevInfo == null || group.dev_sn == null || group.dev_sn.length == 0) {
                continue;
            }

            // The group row's state is taken from a reference device: the first member, in
            // ascending sn order, that qualifies in sceneGetLightGroupRefDev. A group is skipped
            // when no handler comes back for it.
            DevInfo devInfo = sceneGetLightGroupRefDev(group.dev_sn);
            WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (wudev == null) {
                continue;
            }

            // 添加分组
            DevLabelItem groupItem = new DevLabelItem();
            // Light group headers are marked with isLightGroup and carry the RFDevGroupInfo in
            // extraData, so later code can tell them from device-type groups.
            groupItem.isLightGroup = true;
            groupItem.devIsChild = false;
            groupItem.devName = group.name;
            groupItem.devIcon = R.drawable.group_icon_light;
            groupItem.devAttr = getGroupSlideAttr(WuGroup.GROUP_NONE);
            groupItem.devIconColor = context.getResources().getColor(R.color.main_color);
            groupItem.isOpen = wudev.isDevOpen(devInfo);
            groupItem.wuDev = wudev;
            groupItem.devInfo = devInfo;
            groupItem.extraData = group;
            // Inserted at index 0, as is its child list below, which keeps the two lists aligned.
            // Each group lands ahead of the ones added before it, so light groups appear at the
            // top in reverse of getAllGroupInfo order.
            groupItems.add(0, groupItem);


            // 添加子设备
            List<DevLabelItem> childs = new ArrayList<>();
            // Each light group gets exactly one child row standing for the whole group; its sn is
            // the reference device's.
            DevLabelItem dataItem = new DevLabelItem();
            dataItem.isLightGroup = true;
            dataItem.devIsChild = true;// 子设备标记
            dataItem.devName = group.name;
            dataItem.sn = devInfo.sn;
            dataItem.devIconColor = context.getResources().getColor(R.color.main_color);
            dataItem.devIcon = R.drawable.group_icon_light;
            dataItem.devAttr = wudev.getDevAttribute();
            dataItem.isOpen = wudev.isDevOpen(devInfo);
            SceneModeDevItem cfgItem = devItemMap.get(devInfo.sn);
            // A description configured in the scene takes priority over the handler's shortcut
            // description.
            dataItem.devDesc = cfgItem != null ? cfgItem.desc : wudev.getShortcutDevDesc(context, devInfo);
            dataItem.wuDev = wudev;
            dataItem.devInfo = devInfo;
            dataItem.extraData = group;
            childs.add(dataItem);
            childLists.add(0, childs);
        }
    }

    /**
     * 获取灯组的参考设备信息：按sn排序后第一个在线的设备为参考设备
     *
     * @param dev_sns
     * @return
     */
    private DevInfo sceneGetLightGroupRefDev(long[] dev_sns) {
        DevInfo refDev = null;
        // The array is sorted as a copy, so the group's own dev_sn order is not changed.
        long[] order_sn = new long[dev_sns.length];
        System.arraycopy(dev_sns, 0, order_sn, 0, dev_sns.length);
        Arrays.sort(order_sn);

        // Members are tried in ascending sn order. For example, with sns {30, 10, 20} where only
        // 20 and 30 have status 2, the sorted order is 10, 20, 30 and the virtual device for 20 is
        // returned.
        for (long sn : order_sn) {
            // findObjBySn must give back a Slave or null for these sns; any other Obj subtype
            // fails the cast.
            Slave slave = (Slave) LinkageManager.getInstance().findObjBySn(sn);
            if (slave == null || slave.status != 2) {
                continue;
            }
            refDev = buildVirturalRFSlave(slave);
            if (refDev != null) {
                break;
            }
        }
        // Null when no member has status 2.
        return refDev;
    }
    
    
    /**
     * Same grouping as handleDevToGroup, with these differences for scenes: headers use
     * main_color, there is no alarm handling, and the icon color is computed with the last flag
     * true. The open count also takes a device's configured onoff value when selectSceneModeDevMap
     * holds an entry for its sn. selectSceneModeDevMap is read for every grouped device.
     */
    private boolean sceneHandleDevToGroup(Context context, List<DevInfo> devlist, List<Long> selectSns,
            List<DevLabelItem> groupInfo, List<List<DevLabelItem>> groupChildDatas, 
            boolean isCreatlave, boolean useCustomDesc, HashMap<Long, SceneModeDevItem> selectSceneModeDevMap) {
        groupInfo.clear();
        groupChildDatas.clear();
        ArrayList<WuGroup> grouplist = new ArrayList<WuGroup>();
        Set<Long> sns = new HashSet<Long>();
        for (int i = 0; i < devlist.size(); i++) {
            DevInfo info = devlist.get(i);
            if (info == null ) {
                continue;
            }
            if (sns.contains(info.sn)) {
                continue;
            } else {
                sns.add(info.sn);
            }
            final WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(info);
            if (wudev != null) {
                if (!wudev.isSupportGroup()) { // 子设备不需要分组
                    continue;
                }
                WuGroup groupType = wudev.getDevGroup();
                if (!grouplist.contains(groupType)) { // 未添加过该分类
                    grouplist.add(groupType);
                    // 添加分组
                    DevLabelItem groupItem = new DevLabelItem();
                    groupItem.devIsChild = false;

                    int groupNameId = wudev.getGroupNameRid();
                    if (groupNameId > 0) {
                        groupItem.devName = context.getString(groupNameId);
                    } else {
                        groupItem.devName = "" + info.sn;
                    }
                    groupItem.devIcon = wudev.getGroupIconRid();
                    groupItem.devAttr = getGroupSlideAttr(groupType) ;
                    groupItem.devIconColor = context.getResources().getColor(R.color.main_color);
                    groupItem.isOpen = wudev.isDevOpen(info);
                    groupItem.wuDev = wudev ;
                    groupItem.devInfo = info ;
                    groupInfo.add(groupItem);
                }

                int groupIndex = grouplist.indexOf(wudev.getDevGroup()); // 获取对应分组的索引
                if (groupIndex >= groupChildDatas.size()) { // 根据分组序列增加子类列表
                    groupChildDatas.add(new ArrayList<DevLabelItem>());
                }
                
                DevLabelItem groupItem =  groupInfo.get(groupIndex);
                // The configured scene state overrides live state. For example, a light that is
                // off right now but has onoff true in the scene counts as open.
                SceneModeDevItem cfgItem = selectSceneModeDevMap.get(info.sn);
                if (cfgItem != null) {
                    if (cfgItem.onoff == true) {
                        groupItem.openDevNum++ ;
                    }
                } else {
                    if (wudev.getAppliType() == 1) {
                        if (wudev.isDevDefence(info)) {
                            groupItem.openDevNum++ ;
                        }
                    } else {
                        if (wudev.isDevOpen(info)) {
                            groupItem.openDevNum++ ;
                        }
                    }
                }
                
                if (info.isDevAllOnline()) {
                    groupItem.onlineDevNum++ ;
                }
                
                groupItem.totalDevNum++ ;
                
                
                // 添加子设备
                List<DevLabelItem> childs = groupChildDatas.get(groupIndex);
                DevLabelItem dataItem = new DevLabelItem();
                dataItem.devIsChild = true;// 子设备标记
                dataItem.devName = wudev.getDevListItemTitle(context, info).toString();
                dataItem.sn = info.sn;
                dataItem.handle = info.handle ;
                dataItem.subType = info.sub_type;
                dataItem.extType = info.ext_type;
                // 检查是否已设置该标签
                dataItem.devExistLabel = existSnInCurCommunity(info.sn) ;
                // A null selectSns marks every row unselected.
                dataItem.selected = selectSns==null ? false : selectSns.contains(info.sn);
                dataItem.devIconColor = DevLabelItem.getMainIconColor(context, dataItem, info, true) ;
                dataItem.devIcon = wudev.getDevBigIconNewRid(info);
                dataItem.devAttr = wudev.getDevAttribute();
                dataItem.isOpen = wudev.isDevOpen(info) ;
                
                if (useCustomDesc) {
                    dataItem.customDevStateView = wudev.getDevDescView(info) ;
                    dataItem.devDesc = wudev.getLabelDevDesc(context, info) ;
                } else {
                    dataItem.devDesc = wudev.getShortcutDevDesc(context, info) ;
                }
                dataItem.wuDev = wudev ;
                dataItem.devInfo = info ;
                childs.add(dataItem) ;
                
            }
            // This scene variant reads the objs field directly, where handleDevToGroup calls
            // getObjs().
            if (isCreatlave && info.objs != null && info.objs.length > 0) { // 如果是网关设备需要添加子设备到虚拟设备列表，以便解析数据
                for (Obj o : info.objs) {
                   if (o == null || !(o instanceof Slave)) {
                      continue;
                   }
                   Slave slave = (Slave) o;
                   if (!slave.slaveBelongsGateway()) {
                       continue;
                   }
                   devlist.add(buildVirturalRFSlave(slave));
                }
             }
        }
        return true;
    }

    /**
     * Builds a new DevInfo for an RF slave. Identity and state are copied from the slave; login,
     * online, display state and main handle/sn come from its master device. The master is
     * slave.dev_info when set, otherwise a lookup by masterDevHandle. A fresh object is returned
     * on every path, never null.
     */
    public DevInfo buildVirturalRFSlave(Slave slave) {
        DevInfo devInfo = new DevInfo() ;
        // 查找子设备的主设备

        DevInfo masterDev = slave.dev_info;
        if (masterDev == null) {
            masterDev = MyUtils.getDevByHandle(slave.masterDevHandle, false);
        }

        if (masterDev != null) {
            devInfo.is_login = masterDev.is_login;
            devInfo.main_handle = masterDev.handle;
            devInfo.display_stat = masterDev.display_stat;
            devInfo.is_online = masterDev.is_online;
            devInfo.main_sn = masterDev.sn;
        } else {
            devInfo.is_login = true;
            devInfo.is_online = false;
        }
        devInfo.sub_type = slave.dev_type;
        devInfo.ext_type = slave.ext_type;
        devInfo.handle = slave.handle;
        devInfo.is_slave = true;
        devInfo.sn = slave.sn;
        devInfo.obj_status = slave.status;
        devInfo.status_valid = slave.status_valid;
        devInfo.developer_id = slave.developer_id;
        // An empty or null name falls back to the sn as text; for example, sn 1234 gets the
        // nickname "1234".
        if (TextUtils.isEmpty(slave.name)) {
            devInfo.nickname = String.valueOf(slave.sn);
        } else {
            devInfo.nickname = slave.name;
        }
        devInfo.has_recv_flag_pkt = slave.has_recv_flag_pkt;
        devInfo.is_support_la = slave.is_support_la;
        return devInfo ;
    }
    
    
    
    /**
     * UI逻辑判断当前社区是否存在标签
     * @return
     */
    public boolean existLabelInCurCommunitity() {
        // True only when the current community's label list is non-null and non-empty.
        List<LnkgLabelExport> list = LinkageManager.getInstance().getCurCommunityLabels() ;
        if (null == list || list.isEmpty()) {
            return false ;
        } else {
            return true ;
        }
    }
    
    /**
     * UI逻辑判断当前社区设备是否有设置标签
     * @param sn
     * @return
     */
    public boolean existSnInCurCommunity(long sn) {
        // Delegates to LinkageManager; the label screens use this to flag devices that already
        // carry a label.
        return LinkageManager.getInstance().isHaveLabel(sn) ;
    }
    
    
    /**
     * 判断指定设备是否属于指定标签
     * @param sn
     * @param label
     * @return
     */
    public boolean existSnInLabel(long sn, LnkgLabelExport label) {
        // A null label or null member list counts as not a member.
        if (label != null && label.devMembers != null) {
            return label.devMembers.contains(sn) ;
        } else {
            return false ;
        }
    }
    
    /**
     * 过滤当前标签的设备<br>
     * 注：由于目前当前社区包含所有的设备，所以接口直接获取当前社区的所有设备<br>
     * @param context
     * @param groupInfo 设备分组
     * @param groupChildDatas 设备子列表
     * @param devSns 设置的设备
     * @return
     */
    public boolean filterCurCommunityDevToGroup(Context context, List<DevLabelItem> groupInfo,
            List<List<DevLabelItem>> groupChildDatas, List<Long> devSns) {
        // If any list is null the method returns false and leaves the outputs untouched.
        if (null == groupInfo || null == groupChildDatas || null == devSns) {
            return false ;
        } else {
            // Takes every device known to UserManager. The list is copied into a fresh one before
            // grouping because handleDevToGroup appends virtual gateway slaves to the list it
            // receives.
            List<DevInfo> lists = UserManager.getAllDevInfo(false) ;
            
            if (lists != null && !lists.isEmpty()) {
                Log.Activity.i("zzzz getCurCommunityDevs size = " + lists.size());
                List<DevInfo> devInfos =  new ArrayList<DevInfo>();
                devInfos.addAll(lists);
                // isCreatlave is true here, so slaves under each gateway are listed too; devSns
                // marks which rows start selected. No sort is applied, unlike
                // filterSpecialDevToGroup.
                return handleDevToGroup(context, devInfos, devSns, groupInfo, groupChildDatas, true, true) ;
            } else {
                return false ;
            }
            
        }
    }
    
    /**
     * 过滤当前标签的设备（数据放到设备分组和子列表内部）
     * @param context
     * @param groupInfo 设备分组
     * @param groupChildDatas 设备子列表
     * @param devSns 设置的设备
     * @return
     */
    public boolean filterCurLabelDevToGroup(Context context, List<DevLabelItem> groupInfo, 
            List<List<DevLabelItem>> groupChildDatas, List<Long> devSns) {
        if (null == groupInfo || null == groupChildDatas || null == devSns) {
            return false ;
        }
        // The sns are resolved to devices, and RF slaves are already turned into virtual records,
        // so isCreatlave is false below.
        List<DevInfo> curDevInfos = getAllDevInfoBySns(devSns);
        // When nothing resolves, false is returned and the output lists are not cleared.
        if(null == curDevInfos || curDevInfos.isEmpty()){
            return false;
        }
        return handleDevToGroup(context, curDevInfos, devSns, groupInfo, groupChildDatas, false, true) ;
    }
    
    /**
     * 过滤灯组（数据放到分组和子列表内部）
     * 注：灯组数据通过 RFDevGroupInfo.getAllGroupInfo() 获取
     * @param context
     * @param groupInfo 设备分组
     * @param childDatas 设备子列表
     * @return
     */
    public boolean filterLightGroupToGroup(Context context, List<DevLabelItem> groupInfo,
            List<List<DevLabelItem>> childDatas) {
        if (groupInfo == null || childDatas == null) {
            return false;
        }
        // Delegates with every RF group the app currently knows.
        return filterLightGroupToGroup(context, groupInfo, childDatas, RFDevGroupInfo.getAllGroupInfo());
    }

    /**
     * 过滤指定的灯组（数据放到分组和子列表内部）
     *
     * @param context
     * @param groupInfo 设备分组
     * @param childLists 设备子列表
     * @param lightGroups 灯组列表
     * @return
     */
    public boolean filterLightGroupToGroup(Context context, List<DevLabelItem> groupInfo,
                                           List<List<DevLabelItem>> childLists, List<RFDevGroupInfo> lightGroups) {
        if (null == groupInfo || null == childLists) {
            return false ;
        }
        // One handler, the RF light type's, builds every child row in this method.
        WuDev rfWuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        // Returns false, leaving the lists uncleared, when there are no groups to show or no RF
        // light handler.
        if (null == lightGroups || rfWuDev == null) {
            return false;
        }

        // Cleared only after the checks pass, so a false return keeps the caller's previous
        // content.
        groupInfo.clear();
        childLists.clear();
        for (RFDevGroupInfo group : lightGroups) {
            if (group == null) {
                continue;
            }

            DevLabelItem groupItem = new DevLabelItem();
            groupItem.isLightGroup = true;
            groupItem.devIsChild = false;
            // Both headers and children are flagged isAllExpandAble.
            groupItem.isAllExpandAble = true;
            groupItem.devInfo = group.masterDevInfo;
            groupItem.extraData = group;
            groupItem.devName = group.name;
            groupItem.devIcon = R.drawable.group_icon_light;
            // Light group headers use a fixed devAttr of 7 rather than getGroupSlideAttr.
            groupItem.devAttr = 7;
            groupItem.devIconColor = context.getResources().getColor(R.color.dev_icon_bg_color);

            List<DevLabelItem> childs = new ArrayList<>();
            Slave slave = null;

            // Each member sn is paired with the group's master sn for the lookup. Without a
            // masterDevInfo, slave stays null and every member is skipped.
            if (group.dev_sn != null) {
                for (int i = 0; i < group.dev_sn.length; i++) {
                    // Reset on each pass so a slave found for an earlier member is not reused.
                    slave = null;
                    if (group.masterDevInfo != null) {
                    slave = UserManager.sharedUserManager().findSlaveBySnPair(
                        group.masterDevInfo.sn, group.dev_sn[i]);
                    }

                    if (null == slave) {
                        continue;
                    }

                    // Only slaves that belong to a gateway and whose dev_type/ext_type match the
                    // RF light handler become rows.
                    if(!slave.slaveBelongsGateway()
                            || !rfWuDev.isMyDev(slave.dev_type, slave.ext_type)) {
                        continue;
                    }

                    DevInfo devInfo = buildVirturalRFSlave(slave);

                    if (devInfo == null) {
                        continue;
                    }

                    // Online and total counts are kept here, but openDevNum is not.
                    if (devInfo.isDevAllOnline()) {
                        groupItem.onlineDevNum++;
                    }
                    groupItem.totalDevNum++;

                    DevLabelItem dataItem = new DevLabelItem();
                    dataItem.devIsChild = true;// 子设备标记
                    dataItem.isAllExpandAble = true;
                    dataItem.devName = rfWuDev.getDevListItemTitle(context, devInfo).toString();
                    dataItem.sn = devInfo.sn;
                    dataItem.handle = devInfo.handle;
                    dataItem.subType = devInfo.sub_type;
                    dataItem.extType = devInfo.ext_type;
                    dataItem.devExistLabel = existSnInCurCommunity(devInfo.sn);
                    dataItem.devIconColor = DevLabelItem.getMainIconColor(context, dataItem, devInfo, true);
                    dataItem.devIcon = rfWuDev.getDevBigIconNewRid(devInfo);
                    dataItem.devAttr = rfWuDev.getDevAttribute();
                    dataItem.isOpen = rfWuDev.isDevOpen(devInfo);
                    dataItem.devDesc = rfWuDev.getLabelDevDesc(context, devInfo);
                    dataItem.wuDev = rfWuDev;
                    dataItem.devInfo = devInfo;
                    childs.add(dataItem);
                }
            }

            // Groups left with no usable member are dropped. Header and child list are added
            // together to keep the two lists aligned.
            if (groupItem.totalDevNum > 0) {
                groupInfo.add(groupItem);
                childLists.add(childs);
            }
        }
        // True even when no group survived, so callers must check the lists for emptiness.
        return true;
    }
    
    /**
     * 过滤情景模式的设备（数据放到设备分组和子列表内部），RF灯按灯类型单独分组，并添加灯组
     * @param context
     * @param groupInfo 设备分组
     * @param groupChildDatas 设备子列表
     * @param devInfoList 设备列表
     * @param selectSns 已选中设备
     * @param useCustomDesc 是否使用标签的设备描述
     * @param selectSceneModeDevMap 情景模式中已配置的设备
     * @return
     */
    public boolean filterSceneDevToGroup(Context context, List<DevLabelItem> groupInfo,
            List<List<DevLabelItem>> groupChildDatas, List<DevInfo> devInfoList,
            List<Long> selectSns, boolean useCustomDesc, HashMap<Long, SceneModeDevItem> selectSceneModeDevMap) {
        // selectSceneModeDevMap is read throughout, for each grouped device, so it must be
        // non-null, though it may be empty.
        if (null == groupInfo || null == groupChildDatas || null == devInfoList) {
            return false ;
        }

        // Base grouping without gateway slaves; its return value is always true and is ignored.
        sceneHandleDevToGroup(context, devInfoList, selectSns, groupInfo, groupChildDatas, false, useCustomDesc, selectSceneModeDevMap);

        // 添加单独到分类到列表中去
        Map<Integer, DevLabelItem> cacheGroupMap = new HashMap<>();
        // Keyed by lamp_type, so each lamp type gets one new header and one child list in place of
        // the single RF light group.
        Map<Integer, List<DevLabelItem>> cacheChildListMap = new HashMap<>();

        // Index of the last group whose header is an RF light; -1 means no reshaping takes place.
        int rfLightDevIndex = -1;

        // 统计每个RF灯的状态
        for (int i = 0; i < groupInfo.size(); ++i) {
            // A group qualifies only when its header's device has an RF light state and its
            // handler is an RFLightDev.
            DevLabelItem dlabel = groupInfo.get(i);

            // 排除不是灯的父设备
            if (dlabel.devInfo == null) {
                // Headers with no DevInfo are left alone.
                continue;
            }

            WuDev rfLightdev = dlabel.wuDev;
            RFLightState lightState = RFLightDev.getLightState(dlabel.devInfo);
            if (lightState == null || rfLightdev == null || !(rfLightdev instanceof RFLightDev)) {
                continue;
            }

            // The qualifying group's children are split by their own lamp_type. Children that are
            // not RF lights are not cached, so they disappear along with the original group.
            List<DevLabelItem> childDlabels = groupChildDatas.get(i);
            for (DevLabelItem cLabel : childDlabels) {

                // 排除不是灯的子设备
                if (cLabel.devInfo == null) {
                    continue;
                }

                WuDev cWuDev = cLabel.wuDev;
                RFLightState cLightState = RFLightDev.getLightState(cLabel.devInfo);
                if (cLightState == null || cWuDev == null || !(cWuDev instanceof RFLightDev)) {
                    continue;
                }

                // The first child of each lamp type builds that type's header from its own handler
                // name and icon. For example, children with lamp types 1, 1 and 2 give two
                // headers; the first has totalDevNum 2.
                DevLabelItem devLabel = cacheGroupMap.get(cLightState.lamp_type);

                if (devLabel == null) {
                    devLabel = new DevLabelItem();
                    cacheGroupMap.put(cLightState.lamp_type, devLabel);
                    devLabel.devIsChild = false;
                    int groupNameId = cWuDev.getGroupNameRid();
                    if (groupNameId > 0) {
                        devLabel.devName = context.getString(groupNameId);
                    } else {
                        devLabel.devName = "" + cLabel.devInfo.sn;
                    }
                    devLabel.devIcon = cWuDev.getGroupIconRid();
                    devLabel.devAttr = getGroupSlideAttr(WuGroup.GROUP_NONE);
                    devLabel.devIconColor = context.getResources().getColor(R.color.main_color);
                    devLabel.isOpen = cWuDev.isDevOpen(cLabel.devInfo);
                    devLabel.wuDev = cWuDev ;
                    devLabel.devInfo = cLabel.devInfo ;
                }

                // Same open-count rule as sceneHandleDevToGroup: a configured onoff wins,
                // otherwise appliType 1 uses isDevDefence and the rest use isDevOpen.
                SceneModeDevItem cfgItem = selectSceneModeDevMap.get(cLabel.devInfo.sn);
                if (cfgItem != null) {
                    if (cfgItem.onoff == true) {
                        devLabel.openDevNum++ ;
                    }
                } else {
                    if (cWuDev.getAppliType() == 1) {
                        if (cWuDev.isDevDefence(cLabel.devInfo)) {
                            devLabel.openDevNum++ ;
                        }
                    } else {
                        if (cWuDev.isDevOpen(cLabel.devInfo)) {
                            devLabel.openDevNum++ ;
                        }
                    }
                }

                if (cLabel.devInfo.isDevAllOnline()) {
                    devLabel.onlineDevNum++ ;
                }

                devLabel.totalDevNum++ ;

                /**添加子设备*/
                List<DevLabelItem> childs = cacheChildListMap.get(cLightState.lamp_type);
                if( childs == null ) {
                    childs = new ArrayList<>();
                    cacheChildListMap.put(cLightState.lamp_type, childs);
                }
                // The existing child object is reused, so its selection, icon and description
                // carry over into the new group.
                childs.add(cLabel);
            }
            // Set after the group is processed. If several groups qualify, only the last index is
            // kept and removed below.
            rfLightDevIndex = i;
        }


        if (rfLightDevIndex >= 0) {
            // 移除原有的灯设备列表
            groupInfo.remove(rfLightDevIndex);
            // Header and child list are removed at the same index so the two lists stay aligned.
            groupChildDatas.remove(rfLightDevIndex);

            // 将单独分类的灯设备列表添加进去
            for (DevLabelItem label : cacheGroupMap.values()) {
                // Headers and child lists are appended from two separate maps keyed by the same
                // lamp types. Pairing header k with child list k relies on both values() views
                // iterating in the same key order.
                groupInfo.add(label);
            }
            for (List<DevLabelItem> lights : cacheChildListMap.values()) {
                groupChildDatas.add(lights);
            }
        }

        // 列表进行排序
        sortGroupAndChildList(groupInfo, groupChildDatas, 1);

        // 重新设置新的设备描述
        for (int i = 0; i < groupChildDatas.size(); i++) {
            // After sorting, each row's description is replaced by the scene's configured one when
            // the map has its sn. For example, a device configured with desc X shows X whatever
            // its handler produced.
            List<DevLabelItem> childDlabels = groupChildDatas.get(i);
            for (DevLabelItem cLabel : childDlabels) {
                if (cLabel.devInfo == null) {
                    continue;
                }
                SceneModeDevItem cfgItem = selectSceneModeDevMap.get(cLabel.devInfo.sn);
                // Rows without a configured entry keep the handler-built description.
                cLabel.devDesc = cfgItem != null ? cfgItem.desc : cLabel.devDesc;
            }
        }

        // 添加灯组到排列列表中
        sceneAddLightGroupData(context, groupInfo, groupChildDatas, selectSns, selectSceneModeDevMap);
        // The light groups were inserted at index 0 after sorting, so they stay at the very top
        // regardless of their size or state.
        return true ;
    }


    /**
     * 过滤特定的设备（数据放到设备分组和子列表内部）<br>
     * @param context
     * @param groupInfo 设备分组
     * @param groupChildDatas 设备子列表
     * @param devlist 设备列表
     * @param selectSns 已选中设备
     * @param useCustomDesc 是否使用标签的设备描述
     * @return
     */
    public boolean filterSpecialDevToGroup(Context context, List<DevLabelItem> groupInfo, 
            List<List<DevLabelItem>> groupChildDatas, List<DevInfo> devlist, List<Long> selectSns, boolean useCustomDesc) {
        // selectSns may be null (nothing selected); the other three must be non-null, or false is
        // returned with nothing touched.
        if (null == groupInfo || null == groupChildDatas 
                || null == devlist) {
            return false ;
        }
        
        // Passing false for isCreatlave means gateways' slaves are not expanded into rows.
        if(!handleDevToGroup(context, devlist, selectSns,  groupInfo, groupChildDatas, false, useCustomDesc)){
            return false;
        }
        
        // 列表进行排序
        sortGroupAndChildList(groupInfo, groupChildDatas, 1);
        // Groups have been reordered by sortGroupAndChildList with startIndex 1: groups with two
        // or more children first, offline single devices last.
        return true ;
    }
    
    /**
     * 根据设备sn获取设备信息，RF子设备转成虚拟设备
     * @param devSns
     * @return
     */
    public List<DevInfo> getAllDevInfoBySns(List<Long> devSns) {
        // Null for null or empty input; otherwise a list, possibly empty, in devSns order.
        List<DevInfo> curDevInfos = null;
        if(devSns != null && !devSns.isEmpty()){
            curDevInfos = new ArrayList<DevInfo>() ;
            DevInfo devInfo = null ;
            for (Long sn : devSns) {
                // A real device with the sn is preferred. Failing that, the prior slave is used,
                // but only if it belongs to a gateway; other sns are dropped.
                devInfo = UserManager.sharedUserManager().findDevBySn(sn) ;
                if (devInfo != null) {
                    curDevInfos.add(devInfo) ;
                } else {
                    Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(sn) ;
                    if (slave != null) {
                        if (slave.slaveBelongsGateway()) {
                            curDevInfos.add(buildVirturalRFSlave(slave)) ;
                        }
                    }
                }
            }
        }
        return curDevInfos ;
    }
    
    /**
     * 根据ID获取当前社区标签
     * @param id
     * @return
     */
    public LnkgLabelExport getCurCommunityLabelById(short id) {
        // Linear search of the current community's labels; null when the list is empty or no id
        // matches.
        List<LnkgLabelExport> list = LinkageManager.getInstance().getCurCommunityLabels() ;
        if (null == list || list.isEmpty()) {
            return null ;
        } else {
            for (LnkgLabelExport lnkgLabelExport : list) {
                // The first label with a matching id is returned.
                if (lnkgLabelExport.id == id) {
                    return lnkgLabelExport;
                }
            }
            return null ;
        }
    }
    
    /**
     * 根据名字获取当前社区标签
     * @param name
     * @return
     */
    public LnkgLabelExport getCurCommunityLabelByName(String name) {
        // A null or empty name returns null without searching.
        if (TextUtils.isEmpty(name)) {
            return null ;
        }
        List<LnkgLabelExport> list = LinkageManager.getInstance().getCurCommunityLabels() ;
        if (null == list || list.isEmpty()) {
            return null ;
        } else {
            for (LnkgLabelExport label : list) {
                // Exact, case-sensitive match; labels with a null name never match because
                // equals(null) is false.
                if (name.equals(label.name)) {
                    return label;
                }
            }
            return null ;
        }
    }
    
    
    /**
     * 根据设备sn找出在线设备和打开设备数量
     * @param sns
     * @return
     */
    public int[] getDevOnlineAndOpenNum(List<Long> sns) {
        // Index 0 counts online devices and index 1 counts open ones; both stay 0 for null or
        // empty input.
        int[] onlineOpenNums = new int[2] ;// [0]:在线数量 [1]开启数量 
        if (null == sns || sns.isEmpty()) {
            return onlineOpenNums ;
        } else {
            for (Long sn : sns) {
                DevInfo devInfo = UserManager.sharedUserManager().findDevBySn(sn) ;
                // A real device counts only when isDevAllOnline is true, and open is counted only
                // among those online ones.
                if (devInfo != null && devInfo.isDevAllOnline()) {
                    ++onlineOpenNums[0] ;
                    if (isDevOpen(devInfo)) {
                        ++onlineOpenNums[1] ;
                    }
                } else {
                    // Reached both when no device has the sn and when the device is not fully
                    // online, so such an sn is checked again as a slave. For example, sns [a, b]
                    // with a online and open and b offline with no slave gives {1, 1}.
                    Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(sn) ;
                    if (slave != null && slave.isSlaveAllOnline()) {
                        ++onlineOpenNums[0] ;// 在线数量
                        DevInfo devInfo2 = buildVirturalRFSlave(slave) ;
                        if (isDevOpen(devInfo2)) {
                            ++onlineOpenNums[1] ;
                        }
                    }
                }
            }
        }
        return onlineOpenNums ;
    }

    /**
     *
     * 社区添加灯组概念，对于分组不能直接根据标签的设备数据进行统计，需要额外从灯组里面获取
     * @see LabelHelper#getDevOnlineAndOpenNum(java.util.List)
     *
     * @param sns 组能里面的设备列表
     * @return
     */
    public int getDevOnlineNum(List<Long> sns) {
        // Unlike the other counters this one has no null check, so sns must be non-null. A device
        // counts here by its is_online field rather than isDevAllOnline.
        int onlineNum = 0;
        for (Long sn : sns) {
            DevInfo devInfo = UserManager.sharedUserManager().findDevBySn(sn) ;
            if (devInfo != null && devInfo.is_online) {
                onlineNum++;
                continue;
            }

            // When no online device has the sn, the prior object decides: only a Slave with status
            // 2 counts, and any other object type is not counted.
            Obj priorObj = UserManager.sharedUserManager().findPriorObjBySn(sn);
            boolean isOnline = false;
            if (priorObj instanceof Slave) {
                Slave slave = (Slave) priorObj;
                isOnline = slave.status == 2;
            }
            if (isOnline) {
                onlineNum++;
            }
        }

        return onlineNum;
    }
    
    /**
     * 根据设备sns获取打开设备数量
     * @param sns
     * @return
     */
    public int getDevOpenNum(List<Long> sns) {
        // Zero for null or empty input.
        int openNum = 0 ;
        if (null == sns || sns.isEmpty()) {
            return openNum ;
        } else {
            for (Long sn : sns) {
                DevInfo devInfo = UserManager.sharedUserManager().findDevBySn(sn) ;
                // Uses isDevOnline rather than isDevAllOnline. An offline device's sn falls
                // through to the slave lookup.
                if (devInfo != null && devInfo.isDevOnline()) {
                    if (isDevOpen(devInfo)) {// 注：离线设备不统计
                        ++openNum ;
                    }
                } else {
                    // 判断是否是RF子设备
                    Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(sn) ;
                    // A slave is counted only at status 2, and then only if isDevOpen reports its
                    // virtual record as open.
                    if (slave != null && slave.status == 2) {
                        DevInfo devInfo2 = buildVirturalRFSlave(slave) ;
                        if (isDevOpen(devInfo2)) {
                            ++openNum ;
                        }
                    }
                }
            }
        }
        return openNum ;
    }
    
    /**
     * 获取设备分组属性
     * @param groupType
     * @return
     */
    public int getGroupSlideAttr(WuGroup groupType) {
        // Groups not listed below get 0. Switching on an enum means groupType must not be null.
        int attr = 0 ;
        switch (groupType) {
        case GROUP_LIGHT:
        case GROUP_L5_LIGHT:
        case GROUP_LEDE_LIGHT:
        case GROUP_THERMOST:
        case GROUP_LINKON:
        case GROUP_ZHCURTAIN:
        case GROUP_WUNENG:
        case GROUP_AIRPLUG_ENH:
        case GROUP_AIRPLUG_MINI:
        case GROUP_AIRPLUG:
        case GROUP_DHX:
        case GROUP_HTC:
        case GROUP_WUNENG_86:
        case GROUP_PAD_MUSIC:
        case GROUP_SMARTBOX:
            attr = 1 ;
            break;
        case GROUP_DOORLOCK:
            attr = 4 ;
            break;
        case GROUP_MEGNETIC:
        case GROUP_INDUCATION:
        case GROUP_INDUCATION_WUAN:
        case GROUP_YT_DOORLOCK:
            attr = 2 ;
            break;
        case GROUP_GATEWAY:
            attr = 3 ;
            break;
        default:
            break;
        }
        return attr ;
    }
    
    /**
     * 获取标签Item背景样式
     * @param lnkgLabel
     * @return
     */
    public int getLabelItemDrawableId(LnkgLabelExport lnkgLabel) {
        int resDrawable = R.drawable.selector_label_button_bg ;
        // appliType 1 to 4 each pick their own drawable; any other value keeps the default button
        // background. lnkgLabel must be non-null.
        switch (lnkgLabel.appliType) {
        case 1:
            resDrawable = R.drawable.selector_label_defence_bg ;
            break;
        case 2:
            resDrawable =R.drawable.selector_label_temp_bg;
            break;
        case 3:
            resDrawable = R.drawable.selector_label_light_bg ;
            break;
        case 4:
            resDrawable = R.drawable.selector_label_other_bg ;
            break;
        default:
            break;
        }
        return resDrawable ;
    }
    
    /**
     * 获取标签没有列表时候的Icon
     * @param lnkgLabel
     * @return
     */
    public int getLabelItemIconDrawableId(LnkgLabelExport lnkgLabel) {
        // Same appliType mapping as getLabelItemDrawableId, for icons; other values keep
        // label_item_icon.
        int resDrawable = R.drawable.label_item_icon ;
        switch (lnkgLabel.appliType) {
        case 1:
            resDrawable =R.drawable.label_icon_defence ;
            break;
        case 2:
            resDrawable = R.drawable.label_icon_temp ;
            break;
        case 3:
            resDrawable = R.drawable.label_icon_light ;
            break;
        case 4:
            resDrawable = R.drawable.label_icon_other ;
            break;
        default:
            break;
        }
        return resDrawable ;
    }
    
    /**
     * 获取标签类型，转换成TabItem类型
     * @param lnkgLabel
     * @return
     */
    public int getLabelType(LnkgLabelExport lnkgLabel) {
        // appliType 1 to 4 map to the same tab type; anything else gives 0, so appliType 7, for
        // example, gives tab type 0.
        int type = 0 ;
        switch (lnkgLabel.appliType) {
        case 1:
            type = 1 ;
            break;
        case 2:
            type = 2 ;
            break;
        case 3:
            type = 3 ;
            break;
        case 4:
            type = 4 ;
            break;
        default:
            break;
        }
        return type ;
    }
    
    /**
     * 获取所有标签TabList Item
     * @return
     */
    public  List<LabelTabListItem> getLabelTabListItemList() {
        List<LabelTabListItem> tabItems = new ArrayList<LabelTabListItem>() ;
        // Tracks whether the light group tabs have already been inserted among the label tabs.
        boolean hasAddLabelTab = false ; // 是否已添加灯组
        
        List<LabelTabListItem> lightBellItem = new ArrayList<LabelTabListItem>() ; // 灯组Item
        // Light group tabs are built first and held aside until their position among the labels is
        // known.
        List<RFDevGroupInfo> allGroups = RFDevGroupInfo.getAllGroupInfo();
        WuDev rfWuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        if (allGroups != null && rfWuDev != null) {
            for (RFDevGroupInfo group : allGroups) {
                if (group == null) {
                    continue;
                }
                LabelTabListItem tabItem = new LabelTabListItem();
                // Type 5 keeps light group tabs apart from label tabs, whose types from
                // getLabelType are 0 to 4.
                tabItem.type = 5;
                tabItem.extraData = group;
                // group_id is narrowed to short, which keeps its low 16 bits.
                tabItem.id = (short) group.group_id;
                tabItem.name = group.name;
                tabItem.backgroundResId = R.drawable.selector_label_button_bg;
                tabItem.iconResId = R.drawable.label_icon_light_group;

                // Only members whose prior slave matches the RF light handler are counted; the
                // open count is then taken over just those sns.
                if (group.dev_sn != null) {
                    List<Long> sns = new ArrayList<>();
                    for (long sn : group.dev_sn) {
                        Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(sn);
                        if (slave != null && rfWuDev.isMyDev(slave.dev_type, slave.ext_type)) {
                            sns.add(sn);
                        }
                    }

                    tabItem.openNum = getDevOpenNum(sns);
                    tabItem.totalNum = sns.size();
                }

                // Light group tabs with no counted members are left out.
                if (tabItem.totalNum > 0) {
                    lightBellItem.add(tabItem);
                }
           }
        }



        // Label tabs follow the current community's label order.
        List<LnkgLabelExport> labelLists = LinkageManager.getInstance().getCurCommunityLabels() ;
        if (labelLists != null) {
            for (LnkgLabelExport lnkgLabel : labelLists) {
                if (lnkgLabel == null) {
                    continue ;
                } else {
                    // 将灯组列表添加到第一个非默认标签前面
                    if (!hasAddLabelTab && !lnkgLabel.isDefaultLabel()) {
                        // The light group tabs go in once, just before the first non-default
                        // label. For example, labels [default A, default B, custom C] give A, B,
                        // then the light groups, then C.
                        hasAddLabelTab = true ;
                        tabItems.addAll(lightBellItem);
                    }

                    LabelTabListItem tabItem = new LabelTabListItem() ;
                    tabItem.type = getLabelType(lnkgLabel) ;
                    tabItem.extraData = lnkgLabel;
                    tabItem.id = lnkgLabel.id ;
                    tabItem.name = lnkgLabel.name ;
                    tabItem.backgroundResId = getLabelItemDrawableId(lnkgLabel) ;
                    tabItem.iconResId = getLabelItemIconDrawableId(lnkgLabel) ;
                    tabItem.openNum = getDevOpenNum(lnkgLabel.devMembers) ;
                    // devMembers must be non-null here for the size call, even though
                    // getDevOpenNum itself tolerates null.
                    tabItem.totalNum = lnkgLabel.devMembers.size() ;
                    tabItems.add(tabItem) ;
                }
            }
        }

        // 如果还没添加，则添加到列表最后
        if (!hasAddLabelTab) {
            // When there is no non-default label, or no labels at all, the light group tabs go at
            // the end.
            tabItems.addAll(lightBellItem);
        }

        return tabItems ;
    }
    
    /**
     * 根据设备类型，判断是否打开或者在线
     * @param devInfo
     * @return
     */
    public boolean isDevOpen(DevInfo devInfo) {
        // False for a null record or for a device type with no handler.
        boolean isOpen = false ;
        if (devInfo != null) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo) ;
            if (wuDev != null) {
                // appliType 1 counts as open when in defence, appliType 3 counts as open whenever
                // the device is online, and other types use the handler's isDevOpen.
                int appliType = wuDev.getAppliType() ;
                if (appliType == 1) {
                   isOpen = wuDev.isDevDefence(devInfo) ;
                } else if (appliType == 3) {
                    if (devInfo.isDevOnline()) {
                        isOpen = true;
                    }
                } else {
                   isOpen = wuDev.isDevOpen(devInfo) ;
                }
            }
        }
        return isOpen ;
    }
    
    
    /**
     * 子设备数量多于 startIndex 的分组移到列表前面，离线的单个设备移到列表后面
     * @param groupInfo
     * @param groupChildDatas
     * @param startIndex 子设备数量大于该值的分组排在前面
     */
    public void sortGroupAndChildList(List<DevLabelItem> groupInfo,
            List<List<DevLabelItem>> groupChildDatas, int startIndex) {
        // Sorting runs only when both lists have the same length; otherwise they are left as they
        // are.
        if (groupInfo.size() == groupChildDatas.size()) { // 分组和子列表数量不一致时不排序
            // i walks from the end toward j, and j counts the groups already moved to the front so
            // they are not examined again.
            int i = groupChildDatas.size() - 1 ;
            int j = 0 ;
            for (; i >= j; --i) {
                List<DevLabelItem> tmpChildDatas = groupChildDatas.get(i) ;
                int childDataSize = tmpChildDatas.size() ;
                if (childDataSize > startIndex ) {
                    // Moving index i to the front shifts the former i-1 into slot i. The ++i
                    // cancels the loop's --i so that element is examined next. For example, child
                    // sizes [1,3,2] with startIndex 1 become [2,1,3] and then [3,2,1]; the last
                    // remaining group then gets the single-child check.
                    groupInfo.add(0, groupInfo.remove(i)) ;
                    groupChildDatas.add(0, groupChildDatas.remove(i)) ;
                    j++ ;
                    ++i ;
                } else if (childDataSize == 1) {
                    // 分组下设备尝试检查是否已经被删除，或者离线
                    if (!tmpChildDatas.get(0).isDevAllOnline()) {
                        // A group whose only child is not fully online is moved to the end of both
                        // lists.
                        groupInfo.add(groupInfo.remove(i)) ;
                        groupChildDatas.add(groupChildDatas.remove(i)) ;
                    }
                } else if (childDataSize == 2) {
                    // Groups with exactly two children are handled by online state; groups of any
                    // other size not above startIndex stay where they are.
                    final DevLabelItem label1 = tmpChildDatas.get(0) ;
                    final DevLabelItem label2 = tmpChildDatas.get(1) ;
                    boolean isOnline1 = label1.isDevAllOnline() ;
                    boolean isOnline2 = label2.isDevAllOnline() ;
                    // When both children are offline, the whole group moves to the end.
                    if (!(isOnline1 || isOnline2)) {
                        groupInfo.add(groupInfo.remove(i)) ;
                        groupChildDatas.add(groupChildDatas.remove(i)) ;
                    } else {
                        // When exactly one child is offline, it is split into a new group appended
                        // at the end, and the original group keeps the online child.
                        if (!isOnline1 && isOnline2) { // 左离线右在线： 需要将左离线拆分分组
                            // The new header comes from ListDataHelper built with the offline
                            // device's DevInfo, and its one-item child list is appended right
                            // after so the lists stay aligned.
                            groupInfo.add(ListDataHelper.getInstance().buildGroupItem(CLibApplication.getAppContext(), label1.devInfo, null, null));
                            List<DevLabelItem> childs = new ArrayList<DevLabelItem>() ;
                            // remove(0) takes the offline left child out of the original group;
                            // the right-offline case below uses remove(1) the same way.
                            childs.add(groupChildDatas.get(i).remove(0)) ;
                            groupChildDatas.add(childs) ;
                        } else if (isOnline1 && !isOnline2) { // 左在线右离线：需要将右离线拆分分组
                            groupInfo.add(ListDataHelper.getInstance().buildGroupItem(CLibApplication.getAppContext(), label2.devInfo, null, null));
                            List<DevLabelItem> childs = new ArrayList<DevLabelItem>() ;
                            childs.add(groupChildDatas.get(i).remove(1)) ;
                            groupChildDatas.add(childs) ;
                        }
                    }
                }
            }
        }
    }
    
}
