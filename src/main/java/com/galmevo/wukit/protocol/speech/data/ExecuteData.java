/*
 * Holds the target of one execution request: device objects, or integer ids with optional device
 * serial numbers, plus a custom payload of any type. getDev and getDevSn hand back a new empty
 * list instead of null, but getExeId can still return null.
 */
package com.galmevo.wukit.protocol.speech.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.dev.DevInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *     保存需要被执行的设备数据
 * <pre>
 * 可能是一组数据
 * </pre>
 * </p>
 * */
public class ExecuteData {
    private List<DevInterface> mDev;
    private List<Integer> mExeId;
    private List<Long> mDevSns;
    private Object mCustomData;

    public ExecuteData(){ }

    public ExecuteData(@NonNull DevInterface dev) {
        mDev = new ArrayList<>(1);
        mDev.add(dev);
    }

    public ExecuteData(@NonNull List<DevInterface> dev) {
        // Keeps the caller's list itself, so later changes to that list show up here.
        mDev = dev;
    }

    /**
     * Stores one id with its serial list; ExecutorItem.buildTagItem passes a device type as that
     * id.
     */
    public ExecuteData(int exeId, List<Long> sns){
        mExeId = new ArrayList<>();
        mExeId.add(exeId);
        mDevSns = sns;
    }

    public ExecuteData(@NonNull int... exeId) {
        mExeId = new ArrayList<>();
        for (int id : exeId) {
            mExeId.add(id);
        }
    }

    public Object getCustomData() {
        return mCustomData;
    }

    public @NonNull List<DevInterface> getDev() {
        if (mDev == null) {
            return new ArrayList<>(0);
        }
        return mDev;
    }

    public List<Long> getDevSn() {
        if(null == mDevSns){
            return new ArrayList<>(0);
        }
        return mDevSns;
    }

    public @Nullable List<Integer> getExeId() {
        return mExeId;
    }

    public int getFirstId() {
        // Returns 0 when no ids were set or the id list is empty.
        return mExeId != null && mExeId.size() > 0 ? mExeId.get(0) : 0;
    }

    public void setCustomData(@NonNull Object data) {
        mCustomData = data;
    }

    public void setDev(@NonNull DevInterface dev) {
        mDev = new ArrayList<>(1);
        mDev.add(dev);
    }
}
