/*
 * Snapshot of one community: handle, id, online flag, name, linkage scenes, device scenes and rule
 * info. clone copies both scene arrays element by element and the rule info. The rule getters fall
 * back to 0 or null when there is no rule info, and queryRule forwards this community's handle and
 * id to the native rule query in LnkgInfo.
 */
package com.galmevo.lnkg.data;

import com.galmevo.wukit.tools.Log;

import java.util.List;

public class ClibLnkgCmntyInfo implements Cloneable {
    
    public int mHandle;
    public int mId;
    public boolean mIsOnline;
    public String mName;
    public ClibLnkgScene[] mScenes;
    public ClibDeviceScene[] mDevScenes;
    public ClibLnkgRuleInfo mRuleInfo;

    public static String[] memberSequence() {
        return new String[]{
                "mHandle",
                "mId",
                "mIsOnline",
                "mName",
                "mScenes",
                "mDevScenes",
                "mRuleInfo",
        };
    }
    
    @Override
    public ClibLnkgCmntyInfo clone()  {
        ClibLnkgCmntyInfo clibLnkgCmntyInfo = null;
        
        try {
            clibLnkgCmntyInfo = (ClibLnkgCmntyInfo) super.clone();
            if (mScenes != null) {
                // Cloning the array alone would leave both copies sharing the scene objects, so
                // each slot is then replaced with its own clone.
                clibLnkgCmntyInfo.mScenes = mScenes.clone();
                for (int i = 0; i < mScenes.length; i++) {
                    clibLnkgCmntyInfo.mScenes[i] = mScenes[i].clone();
                }
            }
            if (mDevScenes != null) {
                clibLnkgCmntyInfo.mDevScenes = mDevScenes.clone();
                for (int i = 0; i < mDevScenes.length; i++) {
                    clibLnkgCmntyInfo.mDevScenes[i] = mDevScenes[i].clone();
                }
            }
            // Rule info is cloned as well, so the copy's rule array is independent of this one.
            clibLnkgCmntyInfo.mRuleInfo = mRuleInfo == null ? null : mRuleInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.Community.e(String.format("%s %s", "clone ClibLnkgCmntyInfo failed, e = ", e.getMessage()));
        }
        return clibLnkgCmntyInfo;
    }
    
    public int getHandle() {
        // LnkgInfo.findCmnty matches communities on this value.
        return this.mHandle;
    }
    
    /**
     * 获取社区id
     * 
     * @return 社区id
     */
    public int getId() {
        return mId;
    }
    
    /**
     * 获取社区名称
     * 
     * @return 社区名称
     */
    public String getName() {
        return mName;
    }
    
    /**
     * 联动规则时间戳
     * 
     * @return 联动规则时间戳或默认值0
     */
    public int getRuleTimestamp() {
        return mRuleInfo == null ? 0 : mRuleInfo.getTimestamp();
    }
    
    /**
     * 联动规则规则列表
     * 
     * @return  联动规则规则列表
     */
    public List<ClibLnkgRule> getRules() {
        return mRuleInfo == null ? null : mRuleInfo.getRules();
    }
    
    /**
     * 判定社区用户是否在线
     * @return true在线，否则false
     */
    public boolean isOnline() {
        return mIsOnline;
    }
    
    /**
     * 请求查询联动规则
     * 
     * @return 错误码
     */
    public int queryRule() {
        // Passes handle and id in that order. The returned int is the native error code; rule data
        // is not read back here.
        return LnkgInfo.jniLnkgRuleQuery(mHandle, mId);
    }
    
}
