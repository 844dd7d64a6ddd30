/*
 * Links a learned key ID to the work state it carries. clone copies the state object when one is
 * present, so the copy and the original never share one.
 */
package com.galmevo.wukong.data;

/**
 * 悟空学到的键信息
 *
 */
public class ClibWukongLearntKey implements Cloneable {

    /**键ID*/
    public int mKeyId;
    /**红外状态*/
    public ClibWukongWorkState mState;
    
    public static String[] memberSequence() {
        return new String[] {"mKeyId", "mState"};
    }
    
    @Override
    public ClibWukongLearntKey clone() throws CloneNotSupportedException {
        ClibWukongLearntKey result = (ClibWukongLearntKey) super.clone();
        result.mState = (mState == null) ? null : mState.clone();
        return result;
    }
}
