/*
 * Package-private helpers for the store classes. One tests whether a value is a boxed primitive or
 * a String, and the other tests emptiness across common container types.
 */
package com.galmevo.wukit.storage;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * Store 专用工具类
 */
final class StoreUtils {
    /**
     * 框架内部支持的类型
     * long,int,short,byte,double,float,boolean,char,String
     */
    static <T extends Serializable> boolean checkBasicType(T out){
        // Null counts as not basic, so it returns false rather than throwing.
        if(out == null){
            return false;
        }
        return out instanceof Long ||
                out instanceof Integer ||
                out instanceof Short ||
                out instanceof Byte ||
                out instanceof Boolean ||
                out instanceof Character ||
                out instanceof Float ||
                out instanceof Double ||
                out instanceof String;
    }

    /**
     * 空值判读方法
     * @param obj 待处理 obj
     * @return true 为空,支持对象 CharSequence, Collection, Map, byte[]
     */
    static boolean isEmpty(Object obj) {
        if (obj == null)  return true;

        if (obj instanceof CharSequence) {
            return TextUtils.isEmpty((CharSequence) obj);
        } else if (obj instanceof Collection) {
            return ((Collection) obj).isEmpty();
        } else if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        } else if (obj instanceof byte[]) {
            return (((byte[])obj).length == 0);
        }

        // Any other object counts as non-empty, including an array of another element type such as
        // an int[] of length zero.
        return false;
    }
}
