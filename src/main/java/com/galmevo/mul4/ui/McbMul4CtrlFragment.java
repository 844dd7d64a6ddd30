/*
 * Shows the control panel for a four-sensor slave device: a two-column grid of temperature,
 * humidity, noise and CO2 items above a pager of hourly curves for the same four types. initDatas
 * takes the device's McbMul4Info, and initView builds the grid before the curve pager. While
 * resumed, the fragment listens for kit event 4 and hands it to onRefreshDataAndUiEvent.
 * refreshPageUi pushes the shared mMul4Info into all four items and into the visible curve.
 * Tapping an item moves the pager, and selecting a page updates the title and the selected flags,
 * so grid position i and page i must hold the same type.
 */
package com.galmevo.mul4.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mul4.R;
import com.galmevo.mul4.data.ClibMcbMul4Value;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.dev.McbMul4Slave;
import com.galmevo.mul4.ui.adapter.CurvePagerAdapter;
import com.galmevo.mul4.ui.adapter.Mul4CurveHelper;
import com.galmevo.mul4.ui.holder.Mul4StatHolderData;
import com.galmevo.mul4.ui.holder.Mul4StatItemDecoration;
import com.galmevo.mul4.ui.view.SimpleIndicator;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.List;

public class McbMul4CtrlFragment extends BaseFragment implements KitEventHandler {
    // 子设备
    private McbMul4Info mMul4Info;
    /**
     * Value array of the device info; initDatas fails if it is null, though the shown code does
     * not read it afterwards.
     */
    private ClibMcbMul4Value[] mMul4Values;

    // 数据项
    private Mul4StatHolderData mItemTemp;
    /**
     * These four items are also the entries of mStatList, so calling setData on them updates the
     * rows the grid shows.
     */
    private Mul4StatHolderData mItemWet;
    private Mul4StatHolderData mItemNoise;
    private Mul4StatHolderData mItemCo2;

    private RecyclerView mRvStat;
    private TextView mTvCurveTitle;
    private ViewPager mVpCurve;
    private SimpleIndicator mSilCurve;

    @Override
    protected void setContent() {
        setContentView(R.layout.mul4_ctrl_fragment);
    }

    /**
     * Returns false if the device is not a McbMul4Slave, or if its info or that info's value array
     * is null; the fields are assigned only along the successful path.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (!(dev instanceof McbMul4Slave)) {
            return false;
        }
        McbMul4Slave slave = (McbMul4Slave) dev;

        // Stays false unless both the info and its value array are non-null.
        boolean isInitSuccess = false;
        McbMul4Info mul4Info = slave.getMul4Info();
        if (mul4Info != null) {
            mMul4Info = mul4Info;
            ClibMcbMul4Value[] mul4Values = mMul4Info.mValue;
            if (mul4Values != null) {
                mMul4Values = mul4Values;
                isInitSuccess = true;
            }
        }

        return isInitSuccess;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mRvStat = (RecyclerView) findViewById(R.id.rcv_jd_stat);
        mTvCurveTitle = (TextView) findViewById(R.id.tv_jd_curve_title);
        mVpCurve = (ViewPager) findViewById(R.id.vp_jd_curve);
        mSilCurve = (SimpleIndicator) findViewById(R.id.sil_jd_indicator);

        // Order matters: initCurveView ends with onCurvePageChange(0), which reads mStatList, so
        // the grid must be built first or that call throws a NullPointerException.
        initRecycler();
        initCurveView();
    }

    //------------------------------------------------------------------------------
    // 生命周期

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        // Unregisters on pause, pairing with the registration in onCompatResume, so refresh events
        // stop while the page is not in front.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        // Registers for event code 4 with the device handle before the base resume runs;
        // onKitEventReceived handles only this code.
        ShareData.sKitEventDispatcher.registerEvent(this, getHandle(), 4);

        super.onCompatResume();
    }

    @Override
    public void onKitEventReceived(int what, int arg1, int arg2) {
        // Any other event code is ignored.
        switch (what) {
            case 4:
                onRefreshDataAndUiEvent();
                break;
        }
    }

    //------------------------------------------------------------------------------
    // 刷新页面
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 更新四个数据项
        mItemTemp.setData(mMul4Info);
        mItemWet.setData(mMul4Info);
        mItemNoise.setData(mMul4Info);
        mItemCo2.setData(mMul4Info);

        // 更新曲线图
        Mul4CurveHelper curveHelper = mCurveHelperList.get(mVpCurve.getCurrentItem());
        // Only the curve on the visible page is rebuilt here; the other pages are rebuilt when
        // selected, through onCurvePageChange.
        curveHelper.updateCurve(mMul4Info);

        // 检查设备是否离线
        checkDevOffline();
    }

    //------------------------------------------------------------------------------
    // 曲线图与小圆点指示器
    private List<Mul4CurveHelper> mCurveHelperList;
    private void initCurveView() {
        // Helper order matches mStatList order (temp, humidity, noise, CO2), because a page index
        // is used to index both lists.
        List<Mul4CurveHelper> helperList = new ArrayList<>();
        helperList.add(new Mul4CurveHelper(getContext(), Mul4CurveHelper.TYPE_TEMP));
        helperList.add(new Mul4CurveHelper(getContext(), Mul4CurveHelper.TYPE_HUM));
        helperList.add(new Mul4CurveHelper(getContext(), Mul4CurveHelper.TYPE_NOISE));
        helperList.add(new Mul4CurveHelper(getContext(), Mul4CurveHelper.TYPE_CO2));
        mCurveHelperList = helperList;

        CurvePagerAdapter pagerAdapter = new CurvePagerAdapter();
        pagerAdapter.updateCurves(helperList);
        mVpCurve.setAdapter(pagerAdapter);

        // The selected dot is opaque white; Integer.MAX_VALUE is 0x7FFFFFFF, white with alpha
        // 0x7F, so unselected dots are about half transparent.
        mSilCurve.setSelectedColor(0xFFFFFFFF);
        mSilCurve.setNormalColor(Integer.MAX_VALUE);
        mSilCurve.setLayoutY(0.94f);
        mSilCurve.setViewPager(mVpCurve);

        mVpCurve.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                onCurvePageChange(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // ViewPager does not report its initial page through onPageSelected, so page 0 is applied
        // by hand: its curve is drawn, the title is set and the temperature item is marked
        // selected.
        onCurvePageChange(0);
    }

    /**
     * pageIndex indexes both mCurveHelperList and mStatList, so the two lists must have the same
     * length and order.
     */
    private void onCurvePageChange(int pageIndex) {
        // 刷新曲线
        Mul4CurveHelper helper = mCurveHelperList.get(pageIndex);
        // Rebuilds this page's curve from the latest info each time the page becomes current.
        helper.updateCurve(mMul4Info);
        // 更新标题
        mTvCurveTitle.setText(mStatList.get(pageIndex).getCurveTitle());
        // 更新选中状态
        for (int i = 0; i < mStatList.size(); i++) {
            Mul4StatHolderData statData = mStatList.get(i);
            // Exactly one item, the one at pageIndex, ends up selected; each item is notified so
            // the grid redraws its state.
            statData.isSelectedItem = (i == pageIndex);
            statData.notifyDataChanged();
        }
    }

    //------------------------------------------------------------------------------
    // 底部数据项
    private List<Mul4StatHolderData> mStatList;

    /**
     * Only temperature has a variable unit, which is formatted into both the curve title and the
     * item title.
     */
    private Mul4StatHolderData buildTempDataItem() {
        String tempUnit = UiUtils.TempHum.getTempUnit();
        String summary = String.format(getStringSafely(R.string.mul4_temp_curve), tempUnit);
        String title = String.format(getStringSafely(R.string.mul4_temp), tempUnit);
        return new Mul4StatHolderData(Mul4CurveHelper.TYPE_TEMP, summary, title,
                getStringSafely(R.string.mul4_alarm_temp_high),
                getStringSafely(R.string.mul4_alarm_temp_low),
                R.drawable.mul4_img_temp);
    }

    private Mul4StatHolderData buildWetDataItem() {
        String summary = getStringSafely(R.string.mul4_hum_curve);
        String title = getStringSafely(R.string.mul4_hum);
        return new Mul4StatHolderData(Mul4CurveHelper.TYPE_HUM, summary, title,
                getStringSafely(R.string.mul4_alarm_hum_high),
                getStringSafely(R.string.mul4_alarm_hum_low),
                R.drawable.mul4_img_wet);
    }

    /**
     * Noise passes the same alarm string in both alarm slots, and the CO2 builder below does the
     * same.
     */
    private Mul4StatHolderData buildNoiseDataItem() {
        String summary = getStringSafely(R.string.mul4_noise_curve);
        String title = getStringSafely(R.string.mul4_noise);
        return new Mul4StatHolderData(Mul4CurveHelper.TYPE_NOISE, summary, title,
                getStringSafely(R.string.mul4_alarm_noise),
                getStringSafely(R.string.mul4_alarm_noise),
                R.drawable.mul4_img_noise);
    }

    private Mul4StatHolderData buildCo2DataItem() {
        String summary = getStringSafely(R.string.mul4_co2_curve);
        String title = getStringSafely(R.string.mul4_co2);
        return new Mul4StatHolderData(Mul4CurveHelper.TYPE_CO2, summary, title,
                getStringSafely(R.string.mul4_alarm_co2),
                getStringSafely(R.string.mul4_alarm_co2),
                R.drawable.mul4_img_co2);
    }

    /**
     * Builds the four stat items, gives each a click listener that moves the pager, and shows them
     * in a 2-column grid.
     */
    private void initRecycler() {
        List<Mul4StatHolderData> dataList = new ArrayList<>(4);
        mItemTemp = buildTempDataItem();
        dataList.add(mItemTemp);

        mItemWet = buildWetDataItem();
        dataList.add(mItemWet);

        mItemNoise = buildNoiseDataItem();
        dataList.add(mItemNoise);

        mItemCo2 = buildCo2DataItem();
        dataList.add(mItemCo2);

        mStatList = dataList;
        for (Mul4StatHolderData holderData : mStatList) {
            holderData.mItemClickListener = new IItemClickListener<BaseHolderData>() {

                @Override
                public void onItemClick(View v, BaseHolderData data) {
                    // The item's position in mStatList is the page index, because the lists share
                    // one order; the smooth scroll then fires onPageSelected and so
                    // onCurvePageChange.
                    int index = mStatList.indexOf(data);
                    mVpCurve.setCurrentItem(index, true);
                }
            };
        }

        BaseRecyclerAdapter adapter = SimpleAdapterHelper.recyclerAdapter();
        adapter.updateData(dataList);

        // Two columns lay the four items out as a 2 × 2 grid.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        mRvStat.setLayoutManager(layoutManager);
        // With no item animator, the notify calls made on every page change redraw the items
        // without change animations.
        mRvStat.setItemAnimator(null);
        mRvStat.setAdapter(adapter);
        mRvStat.addItemDecoration(new Mul4StatItemDecoration());
    }
}
