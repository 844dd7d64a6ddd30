/*
 * Holds the settings and press count of one debounced event and turns each press into a message
 * for its builder's handler. Callers chain onInterval, onListener, onMode and onParams, then call
 * start() for each press. The handler reads happenCount() and interval() and calls callBack(),
 * which filters by the configured mode before notifying the listener.
 */
package com.galmevo.wukit.tools.common.repeat;

import android.os.Handler;
import android.os.Message;

/**
 * 重复事件项目, 用于实现单个事件的集中控制<br/>
 */
public final class RepeatItem {
    // Object参数
    private Object itemParam = null;
    // 点击事件间隔
    private int interval = 600;
    // 唯一键值
    private int uniqueKey = 0;
    // 回调方式
    private HappenMode callbackMode = HappenMode.M_ALL;
    // 监听器
    private OnHappenListener happenListener = null;
    // 记录触发次数
    private int happenCount = 0;
    // 处理器对象
    private Handler mHandler = null;

    /**
     * 重复事件构造函数<br/>
     *
     * @param handler 消息处理器
     */
    RepeatItem(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * 携带参数进行回调.
     *
     * @param isFirst 是否为第一次触发
     */
    boolean callBack(boolean isFirst) {
        // Returns true whenever a listener is set, even if the configured mode suppresses this
        // call; for example, mode M_LAST drops the first-press call but still returns true.
        if (this.happenListener != null) {
            HappenMode mode = HappenMode.M_ALL;
            if (isFirst) {
                mode = HappenMode.M_FIRST;
            } else {
                mode = HappenMode.M_LAST;
            }
            switch (this.callbackMode) {
                case M_ALL:
                    this.happenListener.onHappen(mode, this.itemParam);
                    break;
                case M_FIRST:
                    if (isFirst) {
                        this.happenListener.onHappen(mode, this.itemParam);
                    }
                    break;
                case M_LAST:
                    if (!isFirst) {
                        this.happenListener.onHappen(mode, this.itemParam);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * 获取触发次数.
     */
    int happenCount() {
        return this.happenCount;
    }

    /**
     * 获取重复事件处理间隔.
     */
    int interval() {
        return this.interval;
    }

    /**
     * 设置键值
     */
    RepeatItem onHappen(int key) {
        // Only the key changes; params, listener, mode and interval persist across presses of a
        // series.
        this.uniqueKey = key;
        return this;
    }

    /**
     * 设置键值和参数
     */
    RepeatItem onHappen(int key, Object params) {
        this.uniqueKey = key;
        this.itemParam = params;
        return this;
    }

    /**
     * 设置重复事件的间隔
     */
    public RepeatItem onInterval(int interval) {
        // Negative values are ignored and the previous interval, 600 ms by default, is kept.
        if (interval >= 0) {
            this.interval = interval;
        }
        return this;
    }

    /**
     * 设置事件监听器
     */
    public RepeatItem onListener(OnHappenListener listener) {
        this.happenListener = listener;
        return this;
    }

    /**
     * 设置回调模式
     */
    public RepeatItem onMode(HappenMode mode) {
        this.callbackMode = mode;
        return this;
    }

    /**
     * 设置参数
     */
    public RepeatItem onParams(Object params) {
        this.itemParam = params;
        return this;
    }

    /**
     * 启动重复事件, 发送消息<br/>
     */
    public boolean start() {
        // The count rises even when nothing can be sent, because the increment comes before the
        // listener and handler checks.
        this.happenCount++;
        if (this.happenListener == null || this.mHandler == null) {
            return false;
        }
        Message msg = this.mHandler.obtainMessage(RepeatEvents.RepeatBuilder.WHAT_CLICK);
        // arg1 carries the key so the handler can look this item up in its builder's map.
        msg.arg1 = this.uniqueKey;
        return this.mHandler.sendMessage(msg);
    }

    /**
     * 获取键值.
     */
    int uniqueKey() {
        return this.uniqueKey;
    }
}
