/*
 * Shows a device's state as a grouped, expandable list and keeps it current while the page is
 * visible. On resume it starts a repeating state query every 5 seconds and subscribes to kit
 * events with ids 0–99 for the device, and for its master when the device is a Slave. State-notify
 * events rebuild the list from the device's latest state info, which the device's detail-info
 * interface packs into groups. Groups and children marked invisible are removed unless the first
 * child of the first group has been tapped seven times. Pausing cancels the query loop and the
 * event subscription.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.UserEventMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息
 */
public class CmpgDeviceInfoFragment extends BaseListFragment implements KitEventHandler {
    /** 循环查询设备状态的间隔（毫秒）*/
    private static final int REFRESH_INTERVAL_TIME = 5000;
    /** 最大彩蛋点击次数（条目全部显示）*/
    private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 7;
    /** 开始彩蛋点击的最小值*/
    private static final int DEVICE_DEBUG_INFO_DISPLAY_MIN_COUNTER = DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER - 4;

    private BaseDev mDev;
    private DetailInfoInterface mDeviceInfoImpl;
    private IItemClickListener<BaseHolderData> mPaintedEggClick;

    /**
     * 本地调试信息可见
     */
    private boolean mPaintedEggVisible = false;
    /**
     * Tap count for the hidden-info unlock; it is never reset, so taps after the seventh do
     * nothing.
     */
    private int mLocalCounter;

    /**
     * 循环刷新数据
     */
    private void doLoopQueryInfo() {
        // Runs before posting so that work queued by an earlier resume is dropped and only one
        // query loop runs.
        removeAllPost();
        // A delay of 0 makes the first query run at once, with later ones every
        // REFRESH_INTERVAL_TIME ms.
        postLoop(new Runnable() {

            @Override
            public void run() {
                // mDev stays null when initDatas found no device for the handle.
                if (mDev != null) {
                    mDev.queryStateInfo();
                }
            }
        }, 0, REFRESH_INTERVAL_TIME);
    }

    /**
     * 过滤列表<br>
     *     有一些列表的子项被隐藏起来了，这是做一些过滤操作
     * @param pinfoGroupDatas 所要过滤的列表
     */
    private void filterGroupList(List<DetailInfoGroupData> pinfoGroupDatas) {
        // Once unlocked, every group and child is shown unfiltered.
        if (mPaintedEggVisible) {
            return ;
        }

        for (int i = 0; i < pinfoGroupDatas.size(); i++) {
            DetailInfoGroupData data = pinfoGroupDatas.get(i);
            if (data.mInvisible) {// 隐藏的分组
                // The i-- makes the element that shifted into index i get checked next. With
                // [hiddenA, hiddenB, C], removing A sets i to -1, the loop brings it back to 0,
                // and B is then removed too.
                pinfoGroupDatas.remove(i--);
                continue;
            }

            List<BaseHolderData> childDatas = data.getChildList();
            // 剔除分组中的隐藏的子项
            for (int j = 0; j < childDatas.size(); j++) {
                // Every child is cast to DetailInfoChildData, so any other holder type here throws
                // ClassCastException.
                DetailInfoChildData childData = (DetailInfoChildData) childDatas.get(j);
                if (childData.mInvisible) {
                    childDatas.remove(j--);
                }
            }
            // 子项都没了？那这个分组也别显示了
            if (childDatas.size() == 0) {
                // A group whose children were all hidden is dropped as well.
                pinfoGroupDatas.remove(i--);
                continue;
            }
            data.setChildList(childDatas);
        }
    }

    /**
     * 根据新数据刷新界面
     * @param info 最新数据
     */
    private void refreshList(DevStateInfo info) {
        List<DetailInfoGroupData> infoGroupDatas = new ArrayList<>();
        if (info != null && mDeviceInfoImpl != null) {
            // The interface fills the empty list in place.
            mDeviceInfoImpl.packDetailInfoToListData(info, infoGroupDatas);

            if (infoGroupDatas.size() > 0 && infoGroupDatas.get(0).getChildList().size() > 0){
                // The unlock listener goes only on the first child of the first group, and it is
                // attached before filtering.
                infoGroupDatas.get(0).getChildList().get(0).mItemClickListener = mPaintedEggClick;
            }
        }

        // 剔除不需要显示的子项
        filterGroupList(infoGroupDatas);

        // When info or the interface is null, an empty list is still passed, which clears the
        // display.
        updateListDatas(infoGroupDatas);
    }

    /**
     * 显示彩蛋按钮剩余显示点击次数
     *
     * @param nLast
     *            剩余点击次数
     */
    private void showLastClickToast(int nLast) {
        // Puts the remaining count into the string resource where "XX" appears.
        showAlert(getStringSafely(R.string.bsvw_dev_info_click_prompt).replace("XX", String.valueOf(nLast)));
    }

    public static void showThisPage(Context context, int handle) {
        SimpleActivity.startFragment(context, CmpgDeviceInfoFragment.class, handle);
    }

    @Override
    protected boolean initDatas() {
        // Looks up the device by the handle passed to showThisPage.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev != null) {
            mDev = baseDev;
            mDeviceInfoImpl = mDev.getDetailInfoInterface();
        }
        // A false return leads to onInitDataFailed.
        return mDeviceInfoImpl != null ;
    }

    @Override
    protected void initField() {
        mPaintedEggClick = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData holderData) {
                // With MIN 3 and MAX 7, taps 1–3 are silent, taps 4, 5 and 6 show 3, 2 and 1
                // remaining, and tap 7 reveals the hidden items.
                mLocalCounter += 1;

                // 计数次数满足要求，显示隐藏的分组和子项
                if (mLocalCounter == DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
                    mPaintedEggVisible = true;
                    refreshList(mDev.getStateInfo());
                } else if (mLocalCounter > DEVICE_DEBUG_INFO_DISPLAY_MIN_COUNTER
                        && mLocalCounter < DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
                    showLastClickToast(DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER - mLocalCounter);
                }
            }
        };
    }

    @Override
    protected void initView() {
        super.initView();

        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        setItemDecoration(new SimpleItemDecoration(getContext()));
        setTitle(UiUtils.Dev.getDevShowName(mDev));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        removeAllPost();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        doLoopQueryInfo();
        checkDevOffline();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        if (mDev instanceof Slave) {
            // For a Slave, events on its master's handle also trigger offline checks and list
            // refreshes here.
            ShareData.sKitEventDispatcher.registerEvent(this, ((Slave) mDev).getMasterHandle(), 0, 99);
        }
    }

    @Override
    protected void onInitDataFailed() {
        showAlert("需重写BaseDev.getDetailInfoInterface()");

        super.onInitDataFailed();
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errno){
        switch (eventId) {
            case UserEventMapper.UE_LOGIN_FAIL:
            case UserEventMapper.UE_DEV_LOGIN_OFFLINE:
            case UserEventMapper.UE_DEV_LOGIN_ONLINE:
            case UserEventMapper.UE_INFO_NOTIFY:
                checkDevOffline();
                break;
            case UserEventMapper.UE_STATE_NOTIFY:
                // Rebuilds the list from the device's stored state, which the query loop keeps
                // requesting.
                refreshList(mDev.getStateInfo());
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshPageUi(boolean watingDialog) {
        super.refreshPageUi(watingDialog);

        // The list is rebuilt only when watingDialog is true.
        if (watingDialog) {
            refreshList(mDev.getStateInfo());
        }
    }
}
