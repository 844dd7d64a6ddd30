/*
 * A parameter word in recognized speech: its parameter type, an optional executor type it belongs
 * to, a float value that defaults to 0, and a flag that marks the parameter invalid.
 */
package com.galmevo.wukit.protocol.speech.data.word;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

/**
 * <p>Description:参数语义关联数据</p>
 */
public class ParamItem extends SpeechItem {

    /**
     * Mode codes 0 to 8 and, below, wind levels 0 to 3, kept as plain int constants.
     */
    public static final int SP_MODE_AUTO    = 0;
    public static final int SP_MODE_COLD    = 1;
    public static final int SP_MODE_HUM     = 2;
    public static final int SP_MODE_WIND    = 3;
    public static final int SP_MODE_HOT     = 4;
    public static final int SP_MODE_RERESH  = 5;
    public static final int SP_MODE_FAN_HOT  = 6;
    public static final int SP_MODE_LAND_HOT = 7;
    public static final int SP_MODE_FAN_WARM = 8;

    public static final int SP_WIND_NONE = 0;
    public static final int SP_WIND_LOW = 1;
    public static final int SP_WIND_MID = 2;
    public static final int SP_WIND_HIGH = 3;

    private ParamType mParamType;

    private ExecutorType mAttachExecutorType;

    private float mValue;

    private boolean mInvalidParam;          // false表示该参数有效，true表示参数无效。默认false。

    private ParamItem(@NonNull String keyStr, @NonNull ParamType pt) {
        super(keyStr);

        mParamType = pt;
    }

    public static ParamItem buildItem(String key, ParamType paramType) {
        return new ParamItem(key, paramType);
    }

    public static ParamItem buildItem(String key, String paramType) {
        // ParamType.valueOf throws IllegalArgumentException for an unknown type name.
        return new ParamItem(key, ParamType.valueOf(paramType));
    }

    // 关联执行器类型 可以为空
    public @Nullable ExecutorType getAttachExecutorType() {
        return mAttachExecutorType;
    }

    public @NonNull ParamType getParamType() {
        return mParamType;
    }

    @Override
    protected int getPriority() {
        // 3000 plus the enum position; SpeechItem.compareTo puts the lower value first at equal
        // key length, so parameters come after actions at 2000 and executors at 1000.
        return super.getPriority() + SF_PRIORITY_PARAM + mParamType.ordinal();
    }

    public float getValue() {
        return mValue;
    }

    public boolean isInvalid() {
        return mInvalidParam;
    }

    public void setAttachExecutorType(ExecutorType exType) {
        mAttachExecutorType = exType;
    }

    public void setInvalid(boolean isInvalid) {
        mInvalidParam = isInvalid;
    }

    public void setValue(float val) {
        mValue = val;
    }

    @Override
    public String toString() {
        String str = super.toString();
        // An empty key, as in items from ActionItem.buildAttachParamItem, falls back to the
        // parameter type's name.
        if (str.isEmpty()) {
            str = getParamType().name();
        }

        return str;
    }
}
