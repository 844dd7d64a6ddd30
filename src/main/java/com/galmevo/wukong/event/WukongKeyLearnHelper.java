/*
 * Runs one key-learning or key-naming operation on a Wukong device, built from a device handle, an
 * action and a key id, where 0 means a new key. After buildInstance, a caller runs initData to
 * resolve the device and any existing key, then registerEvent to attach the hook and mapper, then
 * setOrModifyKeyInfo. That last call creates a snapshot key, creates a learn key, or renames a
 * key. mLastEvent is the shared progress marker: pumpEvent, the mapper and the hook set or test it
 * to gate each next step, from started through received and waiting to success or failure.
 * unregisterEvent detaches the hook and mapper.
 */
package com.galmevo.wukong.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.dev.WukongDev;

import java.io.Serializable;

/**
 * Only the handle, action, ids, name and last event survive serialization. The device and key
 * objects are transient, so initData has to run again after deserialization.
 */
public class WukongKeyLearnHelper implements Serializable {
    public static final int MAX_LEARN_KEY_NAME_LENTH = 15;

    private static final String WK_KEY_LEARN_HOOK = "wukong.key.learn.hook";
    private static final String WK_KEY_LEARN_MAPPER = "wukong.key.learn.mapper";

    /** 操作类型 */
    public enum Action {
        /** 笔记照片 */
        SNAPSHOT,
        /** 学习红外/修改名称 */
        LEARN_IR_OR_NAME,
        /** 学习红外 */
        LEARN_IR
    }
    /** 按键的id */
    private byte mKeyId;
    /** 操作类型 */
    private Action mAction;
    /** 最后一次收到的按键id */
    private byte mReceivedKeyId;
    /** 按键名称 */
    private String mKeyName;
    /** 上一次收到的事件，初始为空闲状态 */
    private int mLastEvent = 900;
    /**
     * Device handle. buildInstance rejects 0, and every dispatched event and hook registration
     * uses this value.
     */
    private int mHandle;
    /**
     * Snapshot of the device's keys, taken just before a learn key is created. While it is null,
     * receiveKeyId takes the first key in the current list.
     */
    private transient ClibWukongIrKey[] mIrKeys;
    /**
     * The existing key for a non-zero mKeyId, set by initData. It stays null for new keys, which
     * makes both rename checks false.
     */
    private transient ClibWukongIrKey mIrKey;
    private transient WukongDev mWukongDev;

    @Nullable
    public static WukongKeyLearnHelper buildInstance(int devHandle, Action action, byte keyId) {
        if (devHandle == 0 || action == null) {
            Log.KeyLearn.e("build instance failed, error param,handle="
                    + devHandle + ",mAction=" + action);
            return null;
        }

        return new WukongKeyLearnHelper(devHandle, action, keyId);
    }

    private WukongKeyLearnHelper(int handle, Action action, byte keyId) {
        mHandle = handle;
        mAction = action;
        mKeyId = keyId;
    }

    /**
     * Synchronized together with checkState, so that updates from the mapper and hook are seen by
     * the other callers.
     */
    synchronized void setLastEvent(int event){
        mLastEvent = event;
    }

    private synchronized boolean checkState(int stateTo) {
       return mLastEvent == stateTo;
    }

    public int getHandle(){
        return mHandle;
    }

    public String getKeyName(){
        return mKeyName == null ? "" : mKeyName;
    }

    /**
     * Records the event as the last event before dispatching it, so state checks made after the
     * dispatch already see it.
     */
    private void pumpEvent(int msgId, int errorNum) {
        setLastEvent(msgId);
        ShareData.sKitEventDispatcher.dispatchEvent(msgId, mHandle, errorNum);
        Log.KeyLearn.d("pump event=" + msgId + ",errno=" + errorNum);
    }

    /**
     * An existing key's id takes precedence. For a new key, the id found by receiveKeyId is used:
     * with mKeyId 0 and a received id of 7, the result is 7.
     */
    private byte getLearnKeyId() {
        return mKeyId != 0 ? mKeyId : mReceivedKeyId;
    }

    /**
     * Returns false if no device exists for the handle, or if a non-zero key id has no matching
     * key on the device. The name is loaded from the existing key so that getKeyName can show it.
     */
    public boolean initData() {
        WukongDev wukongDev = WukongDev.getWukongDev(mHandle);
        if (wukongDev == null) {
            return false;
        }
        mWukongDev = wukongDev;
        // 有效的keyid
        if (mKeyId != 0) {
            mIrKey = mWukongDev.getIrKeyById(mKeyId);
            mKeyName = mIrKey != null ? mIrKey.getName() : "";
        }

        return mAction != null && (mKeyId == 0 || mIrKey != null);
    }

    /**
     * 是否为新建按键
     */
    public boolean isCreateLearnKey(){
        return mKeyId == 0 && mAction == Action.LEARN_IR_OR_NAME;
    }

    /**
     * 是否为新建笔记拍照键
     */
    public boolean isCreateSnapshotKey() {
        return mKeyId == 0 && mAction == Action.SNAPSHOT;
    }

    /** 是否为修改学习按键 */
    public boolean isModifyKey() {
        // True for any existing key regardless of action, so it can be true at the same time as
        // either rename check.
        return mKeyId != 0;
    }

    /** 是否修改学习按键名称 */
    public boolean isModifyLearnKeyName() {
        return mIrKey != null && !mIrKey.isSnapShortcutKey();
    }

    /** 是否修改快照键名称 */
    public boolean isModifySnapshotKeyName() {
        return mIrKey != null && mIrKey.isSnapShortcutKey();
    }

    /**
     * 开始学习
     * @return 0:成功 非0:失败
     */
    public int startKeyLearn() {
        if (mKeyId == 0 && mReceivedKeyId == 0) {
            return -1;
        }

        int ret = mWukongDev.wukongStartLearnKey(getLearnKeyId());
        if (ret == 0) {
            pumpEvent(WukongKeyLearnEventMapper.WK_KEY_LEARN_WATING_IR_CODE, 0);
        }
        return ret;
    }

    /**
     * 结束学习
     * @return 0:成功 非0:失败
     */
    public int stopKeyLearn() {
        if (mKeyId == 0 && mReceivedKeyId == 0) {
            return -1;
        }
        // Sends the stop to the device without dispatching an event or changing the last event.
        int ret = mWukongDev.wukongStopLearnKey(getLearnKeyId());
        return ret;
    }


    /**
     * 设置或修改按键名称
     * @param keyName 按键名称
     */
    public void setOrModifyKeyInfo(@NonNull String keyName) {
        if (SysUtils.Text.isEmpty(keyName)) {
            Log.KeyLearn.e("key name is null or empty");
            return;
        }

        // 不处于等待命名事件
        if (!checkState(900)) {
            Log.KeyLearn.e("learn key invalid event ->" + mLastEvent);
            return;
        }
        // 发送开始事件
        mKeyName = keyName;
        // STARTED is recorded before the create request, so the hook's check on event 4 or 1265
        // already passes when the new key arrives. Because the check above requires 900, a second
        // call on the same helper is refused.
        pumpEvent(WukongKeyLearnEventMapper.WK_KEY_LEARN_STARTED, 0);

        // Snapshot keys and renames finish in the call and dispatch success or failure right away;
        // only a new learn key waits for callbacks. A key id of 0 with action LEARN_IR matches no
        // branch, so only STARTED is dispatched.
        if (isCreateSnapshotKey()) {
            createSnapKey(mKeyName);
        } else if (isCreateLearnKey()) {
            // 创建按键（后面的过程由回调处理）
            createLearnIrKey();
        } else if (isModifySnapshotKeyName() || isModifyLearnKeyName()) {
            motifyKey(mKeyId, mKeyName);
        }
    }

    /**
     * 开始学习时，必须注册事件处理函数
     * @return true:注册成功 false:注册失败
     */
    public boolean registerEvent() {
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc == null) {
            Log.KeyLearn.e("Can not find BaseClibEventProc instance by name "
                    + "wukit_ue_proc_thread");
            return false;
        }
        // 注册匹配事件
        proc.removeEventHook(WK_KEY_LEARN_HOOK);
        proc.addEventHook(new WukongKeyLearnEventHook(mHandle, WK_KEY_LEARN_HOOK));
        // 添加WuKit层与应用层之间的matcher
        ShareData.sClibEventPump.removeEventMapper(WK_KEY_LEARN_MAPPER);
        WukongKeyLearnEventMapper eventMapper = new WukongKeyLearnEventMapper(this, WK_KEY_LEARN_MAPPER);
        ShareData.sClibEventPump.addEventMapper(eventMapper);
        return true;
    }

    /**
     * 退出界面时，务必调用此函数，如有未处理，直接舍弃
     */
    public void unregisterEvent() {
        // Removes by name, so it also removes a newer helper's hook and mapper if one was
        // registered since.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc != null) {
            proc.removeEventHook(WK_KEY_LEARN_HOOK);
        }
        ShareData.sClibEventPump.removeEventMapper(WK_KEY_LEARN_MAPPER);
    }

    /**
     * 创建学习按键，并记录当前所有按键
     */
    private void createLearnIrKey() {
        // The key list is captured right before the create request. Later, receiveKeyId takes any
        // id missing from this list as the new key.
        ClibWukongIrKey irkeys[] = mWukongDev.getAllIrKeys();
        mIrKeys = irkeys;


        // The return value is ignored. The new key's id is found later through the hook, on event
        // 4 or 1265.
        mWukongDev.wukongCreateLearnIrKey(mKeyName);
    }

    /**
     * Renames an existing key and reports the outcome at once, with error 0 in both cases.
     */
    private void motifyKey(byte keyId, String keyName) {
        int ret = mWukongDev.wukongModifyKeyInfo(keyId ,keyName);
        pumpEvent(ret == 0 ? WukongKeyLearnEventMapper.WK_KEY_LEARN_SUCCESS : WukongKeyLearnEventMapper.WK_KEY_LEARN_FAILED, 0);
    }

    private void createSnapKey(String keyName) {
        int ret = mWukongDev.wukongCreateSnapKey(keyName);
        pumpEvent(ret == 0 ? WukongKeyLearnEventMapper.WK_KEY_LEARN_SUCCESS : WukongKeyLearnEventMapper.WK_KEY_LEARN_FAILED, 0);
    }

    /**
     * Succeeds only while the last event is STARTED and the device returns a key list. The new key
     * is found by comparing ids: with old ids {1, 2} and a new list {1, 2, 5}, 5 becomes
     * mReceivedKeyId. If every id is already known, it returns false.
     */
    private boolean receiveKeyId() {
        if (!checkState(WukongKeyLearnEventMapper.WK_KEY_LEARN_STARTED)) {
            return false;
        }
        WukongDev wukongDev = WukongDev.getWukongDev(mHandle);
        if (wukongDev == null) {
            return false;
        }
        mWukongDev = wukongDev;
        ClibWukongIrKey[] irkeys = wukongDev.getAllIrKeys();
        if (irkeys == null) {
            return false;
        }
        // 新建笔记，没有旧数据,取第一个最新的
        if (mIrKeys == null) {
            mReceivedKeyId = irkeys[0].mId;
            return true;
        }

        // 遍历irkeys,找一个在mIrKeys中找不到的id做为新学到的按键id
        for (ClibWukongIrKey irKey : irkeys) {
            boolean isFound = false;
            for (ClibWukongIrKey oldKey: mIrKeys) {
                if (irKey.mId == oldKey.mId) {
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                mReceivedKeyId = irKey.mId;
                return true;
            }
        }
        return false;
    }

    /**
     * 自定义学习键事件钩子
     */
    private class WukongKeyLearnEventHook extends ClibEventHook {

        /**
         * Listens for event 4 as well as the key-learn range, for this device handle.
         */
        WukongKeyLearnEventHook(int hdl, String name) {
            super(name);
            registerCareEvent(hdl, 4);
            registerCareEvent(hdl, 1200, 1299);
        }

        @Override
        public boolean procEvent(int event, int errno, int hdl) {
            // Returns true only for 1266, 1267 and an accepted 1268. Events 4 and 1265 return
            // false even when they were handled.
            switch (event) {
                case 4:
                case 1265:
                    // Only a new learn key that is still in STARTED looks for its id. Once the id
                    // is found, the REVEIVED dispatch moves the last event on, so later 4 or 1265
                    // events are ignored.
                    if (WukongKeyLearnHelper.this.isCreateLearnKey()
                            && checkState(WukongKeyLearnEventMapper.WK_KEY_LEARN_STARTED)) {
                        if (receiveKeyId()) {
                            pumpEvent(WukongKeyLearnEventMapper.WK_KEY_LEARN_REVEIVED, 0);
                        }
                    }
                    return false;
                case 1266:
                case 1267:
                    break;
                case 1268:
                    // Commits the learned code under the learn key id and name only if
                    // startKeyLearn succeeded and the device reports valid learnt data. Otherwise
                    // nothing is saved and false is returned.
                    if (checkState(WukongKeyLearnEventMapper.WK_KEY_LEARN_WATING_IR_CODE)) {
                        WukongDev wukongDev = WukongDev.getWukongDev(mHandle);
                        if (wukongDev != null && wukongDev.isLearntDataValid()) {
                            wukongDev.wukongLearnIrKeySuccess(getLearnKeyId(), mKeyName);
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    break;
                default:
                    return false;
            }

            return true;
        }
    }
}
