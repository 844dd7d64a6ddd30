/*
 * Defines byte codes for feedback entries and turns them into list item data and description
 * strings. The codes form groups of consecutive character values: two page codes (1, 2), main page
 * items 'p' to 'p'+5 (112 to 117), bug page items '`' to 'c' (96 to 99), and two selection groups,
 * 'A'-1 to 'C'+2 (64 to 69) and 'P' to 'P'+5 (80 to 85). Every value is below 128, so it fits in a
 * byte, and no two codes are equal. A page code picks a clickable list, a clicked item's code may
 * pick a checkable list, and the parse methods map chosen codes back to text.
 */
package com.galmevo.aprivate.ui.feedback;

import android.support.annotation.Nullable;

import com.galmevo.aprivate.R;
import com.galmevo.aprivate.ui.data.FeedBackItemData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户反馈的一些辅助
 */
public final class FeedBackHelper {

    /**
     * 退出问题
     */
    public static final byte TYPE_SELT_EXIT = 'A' - 1;
    /**
     * 卡顿问题
     */
    public static final byte TYPE_SELT_BLOCK = 'A';
    /**
     * 黑屏问题
     */
    public static final byte TYPE_SELT_BLACK = 'A' + 1;
    /**
     * app闪退/崩溃
     */
    public static final byte TYPE_SELT_CRASH = 'C';
    /**
     * 杂项
     */
    public static final byte TYPE_SELT_MISC = 'C' + 1;
    /**
     * 其他问题
     */
    public static final byte TYPE_SELT_OTHER_PG = 'C' + 2;

    /**
     * 设备问题之外观问题
     */
    public static final byte TYPE_SELT_APPEARANCE = 'P';
    /**
     * 设备问题之运行问题
     */
    public static final byte TYPE_SELT_RUNNING = 'P' + 1;
    /**
     * 设备问题之启动问题
     */
    public static final byte TYPE_SELT_STARTED = 'P' + 2;
    /**
     * 设备问题之噪音问题
     */
    public static final byte TYPE_SELT_NOISE = 'P' + 3;
    /**
     * 设备问题之电源问题
     */
    public static final byte TYPE_SELT_POWER = 'P' + 4;
    /**
     * 设备问题之其他问题
     */
    public static final byte TYPE_SELT_OTHER_DV = 'P' + 5;

    /**
     * bug反馈
     */
    public static final byte TYPE_ITEM_FB_BUG = 'p';
    /**
     * 新功能
     */
    public static final byte TYPE_ITEM_NEW_FUNC = 'p' + 1;
    /**
     * 设备搜索问题
     */
    public static final byte TYPE_ITEM_DEV_SEARCH = 'p' + 2;
    /**
     * 设备离线
     */
    public static final byte TYPE_ITEM_DEV_OFFLINE = 'p' + 3;
    /**
     * 设备本身问题
     */
    public static final byte TYPE_ITEM_DEV_PROBLEM = 'p' + 4;
    /**
     * 其他问题
     */
    public static final byte TYPE_ITEM_FB_OTHER = 'p' + 5;

    /**
     * 页面功能有问题
     */
    public static final byte TYPE_ITEM_PAGE_FUNC = '`';
    /**
     * 界面显示有问题
     */
    public static final byte TYPE_ITEM_PAGE_SHOW = 'a';
    /**
     * 控制有问题
     */
    public static final byte TYPE_ITEM_PAGE_CTRL = 'b';
    /**
     * 其他问题
     */
    public static final byte TYPE_ITEM_PAGE_OTHER = 'c';

    /**
     * 反馈主页面
     */
    public static final byte TYPE_PAGE_MAIN = 1;
    /**
     * bug反馈页面
     */
    public static final byte TYPE_PAGE_BUG = 2;

    /**
     * 最大可选天数
     */
    public static final int MAX_SELT_DAY = 100;

    /**
     * 反馈主页面
     */
    private static List<FeedBackItemData> buildMainPageItems(IItemClickListener<BaseHolderData> listener) {
        // Builds six new clickable items in code order, TYPE_ITEM_FB_BUG (112) through
        // TYPE_ITEM_FB_OTHER (117), all sharing the one click listener; a fresh list is made on
        // every call, so callers can change it without affecting later calls.
        List<FeedBackItemData> items = new ArrayList<>();
        // Labels are read through ThemeManager when the list is built, so each item keeps the text
        // that was current at that moment.
        items.add(new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_bug), listener)
                .setType(TYPE_ITEM_FB_BUG));
        items.add(new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_new_func), listener)
                .setType(TYPE_ITEM_NEW_FUNC));
        items.add(new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_search_device), listener)
                .setType(TYPE_ITEM_DEV_SEARCH));
        items.add(new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_device_offline), listener)
                .setType(TYPE_ITEM_DEV_OFFLINE));
        items.add(new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_device_problem), listener)
                .setType(TYPE_ITEM_DEV_PROBLEM));
        items.add(new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_other_problem), listener)
                .setType(TYPE_ITEM_FB_OTHER));
        return items;
    }

    /**
     * bug反馈页面
     */
    private static List<FeedBackItemData> buildBugPageItems(IItemClickListener<BaseHolderData> listener) {
        // Builds the four bug page items, codes '`' to 'c' (96 to 99); the last one reuses the
        // other-problem label that the main page also uses, and only its code tells them apart.
        List<FeedBackItemData> items = new ArrayList<>();
        items.add(new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_page_func), listener)
                .setType(TYPE_ITEM_PAGE_FUNC));
        items.add(new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_page_show), listener)
                .setType(TYPE_ITEM_PAGE_SHOW));
        items.add(new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_page_ctrl), listener)
                .setType(TYPE_ITEM_PAGE_CTRL));
        items.add(new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_other_problem), listener)
                .setType(TYPE_ITEM_PAGE_OTHER));
        return items;
    }

    /**
     * 页面功能问题选项
     */
    private static List<FeedBackItemData> buildPageFuncSeltItems(byte checkType, ICheckListener listener) {
        // Builds the six checkable items for codes 64 to 69; each is checked only when its code
        // equals checkType, and since the codes differ, at most one starts checked.
        List<FeedBackItemData> items = new ArrayList<>();
        // The one-argument constructor is used here, so these items get no click listener from
        // this method, only the check listener set on the next line.
        FeedBackItemData item0 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_exit)).setType(TYPE_SELT_EXIT);
        item0.setCheckListener(listener);
        // Example: checkType TYPE_SELT_BLOCK (65) checks item1 and leaves the other five
        // unchecked; a checkType outside 64 to 69, such as 0, leaves all six unchecked.
        item0.setChecked(checkType == TYPE_SELT_EXIT ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item0);
        FeedBackItemData item1 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_block)).setType(TYPE_SELT_BLOCK);
        item1.setCheckListener(listener);
        item1.setChecked(checkType == TYPE_SELT_BLOCK ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item1);
        FeedBackItemData item2 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_black)).setType(TYPE_SELT_BLACK);
        item2.setCheckListener(listener);
        item2.setChecked(checkType == TYPE_SELT_BLACK ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item2);
        FeedBackItemData item3 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_crash)).setType(TYPE_SELT_CRASH);
        item3.setCheckListener(listener);
        item3.setChecked(checkType == TYPE_SELT_CRASH ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item3);
        FeedBackItemData item4 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_misc)).setType(TYPE_SELT_MISC);
        item4.setCheckListener(listener);
        item4.setChecked(checkType == TYPE_SELT_MISC ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item4);
        // The last entry reuses the shared other-problem label, as the device group does, so the
        // label alone does not tell the two groups apart.
        FeedBackItemData item5 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_other_problem)).setType(TYPE_SELT_OTHER_PG);
        item5.setCheckListener(listener);
        item5.setChecked(checkType == TYPE_SELT_OTHER_PG ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item5);
        return items;
    }

    /**
     * 设备问题
     */
    private static List<FeedBackItemData> buildDevProblemSeltItems(byte checkType, ICheckListener listener) {
        // Same pattern as the page function list, for codes 'P' to 'P'+5 (80 to 85), with
        // checkType deciding which single item, if any, starts checked.
        List<FeedBackItemData> items = new ArrayList<>();
        FeedBackItemData item0 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_appearance)).setType(TYPE_SELT_APPEARANCE);
        item0.setCheckListener(listener);
        item0.setChecked(checkType == TYPE_SELT_APPEARANCE ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item0);
        FeedBackItemData item1 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_running)).setType(TYPE_SELT_RUNNING);
        item1.setCheckListener(listener);
        item1.setChecked(checkType == TYPE_SELT_RUNNING ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item1);
        FeedBackItemData item2 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_started)).setType(TYPE_SELT_STARTED);
        item2.setCheckListener(listener);
        item2.setChecked(checkType == TYPE_SELT_STARTED ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item2);
        FeedBackItemData item3 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_noise)).setType(TYPE_SELT_NOISE);
        item3.setCheckListener(listener);
        item3.setChecked(checkType == TYPE_SELT_NOISE ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item3);
        FeedBackItemData item4 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_power)).setType(TYPE_SELT_POWER);
        item4.setCheckListener(listener);
        item4.setChecked(checkType == TYPE_SELT_POWER ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item4);
        FeedBackItemData item5 = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_other_problem)).setType(TYPE_SELT_OTHER_DV);
        item5.setCheckListener(listener);
        item5.setChecked(checkType == TYPE_SELT_OTHER_DV ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        items.add(item5);
        return items;
    }

    /**
     * 获取具体内容listdata
     */
    @Nullable
    static List<FeedBackItemData> buildPageItemDatas(byte type, IItemClickListener<BaseHolderData> listener) {
        // Expects a page code: TYPE_PAGE_MAIN (1) gives the six main page items, TYPE_PAGE_BUG (2)
        // gives the four bug page items, and any other value has no case and returns null, which
        // callers must handle.
        List<FeedBackItemData> items = null;
        switch (type) {
            case TYPE_PAGE_MAIN:
                items = buildMainPageItems(listener);
                break;
            case TYPE_PAGE_BUG:
                items = buildBugPageItems(listener);
                break;
        }
        return items;
    }

    /**
     * 获取checklistdata
     */
    @Nullable
    static List<FeedBackItemData> buildPageSeltItems(byte type, byte checkType, ICheckListener listener) {
        // Expects the code of a clicked item, not a page code: TYPE_ITEM_PAGE_FUNC (96, from the
        // bug page) and TYPE_ITEM_DEV_PROBLEM (116, from the main page) each get a checkable list,
        // and every other item code returns null.
        List<FeedBackItemData> items = null;
        switch (type) {
            case TYPE_ITEM_PAGE_FUNC:
                items = buildPageFuncSeltItems(checkType, listener);
                break;
            case TYPE_ITEM_DEV_PROBLEM:
                items = buildDevProblemSeltItems(checkType, listener);
                break;
        }
        return items;
    }

    /**
     * 转义反馈类型描述
     */
    static String parseTypeDesc(byte type) {
        // Maps a main page item code to a fixed English tag rather than a resource string, so the
        // result does not change with the app language. Any code without a case, including bug
        // page and selection codes, keeps the starting value "Other"; for example,
        // TYPE_ITEM_DEV_OFFLINE (115) gives "Offline".
        String typeDesc = "Other";
        switch (type) {
            case TYPE_ITEM_FB_BUG:
                typeDesc = "Bug";
                break;
            case TYPE_ITEM_NEW_FUNC:
                typeDesc = "Feature";
                break;
            case TYPE_ITEM_DEV_SEARCH:
                typeDesc = "Search";
                break;
            case TYPE_ITEM_DEV_OFFLINE:
                typeDesc = "Offline";
                break;
            case TYPE_ITEM_DEV_PROBLEM:
                typeDesc = "Error";
                break;
            // Sets the same value as the default, so removing this case would not change the
            // result.
            case TYPE_ITEM_FB_OTHER:
                typeDesc = "Other";
        }
        return typeDesc;
    }

    /**
     * 转义问题场景描述
     */
    static String parseSceneDesc(byte type) {
        // Maps a bug page item code to its localized label; any other code, main page and
        // selection codes included, returns an empty string.
        String sceneDesc = "";
        switch (type) {
            case TYPE_ITEM_PAGE_FUNC:
                // Uses the same resource id as the matching entry in buildBugPageItems, so the
                // description equals that item's label.
                sceneDesc = ThemeManager.getString(R.string.priv_feedback_page_func);
                break;
            case TYPE_ITEM_PAGE_SHOW:
                sceneDesc = ThemeManager.getString(R.string.priv_feedback_page_show);
                break;
            case TYPE_ITEM_PAGE_CTRL:
                sceneDesc = ThemeManager.getString(R.string.priv_feedback_page_ctrl);
                break;
            case TYPE_ITEM_PAGE_OTHER:
                sceneDesc = ThemeManager.getString(R.string.priv_feedback_other_problem);
                break;
        }
        return sceneDesc;
    }

    /**
     * 转义具体问题描述
     */
    static String parseProblemDesc(byte type) {
        // Covers both selection groups, 64 to 69 and 80 to 85, returning the same localized label
        // the checkable item shows; unmatched codes return an empty string.
        String problemDesc = "";
        switch (type) {
            case TYPE_SELT_EXIT:
                problemDesc = ThemeManager.getString(R.string.priv_feedback_exit);
                break;
            case TYPE_SELT_BLOCK:
                problemDesc = ThemeManager.getString(R.string.priv_feedback_block);
                break;
            case TYPE_SELT_BLACK:
                problemDesc = ThemeManager.getString(R.string.priv_feedback_black);
                break;
            case TYPE_SELT_CRASH:
                problemDesc = ThemeManager.getString(R.string.priv_feedback_crash);
                break;
            case TYPE_SELT_MISC:
                problemDesc = ThemeManager.getString(R.string.priv_feedback_misc);
                break;
            case TYPE_SELT_OTHER_PG:
                // Both other-problem codes, TYPE_SELT_OTHER_PG (69) and TYPE_SELT_OTHER_DV (85),
                // return the same string, so the result cannot be mapped back to a unique code.
                problemDesc = ThemeManager.getString(R.string.priv_feedback_other_problem);
                break;
            case TYPE_SELT_APPEARANCE:
                problemDesc = ThemeManager.getString(R.string.priv_feedback_appearance);
                break;
            case TYPE_SELT_RUNNING:
                problemDesc = ThemeManager.getString(R.string.priv_feedback_running);
                break;
            case TYPE_SELT_STARTED:
                problemDesc = ThemeManager.getString(R.string.priv_feedback_started);
                break;
            case TYPE_SELT_NOISE:
                problemDesc = ThemeManager.getString(R.string.priv_feedback_noise);
                break;
            case TYPE_SELT_POWER:
                problemDesc = ThemeManager.getString(R.string.priv_feedback_power);
                break;
            case TYPE_SELT_OTHER_DV:
                problemDesc = ThemeManager.getString(R.string.priv_feedback_other_problem);
                break;
        }
        return problemDesc;
    }
}
