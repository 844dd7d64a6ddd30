/*
 * Holds WAN port data: a validity flag, a port count and the per-port items. clone gives a deep
 * copy down through each port's config items. mWanNum is stored separately and is not checked
 * against the array length here.
 */
package com.galmevo.wukit.data;

/**
 * WAN口网络配置数据获取
 */
public class ClibWanConfig implements Cloneable {
    //当前数据是否有效
    public boolean mDataValid;
    //当前WAN口个数
    public byte mWanNum;
    //wan口信息列表
    public ClibWanPhyItem[] mWanPhyItem;


    public ClibWanConfig() {}

	public static String[] memberSequence() {
		return new String[]{
				"mDataValid", "mWanNum", "mWanPhyItem"
		};
	}

    public boolean isDataValid() {
        return mDataValid;
    }

    public byte getWanNum() {
        return mWanNum;
    }

    public ClibWanPhyItem[] getWanPhyItem() {
        return mWanPhyItem;
    }

    @Override
    public ClibWanConfig clone() throws CloneNotSupportedException {
        ClibWanConfig newObj = (ClibWanConfig) super.clone();
        if (mWanPhyItem != null) {
            // Clones the array and then each port item, so edits to the copy's ports leave the
            // source's untouched. A null entry throws NullPointerException.
            newObj.mWanPhyItem = mWanPhyItem.clone();
            for (int i = 0; i < mWanPhyItem.length; i++) {
                newObj.mWanPhyItem[i] = mWanPhyItem[i].clone();
            }
        }
        return newObj;
    }
}
