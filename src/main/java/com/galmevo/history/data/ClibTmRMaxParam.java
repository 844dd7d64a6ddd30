/*
 * Builds a max-value request from a reset count and an array of type bytes. setTypes fills the
 * array from a list of integers. The handle constructor takes the reset count from
 * UiUtils.Dev.getDevResetNum.
 */
package com.galmevo.history.data;

import com.galmevo.base.ui.utils.UiUtils;

import java.util.List;

/**
 * 欢电8 最大值请求
 **/
@Deprecated
public class ClibTmRMaxParam implements Cloneable {
    public int mResetCount; // 复位标识
    public byte[] mType; // 查询最大值类型列表

    /**
     * Leaves mResetCount at 0 and mType null until they are set.
     */
    public ClibTmRMaxParam() {

    }

    public ClibTmRMaxParam(int mHandle) {
        this.mResetCount = UiUtils.Dev.getDevResetNum(mHandle);
    }

    public static String[] memberSequence() {
        return new String[]{"mResetCount","mType"};
    }

    /**
     * Narrows each Integer to a byte, so 300 becomes 44. A null or empty list yields a zero-length
     * array.
     */
    public void setTypes(List<Integer> types) {
        if (types != null && !types.isEmpty()) {
            mType = new byte[types.size()];
            for (int i = 0; i < types.size(); ++i) {
                mType[i] = types.get(i).byteValue();
            }
        } else {
            mType = new byte[0];
        }
    }

    @Override
    protected ClibTmRMaxParam clone() throws CloneNotSupportedException {
        // Object.clone copies the reference to mType, so the clone shares the type array.
        ClibTmRMaxParam clone = (ClibTmRMaxParam) super.clone();
        return clone;
    }
}
