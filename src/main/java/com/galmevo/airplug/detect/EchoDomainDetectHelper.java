/*
 * Resolves a fixed set of server host names and measures the UDP reachability of an address by
 * counting echoed packets. One lazily created instance holds a host-to-display-name map, which is
 * rebuilt from string resources, and a cached thread pool that both checks share. Each check runs
 * as a pool task and reports through its callback on that pool thread. release shuts the pool
 * down, and the next check creates a fresh one.
 */
package com.galmevo.airplug.detect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络检测：ICE服务器域名的解析与UDP回声检测(统计可达率)。
 * 每个地址向低端口1000~1009与高端口52300~52309各发一轮，共{@link #ECHO_ROUNDS}轮，
 * 服务器按原样回送，收到的包中含有该地址才计数
 */
public class EchoDomainDetectHelper {

    /**
     * Result of getNetType: NONE when there is no active network or it is not connected, WIFI for
     * a Wi-Fi type, and MOBILE for every other connected type.
     */
    public enum NetType {
        NONE, MOBILE, WIFI
    }

    /**
     * 检测结果回调，在后台线程中调用
     *
     * @param <T> 结果类型
     */
    public interface onEchoDomainCallback<T> {
        /**
         * @param isOk     是否成功
         * @param url      检测的域名或地址
         * @param desc     结果
         * @param progress 回声检测时为已收到的包数，结束时为{@link Integer#MIN_VALUE}
         */
        void onResult(boolean isOk, String url, T desc, int progress);
    }

    private static final int LOW_PORT = 1000;
    private static final int HIGH_PORT = 52300;
    /**
     * With the two base ports each round sends to 20 ports, so over ECHO_ROUNDS rounds a check
     * sends 3 × 20 = 60 packets.
     */
    private static final int PORT_COUNT = 10;
    private static final int ECHO_ROUNDS = 3;
    /**
     * Applies to each receive call separately: the wait ends once no packet of any kind arrives
     * for 3 s, and every packet not yet echoed then counts as lost.
     */
    private static final int SOCKET_TIMEOUT_MS = 3000;
    /**
     * Pause after each send, so sending the 60 packets takes at least 600 ms.
     */
    private static final int SEND_SPACE_MS = 10;

    private static EchoDomainDetectHelper sInstance;

    /** ICE服务器域名与显示名 */
    private final Map<String, String> mDomainNames = new LinkedHashMap<>();
    /**
     * Created on first use by executor() and set back to null by release(); both are synchronized
     * on this instance.
     */
    private ExecutorService mExecutor;

    private EchoDomainDetectHelper() {
        // The application context must already be available, because getInstance builds the map
        // here.
        refreshDomainName();
    }

    public static synchronized EchoDomainDetectHelper getInstance() {
        if (sInstance == null) {
            sInstance = new EchoDomainDetectHelper();
        }
        return sInstance;
    }

    /**
     * 重新读取ICE服务器的显示名(语言可能已切换)
     */
    public synchronized void refreshDomainName() {
        Context ctx = CLibApplication.getAppContext();
        // The map is cleared and refilled under the lock, so getDomainName and getHostName never
        // see it half built; the insertion order is the order getDomainName returns.
        mDomainNames.clear();
        mDomainNames.put("cn.server.example", ctx.getString(R.string.ice_server_cn));
        mDomainNames.put("ie.server.example", ctx.getString(R.string.ice_server_ie));
        mDomainNames.put("de.server.example", ctx.getString(R.string.ice_server_de));
        mDomainNames.put("us.server.example", ctx.getString(R.string.ice_server_us));
        mDomainNames.put("jp.server.example", ctx.getString(R.string.ice_server_jp));
        mDomainNames.put("sg.server.example", ctx.getString(R.string.ice_server_sg));
        mDomainNames.put("br.server.example", ctx.getString(R.string.ice_server_br));
        mDomainNames.put("au.server.example", ctx.getString(R.string.ice_server_au));
    }

    /**
     * @return 要检测的ICE服务器域名
     */
    public synchronized String[] getDomainName() {
        return mDomainNames.keySet().toArray(new String[0]);
    }

    /**
     * @return 域名的显示名，不是ICE服务器时为null
     */
    public synchronized String getHostName(String host) {
        return mDomainNames.get(host);
    }

    public NetType getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not connected also counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
    }

    private synchronized ExecutorService executor() {
        if (mExecutor == null) {
            mExecutor = Executors.newCachedThreadPool();
        }
        return mExecutor;
    }

    /**
     * 解析域名，结果为全部IP地址，解析失败时为null
     */
    public void parseDomainName(final String host, final onEchoDomainCallback<String[]> callback) {
        executor().execute(new Runnable() {
            @Override
            public void run() {
                String[] ips = null;
                try {
                    // Throws UnknownHostException, an IOException, when resolution fails; the
                    // callback then gets isOk false and a null array.
                    InetAddress[] addrs = InetAddress.getAllByName(host);
                    ips = new String[addrs.length];
                    for (int i = 0; i < addrs.length; i++) {
                        ips[i] = addrs[i].getHostAddress();
                    }
                } catch (IOException e) {
                    ips = null;
                }
                // progress is always 0 for resolution results.
                callback.onResult(ips != null, host, ips, 0);
            }
        });
    }

    /**
     * 对地址做回声检测：每收到一个回送包回调一次已收到的数量，
     * 结束时回调可达率(百分比文字)与{@link Integer#MIN_VALUE}
     */
    public void handleEchoServer(final EchoParam param, final onEchoDomainCallback<String> callback) {
        executor().execute(new Runnable() {
            @Override
            public void run() {
                int sent = 0;
                int received = 0;
                DatagramSocket socket = null;
                try {
                    // If the address cannot be resolved, nothing is sent and sent stays 0, so the
                    // final report is rate 0 with isOk false.
                    InetAddress address = InetAddress.getByName(param.url);
                    socket = new DatagramSocket();
                    socket.setSoTimeout(SOCKET_TIMEOUT_MS);
                    for (int round = 0; round < ECHO_ROUNDS; round++) {
                        for (int base : new int[]{LOW_PORT, HIGH_PORT}) {
                            for (int port = base; port < base + PORT_COUNT; port++) {
                                // The payload is the target text plus the port, e.g. "url:1000".
                                // The server echoes it back, and that is how replies are matched
                                // to this run.
                                byte[] msg = (param.url + ":" + port).getBytes();
                                socket.send(new DatagramPacket(msg, msg.length, address, port));
                                sent++;
                                Thread.sleep(SEND_SPACE_MS);
                            }
                        }
                    }
                    byte[] buffer = new byte[1024];
                    // Receiving starts only after all packets are sent, so early echoes wait in
                    // the socket buffer. The loop stops when the count of matches reaches sent or
                    // when a receive times out.
                    while (received < sent) {
                        Arrays.fill(buffer, (byte) 0);
                        DatagramPacket pkt = new DatagramPacket(buffer, buffer.length);
                        socket.receive(pkt);
                        // Only the received length is decoded, and trim strips surrounding
                        // whitespace before the substring check. A packet that does not contain
                        // the target is ignored, but it still restarts the timeout wait.
                        String reply = new String(pkt.getData(), 0, pkt.getLength()).trim();
                        if (reply.contains(param.url)) {
                            received++;
                            // Progress callbacks carry the running count of matches and a null
                            // result.
                            callback.onResult(true, param.url, null, received);
                        }
                    }
                } catch (IOException e) {
                    // 超时：剩下的包视为丢失
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, e.g. when release() calls shutdownNow during a
                    // sleep; the final report below still runs afterwards.
                    Thread.currentThread().interrupt();
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
                // Worked example: 45 of 60 echoed gives 45 × 100 / 60 = 75.0, which is sent as
                // "75.0". The sent == 0 branch avoids dividing by zero.
                float rate = sent == 0 ? 0 : received * 100.0f / sent;
                // Integer.MIN_VALUE marks the final call; isOk is true when at least one echo came
                // back.
                callback.onResult(received > 0, param.url, String.valueOf(rate), Integer.MIN_VALUE);
            }
        });
    }

    /**
     * 停止所有检测
     */
    public synchronized void release() {
        if (mExecutor != null) {
            // shutdownNow interrupts running checks, and nulling the field lets the next check
            // start a new pool.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }
}
