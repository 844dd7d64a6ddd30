/*
 * Shows a home-server device's live status as a two-column grid list: a summary panel, one row per
 * network port, then disk detail cells. The device is resolved and queried in initDatas, and a
 * 5-second Handler loop repeats that query while the page is resumed. Each reply arrives as kit
 * event 12, which reloads mStateInfo and calls refreshUi. refreshUi rebuilds the shared datas list
 * in a fixed order (panel, ports, disks) from holder objects that are reused between refreshes,
 * then hands it to the adapter. A one-time guide overlay and a pop-up menu round out the page.
 */
package com.galmevo.homeserver.ui;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.homeserver.R;
import com.galmevo.homeserver.dev.HomeServerDev;
import com.galmevo.homeserver.ui.holder.NetPortItemHolder.NetPortItemHolderData;
import com.galmevo.homeserver.ui.holder.NormalInfoHolder.NormalInfoHolderData;
import com.galmevo.homeserver.ui.holder.PanelHolder;
import com.galmevo.homeserver.ui.holder.PanelHolder.PanelHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDiskInfo;
import com.galmevo.wukit.data.ClibDevDiskItem;
import com.galmevo.wukit.data.ClibDevEthInfo;
import com.galmevo.wukit.data.ClibDevEthItem;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeServerFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Preference key for the guide overlay; it reads false until the overlay has been shown once,
     * after which true is saved.
     */
    public static final String  HSVR_SHOW_GUIDE = "is_homeserver_first";
    /**
     * Byte thresholds for getSpeedString; a speed is compared against them before being divided,
     * so each boundary value itself stays in the lower unit.
     */
    private final static float  KB_BOUNDARY = 1024;
    private final static String SPEED_B = " B/s";
    private final static String SPEED_KB = " KB/s";

    private final static float  MB_BOUNDARY = 1024 * 1024;
    private final static String SPEED_MB = " MB/s";
    /**
     * Column count of the grid; the panel uses it as its span size so it fills a whole row.
     */
    private final static int GRID_SPAN_ITEM = 2;
    private final static int MIN_ETH_NUM = 2;

    private final static float mHeightPercentScale = 0.74f;
    private final static int   DECIMAL = 2;

    /**
     * Letters appended to the disk name, one per disk, so at most eight disks are listed.
     */
    private final String[] WORDS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H"};
    /**
     * Poll interval in milliseconds between state queries while resumed.
     */
    private final int      mRefreshSpace = 5 * 1000;
    private List<BaseHolderData>                                 datas;
    private List<NetPortItemHolderData>                          mPortData;
    private List<NormalInfoHolderData>                           mNormalData;
    private BaseRecyclerAdapter                                  mAdapter;
    private HomeServerDev                                        mHomeServerDev;
    private ISharedPrf                                           mSharedPrf;
    private Handler mRefreshHandler;
    private DevStateInfo mStateInfo;

    public HomeServerFragment() {
        datas = new ArrayList<>();
        mPortData = new ArrayList<>();
        mNormalData = new ArrayList<>();
        // The no-argument Handler binds to the looper of the thread constructing the fragment, so
        // the refresh runnable runs on that thread.
        mRefreshHandler = new Handler();
    }

    private NormalInfoHolderData buildNormalHolderData(int icRes, String title, String subTitle) {
        NormalInfoHolderData normalData = new NormalInfoHolderData();
        normalData.mIcRes = icRes;
        normalData.mTitle = title;
        normalData.mSubTitle = subTitle;
        return normalData;
    }

    /**
     * Builds the four cells for one disk in display order: name with serial, usage (mCapacity
     * divided by 1024 with a G suffix), model, and temperature in the user's unit.
     */
    private List<NormalInfoHolderData> buildOneDiskData(String title, @NonNull ClibDevDiskItem item) {
        List<NormalInfoHolderData> rows = new ArrayList<>();
        rows.add(buildNormalHolderData(R.drawable.hsvr_ic_disk, title, item.mSerial));
        rows.add(buildNormalHolderData(R.drawable.hsvr_ic_usage, getString(R.string.hsvr_usage),
                String.valueOf(item.mCapacity / 1024) + "G"));
        rows.add(buildNormalHolderData(R.drawable.hsvr_ic_mode, getString(R.string.hsvr_mode), item.mModel));
        rows.add(buildNormalHolderData(R.drawable.hsvr_id_temp, getString(R.string.hsvr_temp), getDisplayTemp(item.mTemp)));
        return rows;
    }

    private int getBottomItemHeight() {
        return getResources().getDimensionPixelSize(R.dimen.hsvr_normal_item_height) * 2;
    }

    private String getDisplayTemp(int temp) {
        return UiUtils.TempHum.getDisplayTemp(temp) + UiUtils.TempHum.getTempUnit();
    }

    private int getEhtAdaptHeight() {
        return getResources().getDimensionPixelSize(R.dimen.hsvr_eth_height);
    }

    private int getPanelHeight() {
        return getResources().getDimensionPixelSize(R.dimen.hsvr_panel_def_height);
    }

    private String getSpeedString(int speed) {
        // A negative speed is shown as zero bytes per second rather than as a negative number.
        if (speed < 0) {
            return "0" + SPEED_B;
        }
        // Up to and including 1024 stays in B/s. For example 2048 gives 2048 / 1024 = 2 in KB/s,
        // and 1048576 is still KB/s (1024).
        if (speed <= KB_BOUNDARY) {
            return String.valueOf(speed) + SPEED_B;
        } else if (speed <= MB_BOUNDARY) {
            return SysUtils.Format.formatFloatAccuracy(speed / KB_BOUNDARY, DECIMAL) + SPEED_KB;
        }
        // Above one MiB the value is scaled to MB/s, e.g. 3145728 / 1048576 = 3, formatted to two
        // decimals.
        return SysUtils.Format.formatFloatAccuracy(speed / MB_BOUNDARY, DECIMAL) + SPEED_MB;
    }

    private PopMenuHelper mMenuHelper;
    /**
     * The help entry is added only when the device reports a FAQ URL; the reboot and detail
     * entries are always present, and the menu opens anchored to the tapped control-bar button.
     */
    private void initMoreMenu() {
        mMenuHelper = PopMenuHelper.buildInstance(this);
        mMenuHelper.addMenuItem(PopMenuHelper.MenuType.WIFI_REBOOT);
        if(mHomeServerDev.getFaqUrl() != null) {
            mMenuHelper.addMenuItem(PopMenuHelper.MenuType.HELP);
        }
        mMenuHelper.addMenuItem(PopMenuHelper.MenuType.DETAIL_INFO);
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuHelper.show(v);
            }
        });
    }

    /**
     * Reuses existing port holders by index so the adapter keeps the same objects across
     * refreshes; with no eth items two placeholder ports are shown with IP 0 and speed 0.
     */
    private void initOrRefreshNetPortHolder() {
        ClibDevEthItem[] ethItems = mStateInfo.mEthInfo.mItems;
        // When the items array is null, the loop still runs MIN_ETH_NUM times and every row takes
        // the placeholder branch.
        int ethNum = ethItems != null ? ethItems.length : MIN_ETH_NUM;
        String ethStr = getString(R.string.hsvr_eth);
        //初始化可用的数据源
        for (int i = 0; i < ethNum; i++) {
            NetPortItemHolderData portData;
            if (i < mPortData.size()) {
                portData = mPortData.get(i);
            } else {
                portData = new NetPortItemHolderData();
                mPortData.add(portData);
            }
            //无网口数据时展示默认值
            if(ethItems == null || i >= ethItems.length){
                refreshNetPortHolderData(portData, ethStr + i, 0, 0);
                continue;
            }
            ClibDevEthItem item =ethItems[i];
            // A port without a name falls back to the localized eth label plus its index, e.g.
            // index 1 becomes that label followed by "1"; the transmit rate is what the row shows
            // as speed.
            String netName = item.mName == null ? ethStr + i : item.mName;
            refreshNetPortHolderData(portData, netName, item.mIp, item.mTxRate);
        }
        //清理多余的数据
        if (mPortData.size() > ethNum) {
            // Drops holders left over from a refresh that had more ports, e.g. four cached holders
            // and three ports leaves the first three.
            mPortData = mPortData.subList(0, ethNum);
        }
    }

    /**
     * Rebuilds the disk cells from scratch each refresh and interleaves disks in pairs so the
     * two-column grid shows one disk per column, row by row.
     */
    private void initOrRefreshNormalHolderData() {
        mNormalData.clear();
        List<List<NormalInfoHolderData>> diskRows = new ArrayList<>();
        ClibDevDiskItem[] diskItems = mStateInfo.mDiskInfo.mItems;
        String diskString = getString(R.string.hsvr_disk_name);
        if (diskItems != null) {
            for (int i = 0; i < diskItems.length && i < WORDS.length; i++) {
                ClibDevDiskItem item = diskItems[i];
                List<NormalInfoHolderData> oneData = buildOneDiskData(diskString + WORDS[i], item);
                diskRows.add(oneData);
            }
        }

        List<NormalInfoHolderData> naturalOne = null;
        for (int i = 0; i < diskRows.size(); i++) {
            boolean firstOrder = (i % 2) == 0;
            if (firstOrder) {
                naturalOne = diskRows.get(i);
                // An odd final disk has no partner, so its four cells are appended alone; with
                // three disks the order is A0,B0,A1,B1,A2,B2,A3,B3 then C0..C3.
                if (i == diskRows.size() - 1) {
                    mNormalData.addAll(naturalOne);
                }
                continue;
            }

            // Runs only for odd i, after the even-indexed disk was stored in naturalOne, so
            // naturalOne is never null here.
            List<NormalInfoHolderData> list = diskRows.get(i);
            for (int j = 0; j < list.size(); j++) {
                mNormalData.add(naturalOne.get(j));
                mNormalData.add(list.get(j));
            }
        }
    }

    private PanelHolderData mPanelHolderData;
    /**
     * The panel holder is created once and updated in place on later refreshes.
     */
    private void initOrRefreshPanelHolder() {
        if(mPanelHolderData == null) {
            mPanelHolderData = new PanelHolderData();
            mPanelHolderData.mItemSpanSize = GRID_SPAN_ITEM;
        }

        ClibDevDiskInfo disks = mStateInfo.mDiskInfo;
        ClibDevEthInfo eths = mStateInfo.mEthInfo;
        int percent = 0;
        if(disks.mTotalCapacity != 0){
            // Rounds the used share to the nearest whole percent: used 2 of total 3 gives 66.67 +
            // 0.5 = 67.17, cast to 67; a zero total leaves 0 and avoids division by zero.
            percent = (int)(disks.mUsedCapacity * 100.0f / disks.mTotalCapacity + 0.5f);
        }
        // Each of the first two eth lines is marked active only when that port has valid data and
        // a non-zero IP.
        mPanelHolderData.setEthLine(0, isValidEthItem(eths, 0));
        mPanelHolderData.setEthLine(1, isValidEthItem(eths, 1));
        mPanelHolderData.mPercentValue = percent;
        mPanelHolderData.mLayoutHeight = getPanelHeight();

        mPanelHolderData.sn = mHomeServerDev.getSn();
        mPanelHolderData.fragment = this;
    }

    @Override
    protected boolean initDatas() {
        if(mHomeServerDev == null){
            BaseDev baseDev = getBaseDev();
            if(baseDev instanceof HomeServerDev){
                mHomeServerDev = (HomeServerDev) baseDev;
            }
        }
        if(mHomeServerDev != null){
            mHomeServerDev.queryStateInfo();
        }
        return mHomeServerDev != null;
    }

    @Override
    protected void initField() {
        mSharedPrf = StoreManager.getInstance().getDefaultSharedPrfInterface();
    }

    @Override
    protected void initView() {
        super.initView();

        mAdapter = SimpleAdapterHelper.recyclerAdapter();
        setAdapter(mAdapter);

        GridLayoutManager manager = new GridLayoutManager(getContext(), GRID_SPAN_ITEM);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        // Span sizes come from SimpleGridSpan over the adapter and the two-column count, which is
        // how the panel's mItemSpanSize takes effect.
        manager.setSpanSizeLookup(new SimpleGridSpan(mAdapter, GRID_SPAN_ITEM));
        setLayoutManager(manager);

        //线高0.5,垂直padding取hsvr_normal_item_padding
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext(), 0.5f);
        decoration.setVerticalPadding(getResources().getDimensionPixelSize(R.dimen.hsvr_normal_item_padding));
        setItemDecoration(decoration);
        mRecyclerView.setBackgroundColor(mMainColor);

        initMoreMenu();
    }

    /**
     * Static check shared with other callers: false for null info, invalid data, an index past the
     * item array, or an IP of zero.
     */
    public static boolean isValidEthItem(ClibDevEthInfo ethInfo, int ethIndex){
        if(ethInfo == null){
            return false;
        }
        if(!ethInfo.mDataValid) {
            return false;
        }
        return ethInfo.mItems != null && ethInfo.mItems.length > ethIndex && ethInfo.mItems[ethIndex].mIp != 0;
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        //取消定时刷新
        stopRefresh();
        // Unregistering here pairs with the registration in onCompatResume, so state events are
        // handled only while the page is visible.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        startRefresh();
        // Listens for event 12, the same code onKitEventReceived reacts to.
        ShareData.sKitEventDispatcher.registerEvent(this,mHandle, 12);
    }

    @Override
    public void onKitEventReceived(int event, int arg1, int arg2) {
        if(event == 12){
            // The event only signals that new state is ready; the data itself is read back from
            // the device.
            mStateInfo = mHomeServerDev.getStateInfo();
            refreshUi();
        }

    }

    private void refreshNetPortHolderData(@NonNull NetPortItemHolderData holderData, String tag, int ip, int speed) {
        holderData.mInterfaceName = tag == null ? "" : tag;
        holderData.mIpAddr = SysUtils.Format.formatIpAddr(ip);
        holderData.mSpeed = getSpeedString(speed);
        // Every port row takes its height from the same eth height resource.
        holderData.mLayoutItemHeight = getEhtAdaptHeight();
    }

    private boolean isDataValid() {
        return mStateInfo != null &&
                mStateInfo.mDiskInfo != null &&
                mStateInfo.mEthInfo != null;
    }

    /**
     * Returns without touching the adapter until state, disk info and eth info are all present;
     * otherwise the three sections are rebuilt in order and the adapter is fully refreshed.
     */
    private void refreshUi(){
        if (!isDataValid()) {
            return;
        }

        datas.clear();
        // 01 panel view
        initOrRefreshPanelHolder();
        datas.add(mPanelHolderData);
        // 02 net port
        initOrRefreshNetPortHolder();
        datas.addAll(mPortData);
        // 03 disk info
        initOrRefreshNormalHolderData();
        datas.addAll(mNormalData);
        mAdapter.updateData(datas);
        mAdapter.notifyDataSetChanged();
        // After the list is redrawn, the device's offline state is checked against the base
        // fragment's handling.
        checkDevOffline(mHomeServerDev);
    }

    /**
     * Each run queries the device again and re-posts itself, forming a loop that only stopRefresh
     * breaks.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            initDatas();
            mRefreshHandler.postDelayed(this,mRefreshSpace);
        }
    };

    /**
     * Adds a semi-transparent full-size overlay on the drawer layout, padded below the control
     * bar; tapping it removes it.
     */
    private void showGuideImg() {
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(0x99000000);
        imageView.setImageResource(R.drawable.hsvr_guide);
        imageView.setPadding(0, getDimens(com.galmevo.base.R.dimen.fmwk_control_bar_fit_sys), 0, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.removeView(imageView);
            }
        });
        mDrawerLayout.addView(imageView);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        setTitle(UiUtils.Dev.getDevShowName(mHomeServerDev));
        refreshUi();
    }

    @Override
    protected void refreshPageUi(boolean isLastFrag) {
        // Only when this is the last fragment is the cached state loaded and the guide considered,
        // shown once when the flag is unset and PanelHolder.isWujia() is true.
        if(isLastFrag) {
            if(mHomeServerDev != null) {
                mStateInfo = mHomeServerDev.getStateInfo();
                Boolean isShow = mSharedPrf.take(HSVR_SHOW_GUIDE, false);
                if(!isShow && PanelHolder.isWujia()) {
                    showGuideImg();
                    mSharedPrf.save(HSVR_SHOW_GUIDE, true);
                }
            }
        }
        // Calling the base last lets it proceed with mStateInfo already set.
        super.refreshPageUi(isLastFrag);
    }

    private void startRefresh(){
        //先停再开
        stopRefresh();
        mRefreshHandler.postDelayed(mRunnable, mRefreshSpace);
    }

    private void stopRefresh(){
        mRefreshHandler.removeCallbacks(mRunnable);
    }

    /**
     * 打开界面
     *
     * @param context
     * @param handle  设备句柄
     */
    public static void showThisPage(Context context, int handle) {
        // The handle is passed to SimpleActivity so the started fragment can find its device.
        SimpleActivity.startFragment(context, HomeServerFragment.class, handle);
    }
}
