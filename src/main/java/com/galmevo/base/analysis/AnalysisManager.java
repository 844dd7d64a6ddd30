package com.galmevo.base.analysis;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * 统计分析管理器
 *
 */
public class AnalysisManager {

    /**
     * 统计分析初始化回调
     */
    public interface AnalysisInitCallBack {
        /**
         * 初始化结果，true - 初始化成功， false - 初始化失败
         * @param result
         */
        void onInitResult(boolean result);
    }


    /**
     * 初始化统计分析SDK
     */
    public void init(@NonNull Context context, @NonNull AnalysisInitCallBack callBack) {

    }

    /**
     * 通知统计分析SDK， 账号登录
     */
    public void onProfileSignIn(@NonNull String signInId) {

    }

    /**
     * 通知统计分析SDK，账号注销
     */
    public void onProfileSignOff() {

    }

    /**
     * 通知统计分析SDK，界面暂停
     */
    public void onPause(@NonNull Context context) {
    }

    /**
     * 通知统计分析SDK，界面恢复
     */
    public void onResume(@NonNull Context context) {

    }

    /**
     * 页面统计，开始统计一个页面
     */
    public void onPageStart(@NonNull String pageName) {
    }

    /**
     * 页面统计，结束统计一个页面
     */
    public void onPageEnd(@NonNull String pageName) {
    }

    /**
     * 进程结束之前，通知上报未上报数据
     */
    public void onKillProcess(@NonNull Context ctx) {
    }

    /**
     * 记录事件
     *
     * @param ctx   上下文
     * @param eventId 事件ID
     */
    public void onEvent(@NonNull Context ctx, @NonNull String eventId) {
    }

    /**
     * 记录事件
     *
     * @param ctx   上下文
     * @param eventId 事件ID
     * @param map   事件参数
     */
    public void onEvent(@NonNull Context ctx, @NonNull String eventId, @NonNull Map<String, String> map) {
    }


}
