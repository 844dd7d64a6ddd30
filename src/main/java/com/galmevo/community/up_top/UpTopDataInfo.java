/*
 * Holds one community's pinned devices and the running top weight, and is the object
 * UpTopDataHelper caches and writes as JSON. Each pin takes the next weight above all earlier
 * ones, so the latest pin ranks highest. Removals drop items without lowering maxWeight, and
 * pruning removes items not marked active since they were loaded.
 */
package com.galmevo.community.up_top;

import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class UpTopDataInfo implements Serializable {
    /** 社区ID */
    public int communityId;
    /** 当前列表最大权重值 */
    public int maxWeight;
    /** 数据列表 */
    public LinkedList<UpTopDataItem> mItems;


    /**
     * 标记为以个置顶数据
     *
     * @param identifyId       需要置顶的设备唯一标识
     */
    void upToTopItem(String identifyId) {
        boolean hasAlreadyDev = false;

        if (! SysUtils.Arrays.isEmpty(mItems)) {
            for (UpTopDataItem mItem : mItems) {
                if (mItem.sameIdentifyId(identifyId)) {
                    hasAlreadyDev = true;
                    // 将最大权重赋给当前置顶的数据，并将最大权重+1
                    mItem.weight = ++maxWeight;
                    mItem.setActive(true);
                    break;
                }
            }
        }

        if (! hasAlreadyDev) {
            UpTopDataItem item = new UpTopDataItem();
            item.identifyId = identifyId;
            // 将最大权重赋给当前置顶的数据，并将最大权重+1
            item.weight = ++maxWeight;
            item.setActive(true);

            // mItems is null on a new object, or when the stored JSON had no list.
            if (mItems == null) {
                mItems = new LinkedList<>();
            }
            mItems.add(item);
        }
    }

    /**
     * 移除置顶配置
     *
     * @param identifyId 需要置顶的设备唯一标识
     */
    void removeUpTopItem(String identifyId) {
        if (! SysUtils.Arrays.isEmpty(mItems)) {
            for (UpTopDataItem item : mItems) {
                if (item.sameIdentifyId(identifyId)) {
                    // The break right after the removal is needed, since going on with the
                    // for-each after changing the list would throw
                    // ConcurrentModificationException.
                    mItems.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * 检查时候被标记为活跃值{@link UpTopDataItem#isActive()}, 不活跃的都将会被移除
     */
    boolean checkUnUsedUpTopItem() {
        boolean hasRemove = false;
        boolean hasActive = false;
        if (! SysUtils.Arrays.isEmpty(mItems)) {
            Iterator<UpTopDataItem> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                UpTopDataItem item = iterator.next();
                if (! item.isActive()) {
                    iterator.remove();
                    hasRemove = true;
                } else {
                    hasActive = true;
                }
            }
        }

        // Returns true only when some items were dropped and at least one is still active. If
        // every item was inactive, the list ends empty and the result is false, so the helper does
        // not save.
        return hasRemove && hasActive;
    }

    boolean hasUpTopItems() {
        // 防止不需要置顶功能，置顶list被添加值的操作
        if (maxWeight == 0) {
            return false;
        }
        return ! SysUtils.Arrays.isEmpty(mItems);
    }
}
