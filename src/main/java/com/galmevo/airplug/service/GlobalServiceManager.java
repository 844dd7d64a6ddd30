/*
 * Keeps a process-wide registry of Service objects that callers add and remove, and wraps starting
 * and stopping services by class through the application context. Lookups by class match the class
 * itself or any subclass of it and return the first such entry in insertion order.
 */
package com.galmevo.airplug.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.List;

public class GlobalServiceManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile GlobalServiceManager sInstance;
    /**
     * Registered services in insertion order; null and already listed instances are never added.
     */
    private List<Service> mList = new ArrayList<>();

    public static GlobalServiceManager getInstance() {
        if (sInstance == null) {
            synchronized (GlobalServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new GlobalServiceManager();
                }
            }
        }
        return sInstance;
    }

    private GlobalServiceManager() {

    }


    public void add(Service service) {
        if (service != null && !mList.contains(service)) {
            mList.add(service);
        }
    }

    public Service getService(Class<? extends Service> servieClz) {
        if (servieClz != null) {
            for (Service service : mList) {
                // Matches serviceClz or any subclass of it, so asking for a base class returns the
                // first registered descendant.
                if (servieClz.isAssignableFrom(service.getClass()) || service.getClass() == servieClz) {
                    return service;
                }
            }
        }
        return null;
    }

    public boolean isAlive(Class<? extends Service> servieClz) {
        if (servieClz != null) {
            for (Service service : mList) {
                if (servieClz.isAssignableFrom(service.getClass()) || service.getClass() == servieClz) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean remove(Service service) {
        // False for null or for a service that was not listed.
        return service != null && mList.remove(service);
    }

    /**
     * 启动指定 service
     * @param serviceClz service 类
     */
    public boolean startService(@NonNull Class<? extends Service> serviceClz, Bundle extra) {
        Context context = CLibApplication.getAppContext();
        // Without an application context nothing is started and false is returned; true only means
        // the start request was sent.
        if (context == null) {
            Log.Comm.e("CLibApplication is not init");
            return false;
        }
        Intent intent = new Intent(context, serviceClz);
        if (extra != null) {
            intent.putExtras(extra);
        }
        context.startService(intent);
        Log.Comm.d("start service " + serviceClz.getName());
        return true;
    }

    /**
     * 停止指定 service
     * @param serviceClz service 类
     */
    public void stopService(@NonNull Class<? extends Service> serviceClz) {
        Context context = CLibApplication.getAppContext();
        if (context == null) {
            Log.Comm.e("CLibApplication is not init");
            return;
        }
        Intent intent = new Intent(context, serviceClz);
        context.stopService(intent);
        Log.Comm.d("stop service " + serviceClz.getName());
    }

    public void stopAllService() {
        for (Service service : mList) {
            // Only asks each service to stop; entries stay listed until remove is called for them.
            service.stopSelf();
        }
    }

}
