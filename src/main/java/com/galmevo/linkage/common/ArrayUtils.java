/*
 * Static helpers that copy values between int arrays, Integer lists, byte arrays and Object
 * arrays, each building a new container one element at a time; most return null for a null source,
 * while toObjArray returns an empty list instead.
 */
package com.galmevo.linkage.common;

import java.util.ArrayList;

/**
 * 数组操作类
 */
public class ArrayUtils {
    /**
     * 将Int数组转换为list集合
     * @param src int数组
     * @return list集合
     */
    public static ArrayList<Integer> ArrayTolistInt(int[] src){
        // A null array yields null rather than an empty list, while an empty array yields an empty
        // list.
        if(src==null){
            return null;
        }

        ArrayList<Integer> dst = new ArrayList<Integer> ();

        for(int i=0;i<src.length;i++){
            dst.add(src[i]);
        }

        return dst;
    }

    /**
     * 将Byte型数组转换为Float型数组
     * @param src Byte型数组
     * @return Float型数组
     */
    public static float[] byte2float(byte[] src) {
        float[] dst = new float[src.length];

        for(int i=0;i<src.length;i++){
            // Each signed byte widens to its numeric value, so (byte) 0xFF becomes -1.0f, not
            // 255.0f.
            dst[i] =src[i];
        }
        return dst;
    }

    /**
     * 深拷贝Int型数组
     * @param src 数组
     * @return 拷贝后的数组
     */
    public static int[] intArrayDeepCopy(int[] src){
        if(src==null){
            return null;
        }

        int dst[] = new int[src.length];
        for(int i=0;i<src.length;i++){
            dst[i] = src[i];
        }

        return dst;
    }

    /**
     * 将list集合转换为Int型数组
     * @param src list集合
     * @return Int型数组
     */
    public static int[] listToArrayInt(ArrayList<Integer> src){
        if(src==null){
            return null;
        }

        int[] dst = new int[src.size()];
        for(int i=0;i<src.size();i++){
            // Auto-unboxing here throws NullPointerException if the list holds a null element.
            dst[i] = src.get(i);
        }
        return dst;
    }

    /**
     * 将Object数组转换为ArrayList集合
     * @param src Object数组
     * @return ArrayList集合
     */
    public static ArrayList<Object> toObjArray(Object[] src) {
        ArrayList<Object> dst = new ArrayList<Object>();

        // A null source gives an empty list, not null.
        if (src != null) {
            for (Object obj : src) {
                dst.add(obj);
            }
        }
        return dst;
    }
}
