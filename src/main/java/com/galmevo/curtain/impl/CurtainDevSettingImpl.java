/*
 * Builds and handles the curtain section of the device settings page. initData captures the
 * curtain device and its curtain data, and provideItemData assembles the rows in display order.
 * Row click handlers update the local curtain data where needed and hand a command code with a
 * byte payload to mCmdHandler. doCmdAction dispatches those same codes to the do*Set methods,
 * which call the device, show a success or failure toast and open a ten-second delay window.
 * During that window initData keeps the earlier device and curtain snapshot. When the window ends,
 * mDelayHandler forces a refresh, and releaseAll cancels any pending one.
 */
package com.galmevo.curtain.impl;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainBatterySlave;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.dev.WifiCurtainDev;
import com.galmevo.curtain.ui.CurtainBindDevFragment;
import com.galmevo.curtain.ui.CurtainSetTripLimitFragment;
import com.galmevo.curtain.ui.rmt.CurtainRmtListFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗帘设备设置的实现类，负责处理设备设置页面中的所有设置命令和设置数据的处理。
 */
public class CurtainDevSettingImpl extends DefaultDevSettingImpl {
    /** 设置窗帘方向反转 */
    private static final int CMD_SET_DIR = 0;
    /** 设置窗帘类型：上下或左右 */
    private static final int CMD_SET_OPEN_TYPE = 1;
    /** 设置窗帘运行模式区分是点动还是联动 */
    private static final int CMD_SET_MOVE_TYPE = 2;
    /** 设置控制继电器模块的运行速度  */
    private static final int CMD_SET_RELAY_SPEED = 3;
    /** 开启或关闭手动牵引  */
    private static final int CMD_SET_HAND_PULL = 4;

    /**
     * 默认延时刷新的时间
     */
    private static final int DEF_REFRESH_DELAY = 10 * 1000;

    /**
     * This is the only message code mDelayHandler uses, so removeMessages with it cancels whatever
     * refresh is pending.
     */
    private static final int MSG_DELAY_REFRESH = 1;

    /**
     * 拓展分组是否展开的状态变量
     */
    private boolean expandGroup;
    /**
     * Open state of the speed group. expandGroup holds the same for the window-type group and
     * expandGroupType for the move-type group. Each is written by its group header click and reset
     * to false after a child is picked, so the next rebuild shows the group collapsed.
     */
    private boolean expandGroupSpeed;
    private boolean expandGroupType;

    /**
     * 当前是否处于延时刷新期间
     */
    private boolean isDelaying;
    /**
     * A Handler built with the no-argument constructor is bound to the Looper of the thread that
     * creates this object, so handleMessage runs on that thread.
     */
    private Handler mDelayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared before the refresh, so the next initData call reloads the device
            // and curtain data instead of keeping the snapshot.
            isDelaying = false;
            mDelayHandler.removeMessages(MSG_DELAY_REFRESH);

            // 延时结束后刷新当前设备
            mCmdHandler.doRefreshNow();
        }
    };


    /** 窗帘设备对象 */
    private CurtainDev mCurtainDev;
    /** 窗帘数据 */
    private ClibCurtain mCurtain;


    /**
     * 构建窗帘类型拓展组的子项数据
     */
    private SimpleExpandData buildOpenTypeItem() {
        // Returns null when no curtain data is loaded. provideItemData skips null rows, so the
        // whole group is then absent.
        if (null == mCurtain) {
            return null;
        }

        // 两个选项，上下、左右
        SimpleExpChildData updownItem = buildExpChildItem(
                ThemeManager.getString(R.string.crtn_type_updown) // 上下类型
                , null
                , mCurtain.isUpDownType());
        SimpleExpChildData leftRightItem = buildExpChildItem(
                ThemeManager.getString(R.string.crtn_type_leftright) // 左右类型
                , null
                , mCurtain.isLeftRightType());

        // 构建类型拓展组
        SimpleExpandData openTypeItem = buildExpandItem(ThemeManager.getString(R.string.crtn_open_type)
                , expandGroup
                , new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View view, BaseHolderData data) {
                        // 切换分组展开状态，刷新页面
                        if (null != mBaseFragment && data instanceof SimpleExpandData) {
                            // The item's current isExpand is stored in the field because
                            // buildOpenTypeItem passes that field into the new item created on the
                            // rebuild that refreshPageUi triggers.
                            expandGroup = ((SimpleExpandData) data).isExpand;
                            mBaseFragment.refreshPageUi();
                        }
                    }
                }
                , new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData data) {
                        // Without admin permission the click changes neither the local data nor
                        // the device.
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        // 重置分组展开状态
                        expandGroup = false;

                        // 0-上下类型，1-左右类型
                        byte type = SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_type_leftright)
                                , data.title) ? (byte) 1 : (byte) 0;
                        // The type is chosen only by comparing the clicked title with the
                        // localized left-right label, so any other title, including the up-down
                        // label, gives 0. The local data is changed before the command so the
                        // checked states built from it show the choice on the next build.
                        mCurtain.setType(type);

                        // The byte is boxed as a Byte. The do*Set methods unbox cmdData with a
                        // (byte) cast, which accepts only a Byte, so the payload type must stay
                        // byte.
                        mCmdHandler.onHappened(CMD_SET_OPEN_TYPE, type);
                        refreshThisDataUi();
                    }
                }, updownItem, leftRightItem);
        return openTypeItem;
    }

    /**
     * 构建窗帘方向反转item
     */
    private BaseHolderData buildDirReverseItem() {
        if (null == mCurtain) {
            return null;
        }

        // The checked state comes from isDirReverse. The click sends only the command and leaves
        // mCurtain unchanged, so the box shows the old state until fresh data is loaded.
        return buildCheckItem(ThemeManager.getString(R.string.crtn_dir_reverse) // 方向颠倒
                , null
                , mCurtain.isDirReverse()
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        // A view that is not a CheckBox counts as unchecked and sends 0.
                        boolean enable = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CMD_SET_DIR, enable ? (byte) 1 : (byte) 0);
                    }
                });
    }

    /**
     * 构建移动方式选择item（联动或者点动）
     */
    private SimpleExpandData buildMoveTypeItem() {
        if (null == mCurtain) {
            return null;
        }

        // 两个选项，点动、联动
        SimpleExpChildData dotItem = buildExpChildItem(
                ThemeManager.getString(R.string.crtn_move_type_dot) //点动
                , null
                , mCurtain.isDotMoveType());
        // dotItem is built first but passed to buildExpandItem after lnkgItem, so linkage is
        // listed first in the group.
        SimpleExpChildData lnkgItem = buildExpChildItem(
                ThemeManager.getString(R.string.crtn_move_type_lnkg) // 联动
                , null
                , mCurtain.isLnkgMoveType());

        // 构建类型拓展组
        SimpleExpandData openTypeItem = buildExpandItem(ThemeManager.getString(R.string.crtn_move_type)
                , expandGroupType
                , new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View view, BaseHolderData data) {
                        // 切换分组展开状态，刷新页面
                        if (null != mBaseFragment && data instanceof SimpleExpandData) {
                            // This is stored for the same reason as in the window-type group,
                            // since buildMoveTypeItem reads expandGroupType when it creates the
                            // item.
                            expandGroupType = ((SimpleExpandData) data).isExpand;
                            mBaseFragment.refreshPageUi();
                        }
                    }
                }
                , new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData data) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        // 重置分组展开状态
                        expandGroupType = false;

                        // 0-联动，1-点动
                        byte type = SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_move_type_lnkg)
                                , data.title) ? (byte) 0 : (byte) 1;
                        // The title is tested twice. The first test maps the linkage label to 0
                        // and anything else to 1, and the second forces 1 for the point label, so
                        // an unmatched title also ends up as 1.
                        if (SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_move_type_dot)
                                , data.title)) {
                            type = 1;
                        }
                        mCurtain.setMoveType(type);

                        mCmdHandler.onHappened(CMD_SET_MOVE_TYPE, type);
                        refreshThisDataUi();
                    }
                }, lnkgItem, dotItem);
        return openTypeItem;
    }

    /**
     * 构建继电器窗帘的运行速度选择item
     */
    private SimpleExpandData buildRelaySpeedItem() {
        if (null == mCurtain) {
            return null;
        }

        // 三个选项，慢中快
        SimpleExpChildData slowItem = buildExpChildItem(
                ThemeManager.getString(R.string.crtn_relay_speed_low) //慢
                , null
                , mCurtain.getSpeed() == 1);
        // Each child is checked when the stored speed equals its code of 1, 2 or 3. A stored value
        // of 0 or any other out-of-range value checks none of them.
        SimpleExpChildData midItem = buildExpChildItem(
                ThemeManager.getString(R.string.crtn_relay_speed_mid) //中
                , null
                , mCurtain.getSpeed() == 2);
        SimpleExpChildData fastItem = buildExpChildItem(
                ThemeManager.getString(R.string.crtn_relay_speed_high) //快
                , null
                , mCurtain.getSpeed() == 3);

        // 构建类型拓展组
        SimpleExpandData speedItem = buildExpandItem(ThemeManager.getString(R.string.crtn_relay_speed)
                , expandGroupSpeed
                , new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View view, BaseHolderData data) {
                        // 切换分组展开状态，刷新页面
                        if (null != mBaseFragment && data instanceof SimpleExpandData) {
                            expandGroupSpeed = ((SimpleExpandData) data).isExpand;
                            mBaseFragment.refreshPageUi();
                        }
                    }
                }
                , new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData data) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        // 重置分组展开状态
                        expandGroupSpeed = false;

                        // 1-慢，2-中速，3-快
                        byte speed = 1;
                        // speed starts at 1, so a title matching none of the three labels is sent
                        // as slow.
                        if (SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_relay_speed_low)
                                , data.title)) {
                            speed = 1;
                        } else if (SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_relay_speed_mid)
                                , data.title)) {
                            speed = 2;
                        } else if (SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_relay_speed_high)
                                , data.title)) {
                            speed = 3;
                        }
                        // As with the other groups, the local value is set before the command so
                        // the next build marks the chosen child.
                        mCurtain.setSpeed(speed);

                        mCmdHandler.onHappened(CMD_SET_RELAY_SPEED, speed);
                        refreshThisDataUi();
                    }
                }, slowItem, midItem, fastItem);

        // 添加失效描述
        if (mCurtain.getSpeed() == 0) {
            // Only a stored speed of exactly 0 gets the invalid-speed note on the group row. Other
            // out-of-range values show neither a note nor a checked child.
            speedItem.rightDesc = ThemeManager.getString(R.string.crtn_relay_speed_invalid);
        }

        return speedItem;
    }

    /**
     * 构建手动牵引开关item
     */
    private BaseHolderData buildHandPullItem() {
        if (null == mCurtain) {
            return null;
        }

        return buildCheckItem(ThemeManager.getString(R.string.crtn_hand_pull) // 手动牵引
                , null
                , mCurtain.isHandPull()
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        // 1-关闭，2-开启
                        byte enable = 1;
                        // Unlike the direction item, this command encodes off as 1 and on as 2, so
                        // a view that is not a CheckBox sends 1.
                        if ((v instanceof CheckBox && ((CheckBox) v).isChecked())) {
                            enable = 2;
                        }
                        // mCurtain is not updated here, so the box keeps following isHandPull
                        // until fresh data is read.
                        mCmdHandler.onHappened(CMD_SET_HAND_PULL, enable);
                    }
                });
    }

    /**
     * 构建绑定窗帘的入口item
     */
    private BaseHolderData buildBindCurtainItem() {
        // This builder never returns null, so the bind row is always present.
        return buildNextItem(ThemeManager.getString(R.string.crtn_bind) // 绑定
                , null
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CurtainBindDevFragment.showThisPage(mBaseFragment, mHandle);
                    }
                });
    }

    /**
     * 构建遥控器配置的入口item，不支持时返回null
     */
    private BaseHolderData buildCurtainRmtItem() {
        // A maximum of -1 means the device has no remote support and hides the row. Any other
        // value, including 0, shows it.
        int maxRmt = mCurtainDev.getCurtainMaxSupportRmt();
        if (maxRmt == -1) {
            return null;
        }

        return buildNextItem(ThemeManager.getString(R.string.crtn_rmt_config) // 遥控器配置
                , null
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This page is opened with the fragment's Context rather than the fragment
                        // itself, so mBaseFragment must be set when the row is clicked.
                        CurtainRmtListFragment.showThisPage(mBaseFragment.getContext(), mHandle);
                    }
                });
    }

    /**
     * 构建设置行程上下限的入口item
     */
    private BaseHolderData buildTripLimitItem() {
        if (null == mCurtain) {
            return null;
        }

        // 不支持的情况下就不显示
        if (!mCurtain.isSupportTripLimit()) {
            // Devices without trip-limit support get no entry row at all.
            return null;
        }

        // 作为一个入口显示，点击进入单独的页面
        return buildNextItem(ThemeManager.getString(R.string.crtn_dev_setting_trip_limit) // 行程上下限
                , null
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CurtainSetTripLimitFragment.showThisPage(mBaseFragment, mHandle);
                    }
                });
    }

    /**
     * The base initData runs first because the check below reads mBaseDev, and the code here uses
     * mBaseDev, mBaseFragment and mHandle.
     */
    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        // 先调用super初始化基类
        super.initData(baseFragment);

        // 判断设备类型是否是窗帘设备，如果不是return false给上层返回错误
        if (!(mBaseDev instanceof CurtainDev)) {
            // Returning here leaves mCurtainDev and mCurtain as they were when the device is not a
            // curtain.
            return false;
        }

        // 延时刷新期间不更新窗帘设备对象和数据
        if (!isDelaying) {
            // Both fields are reassigned only outside the delay window. Within it, rebuilds keep
            // the objects captured earlier, along with any values the click handlers changed on
            // them.
            mCurtainDev = (CurtainDev) mBaseDev;
            ClibCurtain curtain = mCurtainDev.getCurtainData();
            // A null from getCurtainData keeps the previous snapshot. Once data has been seen, a
            // later null read leaves the page usable instead of making initData return false.
            mCurtain = null != curtain ? curtain : mCurtain;
        }

        // 窗帘数据不为null的时候才认为这个接口可用
        return null != mCurtain;
    }

    /**
     * Rows are appended in display order, and null results from the builders are skipped. Each
     * expand group is followed by the child rows taken from it.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void none_param) {
        List<BaseHolderData> items = new ArrayList<>();

        // 构建设备设置标题Item
        items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control) // 设备控制
                , null
                , null));

        // 遥控器配置
        BaseHolderData curtainRmtItem = buildCurtainRmtItem();
        if (null != curtainRmtItem) {
            items.add(curtainRmtItem);
        }

        // 绑定窗帘开关
        items.add(buildBindCurtainItem());

        // 行程上下限调整
        BaseHolderData tripLimitItem = buildTripLimitItem();
        if (null != tripLimitItem) {
            items.add(tripLimitItem);
        }

        // 窗帘类型
        SimpleExpandData openTypeItem = buildOpenTypeItem();
        if (null != openTypeItem) {
            openTypeItem.clickAutoCollapse = true;
            items.add(openTypeItem);
            // 拓展组子项
            items.addAll(openTypeItem.takeAllChildItems());
        }

        // 窗帘方向反转
        BaseHolderData dirReverseItem = buildDirReverseItem();
        if (null != dirReverseItem) {
            items.add(dirReverseItem);
        }

        // 只有WiFi窗帘才显示重启
        if (mBaseDev instanceof WifiCurtainDev) {
            items.add(buildWiFiRemoteReboot());
        }

        // 添加到桌面
        items.add(buildCommDesktopShortcut());


        // 电池窗帘额外的设置项
        if (mCurtainDev instanceof McbCurtainBatterySlave) {
            // 窗帘运行模式（点动、联动）
            SimpleExpandData moveTypeItem = buildMoveTypeItem();
            if (null != moveTypeItem) {
                moveTypeItem.clickAutoCollapse = true;
                items.add(moveTypeItem);
                // 拓展组子项
                items.addAll(moveTypeItem.takeAllChildItems());
            }

            // 左右类型窗帘的额外设置
            if (mCurtain.isLeftRightType()) {
                // 窗帘运行速度
                SimpleExpandData relaySpeedItem = buildRelaySpeedItem();
                // The check before this block calls mCurtain without a null test. This relies on
                // initData having returned true, which happens only when mCurtain is non-null.
                if (null != relaySpeedItem) {
                    items.add(relaySpeedItem);
                    relaySpeedItem.clickAutoCollapse = true;
                    // 拓展组子项
                    items.addAll(relaySpeedItem.takeAllChildItems());
                }

                // 手动牵引
                items.add(buildHandPullItem());
            }
        }

        // 添加公共的设备数据项。
        items.addAll(buildCommDevInfoItems(mBaseDev));

        // 最后将组装好的项数据返回
        return items;
    }

    /**
     * Codes 0 to 4 are handled here, and any other code falls through to the base class
     * implementation.
     */
    @Override
    public boolean doCmdAction(int cmdType, Object cmdData) {
        switch (cmdType) {
            case CMD_SET_OPEN_TYPE:
                return doOpenTypeSet(cmdData);
            case CMD_SET_DIR:
                return doDirSet(cmdData);
            case CMD_SET_MOVE_TYPE:
                return doMoveTypeSet(cmdData);
            case CMD_SET_RELAY_SPEED:
                return doSpeedSet(cmdData);
            case CMD_SET_HAND_PULL:
                return doHandPullSet(cmdData);
            default:
                return super.doCmdAction(cmdType, cmdData);
        }
    }

    /**
     * The delay window is restarted before the device call: any pending refresh is removed and a
     * new one is posted ten seconds out. Repeated changes therefore keep pushing the refresh back.
     */
    private boolean doOpenTypeSet(Object cmdData) {
        // 重置延时标志
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
        isDelaying = true;

        boolean ret = true;
        byte type = (byte) cmdData;
        // A nonzero return from curtainTypeSet counts as failure.
        if (mCurtainDev.curtainTypeSet(type, mCurtain.mIndex) != 0) {
            ret = false;
        }

        // 找到绑定的设备，同步设置窗帘类型
        BaseDev relaySlave = CurtainDevUtils.findBindDev(mHandle, mCurtain.mMagic, mCurtain.mType);
        // The bound device, looked up by the curtain's magic and type, gets the same type on its
        // own local data and through its own curtainTypeSet.
        if  (null != relaySlave) {
            CurtainDev relaySlaveCurtain = (CurtainDev) relaySlave;
            ClibCurtain clibCurtain = relaySlaveCurtain.getCurtainData();
            if (null != clibCurtain) {
                // 修改窗帘类型，然后同步给绑定设备
                clibCurtain.setType(type);
                // If the primary set already failed, short-circuit evaluation skips the bound
                // device's command and ret stays false. Its local type has still been changed just
                // above.
                if (!(ret && relaySlaveCurtain.curtainTypeSet(type, clibCurtain.mIndex) == 0)) {
                    ret = false;
                }
            }
        }

        // One toast reports the combined result for both the curtain and its bound device.
        int strId = ret ? R.string.crtn_change_type_success : R.string.crtn_change_type_fail;
        AlertToast.showAlert(mBaseFragment, ThemeManager.getString(strId));
        return ret;
    }

    private boolean doDirSet(Object cmdData) {
        // 重置延时标志
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
        isDelaying = true;

        boolean ret = true;
        byte dir = (byte) cmdData;
        // Unlike the Mcb commands below, the direction result is compared with 0 directly, without
        // KitRs mapping.
        if (mCurtainDev.curtainDirSet(dir) != 0) {
            ret = false;
        }

        int strId = ret ? R.string.bsvw_comm_ctrl_success_tips : R.string.bsvw_comm_fail;
        AlertToast.showAlert(mBaseFragment, ThemeManager.getString(strId));
        return ret;
    }

    /**
     * Move type, speed and hand pull all go through static Mcb calls keyed by mHandle. Their raw
     * results are passed through KitRs.clibRsMap, and 0 after mapping means success.
     */
    private boolean doMoveTypeSet(Object cmdData) {
        // 重置延时标志
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
        isDelaying = true;

        boolean ret = true;
        byte type = (byte) cmdData;
        // type is 0 for linkage or 1 for point, as produced by the move-type click handler.
        int result = McbCurtainSlave.jniMcbCtrlMoveType(mHandle, type);
        if (KitRs.clibRsMap(result) != 0) {
            ret = false;
        }

        int strId = ret ? R.string.bsvw_comm_ctrl_success_tips : R.string.bsvw_comm_fail;
        AlertToast.showAlert(mBaseFragment, ThemeManager.getString(strId));
        return ret;
    }

    private boolean doSpeedSet(Object cmdData) {
        // 重置延时标志
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
        isDelaying = true;

        boolean ret = true;
        byte speed = (byte) cmdData;
        // speed is 1, 2 or 3, as produced by the speed click handler.
        int result = McbCurtainSlave.jniMcbCtrlSpeed(mHandle, speed);
        if (KitRs.clibRsMap(result) != 0) {
            ret = false;
        }

        int strId = ret ? R.string.bsvw_comm_ctrl_success_tips : R.string.bsvw_comm_fail;
        AlertToast.showAlert(mBaseFragment, ThemeManager.getString(strId));
        return ret;
    }

    private boolean doHandPullSet(Object cmdData) {
        // 重置延时标志
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
        isDelaying = true;

        boolean ret = true;
        byte enable = (byte) cmdData;
        // enable is 1 for off or 2 for on, as produced by the hand-pull click handler.
        int result = McbCurtainSlave.jniMcbCtrlHandPull(mHandle, enable);
        if (KitRs.clibRsMap(result) != 0) {
            ret = false;
        }

        int strId = ret ? R.string.bsvw_comm_ctrl_success_tips : R.string.bsvw_comm_fail;
        AlertToast.showAlert(mBaseFragment, ThemeManager.getString(strId));
        return ret;
    }

    /**
     * Cancelling the pending refresh and clearing the flag makes a later initData reload fresh
     * data instead of keeping the snapshot from the interrupted delay window.
     */
    @Override
    public boolean releaseAll() {
        isDelaying = false;
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);

        return super.releaseAll();
    }
}
