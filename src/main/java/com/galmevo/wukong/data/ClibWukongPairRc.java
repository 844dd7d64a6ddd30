/*
 * Groups a named TV remote and a set-top box remote. clone copies each remote that is present
 * through ClibPairRcItem.clone, which also copies its fixed and user key arrays, and leaves a
 * missing remote null.
 */
package com.galmevo.wukong.data;

/**
 * 悟空遥控器组
 *
 */
public class ClibWukongPairRc implements Cloneable {

    /**遥控器组名*/
    public String mName;
    /**电视遥控器*/
    public ClibPairRcItem mTvItem;
    /**机顶盒遥控器*/
    public ClibPairRcItem mStbItem;

    /**
     * Lists the three field names in declaration order.
     */
    public static String[] memberSequence() {
        return new String[] {"mName", "mTvItem", "mStbItem"};
    }

    @Override
    protected ClibWukongPairRc clone() throws CloneNotSupportedException {
        ClibWukongPairRc result = (ClibWukongPairRc) super.clone();
        result.mTvItem = (mTvItem == null) ? null : mTvItem.clone();
        result.mStbItem = (mStbItem != null) ? mStbItem.clone() : null;
        return result;
    }

    public String getName() {
        return mName;
    }
    public ClibPairRcItem getStbItem() {
        return mStbItem;
    }
    public ClibPairRcItem getTvItem() {
        return mTvItem;
    }
}
