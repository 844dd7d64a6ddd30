/*
 * Wraps a LnkgSceneMode for display and adds flags for add, none and empty placeholder cells, plus
 * raw and sorted positions.
 */
package com.galmevo.deviceslist.shortcut.data;

/**
 * <pre>
 *     暴露给外部的功能模块
 * </pre>
 *
 */

public class LnkgSceneModeExport {
    public LnkgSceneMode mInner;
    public boolean showAsAdd;
    public boolean showNone;
    public boolean isEmptyData;
    public int emptyDataIndex;

    // 在原始列表中对应的索引位置
    public int addRawIndex;
    // 排序后的索引
    public int sortedIndex;

    /**
     * Chains to the boolean constructor first, so showNone is false and addRawIndex starts at -1.
     */
    public LnkgSceneModeExport(LnkgSceneMode mode, boolean showAsAdd) {
        this(false);
        this.mInner = mode;
        this.showAsAdd = showAsAdd;
    }

    public LnkgSceneModeExport(boolean showNone) {
        this.showNone = showNone;
        this.addRawIndex = -1;
    }

    /**
     * True only for an unbound scene whose raw index is below 5, for example index 0 to 4.
     */
    public boolean isFirstPageDefScene() {
        return mInner != null && !mInner.isBound && mInner.rawIndex < 5;
    }

    /**
     * Placeholder cell when it is marked none or add, or has no scene at all.
     */
    public boolean isPadItem() {
        return showNone || showAsAdd || mInner == null;
    }
}
