/*
 * Keeps one shared LnkgInfo that JNI calls fill, and mirrors it into LnkgShareData.sLnkgMemCache.
 * update refreshes everything, updateCmnty refreshes one community and updateManifest refreshes
 * only the manifests. Each runs its JNI call while holding the mLnkgInfo lock, then syncs the
 * cache after releasing it. updateCmntyRule walks a community's rules and re-parses those whose
 * cache entry is missing or has a different rule timestamp. cloneCmntyInfo takes the same lock, so
 * a clone is never made while a JNI call is filling mLnkgInfo.
 */
package com.galmevo.lnkg.event;

import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.data.ClibLnkgCmntyInfo;
import com.galmevo.lnkg.data.ClibLnkgManifest;
import com.galmevo.lnkg.data.ClibLnkgRule;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动数据同步工具类, 负责调用 clib 完成数据同步, 支持全量/单社区增量同步
 */
public class LnkgDataManager {
    /**
     * The one instance the JNI calls below write into; every JNI write and cloneCmntyInfo
     * synchronize on it.
     */
    private final LnkgInfo mLnkgInfo = new LnkgInfo();

    /**
     * Declared volatile so the double-checked locking in getInstance cannot hand out a reference
     * before the constructor has finished.
     */
    private static volatile LnkgDataManager sInstance;
    private LnkgDataManager() {}

    public static LnkgDataManager getInstance() {
        if (null == sInstance) {
            synchronized (LnkgDataManager.class) {
                if (null == sInstance) {
                    sInstance = new LnkgDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 更新某一个社区的规则数据
     * @param handle 社区句柄
     */
    private void updateCmntyRule(int handle) {
        ClibLnkgCmntyInfo info = mLnkgInfo.findCmnty(handle);
        if (null == info) {
            return;
        }
        // 首次需要查询一次规则列表
        if (!LnkgShareData.sLnkgMemCache.isCmntyRuleQueried(info.mId)
                && info.isOnline()) {
            // Only an online community reaches this point. An offline one is not marked as
            // queried, so the query is tried again on a later call once it is online.
            info.queryRule();
            LnkgShareData.sLnkgMemCache.setRuleQueried(info.mId);
        }

        // 规则缓存处理
        List<Integer> existList = new ArrayList<>();
        List<ClibLnkgRule> ruleList = info.getRules();
        if (!SysUtils.Arrays.isEmpty(ruleList)) {
            for (ClibLnkgRule rule : ruleList) {
                // A rule is re-parsed when it has no cache entry or its cached timestamp differs
                // from the community's rule timestamp. If its text fails to parse, it is skipped
                // and gets no entry. When the timestamps match, the cached rule is kept, and only
                // its last execution time is refreshed if that changed.
                LnkgRuleBase ruleCache = LnkgShareData.sLnkgMemCache.getRule(info.mId, rule.mId);

                // 将规则添加到内存缓存中
                if (ruleCache == null
                        || ruleCache.getTimestamp() != info.getRuleTimestamp()) {
                    ruleCache = LnkgRuleBase.parseRule(rule.rule);
                    if (ruleCache == null) {
                        continue;
                    }

                    ruleCache.putClibInfo(rule, info.getRuleTimestamp());
                    LnkgShareData.sLnkgMemCache.putRule(info.mId, ruleCache);
                } else if (ruleCache.getExecTimestamp() != rule.mLastExecTime) {
                    // 执行时间戳发生变化更新上次执行时间
                    ruleCache.putClibInfo(rule, info.getRuleTimestamp());
                }
            }

            // 剔除列表中的数据
            for (ClibLnkgRule rule : info.mRuleInfo.mRules) {
                existList.add(rule.mId);
            }
        }

        // When the community has no rules, existList stays empty and excludeRule is still called
        // with it.
        LnkgShareData.sLnkgMemCache.excludeRule(info.mId, existList);
    }

    /**
     * 克隆社区数据
     * @param cmntyHandle 社区句柄
     * @return 查找失败返回 null
     */
    public ClibLnkgCmntyInfo cloneCmntyInfo(int cmntyHandle) {
        synchronized (mLnkgInfo) {
            ClibLnkgCmntyInfo info = mLnkgInfo.findCmnty(cmntyHandle);
            return (info != null) ? info.clone() : null;
        }
    }

    /**
     * 更新联动相关所有数据，并同步更新内存缓存：
     *      1. Manifest 以及 Manifest 下载的模块信息
     *      2. 所有社区的规则信息
     * @return 错误码
     */
    int update() {
        int ret;
        synchronized (mLnkgInfo) {
            // The JNI call fills mLnkgInfo in place, and its raw result goes through
            // KitRs.clibRsMap. The cache sync and rule walk after the lock run whatever ret is, so
            // a failed update still pushes the current mLnkgInfo contents to the cache.
            ret = KitRs.clibRsMap(LnkgInfo.jniUpdate(JniUtil.toJniClassName(LnkgInfo.class.getName()), mLnkgInfo));
        }

        // 内存缓存同步更新
        LnkgShareData.sLnkgMemCache.fetchManifestV1(mLnkgInfo.getTManifest(), mLnkgInfo.getTManifestTimestamp());
        LnkgShareData.sLnkgMemCache.fetchManifestV2(mLnkgInfo.getCManifest(), mLnkgInfo.getCManifestTimestamp());
        List<String> moduleCfg = mLnkgInfo.getModuleUrls();
        int timestamp = mLnkgInfo.getModuleTimestamp();
        if (!SysUtils.Arrays.isEmpty(moduleCfg)) {
            for (String url : moduleCfg) {
                LnkgShareData.sLnkgMemCache.fetchModule(url, timestamp);
            }
        }
        if (!SysUtils.Arrays.isEmpty(mLnkgInfo.mCmntyInfos)) {
            // 缓存社区对应所有规则
            for (ClibLnkgCmntyInfo info : mLnkgInfo.mCmntyInfos) {
                updateCmntyRule(info.getHandle());
            }
        }
        return ret;
    }

    /**
     * 更新联动某个社区的数据，成功后更新其规则数据
     * @param handle 社区句柄
     * @return 错误码
     */
    int updateCmnty(int handle) {
        int ret;

        synchronized (mLnkgInfo) {
            ClibLnkgCmntyInfo cmntyInfo = mLnkgInfo.findCmnty(handle);
            if (null == cmntyInfo) {
                // -5 is returned when the handle is not a known community, before any JNI call is
                // made.
                return -5;
            }

            ret = KitRs.clibRsMap(LnkgInfo.jniUpdateCmnty(JniUtil.toJniClassName(ClibLnkgCmntyInfo.class.getName()),
                    cmntyInfo, handle));
        }
        // 更新管理的规则列表信息
        if (0 == ret) {
            // Rules are refreshed only when ret is 0, and outside the lock.
            updateCmntyRule(handle);
        }

        return ret;
    }

    /**
     * 更新模板配置
     * @return 错误码
     */
    int updateManifest() {
        int ret;
        synchronized (mLnkgInfo) {
            if (null == mLnkgInfo.mLnkgUserInfo) {
                // No user info is loaded yet, so there are no manifests to refresh.
                return -5;
            }
            // As in update, the manifests are pushed to the cache below even when ret is nonzero.
            ret = KitRs.clibRsMap(LnkgInfo.jniUpdateManifestInfo(JniUtil.toJniClassName(ClibLnkgManifest.class.getName()),
                    mLnkgInfo.mLnkgUserInfo.mTemplateManifest,
                    mLnkgInfo.mLnkgUserInfo.mCustomManifest));
        }

        // 内存缓存同步更新
        LnkgShareData.sLnkgMemCache.fetchManifestV1(mLnkgInfo.getTManifest(), mLnkgInfo.getTManifestTimestamp());
        LnkgShareData.sLnkgMemCache.fetchManifestV2(mLnkgInfo.getCManifest(), mLnkgInfo.getCManifestTimestamp());
        return ret;
    }
}
