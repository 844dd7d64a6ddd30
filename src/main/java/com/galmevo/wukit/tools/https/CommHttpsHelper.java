/*
 * Runs HTTP requests through one shared OkHttpClient and delivers results to an ICallBack on the
 * Android main thread through RxJava. Most public verb methods check their arguments, fill an
 * HttpReqBuilder tagged with the URL and pass it to request(builder); the two download methods
 * build their own GET pipeline. In each pipeline the blocking call runs on an io thread, onStart
 * runs on the main thread at subscription, and onSuccess, onError and onFinish are observed on the
 * main thread. Each live Call is kept in a map under its tag so cancelRequest can reach it, and
 * each subscription joins one CompositeDisposable that cancelAllRequest and releaseAll act on.
 */
package com.galmevo.wukit.tools.https;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * <b>Description:</b> 通用的网络请求帮助类, 提供get\post\put\delete等主要的http请求方法.
 *                     整合了RxJava2.0, 方便处理回调和操作UI.
 */
@SuppressWarnings("all")
public final class CommHttpsHelper {

    /**
     * Connect, read and write timeouts in seconds, applied once in the constructor.
     */
    private static final long DEF_CONNECT_TIME = 60L;
    private static final long DEF_READ_TIME = 60L;
    private static final long DEF_WRITE_TIME = 60L;

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile CommHttpsHelper sInstance;

    /**
     * Live calls by tag, which is the URL for most callers and for both downloads. It is
     * synchronized because io threads put entries while the main thread removes them. A second
     * request with the same tag replaces the earlier entry.
     */
    private Map<String, Call> mCacheRequestMap = Collections.synchronizedMap(new HashMap<String, Call>());
    /**
     * Holds every pipeline's subscription. clear() in cancelAllRequest disposes them and leaves
     * the container usable, whereas dispose() in releaseAll also disposes anything added later.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private OkHttpClient mOkHttpClient;

    private OkHttpClient.Builder compatHttps(OkHttpClient.Builder builder) {
        // Only on API 19 and lower is SSLSocketFactoryCompat installed with the platform trust
        // manager. If that manager cannot be obtained, the error is printed and the builder keeps
        // OkHttp's default socket factory.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                // 使用系统默认的证书信任管理器
                X509TrustManager trustManager = defaultTrustManager();
                SSLSocketFactory sslSocketFactory = new SSLSocketFactoryCompat(trustManager);
                // The same trust manager goes with the factory so OkHttp can use it for
                // certificate checks.
                builder.sslSocketFactory(sslSocketFactory, trustManager);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        // Initialising with a null KeyStore makes the factory use the system's default trust
        // anchors.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        // The first X509TrustManager offered is returned; if there is none,
        // GeneralSecurityException is thrown.
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager available.");
    }

    private SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            // Null key and trust managers make the TLS context use the defaults, seeded by a fresh
            // SecureRandom. Any failure is printed and null is returned.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    private CommHttpsHelper() {
        // The client is built once here, so its timeouts and socket factory are fixed for the
        // singleton's whole lifetime.
        mOkHttpClient = compatHttps(new OkHttpClient.Builder()
                .connectTimeout(DEF_CONNECT_TIME, TimeUnit.SECONDS)
                .readTimeout(DEF_READ_TIME, TimeUnit.SECONDS)
                .writeTimeout(DEF_WRITE_TIME, TimeUnit.SECONDS))
                .build();
    }

    /**
     * 获取实例
     *
     * @return <b>return:</b> {@link CommHttpsHelper CommHttpsHelper} <br>
     */
    public static CommHttpsHelper getInstance() {
        // The first check skips locking once the instance exists. The second, inside the lock,
        // stops two threads that both saw null from each building a client.
        if (null == sInstance) {
            synchronized (CommHttpsHelper.class) {
                if (null == sInstance) {
                    sInstance = new CommHttpsHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * <br><b>Description:</b> 解析请求结果并执行回调
     * <b>Param:</b><br>
     * @param callBack {@link ICallBack ICallBack}
     * @param body {@link ResponseBody ResponseBody}
     * @throws IOException e
     */
    private <T> void parseResponseAndInvoke(ICallBack<T> callBack, ResponseBody body,
            ObservableEmitter<T> e) throws IOException {

        // Converts the body according to the callback's ResultType and emits it as T through an
        // unchecked cast, so T must match that choice, e.g. byte[] for BYTE_ARR. Read failures are
        // thrown as IOException to the caller.
        Object obj;
        ICallBack.ResultType type = callBack.getResultType();
        switch (type) {
            case JSON_OBJECT:
                // CallBack returns null by default, so JSON_OBJECT without an override ends in
                // IllegalArgumentException through onError.
                Class<T> tClass = callBack.getGenericClass();
                if (tClass != null) {
                    // string() reads the whole body and closes it. The text is logged, then
                    // fastjson maps it onto tClass.
                    String jsonStr = body.string();
                    Log.Tools.d("json object string : %s", jsonStr);
                    obj = JSON.parseObject(jsonStr, tClass);
                } else {
                    e.onError(new IllegalArgumentException("ResultType is JSON_OBJECT, " +
                            "getGenericClass is null."));
                    return;
                }
                break;
            case BYTE_ARR:
                // bytes() also reads everything into memory and closes the body.
                obj = body.bytes();
                break;
            case BYTE_STREAM:
                // The open stream is emitted as is and nothing here closes the body, so the stream
                // stays tied to the live response when onSuccess receives it.
                obj = body.byteStream();
                break;
            case CHAR_STREAM:
                obj = body.charStream();
                break;
            case BITMAP:
                // The image is decoded, emitted, and the body is closed here. The method then
                // returns early, skipping the shared onNext below.
                Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                e.onNext((T) bitmap);
                Util.closeQuietly(body);
                return;
            case TEXT_STR:
            // Unknown types fall back to text as well.
            default:
                obj = body.string();
        }
        e.onNext((T) obj);
    }

    /**
     * <br><b>Description:</b> 取消所有请求
     */
    public void cancelAllRequest() {
        // Cancels the client's queued and running calls, which makes a blocked execute() throw.
        // Then all subscriptions are disposed, so their observers get no further callbacks.
        mOkHttpClient.dispatcher().cancelAll();
        mCompositeDisposable.clear();
    }

    /**
     * <br><b>Description:</b> 取消指定tag的网络请求
     * <b>Param:</b><br>
     * @param tag
     * @return
     */
    public boolean cancelRequest(String tag) {
        // A null or empty tag returns false without touching the map.
        if (TextUtils.isEmpty(tag)) {
            return false;
        }

        // remove detaches the entry whatever follows. A cancelled call makes its pending execute
        // throw; that reaches the callback as onError followed by onFinish. true is returned only
        // for a stored call not yet cancelled.
        Call call = mCacheRequestMap.remove(tag);
        if (call != null && !call.isCanceled()) {
            call.cancel();
            return true;
        }
        return false;
    }

    /**
     * <br><b>Description:</b> 发送DELETE格式的网络请求
     * <b>Param:</b><br>
     * @param url 地址
     * @param json json字符串
     * @param callBack
     * @return
     */
    public <T> boolean delete(String url, String json, ICallBack<T> callBack) {
        // Empty url or json, or a null callback, returns false and nothing is sent.
        if (callBack == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(json)) {
            return false;
        }

        // 4 is the type code handed to HttpReqBuilder, and the URL doubles as the cancel tag.
        HttpReqBuilder<T> builder = HttpReqBuilder.builder(4, url, callBack);
        builder.tag(url).putJson(json);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 发送DELETE格式的网络请求
     * <b>Param:</b><br>
     * @param url 地址
     * @param params 参数
     * @param callBack
     * @return
     */
    public <T> boolean delete(String url, Map<String, String> params, ICallBack<T> callBack) {
        // Unlike the json overload, this one needs a non-empty params map.
        if (callBack == null || TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return false;
        }

        HttpReqBuilder<T> builder = HttpReqBuilder.builder(4, url, callBack);
        builder.tag(url).putParams(params);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 下载特定的文件, 并保存到指定路径
     *
     * <b>Param:</b><br>
     * @param url 文件url路径
     * @param saveDir 文件保存的主目录, 直接填写StoreDir中指定项
     * @param distPath 文件保存的相对路径, 不能以路径分隔符结尾
     *                 例 保存在 image/xxx/xx.png, distPath参数写成 "xxx/xxx.png"
     * @param callback
     * @return
     */
    public boolean download(final String url, final StoreDir saveDir,
                            final String distPath, final ICallBack<String> callback) {
        // false means no request was started. true only means the pipeline was subscribed, not
        // that the file was saved.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(distPath) || callback == null
                || saveDir == null) {
            return false;
        }

        // 保存的相对路径不能以 路径分隔符 结尾
        int index = distPath.lastIndexOf(File.separator);
        // A path ending in the separator has no file name. For "img/", lastIndexOf gives 3, which
        // equals length 4 minus 1, so false is returned.
        if (index == distPath.length() - 1) {
            return false;
        }

        // 提取出文件名称和保存路径
        String distDirStr = null;
        String fileName;
        // The split is at the last separator. "xxx/xx.png" gives index 3, name "xx.png" and
        // directory "xxx". With no separator the index is -1, the whole string is the name and the
        // directory stays null.
        if (index == -1) {
            // 说明直接包含文件名
            fileName = distPath;
        } else {
            fileName = distPath.substring(index + 1);
            distDirStr = distPath.substring(0, index);
        }

        // Final copies so the anonymous subscriber can capture them.
        final String saveFileName = fileName;
        final String saveFileDir = distDirStr;
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Call call = null;
                ResponseBody body = null;
                ByteArrayOutputStream baos = null;
                try {
                    Request request = new Request.Builder().get().url(url).build();
                    call = mOkHttpClient.newCall(request);
                    // Keyed by URL, so cancelRequest(url) reaches this download.
                    mCacheRequestMap.put(url, call);
                    Response response = call.execute();
                    body = response.body();
                    if (response.isSuccessful() && null != body) {
                        // contentLength is -1 when the server sends no length, and progress then
                        // receives -1 as total.
                        final long totalLen = body.contentLength();
                        long curLen = 0;
                        // The whole file is buffered in memory first, because saveBytes takes one
                        // byte array.
                        baos = new ByteArrayOutputStream();
                        InputStream InputStream = body.byteStream();
                        byte[] buffer = new byte[4 * 1024];
                        int readBytes = -1;
                        while ((readBytes = InputStream.read(buffer)) != -1) {
                            baos.write(buffer, 0, readBytes);
                            curLen += readBytes;
                            // progress runs on the io thread doing this loop, not on the main
                            // thread, once per read of up to 4 KB.
                            callback.progress(saveFileName, curLen, totalLen);
                        }
                        // 关闭响应流资源
                        SysUtils.Close.closeIO(body);
                        // 数据读取完毕, 则保存到文件
                        IFileStore fileStore = StoreManager.getInstance()
                                .getCustomFileInterface(saveDir);
                        // 改变保存主路径为指定相对路径
                        if (!SysUtils.Text.isEmpty(saveFileDir)) {
                            // The store is switched to the relative directory only when distPath
                            // had one.
                            fileStore.changeDir(saveFileDir);
                        }
                        // 保存文件到指定相对路径
                        boolean saveResult = fileStore.saveBytes(saveFileName, baos.toByteArray());
                        if (saveResult) {
                            // Success emits the bare file name, not a full path.
                            e.onNext(saveFileName);
                        } else {
                            // A failed save is reported with the store's toString in the message.
                            e.onError(new Throwable("Download Save File Failed : " +
                                    fileStore.toString()));
                        }
                    } else {
                        // 关闭响应流资源
                        SysUtils.Close.closeIO(body);
                        // A non-2xx status or a missing body ends as an error carrying the HTTP
                        // code.
                        e.onError(new Throwable("Download Request Failed : " + response.code()));
                    }
                } catch (Exception exception) {
                    e.onError(exception);
                } finally {
                    SysUtils.Close.closeIO(body);
                    // This runs on every path. After an onError the RxJava emitter ignores it, so
                    // the observer sees one terminal event.
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // doOnSubscribe runs on the thread of the nearest downstream subscribeOn, the
                    // main thread, so onStart fires there. The source itself stays on the io
                    // scheduler chosen first.
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        callback.onStart();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registration lets cancelAllRequest and releaseAll stop this pipeline.
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String s) {
                        callback.onSuccess(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                        // Calling onComplete here makes onFinish follow every error and drops the
                        // URL from the map, since the emitter delivers no onComplete after
                        // onError.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Also reached from onError above, so the entry is cleared on success and
                        // on failure.
                        mCacheRequestMap.remove(url);
                        callback.onFinish();
                    }
                });
        return true;
    }

    /**
     * <br><b>Description:</b> 下载指定地址的文件, 并将其保存到目标地址
     * <b>Param:</b><br>
     * @param url 文件url路径
     * @param saveFilePath 文件保存的路径, 包含文件名
     *                     path = dir + fileName
     * @param callback
     * @return
     */
    public boolean download(final String url, final String saveFilePath, final ICallBack<String> callback) {
        // Same checks as the other download except the store dir. saveFilePath must be a full path
        // ending in the file name.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(saveFilePath) || callback == null) {
            return false;
        }

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Call call = null;
                ResponseBody body = null;
                FileOutputStream fos = null;
                try {
                    Request request = new Request.Builder().get().url(url).build();
                    call = mOkHttpClient.newCall(request);
                    mCacheRequestMap.put(url, call);
                    Response response = call.execute();
                    body = response.body();
                    if (response.isSuccessful() && null != body) {
                        final long totalLen = body.contentLength();
                        long curLen = 0;

                        // 创建文件输出流
                        File outFile = new File(saveFilePath);
                        // An existing file at the path is deleted first. FileOutputStream then
                        // creates it, and its exception, e.g. for a missing parent directory, goes
                        // to onError.
                        FileHelper.deleteFile(outFile);
                        fos = new FileOutputStream(outFile);

                        InputStream InputStream = body.byteStream();
                        byte[] buffer = new byte[4 * 1024];
                        int readBytes = -1;
                        while ((readBytes = InputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, readBytes);
                            curLen += readBytes;
                            // Progress is reported with the last path segment as the file name.
                            callback.progress(outFile.getName(), curLen, totalLen);
                        }
                        // 刷新保存
                        fos.flush();
                        // 返回指定的路径
                        e.onNext(saveFilePath);
                    } else {
                        // The status code is kept in the error message, as in the other download.
                        e.onError(new Throwable("Download Request Failed : " + response.code()));
                    }
                } catch (Exception exception) {
                    e.onError(exception);
                } finally {
                    // 关闭资源
                    SysUtils.Close.closeIO(body, fos);
                    // As in the other download, this is ignored once onError has fired.
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        callback.onStart();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String s) {
                        // Receives the same saveFilePath that was passed in.
                        callback.onSuccess(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        mCacheRequestMap.remove(url);
                        callback.onFinish();
                    }
                });
        return true;
    }

    /**
     * <br><b>Description:</b> 执行网络请求, 并且异步回调到主线程操作UI, 使用get的请求方式.
     * <p>
     * <b>Param:</b><br>
     *
     * @param url      地址
     * @param callBack 网络回调
     * @return
     */
    public <T> boolean get(String url, ICallBack<T> callBack) {
        // No argument checks here. request(builder) only rejects a null builder or callback, and
        // the URL becomes the cancel tag.
        HttpReqBuilder<T> builder = HttpReqBuilder.builder(url, callBack);
        builder.tag(url);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 执行网络请求, url携带请求参数
     * <b>Param:</b><br>
     * @param url 地址
     * @param params 请求参数
     * @param callBack 回调
     * @return
     */
    public <T> boolean get(String url, Map<String, String> params, ICallBack<T> callBack) {
        HttpReqBuilder<T> builder = HttpReqBuilder.builder(url, callBack);
        // The tag is the bare url, not the one carrying the added parameters.
        builder.addUrlParams(params).tag(url);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 发送POST格式的网络请求, 表单提交单个文件
     * <b>Param:</b><br>
     * @param url 请求地址
     * @param file 待上传的文件
     * @param callBack
     * @return
     */
    public <T> boolean post(String url, File file, ICallBack<T> callBack) {
        // The FileHelper.exitFile check gates the upload; a failed check returns false before any
        // request.
        if (TextUtils.isEmpty(url) || callBack == null || !FileHelper.exitFile(file)) {
            return false;
        }

        HttpReqBuilder<T> builder = HttpReqBuilder.builder(2, url, callBack);
        builder.tag(url)
                .putFile(file);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 发送POST格式的网络请求, 用于上传json数据
     * <b>Param:</b><br>
     * @param url 地址
     * @param json json格式的数据
     * @param callBack
     * @return
     */
    public <T> boolean post(String url, String json, ICallBack<T> callBack) {
        // No checks of its own here; json goes to putJson as given.
        HttpReqBuilder<T> builder = HttpReqBuilder.builder(2, url, callBack);
        builder.tag(url)
                .putJson(json);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 发送POST格式的网络请求, 用户上传文件
     *                         表单提交多个文件
     * <b>Param:</b><br>
     * @param url 地址
     * @param files 文件
     * @param callBack
     * @return
     */
    public <T> boolean post(String url, List<File> files, ICallBack<T> callBack) {
        // A null or empty list returns false before the builder is made.
        if (TextUtils.isEmpty(url) || callBack == null || files == null || files.isEmpty()) {
            return false;
        }

        HttpReqBuilder<T> builder = HttpReqBuilder.builder(2, url, callBack);
        builder.tag(url)
                .putFiles(files);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 发送POST格式的网络请求, 用户上传二进制流以及参数
     * <b>Param:</b><br>
     * @param url 地址
     * @param params 附带的表单密钥对参数
     * @param buffer 二进制数据
     * @param callBack
     * @return
     */
    public <T> boolean post(String url, Map<String, String> params, byte[] buffer, ICallBack<T> callBack) {
        if (TextUtils.isEmpty(url) || callBack == null) {
            return false;
        }

        // The request is refused only when both params and buffer count as empty, so either one
        // alone is enough to send.
        if (SysUtils.Arrays.isEmpty(params) && SysUtils.Arrays.isEmpty(buffer)) {
            return false;
        }

        HttpReqBuilder<T> builder = HttpReqBuilder.builder(2, url, callBack);
        builder.tag(url)
                .putParams(params)
                .putBuffer(buffer);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 发送POST格式的网络请求, 用户上传二进制流以及参数, 支持Mix参数格式
     * <b>Param:</b><br>
     * @param url 地址
     * @param params 附带的表单密钥对参数
     * @param callBack
     * @return
     */
    public <T> boolean post(String url, TreeMap<String, Object> params, ICallBack<T> callBack) {
        // The TreeMap keeps its keys sorted, so putMixParams receives the entries in key order.
        if (TextUtils.isEmpty(url) || SysUtils.Arrays.isEmpty(params) || callBack == null) {
            return false;
        }

        HttpReqBuilder<T> builder = HttpReqBuilder.builder(2, url, callBack);
        builder.tag(url).putMixParams(params);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 发送POST格式的网络请求, 使用自定义的请求体
     * <b>Param:</b><br>
     * @param url 地址
     * @param body 请求体
     * @param callBack
     * @return
     */
    public <T> boolean post(String url, RequestBody body, ICallBack<T> callBack) {
        // The caller-built body is used unchanged through putRequestBody.
        if (TextUtils.isEmpty(url) || body == null || callBack == null) {
            return false;
        }

        HttpReqBuilder<T> builder = HttpReqBuilder.builder(2, url, callBack);
        builder.tag(url).putRequestBody(body);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 发送POST格式的网络请求, 用户上传文件, 支持多文件提交
     * <b>Param:</b><br>
     * @param url 地址
     * @param files 文件
     * @param callBack
     * @return
     */
    public <T> boolean post(String url, HashMap<String, File> files, ICallBack<T> callBack) {
        // Each map entry goes to putFiles; a null or empty map returns false.
        if (TextUtils.isEmpty(url) || files == null || files.isEmpty() || callBack == null) {
            return false;
        }

        HttpReqBuilder<T> builder = HttpReqBuilder.builder(2, url, callBack);
        builder.tag(url)
                .putFiles(files);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 发送POST格式的网络请求, 用户普通键值对参数
     * <b>Param:</b><br>
     * @param url 地址
     * @param params 附带的表单密钥对参数
     * @param callBack
     * @return
     */
    public <T> boolean post(String url, Map<String, String> params, ICallBack<T> callBack) {
        // A form post needs at least one parameter.
        if (callBack == null || TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return false;
        }

        HttpReqBuilder<T> builder = HttpReqBuilder.builder(2, url, callBack);
        builder.tag(url).putParams(params);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 发送PUT格式的网络请求, 用于上传json数据
     * <b>Param:</b><br>
     * @param url 地址
     * @param json json格式的数据
     * @param callBack
     * @return
     */
    public <T> boolean put(String url, String json, ICallBack<T> callBack) {
        if (callBack == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(json)) {
            return false;
        }

        // 3 is the type code handed to HttpReqBuilder, with the URL as tag.
        HttpReqBuilder<T> builder = HttpReqBuilder.builder(3, url, callBack);
        builder.tag(url).putJson(json);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 发送PUT格式的网络请求, 用于上传键值对参数
     * <b>Param:</b><br>
     * @param url 地址
     * @param params 普通的键值对
     * @param callBack
     * @return
     */
    public <T> boolean put(String url, Map<String, String> params, ICallBack<T> callBack) {
        if (callBack == null || TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return false;
        }

        HttpReqBuilder<T> builder = HttpReqBuilder.builder(3, url, callBack);
        builder.tag(url).putParams(params);
        return request(builder);
    }

    /**
     * <br><b>Description:</b> 释放当前帮助类中所有资源
     */
    public void releaseAll() {
        // Unlike cancelAllRequest, this ends the helper: the executor is shut down, the client's
        // cache is passed to closeIO, and the CompositeDisposable is disposed. After that, a
        // pipeline started later is disposed as soon as it subscribes.
        Dispatcher dispatcher = mOkHttpClient.dispatcher();
        // 取消所有任务
        dispatcher.cancelAll();
        // 停止执行
        dispatcher.executorService().shutdown();
        // 关闭缓存空间
        SysUtils.Close.closeIO(mOkHttpClient.cache());
        mCompositeDisposable.dispose();
    }

    public <T> boolean request(final int type, final String url, final String json,
            final String headerType, final String headerValue, final ICallBack<T> callBack) {
        // Requires url, header name, header value and callback. json is not checked and goes to
        // putJson even when empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(headerType)
                || TextUtils.isEmpty(headerValue) || callBack == null) {
            return false;
        }

        // There is no tag(url) call here, so the map key is whatever tag the builder holds.
        HttpReqBuilder<T> builder = HttpReqBuilder.builder(type, url, callBack);
        builder.putJson(json)
                .addHeader(headerType, headerValue);
        return request(builder);
    }

    /**
     * Every verb method ends up here. The builder is checked, its request is executed
     * synchronously on an io thread, a successful body is converted by parseResponseAndInvoke, and
     * results reach the callback on the main thread.
     */
    public <T> boolean request(final HttpReqBuilder<T> reqBuilder) {
        if (reqBuilder == null) {
            return false;
        }

        final ICallBack<T> callBack = reqBuilder.callBack();
        if (callBack == null) {
            return false;
        }

        // Read once outside the lambda so the same key stores and later removes the call.
        final String tag = reqBuilder.tag();
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e) throws Exception {
                Call call = null;
                try {
                    // If the subscriber was disposed before the io thread got here, no call is
                    // made; the finally still runs, but its onComplete is ignored.
                    if (e.isDisposed()) {
                        return;
                    }
                    // build() is called on the io thread, so any work it does stays off the main
                    // thread.
                    call = mOkHttpClient.newCall(reqBuilder.build());
                    mCacheRequestMap.put(tag, call);
                    // execute blocks this io thread until the response headers arrive or a timeout
                    // or cancel throws.
                    Response response = call.execute();
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && null != body) {
                        parseResponseAndInvoke(callBack, body, e);
                    } else {
                        SysUtils.Close.closeIO(body);
                        // On a failed status the body is closed here because nothing will read it,
                        // and the error carries the HTTP code.
                        e.onError(new Throwable("Get Request Failed : " + response.code()));
                    }
                } catch (Exception excep) {
                    // After disposal the error is only logged, because onError on a disposed
                    // emitter would go to RxJava's global error handler instead of the callback.
                    if (!e.isDisposed()) {
                        e.onError(excep);
                    } else {
                        Log.Tools.e("request network happened exception : %s.", excep.getMessage());
                    }
                } finally {
                    // After a successful onNext this leads the observer to onFinish; after an
                    // onError it is ignored.
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs on the main thread before the io work starts, for the same reason
                        // as in the downloads.
                        callBack.onStart();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(T t) {
                        // Receives whatever parseResponseAndInvoke emitted, e.g. a String for
                        // TEXT_STR.
                        callBack.onSuccess(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.onError(e);
                        // Routing through onComplete gives every failure the same cleanup and
                        // onFinish as a success.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // The tag entry is cleared before onFinish, so a new request may reuse the
                        // tag from inside onFinish.
                        mCacheRequestMap.remove(tag);
                        callBack.onFinish();
                    }
                });
        return true;
    }
}
