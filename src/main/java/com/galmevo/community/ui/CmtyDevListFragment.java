/*
 * Shows the community's devices as a swipeable list with three selectable views: bound devices
 * grouped into branches, Wi-Fi devices with gateway online counts, and unbound slaves plus probed
 * devices not yet added. Each rebuild goes through handleDatasInThread, which puts the header rows
 * (top circle, optional scene, type selector) first and then lets fetchAllDevice append device
 * rows for the current mDevType through createSingleDevData. Each finished list is cached per type
 * in updateListDatas, so switching types can redraw at once before the rebuild completes. Kit
 * events registered in onCompatResume and dropped in onCompatPause trigger rate-limited refreshes
 * and toasts. A low-battery alarm bar and QR scan results send the user on to other pages.
 */
package com.galmevo.community.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.BranchStrategy;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.PrivProvider;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.cmpg.BaseSyncListFragment;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.CmpgScanQrFailedFragment;
import com.galmevo.base.cmpg.CmpgScanQrTipsFragment;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.msg.Message;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.CommunityModule;
import com.galmevo.community.DevListBranchStrategy;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.data.CmtyDevListCircleData;
import com.galmevo.community.ui.data.CmtyDevRadioData;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.helper.DevListHelper;
import com.galmevo.community.ui.helper.TopAlarmHelper;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.FixLinearLayoutManager;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.CommSaeEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.ProbeEventMapper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Serves as the swipe menu listener for its own rows and as the kit event handler, and both roles
 * lead into DevListHelper or refreshPageUi. The fields below hold the header rows, the selected
 * list type and the per-type row cache that every list build reads.
 */
public class CmtyDevListFragment extends BaseSyncListFragment implements OnSwipeMenuItemClickListener,
        KitEventHandler {

    /**
     * Request code 255 for the QR scan activity. onActivityResult acts only on results that carry
     * this code together with RESULT_OK and a non-null Intent.
     */
    public static final int REQUEST_CODE_SCAN_QR = 0xff;
    /** 延迟刷新UI的时间 */
    private static final int DELAY_UPGRADE_MS = 1000;

    /** 展示列表的场景 */
    private BaseHolderData mDevScene = null;
    /** 设备筛选 */
    private CmtyDevRadioData mDevRadio = null;
    /** 设备列表顶部的视图 */
    private CmtyDevListCircleData mDevCircle = null;
    /** 警报Container */
    private LinearLayout mLlAlarmContainer;
    /** 警报说明文本 */
    private TextView mTxtAlarmDesc;
    /** 清除电量不足警报 */
    private ImageView mImgVDel;
    /** 当前的列表样式类型 */
    private int mDevType = CmtyDevRadioData.TYPE_DEVICE;
    /** 管理小区信息的应用层接口 */
    private CmntyInterface mCmntyInterface;
    /** 管理小区服务信息的应用层接口 */
    private CmntyUserInterface mUserInterface;
    /** 设备分支策略 */
    private BranchStrategy mDevListStrategy = new DevListBranchStrategy();
    /**
     * 缓存不同设备类型的数据，避免每次刷新ui都重新构建提高刷新速度
     */
    private SparseArray<List<? extends BaseHolderData>> mCacheItemDatas = new SparseArray<>();

    /**
     * 单选按钮的监听者
     */
    private CmtyDevRadioData.OnCheckListener mRadioCheckListener = new CmtyDevRadioData.OnCheckListener() {
        // Runs when the user picks a list type. It closes any open swipe menu and stores the type
        // both in the field that fetchAllDevice reads and in the app config that initField reads
        // back. If an earlier build cached rows for that type, they are shown at once, before
        // refreshPageUi rebuilds the list. With no cache entry, only the rebuild changes the list.
        @Override
        public void onChecked(int selType) {
            // 关闭侧滑菜单
            SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
            // 记录当前列表类型
            mDevType = selType;
            // 由于列表的切换, 需要刷新列表范围
            mNeedCallUpdateRang = true;
            // 记录当前设备列表的样式
            ShareData.sAppConfigHelper.setDevListType(mDevType);
            // 仅仅刷新界面强制使用缓存数据刷新界面
            if (mCacheItemDatas.indexOfKey(mDevType) >= 0) {
                // Passes the range flag set just above, because the set of rows differs from one
                // list type to another.
                updateListDatas(mCacheItemDatas.get(mDevType), mNeedCallUpdateRang);
                Log.Fragment.w("force refresh ui and use cache items.");
            }
            // 刷新界面
            refreshPageUi();
        }
    };

    /**
     * Item项点击监听者
     */
    private IItemClickListener<BaseHolderData> mOnItemClickListener = new IItemClickListener<BaseHolderData>() {
        // Row tap. Only rows whose extraObj is a BaseDev are handled, so header rows do nothing.
        // The third argument tells the helper whether the plain device view (TYPE_DEVICE) is the
        // one showing.
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            if (data.extraObj instanceof BaseDev) {
                DevListHelper.getHelper().onClickItem(CmtyDevListFragment.this, (BaseDev) data.extraObj, mDevType == CmtyDevRadioData.TYPE_DEVICE);
            }
        }
    };

    /**
     * Item项右边文字点击监听者
     */
    private IItemClickListener<DevListData> mRightTextClickListener = new IItemClickListener<DevListData>() {
        // A tap on a row's right-hand text hands the device to the upgrade handler of
        // DevListHelper. Rows without a BaseDev do nothing.
        @Override
        public void onItemClick(View v, DevListData data) {
            if (data.extraObj instanceof BaseDev) {
                DevListHelper.getHelper().onClickDevUpgrade(CmtyDevListFragment.this, (BaseDev) data.extraObj);
            }
        }
    };

    /**
     * Item项右边图标点击监听者
     */
    private IItemClickListener<DevListData> mRightIconClickListener = new IItemClickListener<DevListData>() {
        // The right icon reuses the row's own item listener, which createSingleDevData sets to
        // mOnItemClickListener, so icon taps and row taps lead to the same handling.
        @Override
        public void onItemClick(View v, DevListData data) {
            // 直接调用Item的点击事件
            data.mItemClickListener.onItemClick(v, data);
        }
    };

    /**
     * 探测出的设备加入列表
     * @param sns 已存在设备的序列号集合
     * @param items 待填充的列表
     * @param needBranch 是否需要分支
     */
    private void addProbeDevsToList(Set<Long> sns, List<BaseHolderData> items, boolean needBranch) {
        // Probed devices are appended after the rows already built. sns is shared with the caller,
        // so any probe whose serial number is already listed is skipped, and each new serial is
        // added to the set. This also removes duplicates among the probes themselves. Example:
        // listed {10, 11} and probes 11, 12, 12 leave only 12, and sns becomes {10, 11, 12}, which
        // the caller then counts.
        List<ProbeDev> probes = UiShareData.sApiFactory.getProbeDevs();
        if (probes == null || probes.isEmpty()) {
            return;
        }
        // 过滤出不存在于列表中的探测设备
        List<BaseDev> devs = new ArrayList<>(probes.size());
        for (BaseDev dev : probes) {
            long sn = dev.getSn();
            if (sns.contains(sn)) {
                continue;
            }
            // 自己不再重复添加
            devs.add(dev);
            sns.add(sn);
        }
        // 检测是否需要分支
        if (needBranch) {
            // Branching may regroup the filtered probes into branch devices. It uses the shared
            // mDevListStrategy field.
            devs = UiShareData.sApiFactory.branchDevs(devs, mDevListStrategy);
        }
        // 构建Item数据
        for (BaseDev dev : devs) {
            // One device may expose several UI entries. Only entries that are themselves BaseDev
            // become rows, so a device can yield zero, one or many rows.
            for (DevUiInterface ui : dev.getDevUIInterface()) {
                if (ui instanceof BaseDev) {
                    DevListData data = createSingleDevData((BaseDev) ui);
                    if(data != null) {
                        items.add(data);
                    }
                }
            }
        }
    }

    /**
     * 未绑定的设备加入列表
     * @param items 待填充的列表
     * @param unBounds 待检测的设备列表
     * @param findBounds 是否从网关的从设备中查找
     * @param needBranch 是否需要分支
     */
    @SuppressWarnings("unchecked")
    private void addUnBoundDevsToList(List<BaseHolderData> items, List<? extends BaseDev> unBounds, boolean findBounds, boolean needBranch) {
        // A null or empty input adds no rows.
        if(SysUtils.Arrays.isEmpty(unBounds)) {
            // 待检测设备为空，直接返回
            return;
        }

        // 保存已寻址到的设备的序列号避免重复添加
        Set<Long> sns = new HashSet<>();
        // This sns set is local. Duplicates are removed only within this call, and the serials
        // found here are not added to the caller's count in fetchAllDevice.
        List<BaseDev> devs = new ArrayList<>();
        // In find-bounds mode the input is treated as a list of gateways. Non-Master entries are
        // ignored, and each gateway's slaves are scanned for ones that are unbound or still
        // binding. A slave found under two gateways is added once. The input list is not changed
        // on this path.
        if (findBounds) {
            // 寻找网关下未绑定的设备
            for (BaseDev d : unBounds) {
                if (!(d instanceof Master)) {
                    continue;
                }
                List<Slave> slaves = ((Master) d).getAllSlaves();
                if(SysUtils.Arrays.isEmpty(slaves)) {
                    continue;
                }
                for (Slave slave : slaves) {
                    long sn = slave.getSn();
                    // 跳过已存在于列表的设备
                    if (!(slave instanceof BaseDev) || sns.contains(sn)) {
                        continue;
                    }
                    // 仅添加未绑定或者正在绑定的设备
                    if (slave.isUnBound() || slave.isBinding()) {
                        devs.add((BaseDev) slave);
                        sns.add(sn);
                    }
                }
            }
        } else {
            // 过滤出未绑定的设备
            Iterator<? extends BaseDev> iterator = unBounds.iterator();
            // Otherwise every Slave entry that is unbound or binding is taken out of the caller's
            // list through the iterator, even when its serial was a duplicate. Afterwards the
            // caller's list holds only bound slaves and non-Slave devices.
            while (iterator.hasNext()) {
                BaseDev dev = iterator.next();
                // 直接添加未绑定的设备, 并将他们从集合中移除
                if (dev instanceof Slave) {
                    boolean noBound = ((Slave) dev).isUnBound() || ((Slave) dev).isBinding();
                    if (!noBound) {
                        continue;
                    }
                    long sn = dev.getSn();
                    if (!sns.contains(sn)) {
                        devs.add(dev);
                        sns.add(sn);
                    }
                    iterator.remove();
                }
            }
        }
        // Without branching, the result is sorted with the same comparator the bound device list
        // uses. With branching, the order is whatever branchDevs returns.
        if (needBranch) {
            devs = UiShareData.sApiFactory.branchDevs(devs, mDevListStrategy);
        } else {
            Collections.sort(devs, DevListHelper.getHelper().getDevComparator());;
        }
        for (BaseDev dev : devs) {
            for (DevUiInterface ui : dev.getDevUIInterface()) {
                if (!(ui instanceof BaseDev)) {
                    continue;
                }
                DevListData data = createSingleDevData((BaseDev) ui);
                if(data != null) {
                    items.add(data);
                }
            }
        }
    }

    /**
     * 构建网关设备的Desc字段，例如在线从机/总数目：2/15
     * @param gw 网关设备
     * @return 返回构建好的Desc字符串
     */
    private String buildGwMasterDesc(Master gw) {
        // Unbound slaves are left out of both counts. Example: 15 slaves, of which 3 are unbound
        // and 2 of the remaining 12 are online, give onlines 2 and total 12. A gateway with no
        // slaves gives 0 and 0.
        List<Slave> slaves = gw.getAllSlaves();
        int onlines = 0, total = 0;
        if (!SysUtils.Arrays.isEmpty(slaves)) {
            for (Slave slave : slaves) {
                // 已绑定的从机才计入在列表中
                if (!slave.isUnBound()) {
                    total++;
                    if (slave.isOnline()) {
                        onlines++;
                    }
                }
            }
        }
        // The two counts are passed in this order, online first and total second, and the resource
        // string sets how they are laid out.
        return SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_branch_online_desc), onlines, total);
    }

    /**
     * 创建一个DevData数据
     * @param dev 构建数据的设备
     */
    private DevListData createSingleDevData(@NonNull BaseDev dev) {
        // 创建构建Item数据的设备
        DevListData data = DevListHelper.getHelper().createNormalDevData(getContext(), dev, this);
        // 初始化相关的监听者
        data.mItemClickListener = mOnItemClickListener;
        data.rightTextClickListener = mRightTextClickListener;
        data.rightIconClickListener = mRightIconClickListener;

        // Label visibility comes from the community interface, so initDatas must have set
        // mCmntyInterface before any row is built.
        data.showLabel = mCmntyInterface.hasLabel(dev);

        // 当前是分组模式，且是网关设备，显示网关设备的在线子设备数目
        if (mDevType == CmtyDevRadioData.TYPE_GATEWAY && dev instanceof Master) {
            // 显示在线从机数/总数
            data.desc = buildGwMasterDesc((Master) dev);
            // Icon和Title使用主题色
            data.iconColor = R.color.comm_main;
            data.titleColor = R.color.comm_main;
        }

        // 如果是分支设备，Title显示用主题色
        if (dev instanceof BranchDev) {
            // This check runs after the gateway check, so a branch device always ends up with no
            // label and the theme title colour, whatever the list type.
            data.titleColor = R.color.comm_main;
            // 分支设备不显示Label
            data.showLabel = false;
        }
        return data;
    }

    /**
     * 添加所有设备到列表
     * @param items 待填充的列表
     * @return 返回列表中设备的个数
     */
    @SuppressWarnings("unchecked")
    private int fetchAllDevice(List<BaseHolderData> items) {
        // 记录列表中存在的所有设备
        Set<Long> sns = new HashSet<>();
        // Returns the number of distinct serial numbers collected, not the number of rows. Header
        // rows and extra UI entries per device do not change it.
        if (mDevType == CmtyDevRadioData.TYPE_DEVICE) {
            // 移除未绑定和绑定中的从设备后按分支显示并排序
            List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
            // Unbound and binding slaves are removed here because the not-yet-added view lists
            // them. The removal acts directly on the list that getDevs returned.
            Iterator<BaseDev> iterator = devs.iterator();
            while (iterator.hasNext()){
                BaseDev dev = iterator.next();
                if(dev instanceof Slave) {
                    boolean noBound = ((Slave) dev).isUnBound() || ((Slave) dev).isBinding();
                    if(noBound) {
                        iterator.remove();
                    }
                }
            }
            //启动检查设备原始名称任务
            NickNameHelper.getHelper().startCheckOrgName(this, devs);

            // Grouping uses a fresh DevListBranchStrategy, not the mDevListStrategy field. Sorting
            // happens after grouping, so branch devices are ordered together with the standalone
            // ones.
            devs = UiShareData.sApiFactory.branchDevs(devs, new DevListBranchStrategy());
            Collections.sort(devs, DevListHelper.getHelper().getDevComparator());
            for (BaseDev dev : devs) {
                for (DevUiInterface ui : dev.getDevUIInterface()) {
                    if (!(ui instanceof BaseDev)) {
                        continue;
                    }
                    DevListData data = createSingleDevData((BaseDev) ui);
                    if(data != null) {
                        items.add(data);
                    }
                }
                // 如果是分支设备, 还需要把分支下挂的设备子设备加入id集合
                if (dev instanceof BranchDev) {
                    // A branch device counts through its children. A branch holding three devices
                    // adds three serials and none for itself, so two standalone devices plus that
                    // branch return 5.
                    List<? extends BaseDev> childDevs = ((BranchDev) dev).getDevList();
                    if (!SysUtils.Arrays.isEmpty(childDevs)) {
                        for (BaseDev childDev : childDevs) {
                            sns.add(childDev.getSn());
                        }
                    }
                } else {
                    sns.add(dev.getSn());
                }
            }
        } else if (mDevType == CmtyDevRadioData.TYPE_GATEWAY) {
            // 按WiFi设备分组显示
            List devs = UiShareData.sApiFactory.getWifiDevs();
            //启动检查设备原始名称任务
            NickNameHelper.getHelper().startCheckOrgName(this, devs);
            // 排序WiFi设备
            Collections.sort(devs, DevListHelper.getHelper().getWiFiComparator());
            // Each Wi-Fi device adds one serial, however many rows it produced. Slaves under a
            // gateway are not counted in this view.
            for (BaseDev dev : (List<BaseDev>) devs) {
                for (DevUiInterface ui : dev.getDevUIInterface()) {
                    if (!(ui instanceof BaseDev)) {
                        continue;
                    }
                    DevListData data = createSingleDevData((BaseDev) ui);
                    if(data != null) {
                        items.add(data);
                    }
                }
                // 网关和独立设备，记录SN号到所有设备中
                sns.add(dev.getSn());
            }
        } else if (mDevType == CmtyDevRadioData.TYPE_UNADD) {
            // 显示从机未绑定的设备, 首先获取所有WiFi设备
            List<WifiDev> devs = UiShareData.sApiFactory.getWifiDevs();
            if(!SysUtils.Arrays.isEmpty(devs)) {
                // The Wi-Fi devices are searched as gateways. Their unbound or binding slaves
                // become rows, but only the Wi-Fi serials are added to sns.
                addUnBoundDevsToList(items, devs, true, false);
                // 重新关联下排除的ID号
                for (BaseDev dev : devs) {
                    // Loading the Wi-Fi serials first makes addProbeDevsToList skip any probe that
                    // matches a known Wi-Fi device. The count is therefore Wi-Fi devices plus new
                    // probes. Example: 2 Wi-Fi devices, plus probes carrying the serial of one of
                    // them and one new serial, return 3.
                    sns.add(dev.getSn());
                }
            }
            // 探测到的设备加入列表
            addProbeDevsToList(sns, items, false);
        }
        // If mDevType matches none of the three types, no device rows are added and 0 is returned.
        return sns.size();
    }

    /**
     * 解析扫描添加安全设备的错误码为错误提示
     * @param err 安全添加设备流程返回的错误码
     * @return 返回对应的错误提示
     */
    private String parseSafeAddDevErrMsg(int err) {
        // Codes other than the six listed leave resId at 0 and return an empty string, which the
        // caller treats as no message. The NONE code maps to a success text, so both success and
        // failure are reported through this method.
        String msg = "";
        int resId = 0;
        switch (err) {
            case CmntyEventMapper.SAFEDEV_RES_NONE:
                resId = R.string.bsvw_add_dev_login_success;
                break;
            case CmntyEventMapper.SAVEDEV_RES_HOME_ILLEGAL:
                resId = R.string.cmty_scan_add_err_home;
                break;
            case CmntyEventMapper.SAVEDEV_RES_SN_ILLEGAL:
                resId = R.string.cmty_scan_add_err_sn;
                break;
            case CmntyEventMapper.SAVEDEV_RES_SYSTEMERR:
                resId = R.string.cmty_scan_add_err_system;
                break;
            case CmntyEventMapper.SAVEDEV_RES_DEV_BELONG:
                resId = R.string.cmty_scan_add_err_exist;
                break;
            case CmntyEventMapper.SAVEDEV_RES_USER_ILLEGAL:
                resId = R.string.cmty_scan_add_err_user;
                break;
        }
        if (resId != 0) {
            msg = ThemeManager.getString(resId);
        }
        return msg;
    }

    /**
     * 加入分享的小区
     * @param qrCode 待加入的分享码
     */
    private void scanJoinCommunity(String qrCode) {
        // 判断当前应用是否在线
        if (mCmntyInterface.isOnline()) {
            // Joining a shared community sends an empty name, while the share path below sends the
            // shortened phone description.
            mCmntyInterface.joinAnotherCmnty(qrCode, "");
        } else {
            // 添加分享的小区必须登录模式下
            AlertToast.showAlert(this, ThemeManager.getString(R.string.cmty_scan_join_community_fail));
        }
    }

    /**
     * 分享自己的小区给其他人
     * @param qrCode 待分享的分享码
     */
    private void scanShareCommunity(String qrCode) {
        // 判断当前应用是否在线
        if (mCmntyInterface.isOnline()) {
            String phoneName = SysUtils.Phone.getPhoneDesc();
            // The length is counted in bytes in the platform default charset, and whole code
            // points are dropped from the end until the name fits in 16 bytes.
            while (phoneName.getBytes().length > 16) {
                // 截取名称，按整字符去掉末尾
                phoneName = phoneName.substring(0, phoneName.offsetByCodePoints(phoneName.length(), -1));
            }
            // The shortened name goes out as the second argument of the same joinAnotherCmnty call
            // that the join path uses.
            mCmntyInterface.joinAnotherCmnty(qrCode, phoneName);
        } else {
            // 添加分享的小区必须登录模式下
            AlertToast.showAlert(this, ThemeManager.getString(R.string.cmty_scan_share_community_fail));
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The base handling runs first. After it, only the alarm delete icon and the alarm bar
        // itself are handled here.
        super.baseViewOnClickListerCallBack(v);
        if(mImgVDel == v) {
            //当前隐藏顶部电量不足信息
            TopAlarmHelper.getHelper().setAlarmIgnore();
        } else if(mLlAlarmContainer == v) {
            //隐藏顶部电量不足信息
            TopAlarmHelper.getHelper().setAlarmIgnore();
            if (TopAlarmHelper.getHelper().hasExistMulDevs()) { //如果存在多个电量不足设备页面跳转到电量不足设备列表界面
                CmtyTopAlarmDevFragment.showThisPage(this);
            } else {
                // With a single low-battery device, the device is read from the tag that the alarm
                // listener set in initView. A missing tag, or one that is not a device, does
                // nothing.
                Object tag = mLlAlarmContainer.getTag();
                if (tag instanceof BaseDev) {
                    BaseDev dev = (BaseDev) tag;
                    // The device handle is mapped to the handle of its community, so it can be
                    // compared with the community now shown.
                    int devCmntyHd = mUserInterface.getCmntyHandleByDev(dev.getHandle());
                    //判断点击设备不属于当前小区，弹框提示是否切小区
                    if (mCmntyInterface.getHandle() != devCmntyHd) {
                        TopAlarmHelper.getHelper().showChangeCommunityDialog(this, dev, false);
                    } else {
                        //判断点击设备属于当前小区,直接进入控制页
                        dev.gotoControlPage(this, true);
                    }
                }
            }
        }
    }

    /**
     * Returns no scene here, so handleEmptyDatas adds no scene row. initView stores whatever an
     * override returns in mDevScene.
     */
    @Nullable
    protected BaseHolderData getSceneData() {
        return null;
    }

    @Override
    protected int handleDatasInThread(List<BaseHolderData> datas) {
        // The header rows are added before the device rows, so device rows always follow the
        // circle, the scene and the selector. The alarm check runs on each rebuild with the
        // current emergency device list. The value returned is the serial count from
        // fetchAllDevice.
        handleEmptyDatas(datas);
        //获取应急报警设备列表
        List<BaseDev> alarmDevs = mUserInterface.getEmergencyWarningDevs();
        //判断是否有正在检查设备，如果没有，开始检查
        TopAlarmHelper.getHelper().tryToCheckDev(alarmDevs);
        // 网关 + 独立可展开的设备
        return fetchAllDevice(datas);
    }

    /* 构建ListData数据时会首先调用此函数 */
    @Override
    protected void handleEmptyDatas(List<BaseHolderData> datas) {
        // Row order is: whatever the base adds, then the top circle, the optional scene and the
        // type selector. mDevCircle and mDevRadio must already exist by this point, which
        // initField and initView ensure.
        super.handleEmptyDatas(datas);
        datas.add(mDevCircle);
        if (null != mDevScene) {
            datas.add(mDevScene);
        }
        datas.add(mDevRadio);
    }

    /**
     * A community switch forces an immediate refresh and consumes the message. Every other message
     * goes to the base class.
     */
    @Override
    public boolean handleLocalMessage(@NonNull Message msg) {
        // 切换小区消息监听
        if(CommunityModule.LOCAL_MSG_MENU_COMMUNITY_CHANGE.equals(msg.mAction)) {
            // 立即刷新
            refreshPageUi(true);
            return true;
        }
        return super.handleLocalMessage(msg);
    }

    @Override
    protected boolean initDatas() {
        // Both interfaces can only be obtained when the global factory is a CmntyApiFactory. The
        // method returns false if either of them is missing.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            mUserInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
        }
        return mCmntyInterface != null && mUserInterface != null;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_def_community_name));
        }
        // 绑定切换事件
        mDevRadio = new CmtyDevRadioData();
        // The selector row is created here because initView later writes its selected type, and
        // handleEmptyDatas adds it to every list. So initField has to run before initView.
        mDevRadio.mCheckedListener = mRadioCheckListener;
        // 读取保存的列表样式
        mDevType = ShareData.sAppConfigHelper.getDevListType();
    }

    @Override
    protected void initView() {
        super.initView();

        // init alarm header
        mLlAlarmContainer = (LinearLayout) findViewById(R.id.ll_alarm_container);
        mTxtAlarmDesc = (TextView) findViewById(R.id.txt_alarm_content);
        mImgVDel = (ImageView) findViewById(R.id.imgv_alarm_delete);
        // Both views share baseViewOnClickListerCallBack, which tells them apart by identity.
        setOnClickListener(mImgVDel, mLlAlarmContainer);

        // 设置分割线
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_grayer));
        setItemDecoration(decoration);
        // 设置Adapter
        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        // 设置布局管理者
        setLayoutManager(new FixLinearLayoutManager(getContext()));

        // 初始化设备筛选和顶部视图
        mDevRadio.mSelectType = mDevType;
        // The selector's starting choice comes from the mDevType that initField restored. The
        // circle row is tied to the adapter, so it has to be built after setAdapter.
        mDevCircle = new CmtyDevListCircleData(this, getAdapter());

        // 电量不足title 监听器
        TopAlarmHelper.getHelper().setAlarmChangeListener(new TopAlarmHelper.OnTopAlarmChangeListener() {
            // The bar is shown only when there is an alarm and a device. The device is stored as
            // the bar's tag so the click handler can open it or switch communities.
            @Override
            public void onAlarmChanged(@Nullable BaseDev dev, boolean hasAlarm) {
                //当存在电量不足报警设备并且该设备存在，显示头部电量不足提示
                if (hasAlarm && null != dev) {
                    mLlAlarmContainer.setVisibility(View.VISIBLE);
                    mTxtAlarmDesc.setText(ThemeManager.getString(
                            R.string.cmty_low_power_tip_format, UiUtils.Dev.getDevShowName(dev)));
                    mLlAlarmContainer.setTag(dev);
                } else {
                    mLlAlarmContainer.setVisibility(View.GONE);
                }
            }
        });
        // 获取场景显示数据
        mDevScene = getSceneData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, other result codes and a missing Intent are ignored.
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN_QR:
                    // 获取扫描的结果
                    String result = data.getStringExtra("RESULT");
                    // 获取二维码类型
                    PrivProvider.ScanQrType qrType = UiShareData.sPrivProvider.getParseScanQrType(result);
                    // 按二维码类型分别处理
                    switch (qrType) {
                        case JOIN_COMMUNITY: {
                            // 加入分享的小区
                            scanJoinCommunity(result);
                            break;
                        }

                        case SHARE_COMMUNITY: {
                            // 分享自己的小区给其他人
                            scanShareCommunity(result);
                            break;
                        }

                        case ADD_NORMAL_DEV: {
                            // 跳转到添加设备界面
                            CmpgScanQrTipsFragment.showThisPage(getContext(), mHandle, result);
                            break;
                        }

                        case ADD_4G_GW_DEV: {
                            // 安全添加4G 网关设备
                            long devSn = Long.valueOf(result);
                            int rc = CmntyUserInfo
                                    .jniScanSafeAddDev(mCmntyInterface.getHandle(), mCmntyInterface.getId(), devSn);
                            // A zero after mapping the library result counts as success. Any other
                            // value shows a generic failure toast.
                            if (KitRs.clibRsMap(rc) == 0) {
                                AlertToast.showAlert(this, ThemeManager.getString(R.string.cmty_scan_add_dev_by_server));
                            } else {
                                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                            }
                            break;
                        }

                        case AUTU_LNKG_DEV: {
                            // 授权登录其他人分享的设备
                            CmtyAuthLoginFragment.showThisPage(getContext(), result);
                            break;
                        }

                        // Any other QR type, including ones that are not recognised, opens the
                        // scan failure page.
                        default:
                            CmpgScanQrFailedFragment.showThisPage(this);
                            break;
                    }
                    break;
            }
        }
    }


    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Events are unregistered on every pause and registered again on every resume, so no event
        // refreshes the page while it is paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // 停止顶部视图
        mDevCircle.mVisible = false;
        // The circle row is marked invisible and notified of the change. onCompatResume sets the
        // flag back to true.
        mDevCircle.notifyDataChanged();
        // 通知顶部警报页面不可见
        TopAlarmHelper.getHelper().setPageVisible(false);
    }

    @Override
    public void onCompatResume() {
        // The flag is set before the main-page logic and the base resume run.
        mDevCircle.mVisible = true;
        // 处理首页展现的逻辑
        CmtyLogicUiUtil.getInstance().onMainPageResume(this);
        super.onCompatResume();
        // 注册关注的事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 200, 299);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 100, 199);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, CommSaeEventMapper.CSAE_CTRL_NOT_MATCH);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 106);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 105);
        TopAlarmHelper.getHelper().setPageVisible(true);
    }

    @Override
    public void onKitEventReceived(int action, int handle, int param) {
        // Each event is logged first, including events that are ignored afterwards.
        UiUtils.Dev.logKitEvent(this, action, handle, param);
        switch (action) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 20:
                // 过滤部分反馈结果,刷新界面后会收到大量控制反馈
                if (BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) || mSwipeItemMoving) {
                    mHasFilterEvent = true;
                    return;
                }
                refreshPageUi();
                return;

            case ProbeEventMapper.PE_INFO_NOTIFY:
                // 侧滑时不刷新界面
                if (!mSwipeItemMoving) {
                    refreshPageUi();
                    return;
                }
                mHasFilterEvent = true;
                return;

            case 105:
                // Here a true result simply drops the event. No flag is set, unlike the cases
                // above.
                if (!BsLogicUtils.IntervalTime.refreshInTime(1000L)) {
                    refreshPageUi();
                }
                return;

            case 106:
                // 延迟提示更新成功并刷新界面
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(ThemeManager.getString(R.string.bsvw_config_dev_update_success));
                        refreshPageUi();
                    }
                }, DELAY_UPGRADE_MS);
                return;

            case CommSaeEventMapper.CSAE_CTRL_NOT_MATCH: {
                // 红外不匹配提示，清除该属性位
                BaseDev dev = UiShareData.sApiFactory.getDev(handle);
                // Acts only while bit 0x400 of the device attributes is set. The 1024 passed below
                // is the same value as 0x400. An unknown handle is ignored.
                if (dev == null || (dev.getDevAttr() & 0x400) == 0) {
                    return;
                }
                dev.ctrlDevAttr(this, 1024, 1);
                AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.bsvw_ir_not_match_tip));
                return;
            }

            // Community info and failure events refresh with the flag true, under the same time
            // and swipe checks as the device events.
            case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
            case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
            case CmntyEventMapper.CME_CMNTY_CREATE_FAIL:
            case CmntyEventMapper.CME_CMNTY_DEL_FAIL:
            case CmntyEventMapper.CME_CMNTY_EDIT_NAME_FAIL:
            case CmntyEventMapper.CME_CMNTY_RECYCLED:
                // 过滤部分反馈结果,刷新界面后会收到大量控制反馈
                if (BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) || mSwipeItemMoving) {
                    mHasFilterEvent = true;
                    return;
                }
                refreshPageUi(true);
                return;

            // The success toast is shown even when the checks below skip the refresh that follows.
            case CmntyEventMapper.CME_CMNTY_JOIN_OK:
                // 分享添加成功
                AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.cmty_share_add_success));
                // 过滤部分反馈结果,刷新界面后会收到大量控制反馈
                if (BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) || mSwipeItemMoving) {
                    mHasFilterEvent = true;
                    return;
                }
                refreshPageUi(true);
                return;

            case CmntyEventMapper.CME_CMNTY_JOIN_FAIL: {
                // 分享添加失败
                String msg = ThemeManager.getString(R.string.cmty_share_add_fail);
                // Any other param value keeps the general failure text.
                if (param == -3) {
                    // 已经添加过
                    msg = ThemeManager.getString(R.string.cmty_share_already);
                } else if (param == -14) {
                    // 无法连接服务器
                    msg = ThemeManager.getString(R.string.cmty_share_nolink_server);
                }
                AlertToast.showAlertCenter(this, msg);
                return;
            }

            case CmntyEventMapper.CME_USER_LEVEL_CHANGE: {
                // 成员身份变化
                CmntyInterface cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory)
                        .getCmntyInterfacebyHandle(handle);
                if (cmntyInterface != null) {
                    ClibCmntyMember member = cmntyInterface.getMyMemberInfo();
                    String msgFmt = "";
                    if (member != null && member.isAdmin()) {
                        // 你已成为xx的管理员
                        msgFmt = getStringSafely(R.string.cmty_share_become_admin, cmntyInterface.getName());
                    } else if (member != null && member.isNormalMember()) {
                        // 你已成为xx的普通成员
                        msgFmt = getStringSafely(R.string.cmty_share_become_normal, cmntyInterface.getName());
                    }
                    if (!TextUtils.isEmpty(msgFmt)) {
                        AlertToast.showAlertCenter(this, msgFmt);
                    }
                }
                return;
            }

            case CmntyEventMapper.CME_CMNTY_SHARE_OK: {
                // 分享成功
                String msg = ThemeManager.getString(R.string.cmty_share_success);
                showAlertCenter(msg);
                return;
            }

            case CmntyEventMapper.CME_USER_WAIT_AUTH: {
                // 授权正在等待
                String msg = getStringSafely(R.string.cmty_share_wait_auth);
                showAlertCenter(msg);
                return;
            }

            case CmntyEventMapper.CME_SHARE_ADD_CMTY: {
                // 分享授权成功
                CmntyUiInfo cmntyUiInfo = null;
                // The community is found by a linear search for a matching handle. If nothing
                // matches, or the list is null or empty, no toast is shown.
                List<CmntyUiInfo> cmntCUiInfos = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface()
                        .getCmntyList();
                if (cmntCUiInfos != null && cmntCUiInfos.size() > 0) {
                    for (CmntyUiInfo cmntyUi : cmntCUiInfos) {
                        if (cmntyUi.getHandle() == handle) {
                            cmntyUiInfo = cmntyUi;
                            break;
                        }
                    }
                }
                if (cmntyUiInfo != null) {
                    showAlertCenter(ThemeManager.getString(R.string.cmty_share_auth_success, cmntyUiInfo.getName()));
                }
                return;
            }

            case CmntyEventMapper.CME_USER_SAFE_ADD_DEV_RESULT: {
                // 安全添加设备结果提示
                String msg = parseSafeAddDevErrMsg(param);
                if (!SysUtils.Text.isEmpty(msg)) {
                    showAlert(msg);
                }
                return;
            }

            default:
                break;
        }
    }

    @Override
    public void onMenuItemClick(BaseSwipeHolder holder, int menuPos, int menuId, String menuTxt) {
        // The swipe menu is closed before the action runs. Rows whose bound data is not a holder
        // with a BaseDev are ignored once the menu is closed.
        holder.close(true);
        Object obj = holder.getBindData();
        if (obj instanceof BaseHolderData && ((BaseHolderData) obj).extraObj instanceof BaseDev) {
            BaseDev dev = (BaseDev) ((BaseHolderData) obj).extraObj;
            DevListHelper.getHelper().handleSwipeItem(this, dev, menuId);
        }
    }

    @Override
    protected void refreshBaseMustItems() {
        super.refreshBaseMustItems();
        // The title falls back to the default name when the interface is not set or its name is
        // empty.
        String name = mCmntyInterface != null ? mCmntyInterface.getName() : null;
        if (SysUtils.Text.isEmpty(name)) {
            name = ThemeManager.getString(R.string.cmty_default_name);
        }
        // 主模块TabHost显示小区的角标和标题
        CmpgMainTabFragment.setTabMainPageBadgeVisible(CmtyMenuUtils.hasNewJoinInfo());
        // The tab badge and the tab title are updated on each base refresh, both through static
        // calls on the main tab page.
        CmpgMainTabFragment.registerTabTitle(name);
    }

    @Override
    protected void setContent() {
        // This layout must contain the alarm container, the alarm text and the delete icon that
        // initView looks up by id.
        setContentView(R.layout.fmwk_layout_list_fragment_alarm);
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> itemDatas, boolean needCallUpdate) {
        // A copy of the list is stored, so later changes to the passed list do not change the
        // cache. It is filed under the value mDevType has at this call, and a null list keeps the
        // old entry.
        super.updateListDatas(itemDatas, needCallUpdate);
        // 缓存不同种类型设备信息，用于快速刷新切换列表
        if (itemDatas != null) {
            mCacheItemDatas.put(mDevType, new ArrayList<>(itemDatas));
        }
    }
}
