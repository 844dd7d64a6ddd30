/*
 * Stores values in a list keyed by a class and an optional field name, searched linearly. This
 * lets one refresh pass reuse values it has already read. A key matches only the same Class object
 * with equal field names, or two null field names. The first value added for a key stays until
 * clear.
 */
package com.galmevo.common.showinfo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 反射数据缓存,按类和字段名保存已获取的数据
 */
public final class ReflectCache {
    private static class Item{
        Class mClazz;
        String mField;
        Object mValue;

        Item(Class clazz, String field, Object value){
            mClazz = clazz;
            mField = field;
            mValue = value;
        }

        /**
         * This overloads Object.equals rather than overriding it. It compares only the key and
         * ignores the stored value.
         */
        boolean equals(Class clazz, String field){
            boolean found = false;
            if (clazz == mClazz){
                if (field != null){
                    found = field.equals(mField);
                }else if (mField == null){
                    found = true;
                }
            }

            return found;
        }
    }

    private List<Item> mCache = new ArrayList<Item>();

    private Item findItem(Class clazz, String field){
        for (Item item : mCache){
            if (item.equals(clazz, field)){
                return item;
            }
        }

        return null;
    }

    public void add(@NonNull Class clazz, @Nullable String field, @NonNull Object value){
        // A duplicate key is ignored, not replaced. After add(A,"x",1) and then add(A,"x",2),
        // get(A,"x") returns 1.
        if (findItem(clazz, field) == null){
            mCache.add(new Item(clazz, field, value));
        }
    }

    public void clear(){
        mCache.clear();
    }

    public Object get(Class clazz, String field){
        Item item = findItem(clazz, field);
        // Stored values are non-null, so null here means no entry exists for the key.
        return item != null ? item.mValue : null;
    }
}
