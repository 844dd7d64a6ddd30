/*
 * Runs an in-app network diagnosis as a chain of states held in mStates and driven by setState,
 * which closes the current state, opens the next one and runs its doTask, so most steps hand off
 * to the next without waiting. A run checks the connection type and, on Wi-Fi, lists probed
 * devices. Then, for each cached server domain, it resolves the addresses and sends UDP echo
 * packets to them, and the average loss rate picks a result text. Next it reads SDK diagnosis data
 * through a native call and shows an upload button that zips and uploads the text gathered through
 * DetectUploadHelper. Each state writes rows into the list, and once a result is shown the header
 * row's click listener is set to start a new run.
 */
package com.galmevo.aprivate.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.aprivate.PrivateModule;
import com.galmevo.aprivate.R;
import com.galmevo.aprivate.data.ClibAlsDevItem;
import com.galmevo.aprivate.data.ClibAlsDnsItem;
import com.galmevo.aprivate.data.ClibAlsLaInfo;
import com.galmevo.aprivate.data.ClibAlsSmartConfigInfo;
import com.galmevo.aprivate.data.ClibAlsSmartConfigItem;
import com.galmevo.aprivate.data.ClibAppAlsInfo;
import com.galmevo.aprivate.ui.data.DetectItemData;
import com.galmevo.aprivate.ui.data.DetectStateData;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.DetectUploadHelper;
import com.galmevo.base.helper.upload.UploadCallBack;
import com.galmevo.base.helper.upload.UploadResponse;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.tools.system.ZipUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.reactivestreams.Subscription;

/**
 * 应用内网络诊断
 */
public class PrivAppDetectFragment extends BaseListFragment {
    /** 状态机状态 */
    private static final int STATE_IDLE = 0;
    /**
     * Indices into mStates, listed in the order a normal Wi-Fi run visits them: CHECK_NET,
     * PROBE_DEV, then PARSE_DONAME and REACH_SERVER alternating once per domain, then
     * NETWORK_RESULT, OBTAIN_SDKALS and WAIT_UPLOAD; IDLE is the starting value of mCurState.
     */
    private static final int STATE_CHECK_NET = 1;
    private static final int STATE_PROBE_DEV = 2;
    private static final int STATE_PARSE_DONAME = 3;
    private static final int STATE_REACH_SERVER = 4;
    private static final int STATE_NETWORK_RESULT = 5;
    private static final int STATE_OBTAIN_SDKALS = 6;
    private static final int STATE_WAIT_UPLOAD = 7;
    /**
     * Array size and exclusive upper bound used by checkState, so it must stay one above the
     * highest real state index.
     */
    private static final int STATE_MAX = 8;
    /** 缓存的ICE服务器域名 */
    private static Map<String, String> mCacheDoName = new HashMap<>();
    /** 已完成状态的数据项 */
    private List<BaseHolderData> mDataSource = new ArrayList<>();
    /**
     * Header row placed first in every list that updateDatas builds; states change its text,
     * animation flag and click listener in place and then notify, rather than replacing the
     * object.
     */
    private DetectStateData mDetectState = null;
    /** 状态节点 */
    private State[] mStates;
    /**
     * Index of the state whose rows are being collected; setState calls outState on it before
     * switching, so it starts at the valid index IDLE.
     */
    private int mCurState = STATE_IDLE;
    /**
     * Shared helper that gathers the diagnosis text written by appendText during a run and later
     * zips and uploads it; it is fetched and cleared in initField before the states are built.
     */
    private DetectUploadHelper mDetectHelper = null;

    /**
     * Bound to the thread that constructed the fragment; upload callbacks post their dialog work
     * through it, and its queue is emptied in onDestroyView.
     */
    private Handler mHandler = new Handler();

    /**
     * Wait dialog currently shown during an upload, or null; cancelDialog dismisses and clears it,
     * so at most one is referenced.
     */
    private WaitDialogFragment mWaitDialogFragment;

    /**
     * Base of every state node. Each node owns a list of rows for its current visit, and outState
     * moves them into mDataSource. This keeps the rows of finished states on screen during later
     * states until CheckNetState clears mDataSource.
     */
    private abstract class State {
        //状态机名称
        public String mName;
        /**  当前状态的数据项 */
        private List<DetectItemData> stateItems;

        public State(String name) {
            mName = name;
            stateItems = new ArrayList<>(10);
        }

        /**
         * 具体任务
         */
        public abstract void doTask(Object param);

        /**
         * 进入当前状态前调用
         */
        public void intoState() {
            // Drops rows from an earlier visit; ParseDoNameState is re-entered once per domain,
            // and each visit starts here with an empty list.
            stateItems.clear();
        }

        /**
         * 结束当前状态后调用
         */
        public void outState() {
            // Moving before clearing keeps the rows visible, because they now come from
            // mDataSource instead of stateItems; a row object still held elsewhere, such as a
            // domain's status row, can still be updated in place.
            mDataSource.addAll(stateItems);
            stateItems.clear();
            updateDatas();
        }

        /** 添加状态项 */
        protected void addItem(DetectItemData item) {
            stateItems.add(item);
            // Each row is also written to the diagnosis text as text:desc, so the uploaded log
            // mirrors the list, and the list is rebuilt at once so the row shows before the state
            // finishes.
            mDetectHelper.appendText(item.mText + ":" + item.mDesc);
            updateDatas();
        }

        /**
         * 修改状态项
         *
         * @param index 第几个状态项
         * @param data  修改后的数据
         * @return true表示修改成功
         */
        protected boolean modifyItem(int index, DetectItemData data) {
            // An index outside the current rows returns false and changes nothing.
            if (index < 0 || index >= stateItems.size()) {
                return false;
            }
            // Fields are copied into the existing row instead of replacing it, so the list entry
            // and any other holder of that object see the new values.
            DetectItemData item = stateItems.get(index);
            item.mText = data.mText;
            item.mDesc = data.mDesc;
            item.mShowPgb = data.mShowPgb;
            item.mChildItem = data.mChildItem;
            item.notifyDataChanged();
            return true;
        }

        /** 刷新数据 */
        protected void updateDatas() {
            int num = mDataSource.size();
            List<BaseHolderData> newSet = new ArrayList<>(num + stateItems.size() + 1);

            // Rebuilds the whole list in the order header, finished rows, current rows; with 3
            // finished and 2 current rows the new list has 6 entries, and the capacity adds one
            // for the header.
            newSet.add(mDetectState);
            newSet.addAll(mDataSource);
            newSet.addAll(stateItems);

            updateListDatas(newSet);
        }
    }

    /**
     * 等待应用外部事件触发
     */
    private class IDLEState extends State {

        private IDLEState() {
            super("IDLEState");
        }

        @Override
        public void doTask(Object param) {
            // Sets the header to the start text without animation and also writes that text to the
            // diagnosis log.
            mDetectState.mText = ThemeManager.getString(R.string.priv_detect_start);
            mDetectState.showAnim = false;

            mDetectState.notifyDataChanged();

            mDetectHelper.appendText(mDetectState.mText);
        }

        @Override
        public void intoState() {
            // Rebuilds the list so it shows the header plus any rows mDataSource still holds.
            super.intoState();
            updateDatas();
        }
    }

    /**
     * 检测网络连接状态
     */
    private class CheckNetState extends State {

        private CheckNetState() {
            super("CheckNetState");
        }

        @Override
        public void doTask(Object param) {
            // The connection type picks the next state: every mobile type skips device probing and
            // goes straight to domain parsing, Wi-Fi and WiMAX probe local devices first, and any
            // other value, including no connection, ends the run with NET_STATE_NONE.
            int curNetType = SysUtils.Net.getCurNetType();

            switch (curNetType) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_current_state),
                            ThemeManager.getString(R.string.priv_detect_net_state_gprs)));
                    setState(STATE_PARSE_DONAME);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_current_state),
                            ThemeManager.getString(R.string.priv_detect_net_state_wifi)));
                    setState(STATE_PROBE_DEV);
                    break;
                default:
                    addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_current_state),
                            ThemeManager.getString(R.string.priv_detect_net_state_none)));
                    setState(STATE_NETWORK_RESULT, NetworkResultState.NET_STATE_NONE);
                    break;
            }
        }

        @Override
        public void intoState() {
            super.intoState();
            // Starting a run removes the header's click listener so a tap cannot restart in
            // mid-run, clears the previous run's rows, and removes the upload button added by an
            // earlier run's WaitUploadState.
            mDetectState.mItemClickListener = null;
            mDataSource.clear();
            mDetectState.mText = ThemeManager.getString(R.string.priv_detect_network_state);
            mDetectState.notifyDataChanged();
            mDetectHelper.appendText(mDetectState.mText);
            mCtrlBarHelper.clearRightAdded();
        }
    }

    /**
     * 探测当前网络环境下的所有设备
     */
    private class ProbeDevState extends State {

        private ProbeDevState() {
            super("ProbeDevState");
        }

        /**
         * 0 - f显示为 00 - 0f十六进制值
         *
         * @param val 十六进制值
         * @return 十六进制字符串
         */
        private String getHexText(int val) {
            // Pads single-digit values to two upper-case hex digits: 10 gives 0A, while 26 gives
            // 1A without padding.
            return val <= 0xf ? "0" + Integer.toHexString(val).toUpperCase() : Integer.toHexString(val).toUpperCase();
        }

        @Override
        public void doTask(Object param) {
            // The count row reports every probed device, but only devices with a digest get a row
            // of their own, so the rows below can be fewer than the count.
            List<ProbeDev> devList = UiShareData.sApiFactory.getProbeDevs();
            if (SysUtils.Arrays.isEmpty(devList)) {
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_probe_dev),
                        ThemeManager.getString(R.string.priv_detect_noting)));
            } else {
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_probe_dev),
                        String.valueOf(devList.size())));
                for (ProbeDev dev : devList) {
                    int nameRid = dev.getNameRid();
                    // Falls back to the unknown-name string when the resource id is 0; a device
                    // row reads like name[0xSS,0xEE] and shows the serial as its description.
                    StringBuilder sb = new StringBuilder().append(ThemeManager.getString(nameRid == 0
                            ? R.string.priv_detect_unknow : nameRid));
                    ClibDevDigest devDigest = dev.getDigest();
                    if (devDigest != null) {
                        sb.append("[0x")
                                .append(getHexText(devDigest.getSubtype())).append(",0x")
                                .append(getHexText(devDigest.getExttype())).append("]");
                        addItem(new DetectItemData(sb.toString(), String.valueOf(dev.getSn())));
                    }
                }
            }
            // Probing always hands off to domain parsing, with or without devices.
            setState(STATE_PARSE_DONAME);
        }
    }

    /**
     * 解析访问公网的域名
     */
    private class ParseDoNameState extends State {
        /**
         * Average loss percent above which the run reports a limited network.
         */
        private static final int RATE_LOST_LIMIT = 40; // 丢包率界限值

        private List<String> mDoNames = new ArrayList<>(); // 域名地址
        /**
         * Row of the domain being measured; it is kept after outState so the loss rate that
         * arrives on the next visit can update it in place.
         */
        private DetectItemData mItemStateItem = null; // 状态显示Item

        /**
         * Pending DNS lookup; it is disposed when the state is re-entered and in onDestroyView.
         */
        private Disposable mDisposable = null;

        /**
         * Distinct addresses resolved across all domains of a run; one or none makes the run
         * report a limited network.
         */
        private Set<String> mParsedIpSets = new HashSet<>();//ip set列表
        /**
         * Sum of per-domain loss percentages, divided by mCountLost at the end of the run to give
         * the average.
         */
        private float mAvgLostRate = 0f; // 平均丢包率
        private float mCountLost = 0f;
        /**
         * Position in mDoNames, where -1 means not started; intoState advances it before doTask,
         * so the first visit tests index 0 and a visit past the end triggers the final evaluation.
         */
        private int mParseIndex = -1;

        private ParseDoNameState() {
            super("ParseDoNameState");
            // The host list is copied once when the state is built, so addDoNames must run before
            // this; HashMap key order is unspecified, so hosts are not tested in insertion order.
            mDoNames.addAll(mCacheDoName.keySet());
        }

        private boolean checkValid() {
            // True while mParseIndex points at a host that still has to be tested.
            return mParseIndex >= 0 && mParseIndex < mDoNames.size();
        }

        private void clearCache() {
            // Resets everything a run accumulates, so a run restarted from the result header
            // begins again at the first domain; onDestroyView calls it too.
            mParseIndex = -1;
            mAvgLostRate = 0f;
            mCountLost = 0f;
            mParsedIpSets.clear();
            mItemStateItem = null;
        }

        @SuppressLint("CheckResult")
        @Override
        public void doTask(Object param) {
            // A Float argument is the previous domain's loss percent, sent back by
            // ReachServerState. The first visit and visits after a DNS failure get null and skip
            // this block, so failed domains add nothing to the average. For example, 25 falls into
            // the under-30 band.
            if (null != mItemStateItem && param instanceof Float) {
                float curLostRate = (Float) param;
                int rid = 0;
                if (curLostRate < 10) {
                    rid = R.string.priv_detect_bestest;
                } else if (curLostRate < 30) {
                    rid = R.string.priv_detect_best;
                } else if (curLostRate < 60) {
                    rid = R.string.priv_detect_center;
                } else if (curLostRate < 80) {
                    rid = R.string.priv_detect_bad;
                } else {
                    rid = R.string.priv_detect_badest;
                }
                mItemStateItem.mDesc = ThemeManager.getString(rid);
                mItemStateItem.mShowPgb = false;
                mItemStateItem.notifyDataChanged();
                mDetectHelper.appendText(mItemStateItem.mText + ":" + mItemStateItem.mDesc);

                // Accumulates for the average: losses of 20 and 60 give a sum of 80 over 2, an
                // average of 40, which is not above RATE_LOST_LIMIT.
                mAvgLostRate += curLostRate;
                mCountLost++;
            }

            if (checkValid()) {// 开始解析域名
                // The lookup runs on an io thread, but doOnSubscribe sits under the main-thread
                // subscribeOn, so the placeholder row with a spinner is added on the main thread
                // before resolving starts, and the results are delivered on the main thread.
                mDisposable = Observable.create(new ObservableOnSubscribe<InetAddress[]>() {
                    @Override
                    public void subscribe(ObservableEmitter<InetAddress[]> e) throws Exception {
                        // The host is read inside the lookup, so mParseIndex must not change until
                        // it finishes; re-entering the state advances the index but also disposes
                        // this lookup.
                        String host = mDoNames.get(mParseIndex);
                        try {
                            InetAddress[] inetAddrs = InetAddress.getAllByName(host);
                            // An empty result is turned into an error so the failure path below
                            // treats it like an unknown host.
                            if (!SysUtils.Arrays.isEmpty(inetAddrs)) {
                                e.onNext(inetAddrs);
                                e.onComplete();
                            } else {
                                e.onError(new IllegalArgumentException("The host is not parse domain name:" + host));
                            }
                        } catch (UnknownHostException e1) {
                            e1.printStackTrace();
                            e.onError(e1);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                String host = mDoNames.get(mParseIndex);

                                // The row text is the display name mapped to the host, so the
                                // screen shows that name rather than the domain itself.
                                mItemStateItem = new DetectItemData(mCacheDoName.get(host), "", true);
                                addItem(mItemStateItem);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<InetAddress[]>() {
                            @SuppressLint("CheckResult")
                            @Override
                            public void accept(InetAddress[] inetAddresses) throws Exception {
                                // Records success, adds every resolved address to the run-wide
                                // set, and passes the whole array to ReachServerState, which
                                // measures it and comes back here with the loss rate.
                                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_parse_doname),
                                        true, ThemeManager.getString(R.string.priv_detect_parse_doname_success)));
                                for (InetAddress addr : inetAddresses) {
                                    mParsedIpSets.add(addr.getHostAddress());
                                }
                                mDetectHelper.appendText(mItemStateItem.mText + ",解析域名：" + String.valueOf(mParsedIpSets));

                                setState(STATE_REACH_SERVER, inetAddresses);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure the domain row gets the worst rating, and the state
                                // is re-entered with no rate, which moves on to the next domain
                                // without touching the average.
                                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_parse_doname),
                                        true, ThemeManager.getString(R.string.priv_detect_parse_doname_fail)));

                                if (null != mItemStateItem) {
                                    mItemStateItem.mShowPgb = false;
                                    mItemStateItem.mDesc = ThemeManager.getString(R.string.priv_detect_badest);
                                    mItemStateItem.notifyDataChanged();
                                }

                                setState(STATE_PARSE_DONAME);
                            }
                        });

            } else {// 域名全部解析完成
                // If no domain produced a rate, mCountLost is 0 and the float division yields NaN;
                // NaN fails the greater-than test, so the outcome then rests only on the address
                // count.
                mAvgLostRate /= mCountLost;
                mDetectHelper.appendText("平均丢包率：" + mAvgLostRate);

                if (mAvgLostRate > RATE_LOST_LIMIT || mParsedIpSets.size() <= 1) {//丢包率超过界限值，或者有效IP小于2个
                    // The cache is cleared before leaving, so a later run starts again from the
                    // first domain.
                    clearCache();
                    setState(STATE_NETWORK_RESULT, NetworkResultState.NET_STATE_LIMIT);// 告诉用户当前发生抖动，网络受限
                } else {
                    clearCache();
                    setState(STATE_NETWORK_RESULT, NetworkResultState.NET_STATE_NORMAL);
                }
            }
        }

        @Override
        public void intoState() {
            super.intoState();
            ++mParseIndex; // 跳到下一个域名

            // The header shows the packet-loss phase text on every domain visit.
            mDetectState.mText = ThemeManager.getString(R.string.priv_detect_network_lost_pkt);
            mDetectState.notifyDataChanged();
            mDetectHelper.appendText(mDetectState.mText);

            // A lookup still pending from the previous visit is disposed, so its callbacks cannot
            // add rows or change state after the index has moved on.
            if (null != mDisposable && !mDisposable.isDisposed()) {
                mDisposable.dispose();
                mDisposable = null;
            }
        }
    }

    /**
     * 检测服务器是否可达，统计丢包率
     */
    private class ReachServerState extends State {
        /**
         * Probes go to two inclusive port ranges, 1000 to 1010 and 52300 to 52310, which is 11
         * ports each.
         */
        private static final int LOW_PORT = 1000;
        private static final int HIGH_PORT = 52300;
        /**
         * Receive timeout on the shared socket; the receive loop ends at the first timeout, so
         * collecting replies for an address stops after 3 seconds pass without one.
         */
        private static final int TIME_OUT_SOCKET_MS = 3000;
        private static final int LOW_PORT_COUNT = 10;
        private static final int HIGH_PORT_COUNT = 10;
        private static final int TIMES_ECHO = 3;
        private static final int DELAY_SEND_DETECT_PKG_MS = 10;

        /**
         * Expected packets per address, used for the progress label: (10 + 10 + 2) × 3 = 66, which
         * matches 11 low and 11 high ports sent three times.
         */
        private int ECHO_TOTAL_COUNT = (LOW_PORT_COUNT + HIGH_PORT_COUNT + 2) * TIMES_ECHO;

        /**
         * Created once per state object and reused for every domain and run; it is closed only in
         * onDestroy.
         */
        private DatagramSocket mUdpSocket;
        private DatagramPacket mSendPkt;
        private DatagramPacket mRecvPkt;

        /**
         * Reused for every receive and zero-filled first, so trailing bytes from a longer earlier
         * reply cannot appear in the next message.
         */
        private byte[] mRecvBuffer = new byte[1024];
        /**
         * Counters for the whole visit, summed over all addresses of the domain and reset in
         * intoState; their ratio gives the loss rate.
         */
        private int mSendPktSize = 0;
        private int mRecvPktSize = 0;

        private InetAddress[] mInetAddresses;

        private DetectItemData mItemData = null;

        /**
         * Kept so a new visit or onDestroyView can cancel a measurement that is still running.
         */
        private Subscription mSubscription = null;

        @SuppressLint("CheckResult")
        private ReachServerState() {
            super("ReachServerState");
            try {
                // A failure here is only printed, which leaves mUdpSocket null.
                mUdpSocket = new DatagramSocket();
                mUdpSocket.setSoTimeout(TIME_OUT_SOCKET_MS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 向目的地址发送多个回声数据
         *
         * @param inetAddress 目的地址
         * @throws IOException
         */
        private void sendEchoPacket(InetAddress inetAddress) throws IOException {
            Log.Tools.i("send echo to %s,port from %d to %d.", inetAddress.toString(), LOW_PORT, LOW_PORT + LOW_PORT_COUNT);
            // Each packet carries address:port as text, and only received messages containing the
            // address are counted, so the reply text decides what counts as an echo.
            for (int ll = LOW_PORT; ll <= LOW_PORT + LOW_PORT_COUNT; ++ll) {
                String msg = inetAddress.getHostAddress() + ":" + ll;

                byte[] sendBuffer = msg.getBytes();
                mSendPkt = new DatagramPacket(sendBuffer, sendBuffer.length, inetAddress, ll);

                mUdpSocket.send(mSendPkt);
                ++mSendPktSize;

                // Pauses 10 ms between packets, so one call of 22 packets takes at least about 220
                // ms, and three calls per address about 660 ms.
                SystemClock.sleep(DELAY_SEND_DETECT_PKG_MS);
            }

            Log.Tools.i("send echo to %s,port from %d to %d.", inetAddress.toString(), HIGH_PORT, HIGH_PORT + HIGH_PORT_COUNT);
            for (int hh = HIGH_PORT; hh <= HIGH_PORT + HIGH_PORT_COUNT; ++hh) {
                String msg = inetAddress.getHostAddress() + ":" + hh;

                byte[] sendBuffer = msg.getBytes();
                mSendPkt = new DatagramPacket(sendBuffer, sendBuffer.length, inetAddress, hh);

                mUdpSocket.send(mSendPkt);
                ++mSendPktSize;

                SystemClock.sleep(DELAY_SEND_DETECT_PKG_MS);
            }
        }

        @SuppressLint("CheckResult")
        @Override
        public void doTask(Object param) {
            // Measurement starts only for an address array from ParseDoNameState; any other
            // argument does nothing.
            if (param instanceof InetAddress[]) {
                mInetAddresses = (InetAddress[]) param;

                Flowable.create(new FlowableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(FlowableEmitter<Integer> e) throws Exception {
                        // For each address, all probes are sent first and replies are collected
                        // afterwards; a send error is printed and ends that round early, and
                        // mSendPktSize counts only packets that went out.
                        for (InetAddress inetAddress : mInetAddresses) {
                            Log.Tools.d("start to echo server, addr = %s.", inetAddress);
                            for (int kk = 0; kk < TIMES_ECHO; ++kk) {
                                try {
                                    sendEchoPacket(inetAddress);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            // 接收反馈的数据包
                            boolean running = true;
                            while (running) {
                                try {
                                    Arrays.fill(mRecvBuffer, (byte) 0);

                                    mRecvPkt = new DatagramPacket(mRecvBuffer, mRecvBuffer.length);

                                    mUdpSocket.receive(mRecvPkt);

                                    // trim also strips the zero bytes left at the end of the
                                    // 1024-byte buffer.
                                    String recvMsg = new String(mRecvPkt.getData()).trim();
                                    // Messages that do not name the current address are ignored;
                                    // each match increments the shared counter and emits the new
                                    // value for the progress label.
                                    if (!SysUtils.Text.isEmpty(recvMsg) && recvMsg.contains(inetAddress.getHostAddress())) {
                                        ++mRecvPktSize;
                                        e.onNext(mRecvPktSize);
                                        Log.Tools.v("recv echo from %s msg : %s.", mRecvPkt.getAddress(), recvMsg);
                                    }
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                    // Any IO error, including the receive timeout, ends collection
                                    // for this address and moves on to the next one.
                                    running = false;
                                }
                            }

                            Log.Tools.i("finish to echo server, RecvPktSize = %d,totalSize = %d.", mRecvPktSize, mSendPktSize);
                        }
                        e.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) throws Exception {
                                if (!isCreatedView()) {
                                    return;
                                }
                                mItemData = new DetectItemData(ThemeManager.getString(R.string.priv_detect_lost_rate_network),
                                        "0/" + ECHO_TOTAL_COUNT);
                                addItem(mItemData);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new FlowableSubscriber<Integer>() {
                            @Override
                            public void onSubscribe(Subscription s) {
                                // Demand is unbounded, since a domain with several addresses can
                                // produce more than ECHO_TOTAL_COUNT replies.
                                s.request(Long.MAX_VALUE);
                                mSubscription = s;
                            }

                            @Override
                            public void onNext(Integer integer) {
                                // Shows received over sent, for example 12/66 after 12 matching
                                // replies to one address's probes.
                                if (!isCreatedView()) {
                                    return;
                                }
                                mItemData.mDesc = integer + "/" + mSendPktSize;
                                mItemData.notifyDataChanged();
                            }

                            @Override
                            public void onError(Throwable t) {
                                t.printStackTrace();
                                if (!isCreatedView()) {
                                    return;
                                }
                                // An error counts as total loss: the row reads 100% and 100 is
                                // passed back, so it enters the average.
                                mItemData.mDesc = "100%";
                                mItemData.notifyDataChanged();
                                Log.Tools.e("happened exception, goto next parse doname.");
                                setState(STATE_PARSE_DONAME, 100f);
                            }

                            @Override
                            public void onComplete() {
                                if (!isCreatedView()) {
                                    return;
                                }
                                // Loss percent from the counters: 33 received of 66 sent gives 1 -
                                // 0.5 = 0.5, shown as 50%. Nothing sent counts as full loss. A
                                // result of zero or below, as when replies outnumber sends, shows
                                // the nothing string instead of a percentage.
                                float lostRate = mSendPktSize == 0 ? 1f
                                        : 1 - (float) mRecvPktSize * 1f / (float) mSendPktSize;
                                lostRate *= 100;
                                if (lostRate > 0) {
                                    mItemData.mDesc = SysUtils.Format.formatFloat("0.#", lostRate) + "%";
                                } else {
                                    mItemData.mDesc = ThemeManager.getString(R.string.priv_detect_noting);
                                }
                                mItemData.notifyDataChanged();

                                // Returns the rate to ParseDoNameState, which rates this domain's
                                // row and moves to the next domain.
                                setState(STATE_PARSE_DONAME, lostRate);
                            }
                        });
            }
        }

        @Override
        public void intoState() {
            // Counters and the row are reset per domain, and a measurement still running from an
            // earlier visit is cancelled.
            super.intoState();
            mSendPktSize = 0;
            mRecvPktSize = 0;
            mItemData = null;
            mInetAddresses = null;
            if (null != mSubscription) {
                mSubscription.cancel();
            }
        }
    }

    /**
     * 显示网络检测结果，点击后重新检测
     */
    private class NetworkResultState extends State implements IItemClickListener<BaseHolderData> {
        /** 网络检测结果 */
        private static final int NET_STATE_NONE = 0;
        /**
         * Result codes passed as the argument by CheckNetState and ParseDoNameState.
         */
        private static final int NET_STATE_LIMIT = 1;
        private static final int NET_STATE_NORMAL = 2;

        private NetworkResultState() {
            super("NetworkResultState");
        }

        @Override
        public void doTask(Object param) {
            // The code picks the header text. An unknown Integer keeps the previous text but still
            // completes this step, and a non-Integer argument does nothing.
            if (param instanceof Integer) {
                switch ((Integer) param) {
                    case NET_STATE_NONE: {
                        mDetectState.mText = ThemeManager.getString(R.string.priv_detect_net_state_none);
                        break;
                    }
                    case NET_STATE_LIMIT: {
                        mDetectState.mText = ThemeManager.getString(R.string.priv_detect_network_limit);
                        break;
                    }
                    case NET_STATE_NORMAL: {
                        mDetectState.mText = ThemeManager.getString(R.string.priv_detect_network_normal);
                        break;
                    }
                }

                mDetectState.showAnim = false;
                // Arms the header for a tap that restarts at CheckNetState, whose intoState
                // removes the listener again.
                mDetectState.mItemClickListener = this;
                mDetectState.notifyDataChanged();
                mDetectHelper.appendText(mDetectState.mText);

                // After the result is shown, the run continues to the SDK diagnosis at once.
                setState(STATE_OBTAIN_SDKALS);
            }

        }

        @Override
        public void onItemClick(View view, BaseHolderData item) {
            setState(STATE_CHECK_NET);
        }
    }

    /**
     * 获取SDK诊断信息
     */
    private class ObtainSdkAlsState extends State {
        /**
         * Reused across runs; the native call refills this object each time.
         */
        private ClibAppAlsInfo mAppAlsInfo;

        private ObtainSdkAlsState() {
            super("ObtainSdkAlsState");
            mAppAlsInfo = new ClibAppAlsInfo();
        }

        /**
         * 获取设备探测信息
         */
        private void addDevInfo() {
            // Always adds a count row, 0 for a null array. Each device then adds five rows: serial
            // with connection status, sub type, ext type, the domain found for
            // getLastOnlineDispIp, and its direct address.
            ClibAlsDevItem[] items = mAppAlsInfo.getDevItems();
            int cnt = items == null ? 0 : items.length;
            addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dev_counter),
                    false, String.valueOf(cnt)));

            if (!SysUtils.Arrays.isEmpty(items)) {
                for (ClibAlsDevItem item : items) {
                    addItem(new DetectItemData(String.valueOf(item.getSn()), true,
                            formatSnStatus(item.getStatus())));
                    addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dev_sub_type),
                            true, String.valueOf(item.getSubType())));
                    addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dev_ext_type),
                            true, String.valueOf(item.getExtType())));
                    addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dev_disp),
                            true, mAppAlsInfo.getDomByIp(item.getLastOnlineDispIp())));
                    // A direct address of 0 shows the public-connection text instead of a
                    // formatted address.
                    if (item.getDirectIp() == 0) {
                        addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dev_dire_ip),
                                true, ThemeManager.getString(R.string.priv_sdk_d_dev_conn_public)));
                    } else {
                        addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dev_dire_ip),
                                true, SysUtils.Format.formatIpAddr(item.getDirectIp())));
                    }

                }
            }
        }

        /**
         * 获取设备DNS信息
         */
        private void addDnsInfo() {
            ClibAlsDnsItem[] items = mAppAlsInfo.getDnsItems();
            // The section is skipped when there are no DNS items; each item shows its domain,
            // mapped to a display name when cached, and its address count.
            if (!SysUtils.Arrays.isEmpty(items)) {
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dns_info), false));
                for (ClibAlsDnsItem item : items) {
                    addItem(new DetectItemData(formatDom(item.getDoName()), true,
                            String.valueOf(item.getIpCnt())));
                }
            }
        }

        /**
         * 获取当前连接服务器信息
         */
        private void addLaInfo() {
            ClibAlsLaInfo laInfo = mAppAlsInfo.getLaInfo();
            if (laInfo != null) {
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_la_info), false));
                String state = ThemeManager.getString(laInfo.isErrorStat() ? R.string.priv_sdk_d_la_err : R.string.priv_sdk_d_connect_succ);
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_cur_stat), true, state));
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_online_time), true, UiUtils.TimeEnh.durationFormatSecond(laInfo.getOnlineTime())));
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_get_dom), true, formatDom(laInfo.getProbeDoName())));
                String dom = mAppAlsInfo.getLaDom();
                // When the domain is the literal unknow, the low 8 bits of getLinkServerIp are
                // shown as a number; otherwise the domain goes through formatDom.
                String server = "unknow".equals(dom) ? String.valueOf(laInfo.getLinkServerIp() & 0xff) : formatDom(dom);
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_la_server), true, server));

            }
        }

        /**
         * 获取无线配网信息
         */
        private void addSmartConfigInfo() {
            ClibAlsSmartConfigInfo configInfo = mAppAlsInfo.getSmartConfigInfo();
            // Shown only with at least one address; each config item adds three rows: its address
            // and the results of getBrAccess and getMulAccess.
            if (configInfo != null && configInfo.getIpNum() > 0) {
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_sc), false));
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_sc_count),
                        true, String.valueOf(configInfo.mConfigTimes)));
                ClibAlsSmartConfigItem[] items = configInfo.getItems();
                for (ClibAlsSmartConfigItem item : items) {
                    addItem(new DetectItemData("IP", true, SysUtils.Format.formatIpAddr(item.getIp())));
                    addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_sc_bro_effect),
                            true, formatScAccess(item.getBrAccess())));
                    addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_sc_mult_effect),
                            true, formatScAccess(item.getMulAccess())));
                }
            }
        }

        private String formatDom(String dom) {
            // An empty domain becomes the literal unknow; a domain found in mCacheDoName is
            // replaced by its display name, and any other domain is returned unchanged.
            dom = SysUtils.Text.isEmpty(dom) ? "unknow" : dom;
            String displayName = mCacheDoName.get(dom);
            dom = SysUtils.Text.isEmpty(displayName) ? dom : displayName;
            return dom;
        }

        private String formatScAccess(int access) {
            // 0 maps to the not-sent text, 1 to valid, and every other value to invalid.
            int rid = access == 0 ? R.string.priv_sdk_d_sc_no_send
                    : (access == 1 ? R.string.priv_sdk_d_sc_valid : R.string.priv_sdk_d_sc_invalid);
            return ThemeManager.getString(rid);
        }

        private String formatSnStatus(byte status) {
            int rid;
            // Statuses without a case, including unknown bytes, show as connecting, while CS_IDLE
            // and CS_AUTH share the logging-in text.
            switch (status) {
                default:
                    rid = R.string.bsvw_comm_connecting;
                    break;
                case ClibAlsDevItem.CS_ESTABLISH:
                    rid = R.string.bsvw_comm_online;
                    break;
                case ClibAlsDevItem.CS_LOGIN_ERR:
                    rid = R.string.bsvw_comm_offline;
                    break;
                case ClibAlsDevItem.CS_IDLE:
                case ClibAlsDevItem.CS_AUTH:
                    rid = R.string.bsvw_comm_logining;
                    break;
            }
            return ThemeManager.getString(rid);
        }

        @Override
        public void doTask(Object param) {
            // Fills mAppAlsInfo through the native module; sections are added only when the mapped
            // result is 0, and the run moves on to the upload step either way.
            int rs = PrivateModule.jniUpdateAlsInfo(JniUtil.toJniClassName(ClibAppAlsInfo.class), mAppAlsInfo);
            if (KitRs.clibRsMap(rs) == 0) {
                // The order of these calls is the order of the sections in the list.
                addSmartConfigInfo();
                addDnsInfo();
                addLaInfo();
                addDevInfo();
            }

            setState(STATE_WAIT_UPLOAD);
        }
    }

    /**
     * 等待上传
     */
    private class WaitUploadState extends State {

        private WaitUploadState() {
            super("WaitUploadState");
        }


        @Override
        public void doTask(Object param) {
            // The last state's only action; it stays current until the next setState moves its
            // rows into mDataSource.
            addUploadBtn();
        }

    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundColor(mMainColor);

        // White divider lines between rows.
        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration(getContext());
        simpleItemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_white));

        setItemDecoration(simpleItemDecoration);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.priv_detect_network_state));
        mDetectState = new DetectStateData();

        // Must run before ParseDoNameState is constructed below, because it copies the host keys
        // at construction.
        addDoNames();

        mDetectHelper = DetectUploadHelper.getHelper();
        // Each time the page initializes, it starts with an empty text buffer and detect log.
        mDetectHelper.clearBuffer();
        mDetectHelper.clearDetectLog();

        // One instance per state for the fragment's lifetime, so states keep fields such as the
        // socket and parse index between runs.
        mStates = new State[STATE_MAX];
        mStates[STATE_IDLE] = new IDLEState();
        mStates[STATE_CHECK_NET] = new CheckNetState();
        mStates[STATE_PROBE_DEV] = new ProbeDevState();
        mStates[STATE_PARSE_DONAME] = new ParseDoNameState();
        mStates[STATE_REACH_SERVER] = new ReachServerState();
        mStates[STATE_NETWORK_RESULT] = new NetworkResultState();
        mStates[STATE_OBTAIN_SDKALS] = new ObtainSdkAlsState();
        mStates[STATE_WAIT_UPLOAD] = new WaitUploadState();
    }

    @Override
    protected boolean initDatas() {
        // Nothing to load up front; all rows come from the states.
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the run once the view exists, since states update the list right away; mCurState
        // is still IDLE, so that state's outState runs first.
        setState(STATE_CHECK_NET);
    }

    @Override
    public void onDestroyView() {
        // Clears pending posts, the DNS lookup and the echo measurement so that no callback moves
        // the state machine on after the view is gone; clearCache resets the domain index for a
        // later view.
        mHandler.removeCallbacksAndMessages(null);
        ParseDoNameState parseState = (ParseDoNameState) mStates[STATE_PARSE_DONAME];
        if (null != parseState.mDisposable && !parseState.mDisposable.isDisposed()) {
            parseState.mDisposable.dispose();
        }
        parseState.mDisposable = null;
        parseState.clearCache();
        ReachServerState reachState = (ReachServerState) mStates[STATE_REACH_SERVER];
        if (null != reachState.mSubscription) {
            reachState.mSubscription.cancel();
            reachState.mSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The socket is closed here rather than in onDestroyView because the state object and its
        // socket outlive the view.
        ReachServerState reachState = (ReachServerState) mStates[STATE_REACH_SERVER];
        if (null != reachState.mUdpSocket) {
            reachState.mUdpSocket.close();
        }
        super.onDestroy();
    }

    /**
     * 根据要显示的域名可在该函数中添加
     */
    private void addDoNames() {
        // Static map shared by all instances, cleared and refilled from resources each time a
        // fragment initializes; its keys are the hosts tested, and its values are the names shown
        // in rows and used by formatDom.
        mCacheDoName.clear();
        mCacheDoName.put("cn.server.example", getStringSafely(R.string.priv_ice_server_cn));
        mCacheDoName.put("ie.server.example", getStringSafely(R.string.priv_ice_server_ie));
        mCacheDoName.put("de.server.example", getStringSafely(R.string.priv_ice_server_de));
        mCacheDoName.put("us.server.example", getStringSafely(R.string.priv_ice_server_us));
        mCacheDoName.put("jp.server.example", getStringSafely(R.string.priv_ice_server_jp));
        mCacheDoName.put("sg.server.example", getStringSafely(R.string.priv_ice_server_sg));
        mCacheDoName.put("br.server.example", getStringSafely(R.string.priv_ice_server_br));
        mCacheDoName.put("au.server.example", getStringSafely(R.string.priv_ice_server_au));
    }

    /**
     * 设置状态机状态
     *
     * @param state 目标状态
     */
    private void setState(int state) {
        setState(state, null);
    }

    private void setState(int state, Object param) {
        // Targets out of range are ignored. The old state's outState runs, then the index changes,
        // then the new state's intoState and doTask run. doTask often calls setState itself, so
        // several states can pass within one call stack, and setting mCurState first lets those
        // nested calls close the right state. Re-entering the same state is how ParseDoNameState
        // moves between domains.
        if (!checkState(state)) {
            return;
        }
        if (checkState(mCurState)) {
            mStates[mCurState].outState();
        }

        mCurState = state;

        mStates[mCurState].intoState();
        mStates[mCurState].doTask(param);
    }

    private boolean checkState(int state) {
        // Valid indices run from 0 up to STATE_MAX - 1, that is 0 to 7.
        return state >= STATE_IDLE && state < STATE_MAX;
    }

    private void addUploadBtn() {
        // Clears first, so repeated runs never stack a second button.
        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_detect_upload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAnalysisAgent.Click.diagnoseUpload(getContext());
                // Zips the collected diagnosis before uploading, and an unsuccessful zip result
                // does nothing; off Wi-Fi, the user first confirms in a dialog that shows the file
                // size.
                mDetectHelper.doZip(new ZipUtil.CallBack() {
                    @Override
                    public void onSuccess(@NonNull ZipUtil.ZipParams response) {
                        if (response.isSuccessful()) {
                            File file = new File(response.destFile);
                            if (SysUtils.Net.getNetState() != NetUtil.NetState.WIFI) {
                                showWiFiRemindDialog(file);
                            } else {
                                doUploadTask(file);
                            }
                        }
                    }
                });
            }
        });
    }

    private void doUploadTask(File dstFile) {
        // The wait dialog appears on start and is dismissed on both outcomes; success also shows
        // the uploaded file name.
        mDetectHelper.upload(dstFile, new UploadCallBack() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                cancelDialog();
                AlertToast.showAlert(getContext(),
                        ThemeManager.getString(R.string.priv_detect_upload_failed));
            }

            @Override
            public void onStart() {
                super.onStart();
                // Posted through mHandler so the dialog is built on the fragment's thread,
                // whichever thread calls onStart.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showWaitDialog();
                    }
                });
            }

            @Override
            public void onSuccess(UploadResponse response) {
                cancelDialog();
                showResultDialog(response);
            }

        });
    }

    private void showResultDialog(UploadResponse response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog if the page is no longer active when the post runs.
                if (!isPageActive()) {
                    return;
                }
                final String fileName = response.getFileName();
                showSuccessRemindDialog(fileName);
            }
        });
    }

    private void showWaitDialog() {
        // Dismisses any earlier wait dialog, so only one is referenced.
        cancelDialog();
        mWaitDialogFragment = DialogFactory.buildWaitDialog(
                ThemeManager.getString(R.string.priv_detect_uploading));
        mWaitDialogFragment.setStyle((byte) 2);

        // Spins the image around its own centre, one turn per 1000 ms, repeated Integer.MAX_VALUE
        // times and held at the last frame.
        RotateAnimation animation = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setFillAfter(true);
        mWaitDialogFragment.setAnimationRound(animation);
        mWaitDialogFragment.setCenterRid(0);
        mWaitDialogFragment.show(this);
    }

    private void cancelDialog() {
        if (null != mWaitDialogFragment) {
            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
        }
    }

    private void showWiFiRemindDialog(final File dstFile) {
        String tips = ThemeManager.getString(R.string.priv_detect_upload_tips);
        String formatFileSize = FileHelper.getFormatFileSize(dstFile);
        // The tips string is formatted with the zip's size; only the positive button uploads, and
        // the negative button just closes.
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(SysUtils.Text.format(tips, formatFileSize), 0);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        dialogFragment.setPositiveMsg(R.string.priv_detect_upload_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                doUploadTask(dstFile);
            }
        });
        dialogFragment.setNegativeMsg(R.string.priv_detect_upload_abort);
        dialogFragment.show(this);
    }

    private void showSuccessRemindDialog(final String fileName) {
        String tips = ThemeManager.getString(R.string.priv_detect_upload_success_tips);
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(SysUtils.Text.format(tips, fileName), 0);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        // OK copies the uploaded file name to the clipboard, while cancel only closes.
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                setClipboardText(fileName);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    private void setClipboardText(String content) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Guards against a missing clipboard service.
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(null, content);
            clipboard.setPrimaryClip(clip);
        }

    }

    /**
     * 打开本界面
     *
     * @param context 上下文
     */
    public static void showThisPage(Context context) {
        Bundle bundle = new Bundle();
        // Passes a true flag under the key bf.k.st to SimpleActivity along with this fragment
        // class.
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, PrivAppDetectFragment.class, bundle);
    }
}
