/*
 * Root of the linkage data, holding the user info and the array of community infos. It offers
 * lookup by handle and getters that forward to the user info, returning null or 0 when that is
 * missing. The remaining members are native static entry points for rules, scenes, device scenes,
 * widgets and data updates. clone copies the user info deeply but copies only the community array,
 * so the original and the copy point at the same ClibLnkgCmntyInfo objects.
 */
package com.galmevo.lnkg.data;

import android.support.annotation.Nullable;

import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class LnkgInfo implements Cloneable {
    
    public ClibLnkgUserInfo mLnkgUserInfo;
    public ClibLnkgCmntyInfo[] mCmntyInfos;
    
    public static String[] memberSequence() {
        return new String[]{
                "mLnkgUserInfo",
                "mCmntyInfos",
        };
    }
    
    @Override
    public LnkgInfo clone() {
        // Stays null if super.clone throws. If the user-info clone throws, the partial copy is
        // returned after logging.
        LnkgInfo lnkgInfo = null;
        
        try {
            lnkgInfo = (LnkgInfo) super.clone();
            lnkgInfo.mLnkgUserInfo = mLnkgUserInfo == null ? null : mLnkgUserInfo.clone();
            // Array clone only, with no per-element clone, so changes to a community object show
            // in both copies.
            lnkgInfo.mCmntyInfos = mCmntyInfos == null ? null : mCmntyInfos.clone();
        } catch (CloneNotSupportedException e) {
            Log.Lnkg.e(String.format("clone LnkgInfo failed, exception is :%s", e.getMessage()));
        }
        return lnkgInfo;
    }
    
    /**
     * 根据社区句柄查找社区信息
     * 
     * @param handle 社区句柄
     * @return 社区信息或null
     */
    public ClibLnkgCmntyInfo findCmnty(int handle) {
        // Returns null before scanning when SysUtils.Arrays reports the array empty.
        if (SysUtils.Arrays.isEmpty(mCmntyInfos))
            return null;
        
        // Linear scan that returns the first community whose handle matches, so a later entry with
        // the same handle is never returned.
        for (ClibLnkgCmntyInfo iter : mCmntyInfos) {
            if (iter.getHandle() == handle)
                return iter;
        }
        
        return null;
    }
    
    public String getCManifest() {
        // Each of these getters forwards to mLnkgUserInfo, with null or 0 standing in when it is
        // absent.
        return mLnkgUserInfo == null ? null : mLnkgUserInfo.getCManifest();
    }
    
    public int getCManifestTimestamp() {
        return mLnkgUserInfo == null ? 0 : mLnkgUserInfo.getCManifestTimestamp();
    }
    
    public int getModuleTimestamp() {
        return mLnkgUserInfo == null ? 0 : mLnkgUserInfo.getModuleTimestamp();
    }
    
    public List<String> getModuleUrls() {
        return mLnkgUserInfo == null ? null : mLnkgUserInfo.getModuleUrls();
    }
    
    public String getTManifest() {
        return mLnkgUserInfo == null ? null : mLnkgUserInfo.getTManifest();
    }
    
    public int getTManifestTimestamp() {
        return mLnkgUserInfo == null ? 0 : mLnkgUserInfo.getTManifestTimestamp();
    }
    
    /**
     * Most natives take an int handle first. ClibLnkgCmntyInfo.queryRule passes a community's
     * mHandle in that position and documents the returned int as an error code.
     */
    public native static int jniClearDevScene(int handle, int panleNumber);
    
    public native static int jniDispatchDevScene(int handle, int[] didArr);
    
    public native static int jniEditDevScene(int handle, int modIndex,
            byte dim, ClibDeviceSceneRule[] rules, String name);
    
    public native static int jniExecDevScene(int handle, int panleNumber);
    
    public native static int jniLnkgAddPreAllocRule(int handle, int puid,
            boolean isSmart, int isCenter,
            String mode);
    
    public native static int jniLnkgLocalRuleExec(int handle, String cmd);

    public native static int jniLnkgPreAllocRuleId(int handle, int id, int modNumber);

    public native static int jniLnkgRuleAdd(int handle, int id, int type, String rule);
    
    public native static int jniLnkgRuleDel(int handle, int id, int rid);
    
    public native static int jniLnkgRuleEnable(int handle, int id, int rid, boolean enable);
    
    public native static int jniLnkgRuleExec(int handle, int id, int rid);
    
    /**
     * Called by ClibLnkgCmntyInfo.queryRule with the community's mHandle and mId.
     */
    public native static int jniLnkgRuleQuery(int handle, int id);
    
    public native static int jniLnkgSceneDel(int handle, int puid);
    
    public native static int jniLnkgSceneModName(int handle, int puid, String name);
    
    public native static int jniLnkgSceneSet(int handle, int puid,
            int rid, boolean isSmart, String reserv, String mode);
    
    @Nullable
    public native static int jniGetWidgetInfo(String addr, ClibWidgetInfo clibWidgetInfo);
    
    public native static int jniConfigMasterDev(int handle, long devSn, byte configMode);
    
    public native static int jniSetMiscType(int offlineWarning);
    
    /**
     * 查询桌面插件列表
     *
     * @return 错误码
     */
    public native static int jniWidgetQuery();
    
    public native static int jniUpdate(String key, LnkgInfo lnkgInfo);
    
    public native static int jniUpdateCmnty(String key, ClibLnkgCmntyInfo cmntyInfo, int listSize);
    
    /**
     * Takes the template manifest and the custom manifest in the same order as ClibLnkgUserInfo's
     * fields.
     */
    public native static int jniUpdateManifestInfo(String key,
            ClibLnkgManifest templateManifest, ClibLnkgManifest customManifest);
    
}
