package com.galmevo.lnkg.ui.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import com.galmevo.lnkg.parse.LnkgEnablePeriod;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleBase;

/**
 * 联动缓存管理器.
 */
public final class LnkgCacheManager {
    private static LnkgCacheManager sCacheManager;
    /** 联动缓存 */
    private LongSparseArray<LnkgRuleBase> mCacheLnkgRuleMaps;
    /** 联动动作缓存 */
    private SparseArray<LnkgRuleAction> mCacheLnkgActionMaps;
    /** 联动生效时间段缓存 */
    private SparseArray<LnkgEnablePeriod> mCacheLnkgPeriodMaps;

    private LnkgCacheManager() {
        mCacheLnkgRuleMaps = new LongSparseArray<>();
        mCacheLnkgActionMaps = new SparseArray<>();
        mCacheLnkgPeriodMaps = new SparseArray<>();
    }

    /**
     * Unlike LnkgActionParser, the instance field is not volatile.
     */
    public static LnkgCacheManager getManager() {
        if (sCacheManager == null) {
            synchronized (LnkgCacheManager.class) {
                if (sCacheManager == null) {
                    sCacheManager = new LnkgCacheManager();
                }
            }
        }
        return sCacheManager;
    }

    /**
     * 缓存一个联动规则.
     *
     * @param rule 联动规则
     * @return 规则在缓存中的 ID.
     */
    public long cacheLnkgRule(@NonNull final LnkgRuleBase rule) {
        // The id is the current time in milliseconds. Two rules cached within the same millisecond
        // get the same id, and the later one replaces the earlier.
        long id = System.currentTimeMillis();
        mCacheLnkgRuleMaps.append(id, rule);
        return id;
    }

    /**
     * 从缓存中取出联动规则.
     *
     * @param id 规则在缓存中的 ID.
     * @param <T> 需要转换的类型
     * @return 转换类型后的联动规则.
     */
    @Nullable
    public <T extends LnkgRuleBase> T peekLnkgRule(long id) {
        try {
            LnkgRuleBase ruleObj = mCacheLnkgRuleMaps.get(id);
            // The cast is unchecked. Asking for the wrong T throws at the caller's assignment, not
            // inside this catch.
            return ruleObj != null ? (T) ruleObj : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从缓存中删除规则.
     *
     * @param id 规则在缓存中的 ID, 如果是 0 则删除所有规则.
     */
    public void removeLnkgRule(long id) {
        // An id of 0 clears every cached rule instead of removing a single entry.
        if (id == 0) {
            mCacheLnkgRuleMaps.clear();
        } else {
            mCacheLnkgRuleMaps.remove(id);
        }
    }

    /**
     * 缓存一个联动动作.
     *
     * @param action 联动动作
     * @return 动作在缓存中的 ID.
     */
    public int cacheLnkgAction(@NonNull final LnkgRuleAction action) {
        // The id starts from the current time in whole seconds and is advanced past any id
        // already in use. The same holds for enable periods.
        int id = (int) (System.currentTimeMillis() / 1000);
        while (mCacheLnkgActionMaps.indexOfKey(id) >= 0) {
            id++;
        }
        mCacheLnkgActionMaps.put(id, action);
        return id;
    }

    /**
     * 从缓存中取出联动动作.
     *
     * @param id 动作在缓存中的 ID.
     * @param <T> 需要转换的类型
     * @return 转换类型后的联动动作.
     */
    @Nullable
    public <T extends LnkgRuleAction> T peekLnkgAction(int id) {
        try {
            LnkgRuleAction ruleObj = mCacheLnkgActionMaps.get(id);
            return ruleObj != null ? (T) ruleObj : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从缓存中删除动作.
     *
     * @param id 动作在缓存中的 ID, 如果是 0 则删除全部动作.
     */
    public void removeLnkgAction(int id) {
        if (id == 0) {
            mCacheLnkgActionMaps.clear();
        } else {
            mCacheLnkgActionMaps.remove(id);
        }
    }

    /**
     * 缓存一个联动生效时间段.
     *
     * @param action 联动生效时间段
     * @return 联动生效时间段 在缓存中的 ID.
     */
    public int cacheEnablePeriod(@NonNull final LnkgEnablePeriod action) {
        int id = (int) (System.currentTimeMillis() / 1000);
        while (mCacheLnkgPeriodMaps.indexOfKey(id) >= 0) {
            id++;
        }
        mCacheLnkgPeriodMaps.put(id, action);
        return id;
    }

    /**
     * 从缓存中取出联动生效时间段.
     *
     * @param id 生效时间段在缓存中的 ID.
     * @return 联动生效时间段.
     */
    @Nullable
    public LnkgEnablePeriod peekEnablePeriod(int id) {
        return mCacheLnkgPeriodMaps.get(id);
    }

    /**
     * 从缓存中删除生效时间段.
     *
     * @param id 生效时间段在缓存中的 ID, 如果是 0 则删除全部时间段.
     */
    public void removeEnablePeriod(int id) {
        if (id == 0) {
            mCacheLnkgPeriodMaps.clear();
        } else {
            mCacheLnkgPeriodMaps.remove(id);
        }
    }

    /**
     * 清空缓存的联动规则和联动动作.
     */
    public void clearAll() {
        // Cached enable periods are not cleared here; removeEnablePeriod(0) clears them.
        mCacheLnkgRuleMaps.clear();
        mCacheLnkgActionMaps.clear();
    }

}
