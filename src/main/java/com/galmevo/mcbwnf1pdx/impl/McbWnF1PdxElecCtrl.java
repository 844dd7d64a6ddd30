/*
 * Fills the electricity screen model for one device handle from the slave's live state and its
 * stored daily history. refreshElecInfo looks the slave up by handle and copies the power and
 * energy totals. Only when today's energy or the history count has changed does it rebuild a cache
 * with one item per local day, newest first, with today's value prepended. refreshElecInfos then
 * turns that cache into a daily series and monthly totals. setHandle must run first, since the
 * lookup and clearStatInfo both use the handle; every price, time and adjustment setter returns
 * -2.
 */
package com.galmevo.mcbwnf1pdx.impl;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.data.ClibElecConsume;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ClibElecRecord;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxState;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * description: 悟能F1，PDX电表模块
 */
public class McbWnF1PdxElecCtrl implements ElecCtrlInterface {

    private static final int MONTH_PRE_YEAR = 12;

    private ElectricInfo mElectricInfo;

    private McbWnF1PdxSlave mMcbWnF1PdxSlave;
    /**
     * Stays 0 until setHandle is called.
     */
    private int mHandle = 0;

    /**
     * Built from the day energy and history count stored next to it; the MIN_VALUE and -1 starting
     * values guarantee that the first refresh to reach the check rebuilds the cache.
     */
    private List<ClibTmGHisRecdItem> mElecItems = new LinkedList<>();
    private int mLastDayElec = Integer.MIN_VALUE;
    private int mLastElecCount = -1;

    public McbWnF1PdxElecCtrl() {
        // Every sub-object is allocated once, with twelve monthly slots per tariff period, so the
        // refresh code can write into mFlat and mRecord without null checks; this class fills only
        // the flat totals.
        mElectricInfo = new ElectricInfo();
        mElectricInfo.mIsSupport = true;
        mElectricInfo.mPeriod = new ClibElecConsume();
        mElectricInfo.mTotal = new ClibElecConsume();
        mElectricInfo.mLast = null;
        mElectricInfo.mPeak = new ClibElecDayPeriod();
        mElectricInfo.mPeak.mMonthTotal = new int[MONTH_PRE_YEAR];
        mElectricInfo.mValley = new ClibElecDayPeriod();
        mElectricInfo.mValley.mMonthTotal = new int[MONTH_PRE_YEAR];
        mElectricInfo.mFlat = new ClibElecDayPeriod();
        mElectricInfo.mFlat.mMonthTotal = new int[MONTH_PRE_YEAR];
        mElectricInfo.mRecord = new ClibElecRecord();
        mElectricInfo.mRecord.mIsValid = true;
    }

    @Override
    public int clearStatInfo(int what) {
        // Asks the native layer to clear the energy statistic selected by what, and maps its
        // result code through KitRs.clibRsMap.
        return KitRs.clibRsMap(McbWnF1PdxSlave.jniCtrlF1PdxSample(mHandle, ClibWnF1PdxState.ACT_F1PDX_CLEAR_ENERGY, what));
    }

    public ElectricInfo getElectricInfo() {
        return mElectricInfo;
    }

    private int getElecData(ClibTmGHisRecdItem item) {
        int data = 0;
        // Reads a big-endian 24-bit value from the first three curve bytes, masking each byte so
        // Java's signed bytes do not sign-extend; e.g. bytes 0x01, 0x02, 0x03 give 0x010203 =
        // 66051. Curves that are not exactly four bytes long read as 0.
        if (item.mCurve != null && item.mCurve.length == 4) {
            data = ((item.mCurve[1] << 8) & 0xFF00) | (item.mCurve[2] & 0x00FF);
            data = ((item.mCurve[0] << 16) & 0xFF0000) | data;
        }

        return data;
    }

    private void refreshElecInfos() {
        // Produces mRecord.mRecord, a newest-first daily series with a zero for each day that has
        // no item, and mFlat.mMonthTotal, newest month at index 0; it stops once twelve months are
        // filled.
        if (!SysUtils.Arrays.isEmpty(mElecItems)) {
            ClibTmGHisRecdItem latest = mElecItems.get(0);
            mElectricInfo.mRecord.mLastRecordTime = latest.mTimeStamp;
            Log.History.w("calc elec last record time : %s.", SysUtils.Time.getDefaultTime(latest.mTimeStamp));
            List<Integer> dataList = new LinkedList<>();
            Calendar calendar = Calendar.getInstance();
            // Timestamps are in seconds. lastDay is the next day of the current month still to be
            // emitted, counting down.
            calendar.setTimeInMillis((long) latest.mTimeStamp * 1000);
            int lastmonth = calendar.get(Calendar.MONTH);
            int lastDay = calendar.get(Calendar.DATE);
            int monthIndex = 0;
            float monthElec = 0f;
            for (int i = 0; i < mElecItems.size(); i++) {
                ClibTmGHisRecdItem item = mElecItems.get(i);
                calendar.setTimeInMillis((long) item.mTimeStamp * 1000);
                // When the month changes, the remaining days of the old month are padded down to
                // day 1, its total is stored, and any whole months with no items are zero-filled.
                // Example: after a Mar 5 item lastDay is 4; a Feb 20 item adds four zeros, stores
                // March, finds no gap, sets lastDay to February's length and is reprocessed.
                if (lastmonth != calendar.get(Calendar.MONTH)) {
                    // 跨月了，填充
                    for (int j = lastDay; j > 0; j--) {
                        dataList.add(0);
                    }

                    mElectricInfo.mFlat.mMonthTotal[monthIndex++] = (int) monthElec;
                    Log.History.i("calc month elec month : %d, elec : %f, monthIndex = %d, lastCurrentDay = %d.",
                            lastmonth + 1, monthElec, monthIndex, lastDay);
                    monthElec = 0f;
                    if (monthIndex >= MONTH_PRE_YEAR) {
                        // 本地数据超过12月，退出
                        break;
                    }
                    int curMonth = calendar.get(Calendar.MONTH);
                    // The month length always wins, since a day never exceeds it, so the item's
                    // month restarts from its last day.
                    lastDay = Math.max(calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    monthElec = 0f;
                    // The calendar steps back from the month just closed; each month it reaches
                    // before the item's month adds a full month of zeros and a zero total.
                    calendar.set(Calendar.MONTH, lastmonth);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.add(Calendar.MONTH, -1);

                    while (curMonth != calendar.get(Calendar.MONTH)) {
                        // 未上传的月份按0填充
                        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        for (int j = 0; j < maxDay; j++) {
                            dataList.add(0);
                        }
                        mElectricInfo.mFlat.mMonthTotal[monthIndex++] = 0;
                        Log.History.e("calc month elec, monthIndex = %d, month = %d, maxDay = %d.",
                                monthIndex, calendar.get(Calendar.MONTH) + 1, maxDay);
                        if (monthIndex >= MONTH_PRE_YEAR) {
                            // 本地数据超过12月，退出
                            break;
                        }
                        calendar.add(Calendar.MONTH, -1);
                    }

                    if (monthIndex >= MONTH_PRE_YEAR) {
                        break;
                    }
                    lastmonth = curMonth;
                    // 往前挪一步
                    i--;
                    continue;
                }
                int curDay = calendar.get(Calendar.DATE);
                // Zeros fill the days skipped since the last emitted one; e.g. lastDay 10 and
                // curDay 7 add zeros for days 10, 9 and 8.
                for (int j = lastDay; j > curDay; j--) {
                    dataList.add(0);
                }

                float data = getElecData(item);
                if (data > 0) {
                    Log.History.d("calc day elec month : %d, day : %d, elec : %f.", lastmonth + 1, lastDay, data);
                }
                // The series gets the value rounded to an int, the month sum adds it as a float,
                // and lastDay moves to the day before this item.
                dataList.add((int) (0.5f + data));
                monthElec += data;
                lastDay = curDay - 1;
            }

            // The oldest month, still open, is stored only if a slot remains and its sum is
            // positive.
            if (monthIndex < MONTH_PRE_YEAR && monthElec > 0) {
                // 不足12月，最后一月的数据
                mElectricInfo.mFlat.mMonthTotal[monthIndex++] = (int) monthElec;
                Log.History.i("calc month last elec month : %d, elec : %f.", lastmonth + 1, monthElec);
            }

            mElectricInfo.mRecord.mRecord = new int[dataList.size()];
            int i = 0;
            for (Integer num : dataList) {
                mElectricInfo.mRecord.mRecord[i++] = num;
            }
        }
    }

    private boolean refreshSlave() {
        // The device is looked up again on every refresh; a slave found earlier is kept if the
        // lookup no longer returns this type, so the result is false only when none was ever
        // found.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbWnF1PdxSlave) {
            mMcbWnF1PdxSlave = (McbWnF1PdxSlave) baseDev;
        }

        return mMcbWnF1PdxSlave != null;
    }

    @Override
    public int refreshElecInfo() {
        if (!refreshSlave()) {
            return -1;
        }

        // Returns -1 without touching the model when there is no slave or no state; if only the
        // history interface is missing, the power and energy fields are already updated but the
        // chart data is not.
        ClibWnF1PdxState f1PdxState = mMcbWnF1PdxSlave.getF1PdxState();
        if (f1PdxState == null) {
            return -1;
        }

        // fill 数据
        mElectricInfo.mCurPower = f1PdxState.getPower();
        mElectricInfo.mTotal.mElec = f1PdxState.getEnergyAll();
        mElectricInfo.mPeriod.mElec = f1PdxState.getEnergyPeriod();
        mElectricInfo.mPeriod.mBeginTime = f1PdxState.getEnergyPeriodStartTime();

        IHisRecdTmGCurveUI hisRecdUiInterface = mMcbWnF1PdxSlave.getHisRecdUiInterface();
        if (hisRecdUiInterface == null) {
            return -1;
        }
        // 数据请求成功才填充电量图表
        int lastElec = f1PdxState.getEnergyDay();
        // The cache is rebuilt only when today's energy or the number of history items has changed
        // since the last rebuild.
        List<ClibTmGHisRecdItem> items = hisRecdUiInterface.getAllHisItems(2);
        Log.Tools.d("take wuneng f1 pdx elec data , new size = %d, old size = %d, lastElec = %d, lastCnt = %d.",
                items.size(), mElecItems.size(), lastElec, mLastElecCount);
        if (mLastDayElec != lastElec || items.size() != mLastElecCount) {
            mLastElecCount = items.size();
            mLastDayElec = lastElec;
            mElecItems.clear();
            // Today's energy is added as an item stamped with the current time and packed into
            // curve bytes 0 to 2 in the layout getElecData reads, so bits above 24 are dropped.
            ClibTmGHisRecdItem lastItem = new ClibTmGHisRecdItem();
            lastItem.mTimeStamp = (int) (System.currentTimeMillis() / 1000);
            lastItem.mCurve = new byte[4];
            lastItem.mCurve[2] = (byte) (lastElec & 0x000000FF);
            lastItem.mCurve[1] = (byte) ((lastElec >> 8) & 0x000000FF);
            lastItem.mCurve[0] = (byte) ((lastElec >> 16) & 0x000000FF);
            mElecItems.add(lastItem);

            if (!items.isEmpty()) {
                mElecItems.addAll(items);
            }
            // Newest first by timestamp in seconds, which the month walk in refreshElecInfos
            // depends on.
            Collections.sort(mElecItems, new Comparator<ClibTmGHisRecdItem>() {
                @Override
                public int compare(ClibTmGHisRecdItem lhs, ClibTmGHisRecdItem rhs) {
                    return rhs.mTimeStamp - lhs.mTimeStamp;
                }
            });
            // 过滤重复时间数据
            ClibTmGHisRecdItem last = null;
            // Comparing each item only with the last kept one is enough because the sort puts
            // items of the same day next to each other.
            for (Iterator<ClibTmGHisRecdItem> iterator = mElecItems.iterator(); iterator.hasNext(); ) {
                ClibTmGHisRecdItem item = iterator.next();
                // Keeps the first, newest, item of each local day. A history
                // item from the same local day as the synthetic one is removed.
                if (last == null || !SysUtils.Time.checkSameDay(item.mTimeStamp, last.mTimeStamp)) {
                    last = item;
                    continue;
                }
                iterator.remove();
            }
            refreshElecInfos();
        }
        // Returns 0 whenever slave, state and history interface are all present, whether or not
        // the cache was rebuilt.
        return 0;
    }

    @Override
    public int setElecAdjust(short adjust) {
        // Every tariff and adjustment setter returns -2; none of them changes this meter.
        return -2;
    }

    @Override
    public int setFlatPrice(short price) {
        return -2;
    }

    @Override
    public void setHandle(int handle) {
        // Changing the handle does not reset the cached history or the slave found earlier.
        mHandle = handle;
    }

    public void setNotSupportPeakVally(boolean notSupport) {
        // The manager sets this to true on every controller it creates.
        mElectricInfo.setNotSupportPeakValley(notSupport);
    }

    @Override
    public int setPeakPrice(short price) {
        return -2;
    }

    @Override
    public int setPeakTime(short beginMinute, short duration) {
        return -2;
    }

    @Override
    public int setValleyPrice(short price) {
        return -2;
    }

    @Override
    public int setValleyTime(short beginMinute, short duration) {
        return -2;
    }
}
