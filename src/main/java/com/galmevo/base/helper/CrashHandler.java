/*
 * Installs itself as the process-wide default uncaught-exception handler and turns a crash into a
 * report written to external storage. On a crash it rebuilds the shared mInfos map from app, time
 * zone, network and build info, connected device serials and entries from registered listeners. It
 * then writes that map and the stack trace to a debug file. Next it shows a toast or starts
 * CrashService with the file path, waits three seconds and exits the app. init must run first,
 * because it sets the context and file store that every later step reads.
 */
package com.galmevo.base.helper;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.app.CrashService;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p> 程序全局异常处理类. </p>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** 单例. */
    private static volatile CrashHandler mInstance;
    /** 全局上下文. */
    private Context mContext;
    /** 系统默认异常处理类. */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /** SD卡的文件接口. */
    private IFileStore mFileStore = null;
    /** 是否发送调试日志 */
    private static boolean SEND_CRASH_LOG = false;
    /** 调试日志文件名 */
    private static final String DEBUG_FILE = "debug.txt";

    /** 保存错误堆栈信息以及手机的信息. */
    private Map<String, Object> mInfos = new HashMap<String, Object>();
    /** 崩溃监听. */
    private List<OnCrashListener> mCrashLists = new LinkedList<>();

    /** 保证CrashHandle单例. */
    private CrashHandler(){}

    /**
     * Builds one string with an entry "sn(subType,extType,extraType)、" for each non-null device,
     * so two devices give "A(1,2,3)、B(4,5,6)". With no devices an empty builder is stored, and
     * String.valueOf renders it later.
     */
    private void collectAllDevSn() {
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        StringBuilder deviceSN = new StringBuilder();
        if(!SysUtils.Arrays.isEmpty(devs)) {
            for (BaseDev dev: devs) {
                if(dev != null) {
                    deviceSN.append(dev.getSn()).append("(")
                            .append(dev.getSubType()).append(",")
                            .append(dev.getExtType()).append(",")
                            .append(dev.getExtraType()).append(")、");
                }
            }
            if(deviceSN.length() > 0) {
                // Removes only the single trailing "、" left after the last device.
                deviceSN.setLength(deviceSN.length()-1);
            }

        }
        mInfos.put("ALL_DEVINFO_SN", deviceSN);
    }

    private void collectCrashListener() {
        // The linkage flag goes in before listener results, so a listener that returns the same
        // key replaces it.
        mInfos.put("IS_SUPPORT_LINKAGE", ShareData.sAppConfigHelper.isLnkgApp());
        if(!SysUtils.Arrays.isEmpty(mCrashLists)) {
            for (OnCrashListener item : mCrashLists) {
                if(item != null) {
                    // Each listener is isolated: an exception from one is printed and skipped, so
                    // the remaining listeners still contribute. For duplicate keys, the later
                    // listener wins.
                    try {
                        Map<String, Object> results = item.onCollectCrash();
                        if(!SysUtils.Arrays.isEmpty(results)) {
                            mInfos.putAll(results);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** 收集设备和系统信息. */
    private void collectDeviceInfo() {
        // Clearing first keeps entries from an earlier collection out of this report. Each later
        // putAll overrides any duplicate key from an earlier source.
        mInfos.clear();
        // 收集APP 信息
        mInfos.putAll(SysUtils.Phone.getAppInfo());
        // 收集时区信息
        mInfos.putAll(SysUtils.Phone.getTimeZoneInfo());
        // 网络信息
        mInfos.putAll(SysUtils.Phone.getNetInfo());
        // build信息
        mInfos.putAll(SysUtils.Phone.getBuildInfo());
        // 所有设备SN
        collectAllDevSn();
        // 额外崩溃信息
        collectCrashListener();
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible, and the
     * lock stops two threads from both constructing one.
     */
    public static CrashHandler getInstance() {
        if (mInstance == null) {
            synchronized (CrashHandler.class) {
                if (mInstance == null) {
                    mInstance = new CrashHandler();
                }
            }
        }
        return mInstance;
    }

    /** 自定义错误处理. 收集错误信息, 发送错误报告等操作 可以在此完成.
     * @param ex
     * @return true: 如果处理了该异常, 否则返回false.
     */
    private boolean handleException(Throwable ex) {
        // Only a null throwable is reported as unhandled, which lets uncaughtException pass it to
        // the previous handler.
        if (ex == null) {
            return false;
        }
        collectDeviceInfo();
        // 保存日志文件
        String filePath = saveCrashInfo2File(ex);
        // The toast path runs when the file could not be written (null path) or when the
        // overlay-window permission is missing; otherwise the service gets the saved file path.
        if(TextUtils.isEmpty(filePath) || !WuPermission.checkSystemAlertWindow(mContext)) {
            // 提示错误
            ThreadManager.getInstance().execute(new BaseThread() {
                @Override
                public void doTask() throws Exception {
                    // The worker thread has no Looper, and Toast needs one. loop() keeps this
                    // thread alive so the toast can show while the crashing thread sleeps.
                    Looper.prepare();
                    Toast.makeText(mContext,
                            mContext.getString(R.string.fmwk_err_app),
                            Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            });
        } else {
            // 弹出弹框
            CrashService.startThisService(mContext, filePath);
        }
        return true;
    }

    /** 保存错误信息到SD卡中.
     * @param ex
     * @return 保存到SD卡上的该日志的路径.
     */
    private String saveCrashInfo2File(Throwable ex) {
        // Writes one "key=value" line per entry, in HashMap iteration order, which has no fixed
        // sequence.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : mInfos.entrySet()) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            sb.append(key).append("=").append(value).append("\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause in the chain is also written as its own separate trace after the top-level
        // one.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        // log
        Log.Activity.e(result, ex);
        try {
            // A failed write is logged and falls through to return null, which sends
            // handleException down the toast path.
            mFileStore.saveBytes(DEBUG_FILE, sb.toString().getBytes());
            return new File(mFileStore.getCurrentFile(), DEBUG_FILE).getAbsolutePath();
        } catch (Exception e) {
            Log.Activity.e("an error occur while writing file...", e);
        }

        return null;
    }

    /** 发送调试日志 */
    private void sendDebugInfo(){
        // Looks for the debug file left in the current store directory, such as one written by an
        // earlier crash. It is deleted only after a successful upload, so a failed post leaves it
        // for the next init.
        final File file = new File(mFileStore.getCurrentFile(), DEBUG_FILE);
        if (!file.exists()) {
            return;
        }
        String sendCrashUrl = UiShareData.sPrivProvider.getUploadCrashUrl();
        if(TextUtils.isEmpty(sendCrashUrl)) {
            return;
        }
        CommHttpsHelper.getInstance().post(sendCrashUrl, file, new CallBack<String>() {
            @Override
            public void onSuccess(String value) {
                file.delete();
            }
        });
    }

    /**
     * Duplicates are rejected by equals through contains, so a listener registered twice is still
     * called once per collection.
     */
    public void addCrashListener(@NonNull OnCrashListener listener) {
        if(!mCrashLists.contains(listener)) {
            mCrashLists.add(listener);
        }
    }

    /**
     * Reruns the full collection, which also replaces the contents of mInfos, then copies every
     * entry into the caller's map.
     */
    public void collectDevAndSysInfo(Map<String, Object> extraInfo) {
        collectDeviceInfo();

        extraInfo.putAll(mInfos);

    }

    /** 初始化.
     * @param context 上下文.
     */
    public void init(Context context) {
        // The application context is kept rather than the given one, because this handler lives
        // for the whole process.
        mContext = context.getApplicationContext();
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandle为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        // log目录
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
        // Sending needs mFileStore, so it must come after the store is obtained above.
        if(SEND_CRASH_LOG){
            sendDebugInfo();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The previous handler is used only when the throwable was null and such a handler exists.
        // Every other case, including a handled crash, ends in the sleep-and-exit branch.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 未处理时交给默认的异常处理器来处理异常
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // 如果处理过了, 就直接退出
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.Activity.e("error : ", e);
            }
            ActivityManager.getInstance().appExit();
        }

    }

    /**
     * 崩溃监听
     */
    public interface OnCrashListener {
        /**
         * Returns extra report entries to merge into mInfos; an empty result is skipped, and a
         * thrown exception only drops this listener's entries.
         */
        Map<String, Object> onCollectCrash() throws Exception;
    }

}
