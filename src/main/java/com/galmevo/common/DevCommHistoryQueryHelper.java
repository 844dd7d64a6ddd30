/*
 * Keeps a device's locally stored communication history in step with the device's own indexed
 * records. The constructor reads the stored records and the device summary, then pushes the
 * missing index ranges onto a stack of sections. startQueryHistory adds the range between the last
 * stored index and the device's current index, pops one section and sends a query for it. Each
 * reply goes through obtainHisFromSDK, which saves the page and sends the next section, while a
 * delayed runnable restarts the query if no reply comes in time. doControlCmd pauses paging for a
 * set delay, after which querying restarts from startQueryHistory.
 */
package com.galmevo.common;

import android.content.Context;
import android.os.Handler;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDevHisItem;
import com.ixnezo.clib.CommDevHistoryInfo;
import com.ixnezo.clib.CommDevHistoryItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DevCommHistoryQueryHelper {

    private Class<?> clazz;
    /**
     * Static, so every instance shares this handler and both pending runnables; the constructor
     * cancels a query timeout left by an earlier instance. The Handler is bound to the looper of
     * the thread that initializes this class.
     */
    private static Handler mDelayHandler = new Handler();
    private static Runnable mDelayEvent = null;
    private static boolean mIsDelayQuery = false; //是否延迟查询
    /**
     * While true, isContinueQueryHistory returns false, so no further section is sent until the
     * control delay runnable clears it.
     */
    private static boolean mIsControllerDelay = false;
    private static Runnable mControllerDelayEvent = null;
    private DevCommDBHisHelper mLocHisHelper = null;
    private long mSn = 0;
    private boolean mIsPhoneUser = false;
    private DevInfo dev = null;
    private int mHandle = 0;

    /**
     * The pause after a control command, and the timeout after which a query is started again if
     * no reply arrives; the setters accept only positive values.
     */
    private long mDelayControlMs = 5000;
    private long mDelayTimeMs = 10000;
    /**
     * Largest number of indexes in one section; the loops step by it, so it must stay positive.
     */
    private int maxNum = 10;

    public static final int MIN_TIME_STAMP = 946656000;

    /**
     * Pending index ranges still to fetch; the top section is sent next, so the most recently
     * pushed range is queried first.
     */
    private Stack<HisQuerySection> stackQuerySections = new Stack<HisQuerySection>();

    public DevCommHistoryQueryHelper(Context ctx , int handle, boolean isPhoneUser, Class<?> clazz)
    {
        this.mHandle = handle;
        this.mIsPhoneUser = isPhoneUser;
        this.clazz = clazz;
        handleDelayQueryEvent(false);
        mIsControllerDelay = false;
        dev = MyUtils.getDevByHandle(mHandle, mIsPhoneUser);
        if (dev != null)
            mSn = dev.sn;
        mLocHisHelper = new DevCommDBHisHelper(ctx);
        mLocHisHelper.setSaveCheckByTerm(true);

        //获取没有收取完的历史记录段
        QueryHisQuerySection();
    }

    /**
     * Device range: from index_current - max_count + 1 up to one below the oldest stored index (or
     * up to index_current when nothing is stored), split into maxNum chunks. For example, current
     * 100 and max 30 with nothing stored give [71,80], [81,90], [91,100], with [91,100] on top.
     */
    private void QueryHisQuerySection()
    {
        List<CommDevHisItem> histories = getAllHistories();
        CommDevHistoryInfo commHis = obtainCommHisInfoFromSDK();

        if (commHis != null) {
            int endIndex = commHis.index_current;
            if (null != histories && histories.size() > 0) {
                // The stored list is treated as newest first, so its last element holds the oldest
                // index.
                CommDevHisItem hisItem = histories.get(histories.size() -1);
                endIndex = hisItem.index - 1;
            }

            for (int i = commHis.index_current - commHis.max_count + 1 ;i <= endIndex ; i += maxNum)
            {
                HisQuerySection section = new HisQuerySection();
                section.startIndex = i;
                if(endIndex >= i + maxNum)
                {
                    section.endIndex = i + maxNum - 1;
                }
                else
                {
                    section.endIndex = endIndex;
                }

                stackQuerySections.push(section);
            }
        }

        // Gaps are scanned when at least two records are stored.
        if(null != histories && histories.size() > 1)
        {

            // Each adjacent stored pair whose indexes are not consecutive yields a gap section,
            // e.g. stored 50 then 47 gives [48,49]; gaps are pushed last, so they are sent first,
            // and they may exceed maxNum.
            for (int i = histories.size() -1; i > 0; i--)
            {
                if(histories.get(i).index + 1 != histories.get(i - 1).index)
                {
                    HisQuerySection localSection = new HisQuerySection();

                    localSection.startIndex = histories.get(i).index + 1;
                    localSection.endIndex = histories.get(i - 1).index - 1;
                    stackQuerySections.add(localSection);
                }
            }
        }
    }

    /**
     * Merges with the top section when the new range starts at or before its end, e.g. top
     * [91,100] and refresh(96,105) pop it and push [91,100], [101,105]. Otherwise the range is
     * only split into maxNum chunks. The highest chunk ends on top.
     */
    private void RefreshHisQuerySection(int startIndex, int endIndex)
    {
        HisQuerySection lastSection = null;
        if (null != stackQuerySections && stackQuerySections.size() > 0) {
            lastSection = stackQuerySections.peek();
        }

        if(null != lastSection && startIndex <= lastSection.endIndex)
        {
            startIndex = lastSection.startIndex;
            stackQuerySections.pop();
        }


        for (int i = startIndex ;i <= endIndex ; i += maxNum)
        {
            HisQuerySection section = new HisQuerySection();
            section.startIndex = i;
            if(endIndex >= i + maxNum)
            {
                section.endIndex = i + maxNum - 1;
            }
            else
            {
                section.endIndex = endIndex;
            }

            stackQuerySections.push(section);
        }
    }

    /**
     * Cancels any pending control runnable. With action true it drops the query timeout and blocks
     * paging for mDelayControlMs; when the runnable fires, both flags are cleared and a fresh
     * query starts.
     */
    private void handleControlDelayEvent(boolean action) {

        if (mControllerDelayEvent != null) {
            mDelayHandler.removeCallbacks(mControllerDelayEvent);
            mControllerDelayEvent = null;
            Log.Activity.i("remove control delay event.");
        }

        if (action) {
            mControllerDelayEvent = new Runnable() {

                public void run() {
                    Log.Activity.w("start handle control delay query");
                    mIsControllerDelay = false;
                    mIsDelayQuery = false;
                    startQueryHistory();
                }
            };
            handleDelayQueryEvent(false);
            mIsControllerDelay = true;
            mDelayHandler.postDelayed(mControllerDelayEvent, mDelayControlMs);
        }

    }

    /**
     * Query timeout: with action true, startQueryHistory runs again after mDelayTimeMs unless the
     * runnable is cancelled or re-armed first; with false it only cancels.
     */
    private void handleDelayQueryEvent(boolean action) {

        if (mDelayEvent != null) {
            mDelayHandler.removeCallbacks(mDelayEvent);
            mDelayEvent = null;
            Log.Activity.i("remove delay query event");
        }

        if (action) {
            mDelayEvent = new Runnable() {

                public void run() {
                    Log.Activity.w("start handle delay query");
                    mIsDelayQuery = true;
                    startQueryHistory();
                }
            };
            mDelayHandler.postDelayed(mDelayEvent, mDelayTimeMs);
        }
    }


    private boolean isContinueQueryHistory() {

        if (!mIsControllerDelay && null != stackQuerySections
                && stackQuerySections.size() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Saves only when the reply has items and the database holds no record with the reply's index
     * for this sn, so a repeated reply is not stored twice.
     */
    private boolean isObtainHistory(CommDevHistoryInfo newestHis)
    {
        return newestHis != null && newestHis.items != null && newestHis.items.length != 0 && mLocHisHelper != null && !mLocHisHelper.isHaveIndex(clazz, mSn, newestHis.index);
    }

    private CommDevHistoryInfo obtainCommHisInfoFromSDK() {

        CommDevHistoryInfo commDevHis = null;
        // Refreshes the cached device on each call; returns null unless the device is logged in,
        // online and carries a history block.
        dev = MyUtils.getDevByHandle(mHandle, mIsPhoneUser);

        if (dev != null && null != dev.com_udp_info && dev.com_udp_info.dev_history != null &&
                dev.is_login && dev.is_online) {
            commDevHis = dev.com_udp_info.dev_history;
        }

        return commDevHis;
    }

    /**
     * Pops the top section and requests end - start + 1 records from its start, e.g. [91,100] asks
     * for 10. An empty or inverted section is discarded without a request.
     */
    private void sendQueryCmd()
    {

        HisQuerySection lastSection = null;
        if (null != stackQuerySections && stackQuerySections.size() > 0) {
            lastSection = stackQuerySections.pop();
        }

        if (lastSection != null && lastSection.endIndex >= lastSection.startIndex){
            CLib.ClSaPublicHistoryQuery(mHandle, lastSection.startIndex, lastSection.endIndex - lastSection.startIndex + 1);
        }
    }

    private void setMaxNum(int pageViewMaxNum) {
        this.maxNum = pageViewMaxNum;
    }


    public void deleteHistory() {
        if (mLocHisHelper != null && clazz != null) {
            mLocHisHelper.deleteDevHis(clazz, mSn);
        }
    }

    public void doControlCmd() {
        handleControlDelayEvent(true);
    }

    /**
     * 获得所有的历史记录
     */
    public <T> List<T> getAllHistories() {

        List<T> list = null;
        if (mLocHisHelper != null && clazz != null) {
            Log.Activity.i("wwww -----getAllHistories   start");
            // Returns null when the database helper or class is missing; the element type is
            // unchecked and follows the caller's T.
            list = mLocHisHelper.take(clazz, mSn);
            Log.Activity.i("wwww -----getAllHistories   end");
        }
        return list;
    }

    /**
     * 获得数据库helper
     */
    public DevCommDBHisHelper getLocHisHelper() {
        return mLocHisHelper;
    }

    /**
     * Handles one reply: keeps only items whose payload is a CommDevHisItem, saves them, then
     * sends the next section if there is one. The timeout is re-armed on both branches. Returns
     * true only when another query was sent, and returns false without re-arming when the device
     * info or its items are missing.
     */
    public synchronized boolean obtainHisFromSDK() {
        // 从sdk获取的最新的历史记录

        boolean isContinue = false;
        CommDevHistoryInfo commHis = obtainCommHisInfoFromSDK();
        if (commHis != null && commHis.items != null) { // 成功获取后才记录
            List<CommDevHisItem> dbCommList = new ArrayList<CommDevHisItem>();
            for (CommDevHistoryItem sdkHis : commHis.items) {
                if (sdkHis != null && sdkHis.u instanceof CommDevHisItem) {
                    dbCommList.add((CommDevHisItem)sdkHis.u);
                }
            }

            if(isObtainHistory(commHis))
            {
                mLocHisHelper.save(clazz, dbCommList, mSn);
            }
            Log.Activity.w("commHis.items.length = " + commHis.items.length);
            // 还有下页，需要继续发送查询命令
            if (isContinueQueryHistory()) {
                isContinue = true;
                sendQueryCmd();
                handleDelayQueryEvent(true);
            } else {
                handleDelayQueryEvent(true);
            }

        }
        return isContinue;
    }

    public void setControlDelayMs(long delayMs) {
        if (delayMs > 0) {
            mDelayControlMs = delayMs;
        }
    }

    public void setDelayQueryMs(long delayMs) {
        if (delayMs > 0) {
            mDelayTimeMs = delayMs;
        }
    }

    /**
     * Returns false only when there is no device info, max_count is zero or there is no database
     * helper. It returns true even when nothing was sent because paging is paused or no section is
     * queued.
     */
    public synchronized boolean startQueryHistory()
    {
        boolean ret =true;
        // 发起查询
        CommDevHistoryInfo commDevHis = obtainCommHisInfoFromSDK();
        if (commDevHis != null && commDevHis.max_count != 0 && mLocHisHelper != null) {
            int lastIndex = mLocHisHelper.getLastIndex(clazz, mSn);
            Log.Activity.w("newest-summary --> maxCount = " + commDevHis.max_count + " ,cur_index = " + commDevHis.index_current + ",client_index = " + lastIndex);

            // The stored last index is kept only within [current - max_count, current]; otherwise
            // it is reset to the lower bound. For example, current 100, max 30 and stored 200 give
            // 70, so [71,100] is queued.
            int min_value = commDevHis.index_current - commDevHis.max_count;

            if (lastIndex > commDevHis.index_current ||
                    lastIndex < min_value) {

                lastIndex = min_value;
                Log.Activity.e("reset client index to min_value:" + lastIndex);
            }

            RefreshHisQuerySection(lastIndex + 1, commDevHis.index_current);

            if (isContinueQueryHistory()) {
                mIsDelayQuery = false;
                sendQueryCmd();

                Log.Activity.e("send query cmd : " + (lastIndex + 1));
                // 发起查询超时延迟机制
                handleDelayQueryEvent(true);
            }

        } else {
            ret = false;
        }

            return ret;
    }


}
