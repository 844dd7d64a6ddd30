/*
 * Shows the devices tagged with one label as a sortable, expandable list, with swipe menus and a
 * bar of shortcut buttons that send one command to every listed device. The page is opened through
 * showThisPage with a label id and type. initDatas fills mLabelDevs, and for the light type also
 * mGroupDevs. handleDatasInThread then turns both into holder rows, and refreshBaseMustItems
 * decides which shortcut buttons to show. Kit events registered on resume and removed on pause
 * trigger throttled refreshes, which rerun that path. Clicks on rows, swipe menus and shortcuts
 * call ctrlDevAttr or gotoControlPage on the BaseDev kept in each row's extraObj.
 */
package com.galmevo.community.ui.label;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.MultSetDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.cmpg.BaseSyncListFragment;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.LabelBranchStrategy;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.data.CmtyDevCtrlChildData;
import com.galmevo.community.ui.data.CmtyDevCtrlGroupData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.protocol.channel.CustomMediator;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 标签功能页面
 */
public class CmtyLabelDevControlFragment extends BaseSyncListFragment implements KitEventHandler {
    /**
     * getCustomDelayRefreshMs returns this delay when the list holds more than
     * DEX_DEV_COUNT_THRESHOLD entries.
     */
    private static final int DEX_FRESH_UI_MAX               = 1500;
    /**
     * This is the delay used for lists of DEX_DEV_COUNT_THRESHOLD entries or fewer.
     */
    private static final int DEX_FRESH_UI_MIN               = 500;
    private static final int DEX_DEV_COUNT_THRESHOLD        = 100;

    /**
     * Extras keys written by showThisPage and read back in initField; both sides must use the same
     * constant.
     */
    private static final String KEY_LABEL_ID = "ldf.k.lable_id";
    private static final String KEY_LABEL_TYPE = "ldf.k.lable_type";

    /**
     * Set in initDatas only when the shared api factory is a CmntyApiFactory, so it stays null
     * otherwise, and initDatas then returns false.
     */
    private CmntyInterface mCmntyInterface;
    /**
     * Found by id in initDatas. It stays null when the label id is 0, when no label matches, or
     * when there is no interface; the add button and swipe removal rely on it being set.
     */
    private ClibCmntyLabel mCmntyLabel;             // 标签信息
    private int mLabelId;                           // 标签ID
    /**
     * Compared with the CmtyLabelHelper TYPE_ constants. The custom type enables adding and
     * removing devices, and the light type adds light groups and the linkage shortcuts.
     */
    private int mLabelType;                         // 标签类型：0:自定义标签

    private LinearLayout mLlShortcutContainer = null;
    private LinearLayout mLlShortcutOpen;
    private LinearLayout mLlShortcutClose;
    private LinearLayout mLlShortcutDefence;
    private LinearLayout mLlShortcutOffence;
    private LinearLayout mLlShortcutMacbee;
    private LinearLayout mLlShortcutSdl;

    /**
     * Devices after branchDevs has split them with mBranchStrategy. Rows, shortcuts and the Macbee
     * loop all read this list.
     */
    private List<BaseDev> mLabelDevs = new LinkedList<>();
    private List<Group> mGroupDevs = new LinkedList<>();        // 只有标签是灯分类时才会有值
    private LabelBranchStrategy mBranchStrategy = new LabelBranchStrategy();

    /**
     * Never assigned in this class, so handleNormalItems asks gotoControlPage for the arrow flag
     * with a null fragment.
     */
    private BaseFragment mCheckArrowFragment = null;
    /**
     * Maps a row's source key (branch id, or master handle plus group id) to the holder key given
     * to that row, so the same device or group gets the same key on every rebuild.
     */
    private Map<String, Integer> mGroupExpandKeyMaps = new HashMap<>();
    /**
     * Static, so keys keep counting up across every instance of this fragment in the process and
     * are never reused.
     */
    private static int sHolderKey = 1;

    /**
     * 进入标签设备控制页面
     *
     * @param fragment 当前页面
     * @param labelId 标签id
     * @param labelType 标签类型
     */
    public static void showThisPage(BaseFragment fragment, int labelId, int labelType) {
        // The boolean under "bf.k.st" is set for every launch; it is read outside this class.
        Bundle extra = new Bundle();
        extra.putBoolean("bf.k.st", true);

        extra.putInt(KEY_LABEL_ID, labelId);
        extra.putInt(KEY_LABEL_TYPE, labelType);

        // The fragment is created by SimpleActivity from its class, so all arguments must travel
        // in this bundle.
        SimpleActivity.startFragment(fragment.getContext(), CmtyLabelDevControlFragment.class, extra);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_fragment_control_label);
    }

    @Override
    protected void initField() {
        // getInt returns 0 for a missing key, and initDatas treats label id 0 as "no specific
        // label" and falls back to the type's device list.
        mLabelId = mExtra.getInt(KEY_LABEL_ID);
        mLabelType = mExtra.getInt(KEY_LABEL_TYPE);

        // 标题栏信息
        if (mLabelType != CmtyLabelHelper.TYPE_LABEL_CUSTOM) {      // 进入 标签默认 界面
            // Custom labels get their title later, from the label name found in initDatas.
            mCtrlBarHelper.setTitle(CmtyLabelHelper.parseLabelType(mLabelType));
        }
    }

    @Override
    protected void initView() {
        super.initView();

        mLlShortcutContainer = (LinearLayout) findViewById(R.id.ll_label_shortcut_container);
        mLlShortcutOpen = (LinearLayout) findViewById(R.id.ll_label_shortcut_open);
        mLlShortcutClose = (LinearLayout) findViewById(R.id.ll_label_shortcut_close);
        mLlShortcutDefence = (LinearLayout) findViewById(R.id.ll_label_shortcut_defence);
        mLlShortcutOffence = (LinearLayout) findViewById(R.id.ll_label_shortcut_offence);
        mLlShortcutMacbee = (LinearLayout) findViewById(R.id.ll_label_shortcut_macbee);
        mLlShortcutSdl = (LinearLayout) findViewById(R.id.ll_label_shortcut_sdl);

        // 进入页面默认隐藏
        mLlShortcutContainer.setVisibility(View.GONE);
        mLlShortcutOpen.setVisibility(View.GONE);
        mLlShortcutClose.setVisibility(View.GONE);
        mLlShortcutDefence.setVisibility(View.GONE);
        mLlShortcutOffence.setVisibility(View.GONE);
        mLlShortcutMacbee.setVisibility(View.GONE);
        mLlShortcutSdl.setVisibility(View.GONE);

        // The icons and texts must be filled before the click listeners are attached, and
        // initShortcutViews relies on the container views found above.
        initShortcutViews();
        setOnClickListener(mLlShortcutOpen, mLlShortcutClose, mLlShortcutDefence,
                mLlShortcutOffence, mLlShortcutMacbee, mLlShortcutSdl);

        // The expandable adapter is needed because multi-set devices and light groups hold child
        // rows.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(decoration);

        // The add button and the empty-list hint both go through onEmptyViewClick, which opens
        // device selection only when mCmntyLabel was found.
        if (mLabelType == CmtyLabelHelper.TYPE_LABEL_CUSTOM) {      // 自定义标签可添加设备
            setEmptyListText(ThemeManager.getString(R.string.common_empty_list) + "\n" + ThemeManager.getString(R.string.bsvw_comm_click_add));
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmptyViewClick();
                }
            });
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Registered on resume and removed in onCompatPause, so kit events reach this page only
        // while it is in the foreground.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected boolean initDatas() {
        // Read again on every data load; a factory of any other type leaves mCmntyInterface null.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
            mCmntyInterface = apiFactory.getCmntyInterface();
        }

        // mLabelDevs is cleared here, while mGroupDevs is cleared only on the light-type path
        // below, so each load replaces the lists instead of appending.
        mLabelDevs.clear();
        List<BaseDev> labelDevList = new ArrayList<>();
        // Label path: find the label whose id matches, take its devices, use its name as the
        // title, and stop at the first match. If none matches, the list stays empty and
        // mCmntyLabel stays null.
        if (mCmntyInterface != null && mLabelId != 0) {
            List<ClibCmntyLabel> labels = mCmntyInterface.getLabels();
            if (!SysUtils.Arrays.isEmpty(labels)) {
                for (ClibCmntyLabel label : labels) {
                    if (label.getId() == mLabelId) {
                        mCmntyLabel = label;
                        List<BaseDev> devs = mCmntyInterface.getLabelDevs(mCmntyLabel);
                        if (!SysUtils.Arrays.isEmpty(devs)) {
                            labelDevList.addAll(devs);
                        }

                        // stringNotNull keeps a label with no name from passing null to setTitle.
                        mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(mCmntyLabel.getName()));
                        break;
                    }
                }
            }
        } else {    // 只取已认证的设备
            // Fallback path, used when the label id is 0 or there is no interface: take the device
            // serials recorded for the appli type mapped from the label type.
            DevRecordData recordTypeData = ShareData.sDataManager.getRecordTypeData();
            if (recordTypeData != null) {
                List<Long> applidevs = recordTypeData.getAppliTypeDevs(CmtyLabelHelper.parseLabelAppliType(mLabelType));
                for (Long sn : applidevs) {
                    BaseDev dev = UiShareData.sApiFactory.getDev(sn);
                    // Serials with no matching device object, and devices that are not authorized,
                    // are skipped.
                    if (dev == null || !dev.isAuthorized()) {
                        continue;
                    }

                    labelDevList.add(dev);
                }
            }
        }

        // Light groups are collected from every group master, whichever path filled the device
        // list.
        if (mLabelType == CmtyLabelHelper.TYPE_LABEL_LIGHT) {
            mGroupDevs.clear();
            List<GroupMaster> masters = UiShareData.sApiFactory.getGroupMasters();
            if (!SysUtils.Arrays.isEmpty(masters)) {
                for (GroupMaster master : masters) {
                    List<Group> groups = master.getAllGroups();
                    if (!SysUtils.Arrays.isEmpty(groups)) {
                        mGroupDevs.addAll(groups);
                    }
                }
            }
        }

        // branchDevs with the label strategy decides the final list; its result, not labelDevList,
        // is what the rows and shortcuts use.
        List<BaseDev> devs = UiShareData.sApiFactory.branchDevs(labelDevList, mBranchStrategy);
        mLabelDevs.addAll(devs);

        // The list is still built when this returns false; the return value only reports whether
        // the community interface was found.
        return mCmntyInterface != null;
    }

    /**
     * Adds the removal bit to a swipe menu only for custom labels, since only those can be edited.
     */
    private void addSwipeRemoveItem(EnhBitSet itemBitSet) {
        //自定义标签才有移除功能
        if(mLabelType == CmtyLabelHelper.TYPE_LABEL_CUSTOM) {
            // 22 is also the menu id that mMenuItemClickListener handles as removing the device
            // from the label.
            itemBitSet.set(22);
        }
    }

    /**
     * Builds one child row for a device inside a multi-set device or a light group, with the swipe
     * menu decided by its attribute bits.
     */
    private CmtyDevCtrlChildData buildCtrlChildData(BaseDev dev, boolean addRemove) {
        CmtyDevCtrlChildData holderData = new CmtyDevCtrlChildData();

        holderData.mItemClickListener = mItemClickListener;
        holderData.extraObj = dev;
        holderData.online = dev.isOnline();

        // Called with false here, while the group rows in this class call parseDevAttr with true.
        EnhBitSet menuItemBitSet = CmtyLabelHelper.parseDevAttr(dev.getDevAttr(), false);
        if (dev instanceof WifiDev) {
            WifiDev wifiDev = (WifiDev) dev;
            if (wifiDev.isDevVersionLow()) {    // 版本过低的Wifi设备不显示控制菜单
                // Clearing happens before the removal bit is added, so an outdated Wi-Fi child can
                // still have the remove entry when addRemove is true.
                menuItemBitSet.clear();
            }
        }
        if (addRemove) {
            addSwipeRemoveItem(menuItemBitSet);
        }

        // With an empty bit set no swipe menu is attached, so the row cannot be swiped.
        if (!menuItemBitSet.isEmpty()) {
            holderData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                    .createSwipeMenuByBitSet(menuItemBitSet, mMenuItemClickListener));
        }

        // title
        holderData.title = UiUtils.Dev.getDevShowName(dev);
        // desc
        holderData.desc = dev.getLabelDesc(getContext());
        // icon
        holderData.iconRid = dev.getIconRid();
        holderData.iconColor = ThemeManager.getColor(dev.getIconColorRid());

        return holderData;
    }

    /**
     * Builds a plain header row; handleDatasInThread counts each of these as one entry.
     */
    private SimpleTextData buildTitleData(String title) {
        SimpleTextData simpleData = new SimpleTextData();
        simpleData.title = title;
        return simpleData;
    }

    /**
     * Returns the key stored for orgKey, or takes the next value of the static counter and stores
     * it. For example, in a fresh process "A" gets 1, "B" gets 2, and "A" asked again still gets
     * 1.
     */
    private int getGroupHolderKey(String orgKey) {
        Integer holderKey = mGroupExpandKeyMaps.get(orgKey);
        if (holderKey == null) {
            holderKey = sHolderKey++;
            mGroupExpandKeyMaps.put(orgKey, holderKey);
        }
        return holderKey;
    }

    /**
     * Sets groupLastItem on the final child of each group that has children; rows without children
     * are skipped, so get(size - 1) is never called on an empty list.
     */
    private void handleLastGroupItem(@NonNull List<CmtyDevCtrlGroupData> groupDatas) {
        for (CmtyDevCtrlGroupData dvGd : groupDatas) {
            if (dvGd.isChildEmpty()) {      // 没有二级列表
                continue;
            }

            List<BaseHolderData> holderDatas = dvGd.getChildList();
            BaseHolderData holderData = holderDatas.get(holderDatas.size() - 1);
            // Only CmtyDevCtrlChildData has the flag, so any other holder type in last place is
            // left as it is.
            if (holderData instanceof CmtyDevCtrlChildData) {
                CmtyDevCtrlChildData childData = (CmtyDevCtrlChildData) holderData;
                childData.groupLastItem = true;
            }
        }
    }

    /**
     * Turns light groups into expandable rows under a header, placed ahead of the device rows;
     * handleDatasInThread calls it before handleNormalItems.
     */
    private void handleLightGroupItems(List<BaseHolderData> allDatas) {
        List<CmtyDevCtrlGroupData> groupDatas = new LinkedList<>();
        for (Group group : mGroupDevs) {
            String groupName = group.getGroupName();
            List devLists = group.getDevList();
            // Groups that are not also BaseDev objects, have no name, or have no devices are left
            // out, because the row and its menu need the BaseDev methods and the title.
            if (!(group instanceof BaseDev) || SysUtils.Text.isEmpty(groupName) || SysUtils.Arrays.isEmpty(devLists)) {
                continue;
            }

            BaseDev groupDev = (BaseDev) group;
            CmtyDevCtrlGroupData holderData = new CmtyDevCtrlGroupData();

            holderData.mGroupClickListener = mGroupItemClickListener;
            holderData.extraObj = group;
            holderData.online = groupDev.isOnline();
            holderData.setExpanded(false);

            // Builds the key from the master handle followed by the group id as text; for example,
            // handle 5 and group id 12 give "512".
            holderData.setGroupHolderDataKey(getGroupHolderKey(String.valueOf(group.getMasterHandle()) + (int) group.getGroupId()));

            // menu item
            EnhBitSet menuItemBitSet = CmtyLabelHelper.parseDevAttr(groupDev.getDevAttr(), true);
            if (!menuItemBitSet.isEmpty()) {
                holderData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                        .createSwipeMenuByBitSet(menuItemBitSet, mMenuItemClickListener));
            }

            // title
            holderData.title = groupName;
            // desc
            holderData.desc = group.getGroupDesc(getContext());
            // icon
            holderData.iconRid = groupDev.getIconRid();
            holderData.iconColor = mMainColor;
            // arrow
            holderData.groupArrow = true;

            for (Object obj : devLists) {
                if (!(obj instanceof BaseDev)) {
                    continue;
                }
                // Group children are built without the remove entry, since they belong to a group
                // and not directly to the label.
                holderData.addChildList(buildCtrlChildData((BaseDev) obj, false));
            }

            groupDatas.add(holderData);
        }

        // If no group qualified, no header is added, so the page shows the device rows alone.
        if (!groupDatas.isEmpty()) {
            CmtyLabelHelper.sortLabelGroupCtrlGroup(groupDatas);
            handleLastGroupItem(groupDatas);

            // Inserted at index 0 so the header comes before the group rows added next.
            allDatas.add(0, buildTitleData(ThemeManager.getString(R.string.cmty_light_group)));
            allDatas.addAll(groupDatas);

            // The second header is added only when device rows follow it, so it never stands alone
            // at the end.
            if (!SysUtils.Arrays.isEmpty(mLabelDevs)) {
                allDatas.add(buildTitleData(ThemeManager.getString(R.string.cmty_all_device)));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleNormalItems(List<BaseHolderData> allDatas) {
        // 普通设备
        List<CmtyDevCtrlGroupData> groupDatas = new LinkedList<>();
        for (BaseDev dev : mLabelDevs) {
            CmtyDevCtrlGroupData holderData = new CmtyDevCtrlGroupData();
            holderData.mGroupClickListener = mGroupItemClickListener;
            holderData.extraObj = dev;
            holderData.online = dev.isOnline();
            holderData.setExpanded(false);

            // Keyed by branch id, so the same branch keeps its key across refreshes.
            holderData.setGroupHolderDataKey(getGroupHolderKey(dev.branchId()));

            if (dev instanceof MultSetDev) {
                // 模式设备
                MultSetDev labelDev = (MultSetDev) dev;
                // menu item
                EnhBitSet menuItemBitSet = CmtyLabelHelper.parseDevAttr(dev.getDevAttr(), true);
                // Multi-set menus skip the low-version Wi-Fi check used for single devices, but
                // still get the remove entry for custom labels.
                addSwipeRemoveItem(menuItemBitSet);
                if (!menuItemBitSet.isEmpty()) {
                    holderData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                            .createSwipeMenuByBitSet(menuItemBitSet, mMenuItemClickListener));
                }

                // title
                holderData.title = UiUtils.Dev.getDevShowName(dev);
                // desc
                holderData.desc = labelDev.getGroupDesc(getContext());
                // icon
                holderData.iconRid = dev.getIconRid();
                holderData.iconColor = mMainColor;
                // arrow
                holderData.groupArrow = dev.gotoControlPage(mCheckArrowFragment, false);

                List childs = labelDev.getDevList();
                if (childs != null && !childs.isEmpty()) {
                    for (BaseDev childDev : (List<BaseDev>) childs) {
                        // Children here get the remove entry too, so a single child can be swiped
                        // off a custom label.
                        holderData.addChildList(buildCtrlChildData(childDev, true));
                    }
                }
            } else {
                // 单设备
                EnhBitSet menuItemBitSet = CmtyLabelHelper.parseDevAttr(dev.getDevAttr(), false);
                if (dev instanceof WifiDev) {
                    WifiDev wifiDev = (WifiDev) dev;
                    if (wifiDev.isDevVersionLow()) {    // 版本过低的Wifi设备不显示控制菜单
                        menuItemBitSet.clear();
                    }
                }
                addSwipeRemoveItem(menuItemBitSet);
                if (!menuItemBitSet.isEmpty()) {
                    holderData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                            .createSwipeMenuByBitSet(menuItemBitSet, mMenuItemClickListener));
                }

                // icon
                holderData.iconRid = dev.getIconRid();
                holderData.iconColor= ThemeManager.getColor(dev.getIconColorRid());

                holderData.title = UiUtils.Dev.getDevShowName(dev);
                // Single devices take their description from the application context rather than
                // the fragment context.
                holderData.desc = dev.getLabelDesc(ShareData.sAppContext);
            }

            groupDatas.add(holderData);
        }

        if (!SysUtils.Arrays.isEmpty(groupDatas)) {
            CmtyLabelHelper.sortLabelDevCtrlGroup(groupDatas);
            handleLastGroupItem(groupDatas);

            allDatas.addAll(groupDatas);
        }
    }

    @Override
    protected int getCustomDelayRefreshMs(int dataSize) {
        // The check is strict: 100 entries gives DEX_FRESH_UI_MIN (500), and 101 gives
        // DEX_FRESH_UI_MAX (1500).
        if(dataSize > DEX_DEV_COUNT_THRESHOLD) {
            return DEX_FRESH_UI_MAX;
        }
        return DEX_FRESH_UI_MIN;
    }

    @Override
    protected int handleDatasInThread(List<BaseHolderData> allDatas) {
        if (mLabelType == CmtyLabelHelper.TYPE_LABEL_LIGHT) {
            handleLightGroupItems(allDatas);
        }

        // Runs after the light groups so the device rows follow the "all devices" header.
        handleNormalItems(allDatas);

        // 计算所有条目数量，组条目按子设备数量计算
        int totalSize = 0;
        // A BaseGroupHolderData adds its child count, and any other row adds one. For example, a
        // header plus a group with 3 children gives 4.
        for (BaseHolderData data : allDatas) {
            if (data instanceof BaseGroupHolderData) {      // 是组设备
                totalSize += ((BaseGroupHolderData) data).getChildCount();
            } else {
                ++totalSize;
            }
        }
        return totalSize;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View baseView) {
        // The base handling runs first, then only the six shortcut views are handled here.
        super.baseViewOnClickListerCallBack(baseView);

        if (baseView == mLlShortcutOpen) {
            // Each of the four power and arm buttons passes its own operator and value to
            // handleShortcutDevs; the tip appears only if at least one device accepted the
            // command.
            if (handleShortcutDevs(1, 1)) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
            }

        } else if (baseView == mLlShortcutClose) {
            if (handleShortcutDevs(2, 0)) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
            }

        } else if (baseView == mLlShortcutDefence) {
            if (handleShortcutDevs(4, 1)) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
            }

        } else if (baseView == mLlShortcutOffence) {
            if (handleShortcutDevs(8, 0)) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
            }

        } else if (baseView == mLlShortcutMacbee) {
            // 只要有一个设备处理成功即停止
            for (BaseDev dev : mLabelDevs) {
                // Only mLabelDevs is tried, not light groups; a return of 0 stops the loop, so the
                // command goes to the first device that accepts it.
                if (dev.ctrlDevAttr(this, 32, 1) == 0) {
                    break;
                }
            }
            // Macbee, SDL and unknown views return early, so only the four shortcut commands reach
            // the click sound below.
            return;

        } else if (baseView == mLlShortcutSdl) {
            // The parcel is read in a fixed order, a class name and then a bundle, which must
            // match how the mediator wrote it; it is recycled after use, and a null result does
            // nothing.
            Parcel parcel = CustomMediator.getMediator().getGeneratedData("cmty.genera.sdl", null);
            if (parcel != null) {
                String name = parcel.readString();
                Bundle arg = parcel.readBundle(getClass().getClassLoader());
                SimpleActivity.startFragment(getContext(), name, arg);
                parcel.recycle();
            }
            return;
        } else {
            return;
        }

        // Played for the four shortcut commands whether or not any device accepted.
        CommSoundHelper.getInstance().playSound(1);
    }

    /**
     * 处理快捷控制命令
     *
     * @param operator 命令类型
     * @param value 设置的值
     * @return 只要有一个控制命令成功就返回true
     */
    private boolean handleShortcutDevs(int operator, int value) {
        // Stays -1 unless some call returns 0, so the result is true when at least one device
        // accepted; every device is still sent the command even after a success.
        int ret = -1;

        // For light labels the light groups are sent the command too, before the plain devices.
        if (mLabelType == CmtyLabelHelper.TYPE_LABEL_LIGHT) {
            // 群组设备
            for (Group group : mGroupDevs) {
                // A group that is not a BaseDev has no ctrlDevAttr to call, so it is skipped.
                if (!(group instanceof BaseDev)) {
                    continue;
                }
                int retDev = ((BaseDev) group).ctrlDevAttr(this, operator, value);
                if (retDev == 0) {
                    ret = 0;
                }
            }
        }

        // 单设备和模式设备公用
        for (BaseDev dev : mLabelDevs) {
            int retDev = dev.ctrlDevAttr(this, operator, value);
            if (retDev == 0) {
                ret = 0;
            }
        }

        return ret == 0;
    }

    /**
     * Each shortcut container uses the same child ids, so the image and text are looked up inside
     * that container; every icon is tinted white with SRC_IN.
     */
    private void initShortcutViews() {
        // 全开
        ImageView imgvOpen = (ImageView) findViewById(mLlShortcutOpen, R.id.imgv_label_shortcut_image);
        TextView txtOpen = (TextView) findViewById(mLlShortcutOpen, R.id.txt_label_shortcut_text);
        imgvOpen.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvOpen.setImageResource(R.drawable.cmty_label_open);
        txtOpen.setText(ThemeManager.getString(R.string.cmty_label_open_all));

        // 全关
        ImageView imgvClose = (ImageView) findViewById(mLlShortcutClose, R.id.imgv_label_shortcut_image);
        TextView txtclose = (TextView) findViewById(mLlShortcutClose, R.id.txt_label_shortcut_text);
        imgvClose.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvClose.setImageResource(R.drawable.cmty_label_close);
        txtclose.setText(ThemeManager.getString(R.string.cmty_label_close_all));

        // 布防
        ImageView imgvDefence = (ImageView) findViewById(mLlShortcutDefence, R.id.imgv_label_shortcut_image);
        TextView txtDefence = (TextView) findViewById(mLlShortcutDefence, R.id.txt_label_shortcut_text);
        imgvDefence.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvDefence.setImageResource(R.drawable.cmty_label_defence);
        txtDefence.setText(ThemeManager.getString(R.string.cmty_label_defence));

        // 撤防
        ImageView imgvOffence = (ImageView) findViewById(mLlShortcutOffence, R.id.imgv_label_shortcut_image);
        TextView txtOffence = (TextView) findViewById(mLlShortcutOffence, R.id.txt_label_shortcut_text);
        imgvOffence.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvOffence.setImageResource(R.drawable.cmty_label_offence);
        txtOffence.setText(ThemeManager.getString(R.string.cmty_label_offence));

        ImageView imgvMacBee = (ImageView) findViewById(mLlShortcutMacbee, R.id.imgv_label_shortcut_image);
        TextView txtMacBee = (TextView) findViewById(mLlShortcutMacbee, R.id.txt_label_shortcut_text);
        imgvMacBee.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvMacBee.setImageResource(R.drawable.cmty_label_macbee);
        txtMacBee.setText(ThemeManager.getString(R.string.cmty_label_macbee));

        ImageView imgvSdl = (ImageView) findViewById(mLlShortcutSdl, R.id.imgv_label_shortcut_image);
        TextView txtSdl = (TextView) findViewById(mLlShortcutSdl, R.id.txt_label_shortcut_text);
        imgvSdl.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvSdl.setImageResource(R.drawable.cmty_label_sdl);
        txtSdl.setText(ThemeManager.getString(R.string.cmty_label_sdl));
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // Needs the label found in initDatas, since device selection is opened with its id and
        // name; without it, clicks do nothing beyond the base handling.
        if (mLabelType == CmtyLabelHelper.TYPE_LABEL_CUSTOM && mCmntyLabel != null) {
            CmtyLabelDevSelectFragment.showThisPage(this, mCmntyLabel.getId(), mCmntyLabel.getName());
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, event, handle, errCode);

        // Refreshes are throttled: if refreshInTime(mDelayRefreshMs) reports a recent refresh, or
        // a row is being swiped, only mHasFilterEvent is set so the event is not lost.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 18:
                // This first group calls refreshPageUi() and then falls through to the second
                // check, which may also call refreshPageUi(true).
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) && !mSwipeItemMoving) {
                    refreshPageUi();
                } else {
                    // 处理事件中。。。
                    mHasFilterEvent = true;
                }
                // 继续执行下面的刷新
            case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
            case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
            case CmntyEventMapper.CME_CMNTY_LABEL_ADD_OK:
            case CmntyEventMapper.CME_CMNTY_LABEL_ADD_FAIL:
            case CmntyEventMapper.CME_CMNTY_LABEL_DEL_OK:
            case CmntyEventMapper.CME_CMNTY_LABEL_DEL_FAIL:
            case CmntyEventMapper.CME_CMNTY_LABEL_BIND_OK:
            case CmntyEventMapper.CME_CMNTY_LABEL_BIND_FAIL:
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) && !mSwipeItemMoving) {
                    // The community and label events ask for refreshPageUi(true), unlike the plain
                    // refresh above.
                    refreshPageUi(true);
                } else {
                    // 处理事件中。。。
                    mHasFilterEvent = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshBaseMustItems() {
        super.refreshBaseMustItems();

        updateShortcutDatas();
    }

    private void updateShortcutDatas() {
        // With no devices the whole bar is hidden, and the inner buttons keep their current
        // visibility.
        if (SysUtils.Arrays.isEmpty(mLabelDevs)) {
            mLlShortcutContainer.setVisibility(View.GONE);
            return;
        }

        boolean hasPower = false;
        boolean hasArmDisarm = false;
        boolean hasLinkage = false;

        // Each feature is switched on once, by the first device that has it, and the loop stops as
        // soon as all three have been found. For example, attributes 0x05 meet both 0x03 and 0x0C,
        // so one such device shows the open/close pair and the defence/offence pair.
        for (BaseDev dev : mLabelDevs) {
            int devAttr = dev.getDevAttr();
            if (!hasPower && (devAttr & 0x03) != 0) {
                mLlShortcutOpen.setVisibility(View.VISIBLE);
                mLlShortcutClose.setVisibility(View.VISIBLE);

                hasPower = true;
            }

            if (!hasArmDisarm && (devAttr & 0x0C) != 0) {
                mLlShortcutDefence.setVisibility(View.VISIBLE);
                mLlShortcutOffence.setVisibility(View.VISIBLE);

                hasArmDisarm = true;
            }

            // The Macbee and SDL buttons are only for light labels; SDL also needs the mediator to
            // return generated data, and the probe parcel is recycled at once.
            if (mLabelType == CmtyLabelHelper.TYPE_LABEL_LIGHT
                    && !hasLinkage && (devAttr & 0x20) != 0) {
                mLlShortcutMacbee.setVisibility(View.VISIBLE);

                Parcel parcel = CustomMediator.getMediator().getGeneratedData("cmty.genera.sdl", null);
                if (parcel != null) {
                    mLlShortcutSdl.setVisibility(View.VISIBLE);
                    parcel.recycle();
                }

                hasLinkage = true;
            }

            if (hasPower && hasArmDisarm && hasLinkage) {
                break;
            }
        }

        // If no device matched any mask, the bar is hidden.
        if (!hasPower && !hasArmDisarm && !hasLinkage) {
            mLlShortcutContainer.setVisibility(View.GONE);
            return;
        }

        mLlShortcutContainer.setVisibility(View.VISIBLE);

        // Buttons left visible by an earlier refresh are hidden again when no device supports them
        // now.
        if (!hasPower) {
            mLlShortcutOpen.setVisibility(View.GONE);
            mLlShortcutClose.setVisibility(View.GONE);
        }

        if (!hasArmDisarm) {
            mLlShortcutDefence.setVisibility(View.GONE);
            mLlShortcutOffence.setVisibility(View.GONE);
        }

        if (!hasLinkage) {
            mLlShortcutMacbee.setVisibility(View.GONE);
            mLlShortcutSdl.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    private OnSwipeMenuItemClickListener mMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuItemId, String menuTxt) {
            holder.close(true);
            BaseHolderData relateData = holder.getBindData();
            if (relateData == null || !(relateData.extraObj instanceof BaseDev)) {
                return;
            }

            CommSoundHelper.getInstance().playSound(1);
            BaseDev dev = (BaseDev) relateData.extraObj;

            // Stays -1 for ids that send no command, including removal, and it is only logged and
            // checked for the two not-authorized codes.
            int ret = -1;
            switch (menuItemId) {
                case 20: {       // 解散组
                    if (relateData.extraObj instanceof Group) {
                        // When the permission check fails, ret is set to -2 and no dialog is
                        // shown; with permission, the disband command waits for the dialog's
                        // confirmation.
                        if (!PermissionManager.checkPermission("cmty_light_group_del")) {
                            ret = -2;
                            break;
                        }

                        showDeleteGroupDialog(relateData);
                        ret = 0;

                    } else {
                        // A non-group device with this menu id gets operator 128 directly, without
                        // a dialog.
                        ret = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 128, 1);
                    }
                }
                break;
                case 22: {         // 从label中删除设备
                    // 获取标签内包含的所有设备，在将该设备的id从标签包含设备里面删除
                    List<Long> sns = mCmntyLabel.getDevsSn();
                    boolean needEdit = false;
                    if (dev instanceof MultSetDev) {        // 模式设备展开
                        List childDevs = ((MultSetDev) dev).getDevList();
                        // A multi-set device with no children is left unchanged.
                        if (SysUtils.Arrays.isEmpty(childDevs)) {
                            break;
                        }

                        for (BaseDev childDev : (List<BaseDev>) childDevs) {
                            if (sns.remove(childDev.getSn())) {
                                needEdit = true;
                            }
                        }
                    } else {        // 单设备直接删除
                        if (sns.remove(dev.getSn())) {
                            needEdit = true;
                        }
                    }
                    // The label is saved only if at least one serial was in it, so removing a
                    // device that is already gone sends nothing.
                    if (needEdit) {
                        mCmntyLabel.setSns(sns);
                        if (mCmntyInterface.editLabel(mCmntyLabel) == 0) {
                            AlertToast.showAlert(ThemeManager.getString(R.string.cmty_label_remove_succ));
                            postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    refreshPageUi(true);
                                }
                            }, mDelayRefreshMs * 2);
                        } else {
                            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                        }
                    }
                }
                break;
                // Two menu ids map to each command; for example, 12 and 14 both send operator 1
                // with value 1.
                case 12:
                case 14:        // 开
                    ret = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 1, 1);
                    break;
                case 13:
                case 15:        // 关
                    ret = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 2, 0);
                    break;
                case 6:
                case 8:         // 布防
                    ret = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 4, 1);
                    break;
                case 7:
                case 9:         // 撤防
                    ret = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 8, 0);
                    break;
                case 4:
                case 10:
                    ret = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 16, 1);
                    break;
                case 17:
                    ret = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 64, 1);
                    break;
                case 1:
                    ret = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 256, 1);
                    break;
                default:
                    break;
            }
            // Either of these two codes shows the not-authorized tip; every other result is only
            // logged.
            if (ret == -32 || ret == -31) {
                showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
            }
            Log.Tools.i("control swipe label dev control, ret = %d, viewId = %d.", ret, menuItemId);
        }
    };

    /**
     * Asks for confirmation before disbanding a light group; operator 128 with value 1 is sent
     * only when the user confirms.
     */
    private void showDeleteGroupDialog(BaseHolderData data) {
        DialogFactory.showSimpleTipsDialog(this, ThemeManager.getString(R.string.cmty_del_group),
                ThemeManager.getString(R.string.cmty_del_group_desc), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseDev dev = (BaseDev) data.extraObj;
                        int ret = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 128, 1);
                        Log.Tools.i("control swipe light group control, ret = %d, viewId = %d.", ret, 6);
                    }
                });
    }

    /**
     * Child rows open the device's control page when its data is valid; otherwise the device's
     * label description is shown as the reason.
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData holderData) {
            if (!(holderData.extraObj instanceof BaseDev)) {
                return;
            }

            BaseDev dev = (BaseDev) holderData.extraObj;
            if (dev.checkDataValid()) {
                dev.gotoControlPage(CmtyLabelDevControlFragment.this, true);

            } else {
                showAlert(dev.getLabelDesc(getContext()).toString());
            }
        }
    };

    /**
     * Top-level row clicks: a branch row with an arrow tries the control page once its primary
     * device has valid data, and otherwise the click is passed on to expand the row.
     */
    private IGroupClickListener<CmtyDevCtrlGroupData> mGroupItemClickListener = new IGroupClickListener<CmtyDevCtrlGroupData>() {
        @Override
        public void onGroupItemClick(View view, CmtyDevCtrlGroupData holderData) {
            if (!(holderData.extraObj instanceof BaseDev)) {
                return;
            }
            BaseDev dev = (BaseDev) holderData.extraObj;

            if (dev instanceof BranchDev) {
                boolean hasHandle = false;

                if (holderData.groupArrow) {
                    BranchDev branchDev = (BranchDev) dev;
                    BaseDev mainDev = branchDev.getPrimeDev();
                    // An invalid primary device shows the connecting tip and leaves hasHandle
                    // false, so the row can still expand below.
                    if (mainDev.checkDataValid()) {         // 是否有效
                        hasHandle = dev.gotoControlPage(CmtyLabelDevControlFragment.this, false);
                    } else {
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_connecting));
                    }
                }

                // 进入不了控制页面，那么直接处理expand
                if (!hasHandle && holderData.mItemClickListener != null) {
                    // The expand image view is passed in place of the clicked row, so the item
                    // listener receives that image as the clicked view.
                    View expand = view.findViewById(R.id.imgv_lable_item_expand);
                    holderData.mItemClickListener.onItemClick(expand, holderData);
                }

            } else {
                // Non-branch rows behave like child rows: open the control page, or show why the
                // data is not valid.
                if (dev.checkDataValid()) {
                    dev.gotoControlPage(CmtyLabelDevControlFragment.this, true);
                } else {
                    showAlert(dev.getLabelDesc(getContext()).toString());
                }
            }
        }
    };
}
