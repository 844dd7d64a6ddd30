/*
 * Base for receivers registered at runtime. Subclasses supply actions, and optionally a priority
 * and categories; register builds an IntentFilter from them and registers this instance on a
 * Context. A boolean flag makes both registration and unregistration idempotent, so each call
 * returns true only when it actually changed state.
 */
package com.galmevo.wukit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.galmevo.wukit.ShareData;

/**
 * 基本广播订阅内部封装
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered, which the platform reports as an error.
     */
    private boolean mIsRegister = false;

    /**
     * 注册系统级广播，失败时不进行重试
     * @return 返回true代表注册成功，反之，false代表注册失败
     */
    public boolean register() {
        // Uses the shared application context. The context-taking overload is virtual, so a
        // subclass override of it is used here too.
        return register(ShareData.sAppContext);
    }

    /**
     * 注册系统级广播，失败时不进行重试
     * @return 返回true代表注册成功，反之，false代表注册失败
     */
    public boolean register(Context context) {
        boolean ret = false;

        if (!mIsRegister) {
            IntentFilter intentFilter = new IntentFilter();
            // Priority defaults to SYSTEM_HIGH_PRIORITY and only affects the delivery order of
            // ordered broadcasts.
            intentFilter.setPriority(takePriority());
            String[] actions = takeActions();
            if (actions != null && actions.length > 0) {
                for (String action : actions) {
                    intentFilter.addAction(action);
                }
            }
            String[] categories = takeCategories();
            if (categories != null && categories.length > 0) {
                for (String category : categories) {
                    intentFilter.addCategory(category);
                }
            }

            // The flag is set only after registerReceiver returns, so an exception there leaves
            // the receiver marked as unregistered.
            context.registerReceiver(this, intentFilter);
            mIsRegister = true;
            ret = true;
        }

        return ret;
    }

    /**
     * 取消系统级广播
     * @return 返回true代表取消订阅广播成功，反之，
     * false代表取消订阅失败，可能是前面未注册或者开发者忘记取消订阅
     */
    public boolean unRegister() {
        return unRegister(ShareData.sAppContext);
    }

    /**
     * 取消系统级广播
     * @return 返回true代表取消订阅广播成功，反之，
     * false代表取消订阅失败，可能是前面未注册或者开发者忘记取消订阅
     */
    public boolean unRegister(Context context) {
        boolean isUnReg = false;

        // A second call, or a call made before any registration, returns false without touching
        // the platform.
        if (mIsRegister) {
            context.unregisterReceiver(this);
            mIsRegister = false;
            isUnReg = true;
        }

        return isUnReg;
    }

    /**
     * 实现类必须明确On What（如果自己不知道，请百度Intent action相关项目）
     * @return 返回值 不可以为null
     */
    @NonNull
    protected abstract String[] takeActions();

    /**
     * 获取订阅的优先级，子类可选覆盖
     * @return 默认返回{@linkplain IntentFilter#SYSTEM_HIGH_PRIORITY IntentFilter.SYSTEM_HIGH_PRIORITY}系统级拦截优先级
     */
    protected int takePriority() {
        return IntentFilter.SYSTEM_HIGH_PRIORITY;
    }

    /**
     * 子类，可以覆盖实现，告诉系统我是不是接受一些其他的控制
     * @return 订阅的category，默认为{@link Intent#CATEGORY_DEFAULT}
     */
    protected String[] takeCategories() {
        return new String[]{Intent.CATEGORY_DEFAULT};
    }

}
