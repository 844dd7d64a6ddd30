/*
 * Runs a network diagnosis screen. After a 1.5 second delay it reports the connection type and, on
 * Wi-Fi, lists scanned LAN devices. It then walks the helper's host list one host at a time,
 * resolving each name and echoing every resolved address to measure packet loss. Each host's
 * results are written back into rows already in the list by counting back from its end, so the
 * order in which rows are appended matters. When no host is left, the averaged loss and the number
 * of distinct addresses choose the final state, the spinner stops, SDK analysis rows and an upload
 * button are added, and the state text becomes clickable to run again.
 */
package com.galmevo.airplug.detect;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ClibAlsDevInfo;
import com.ixnezo.clib.ClibAlsDevItem;
import com.ixnezo.clib.ClibAlsDnsInfo;
import com.ixnezo.clib.ClibAlsDnsItem;
import com.ixnezo.clib.ClibAlsInfo;
import com.ixnezo.clib.ClibAlsLaInfo;
import com.ixnezo.clib.ClibAlsSmartConfigInfo;
import com.ixnezo.clib.ClibAlsSmartConfigItem;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 诊断中心
 */
public class DetectActivity extends BaseActivity {
    private ListView mLvContent = null;
    /**
     * Status texts indexed by mCurStep: 0 checking, 1 measuring loss, 2 normal, 3 limited, 4 no
     * network. The order must match the step values set in startCheckNetwork and the goto methods.
     */
    private String[] mDetectStates = null;
    private int mCurStep = 0;
    /**
     * Every address resolved from any host during this run. Being a set, an address returned for
     * two hosts counts once, and a size of one or less forces the limited result.
     */
    private Set<String> mDomainSets = new HashSet<>();
    private List<DetectResult> mDataSouce = null;
    private DetectResultAdapter mAdapter = null;
    private String[] mDetectICE = null;                          // 检查的ICE数组
    /**
     * Index of the next host to check in mDetectICE, post-incremented by nextcheckSpecialHost and
     * reset to 0 by resetValue.
     */
    private int mCurDetectStep = 0;

    private DetectLogHelper mDetectLogFileHelper = null;

    /**
     * Holds the sum of the rounded per-host loss percentages while hosts are checked, then is
     * replaced by their average once the last host is done.
     */
    private float avgLostPktRate = 0;
    /**
     * Number of hosts whose echoes all finished, used as the divisor for avgLostPktRate.
     */
    private int echoServerCount = 0;
    private TextView mTxtState = null;
    private ImageView mImgvRound = null;
    private RotateAnimation rotateAnimation = null;

    /**
     * Set to false in onDestroy so that callbacks still arriving after the screen closes start no
     * further host checks.
     */
    private boolean isRunCheck = true;

    @Override
    protected void initSubView() {
        mTxtState = (TextView) subFindViewById(R.id.txt_detect_main_state);
        mLvContent = (ListView) subFindViewById(R.id.lv_detect_content);
        mImgvRound = (ImageView) subFindViewById(R.id.imgv_detect_round);

        mTxtState.setText(getString(R.string.detect_start));

        // Both pivot types are Animation.RELATIVE_TO_SELF at 0.5, so the ring spins about its own
        // centre, one turn per 2 seconds, until cancelAnimation cancels it.
        rotateAnimation = new RotateAnimation(0.0f, 359f, 1, 0.5f, 1, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2 * 1000);

        // The state text doubles as a restart button; startCheckNetwork disables it and each final
        // state re-enables it.
        mTxtState.setClickable(true);
        mTxtState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetectLogFileHelper.append("Click 'Start' to check netwrok state.");
                startCheckNetwork();
            }
        });
    }

    private void initData() {
        mDetectStates = new String[] {getString(R.string.detect_network_state),
                getString(R.string.detect_network_lost_pkt), getString(R.string.detect_network_normal)
                , getString(R.string.detect_network_limit), getString(R.string.detect_network_none)};

        mDataSouce = new ArrayList<>();
        mAdapter = new DetectResultAdapter(this, mDataSouce);
        mLvContent.setAdapter(mAdapter);

        mDetectICE = EchoDomainDetectHelper.getInstance().getDomainName();
        mDetectLogFileHelper = DetectLogHelper.getInstance(this);
        mDetectLogFileHelper.setDebug(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect);
        initData();
        setTitle(getString(R.string.detect_network_state));
        EchoDomainDetectHelper.getInstance().refreshDomainName();
        startCheckNetwork();
    }

    /**
     * Every run starts here: old rows and counters are cleared, the spinner starts, and after 1.5
     * seconds the network type picks one of three paths.
     */
    private void startCheckNetwork() {
        resetValue();
        mTxtState.setText(mDetectStates[mCurStep]);
        mImgvRound.startAnimation(rotateAnimation);
        mImgvRound.setClickable(true);
        mImgvRound.setFocusable(true);
        // Clicks on the state text are blocked while a run is in progress, so two runs cannot
        // interleave their callbacks over the same shared fields.
        mTxtState.setClickable(false);

        // The network type is read now, before the delay; the delayed task reports this value even
        // if the network changes in the meantime.
        final EchoDomainDetectHelper.NetType netType = EchoDomainDetectHelper.getInstance().getNetType(this);
        // 延迟1.5秒
        mTxtState.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDetectLogFileHelper.append("Detect the current network type :" + String.valueOf(netType));
                // Mobile data skips the LAN scan and goes straight to the host checks; Wi-Fi scans
                // the LAN first; any other type ends the run as unreachable without checking
                // hosts.
                if(netType == EchoDomainDetectHelper.NetType.MOBILE) {
                    addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_current_state),
                            getString(R.string.detect_net_state_gprs)));
                    gotoCheckServerAccess();
                } else if(netType == EchoDomainDetectHelper.NetType.WIFI){
                    addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_current_state),
                            getString(R.string.detect_net_state_wifi)));
                    handleNetworkWiFi();
                } else {
                    addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_current_state),
                            getString(R.string.detect_net_state_none)));
                    gotoNetworkNone();
                }
            }
        }, 1500);
    }

    /**
     * 添加到item中
     */
    private void addContentToListViw(DetectResult data) {
        // Null rows or rows with empty main text are dropped. The SDK debug methods add to
        // mDataSouce directly and so bypass both this filter and the scroll.
        if(data == null || TextUtils.isEmpty(data.mainDesc)) return;

        mDataSouce.add(data);
        mAdapter.notifyDataSetChanged();
        // Scrolls the list so the newest row is visible.
        mLvContent.setSelection(mDataSouce.size() - 1);
    }

    /**
     * 处理WiFi状态下的局域网设备
     */
    private void handleNetworkWiFi() {
        // Lists only devices whose run mode passes checkLanDevValid, but the count row shows the
        // full length of the probe list, valid or not.
        LanDevInfo[] probeDevs = CLib.ClGetProbeList();
        if(probeDevs != null && probeDevs.length > 0) {
            addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_lan_dev_num), String.valueOf(probeDevs.length)));
            mDetectLogFileHelper.append("There is " + probeDevs.length + " the scanning LAN device.");
            for(LanDevInfo devItem : probeDevs) {
                if(checkLanDevValid(devItem)) {
                    StringBuilder sb = new StringBuilder();
                    String devName = WuDev.getDeviceName(devItem.dev_type, devItem.ext_type);
                    if(TextUtils.isEmpty(devName)) devName = getString(R.string.detect_dev_unkonw);
                    // The type bytes are shown as two upper-case hex digits, e.g. dev_type 10 and
                    // ext_type 200 give "[0x0A,0xC8]". The byte cast keeps only the low 8 bits.
                    sb.append(devName).append("[0x").append(getHexStr((byte) devItem.dev_type))
                            .append(",0x").append(getHexStr((byte) devItem.ext_type)).append("]");
                    addContentToListViw(DetectResult.buildOnlyTextItem(sb.toString(), String.valueOf(devItem.dev_sn)));
                    mDetectLogFileHelper.append("Current scanning LAN device:" + sb.toString() + " ,SN:" + devItem.dev_sn);
                }
            }
        } else {
            addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_lan_dev_num), getString(R.string.detect_lan_dev_none)));
            mDetectLogFileHelper.append("There is no the scanning LAN device.");
        }
        // The server check follows whether or not any LAN device was found.
        gotoCheckServerAccess();
    }

    /**
     * 开启进入监测云端访问
     */
    private void gotoCheckServerAccess() {
        mCurStep = 1;
        mTxtState.setText(mDetectStates[mCurStep]);
        mDomainSets.clear();
        mDetectLogFileHelper.append("Now,goto Check the Server reachable.");
        // Starts the chain of host checks. Each host's final callback calls nextcheckSpecialHost
        // again until mDetectICE is exhausted.
        nextcheckSpecialHost();
    }

    /**
     * 处理检测完成
     */
    private void gotoNetworkNormal() {
        mCurStep = 2;
        mTxtState.setText(mDetectStates[mCurStep]);
        // Besides stopping the spinner, cancelAnimation appends the SDK debug rows and the upload
        // button, so every finished run ends with them.
        cancelAnimation();
        mTxtState.setClickable(true);
        mDetectLogFileHelper.append("Finish to check the server reachable,the network of app works well.");
    }

    /**
     * 处理检测完成
     */
    private void gotoNetworkLimit(float rate) {
        mCurStep = 3;
        mTxtState.setText(mDetectStates[mCurStep]);
        cancelAnimation();
        mTxtState.setClickable(true);
        mDetectLogFileHelper.append("Finish to check the server reachable,but the average rate of lost is " + rate);
    }

    /**
     * 处理网络连接None
     */
    private void gotoNetworkNone() {
        mCurStep = 4;
        mTxtState.setText(mDetectStates[mCurStep]);
        cancelAnimation();
        mTxtState.setClickable(true);
        mDetectLogFileHelper.append("Finish to check the server reachable,but the network of app is unreachable.");
    }

    /**
     * 用result更新倒数第offset项的内容
     */
    private void updateLastItem(int offset, DetectResult result) {
        // Offset counts back from the end of the list, 1 being the last row. The existing row
        // object is updated in place rather than replaced, and an offset beyond the list size is
        // ignored.
        if(result == null) return;
        int position = mDataSouce.size() - offset;
        if(position < 0) return;
        DetectResult data = mDataSouce.get(position);
        data.checkState = result.checkState;
        data.itemStyle = result.itemStyle;
        data.mainDesc = result.mainDesc;
        data.progressDesc = result.progressDesc;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 关闭动画
     */
    private void cancelAnimation() {
        addSdkDebugInfo();
        addUploadBtn();
        Animation imgAni = mImgvRound.getAnimation();
        if(imgAni != null) imgAni.cancel();
    }

    /**
     * Must run before each pass because every field below accumulates across the callbacks of one
     * run.
     */
    private void resetValue() {
        mCurStep = 0;
        mDomainSets.clear();
        avgLostPktRate = 0;
        echoServerCount = 0;
        mDataSouce.clear();
        mAdapter.notifyDataSetChanged();
        mCurDetectStep = 0;
        isRunCheck = true;
        // Clears the title buttons, since cancelAnimation adds the upload button again at the end
        // of each run.
        cleranTitleButton();
    }

    // 检测域名是否正常
    private int mCurEchoFinishCount = 0;

    private void checkDomainName(final String host, final String[] params) {
        // Shared by every address of the current host. This is sound because hosts are checked one
        // after another, never in parallel.
        mCurEchoFinishCount = 0;
        // Progress total shown as "done/total", with 60 counted per address; e.g. 3 addresses show
        // "0/180".
        final int totalSize = params.length * 60;
        addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network), "0/" + totalSize));
        mDetectLogFileHelper.append("Prepare to ECHO Server:" + Arrays.toString(params));
        EchoDomainDetectHelper.onEchoDomainCallback<String> callback = new EchoDomainDetectHelper.onEchoDomainCallback<String>() {
            @Override
            public void onResult(boolean isOk, final String echoUrl, final String desc, final int proc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer.MIN_VALUE in proc marks one address as finished; any other value
                        // is a progress count written into the last row, which is the loss row
                        // added above.
                        if(proc == Integer.MIN_VALUE) {
                            mCurEchoFinishCount ++;
                        } else {
                            updateLastItem(1,DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network), proc + "/" + totalSize));
                        }
                        // Only once every address of this host has finished is desc read as the
                        // reachable percentage and the next host started.
                        if(mCurEchoFinishCount >= params.length) {
                            float targetRate = (100.0f - Float.valueOf(desc));
                            mDetectLogFileHelper.append("Finish to ECHO Server,The reachable Rate is "  + desc + "%");
                            // Loss is 100 minus the reachable percentage, rounded to one decimal:
                            // desc "87.46" gives 12.54, then 125.4 + 0.5 = 125.9, truncated to
                            // 125, so 12.5.
                            targetRate = ((int) (targetRate * 10 + 0.5f)) / 10.0f;
                            avgLostPktRate += targetRate;
                            echoServerCount++;
                            if(targetRate > 0) {
                                updateLastItem(1, DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network), targetRate + "%"));
                            } else {
                                updateLastItem(1, DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network), getString(R.string.detect_lan_dev_none)));
                            }
                            // Offset 3 reaches this host's name row, since the name, parse result
                            // and loss rows were appended in that order.
                            updateCurrentServer(host, targetRate);
                            nextcheckSpecialHost();
                        }
                    }
                });
            }
        };
        // All addresses are echoed through one shared callback, which counts their completions.
        for(int i = 0; i < params.length; i ++) {
            EchoParam param = new EchoParam();
            param.url = params[i];
            mDetectLogFileHelper.append("Start to ECHO Server:" + params[i]);
            EchoDomainDetectHelper.getInstance().handleEchoServer(param, callback);
        }
    }

    /**
     * Pads to two digits, e.g. byte 5 gives "05" and byte -1 (0xFF) gives "FF".
     */
    private String getHexStr(byte cByte) {
        if((cByte & 0xFF) <= 0x0F) {
            return "0" + Integer.toHexString(cByte & 0xFF).toUpperCase(Locale.getDefault());
        } else {
            return Integer.toHexString(cByte & 0xFF).toUpperCase(Locale.getDefault());
        }
    }

    /**
     * LanDevInfo是否有效
     */
    private boolean checkLanDevValid(LanDevInfo devItem) {
        // Only run-mode values 1 and 2 count as valid; any other device is left out of the list.
        return devItem.dev_run_mode == 1 || devItem.dev_run_mode == 2;
    }

    private void checkSpecialHost(final String host) {
        // This host-name row is the one that updateCurrentServer or the failure branch below
        // rewrites with a rating.
        addContentToListViw(DetectResult.buildOnlyStateItem(EchoDomainDetectHelper.getInstance().getHostName(host), true));
        EchoDomainDetectHelper.getInstance().parseDomainName(host, new EchoDomainDetectHelper.onEchoDomainCallback<String[]>() {
            @Override
            public void onResult(boolean isOk, final String url, final String[] desc, final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resolution counts as successful only when the callback echoes back this
                        // same host and returns at least one address.
                        if (host.equals(url) && desc != null && desc.length > 0) {
                            addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_parse_domain_name), getString(R.string.detect_domain_success)));
                            mDetectLogFileHelper.append("Parse domain name[" + url + "] successfully:" + Arrays.toString(desc));

                            // Addresses from all hosts are pooled here for the final
                            // distinct-address test.
                            mDomainSets.addAll(Arrays.asList(desc));
                            checkDomainName(host, desc);
                        } else {
                            addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_parse_domain_name), getString(R.string.detect_domain_fail)));
                            mDetectLogFileHelper.append("Parse domain name[" + url + "] failed.");

                            // On failure only the name row and the parse row exist for this host,
                            // so offset 2 reaches the name row, which is rated worst.
                            updateLastItem(2, DetectResult.buildOnlyTextItem(EchoDomainDetectHelper.getInstance().getHostName(host), getString(R.string.detect_badest)));
                            nextcheckSpecialHost();
                        }
                    }
                });
            }
        });
    }

    private void nextcheckSpecialHost() {
        // Stops the chain once the activity is destroyed.
        if(!isRunCheck) return;

        if(mCurDetectStep >=0 && mCurDetectStep < mDetectICE.length) {
            // Reads the host and advances the index in one step, so each host is checked exactly
            // once per run.
            String dstHost = mDetectICE[mCurDetectStep ++];
            mDetectLogFileHelper.append("Start to Check the Server of " + dstHost + ".");
            checkSpecialHost(dstHost);
        } else {
            mDetectLogFileHelper.append("Curent domain name :" + mDomainSets.toString());

            // This divides the sum of per-host loss rates by echoServerCount, which counts every
            // host whose echoes all finished. If nothing finished, float 0/0 gives NaN, which
            // fails the "> 40" test, so only the domain count decides.
            avgLostPktRate = avgLostPktRate / echoServerCount;
            // For example, two hosts with losses of 12.5 and 80.0 average 46.25, which is above
            // 40, so the run ends as limited even with many addresses.
            if(mDomainSets.size() <= 1 || avgLostPktRate > 40) { // 域名不多于1个,或者丢包率大于40%
                gotoNetworkLimit(avgLostPktRate);
            } else {
                gotoNetworkNormal();
            }
        }
    }

    /**
     * 更新服务器的最好级别
     */
    private void updateCurrentServer(String host, float perLost) {
        String hostName = EchoDomainDetectHelper.getInstance().getHostName(host);
        // Loss bands: below 10, 10 to below 30, 30 to below 60, 60 to below 80, and 80 or more,
        // each mapped to a rating label.
        if(perLost < 10) {
            updateLastItem(3, DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_bestest)));
        } else if(perLost < 30) {
            updateLastItem(3, DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_best)));
        } else if(perLost < 60) {
            updateLastItem(3, DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_center)));
        } else if(perLost < 80) {
            updateLastItem(3, DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_bad)));
        } else { // 最差
            updateLastItem(3, DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_badest)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after the super call, so host callbacks that are still pending find the chain
        // stopped when they call nextcheckSpecialHost.
        isRunCheck = false;
        EchoDomainDetectHelper.getInstance().release();
        mDetectLogFileHelper.release();
    }

    /**
     * add debug info
     */
    private void addSdkDebugInfo() {
        // If the SDK returns no analysis, no debug rows are added and the list is not refreshed
        // here.
        ClibAlsInfo alsInfo = CLib.ClGetAppAnalysis();
        if(alsInfo == null) return;

        mDetectLogFileHelper.append("sdk debug info: \n");
        mDetectLogFileHelper.append(alsInfo.toString());

        addSmartConfigDebugInfo(alsInfo.smart_config_analysis);
        addDnsDebugInfo(alsInfo.dns_analysis);
        addLaDebugInfo(alsInfo, alsInfo.la_analysis);
        addDevDebugInfo(alsInfo, alsInfo.dev_analysis);

        // The helper methods add rows straight to mDataSouce, so this single refresh shows them
        // all at once.
        mAdapter.notifyDataSetChanged();
    }

    private void addSmartConfigDebugInfo(ClibAlsSmartConfigInfo alsSmartcfgInfo) {
        if (alsSmartcfgInfo == null || alsSmartcfgInfo.ip_num <= 0) {
            return;
        }

        // Each section starts with a header row that has an empty value.
        mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_sc), ""));
        for (byte i = 0; i < alsSmartcfgInfo.ip_num; i ++) {
            ClibAlsSmartConfigItem configItem = alsSmartcfgInfo.item[i];
            // Each smart-config address gets three rows: its IP, then the broadcast and multicast
            // results, where 0 means not sent, 1 valid and any other value invalid.
            mDataSouce.add(DetectResult.buildOnlyTextItem("IP", MyUtils.getIpString(configItem.ip)));
            mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_sc_bro_effect), formatScAccess(configItem.br_access)));
            mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_sc_mult_effect), formatScAccess(configItem.mul_access)));
        }
    }

    private String formatScAccess(int access) {
        if(access == 0) {
            return getString(R.string.sdk_d_sc_no_send);
        } else if(access == 1) {
            return getString(R.string.sdk_d_sc_valid);
        } else {
            return getString(R.string.sdk_d_sc_invalid);
        }
    }

    private void addDnsDebugInfo(ClibAlsDnsInfo dnsinfo) {
        if (dnsinfo == null || dnsinfo.dns_num <= 0) {
            return;
        }

        mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_dns_info), ""));
        for (int i = 0; i < dnsinfo.dns_num; i ++) {
            ClibAlsDnsItem dnsItem = dnsinfo.item[i];
            mDataSouce.add(DetectResult.buildOnlyTextItem( formatDom(dnsItem.dn), String.valueOf(dnsItem.ip_cnt)));
        }
    }

    private void addLaDebugInfo(ClibAlsInfo alsInfo, ClibAlsLaInfo laInfo) {
        if (laInfo == null) {
            return;
        }

        String onlineStr = getString(R.string.rf_gw_s3_wifi_config_stat_connected);
        String errorStr = getString(R.string.sdk_d_la_err);

        mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_la_info), ""));
        // The state shows the connected text unless the analysis reports an error state.
        mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_cur_stat), !laInfo.isErrorStat() ? onlineStr : errorStr));

        String onlineTime = TimeUtils.durationFormatSecond(this, laInfo.online_time);
        mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_online_time), onlineTime));

        mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_get_dom), formatDom(laInfo.doname_probe)));
        String laDom = alsInfo.getLaDom();

        String laOkDom;
        // When the analysis domain is "unknown", the low 8 bits of ip_linkserver are shown as a
        // number instead of a host name.
        if ("unknown".equals(laDom)) {
            laOkDom = String.valueOf(laInfo.ip_linkserver & 0xff);
        } else {
            laOkDom = formatDom(laDom);
        }
        mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_la_server), laOkDom));
    }

    private String formatDom(String dom) {
        // A null domain shows as "unknown"; otherwise the helper's host name is used when it has
        // one, and the raw string when it does not.
        if (dom == null) {
            dom = "unknown";
        } else {
            String domName = EchoDomainDetectHelper.getInstance().getHostName(dom);
            dom = domName != null ? domName : dom;
        }
        return dom;
    }

    private void addDevDebugInfo(ClibAlsInfo alsInfo, ClibAlsDevInfo devInfo) {
        if (devInfo == null) {
            return;
        }

        mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_dev_counter), String.valueOf(devInfo.dev_num)));
        for (int i = 0; i < devInfo.dev_num; i ++) {
            ClibAlsDevItem alsItem = devInfo.item[i];
            mDataSouce.add(DetectResult.buildOnlyTextItem(String.valueOf(alsItem.sn), formatSnStatus(alsItem)));
            mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_dev_sub_type), String.valueOf(alsItem.sub_type)));
            mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_dev_ext_type), String.valueOf(alsItem.ext_type)));
            mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_dev_disp), formatDom(alsItem.getDispDom(alsInfo))));

            // A direct_ip of 0 is shown as a public-network connection rather than as an address.
            if(alsItem.direct_ip == 0) {
                mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_dev_dire_ip), getString(R.string.sdk_d_dev_conn_public)));
            } else {
                mDataSouce.add(DetectResult.buildOnlyTextItem(getString(R.string.sdk_d_dev_dire_ip), MyUtils.getIpString(alsItem.direct_ip)));
            }
        }
    }

    private String formatSnStatus(@NonNull ClibAlsDevItem alsItem) {
        int devStatus = alsItem.getDevStatus();
        // Status 1 shows online, -1 offline, and any other value logging in.
        if(devStatus == 1) {
            return getString(R.string.sys_dev_state_online);
        } else if(devStatus == -1) {
            return getString(R.string.sys_dev_state_offline);
        } else {
            return getString(R.string.sys_dev_state_logining);
        }
    }

    private void addUploadBtn() {
        // A new DetectHelper is created each time the button is added.
        detectHelper = new DetectHelper(this);
        addTitleImageButton(R.drawable.img_setting_detect_put, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAnalysisAgent.Click.diagnoseUpload(DetectActivity.this);

                final SystemInfo systemInfo = SystemInfo.getInstance();
                // Uploads only when the system network state is not -1, and treats the connection
                // as Wi-Fi when an SSID is known.
                if(-1 != systemInfo.netState) {
                    boolean isWifi = systemInfo.wifiSSID != null;
                    detectHelper.post(isWifi);
                }
            }
        });
    }

    private DetectHelper detectHelper;
}
