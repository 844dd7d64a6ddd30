/*
 * Pulls a lock's alarm history from the device over HTTP and saves it to the local history
 * database. tryToCheckNetHisRecd is the entry point. It rejects a serial number already in
 * sCheckedSn, or a summary whose last timestamp is older than the 90-day window. Otherwise it
 * marks the serial and requests the index summary for the span from 90 days ago to that timestamp.
 * When that request finishes, tryToRequestNetItems asks for the items of each range in the
 * summary's mEmptyPoints, converts them with transferItem and stores them through
 * CommDevDBHisHelper.
 */
package com.galmevo.htllock.helper;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.storage.CommDevDBHisHelper;
import com.galmevo.htllock.helper.data.LocHisRecdSummary;
import com.galmevo.htllock.helper.data.NetHisItemResponse;
import com.galmevo.htllock.helper.data.NetHisRecdItem;
import com.galmevo.htllock.helper.data.NetHisSummaryResponse;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.https.ICallBack;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class HtlLockHisRecdManager {
    // URL中的占位文本，请求时替换为实际地址
    private static final String URL_REPLACE_TEXT = "addr";
    /**
     * buildHisRecdUrl swaps the placeholder host for the device address, and the query parameters
     * are appended after the trailing question mark.
     */
    private static final String HIS_RECD_URL = "http://" + URL_REPLACE_TEXT + "/cgi-bin/alarm_history?";
    // 三个月的秒数
    private static final int THRESHOLD_MAX_TIMESTAMP = 60 * 60 * 24 * 90;
    // 历史记录存储的最大索引，如果超过这个数字则进行分割
    private static final int MAX_REQUEST_HISRECD_COUNT = 100;
    // 分别对应获取最大最小历史记录索引和具体的记录指
    private static final byte ACTION_SUMMARY = 1;
    /**
     * These values are sent as the numeric act query parameter, for example act=1 for a summary
     * and act=2 for items.
     */
    private static final byte ACTION_ITEMS = 2;
    // 是否支持从服务器获取历史记录
    public static final boolean SUPPORT_HISRECD_SERVER= true;
    // 用于记录当前是否已经检查过服务器历史记录了，防止重复检查
    private static final Set<Long> sCheckedSn = new HashSet<>();

    /**
     * 将索引区间按最大请求数分割成多段
     */
    private static List<Point> buildDexPoint(final int min, final int max) {
        // Splits the inclusive range [min, max] into Points with x as start and y as end. The
        // first chunk spans up to 101 indices and later ones up to 100, because each chunk starts
        // at the previous end plus one. For min=0 and max=250 the result is (0,100), (101,200),
        // (201,250). For min==max it is a single (min,min). If min > max the list is empty.
        List<Point> result = new ArrayList<>();
        if (min <= max) {
            int start = min;
            int end = min;
            do {
                end += MAX_REQUEST_HISRECD_COUNT;
                end = Math.min(max, end);
                result.add(new Point(start, end));
                start = end + 1;
            } while (end < max);
        }
        return result;
    }

    /**
     * 创建获取历史记录的url
     *
     * @param act 行为，参考 {@link #ACTION_SUMMARY} 和 {@link #ACTION_ITEMS}
     * @param from from
     * @param to to
     * @return url
     */
    private static String buildHisRecdUrl(final long sn, final byte act,
                                          final int from, final int to,
                                          final String addr) {
        // With sn=123, act=2, from=0 and to=100 the query becomes sn=123&from=0&to=100&act=2. The
        // byte act is appended as a decimal number.
        String host = HIS_RECD_URL.replace(URL_REPLACE_TEXT, addr);
        StringBuilder builder = new StringBuilder(host);
        builder.append("sn=").append(sn)
                .append("&from=").append(from)
                .append("&to=").append(to)
                .append("&act=").append(act);
        return builder.toString();
    }

    /**
     * 检查历史记录是否合格，合格才会进入下一步
     *
     * @param summary summary对象
     * @return 是否合格
     */
    private static boolean checkSummaryValid(final LocHisRecdSummary summary) {
        // The summary is accepted only if its last timestamp is strictly later than now minus 90
        // days, with both values in seconds.
        long nowUTC = System.currentTimeMillis() / 1000;
        long beforeUTC = nowUTC - THRESHOLD_MAX_TIMESTAMP;
        return summary.lastTimestamp > beforeUTC;
    }

    /**
     * 是否已经检查过服务器历史纪录。
     *
     * @param sn 设备sn
     */
    public static boolean hasCheckedHisRecd(final long sn) {
        return sCheckedSn.contains(sn);
    }

    /**
     * 请求网络历史记录
     *
     * @param sn SN
     * @param from from
     * @param to to
     * @param callBack 回调
     */
    private static void requestHisRecdItems(final long sn, final String addr,
                                            final int from, final int to,
                                            final ICallBack<NetHisItemResponse> callBack) {
        // Sends the item request and relays start, error and finish to the caller's callback. A
        // successful non-empty body is parsed by fastjson into NetHisItemResponse. An empty body
        // never reaches the caller's onSuccess.
        String url = buildHisRecdUrl(sn, ACTION_ITEMS, from, to, addr);
        Log.Tools.i("request htl history items url : " + url);
        // 请求服务获取数据
        CommHttpsHelper.getInstance().get(url, new CallBack<String>() {

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                callBack.onError(throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callBack.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                callBack.onStart();
            }

            @Override
            public void onSuccess(String s) {
                if (!SysUtils.Text.isEmpty(s)) {
                    NetHisItemResponse response = JSON.parseObject(s, NetHisItemResponse.class);
                    Log.Tools.d("request item result : " + response);
                    callBack.onSuccess(response);
                }
            }

        });
    }

    /**
     * 请求网络历史记录
     *
     * @param sn SN
     * @param from from
     * @param to to
     * @param callBack 回调
     */
    private static void requestHisRecdSummary(final long sn, final String addr,
                                              final int from, final int to,
                                              final ICallBack<NetHisSummaryResponse> callBack) {
        // Same flow as requestHisRecdItems, but with the summary action and parsing into
        // NetHisSummaryResponse.
        String url = buildHisRecdUrl(sn, ACTION_SUMMARY, from, to, addr);
        Log.Tools.i("request htl history summary url : " + url);
        // 请求服务获取数据
        CommHttpsHelper.getInstance().get(url, new CallBack<String>() {

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                callBack.onError(throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callBack.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                callBack.onStart();
            }

            @Override
            public void onSuccess(String s) {
                if (!SysUtils.Text.isEmpty(s)) {
                    NetHisSummaryResponse response = JSON.parseObject(s, NetHisSummaryResponse.class);
                    Log.Tools.d("request summary result : " + response);
                    callBack.onSuccess(response);
                }
            }

        });
    }

    /**
     * 将网络历史记录对象转换为本地历史记录结构体
     *
     * @param sn sn
     * @param netItem 网络报文对象
     */
    @Nullable
    private static ClibMcbHisRecdItem transferItem(final long sn, final NetHisRecdItem netItem) {
        // Copies sn, index and timestamp, and marks the record valid. The network type is mapped
        // to a local type. Most mapped types return at once with the value fields left unset. Only
        // types 20 and 21 also set mExType and fall through to the value split. Any unmapped type
        // yields null, which transferList drops.
        ClibMcbHisRecdItem dst = new ClibMcbHisRecdItem();
        dst.mSn = sn;
        dst.mValid = true;
        dst.mIndex = netItem.index;
        dst.mTimeStamp = netItem.timeStamp;
        switch (netItem.type) {
            case 9:
                dst.mType = 2;
                return dst;
            case 10:
                dst.mType = 3;
                return dst;
            case 20:
                dst.mType = 5;
                dst.mExType = 1;
                break;
            case 21:
                dst.mType = 5;
                dst.mExType = 0;
                break;
            case 22:
                dst.mType = 6;
                return dst;
            case 23:
                dst.mType = 7;
                return dst;
            case 24:
                dst.mType = 8;
                return dst;
            case 25:
                dst.mType = 9;
                return dst;
            case 26:
                dst.mType = 10;
                return dst;
            case 27:
                dst.mType = 11;
                return dst;
            default:
                return null;
        }

        // 网络记录的value字段高字节转换为value，低字节转换为ex_value
        dst.mValue = (byte) ((netItem.value >> 8) & 0xff);
        dst.mExValue = (byte) (netItem.value & 0xff);
        return dst;
    }

    /**
     * 将网络历史记录对象列表转换为本地历史记录结构体列表
     *
     * @param sn sn
     * @param src 报文列表
     * @return dst
     */
    @Nullable
    private static List<ClibMcbHisRecdItem> transferList(final long sn, final List<NetHisRecdItem> src) {
        // Returns null when src is empty. Items whose type has no mapping are skipped, so the
        // returned list can be empty even for a non-empty src.
        if (!SysUtils.Arrays.isEmpty(src)) {
            List<ClibMcbHisRecdItem> dst = new ArrayList<>(src.size());
            for (NetHisRecdItem item : src) {
                ClibMcbHisRecdItem temp = transferItem(sn, item);
                if (temp != null) {
                    dst.add(temp);
                }
            }
            return dst;
        }
        return null;
    }

    /**
     * 尝试请求服务器历史记录
     *
     * @param summary summary对象
     * @return boolean
     */
    public static boolean tryToCheckNetHisRecd(@NonNull final LocHisRecdSummary summary) {
        // Either condition stops the method before any request is made, and the caller gets false.
        if (hasCheckedHisRecd(summary.mDevSn) || !checkSummaryValid(summary)) {
            Log.Tools.d("the history record has checked or summary invalid, " + summary);
            return false;
        }
        // The serial is marked before the request is sent. A second call while the request is in
        // flight is therefore rejected, and a failed request is not retried through this method.
        sCheckedSn.add(summary.mDevSn);
        // The summary query asks for records from 90 days ago, in seconds cast to int, up to the
        // summary's last timestamp.
        int before = (int) (System.currentTimeMillis() / 1000 - THRESHOLD_MAX_TIMESTAMP);
        requestHisRecdSummary(summary.mDevSn, summary.mDevConnectIp, before, summary.lastTimestamp,
                new CallBack<NetHisSummaryResponse>() {

                    // Item requests start from onFinish rather than onSuccess. They use whatever
                    // ranges the summary holds at that point, including any that onSuccess added.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        tryToRequestNetItems(summary);
                    }

                    @Override
                    public void onSuccess(NetHisSummaryResponse response) {
                        if (response.isReqSuccess(summary.mDevSn)) {
                            // 尝试去请求历史记录详情
                            int maxIndexInt = Math.min(response.maxIndex, summary.lastIndex - 1);
                            if (maxIndexInt > response.minIndex) {
                                summary.addPoints(buildDexPoint(response.minIndex, maxIndexInt));
                            }
                        }
                    }

                });
        return true;
    }

    /**
     * 尝试去请求历史记录
     *
     * @param summary summary 对象
     */
    private static void tryToRequestNetItems(final LocHisRecdSummary summary) {
        // No ranges means nothing to fetch, so no database helper or request is created.
        if (summary == null || SysUtils.Arrays.isEmpty(summary.mEmptyPoints)) return;
        // One helper for this serial is shared by every range callback below.
        final CommDevDBHisHelper<ClibMcbHisRecdItem> commDevDBHisHelper =
                new CommDevDBHisHelper<>(ShareData.sAppContext, ClibMcbHisRecdItem.class, summary.mDevSn);
        // Each stored range becomes its own request, using x as from and y as to.
        for (final Point point : summary.mEmptyPoints) {
            Log.Tools.i("request history record item : " + point);
            requestHisRecdItems(summary.mDevSn, summary.mDevConnectIp, point.x, point.y, new CallBack<NetHisItemResponse>() {

                @Override
                public void onSuccess(NetHisItemResponse response) {
                    if (response.isReqSuccess(summary.mDevSn)) {
                        // 把获取到的历史记录存储起来
                        List<ClibMcbHisRecdItem> storageList = transferList(summary.mDevSn, response.items);
                        if (!SysUtils.Arrays.isEmpty(storageList)) {
                            commDevDBHisHelper.saveHisRecdItems(storageList);
                            Log.Tools.i("save history record item to database, size = " + storageList.size());
                        }
                    }
                }

            });
        }
    }

}
