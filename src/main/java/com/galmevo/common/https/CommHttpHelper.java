/*
 * A lazily created singleton whose request methods pass their arguments unchanged to the
 * CommHttpsHelper singleton and return its boolean result. It keeps no state of its own, so
 * cancelling goes through that same shared helper.
 */
package com.galmevo.common.https;

import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.https.ICallBack;

import java.io.File;
import java.util.Map;

/**
 * <h3>定义</h3>
 * 通用的Http请求帮助类，请求交由{@link CommHttpsHelper}执行，
 * 结果在主线程中通过{@link ICallBack}回调
 */
public final class CommHttpHelper {
    private static CommHttpHelper sInstance;

    private CommHttpHelper() {
    }

    public static CommHttpHelper getInstance() {
        // Checked again inside the lock so that two threads racing past the first check create
        // only one instance.
        if (null == sInstance) {
            synchronized (CommHttpHelper.class) {
                if (null == sInstance) {
                    sInstance = new CommHttpHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * GET请求
     */
    public <T> boolean get(String url, ICallBack<T> callBack) {
        // The result from CommHttpsHelper is returned as it is; what true means is decided there.
        return CommHttpsHelper.getInstance().get(url, callBack);
    }

    /**
     * 带参数的GET请求，参数拼接在url后
     */
    public <T> boolean get(String url, Map<String, String> params, ICallBack<T> callBack) {
        return CommHttpsHelper.getInstance().get(url, params, callBack);
    }

    /**
     * 表单POST请求
     */
    public <T> boolean post(String url, Map<String, String> params, ICallBack<T> callBack) {
        return CommHttpsHelper.getInstance().post(url, params, callBack);
    }

    /**
     * 上传文件
     */
    public <T> boolean post(String url, File file, ICallBack<T> callBack) {
        return CommHttpsHelper.getInstance().post(url, file, callBack);
    }

    /**
     * 下载文件并保存到saveFilePath，成功时回调保存的路径
     */
    public boolean download(String url, String saveFilePath, ICallBack<String> callBack) {
        // Same delegation; callBack is typed to String for the saved path.
        return CommHttpsHelper.getInstance().download(url, saveFilePath, callBack);
    }

    /**
     * 取消所有请求
     */
    public void cancelAllRequest() {
        CommHttpsHelper.getInstance().cancelAllRequest();
    }
}
