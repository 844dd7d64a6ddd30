/*
 * Builds and drives the device list page. handleDatasInThread assembles the rows in this order:
 * the banner row, then one row per displayable device interface, then an empty-hint row only when
 * no device serial was found. Each device row carries its BaseDev in extraObj. Row clicks,
 * swipe-menu clicks and the right-side upgrade text are routed from there to binding, password,
 * status-tip or control-page flows. Kit events are registered in onCompatResume and removed in
 * onCompatPause. While registered, these events refresh the list, unless a refresh window or a
 * moving swipe item holds them back by setting mHasFilterEvent.
 */
package com.galmevo.base.cmpg;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.cmpg.config.CmpgSmartConfigFragment;
import com.galmevo.base.cmpg.data.ListBannerData;
import com.galmevo.base.cmpg.data.ListBannerItemData;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.UserEventMapper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.upgrade.UpgradeEventMapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CmpgDevListFragment extends BaseSyncListFragment
        implements IItemClickListener, OnSwipeMenuItemClickListener, KitEventHandler {

    /**
     * Both right-side listeners read the device object from a row's extras under this key and act
     * only when it implements the needed interfaces.
     */
    public static final String KEY_UI_INTERFACE = "bf.k.interface";
    /**
     * Delay before the upgrade-success alert and list refresh run after the success event arrives.
     */
    private static final int   DELAY_UPGRADE_MS = 1000;

    /**
     * Created once in initField and re-added on every rebuild rather than recreated.
     */
    private ListEmptyData mEmptyData = null;
    private ListBannerData mBannerData = null;

    private View.OnClickListener mBannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlert("点击Banner条目：" + v.getTag());
        }
    };

    /**
     * Needs the object to be both DevUiInterface and DevInterface: the handle from DevInterface is
     * checked against a running MCB slave upgrade first, and only if none is running is
     * onClickUpgrade called.
     */
    private IItemClickListener<DevListData> mRightTextClickListener = new IItemClickListener<DevListData>() {
        @Override
        public void onItemClick(View v, DevListData item) {
            Object obj = item.getExtra(KEY_UI_INTERFACE);
            if (obj instanceof DevUiInterface && obj instanceof DevInterface) {

                DevUiInterface devUi = (DevUiInterface) obj;
                DevInterface devInterface = (DevInterface) obj;

                if (ShareData.sUpgradeManager.isUpgradingMcbSlave(devInterface.getHandle())) {
                    showAlert(ThemeManager.getString(R.string.bsvw_upgrade_upgrading_mcb_slave));
                    return;
                }

                boolean result = devUi.onClickUpgrade();
                Toast.makeText(getContext(), "点击条目的升级文字：" + result, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private IItemClickListener<DevListData> mRightIconClickListener = new IItemClickListener<DevListData>() {
        @Override
        public void onItemClick(View v, DevListData item) {
            Object obj = item.getExtra(KEY_UI_INTERFACE);
            if (obj instanceof DevUiInterface) {

                DevUiInterface devUi = (DevUiInterface) obj;

                boolean result = false;
                Toast.makeText(getContext(), "点击条目的升级图标：" + result, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Appends rows to datas and returns the number of distinct serials, not rows. A device with
     * serial or handle 0 and an unbound slave are skipped. One device may add several rows, one
     * for each of its UI interfaces that is a BaseDev. For example, devices with serials 10 and 11
     * plus probe devices 11 and 12 skip probe 11, add probe 12, and return 3.
     */
    private int fetchAllDevice(List<BaseHolderData> datas) {
        Set<Long> sns = new HashSet<>();
        for (BaseDev dev : UiShareData.sApiFactory.getDevs()) {
            if (dev.getSn() == 0 || dev.getHandle() == 0) {
                continue;
            }

            // 此处过滤出未绑定的slave设备
            if (dev instanceof Slave && ((Slave) dev).isUnBound()) {
                continue;
            }

            for (DevUiInterface device : dev.getDevUIInterface()) {
                if (device instanceof BaseDev) {
                    datas.add(createSingleDevData((BaseDev) device));
                }
            }

            // The serial is recorded even if the device contributed no rows, so it still counts
            // and still hides a probe device with the same serial.
            sns.add(dev.getSn());
        }

        // Probe devices fill in only serials the regular device list did not already cover.
        List<ProbeDev> probeDevs = UiShareData.sApiFactory.getProbeDevs();
        if (probeDevs != null && !probeDevs.isEmpty()) {
            for (ProbeDev probeDev : probeDevs) {
                if (!sns.contains(probeDev.getSn())) {
                    for (DevUiInterface device : probeDev.getDevUIInterface()) {
                        if (device instanceof BaseDev) {
                            datas.add(createSingleDevData((BaseDev) device));
                        }
                    }
                    sns.add(probeDev.getSn());
                }
            }
        }

        return sns.size(); // 设备数量按sn统计
    }

    /**
     * Row order matters: the banner goes first via handleEmptyDatas, devices follow, and the
     * empty-hint row is appended last only when the serial count is zero or less. The returned
     * count is that serial count.
     */
    @Override
    protected int handleDatasInThread(List<BaseHolderData> datas) {
        // 获取空提示数据
        handleEmptyDatas(datas);

        // 请求设备列表数据
        int resDevCount = fetchAllDevice(datas);
        if (resDevCount <= 0) {
            // 设备为空时，提示空数据
            datas.add(mEmptyData);
        }
        return resDevCount;
    }

    /**
     * The banner is appended after whatever the base class adds.
     */
    @Override
    protected void handleEmptyDatas(List<BaseHolderData> datas) {
        super.handleEmptyDatas(datas);
        datas.add(mBannerData);
    }

    /**
     * Builds one row from a device. The swipe menu comes from the device's swipe-action bits with
     * this fragment as the menu listener. The title falls back to the device's name resource when
     * the display name is empty, and the arrow shows only when the device data is valid. BranchDev
     * rows never get upgrade text or icon; other rows get them only when canUpgrade or
     * canMcbSlaveUpgrade holds, otherwise null and 0.
     */
    private DevListData createSingleDevData(@NonNull BaseDev dev) {
        DevListData data = new DevListData();
        data.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(dev.getSwipeActions(), this));
        data.extraObj = dev;
        data.icon = dev.getIconRid();
        data.iconColor = dev.getIconColorRid();
        data.title = UiUtils.Dev.getDevShowName(dev);
        if (SysUtils.Text.isEmpty(data.title)) {
            // 设备名称为空时使用默认名称
            data.title = ThemeManager.getString(dev.getNameRid());
        }
        data.desc = dev.getMajorDesc(getContext());
        data.richDesc = dev.getMinorDesc(getContext());
        data.showArrow = dev.checkDataValid();
        if (!(dev instanceof BranchDev)) {
            data.rightDesc = dev.canUpgrade() ? ThemeManager.getString(R.string.bsvw_comm_click_upgrade) : null;
            data.rightIcon = dev.canMcbSlaveUpgrade() ? R.drawable.bsvw_comm_upgrade : 0;
        }
        data.mItemClickListener = this;
        data.rightTextClickListener = mRightTextClickListener;
        data.rightIconClickListener = mRightIconClickListener;
        data.showLabel = false; // 如果需要显示标签，在此处添加

        return data;
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    /**
     * Sets up the title bar with an add button that opens CmpgAddDevFragment, and the empty-hint
     * row whose click opens smart config. It also builds four banner items whose uuid is their
     * index; even indices 0 and 2 use the _en drawable and odd ones the other.
     */
    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_dev_list));
        mCtrlBarHelper.setTitleColor(ThemeManager.getColor(R.color.comm_black_85));
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleActivity.startFragment(getContext(), CmpgAddDevFragment.class.getName());
            }
        });

        mEmptyData = new ListEmptyData();
        mEmptyData.desc = ThemeManager.getString(R.string.bsvw_config_search_device);
        mEmptyData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData item) {
                CmpgSmartConfigFragment.showThisPage(CmpgDevListFragment.this);
            }
        };

        mBannerData = new ListBannerData();
        for (int i = 0; i < 4; i++) {
            ListBannerItemData item = new ListBannerItemData();
            item.drawableRid = (i % 2 == 0) ? R.drawable.bsvw_comm_banner_aircon_en : R.drawable.bsvw_comm_banner_aircon;
            item.mClickListener = mBannerClickListener;
            item.uuid = i;
            mBannerData.mBanners.add(item);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_grayer));

        setItemDecoration(decoration);
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * Each registration here is undone by unRegisterEvent in onCompatPause, so onKitEventReceived
     * only runs while the page is resumed.
     */
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 200, 299);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1408);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, UpgradeEventMapper.KIT_DEV_UPGRADE_SUCCESS);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, UpgradeEventMapper.KIT_DEV_UPGRADE_PROGRESS);
    }

    /**
     * The checks run in a fixed order, and each one returns early. A probe device goes straight to
     * its control page. An unbound slave opens the bind dialog, where the clicked view's Integer
     * tag picks the master index and a toast appears when bound2Master reports waiting. A WifiDev
     * with last error -18 and no linkage support asks for a password and re-adds the device by
     * serial. Then a non-zero mapped display status shows a tip. Only after all these checks does
     * valid data open the control page; otherwise an obtaining-data alert appears.
     */
    @Override
    public void onItemClick(View v, final BaseHolderData item) {
        if (!(item.extraObj instanceof BaseDev)) {
            return;
        }

        final BaseDev dev = (BaseDev) item.extraObj;
        if (dev instanceof ProbeDev) {
            ((ProbeDev) dev).gotoControlPage(this, true);
            return;
        }

        if (dev instanceof Slave) {
            final Slave slave = (Slave) dev;
            if (slave.isUnBound()) {
                DialogFactory.showBindSlaveDialog(this, dev, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof Integer) {
                            int index = (int) v.getTag();
                            boolean bindWaiting = slave.bound2Master(index);
                            if (bindWaiting) {
                                AlertToast.showAlert(CmpgDevListFragment.this, ThemeManager.getString(R.string.bsvw_comm_binding));
                            }
                        }
                    }
                });
                return;
            }
        }

        if (dev instanceof WifiDev && ((WifiDev) dev).getLastError() == -18 && !dev.isSupportLnkg()) {
            // The serial is captured before the dialog opens, because the dialog callback needs it
            // for addDev.
            final long sn = dev.getSn();
            DialogFactory.showModifyPwdDialog(this, "",
                    ThemeManager.getString(R.string.bsvw_comm_password),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String pwd = (String) v.getTag();
                            // An empty password is rejected with an alert and the dialog callback
                            // returns without calling addDev.
                            if (SysUtils.Text.isEmpty(pwd)) {
                                AlertToast.showAlert(CmpgDevListFragment.this,
                                        ThemeManager.getString(R.string.bsvw_pwd_not_empty));
                                return;
                            }
                            UiShareData.sApiFactory.addDev(sn, pwd);
                        }
                    });
            return;
        }

        // The raw display status from the native layer is mapped through KitRs, and any non-zero
        // result blocks navigation and shows the device's major description as a tip.
        final int displayStat = Clib.jniCheckDevDisplayStat(dev.getHandle());
        final int mappedStat = KitRs.clibRsMap(displayStat);
        if (mappedStat != 0) {
            showDevTips(this, dev.getMajorDesc(getContext()).toString());
            return;
        }

        if (dev.checkDataValid()) {
            boolean result = dev.gotoControlPage(this, true);
            Log.Tools.i("control dev go to control page, result = %s", result);
        } else {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_comm_obtain_data));
        }
    }

    /**
     * Compares desc with localized strings, so it only matches text that came from the same
     * ThemeManager resources. Connecting text is swapped for the longer connecting tip, and online
     * text is replaced by the connecting text. Any other text is shown unchanged.
     */
    private void showDevTips(BaseFragment fragment, String desc) {
        if (desc.equals(ThemeManager.getString(R.string.bsvw_comm_connecting))) {
            desc = ThemeManager.getString(R.string.bsvw_comm_connecting_tips);
        } else if (desc.equals(ThemeManager.getString(R.string.bsvw_comm_online))) {
            desc = ThemeManager.getString(R.string.bsvw_comm_connecting);
        }
        AlertToast.showAlert(fragment, desc);
    }

    /**
     * Every event is logged first. The listed user events refresh the list unless the refresh
     * window set by mDelayRefreshMs is active or a swipe item is moving; in those cases only
     * mHasFilterEvent is set. Event 201 refreshes or flags, then falls through into the 1408 case.
     * There, a device with attribute bit 0x400 gets ctrlDevAttr with that bit and value 1, and a
     * centered tip is shown. Upgrade success refreshes after DELAY_UPGRADE_MS. Upgrade progress
     * refreshes at once without checking swipe state.
     */
    @Override
    public void onKitEventReceived(int eventid, int handle, int errid) {
        UiUtils.Dev.logKitEvent(this, eventid, handle, errid);

        switch (eventid) {
            case UserEventMapper.UE_DEV_AUTH_STAT:
            case UserEventMapper.UE_LOGIN_FAIL:
            case UserEventMapper.UE_DEV_LOGIN_OFFLINE:
            case UserEventMapper.UE_DEV_LOGIN_ONLINE:
            case UserEventMapper.UE_INFO_NOTIFY:
            case UserEventMapper.UE_NICKNAME_MODIFY_OK:
                // 如果设备在滑动过程中，只标记而不刷新ui
                if (BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) || mSwipeItemMoving) {
                    // 如果是在屏蔽刷新的时间内，就不刷新
                    mHasFilterEvent = true;
                    break;
                }

                refreshPageUi();
                break;

            case 201:
                if (!mSwipeItemMoving) {
                    refreshPageUi();
                } else {
                    // 如果设备在滑动过程中，只标记而不刷新ui
                    mHasFilterEvent = true;
                }
                // fall through
            case 1408: {
                // 设备带有0x400属性时，提示红外不匹配
                final BaseDev dev = UiShareData.sApiFactory.getDev(handle);
                // getDev may return null for a handle with no device, so the attribute check is
                // skipped in that case.
                if (dev != null &&
                        (dev.getDevAttr() & 0x400) != 0) {
                    dev.ctrlDevAttr(this, 0x400, 1);
                    AlertToast.showAlertCenter(
                            this, ThemeManager.getString(R.string.bsvw_ir_not_match_tip));
                }
            }
            break;

            case UpgradeEventMapper.KIT_DEV_UPGRADE_SUCCESS: {
                // 延迟提示设备更新成功并刷新列表
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(ThemeManager.getString(R.string.bsvw_config_dev_update_success));
                        refreshPageUi();
                    }
                }, DELAY_UPGRADE_MS);
            }
            break;

            case UpgradeEventMapper.KIT_DEV_UPGRADE_PROGRESS: {
                refreshPageUi();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Closes the swipe row before acting and ignores rows without a BaseDev. SwipeItemHelper
     * performs the chosen action, and a result of -32 or -31 shows the bsvw_not_auth_dev_tips
     * message; other results are only logged.
     */
    @Override
    public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuIndex, String clickTag) {
        holder.close(true);

        BaseHolderData holderData = holder.getBindData();
        if (holderData != null && holderData.extraObj instanceof BaseDev) {
            BaseDev dev = (BaseDev) holderData.extraObj;
            int result = SwipeItemHelper.getInstance().handleClickSwipeMenu(this, dev.getHandle(), dev, menuIndex);
            Log.Fragment.d("click the swipe_menu : " + dev + ",menuIndex = " + menuIndex + ",result = " + result);

            if (result == -32 || result == -31) {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
            }
        }
    }

    @Override
    protected void refreshBaseMustItems() {
        super.refreshBaseMustItems();
    }

}
