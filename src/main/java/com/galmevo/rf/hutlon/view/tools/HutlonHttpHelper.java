/*
 * Builds and sends HTTP requests for a device's alarm history and for portrait files held by a
 * data-store service, binds the JSON replies to response classes with fastjson, and hands results
 * to a Callback. A single shared instance comes from getInstance(sn), which also stamps the serial
 * used in history URLs. History requests stay disabled until setHistoryServerAddr has filled in
 * the host. Each public request method checks its arguments, refuses a repeat of the same request
 * key within 5000 ms using a static map, sends through CommHttpHelper, and removes the key in
 * onFinish; it returns 0, -1 or -2. Portrait URLs carry a random nonce, a timestamp and an MD5
 * signature. A separate AsyncTask path, DownloadTask, uses this class's own URLConnection GET and
 * multipart POST.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.common.https.CommHttpHelper;
import com.galmevo.wukit.tools.https.ICallBack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络管理 提供: Json解析和网络请求接口
 */
public class HutlonHttpHelper {
    /**
     * Five seconds in milliseconds, used both as the connect timeout in doGet and as the window in
     * which a repeat of the same request key is refused with -2.
     */
    private static final int MIN_REQUEST_PROTRAIT = 5000;
    /**
     * Base for portrait requests; getProtraitUrl appends the signed query parameters after the
     * trailing question mark.
     */
    private static final String mBaseProtraitUrl = "https://api.datastore.example:4331/InternalApi/WujiaApp/DataStore?";
    /**
     * Mixed into the MD5 signature in getProtraitUrl; only the hash of nonce, timestamp and this
     * value appears in the URL.
     */
    private static final String SHARED_PWD = "SHARED_SECRET_PLACEHOLDER";
    /**
     * Maps a request key to the System.currentTimeMillis() at which that request was sent; static,
     * so it is shared by every caller, and entries are removed in onFinish or onPostExecute.
     */
    private static Map<String, Long> mCacheRequestMaps = new HashMap<String, Long>();
    // 服务器地址由 setHistoryServerAddr 替换 "addr" 后保存
    private static String mBaseHistoryUrl = "https://addr/cgi-bin/alarm_history?";
    /**
     * Lazily created by getInstance and then reused for every serial.
     */
    private static HutlonHttpHelper mHelper = null;
    /**
     * Written by every getInstance call and read by getHisReqUrl and getHistoryReqUUID, so it
     * holds the argument of the most recent getInstance.
     */
    private long mSn = 0;
    /**
     * Set by setHistoryServerAddr; while false, both history request methods return -1 without
     * sending anything.
     */
    private boolean mServerAddrConfig = false;

    /**
     * Runs once, from getInstance; clearing the static map here starts throttling with no entries.
     */
    private HutlonHttpHelper() {
        mCacheRequestMaps.clear();
    }

    /**
     * 使用httpGet方式进行请求 模式为 get
     *
     * @param url 请求服务器地址 {@link #mBaseHistoryUrl}
     */
    private InputStream doGet(String url) throws IOException {
        Log.Activity.i("hutlon do get url = " + url);
        URL getUrl = new URL(url);
        URLConnection conn = getUrl.openConnection();
        // Only the connect phase is bounded here, to 5000 ms.
        conn.setConnectTimeout(MIN_REQUEST_PROTRAIT);
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("accept", "*/*");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        conn.connect();
        // The caller owns the returned stream and must close it; DownloadTask does so in its
        // finally block.
        return conn.getInputStream();
    }

    /**
     * Each multipart part opens with two dashes plus this value, and the body ends with two
     * dashes, this value and two more dashes.
     */
    private static final String BOUNDARY_STR = "----------------WujiaAppFromAndroid";

    /**
     * 使用httpPost方式进行文件上传 模式为 post
     *
     * @param url  请求服务器地址 {@link #mBaseProtraitUrl}
     * @param file 待上传的文件
     */
    private InputStream doPost(String url, File file) throws IOException {
        Log.Activity.i("hutlon do post url = " + url + ",file = " + file
                .getAbsolutePath());
        URL postUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");

        // Redirects are not followed, so a 3xx reply falls through to the error-stream branch
        // below.
        conn.setInstanceFollowRedirects(false);

        conn.setRequestProperty("Connection", "close");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Accept", "*/*");

        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY_STR);
        // The body written below is a boundary line, a part header naming the form field upfile
        // and the file's name, an octet-stream content type, a blank line, the raw file bytes,
        // CRLF and the closing boundary.
        DataOutputStream output = new DataOutputStream(conn.getOutputStream());
        StringBuilder sb = new StringBuilder();
        sb.append("--");
        sb.append(BOUNDARY_STR);
        sb.append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + file.getName
                () + "\"" + "\r\n");
        sb.append("Content-Type: application/octet-stream");
        sb.append("\r\n");
        sb.append("\r\n");
        output.writeBytes(sb.toString());
        System.out.println("headers are writed.");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            // Copies the file in 1024-byte chunks until read returns -1; an empty file yields a
            // part with no bytes between the header and the closing boundary.
            while ((bytes = fis.read(bufferOut)) != -1) {
                output.write(bufferOut, 0, bytes);
            }
            output.writeBytes("\r\n");
            StringBuilder foot = new StringBuilder();
            foot.append("--");
            foot.append(BOUNDARY_STR);
            foot.append("--");
            foot.append("\r\n");
            output.writeBytes(foot.toString());
            output.flush();
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
        // Closing the output ends the request body before getResponseCode reads the server's
        // status.
        output.close();
        int responseCode = conn.getResponseCode();
        // 200, 201 and 202 return the normal body; any other status returns getErrorStream, which
        // HttpURLConnection gives as null when there is no error body, a case DownloadTask reports
        // as ERRNO_DATA.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode
                == HttpURLConnection.HTTP_ACCEPTED) {
            return conn.getInputStream();
        }
        return conn.getErrorStream();
    }

    /**
     * Example: with mSn 7, from 0, to 20 and actSumm false this appends sn=7&from=0&to=20&act=2;
     * summaries use act=1 instead.
     */
    private String getHisReqUrl(int from, int to, boolean actSumm) {
        StringBuilder sb = new StringBuilder(mBaseHistoryUrl);
        sb.append("sn=").append(mSn).append("&");
        sb.append("from=").append(from).append("&");
        sb.append("to=").append(to).append("&");
        if (actSumm) {
            sb.append("act=1");
        } else {
            sb.append("act=2");
        }
        return sb.toString();
    }

    /**
     * 获取缓存请求的key
     *
     * @param from 开始下标
     * @param to   结束下标
     */
    private String getHistoryReqUUID(long from, long to) {
        // Example: mSn 7, from 0 and to 20 give 7:0--20. The key leaves out act, so requestHisItem
        // and requestHisSummary over the same range share one throttle entry.
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(mSn));
        sb.append(":").append(String.valueOf(from));
        sb.append("--").append(String.valueOf(to));
        return sb.toString();
    }

    /**
     * Double-checked creation of the single instance; every call then overwrites mSn on that
     * shared instance, so later history calls use the serial from the latest getInstance.
     */
    public static HutlonHttpHelper getInstance(long sn) {
        if (mHelper == null) {
            synchronized (HutlonHttpHelper.class) {
                if (mHelper == null) {
                    mHelper = new HutlonHttpHelper();
                }
            }
        }
        mHelper.setSn(sn);
        return mHelper;
    }

    private String getMd5(String content) {
        byte[] digest = null;
        try {
            // The text is turned into bytes with the platform default charset.
            digest = content.getBytes();
            MessageDigest md = MessageDigest.getInstance("Md5");
            md.update(digest);
            digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            String shaHex = "";
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF gives 0..255, and a single hex digit is left-padded, so 0x0A
                // becomes 0a and a 16-byte digest yields 32 lowercase hex characters.
                shaHex = Integer.toHexString(digest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the digest algorithm is unavailable; the signature is then empty.
        return "";
    }

    /**
     * 获取代表唯一请求的key {@link #mCacheRequestMaps}
     *
     * @param name      文件名
     * @param isUpload  是否是上传 ？
     * @param parentDir 父亲文件夹
     */
    private String getProtraitReqUUID(String name, boolean isUpload, String... parentDir) {
        // Example: name a.png, isUpload true and dirs u1 and x give true:u1-x-a.png; with no dirs
        // it is false:a.png. The leading flag keeps summary keys and upload keys apart.
        StringBuilder sb = new StringBuilder();
        sb.append(isUpload).append(":");
        for (String s : parentDir) {
            sb.append(s).append("-");
        }
        sb.append(name);
        return sb.toString();
    }

    /**
     * 获取服务的请求地址
     *
     * @param action    post 是上传文件 get监测是否可下载
     * @param name      文件名称
     * @param parentDir 父亲目录
     */
    private String getProtraitUrl(String action, String name, String... parentDir) {
        StringBuilder sb = new StringBuilder(mBaseProtraitUrl);
        long cur = System.currentTimeMillis();
        SecureRandom ran = new SecureRandom(); // 随机因子
        // nextInt(900000) yields 0..899999, so the nonce always has six digits, 100000..999999.
        int nonce = ran.nextInt(900000) + 100000;
        // The signature is the MD5 hex of the nonce, the millisecond timestamp and SHARED_PWD
        // joined as text; for example, nonce 123456 and time 1000 hash 1234561000 followed by that
        // value.
        String sign = getMd5(String.valueOf(nonce) + cur + SHARED_PWD);

        sb.append("nonce=").append(nonce).append("&");
        sb.append("timestamp=").append(cur).append("&");
        sb.append("sign=").append(sign).append("&");
        sb.append("dircount=").append(parentDir.length).append("&");
        // Directories are numbered from 1, so dirs u1 and x add dircount=2&dir1=u1&dir2=x&, with
        // each value appended as given.
        for (int i = 1; i <= parentDir.length; i++) {
            sb.append("dir").append(i).append("=").append(parentDir[i - 1]).append("&");
        }
        sb.append("name=").append(name).append("&");
        // action comes last with no trailing ampersand; because nonce and timestamp change on
        // every call, two URLs built for the same file differ.
        sb.append("action=").append(action);
        return sb.toString();
    }

    private void setSn(long sn) {
        mSn = sn;
    }

    /**
     * 根据请求代表该次请求的信息
     */
    private class RequestParams<T> {
        /**
         * reqType and dataType reuse the values 1 and 2, but DownloadTask compares each field only
         * with its own pair of constants.
         */
        public static final byte TYPE_REQ_GET = 1;
        public static final byte TYPE_REQ_POST = 2;
        public static final byte TYPE_DATA_TEXT = 1;
        public static final byte TYPE_DATA_IMAGE = 2;
        // 数据请求的方式 get 或 post
        public byte reqType = TYPE_REQ_GET;
        // 数据的格式 是字符串 或 图片
        public byte dataType = TYPE_DATA_TEXT;
        public String url = null;
        /**
         * Gets onStart and then an error or a success; DownloadTask calls onError from the worker
         * thread as well as from onPostExecute.
         */
        public Callback<T> mCallback = null;
        public Class<T> mClazz = null;
        /**
         * Read only for POST requests, by doPost.
         */
        public File mUploadFile = null;
        /**
         * The key that onPostExecute removes from mCacheRequestMaps.
         */
        public String uuid = null;
    }

    /**
     * 在后台执行 get 或 post 请求, 返回解析后的对象 或 图片
     */
    private class DownloadTask<T> extends AsyncTask<Void, Integer, T> {

        private RequestParams<T> mRequestParams = null;

        public DownloadTask(RequestParams<T> mRequestParams) {
            this.mRequestParams = mRequestParams;
        }

        @Override
        protected T doInBackground(Void... params) {
            T result = null;
            BufferedReader reader = null;
            InputStream stream = null;
            // Runs on the AsyncTask worker thread. A failure while opening reports ERRNO_NETWORK
            // and returns null.
            try {
                // 1.获取流 返回此实例连接的输入流，以便从连接中读取内容。
                if (mRequestParams.reqType == RequestParams.TYPE_REQ_GET) {
                    stream = doGet(mRequestParams.url);
                } else if (mRequestParams.reqType == RequestParams.TYPE_REQ_POST) {
                    stream = doPost(mRequestParams.url, mRequestParams.mUploadFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mRequestParams.mCallback.onError(Callback.ERRNO_NETWORK, e.getMessage());
                return result;
            }
            // A null stream, such as doPost's error branch with no error body, reports ERRNO_DATA.
            if (stream == null) {
                mRequestParams.mCallback.onError(Callback.ERRNO_DATA, "数据返回为空.");
                return result;
            }
            // Each error reported below leaves result null, so onPostExecute also reports
            // ERRNO_RESULT for the same request.
            try {
                if (mRequestParams.dataType == RequestParams.TYPE_DATA_TEXT) {
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(stream));
                    // 2.解析
                    char[] buf = new char[2048];
                    int length = 0;
                    // The whole body is read into memory in 2048-char chunks, with the platform
                    // default charset, before any parsing.
                    while ((length = reader.read(buf)) != -1) {
                        builder.append(buf, 0, length);
                    }
                    // 3.json转化bean
                    if (mRequestParams.mClazz == null) {
                        // The class is checked only after the body has been read; without it
                        // fastjson has no type to bind to.
                        mRequestParams.mCallback.onError(Callback.ERRNO_PARAMS, "参数错误,Class对象为空.");
                        return result;
                    }
                    System.out.println("response = " + builder.toString());
                    // A JSON parse failure is caught below and reported as ERRNO_PARSE.
                    result = JSON.parseObject(builder.toString(), mRequestParams.mClazz);
                } else if (mRequestParams.dataType == RequestParams.TYPE_DATA_IMAGE) {
                    // 字节数据
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int byteCount = 0;
                    while ((byteCount = stream.read(buf)) != -1) {
                        output.write(buf, 0, byteCount);
                    }
                    int total = output.size();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 stores two bytes per pixel.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inJustDecodeBounds = false;
                    // Replies over 204800 bytes are decoded at half width and half height, a
                    // quarter of the pixels; for example, a 300 KB image is sampled and a 150 KB
                    // one is not.
                    if (total > 1024 * 200) {
                        options.inSampleSize = 2;
                    }
                    // decodeByteArray returns null for bytes it cannot decode, which onPostExecute
                    // reports as ERRNO_RESULT.
                    Bitmap btm = BitmapFactory
                            .decodeByteArray(output.toByteArray(), 0, total, options);
                    // Unchecked cast: for image requests the task's T must be Bitmap.
                    result = (T) btm;
                } else {
                    // result stays null here, so ERRNO_RESULT follows in onPostExecute.
                    mRequestParams.mCallback.onError(Callback.ERRNO_PARAMS, "数据类型错误，无法解析数据源");
                }
            } catch (Exception ex) {
                mRequestParams.mCallback.onError(Callback.ERRNO_PARSE, ex.getMessage());
            } finally {
                // Closing the reader also closes the wrapped stream. The image path has no reader,
                // so the stream is closed directly, and it is non-null here because the null case
                // returned earlier.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(T result) {
            // Runs on the main thread with the value from doInBackground.
            if (result != null) {
                mRequestParams.mCallback.onSuccess(result);
            } else {
                mRequestParams.mCallback.onError(Callback.ERRNO_RESULT, "处理返回结果为空");
            }
            // The key is removed whatever the outcome, so the same request can be sent again at
            // once.
            mCacheRequestMaps.remove(mRequestParams.uuid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Guards against missing parameters or callback before onStart.
            if (this.mRequestParams != null && this.mRequestParams.mCallback != null) {
                mRequestParams.mCallback.onStart();
            }
        }
    }

    /**
     * Returns -1 for a null callback, a reversed range or an unset server address, -2 when the
     * same range was sent under 5000 ms ago and its entry remains, and 0 once the request is
     * handed over. Example: sent at 1000 ms and retried at 4000 ms gives 3000 < 5000, so -2.
     */
    public int requestHisItem(int from, int to, final Callback<HistoryItemResponse> callback) {
        if (callback == null || from > to || !mServerAddrConfig) {
            return -1;
        }
        final String uuid = getHistoryReqUUID(from, to);
        Long lastRequestTime = mCacheRequestMaps.get(uuid);
        if (lastRequestTime != null && System.currentTimeMillis() - lastRequestTime
                < MIN_REQUEST_PROTRAIT) {
            // 请求太快了 同一个url小于5s
            return -2;
        }
        // The timestamp is stored before sending, so a second call made while the request is
        // running is refused.
        mCacheRequestMaps.put(uuid, System.currentTimeMillis());

        CommHttpHelper.getInstance()
                .get(getHisReqUrl(from, to, false), new CallBack<String>() {

                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);
                        callback.onError(Callback.ERRNO_NETWORK, ex.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Once the key is removed here, a repeat is accepted even within 5000 ms;
                        // the window only blocks repeats whose earlier call has not yet reached
                        // onFinish.
                        mCacheRequestMaps.remove(uuid);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // act=2 replies are bound to HistoryItemResponse and passed on.
                        HistoryItemResponse item = JSON
                                .parseObject(response, HistoryItemResponse.class);
                        callback.onSuccess(item);
                    }
                });

        return 0;
    }

    /**
     * Same checks, key and return codes as requestHisItem, but it asks for act=1 and binds
     * HistorySummResponse. A pending item request for the same range blocks it with -2, and the
     * reverse holds too.
     */
    public int requestHisSummary(int from, int to, final Callback<HistorySummResponse> callback) {
        if (callback == null || from > to || !mServerAddrConfig) {
            return -1;
        }
        final String uuid = getHistoryReqUUID(from, to);
        Long lastRequestTime = mCacheRequestMaps.get(uuid);
        if (lastRequestTime != null && System.currentTimeMillis() - lastRequestTime
                < MIN_REQUEST_PROTRAIT) {
            // 请求太快了 同一个url小于5s
            return -2;
        }
        mCacheRequestMaps.put(uuid, System.currentTimeMillis());

        CommHttpHelper.getInstance()
                .get(getHisReqUrl(from, to, true), new CallBack<String>() {

                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);
                        callback.onError(Callback.ERRNO_NETWORK, ex.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mCacheRequestMaps.remove(uuid);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(String response) {
                        HistorySummResponse item = JSON
                                .parseObject(response, HistorySummResponse.class);
                        callback.onSuccess(item);
                    }
                });

        return 0;
    }

    /**
     * 通过传递getRequestUrl请求图片数据
     *
     * @param getRequestUrl 请求的url {@link #getProtraitUrl(String, String, String...)}
     * @param callback      回调
     * @return 0 已发起请求, -1 参数错误, -2 请求过于频繁
     */
    @Deprecated
    public int requestProtraitImage(final String getRequestUrl, final Callback<Bitmap> callback) {
        if (TextUtils.isEmpty(getRequestUrl) || callback == null) {
            return -1;
        }

        // The key is the full URL; URLs from getProtraitUrl carry a fresh nonce and timestamp, so
        // only a reused string is throttled.
        Long lastRequestTime = mCacheRequestMaps.get(getRequestUrl);
        if (lastRequestTime != null && System.currentTimeMillis() - lastRequestTime
                < MIN_REQUEST_PROTRAIT) {
            // 请求太快了 同一个url小于5s
            return -2;
        }
        mCacheRequestMaps.put(getRequestUrl, System.currentTimeMillis());

        CommHttpHelper.getInstance()
                .get(getRequestUrl, new CallBack<Bitmap>() {

                    @Override
                    public ICallBack.ResultType getResultType() {
                        return ICallBack.ResultType.BITMAP;
                    }

                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);
                        callback.onError(Callback.ERRNO_NETWORK, ex.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mCacheRequestMaps.remove(getRequestUrl);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        callback.onSuccess(bitmap);
                    }
                });

        return 0;
    }

    /**
     * 请求头像文件的信息 (action=get)
     *
     * @param name      文件名
     * @param callback  请求返回之后的回调
     * @param parentDir 可能的父目录
     * @return 0 已发起请求, -1 参数错误, -2 已有缓存或请求过于频繁
     */
    public synchronized int requestProtraitSummary(String name,
                                                   final Callback<ProtraitResponse> callback,
                                                   String... parentDir) {
        // synchronized, unlike the other request methods, so two threads cannot both pass the
        // check below for the same summary.
        if (TextUtils.isEmpty(name) || callback == null) {
            return -1;
        }
        // Uses the isUpload=false key, so an upload with the same name and dirs does not block
        // this request.
        final String uuid = getProtraitReqUUID(name, false, parentDir);
        Long lastRequestTime = mCacheRequestMaps.get(uuid);
        // && binds tighter than ||, so an existing cache returns -2 whatever the timing, after the
        // callback's onStart, which shows the cached address.
        if (HtlHelper.existProtraitCache(name) || lastRequestTime != null && System
                .currentTimeMillis() - lastRequestTime < MIN_REQUEST_PROTRAIT) {
            // 已有缓存 或 同一请求间隔小于5s
            callback.onStart();
            // onStart was already called above, so the caller sees onStart without a following
            // success or error.
            return -2;
        }
        mCacheRequestMaps.put(uuid, System.currentTimeMillis());

        // action=get queries the named file in the given dirs, and the reply is bound to
        // ProtraitResponse.
        CommHttpHelper.getInstance()
                .get(getProtraitUrl("get", name, parentDir), new CallBack<String>() {

                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);
                        callback.onError(Callback.ERRNO_NETWORK, ex.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mCacheRequestMaps.remove(uuid);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(String response) {
                        ProtraitResponse item = JSON
                                .parseObject(response, ProtraitResponse.class);
                        callback.onSuccess(item);
                    }
                });

        return 0;
    }

    // 保存历史记录服务器的地址信息
    public void setHistoryServerAddr(String addr) {
        // An empty address is ignored and history requests stay disabled.
        if (TextUtils.isEmpty(addr)) {
            return;
        }
        // The first argument is a regular expression and addr is replacement text, where $ and
        // backslash are special. Once the placeholder has been replaced, later calls leave the URL
        // unchanged but still set the flag.
        mBaseHistoryUrl = mBaseHistoryUrl.replaceFirst("addr", addr);
        mServerAddrConfig = true;
    }

    /**
     * 上传文件 如果失败并返回错误
     *
     * @param file      上传文件
     * @param callback  回调
     * @param parentDir 父目录
     * @return 0 已发起上传, -1 参数错误或文件不存在, -2 请求过于频繁
     */
    public int uploadProtrait(File file, final Callback<ProtraitResponse> callback,
                              String... parentDir) {
        // At least one parent directory is required here, unlike requestProtraitSummary; a file
        // that does not exist also gives -1.
        if (file == null || !file.exists() || parentDir == null || parentDir.length < 1) {
            return -1;
        }

        // The key uses only the file's name, so two files with the same name under the same dirs
        // share a throttle entry.
        final String uuid = getProtraitReqUUID(file.getName(), true, parentDir);
        Long lastRequestTime = mCacheRequestMaps.get(uuid);
        if (lastRequestTime != null && System.currentTimeMillis() - lastRequestTime
                < MIN_REQUEST_PROTRAIT) {
            // 请求太快了 同一个url小于5s
            return -2;
        }
        mCacheRequestMaps.put(uuid, System.currentTimeMillis());

        // Sends through CommHttpHelper.post to a signed action=post URL, not through this class's
        // doPost.
        CommHttpHelper.getInstance()
                .post(getProtraitUrl("post", file.getName(), parentDir), file,
                        new CallBack<String>() {

                            @Override
                            public void onError(Throwable ex) {
                                super.onError(ex);
                                callback.onError(Callback.ERRNO_NETWORK, ex.getMessage());
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                mCacheRequestMaps.remove(uuid);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                callback.onStart();
                            }

                            @Override
                            public void onSuccess(String response) {
                                ProtraitResponse item = JSON
                                        .parseObject(response, ProtraitResponse.class);
                                callback.onSuccess(item);
                            }
                        });

        return 0;
    }

    /**
     * Every request method shown calls onStart before its result; requestProtraitSummary also
     * calls it alone when it returns -2. onError receives one of the ERRNO codes below with the
     * exception or reason text.
     */
    public static interface Callback<T> {
        int ERRNO_NETWORK = 1; // 网络错误
        int ERRNO_DATA = 2; // 数据错误
        int ERRNO_PARSE = 3; // 解析错误
        int ERRNO_PARAMS = 4; // 参数错误
        int ERRNO_RESULT = 5; // 结果错误

        public void onStart();

        public void onSuccess(T result);

        public void onError(int eno, String emsg);
    }
}
