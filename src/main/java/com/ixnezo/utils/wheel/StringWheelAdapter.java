/*
 * Feeds a picker wheel from a list of strings and carries a type tag chosen by the caller. A null
 * list counts as empty.
 */
package com.ixnezo.utils.wheel;

import java.util.ArrayList;

public class StringWheelAdapter implements WheelAdapter {
    ArrayList<String> items;
    int type;
    public StringWheelAdapter(ArrayList<String> items,int type)
    {
        this.items=items;
        this.type=type;
    }
    @Override
    public String getItem(int index) {
        // Returns null for an index at or past the end of the list.
        if(items != null && items.size() > index)
            return  items.get(index);
        return null;
    }
    public  int getItemIndex(String mItem)
    {
        // Returns -1 when the item is absent; needs a non-null list.
        return items.indexOf(mItem);
    }

    @Override
    public int getItemsCount() {
        if(items != null) return items.size();
        return 0;
    }

    @Override
    public int getMaximumLength() {
        // Length in chars of the longest item; 0 for a null or empty list.
        int res=0;
        if(items!=null) {
            for (String item : items) {
                res = item.length() > res ? item.length() : res;
            }
        }
        return res;
    }

    @Override
    public int getType() {
        return type;
    }
}
