/*
 * Holds one parsed speech command, made of its executor, its action items and its parameter items.
 * Controllers read it through typed lookups such as getTemp or hasDataPower. Those lookups search
 * the parameter list by ParamType and return 0, "" or false when nothing matches. Results of
 * running the command are also recorded per device. setDevInterface seeds a -2 result for each
 * action, later addResult calls overwrite entries with 0 on success, and getResultCode,
 * getResultDevList and the has…Result methods summarize those records afterwards.
 */
package com.galmevo.wukit.protocol.speech.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

import java.util.ArrayList;
import java.util.List;

/**
 * 官方执行器处理的数据结构
 */
public final class SpeechData {

    // 默认的调节步长和默认值
    public static final int DEF_ADJUST_BRIGHT = 10;
    public static final int DEF_ADJUST_CURTAIN = 20;
    public static final int DEF_ADJUST_TEMP = 1;
    public static final int DEF_BRIGHT = 100;
    public static final int DEF_DELAY_VALUE_MID = 12;

    /**
     * Result record for one device, where null means results that have no device. mActions and
     * mRets are parallel lists: the return code at index i belongs to the action at index i.
     */
    private static class SpeechBack {
        DevInterface mDev;
        List<ActionType> mActions;
        List<Integer> mRets;

        SpeechBack(DevInterface dev) {
            mActions = new ArrayList<>();
            mRets = new ArrayList<>();
            this.mDev = dev;
        }

        public int actionSize() {
            return mActions.size();
        }

        /**
         * A new action is appended along with its code. For an action already present, only a 0
         * replaces the stored code, so a success is never overwritten, and an earlier failure code
         * also survives later failures. Example: a -2 seed followed by -3 keeps -2, and a
         * following 0 turns it into 0.
         */
        void add(ActionType type, int ret) {
            if (mActions.contains(type)) {
                if (ret == 0) {
                    mRets.set(mActions.indexOf(type), ret);
                }
            } else {
                mActions.add(type);
                mRets.add(ret);
            }
        }

        public boolean hasAction() {
            return mActions.size() > 0;
        }

        boolean hasControlOk() {
            // True when at least one action of this device returned 0.
            return mRets.indexOf(0) != -1;
        }

        boolean isDev() {
            // False for the record that collects results added without a device.
            return mDev != null;
        }

    }

    private ExecutorItem mExecutor;
    private List<ParamItem> mParam;
    private List<ActionItem> mAction;
    private DevInterface mDev;
    /**
     * One SpeechBack per distinct device object, in the order each device first reported a result.
     */
    private List<SpeechBack> mRecordList = new ArrayList<>();

    /**
     * 创建一条执行语音数据
     *
     * @param executor 执行主体
     * @param action   执行值
     * @param param    执行数据
     */
    public SpeechData(@NonNull ExecutorItem executor,
                      @NonNull List<ActionItem> action, @NonNull List<ParamItem> param) {
        this.mExecutor = executor;
        this.mAction = action;
        this.mParam = param;
    }

    /**
     * 获取一些 ParamItem 数据，如果没有获取到，则返回 ""
     */
    private String findParamItemString(@NonNull ParamType type) {
        ParamItem paramItem = findParamItem(type);
        // The keyword comes from the first matching parameter. An empty string stands for absence.
        return paramItem == null ? "" : paramItem.getKeyWord();
    }

    /**
     * 将数值限制在设定的范围中。
     * <p>当数值超出范围的时候，则设定其等于低/高值
     *
     * @param src 原始值
     * @param low 最低值
     * @param high 最高值
     *
     * @return 限制之后的值
     */
    public static int rangValue(int src, int low, int high) {
        // Clamps src to the range from low to high. Example: rangValue(120, 0, 100) gives 100,
        // rangValue(-5, 0, 100) gives 0, and 50 stays 50.
        int changeValue = src;
        if (changeValue < low) {
            changeValue = low;
        } else if (changeValue > high) {
            changeValue = high;
        }

        return changeValue;
    }

    /**
     * 添加处理结果
     *
     * @param dev 处理设备
     * @param action 执行项
     * @param ret 处理值
     */
    public void addResult(DevInterface dev, @NonNull ActionType action, int ret) {
        SpeechBack tmpSpeechBack = null;
        // Devices are matched by reference (==), not equals, and a null device matches the
        // null-device record. At most one record exists per device, because a new one is created
        // only when none matched.
        for (SpeechBack speechBack : mRecordList) {
            if (speechBack.mDev == dev) {
                tmpSpeechBack = speechBack;
            }
        }

        if (tmpSpeechBack == null) {
            tmpSpeechBack = new SpeechBack(dev);
            mRecordList.add(tmpSpeechBack);
        }

        tmpSpeechBack.add(action, ret);
    }

    /**
     * 添加处理结果
     *
     * @param action 执行项
     * @param ret 处理值
     */
    public void addResult(@NonNull ActionType action, int ret) {
        // Stores the result in the shared record for device-less results.
        addResult(null, action, ret);
    }

    /**
     * 调试使用，输出当前 mParam 的所有数据
     */
    public String dumpParamString() {
        String reString = "";
        for (ParamItem item : mParam) {
            // Builds "type:value " pairs in list order. An empty parameter list gives "".
            reString += item.getParamType() + ":" + item.getValue() + " ";
        }
        return reString;
    }

    /**
     * 查询是否有对应的执行项
     *
     * @param action 执行项
     *
     * @return 执行项内容
     */
    @Nullable
    public ActionItem findActionItem(@NonNull ActionType action) {
        // Returns the first action item of that type, in list order.
        for (ActionItem item : mAction) {
            if (item.getActionType() == action) {
                return item;
            }
        }
        return null;
    }

    /**
     * 查询是否有对应的执行数据
     *
     * @param param 执行项
     *
     * @return 执行数据内容
     */
    @Nullable
    public ParamItem findParamItem(@NonNull ParamType... param) {
        // The parameter list is the outer loop, so the result is the earliest parameter matching
        // any of the given types; the order of the arguments does not matter. Example: with params
        // [FALSE, TRUE], findParamItem(TRUE, FALSE) returns the FALSE item.
        for (ParamItem item : mParam) {
            for (ParamType in : param) {
                if (in == item.getParamType()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 获取所有执行项
     *
     * @return 执行项
     */
    public List<ActionItem> getActionItems() {
        // Returns the internal list itself, not a copy.
        return mAction;
    }

    /**
     * 获取所有执行项的类型
     *
     * @return 执行类型列表
     */
    @NonNull
    public List<ActionType> getActions() {
        List<ActionType> actions = new ArrayList<>();
        for (ActionItem item : mAction) {
            actions.add(item.getActionType());
        }
        return actions;
    }

    /**
     * 获取沐浴模式
     *
     * @return 沐浴模式
     */
    public int getBathMode() {
        ParamItem item = findParamItem(ParamType.PARAM_BATH_MODE);
        // Gives 0 when the parameter is absent; otherwise the item's value is narrowed to int by
        // the cast.
        return item != null ? (int) item.getValue() : 0;
    }

    /**
     * 获取速度
     *
     * @return 速度
     */
    public int getDataSpeed() {
        ParamItem item = findParamItem(ParamType.PARAM_SPEED);
        return item != null ? (int) item.getValue() : 0;
    }

    /**
     * 获取控制的设备
     *
     * @return 设备
     */
    @Nullable
    public DevInterface getDevInterface() {
        return mDev;
    }

    /**
     * 获取当前的执行来源
     *
     * @return 执行来源
     */
    @NonNull
    public ExecutorItem getExecutor() {
        return mExecutor;
    }

    /**
     * 获取第一个执行项
     *
     * @return 执行项，没有则返回null
     */
    @Nullable
    public ActionItem getFirstAction() {
        // Null when the command has no actions.
        return mAction.size() > 0 ? mAction.get(0) : null;
    }

    /**
     * 获取第一个参数项目
     *
     * @return 参数项目
     */
    public ParamItem getFirstParamItem() {
        // Null when the command has no parameters.
        return mParam.size() > 0 ? mParam.get(0) : null;
    }

    /**
     * 获当前整数模式
     *
     * @return 执行的整数
     */
    public int getInt() {
        ParamItem item = findParamItem(ParamType.PARAM_INT);
        return item != null ? (int) item.getValue() : 0;
    }

    /**
     * 获取灯光的颜色
     *
     * @return 执行的灯光颜色
     */
    public int getLightColor() {
        ParamItem item = findParamItem(ParamType.PARAM_LIGHT_COLOR);
        return item != null ? (int) item.getValue() : 0;
    }

    /**
     * 获取代表灯颜色的字符串
     *
     * @return 字符串
     */
    public String getLightColorString() {
        return findParamItemString(ParamType.PARAM_LIGHT_COLOR);
    }

    /**
     * 获取灯光的类型
     *
     * @return 灯光类型
     */
    public int getLightMode() {
        ParamItem item = findParamItem(ParamType.PARAM_LIGHT_MODE);
        return item != null ? (int) item.getValue() : 0;
    }

    /**
     * 获取代表灯类型的字符串
     *
     * @return 字符串
     */
    public String getLightModeString() {
        return findParamItemString(ParamType.PARAM_LIGHT_MODE);
    }

    /**
     * 获取所有参数项目
     *
     * @return 参数项目
     */
    public List<ParamItem> getParamItems() {
        // Returns the internal list itself, not a copy.
        return mParam;
    }

    /**
     * 获取百分比
     *
     * @return 百分比
     */
    public int getPercentValue() {
        ParamItem item = findParamItem(ParamType.PARAM_PERCENT);
        return item != null ? (int) item.getValue() : 0;
    }

    /**
     * 获取是否打开
     *
     * @return true
     */
    public boolean getPower() {
        // Checks only for PARAM_TRUE, so a command holding PARAM_FALSE, or no power parameter at
        // all, gives false. Use hasDataPower to tell those two cases apart.
        ParamItem item = findParamItem(ParamType.PARAM_TRUE);
        return item != null;
    }

    /**
     * 获取返回的结果
     *
     * @return 结果
     */
    public int getResultCode() {
        // Any 0 in any record gives 0. With no records the result is -5. With exactly one record
        // it is that record's first code, or -5 if the record is empty. With two or more records
        // and no success it is -1. Example: one device seeded by setDevInterface with no later
        // success returns -2.
        if (hasControlOkResult()) {
            return 0;
        } else {
            if (mRecordList.size() == 0) {
                return -5;
            } else if (mRecordList.size() == 1) {
                SpeechBack speechBack = mRecordList.get(0);
                if (speechBack.mRets.size() > 0) {
                    return speechBack.mRets.get(0);
                } else {
                    return -5;
                }
            } else {
                return -1;
            }
        }
    }

    /**
     * 获取所有执行成功的设备，如果没有则返回 size=0 的 ArrayList
     *
     * @return 返回的设备结果列表
     */
    @NonNull
    public List<DevInterface> getResultDevList() {
        List<DevInterface> devs = new ArrayList<>();
        for (SpeechBack speechBack : mRecordList) {
            // Only records with a real device and at least one 0 code are included, so the
            // device-less record never appears in the result.
            if (speechBack.isDev() && speechBack.hasControlOk()) {
                devs.add(speechBack.mDev);
            }
        }
        return devs;
    }

    /**
     * 获取场景id
     *
     * @return 场景id集合，没有则返回null
     */
    @Nullable
    public List<Integer> getSceneId() {
        // Scene ids come from the executor's execute data, not from the parameter list.
        return mExecutor.getExecuteData().getExeId();
    }

    /**
     * 获取通道编号
     *
     * @return 通道编号
     */
    public int getSwitchPath() {
        ParamItem item = findParamItem(ParamType.PARAM_PATH);
        return item != null ? (int) item.getValue() : 0;
    }

    /**
     * 获取当前的温度
     *
     * @return 温度值，如果没有则返回0
     */
    public float getTemp() {
        ParamItem item = findParamItem(ParamType.PARAM_TEMP);
        // Returns the parameter value unchanged, without any int cast, or 0 when absent.
        return item == null ? 0 : item.getValue();
    }

    /**
     * 获取空调的模式
     *
     * @return 模式
     */
    public int getTempMode() {
        ParamItem item = findParamItem(ParamType.PARAM_AIRCON_MODE);
        return item != null ? (int) item.getValue() : 0;
    }

    /**
     * 获取代表空调模式的字符串
     *
     * @return 字符串
     */
    public String getTempModeString() {
        return findParamItemString(ParamType.PARAM_AIRCON_MODE);
    }

    /**
     * 获取调小的关键字。
     *
     * @return 关键字，没有的话返回""
     */
    public String getTrendDownString() {
        return findParamItemString(ParamType.PARAM_TREND_DOWN);
    }

    /**
     * 获取是否打开
     *
     * @return true
     */
    public boolean getTrendPower() {
        ParamItem item = findParamItem(ParamType.PARAM_TREND_TRUE);
        return item != null;
    }

    /**
     * 获取是否增大
     *
     * @return true
     */
    public boolean getTrendTrandforUp() {
        ParamItem item = findParamItem(ParamType.PARAM_TREND_UP);
        return item != null;
    }

    /**
     * 获取调大的关键字。
     *
     * @return 关键字，没有的话返回""
     */
    public String getTrendUpString() {
        return findParamItemString(ParamType.PARAM_TREND_UP);
    }

    /**
     * 查询是否过有对应的执行项
     *
     * @return true
     */
    public boolean hasAction(ActionType type) {
        ActionItem item = findActionItem(type);
        return item != null;
    }

    /**
     * 是否有沐浴模式
     *
     * @return true
     */
    public boolean hasBathMode() {
        ParamItem item = findParamItem(ParamType.PARAM_BATH_MODE);
        return item != null;
    }

    /**
     * 是否有执行设备成功的回调
     *
     * @return true 如果有处理成功的回调
     */
    public boolean hasControlOkResult() {
        for (SpeechBack speechBack : mRecordList) {
            if (speechBack.hasControlOk()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有开关数据
     *
     * @return true
     */
    public boolean hasDataPower() {
        // True when the earliest power parameter is either TRUE or FALSE. That makes this method
        // true for a FALSE command, while getPower is false for it.
        ParamItem item = findParamItem(ParamType.PARAM_TRUE, ParamType.PARAM_FALSE);
        return item != null;
    }

    /**
     * 是否有速度
     *
     * @return true
     */
    public boolean hasDataSpeed() {
        ParamItem item = findParamItem(ParamType.PARAM_SPEED);
        return item != null;
    }

    /**
     * 是否有温度
     *
     * @return true
     */
    public boolean hasDataTemp() {
        ParamItem item = findParamItem(ParamType.PARAM_TEMP);
        return item != null;
    }

    /**
     * 是否有整数
     *
     * @return true
     */
    public boolean hasInt() {
        ParamItem item = findParamItem(ParamType.PARAM_INT);
        return item != null;
    }

    /**
     * 是否有灯色彩
     *
     * @return true
     */
    public boolean hasLightColor() {
        ParamItem item = findParamItem(ParamType.PARAM_LIGHT_COLOR);
        return item != null;
    }

    /**
     * 是否有灯类型
     *
     * @return true
     */
    public boolean hasLightMode() {
        ParamItem item = findParamItem(ParamType.PARAM_LIGHT_MODE);
        return item != null;
    }

    /**
     * 所有只有一个执行项的回调是否都是同一个执行项
     *
     * @return true 如果至少有一条这样的回调且执行项都相同
     */
    public boolean hasOnlyOneResultAction() {
        // Only records holding exactly one action are compared; records with several actions are
        // skipped. Example: records [A], [A,B], [A] give true, [A] and [B] give false, and a lone
        // [A,B] gives false because no single-action record exists.
        ActionType onlyAction = null;
        for (SpeechBack speechBack : mRecordList) {
            if (speechBack.actionSize() == 1) {
                if (onlyAction != null) {
                    if (onlyAction == speechBack.mActions.get(0)) {
                        continue;
                    } else {
                        return false;
                    }
                } else {
                    onlyAction = speechBack.mActions.get(0);
                }
            }
        }
        if (onlyAction == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否有百分比
     *
     * @return true
     */
    public boolean hasPencentValue() {
        ParamItem item = findParamItem(ParamType.PARAM_PERCENT);
        return item != null;
    }

    /**
     * 是否有处理回调
     *
     * @return true 如果有设备处理回调
     */
    public boolean hasResultAction() {
        // Every record is created by addResult and then given an action, so this is true exactly
        // when at least one result has been added.
        for (SpeechBack speechBack : mRecordList) {
            if (speechBack.hasAction()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有多路器路径
     *
     * @return true
     */
    public boolean hasSwitchPath() {
        ParamItem item = findParamItem(ParamType.PARAM_PATH);
        return item != null;
    }

    /**
     * 是否有空调模式
     *
     * @return true
     */
    public boolean hasTempMode() {
        ParamItem item = findParamItem(ParamType.PARAM_AIRCON_MODE);
        return item != null;
    }

    /**
     * 是否有打开/关闭
     *
     * @return true
     */
    public boolean hasTrendPower() {
        ParamItem item = findParamItem(ParamType.PARAM_TREND_TRUE, ParamType.PARAM_TREND_FALSE);
        return item != null;
    }

    /**
     * 是否有增大/减小
     *
     * @return true
     */
    public boolean hasTrendTransfor() {
        ParamItem item = findParamItem(ParamType.PARAM_TREND_UP, ParamType.PARAM_TREND_DOWN);
        return item != null;
    }

    /**
     * 设置控制设备，并为每个执行项记录初始结果 -2
     *
     * @param dev 设备
     */
    public void setDevInterface(DevInterface dev) {
        // Records for any earlier device are kept. The new device gets a -2 seed for each action
        // type, and a type listed twice in the actions is recorded once. Calling this with null
        // seeds the device-less record instead.
        this.mDev = dev;
        for (ActionType actionType : getActions()) {
            addResult(dev, actionType, -2);
        }
    }
}
