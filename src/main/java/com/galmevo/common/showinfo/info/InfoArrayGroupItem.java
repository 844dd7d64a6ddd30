/*
 * Turns an array read by a display item into one generated subgroup per element. refreshData first
 * hides all existing subgroups and refreshes the display item to get the array. For each index it
 * then reuses or creates a subgroup, fills it once with copies of the template items, and
 * refreshes those copies against that element. Subgroups past the current array length stay
 * hidden, so they are kept for reuse instead of being removed. InfoAdapter lists these subgroups
 * after this group's own rows.
 */
package com.galmevo.common.showinfo.info;

import android.support.annotation.NonNull;

import com.galmevo.common.showinfo.ReflectCache;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * 若需要显示数组信息,则需要构建此对象实例
 */
public class InfoArrayGroupItem extends InfoGroupItem {
    private String mArrayGroupTitle;

    private InfoItem mInfoItem;
    private List<InfoItem> mTempItems;

    /**
     * 数组中的每个元素生成一个组, 组的子项由temps复制而来, 并以该元素刷新数据.
     *
     * @param globalTitle 大标题
     * @param arrayGroupDesString 每个数组组的标题前缀, 后接序号(从1开始)
     * @param dispItem 包含数组的对象
     * @param temps 每个数组组的子项模版
     */
    public InfoArrayGroupItem(String globalTitle, @NonNull String arrayGroupDesString,
                              @NonNull InfoItem dispItem, @NonNull List<InfoItem> temps){
        super(globalTitle);

        dispItem.setArrayItem(true);

        mInfoItem = dispItem;
        mArrayGroupTitle = arrayGroupDesString;
        mTempItems = temps;
    }

    /**
     * 取得组实例,不存在则新建
     */
    private InfoGroupItem obtainGroupInstance(int position){
        InfoGroupItem groupItem = null;
        // Subgroups are reused by index. refreshData asks for indexes in increasing order, so a
        // new subgroup is always appended at the end.
        if (mArrayGroup.size() > position){
            groupItem = mArrayGroup.get(position);
        }else {
            // Titles are numbered from 1: with the prefix "Port " and position 2, the title is
            // "Port 3".
            groupItem = new InfoGroupItem(mArrayGroupTitle + (position + 1));
            mArrayGroup.add(groupItem);
        }

        return groupItem;
    }

    /**
     * 重置所有组为不可见
     */
    private void resetAllGroup(){
        for (InfoGroupItem gp : mArrayGroup){
            // Only indexes inside the new array length are shown again. If the array shrinks from
            // 4 elements to 2, subgroups 3 and 4 stay in the list with mVisible false.
            gp.mVisible = false;
        }
    }

    private List<InfoGroupItem> mArrayGroup = new ArrayList<InfoGroupItem>();

    public List<InfoGroupItem> getArrayGroup(){
        return mArrayGroup;
    }

    /**
     * 刷新数据, 并根据mInfoItem包含的数组长度, 构建新的InfoItem, 并填充到对应的实例中
     */
    public void refreshData(Object dev, Object stat, ReflectCache cache){
        resetAllGroup();

        mInfoItem.refreshMsg(dev, stat, cache);
        Object value = mInfoItem.getNestData();

        if (value  != null){
            // java.lang.reflect.Array.getLength throws IllegalArgumentException when the nested
            // data is not an array.
            int size = Array.getLength(value);
            for (int i = 0; i < size; ++ i){
                InfoGroupItem gItem = obtainGroupInstance(i);

                // Templates are copied only the first time a subgroup is filled. Later refreshes
                // update the existing copies.
                if (gItem.mChildrens.size() == 0){
                    for (InfoItem t : mTempItems){
                        gItem.mChildrens.add(new InfoItem(t));
                    }
                }

                for (InfoItem cItem : gItem.mChildrens){
                    Object sub = Array.get(value, i);
                    // Each copy receives the array element as its stat argument in place of the
                    // device stat.
                    cItem.refreshMsg(dev, sub, cache);
                }

                // A generated subgroup takes this group's visibility, so hiding the array group
                // hides every subgroup shown in this pass.
                gItem.mVisible = mVisible; /* 更新可视状态, 若不可见, 则此组不显示 */
            }
        }
    }
}
