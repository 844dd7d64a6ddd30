/*
 * Shows the current state of one air-conditioner device above a grid of six control buttons.
 * initDatas looks the device up by mHandle. refreshPageUi then writes the set temperature, mode
 * and room temperature and rebuilds the button list, reusing existing item objects. A click passes
 * the item's type to mCmdHandler, whose doAction toggles power whatever the type. While the page
 * is resumed it listens for kit event 4 on its handle and hands it to the command handler's
 * refresh.
 */
package com.galmevo.xyaircon.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleOnEndScrollListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.xyaircon.R;
import com.galmevo.xyaircon.data.ClibXyAirconStat;
import com.galmevo.xyaircon.dev.XyAirconDev;

import java.util.ArrayList;
import java.util.List;

public class XyAirconControlFragment extends BaseFragment implements IItemClickListener<BaseHolderData>,
KitEventHandler {
    /**
     * Button type ids: each is stored as a grid item's mOriData, picks that item's icon and is
     * passed as the command id on click.
     */
    private static final int SF_CTRL_TYPE_TEMP_ASC = 1;
    private static final int SF_CTRL_TYPE_POWER = 2;
    private static final int SF_CTRL_TYPE_MODE = 3;
    private static final int SF_CTRL_TYPE_TEMP_DESC = 4;
    private static final int SF_CTRL_TYPE_LOCK = 5;
    private static final int SF_CTRL_TYPE_SET = 6;

    private XyAirconDev mXyDev;

    private TextView mTempTv;
    private TextView mMmodeTv;
    private TextView mRoomTempTv;

    private RecyclerView mCtrlList;
    private BaseRecyclerAdapter mCtrlListAdapter;
    /**
     * Kept across refreshes so getCtrlDataFromList can find and update existing items instead of
     * creating new ones.
     */
    private List<BaseHolderData> mCtrlDataList = new ArrayList<>();

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmdId, boolean longClick, Object datas) {
            // Ignores cmdId, longClick and datas: every call flips power from its current state.
            mXyDev.setPower(!mXyDev.isPowerOn());
        }

        @Override
        public void doRefresh() {
            // Redraws only when the device is still found; otherwise the page keeps its last
            // values.
            if (initDatas())
                refreshPageUi(false);
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.xyac_fragment_control);
    }

    @Override
    protected boolean initDatas() {
        XyAirconDev dev = (XyAirconDev) UiShareData.sApiFactory.getDev(mHandle);
        // When the lookup fails the previous mXyDev is kept, but false is still returned.
        if (dev != null) {
            mXyDev = dev;
        }
        return dev != null;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mTempTv = (TextView) findViewById(R.id.xyac_temp_tv);
        mMmodeTv = (TextView) findViewById(R.id.xyac_mode_tv);
        mRoomTempTv = (TextView) findViewById(R.id.xyac_room_temp_tv);
        mCtrlList = (RecyclerView) findViewById(R.id.xyac_control_list);
        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();
        // Three columns, so the six buttons form two rows of three.
        GridLayoutManager layout = new GridLayoutManager(getContext(), 3);
        layout.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));
        mCtrlList.setLayoutManager(layout);
        // With no item animator, items rebound on each refresh change without animation.
        mCtrlList.setItemAnimator(null);
        mCtrlList.setAdapter(mCtrlListAdapter);
        mCtrlList.addOnScrollListener(new SimpleOnEndScrollListener(mCtrlList) {
            @Override
            public void onEndScroll(boolean end) {
            }
        });
    }

    @Override
    protected void refreshPageUi(boolean force) {
        super.refreshPageUi(force);
        refreshSata();
        initOrRefreshCtrlList();
    }

    private void refreshSata() {
        // Without a status block nothing is written and the labels keep their previous text.
        if (mXyDev.mInfo.mStat == null)
            return;
        setTemp();
        setMode();
        // Integer division by 10 drops the remainder before formatting: 256 becomes 25.
        mRoomTempTv.setText(UiUtils.TempHum.getCentTempDesc(mXyDev.mInfo.mStat.mRoomTemp / 10, 0));
    }

    private void setMode() {
        // Modes other than these three leave the mode label unchanged.
        switch (mXyDev.mInfo.mStat.mMode) {
            case ClibXyAirconStat.XY_MODE_CONSTTEMP:
                mMmodeTv.setText(getString(R.string.xyac_const_temp));
                break;
            case ClibXyAirconStat.XY_MODE_SMART:
                mMmodeTv.setText(getSmartDesp());
                break;
            case ClibXyAirconStat.XY_MODE_HOLIDAY:
                // Only the low 8 bits of mRemainTime are used, so 0x0134 gives 0x34, that is 52,
                // passed to durationFormatMinute.
                mMmodeTv.setText(getString(R.string.xyac_holiday) + UiUtils.TimeEnh.durationFormatMinute(mXyDev.mInfo.mStat.mRemainTime & 0xFF, true));
                break;
        }
    }
    
    private String getSmartDesp() {
        String del = getString(R.string.xyac_intell);
        if (mXyDev.mInfo.mSmartMode == null)
            return del;
        // Smart sub-modes 0, 1 and 2 each append their own label after two spaces; any other
        // value, or no smart-mode data, gives the plain label.
        switch (mXyDev.mInfo.mSmartMode.mMode) {
            case 0:
                return del + "  " + getString(R.string.xyac_one_seven);
            case 1:
                return del + "  " + getString(R.string.xyac_five_two);
            case 2:
                return del + "  " + getString(R.string.xyac_five_one_one);
            default:
                return del;
        }
    }

    private void setTemp() {
        // Power off overrides the mode and shows the power-off text. With power on, the mode picks
        // which temperature field is shown, and an unknown mode leaves the label as it was.
        if (mXyDev.isPowerOn()) {
            switch (mXyDev.mInfo.mStat.mMode) {
                case ClibXyAirconStat.XY_MODE_CONSTTEMP:
                    mTempTv.setText(UiUtils.TempHum.getCentTempDesc(mXyDev.mInfo.mStat.mConsTemp, 0));
                    break;
                case ClibXyAirconStat.XY_MODE_SMART:
                    mTempTv.setText(UiUtils.TempHum.getCentTempDesc(mXyDev.mInfo.mStat.mCurTemp, 0));
                    break;
                case ClibXyAirconStat.XY_MODE_HOLIDAY:
                    mTempTv.setText(UiUtils.TempHum.getCentTempDesc(mXyDev.mInfo.mStat.mHolidayTemp, 0));
                    break;
            }
        } else {
            mTempTv.setText(R.string.xyac_power_off);
        }
    }

    private int getXyCtrlPanelIc(int type) {
        switch (type) {
            case SF_CTRL_TYPE_TEMP_ASC:
                return R.drawable.xyac_control_temp_asc;
            case SF_CTRL_TYPE_POWER:
                return R.drawable.xyac_control_on;
            case SF_CTRL_TYPE_MODE:
                return R.drawable.xyac_control_model;
            case SF_CTRL_TYPE_TEMP_DESC:
                return R.drawable.xyac_control_temp_desc;
            case SF_CTRL_TYPE_LOCK:
                return mXyDev.getIsLock() ? R.drawable.xyac_control_unlocked : R.drawable.xyac_control_locked;
            case SF_CTRL_TYPE_SET:
                return R.drawable.xyac_control_set;
        }
        // Any type not listed falls back to the grey icon.
        return R.drawable.xyac_on_grey;
    }

    private void initOrRefreshCtrlList() {
        // The new list is built before mCtrlDataList is cleared because each lookup searches the
        // old list; clearing first would create fresh items every time. The order added here is
        // the grid order.
        List<BaseHolderData> newData = new ArrayList<>();
        newData.add(getCtrlDataFromList(SF_CTRL_TYPE_TEMP_ASC));
        newData.add(getCtrlDataFromList(SF_CTRL_TYPE_POWER));
        newData.add(getCtrlDataFromList(SF_CTRL_TYPE_MODE));
        newData.add(getCtrlDataFromList(SF_CTRL_TYPE_TEMP_DESC));
        newData.add(getCtrlDataFromList(SF_CTRL_TYPE_LOCK));
        newData.add(getCtrlDataFromList(SF_CTRL_TYPE_SET));
        mCtrlDataList.clear();
        mCtrlDataList.addAll(newData);
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    private XyacCtrlHolderData getCtrlDataFromList(int type) {
        for (BaseHolderData holder : mCtrlDataList) {
            // mOriData holds the boxed type set when the item was created, so unboxing matches by
            // value.
            if ((Integer) holder.mOriData == type) {
                ((XyacCtrlHolderData) holder).mImgRes = getXyCtrlPanelIc(type);
                // Only the icon is refreshed on reuse, which lets the lock icon follow getIsLock;
                // mEnable stays as first set.
                holder.notifyDataChanged();
                return (XyacCtrlHolderData) holder;
            }
        }

        XyacCtrlHolderData newItem = new XyacCtrlHolderData();
        newItem.mOriData = type;
        newItem.mImgRes = getXyCtrlPanelIc(type);
        newItem.mItemClickListener = this;
        // Only power is live: the handler sends power for every control, the others stay disabled.
        newItem.mEnable = type == SF_CTRL_TYPE_POWER;

        return newItem;
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Registration lasts only from resume to pause, so no events are handled while the page is
        // hidden.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        super.onCompatResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        // mOriData is the button type, which becomes the command id.
        int type = (int) data.mOriData;
        mCmdHandler.onHappened(type, data.extraObj);
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int sn) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, sn);
        // Every event is logged, but only event 4, the one registered in onCompatResume, triggers
        // a refresh.
        switch (eventId) {
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
        }
    }
}
