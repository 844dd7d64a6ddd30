/*
 * Plain record of one field's name, type name and primitive flag.
 */
package com.galmevo.wukit.data;

/**
 * 类复制时的字段信息
 */
public class ClassCopyField {
    public String mName;        // 字段名称
    public String mType;        // 字段数据类型
    public boolean mIsPrimitive;// 字段数据类型是否为原子类型(子类型或基本类型)
}
