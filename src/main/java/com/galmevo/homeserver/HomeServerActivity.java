/*
 * Shows a live status page for one home server device, chosen by the integer handle in the
 * launching intent's extras. onCreate looks up a SlaveStatInfo through CLib and finishes if the
 * result lacks disk or Ethernet info; otherwise a RecyclerView becomes the content view, and
 * initSubView gives it a two-span grid and does the first refreshUi. Each refreshUi rebuilds one
 * flat list: a single panel item, then one item per network port, then four info items per disk,
 * and hands that list to the adapter. Between onStart and onStop a Runnable on the Handler repeats
 * the lookup every 5000 ms and refreshes only when the new data is valid.
 */
package com.galmevo.homeserver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DiskInfo;
import com.ixnezo.clib.DiskItemInfo;
import com.ixnezo.clib.EthInfo;
import com.ixnezo.clib.EthItemInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.GuideDialog;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.homeserver.NetPortItemHolder.NetPortItemHolderData;
import com.galmevo.homeserver.NormalInfoHolder.NormalInfoHolderData;
import com.galmevo.homeserver.PanelHolder.PanelHolderData;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭服务器
 */
public class HomeServerActivity extends BaseActivity {

    /**
     * Number of grid columns. The panel item is given this full span, so it fills a whole row.
     */
    private static final int GRID_SPAN_ITEM = 2;

    /**
     * Unit suffixes that getSpeedString appends. Each starts with a space so the number and unit
     * stay apart.
     */
    private static final String SPEED_B = " B/s";
    private static final String SPEED_KB = " KB/s";
    private static final String SPEED_MB = " MB/s";

    /**
     * Thresholds in bytes per second, compared with the raw rate. A rate exactly equal to a
     * boundary still uses the smaller unit.
     */
    private static final float KB_BOUNDARY = 1024f;
    private static final float MB_BOUNDARY = 1024f * 1024f;

    /**
     * Digits after the decimal point passed to MyUtils.formatFloatAccuracy for KB/s and MB/s
     * values.
     */
    private static final int DECIMAL = 2;

    /**
     * Share of the container height that goes to the panel after the two bottom rows are taken
     * out. The port rows get what remains; getPanelHeight has a worked example.
     */
    private static final float mHeightPercentScale = 0.74f;

    //家庭服务器设备的Adapter
    private SimpleRecyclerAdapter mAdapter;

    //家庭服务器全局唯一的PanelHolder数据
    private PanelHolder.PanelHolderData mPanelHolderData;
    //家庭服务器的所有数据, 包含了PanelHolder, NetPortItem, NormalInfo数据.
    private List<BaseHolderData> datas = new ArrayList<>();

    /**
     * Device handle read from the intent's "handle" extra. It stays 0 when the intent or its
     * extras are missing, and every CLib and MyUtils lookup here uses it.
     */
    private int mHandle;
    //家庭服务器的信息
    private SlaveStatInfo mSlaveStatInfo;
    //网口数据
    private List<NetPortItemHolderData> mPortData = new ArrayList<>();
    //硬盘和温度同时都有数据, 总的信息列表
    private List<NormalInfoHolderData> mNormalData = new ArrayList<>();

    //根布局
    private RecyclerView mRecyclerView;

    /** 刷新时间间隔 */
    private final int mRefreshSpace = 5000;
    /** 全局handler */
    private Handler mRefreshHandler = new Handler();

    /** 菜单 */
    private PopMenu mMenu;

    /** 磁盘的通用单词大写字母组合, 假设最多就这8个磁盘 */
    private final String[] WORDS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H"};

    /** 最小的网口数量 */
    private static final int MIN_ETH_NUM = 2;

    /** 刷新的Runnable */
    private Runnable mRunnable = new Runnable() {
        // Reschedules itself after every run, whether or not the data was valid, so polling
        // continues until stopRefresh removes it. An invalid lookup keeps the last good
        // mSlaveStatInfo and leaves the list on screen unchanged.
        @Override
        public void run() {
            //获取新的数据
            SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(mHandle);
            if (isDataValid(slaveStatInfo)) {
                mSlaveStatInfo = slaveStatInfo;
                refreshUi(mSlaveStatInfo);
            }
            //循环执行任务
            mRefreshHandler.postDelayed(this, mRefreshSpace);
        }
    };

    @Override
    protected void initSubView() {
        super.initSubView();
        // The adapter must exist before the span lookup is built, because SimpleGridSpan is given
        // the adapter to size each item.
        mAdapter = new SimpleRecyclerAdapter();
        //网格2等分
        final GridLayoutManager manager = new GridLayoutManager(this, GRID_SPAN_ITEM);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // 按照item来决定占用的列数
        manager.setSpanSizeLookup(new SimpleGridSpan(mAdapter, GRID_SPAN_ITEM));
        SimpleItemDecoration decoration = new SimpleItemDecoration(this,
                0.5f);
        decoration.setVerticalPadding(getResources().getDimensionPixelSize(
                R.dimen.home_server_normal_item_padding));
        mRecyclerView.setBackgroundColor(main_color);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(decoration);

        // Both calls rely on mRecyclerView having been created in onCreate. refreshUi returns
        // early if mSlaveStatInfo was never set.
        initMoreMenu();
        refreshUi(mSlaveStatInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle must be read before the first lookup, which uses it.
        getExtraData();
        // On invalid first data no RecyclerView is created, so isPageValid stays false and onStart
        // neither posts polling nor sets the title while the activity finishes.
        if (initOrRefreshData()) {
            mRecyclerView = new RecyclerView(this);
            setContentView(mRecyclerView);
        } else {
            finish();
        }
        //引导页面
        if (Config.getInstance().getHomeServiceFirst() && ConfigUtils.isWujia()) {
            new GuideDialog(this).show();
            Config.getInstance().setHomeServiceFirst(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // startRefresh does its own isPageValid check, so no callback is posted when onCreate
        // finished early.
        startRefresh();
        if (isPageValid()) {
            refreshTitle();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the callback stops polling while the page is not visible; the next onStart
        // posts it again.
        stopRefresh();
    }

    /**
     * @Description 获取额外的数据
     */
    private void getExtraData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        mHandle = bundle.getInt("handle", 0);
    }

    /**
     * @return 获取到的数据是否有效
     * @Description 初始化或者刷新数据
     */
    private boolean initOrRefreshData() {
        // Stores the lookup only when it is valid, so a failed lookup keeps any earlier value. The
        // return tells onCreate whether to build the page.
        SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(mHandle);
        if (isDataValid(slaveStatInfo)) {
            mSlaveStatInfo = slaveStatInfo;
        }
        return isDataValid(slaveStatInfo);
    }

    /**
     * @Description 开始刷新信息
     */
    private void startRefresh() {
        if (isPageValid()) {
            // Removing first keeps a single pending callback even if onStart runs twice without
            // onStop. The first poll comes one full interval later, because initSubView has
            // already drawn the current data.
            stopRefresh();
            mRefreshHandler.postDelayed(mRunnable, mRefreshSpace);
        }
    }

    /**
     * @Description 停止刷新
     */
    private void stopRefresh() {
        mRefreshHandler.removeCallbacks(mRunnable);
    }

    /**
     * @param info 待测试合法性的对象
     * @return 传入的slaveStatInfo是否有效
     * @Description 判断传入的信息是否合法
     */
    private boolean isDataValid(SlaveStatInfo info) {
        // The arrays inside disk_info and eth_info may still be null; the builders below handle
        // those cases separately.
        return info != null && info.disk_info != null && info.eth_info != null;
    }

    /**
     * @return 页面是否处于合法状态,就是相关的对象是否合法
     * @Description
     */
    private boolean isPageValid() {
        return mRecyclerView != null;
    }

    /**
     * @Description 刷新标题
     */
    private void refreshTitle() {
        // The title is the device name looked up from the handle, refreshed each time the page
        // starts.
        setTitle(WuDev.getWuDevName(MyUtils.getDevByHandle(mHandle, false)));
    }

    /**
     * @param slaveStatInfo 新的设备数据信息
     * @Description 刷新UI
     */
    private void refreshUi(SlaveStatInfo slaveStatInfo) {
        // Called from initSubView and from the Runnable. Invalid input leaves the list as it was.
        if (!isDataValid(slaveStatInfo)) {
            return;
        }
        this.mSlaveStatInfo = slaveStatInfo;
        // The list is rebuilt in a fixed order: panel, then ports, then disk items. The adapter
        // gets the same list object each time and redraws every item.
        datas.clear();
        initOrRefreshPanelHolder();
        datas.add(mPanelHolderData);
        initOrRefreshNetPortHolder();
        datas.addAll(mPortData);
        initOrRefreshNormalHolderData();
        datas.addAll(mNormalData);
        mAdapter.updateData(datas);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @Description 初始化或者刷新仪表数据显示
     */
    private void initOrRefreshPanelHolder() {
        if (mPanelHolderData == null) {
            mPanelHolderData = new PanelHolderData();
            mPanelHolderData.mItemSpanSize = GRID_SPAN_ITEM;
        }

        DiskInfo diskInfo = mSlaveStatInfo.disk_info;
        EthInfo ethInfo = mSlaveStatInfo.eth_info;

        // Used percent rounded to the nearest integer, and 0 when the total is 0 so nothing is
        // divided by zero. For example, 300 used of 1000 gives 30.0 + 0.5, cast to 30; 2 of 3
        // gives 66.67 + 0.5, cast to 67.
        int usedPercent = diskInfo.total_capacity == 0 ? 0 : (int) (100.0f * diskInfo.used_capacity / diskInfo.total_capacity + 0.5f);
        // Only Ethernet items 0 and 1 are shown on the panel, as the two port icons in
        // PanelHolder.
        mPanelHolderData.setEthLine(0, ethInfo.isValidEthItem(0));
        mPanelHolderData.setEthLine(1, ethInfo.isValidEthItem(1));
        mPanelHolderData.mPercentValue = usedPercent;
        // The height is recomputed on every refresh, so the panel follows the current container
        // height.
        mPanelHolderData.mLayoutHeight = getPanelHeight();
        mPanelHolderData.SN = mSlaveStatInfo.sn;
    }

    /**
     * @Description 初始化或者刷新网口数据显示
     */
    private void initOrRefreshNetPortHolder() {
        EthInfo ethInfo = mSlaveStatInfo.eth_info;
        EthItemInfo[] ethItemInfos = ethInfo.eth_item;

        // A null port array still yields two placeholder rows, while an empty array yields none.
        int ethCount = ethItemInfos != null ? ethItemInfos.length : MIN_ETH_NUM;

        String ethName = getString(R.string.home_server_eth);
        NetPortItemHolderData holderData;
        for (int index = 0; index < ethCount; index++) {
            // Existing holder objects are reused by position so that only their fields change;
            // extra ones are appended.
            if (index < mPortData.size()) {
                holderData = mPortData.get(index);
            } else {
                holderData = new NetPortItemHolderData();
                mPortData.add(holderData);
            }

            if (ethItemInfos != null && index < ethItemInfos.length) {
                EthItemInfo portInfo = ethItemInfos[index];
                // A missing name falls back to the localized Ethernet label plus the index, for
                // example label + "0" for the first port.
                refreshNetPortHolderData(holderData, portInfo.name != null ? portInfo.name : ethName + index, portInfo.ip, portInfo.tx_rate);
            } else {
                // Reached only when the array is null: the placeholder gets ip 0 and rate 0, and
                // so shows 0 B/s.
                refreshNetPortHolderData(holderData, ethName + index, 0, 0);
            }
        }

        //删除多余的网口数据
        if (mPortData.size() > ethCount) {
            // Keeps only the first ethCount entries, so a port that disappeared between refreshes
            // drops out of the list.
            mPortData = mPortData.subList(0, ethCount);
        }
    }

    /**
     * @Description 初始化或者刷新硬盘信息
     */
    private void initOrRefreshNormalHolderData() {
        // Disk items are rebuilt from scratch on each refresh, unlike port items, which are
        // reused.
        mNormalData.clear();

        List<List<NormalInfoHolderData>> cache = new ArrayList<>();
        DiskItemInfo[] diskItemInfos = mSlaveStatInfo.disk_info.disk_item;
        String diskName = getString(R.string.home_server_disk_name);

        if (diskItemInfos != null) {
            //当前的硬盘是按照数据中的顺序展示
            for (int index = 0; index < diskItemInfos.length && index < WORDS.length; index++) {
                DiskItemInfo diskItemInfo = diskItemInfos[index];
                cache.add(buildOneDiskData(diskName + WORDS[index], diskItemInfo));
            }
        }

        List<NormalInfoHolderData> cacheTmp = null;
        boolean diskPart;
        // 两个硬盘一组交叉排列成两列, 最后剩下的单个硬盘单独加入
        for (int index = 0; index < cache.size(); index++) {
            diskPart = index % 2 == 0;
            if (diskPart) {
                cacheTmp = cache.get(index);
                if (index == cache.size() - 1) {
                    mNormalData.addAll(cacheTmp);
                }
            } else {
                List<NormalInfoHolderData> tmp = cache.get(index);
                // Loops over the odd disk's size and reads the same positions from the previous
                // disk. buildOneDiskData always makes four items, so both lists have the same
                // length.
                for (int i = 0; i < tmp.size(); i++) {
                    mNormalData.add(cacheTmp.get(i));
                    mNormalData.add(tmp.get(i));
                }
            }
        }
    }

    /**
     * @param name     硬盘的名称
     * @param diskItem 硬盘的数据
     * @return 硬盘和温度
     * @Description 创建一个硬盘的完整数据
     */
    private List<NormalInfoHolderData> buildOneDiskData(String name, @NonNull DiskItemInfo diskItem) {
        List<NormalInfoHolderData> info = new ArrayList<>();
        info.add(buildNormalHolderData(R.drawable.home_server_ic_disk, name, diskItem.serial));
        // Capacity is divided by 1024 in integer arithmetic before the "G" suffix, so 3000 shows
        // as "2G".
        info.add(buildNormalHolderData(R.drawable.home_server_ic_usage, getString(R.string.home_server_usage), String.valueOf(diskItem.capacity / 1024) + "G"));
        info.add(buildNormalHolderData(R.drawable.home_server_ic_mode, getString(R.string.home_server_mode), diskItem.model));
        info.add(buildNormalHolderData(R.drawable.home_server_id_temp, getString(R.string.home_server_temp), getDisplayTemp(diskItem.temp)));
        return info;
    }

    /**
     * @param icRes    图片资源ID
     * @param title    主标题
     * @param subTitle 副标题
     * @return 创建一个新的NormalInfoHolderData
     * @Description 创建一个新的NormalInfoHolderData
     */
    private NormalInfoHolderData buildNormalHolderData(int icRes, String title, String subTitle) {
        NormalInfoHolderData data = new NormalInfoHolderData();
        data.mIcRes = icRes;
        data.mTitle = title;
        data.mSubTitle = subTitle;
        return data;
    }


    /**
     * @param holderData 以太网holder数据信息
     * @param name       名称
     * @param ip         原始的ip信息
     * @param rate       速率
     * @Description 刷新以太网接口信息
     */
    private NetPortItemHolderData refreshNetPortHolderData(@NonNull NetPortItemHolderData holderData, String name, int ip, int rate) {
        // A null name becomes empty text, so the holder's null check does not keep an old title.
        holderData.mInterfaceName = name != null ? name : "";
        holderData.mIpAddr = MyUtils.getIpString(ip);
        holderData.mSpeed = getSpeedString(rate);
        // Every port row gets the same height: the space left under the panel, from
        // getEhtAdaptHeight.
        holderData.mLayoutItemHeight = getEhtAdaptHeight();
        return holderData;
    }

    /**
     * @param rate 原始的数据大小, 传入当前的流量, 字节/s
     * @return 根据数据的多少, 自适应的调整流量的大小, 自动显示KB/s 或者 M/s
     * @Description 测试方便获取字符串形式的网速
     */
    private String getSpeedString(int rate) {
        // Negative rates show as 0 B/s.
        if (rate < 0) {
            return "0" + SPEED_B;
        }

        // The int rate is compared with float thresholds. 1024 stays "1024 B/s", 1025 becomes
        // about 1.00 KB/s, and 1048576 is still KB/s (1024 KB/s). Above that the value is in MB/s;
        // 2097152, for example, gives 2 MB/s formatted to DECIMAL places.
        if (rate <= KB_BOUNDARY) {
            return String.valueOf(rate) + SPEED_B;
        } else if (rate <= MB_BOUNDARY) {
            float kbSpeed = (rate * 1.0f) / 1024;
            return MyUtils.formatFloatAccuracy(kbSpeed, DECIMAL) + SPEED_KB;
        } else {
            float mbSpeed = (rate * 1.0f) / (1024 * 1024);
            return MyUtils.formatFloatAccuracy(mbSpeed, DECIMAL) + SPEED_MB;
        }
    }

    /**
     * @Description 初始化右上角的更多菜单信息
     */
    private void initMoreMenu() {
        addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built once, on the first tap, and then reused. dev and wudev are
                // captured at that moment, and later taps do not look them up again.
                if (mMenu == null) {
                    mMenu = new PopMenu(HomeServerActivity.this);
                    final DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                    final WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    mMenu.addItem(new PopMenuItem(R.drawable.ic_remote_reboot, getString(R.string.dev_reroot)));
                    // 设备有帮助链接时才显示帮助菜单
                    if (ConfigUtils.supportFAQ && wudev != null && wudev.getWudevFaqUrl(dev) != null) {
                        mMenu.addItem( new PopMenuItem(R.drawable.more_menu_help, getString(R.string.sys_settings_help)));
                    }
                    mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));

                    mMenu.setOnItemClickListener(new PopMenuItemClickListener() {

                        @Override
                        public void onItemClick(String itemTitle) {
                            // Without a device or its type, none of the items does anything.
                            if (dev == null || wudev == null) {
                                return;
                            }

                            // Items are told apart by their visible title, compared with the same
                            // string resources used to create them.
                            if (getString(R.string.dev_reroot).equals(itemTitle)) {
                                CustomSlidDialog.msgDevRebootDialog(HomeServerActivity.this, mHandle, MyUtils.formatSnShow(dev.sn)).show();
                            } else if (getString(R.string.dev_info_title).equals(itemTitle)) {
                                UIHelper.showCommDevInfoActivity(HomeServerActivity.this, mHandle);
                            } else if (getString(R.string.sys_settings_help).equals(itemTitle)) {
                                UIHelper.showWebViewPage(HomeServerActivity.this, wudev.getWudevFaqUrl(dev), getString(R.string.sys_settings_help));
                            }
                        }
                    });
                }
                mMenu.show(v);
            }
        });
    }

    /**
     * @return 温度带单位同时显示
     * @Description 当前的温度数据转为带单位的温度
     */
    private String getDisplayTemp(int temp) {
        return MyUtils.getDisplayTemp(this, temp) + MyUtils.getTempUintString(this);
    }

    /**
     * @return 获取面板的高度
     * @Description 获取面板的高度
     */
    private int getPanelHeight() {
        // When SystemInfo reports no positive container height, a fixed dimension is used instead.
        int containerHeight = SystemInfo.getInstance().getContainerHeight();
        if (containerHeight <= 0) {
            return getResources().getDimensionPixelSize(R.dimen.home_server_panel_def_height);
        }
        // Example: a 1000 px container with bottom rows of 100 px each gives (1000 - 200) * 0.74 +
        // 0.5 = 592.5, cast to 592.
        return (int) (((containerHeight - getBottomItemHeight()) * mHeightPercentScale + 0.5f));
    }

    /**
     * @return 底部cells高度总和
     * @Description 底部cells高度总和
     */
    private int getBottomItemHeight() {
        // Two rows of normal info items are reserved below the panel and port rows.
        return getResources().getDimensionPixelSize(R.dimen.home_server_normal_item_height) * 2;
    }

    /**
     * @return 获取的网口高度需要就算面板的高度和底边的高度
     * @Description 获取的网口高度需要就算面板的高度和底边的高度
     */
    private int getEhtAdaptHeight() {
        int containerHeight = SystemInfo.getInstance().getContainerHeight();
        if (containerHeight <= 0) {
            return getResources().getDimensionPixelSize(R.dimen.control_width_default2);
        }
        //以同比列的 mHeightPercentScale的方式计算
        return containerHeight - getPanelHeight() - getBottomItemHeight();
    }
}
