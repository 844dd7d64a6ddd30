/*
 * Pairs a panel number with its work state. clone copies the state object too, so changing the
 * copy's state leaves the original's untouched, and a null state stays null.
 */
package com.galmevo.wukong.data;

/**
 * 红外代码面板
 *
 */
public class ClibWukongIrPanel implements Cloneable {

    /**面板编号*/
    public short mId;
    /**面板状态*/
    public ClibWukongWorkState mState;

    public static String[] memberSequence() {
        return new String[] {"mId", "mState"};
    }

    @Override
    public ClibWukongIrPanel clone() throws CloneNotSupportedException {
        ClibWukongIrPanel result = (ClibWukongIrPanel) super.clone();
        result.mState = (mState == null) ? null : mState.clone();
        return result;
    }
}
