/*
 * Shows the devices of one branch, or the slaves of one master device, as a list with a summary
 * bar of online, total and status counts above it. handleDatasInThread builds one row per device
 * UI interface. It stores the distinct serials, the online count and the OR of the attribute bits
 * under mSyncLock. refreshBaseMustItems then copies that snapshot and fills the summary bar
 * through setTopStateText. Kit events are received only between onCompatResume and onCompatPause,
 * and lead to refreshPageUi or, while a swipe is moving, to mHasFilterEvent being set. Row taps,
 * upgrade taps and swipe-menu picks are all passed to DevListHelper.
 */
package com.galmevo.community.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.BaseSyncListFragment;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.helper.DevListHelper;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.ProbeEventMapper;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类型的设备列表.
 *
 */
public class CmtyDevTypeFragment extends BaseSyncListFragment
        implements OnSwipeMenuItemClickListener, KitEventHandler {

    /**
     * Bundle keys that showThisPage writes and initField reads back, so both sides must keep the
     * same strings.
     */
    private static final String KEY_DEV_BRANCH_ID = "dtf.k.branch_id";
    private static final String KEY_DEV_DEV_SN = "dtf.k.dev_sn";

    /**
     * Wait in milliseconds between the upgrade-success event and the alert plus refresh it
     * triggers.
     */
    private static final int DELAY_UPGRADE_MS = 1000;
    //子设备分支所有设备综合属性
    private int mBranchDevAttr = 0;

    /**
     * Only set when the shared api factory is a CmntyApiFactory; if it stays null, initDatas
     * returns false.
     */
    private CmntyInterface mCmntyInterface;
    private DevRecordData mDevRecordData;
    /**
     * Guards mOnlineNum, mBranchDevAttr and mExistDevSns together, so a refresh never mixes values
     * from two different list builds.
     */
    private final Object mSyncLock = new Object();
    /**
     * Distinct serials of the devices that produced at least one row in the last build; its size
     * is the device count shown on the scan and unbind pages.
     */
    private List<Long> mExistDevSns = new ArrayList<>();
    /**
     * Counts devices, not rows: a device with three UI interfaces that is online adds one here.
     */
    private volatile int mOnlineNum = 0;

    private LinearLayout mLlTop;
    private TextView mTxtLeft;
    private TextView mTxtRight;
    private TextView mTxtCenter;
    private View mViewLine;

    /**
     * A non-zero mDevSn selects the slave list of that master; a zero mDevSn selects the device
     * list of the branch named by mBranchId.
     */
    private String mBranchId;
    private long mDevSn;

    /**
     * Shared by the whole row and the right icon, so both open the device through
     * DevListHelper.onClickItem.
     */
    private IItemClickListener<DevListData> mOnItemClickListener = new IItemClickListener<DevListData>() {
        @Override
        public void onItemClick(View view, DevListData data) {
            if (data.extraObj instanceof BaseDev) {
                // 处理点击事件
                DevListHelper.getHelper().onClickItem(CmtyDevTypeFragment.this, (BaseDev) data.extraObj, true);
            }
        }
    };

    /**
     * Only the right text of a row starts the upgrade flow.
     */
    private IItemClickListener<DevListData> mRightTextClickListener = new IItemClickListener<DevListData>() {
        @Override
        public void onItemClick(View view, DevListData data) {
            if (data.extraObj instanceof BaseDev) {
                // 处理点击事件
                DevListHelper.getHelper().onClickDevUpgrade(CmtyDevTypeFragment.this, (BaseDev) data.extraObj);
            }
        }
    };

    /**
     * Builds the normal row for one device and wires this page's listeners into it. The label flag
     * comes from the community interface, so mCmntyInterface must already be set, which initDatas
     * ensures.
     */
    private DevListData createSingleDevData(@NonNull BaseDev dev) {
        DevListData devListData = DevListHelper.getHelper().createNormalDevData(getContext(), dev, this);
        // 设置界面相关信息
        devListData.mItemClickListener = mOnItemClickListener;
        devListData.rightTextClickListener = mRightTextClickListener;
        devListData.rightIconClickListener = mOnItemClickListener;
        devListData.showLabel = mCmntyInterface.hasLabel(dev);
        return devListData;
    }

    /**
     * Fills the summary bar. The center text is always shown, and the row holding the left and
     * right texts depends on which of online and total are non-empty. With both empty the row is
     * hidden. With only total set, only the right text shows and the divider is hidden. With only
     * online set, only the left text shows. With both set, the left text, the divider and the
     * right text are all shown.
     */
    private void setTopStateText(@NonNull String statData, String online, String total) {
        mTxtCenter.setVisibility(View.VISIBLE);
        mTxtCenter.setText(SysUtils.Text.stringNotNull(statData));
        if (SysUtils.Text.isEmpty(online) && SysUtils.Text.isEmpty(total)) {
            mLlTop.setVisibility(View.GONE);
        } else if (SysUtils.Text.isEmpty(online) && !SysUtils.Text.isEmpty(total)) {
            mLlTop.setVisibility(View.VISIBLE);
            mTxtRight.setText(total);
            mTxtRight.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.GONE);
            mTxtLeft.setVisibility(View.GONE);
        } else if (!SysUtils.Text.isEmpty(online) && SysUtils.Text.isEmpty(total)) {
            mLlTop.setVisibility(View.VISIBLE);
            mTxtLeft.setText(online);
            mTxtLeft.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.GONE);
            mTxtRight.setVisibility(View.GONE);
        } else {
            mLlTop.setVisibility(View.VISIBLE);
            mTxtLeft.setText(online);
            mTxtLeft.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.VISIBLE);
            mTxtRight.setText(total);
            mTxtRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts this fragment in a SimpleActivity. The title goes under "bf.k.title", which initField
     * reads back, along with the branch id and master serial. Pass devSn 0 to list a branch
     * instead of a master's slaves.
     */
    public static void showThisPage(@NonNull BaseFragment fm, @NonNull String title,
                                    String branchId, long devSn) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("bf.k.title", title);
        bundle.putString(KEY_DEV_BRANCH_ID, branchId);
        bundle.putLong(KEY_DEV_DEV_SN, devSn);
        SimpleActivity.startFragment(fm.getContext(), CmtyDevTypeFragment.class, bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_fragment_dev_type);
    }

    /**
     * Rebuilds the row list and returns the number of distinct devices added. A serial is recorded
     * only when at least one of its UI interfaces that is a BaseDev yields a non-null row, and
     * only then does it count toward the online total. Serials already seen are skipped, so a
     * duplicate device adds no second set of rows.
     */
    @Override
    protected int handleDatasInThread(List<BaseHolderData> items) {
        Set<Long> allAddDevs = new HashSet<>();
        int onlineNum = 0;
        int attr = 0;
        // Only this master path skips unbound slaves and leaves attr at 0, which is fine because
        // the summary for a non-zero mDevSn does not read the attribute bits.
        if (mDevSn != 0L) {
            // 主设备下的子设备
            BaseDev devBr = UiShareData.sApiFactory.getDev(mDevSn);
            if (devBr instanceof Master) {
                NickNameHelper.getHelper().startCheckOrgName(this, devBr);
                // 获取子设备列表
                List<Slave> slaves = ((Master) devBr).getAllSlaves();
                if (!SysUtils.Arrays.isEmpty(slaves)) {
                    // 子设备排序
                    Collections.sort(slaves,
                            DevListHelper.getHelper().getSlaveComparator());
                    for (Slave item : slaves) {
                        long devSn = item.getSn();
                        // Skips a serial that already produced rows, so the same device is neither
                        // listed nor counted twice.
                        if (allAddDevs.contains(devSn)) {
                            continue;
                        }
                        if (!(item instanceof BaseDev) || item.isUnBound()) {
                            continue;
                        }
                        // 获取所有设备UI接口
                        List<DevUiInterface> uiInterfaces = ((BaseDev) item).getDevUIInterface();
                        // Tracks whether this device contributed any row; a device whose
                        // interfaces are all skipped or null is left out of the counts and of
                        // mExistDevSns.
                        boolean isDevAdd = false;
                        if (!SysUtils.Arrays.isEmpty(uiInterfaces)) {
                            for (DevUiInterface devInft : uiInterfaces) {
                                if (!(devInft instanceof BaseDev)) {
                                    continue;
                                }
                                DevListData devListData = createSingleDevData((BaseDev) devInft);
                                if (devListData != null) {
                                    items.add(devListData);
                                    isDevAdd = true;
                                }
                            }
                        }
                        if (isDevAdd) {
                            allAddDevs.add(devSn);
                            if (item.isOnline()) {
                                onlineNum++;
                            }
                        }
                    }
                }
            }
        } else {
            // 分支下的设备
            BranchDev branchDev = UiShareData.sApiFactory.getBranchDevs(mBranchId);
            // A missing branch leaves the list empty, and the counts below are stored as zero.
            if (null != branchDev) {
                List<BaseDev> devList = branchDev.getDevList();
                NickNameHelper.getHelper().startCheckOrgName(this, devList);
                if (!SysUtils.Arrays.isEmpty(devList)) {
                    // 设备排序
                    Collections.sort(devList,
                            DevListHelper.getHelper().getDevComparator());
                    for (BaseDev item : devList) {
                        long devSn = item.getSn();
                        if (allAddDevs.contains(devSn)) {
                            continue;
                        }
                        // 获取所有设备UI接口
                        List<DevUiInterface> uiInterfaces = item.getDevUIInterface();
                        boolean isDevAdd = false;
                        if (!SysUtils.Arrays.isEmpty(uiInterfaces)) {
                            for (DevUiInterface devInft : uiInterfaces) {
                                if (!(devInft instanceof BaseDev)) {
                                    continue;
                                }
                                DevListData devListData = createSingleDevData((BaseDev) devInft);
                                if (devListData != null) {
                                    items.add(devListData);
                                    isDevAdd = true;
                                }
                            }
                        }
                        if (isDevAdd) {
                            allAddDevs.add(devSn);
                            // ORs the attribute bits of every listed device. For example, devices
                            // with 0x10 and 0x200 give 0x210, which refreshBaseMustItems later
                            // tests mask by mask.
                            attr |= item.getDevAttr();
                            if (item.isOnline()) {
                                onlineNum++;
                            }
                        }
                    }
                }
            }
        }
        // Publishes all three results in one locked block so refreshBaseMustItems reads a matching
        // count, attribute set and serial list.
        synchronized (mSyncLock) {
            mOnlineNum = onlineNum;
            mBranchDevAttr = attr;
            mExistDevSns.clear();
            mExistDevSns.addAll(allAddDevs);
        }
        return allAddDevs.size();
    }

    @Override
    protected void handleEmptyDatas(List<BaseHolderData> items) {
        super.handleEmptyDatas(items);
    }

    /**
     * Takes the community interface and the record data from shared singletons. Returns true only
     * when the interface is present and the branch id is non-empty.
     */
    @Override
    protected boolean initDatas() {
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        }
        mDevRecordData = ShareData.sDataManager.getRecordTypeData();
        return null != mCmntyInterface && !SysUtils.Text.isEmpty(mBranchId);
    }

    /**
     * Reads back the arguments written by showThisPage. getLong yields 0 when the serial key is
     * absent, which selects the branch path.
     */
    @Override
    protected void initField() {
        String title = mExtra.getString("bf.k.title");
        mBranchId = mExtra.getString(KEY_DEV_BRANCH_ID);
        mDevSn = mExtra.getLong(KEY_DEV_DEV_SN);
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(title));
        }
    }

    /**
     * Looks up the summary bar views that setTopStateText depends on. It then installs the
     * recycler adapter and a divider decoration using the theme's black 20 colour.
     */
    @Override
    protected void initView() {
        super.initView();
        mLlTop = (LinearLayout) findViewById(R.id.ll_dev_type_top);
        mTxtLeft = (TextView) findViewById(R.id.txt_dev_type_left);
        mTxtRight = (TextView) findViewById(R.id.txt_dev_type_right);
        mTxtCenter = (TextView) findViewById(R.id.txt_dev_type_center);
        mViewLine = findViewById(R.id.view_dev_type_line);
        //adapter
        setAdapter(SimpleAdapterHelper.recyclerAdapter());

        // 添加分割线
        SimpleItemDecoration decor = new SimpleItemDecoration(getContext());
        decor.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(decor);
    }

    /**
     * Unregisters from the kit dispatcher so no refresh is requested while the page is paused;
     * onCompatResume registers again.
     */
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * Registers for four event ranges and two single ids each time the page resumes, matching the
     * unregister in onCompatPause.
     */
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 200, 299);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 100, 199);
        // 设备升级成功
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 106);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 105);
    }

    /**
     * Chooses how to react to each kit event. Info notifications refresh unless a swipe is moving.
     * Ids 1 to 5 and the community events are also held back while
     * BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) is true; a held-back event only
     * sets mHasFilterEvent. Id 105 always refreshes at once.
     */
    @Override
    public void onKitEventReceived(int eventId, int devType, int devHdl) {
        UiUtils.Dev.logKitEvent(this, eventId, devType, devHdl);
        switch (eventId) {
            case ProbeEventMapper.PE_INFO_NOTIFY:
                if (!mSwipeItemMoving) {
                    refreshPageUi();
                } else {
                    mHasFilterEvent = true;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) && !mSwipeItemMoving) {
                    refreshPageUi();
                } else {
                    mHasFilterEvent = true;
                }
                break;
            case 105:
                refreshPageUi();
                break;
            // 设备升级成功
            case 106:
                // Shows the success alert and refreshes DELAY_UPGRADE_MS (1000 ms) after the event
                // rather than immediately.
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(ThemeManager.getString(R.string.bsvw_config_dev_update_success));
                        refreshPageUi();
                    }
                }, DELAY_UPGRADE_MS);
                break;
            case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
            case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
            case CmntyEventMapper.CME_CMNTY_CREATE_FAIL:
            case CmntyEventMapper.CME_CMNTY_DEL_FAIL:
            case CmntyEventMapper.CME_CMNTY_EDIT_NAME_FAIL:
            case CmntyEventMapper.CME_CMNTY_JOIN_OK:
            case CmntyEventMapper.CME_CMNTY_JOIN_FAIL:
            case CmntyEventMapper.CME_CMNTY_RECYCLED:
                // Community events call refreshPageUi(true), while the events above call it with
                // no argument.
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) && !mSwipeItemMoving) {
                    refreshPageUi(true);
                } else {
                    mHasFilterEvent = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the swipe menu first and then passes the bound device and the chosen menu position to
     * DevListHelper. Rows whose data is not a BaseDev are ignored.
     */
    @Override
    public void onMenuItemClick(BaseSwipeHolder holder, int adapterPos, int menuPos, String tag) {
        holder.close(true);
        BaseHolderData holderData = holder.getBindData();
        if (holderData != null && holderData.extraObj instanceof BaseDev) {
            final BaseDev remote = (BaseDev) holderData.extraObj;

            DevListHelper.getHelper().handleSwipeItem(this, remote, menuPos);
        }
    }

    /**
     * Fills the summary bar from the snapshot stored by handleDatasInThread. Two special branch
     * ids show only a device count: with online and total passed as null, setTopStateText hides
     * the side texts. Other pages combine the record data for the stored serials with the online
     * count.
     */
    @Override
    protected void refreshBaseMustItems() {
        super.refreshBaseMustItems();
        int onlineNum;
        int devAttr;
        List<Long> devSns = new ArrayList<>();
        // Copies the shared values under the lock, then formats text outside it so the lock is not
        // held during UI work.
        synchronized (mSyncLock) {
            devSns.addAll(mExistDevSns);
            onlineNum = mOnlineNum;
            devAttr = mBranchDevAttr;
        }
        // 扫描设备界面
        if ("branch.ProbeBranchDev".equals(mBranchId)) {
            // Scan page: only the center line with the number of distinct devices is shown, and
            // the method returns before any record data is read.
            setTopStateText(ThemeManager.getString(
                    R.string.cmty_state_scan_dev_format, devSns.size()),
                    null, null);
            return;
        }
        // 解绑列表界面
        if ("branch.MacbeeUnbindSlave".equals(mBranchId)) {
            // Unbind page: the same count-only layout as the scan page, using the unbind format
            // string.
            setTopStateText(ThemeManager.getString(
                    R.string.cmty_state_unbind_dev_format, devSns.size()),
                    null, null);
            return;
        }
        // Record counts are looked up only for the serials listed in the last build.
        DevRecordData.Record record = mDevRecordData.getRecordData(devSns);
        // For a branch, the masks are tested in a fixed order and the first match wins. With attr
        // 0x210, the 0x200 test matches before 0x30 is checked, so the status-count layout is
        // used.
        if (mDevSn == 0) {
            // 插座
            if ((devAttr & 0x200) != 0) {
                setTopStateText(ThemeManager.getString(
                        R.string.cmty_stat_eplug_format, record.getStatusNum()),
                        ThemeManager.getString(
                                R.string.cmty_stat_online_format, onlineNum),
                        ThemeManager.getString(
                                R.string.cmty_stat_total_format, record.getTotalNum()));
            } else if ((devAttr & 0x30) != 0) {
                setTopStateText(ThemeManager.getString(
                        R.string.cmty_stat_online_format, onlineNum),
                        null,
                        ThemeManager.getString(
                                R.string.cmty_stat_total_format, record.getTotalNum()));
            } else if ((devAttr & 0xc) != 0) {
                // 安防
                setTopStateText(ThemeManager.getString(
                        R.string.cmty_stat_security_format, record.getStatusNum()),
                        ThemeManager.getString(
                                R.string.cmty_stat_online_format, onlineNum),
                        ThemeManager.getString(
                                R.string.cmty_stat_total_format, record.getTotalNum()));
            } else if ((devAttr & 3) != 0) {
                // 温控
                setTopStateText(ThemeManager.getString(
                        R.string.cmty_stat_temp_ctrl_format, record.getStatusNum()),
                        ThemeManager.getString(
                                R.string.cmty_stat_online_format, onlineNum),
                        ThemeManager.getString(
                                R.string.cmty_stat_total_format, record.getTotalNum()));
            } else {
                // No tested bit is set, for example when the list is empty and attr is 0, so only
                // online and total counts are shown.
                setTopStateText(ThemeManager.getString(
                        R.string.cmty_stat_online_format, onlineNum),
                        null,
                        ThemeManager.getString(
                                R.string.cmty_stat_total_format, record.getTotalNum()));
            }
        } else {
            // Slave lists of a master always use the online and total layout, since attr was not
            // collected for them.
            setTopStateText(ThemeManager.getString(
                    R.string.cmty_stat_online_format, onlineNum),
                    null,
                    ThemeManager.getString(
                            R.string.cmty_stat_total_format, record.getTotalNum()));
        }
    }
}
