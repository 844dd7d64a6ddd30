/*
 * Tracks Service instances that register themselves, and starts or stops this app's services
 * through the shared application context. The registry is separate from the system's view: add and
 * remove only change the list, isAlive only checks it, and stopService sends a stop request
 * without touching it. startService and stopService do nothing unless ShareData.sAppContext has
 * been set.
 */
package com.galmevo.wukit;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.PhoneInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Service服务自管理器
 */
public final class ServiceManager {
    private static volatile ServiceManager sInstance;

    private List<Service> mServiceList;

    public static ServiceManager getsInstance() {
        if (sInstance == null) {
            synchronized(ServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new ServiceManager();
                }
            }
        }

        return sInstance;
    }

    private ServiceManager() {
        mServiceList = new LinkedList<Service>();
    }

    /**
     * 把服务类添加进管理器中
     */
    public void add(Service service) {
        // Null and duplicate instances are ignored, so each instance appears at most once.
        if (service != null && !mServiceList.contains(service)) {
            mServiceList.add(service);
        }
    }

    /**
     * 检测后台服务是否存活
     */
    public boolean isAlive(Class<? extends Service> serviceClass) {
        if (serviceClass == null) return false;

        // A true result means a registered instance of that class or a subclass exists; it says
        // nothing about whether the system still runs it.
        for (Service service : mServiceList) {
            // 子类实例同样视为匹配
            if (serviceClass.isAssignableFrom(service.getClass()) || serviceClass == service.getClass()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从管理器中移除服务类
     */
    public boolean remove(Service service) {
        if (service != null) {
            return mServiceList.remove(service);
        }

        return false;
    }

    /**
     * <p>开启服务</p>
     * <p>此接口默认会使用前台服务的方式创建服务</p>
     * <p>仅支持app内的服务启动，不支持进程间的服务启动</p>
     */
    public boolean startService(@NonNull Class<? extends Service> serviceClass, Bundle bundle) {
        return startService(serviceClass, bundle, true);
    }

    /**
     * <p>开启服务</p>
     * <p>仅支持app内的服务启动，不支持进程间的服务启动</p>
     * @param asForeground 仅在安卓8.0及以上生效。是否以前台服务的方式启动服务
     */
    public boolean startService(@NonNull Class<? extends Service> serviceClass, Bundle bundle, boolean asForeground) {
        if(null != ShareData.sAppContext) {
            Intent intent = new Intent(ShareData.sAppContext, serviceClass);
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            // On Android 8.0 and later, a service started with startForegroundService must call
            // startForeground soon after it starts, or the system stops it.
            if (PhoneInfo.AndroidSDK >= 26 && asForeground) {
                // 8.0及以上手机以前台服务方式启动
                ShareData.sAppContext.startForegroundService(intent);
            } else {
                // 8.0以下手机或不要求前台服务
                ShareData.sAppContext.startService(intent);
            }

            Log.Tools.i("start service is %s", serviceClass);
            // True only means the start request was sent, not that the service is running.
            return true;
        }

        return false;
    }

    /**
     * 停止全部服务
     */
    public void stopAllService() {
        // Each registered instance is asked to stop itself, then the whole list is emptied whether
        // or not the services have stopped yet.
        for (Service service : mServiceList) {
            service.stopSelf();
        }
        mServiceList.clear();
    }

    /**
     * 停止指定服务
     * @param serviceClass 需要停止的服务类
     */
    public void stopService(@NonNull Class<? extends Service> serviceClass) {
        if(null != ShareData.sAppContext) {
            Intent intent = new Intent(ShareData.sAppContext, serviceClass);
            ShareData.sAppContext.stopService(intent);

            Log.Tools.i("stop service is %s.", serviceClass);
        }
    }
}
