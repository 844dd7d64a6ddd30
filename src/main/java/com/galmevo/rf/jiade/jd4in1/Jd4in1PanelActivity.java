/*
 * Shows live readings of one RF slave as four stat tiles in a two-column grid plus one swipeable
 * curve per reading, keeping the tile selection, the curve title and the visible curve in step.
 * onCreate reads the handle and validates the device's private data before inflating the layout,
 * and closes with an offline toast if that fails. initSubView finds the views, builds the tiles,
 * then the curve pages, and selects page 0. The tile list and the curve helper list share one
 * order, so a position in either refers to the same reading. Resume and device-update callbacks
 * copy the latest info into all tiles and into the current curve.
 */
package com.galmevo.rf.jiade.jd4in1;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.RFJd4in1Info;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SimpleIndicatorLib;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.rf.jiade.jd4in1.adapter.CurvePagerAdapter;
import com.galmevo.rf.jiade.jd4in1.adapter.JdCurveHelper;
import com.galmevo.rf.jiade.jd4in1.holder.JdStatHolder;
import com.galmevo.rf.jiade.jd4in1.holder.JdStatItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class Jd4in1PanelActivity extends BaseActivity {
    private RecyclerView mRvStat;
    private ViewPager mVpCurve;
    private TextView mTvCurveTitle;
    private SimpleIndicatorLib mSilCurve;

    private int mHandle;
    private Slave mSlave;
    /**
     * Private data of the slave. It is replaced only when a lookup succeeds, so after a failed
     * lookup it still holds the previous reading.
     */
    private RFJd4in1Info m4in1Info;

    private JdStatHolder.JdStatHolderData mItemTemp;
    private JdStatHolder.JdStatHolderData mItemWet;
    private JdStatHolder.JdStatHolderData mItemNoise;
    private JdStatHolder.JdStatHolderData mItemCo2;

    private List<JdStatHolder.JdStatHolderData> mStatList;
    private List<JdCurveHelper> mCurveHelperList;

    /**
     * Formats both the curve title and the tile text with the current temperature unit string, so
     * they follow the unit setting at build time.
     */
    private JdStatHolder.JdStatHolderData buildTempDataItem() {
        String tempUnit = MyUtils.getTempUintString(this);
        String curveTitle = String.format(getString(R.string.rf_jiade_4in1_temp_curve), tempUnit);
        String text = String.format(getString(R.string.rf_jiade_4in1_temp), tempUnit);
        return new JdStatHolder.JdStatHolderData(0,
                curveTitle,
                text,
                getString(R.string.rf_jiade_4in1_alarm_temp_high),
                getString(R.string.rf_jiade_4in1_alarm_temp_low),
                R.drawable.jd_img_temp
        );
    }

    private JdStatHolder.JdStatHolderData buildWetDataItem() {
        return new JdStatHolder.JdStatHolderData(2,
                getString(R.string.rf_jiade_4in1_hum_curve),
                getString(R.string.rf_jiade_4in1_hum),
                getString(R.string.rf_jiade_4in1_alarm_hum_high),
                getString(R.string.rf_jiade_4in1_alarm_hum_low),
                R.drawable.jd_img_wet
        );
    }

    /**
     * Noise has one alarm text, which is given for both alarm arguments; buildCo2DataItem does the
     * same.
     */
    private JdStatHolder.JdStatHolderData buildNoiseDataItem() {
        return new JdStatHolder.JdStatHolderData(1,
                getString(R.string.rf_jiade_4in1_noise_curve),
                getString(R.string.rf_jiade_4in1_noise),
                getString(R.string.rf_jiade_4in1_alarm_noise),
                getString(R.string.rf_jiade_4in1_alarm_noise),
                R.drawable.jd_img_noise
        );
    }

    private JdStatHolder.JdStatHolderData buildCo2DataItem() {
        return new JdStatHolder.JdStatHolderData(3,
                getString(R.string.rf_jiade_4in1_co2_curve),
                getString(R.string.rf_jiade_4in1_co2),
                getString(R.string.rf_jiade_4in1_alarm_co2),
                getString(R.string.rf_jiade_4in1_alarm_co2),
                R.drawable.jd_img_co2
        );
    }

    private void getExtraData() {
        Bundle budleData = getIntent().getExtras();
        if (budleData != null) {
            mHandle = budleData.getInt("handle", 0);
        }
    }

    /**
     * Keeps the previous slave and info when the lookup finds no slave or no private data. The
     * result is true only when some info with a non-null v is held, which may come from an earlier
     * call.
     */
    private boolean initOrRefreshData() {
        // 获取实例
        Slave tmpSlave = MyUtils.getSlaveBySlaveHandle(mHandle, false);
        if (tmpSlave != null && tmpSlave.rfdev != null && tmpSlave.rfdev.dev_priv_data != null) {
            mSlave = tmpSlave;
            m4in1Info = (RFJd4in1Info) tmpSlave.rfdev.dev_priv_data;
        }

        // 校验是正确
        return m4in1Info != null && m4in1Info.v != null;
    }

    private void initRecycler() {
        // 数据填充
        List<JdStatHolder.JdStatHolderData> list = new ArrayList<>(4);
        list.add(mItemTemp = buildTempDataItem());
        list.add(mItemWet = buildWetDataItem());
        list.add(mItemNoise = buildNoiseDataItem());
        list.add(mItemCo2 = buildCo2DataItem());
        mStatList = list;

        // 填充点击事件
        for (JdStatHolder.JdStatHolderData item : mStatList) {
            item.mItemClickListener = new IItemClickListener() {
                @Override
                public void onItemClick(View view, BaseHolderData holderData) {
                    // A tile's list position is also its curve page; for example, tapping the
                    // noise tile (index 2) scrolls to page 2.
                    int index = mStatList.indexOf(holderData);
                    mVpCurve.setCurrentItem(index, true);
                }
            };
        }

        // 适配器和布局管理
        BaseRecyclerAdapter adapter = new SimpleRecyclerAdapter();
        adapter.updateData(list);
        // Two columns lay the four tiles out as a 2 by 2 grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRvStat.setLayoutManager(layoutManager);
        mRvStat.setItemAnimator(null);
        mRvStat.setAdapter(adapter);
        mRvStat.addItemDecoration(new JdStatItemDecoration());
    }

    private void initCurveView() {
        // 初始化曲线辅助
        List<JdCurveHelper> list = new ArrayList<>();
        // Helper ids 0, 2, 1, 3 match the ids of the tiles at the same positions in mStatList.
        list.add(new JdCurveHelper(this, 0));
        list.add(new JdCurveHelper(this, 2));
        list.add(new JdCurveHelper(this, 1));
        list.add(new JdCurveHelper(this, 3));
        mCurveHelperList = list;

        // 设置适配器、颜色、布局
        CurvePagerAdapter adapter = new CurvePagerAdapter();
        adapter.updateCurves(list);
        mVpCurve.setAdapter(adapter);
        mSilCurve.setSelectedColor(Color.WHITE);
        mSilCurve.setNormalColor(getResources().getColor(R.color.white_50));
        mSilCurve.setLayoutY(0.94f);
        mSilCurve.setViewPager(mVpCurve);

        // 设置ViewPager切换监听，更新至触发状态
        mVpCurve.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onCurvePageChange(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // onPageSelected does not fire for the initial page, so page 0 is set up by hand here: its
        // curve is drawn, the title is set and the first tile is marked selected.
        onCurvePageChange(0);
    }

    private void refreshTitle() {
        setTitle(WuDev.getWuDevName(mSlave));
    }

    /**
     * All four tiles get the new info, but only the curve on the current page is redrawn; other
     * pages are drawn when onCurvePageChange selects them.
     */
    private void refreshUi() {
        mItemTemp.setData(m4in1Info);
        mItemWet.setData(m4in1Info);
        mItemNoise.setData(m4in1Info);
        mItemCo2.setData(m4in1Info);
        mCurveHelperList.get(mVpCurve.getCurrentItem()).updateCurve(m4in1Info);
        refreshTitle();
    }

    /**
     * position must be valid in both lists. Only the tile at position is marked selected, and
     * every tile is notified so the previously selected one also loses its highlight.
     */
    private void onCurvePageChange(int position) {
        mCurveHelperList.get(position).updateCurve(m4in1Info);
        mTvCurveTitle.setText(mStatList.get(position).getCurveTitle());

        for (int i = 0; i < mStatList.size(); ++i) {
            JdStatHolder.JdStatHolderData holderData = mStatList.get(i);
            holderData.isSelectedItem = i == position;
            holderData.notifyDataChanged();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mRvStat = (RecyclerView) subFindViewById(R.id.rcv_jd_stat);
        mTvCurveTitle = (TextView) subFindViewById(R.id.tv_jd_curve_title);
        mVpCurve = (ViewPager) subFindViewById(R.id.vp_jd_curve);
        mSilCurve = (SimpleIndicatorLib) subFindViewById(R.id.sil_jd_indicator);

        // Tiles must be built before the curves, because initCurveView ends by calling
        // onCurvePageChange, which reads mStatList.
        initRecycler();
        initCurveView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // Validation comes before setContentView, so a device without usable info is closed
        // without inflating the layout.
        if (!initOrRefreshData()) {
            AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }

        setContentView(R.layout.activity_jd_4in1_panel);
        setTitleVisibility(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips the refresh once finish() has been requested, such as after onCreate rejected the
        // device.
        if (!isFinishing()) {
            refreshUi();
        }
    }

    @Override
    protected void CallbackHandler(int cmd, int handle, int result_code) {
        super.CallbackHandler(cmd, handle, result_code);

        // Only callbacks for this activity's handle are handled.
        if (mHandle != handle || isFinishing()) {
            return;
        }

        switch (cmd) {
            case 4:
                // Code 4 re-reads the slave, and the UI is redrawn only if valid info is still
                // held.
                if (initOrRefreshData()) {
                    refreshUi();
                }
                break;
        }
    }
}
